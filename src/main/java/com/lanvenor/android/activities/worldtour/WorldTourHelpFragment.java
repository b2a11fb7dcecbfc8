/*
 * Shows the tour's help page and the pending reward count. It takes the tour-state messages from
 * the connection between onStart and onStop. Each message redraws the count from the manager,
 * which has already stored the new state.
 */
package com.lanvenor.android.activities.worldtour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityFragment;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * The tour's help tab: how the tour works and how many rewards wait (kept up to date while
 * shown).
 */
public class WorldTourHelpFragment extends ActivityFragment implements MessageReceiver {

    /**
     * Set in onCreateView; reused on each refresh so the page is not inflated again.
     */
    private TextView pendingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_world_tour_help, container, false);
        pendingView = view.findViewById(R.id.worldTourPending);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers at start and unregisters at stop, so updates reach the page only while it is
        // visible.
        KApplication.getInstance().getConnectionManager().addHandler(this);
        // Drawn at once, because a state message that came while the fragment was stopped was
        // never delivered here.
        showPending();
    }

    @Override
    public void onStop() {
        KApplication.getInstance().getConnectionManager().removeHandler(this);
        super.onStop();
    }

    private void showPending() {
        // The first call to getInstance also registers the manager and asks the server for the
        // state, so the first count shown can be 0 until the answer arrives.
        pendingView.setText(getString(R.string.tour_pending, WorldTourManager.getInstance().getPendingCount()));
    }

    @Override
    public Collection<String> getReceiveWishes() {
        return Collections.singletonList(WorldTourManager.TOUR_STATE);
    }

    /**
     * After the manager has taken the new state.
     */
    @Override
    public boolean processAfterOthers() {
        return true;
    }

    @Override
    public void processReceived(ProtocolMessage message) {
        // Skips the redraw while no view has been created.
        if (pendingView != null) {
            showPending();
        }
    }
}
