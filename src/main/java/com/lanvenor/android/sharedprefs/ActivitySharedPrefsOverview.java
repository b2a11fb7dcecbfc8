/*
 * Lists the files found in the app's shared_prefs directory and opens ActivitySharedPrefsDetails
 * for the one tapped, passing its adapter item as the "SharedPrefsName" extra. onCreate installs
 * an empty adapter. Each onResume lists the directory again and installs a new adapter, so a file
 * deleted in the details view is gone on return. If the directory is absent, a warning toast is
 * shown and the activity closes.
 */
package com.lanvenor.android.sharedprefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.util.ToastHelper;

import java.io.File;

/**
 * Activity which displays all SharedPreferences files that are stored for this application.
 *
 */
public class ActivitySharedPrefsOverview extends BaseActivity implements AdapterView.OnItemClickListener {

  private SharedPrefsFileAdapter fileAdapter;

  public ActivitySharedPrefsOverview() {
    super("ActivitySharedPrefsOverview");
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    setContentView(R.layout.activity_with_list);

    // Empty placeholder until onResume fills the list with real file names.
    fileAdapter = new SharedPrefsFileAdapter(this, new String[0]);

    ListView detailsListView = (ListView) findViewById(R.id.layoutAllListView);
    detailsListView.setAdapter(fileAdapter);
    detailsListView.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

    // The adapter item at the tapped position is passed on unchanged as the preferences name.
    final String sharedPrefsName = fileAdapter.getItem(position);

    Intent detailsIntent = new Intent(this, ActivitySharedPrefsDetails.class);
    detailsIntent.putExtra("SharedPrefsName", sharedPrefsName);

    startActivity(detailsIntent);
    BaseActivity.applyForwardTransition(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // refresh displayed shared preferences filenames
    File dataDir = new File(getApplicationInfo().dataDir, "shared_prefs");
    if (dataDir.exists() && dataDir.isDirectory()) {

      // File.list returns bare file names rather than paths, in no guaranteed order.
      String[] allFiles = dataDir.list();

      // A fresh adapter replaces the old one instead of updating it, and the click listener is set
      // again on the same list view.
      fileAdapter = new SharedPrefsFileAdapter(this, allFiles);

      ListView detailsListView = (ListView) findViewById(R.id.layoutAllListView);
      detailsListView.setAdapter(fileAdapter);
      detailsListView.setOnItemClickListener(this);

    } else {
      // With no shared_prefs directory there is nothing to list, so the user gets a warning and
      // the activity finishes.
      ToastHelper.showToastRes(this, R.string.warning_no_file_extractable, Toast.LENGTH_LONG, Gravity.CENTER);

      finish();
    }
  }
}
