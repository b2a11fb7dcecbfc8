package com.lanvenor.android.sharedprefs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;

/**
 * The SharedPreferences files of the app, by name: a file "x.xml" is the preferences "x".
 */
public class SharedPrefsFileAdapter extends BaseAdapter {

  private final Context context;
  private final String[] names;

  /**
   * @param fileNames the files in the shared_prefs directory
   */
  public SharedPrefsFileAdapter(final Context context, final String[] fileNames) {
    this.context = context;
    names = new String[fileNames.length];
    for (int i = 0; i < fileNames.length; i++) {
      String name = fileNames[i];
      names[i] = name.endsWith(".xml") ? name.substring(0, name.length() - 4) : name;
    }
    Arrays.sort(names);
  }

  @Override
  public int getCount() {
    return names.length;
  }

  /**
   * The preferences name (without ".xml"), as getSharedPreferences takes it.
   */
  @Override
  public String getItem(final int position) {
    return names[position];
  }

  @Override
  public long getItemId(final int position) {
    return position;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    View row = convertView != null ? convertView
        : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position));
    return row;
  }
}
