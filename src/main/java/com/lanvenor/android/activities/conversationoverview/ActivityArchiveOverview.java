package com.lanvenor.android.activities.conversationoverview;

import android.os.Bundle;

import com.lanvenor.android.activities.BaseActivity;

/**
 * Screen showing the archive, registered as ArchiveOverview, with up navigation enabled in the
 * action bar.
 */
public class ActivityArchiveOverview extends BaseActivity {

  public ActivityArchiveOverview() {
    super("ArchiveOverview");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.installWindowCallback(savedInstanceState, 2131558431, getUserSettings().getQuestSection());

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

}
