/*
 * Lists every key and value of one SharedPreferences file and lets the user open an entry or
 * delete the whole file. The file's name arrives as the "SharedPrefsName" extra. onCreate reads
 * the file with getAll into a SharedPrefsEntryAdapter, and onResume reads it again and hands the
 * fresh map to that same adapter, so values changed in ActivitySharedPrefsSingle show on return.
 * Tapping an entry packs its file name, key, value and a type tag into an intent for
 * ActivitySharedPrefsSingle. The delete menu item removes the matching file under the app's
 * shared_prefs directory and closes the activity.
 */
package com.lanvenor.android.sharedprefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.util.ToastHelper;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * Activity which displays all keys and values in the shared preference file, that's name is
 * passed as an intent extra. It also supports deleting the whole preferences file.
 *
 */
public class ActivitySharedPrefsDetails extends BaseActivity implements AdapterView.OnItemClickListener {

  /**
   * Set once in onCreate; used to read the entries, to tell the single view which file to write,
   * and to match the file to delete.
   */
  private String prefsName;

  /**
   * Created in onCreate, which runs before onResume, so onResume can refresh it directly.
   */
  private SharedPrefsEntryAdapter detailsAdapter;

  public ActivitySharedPrefsDetails() {
    super("ActivitySharedPrefsDetails");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final ActionBar actionBar = getSupportActionBar();

    setContentView(R.layout.activity_with_list);

    // data passed from previous activity: name of preferences file
    prefsName = getIntent().getExtras().getString("SharedPrefsName");

    // read all keys and values from shared preferences file named in prefsName
    SharedPreferences sharedPrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    // SharedPreferences.getAll yields Boolean, Integer, Long, Float, String or string-set values,
    // the types the click handler below sorts on.
    Map<String, ?> allEntries = sharedPrefs.getAll();

    detailsAdapter = new SharedPrefsEntryAdapter(this, allEntries);

    ListView detailsListView = (ListView) findViewById(R.id.layoutAllListView);
    detailsListView.setAdapter(detailsAdapter);
    detailsListView.setOnItemClickListener(this);

    // display the prefs name in the action bar
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(prefsName);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // Uses the same menu resource as the other two activities; its menu_delete item is handled in
    // onOptionsItemSelected.
    getMenuInflater().inflate(R.menu.activity_sharedprefs_overview, menu);
    return true;
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

    // The adapter maps the tapped position to a key, and the value is then looked up by that key.
    final String keyName = detailsAdapter.getItem(position);
    final Object variableContent = detailsAdapter.getValue(keyName);
    final String className;

    // ActivitySharedPrefsSingle reads these extras back under the same names, and its switch on
    // "ClassName" must match the tags set below exactly.
    Intent singleDisplay = new Intent(this, ActivitySharedPrefsSingle.class);

    singleDisplay.putExtra("PrefName", prefsName);
    singleDisplay.putExtra("KeyName", keyName);

    // The Java type of the value decides how it is passed on and edited in the single view.
    if (variableContent instanceof Boolean) {

      className = "Boolean";
      final Boolean booleanValue = (Boolean) variableContent;
      // Numbers and booleans travel as primitive extras, read back with the matching getBoolean,
      // getInt, getLong or getFloat.
      singleDisplay.putExtra("VariableContent", booleanValue.booleanValue());

    } else if (variableContent instanceof Integer) {

      className = "Integer";
      final Integer intValue = (Integer) variableContent;
      singleDisplay.putExtra("VariableContent", intValue.intValue());

    } else if (variableContent instanceof Long) {

      className = "Long";
      final Long longValue = (Long) variableContent;
      singleDisplay.putExtra("VariableContent", longValue.longValue());

    } else if (variableContent instanceof Float) {

      className = "Float";
      final Float floatValue = (Float) variableContent;
      singleDisplay.putExtra("VariableContent", floatValue.floatValue());

    } else if (variableContent instanceof String) {

      className = "String";
      final String stringValue = (String) variableContent;
      singleDisplay.putExtra("VariableContent", stringValue);

    } else if (variableContent instanceof Set<?>) {

      // A string set travels as a String array tagged "String[]", and the single view rebuilds a
      // HashSet from it.
      className = "String[]";
      final Set<String> set = (Set<String>) variableContent;
      singleDisplay.putExtra("VariableContent", set.toArray(new String[set.size()]));

    } else {

      // Any other value type gets a toast naming its class, and no activity is started.
      final String msg = getResources().getString(R.string.unknown_datatype) + variableContent.getClass().getName();
      ToastHelper.showToast(this, msg, Toast.LENGTH_LONG, Gravity.CENTER);
      return;
    }

    singleDisplay.putExtra("ClassName", className);

    startActivity(singleDisplay);
    BaseActivity.applyForwardTransition(this);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int id = item.getItemId();

    if (id == R.id.menu_delete) {

      // Points at the app's data directory plus "shared_prefs", where the preference files are
      // listed.
      File dataDir = new File(getApplicationInfo().dataDir, "shared_prefs");

      if (dataDir.exists() && dataDir.isDirectory()) {

        for (File file : dataDir.listFiles()) {

          String fileName = file.getName();
          // Drops the last four characters of the name, so "settings.xml" becomes "settings".
          String baseFileName = fileName.substring(0, fileName.length() - 4);

          // look for the filename with or without a "com." / "net." prefix
          boolean found = baseFileName.equals(prefsName) ||
              baseFileName.startsWith("com.") && baseFileName.equals("com." + prefsName) ||
              baseFileName.startsWith("net.") && baseFileName.equals("net." + prefsName);
          // Only the first matching file is deleted before the loop stops; with prefsName
          // "settings", a file "net.settings.xml" matches through the third test.
          if (found) {
            file.delete();
            break;
          }
        }
      }
      // The activity closes whether or not the directory existed or a file matched.
      finish();
      return true;

    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // read all keys and values from shared preferences file named in prefsName
    SharedPreferences sharedPrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    // Reloading here keeps the list in step with edits and deletions made in the single-entry
    // view.
    Map<String, ?> allEntries = sharedPrefs.getAll();

    detailsAdapter.updateEntries(allEntries);
  }
}
