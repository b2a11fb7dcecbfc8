/*
 * Lists the tour log, newest entry first, and refreshes it whenever a tour-state message arrives
 * between onStart and onStop. Each refresh copies the manager's log, reverses it and replaces the
 * adapter's whole content.
 */
package com.lanvenor.android.activities.worldtour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityFragment;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The tour's info tab: the tour log, newest first (kept up to date while shown).
 */
public class WorldTourInfoFragment extends ActivityFragment implements MessageReceiver {

    /**
     * Created with the view; empty until showLog fills it.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_world_tour_info, container, false);
        // Starts with a new empty list, so the empty-view text shows until entries arrive.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = view.findViewById(R.id.worldTourLog);
        // The list shows this view instead of rows whenever the adapter holds no entries, for
        // example before the log was asked for.
        list.setEmptyView(view.findViewById(R.id.worldTourLogEmpty));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        KApplication.getInstance().getConnectionManager().addHandler(this);
        showLog();
    }

    @Override
    public void onStop() {
        KApplication.getInstance().getConnectionManager().removeHandler(this);
        super.onStop();
    }

    private void showLog() {
        // The manager keeps the newest entry last, so a reversed copy puts it on top: a log of a,
        // b, c shows as c, b, a. Reversing the copy leaves the manager's list untouched.
        ArrayList<String> entries = new ArrayList<>(WorldTourManager.getInstance().getLog());
        Collections.reverse(entries);
        // The adapter is cleared before the new entries are added, so a full state replaces the
        // list instead of adding to it.
        adapter.clear();
        adapter.addAll(entries);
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
        // Skips the refresh while no view, and so no adapter, exists.
        if (adapter != null) {
            showLog();
        }
    }
}
