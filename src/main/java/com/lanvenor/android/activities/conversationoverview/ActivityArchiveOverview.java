package com.lanvenor.android.activities.conversationoverview;

import android.os.Bundle;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.data.AppInitializer;

import java.util.Collection;
import java.util.Collections;

/**
 * Screen showing the archive, registered as ArchiveOverview, with up navigation enabled in the
 * action bar. Once logged in it asks the server for the account's archive state, applies it to
 * the local store and has the list reloaded.
 */
public class ActivityArchiveOverview extends BaseActivity {

  public ActivityArchiveOverview() {
    super("ArchiveOverview");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.createWithLayout(savedInstanceState, R.layout.activity_archive_overview, getUserSettings().getScreenConfig());

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public void connectionLoggedIn() {
    super.connectionLoggedIn();
    getConnection().send(getConnection().createMessage(AppInitializer.REQUEST_ARCHIVE_STATE));
  }

  @Override
  public Collection<String> getReceiveWishes() {
    return Collections.singletonList(AppInitializer.ARCHIVE_STATE);
  }

  @Override
  public void processReceived(ProtocolMessage message) {
    AppInitializer.getInstance(getConnection()).applyArchiveState(message);
    FragmentArchive archive = (FragmentArchive) getSupportFragmentManager().findFragmentById(R.id.archive_fragment);
    if (archive != null && archive.isResumed()) {
      archive.onRefresh();
    }
  }

}
