package com.lanvenor.android.sharedprefs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The entries of one SharedPreferences file: each row shows a key and its value, sorted by key.
 */
public class SharedPrefsEntryAdapter extends BaseAdapter {

  private final Context context;
  private final Map<String, Object> entries = new TreeMap<>();
  private final List<String> keys = new ArrayList<>();

  public SharedPrefsEntryAdapter(final Context context, final Map<String, ?> entries) {
    this.context = context;
    setEntries(entries);
  }

  private void setEntries(final Map<String, ?> newEntries) {
    entries.clear();
    entries.putAll(newEntries);
    keys.clear();
    keys.addAll(entries.keySet());
  }

  /**
   * Shows newEntries instead (the file as read again).
   */
  public void updateEntries(final Map<String, ?> newEntries) {
    setEntries(newEntries);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return keys.size();
  }

  /**
   * The key of the row.
   */
  @Override
  public String getItem(final int position) {
    return keys.get(position);
  }

  /**
   * The value stored under key, or null.
   */
  public Object getValue(final String key) {
    return entries.get(key);
  }

  @Override
  public long getItemId(final int position) {
    return position;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    View row = convertView != null ? convertView
        : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    String key = getItem(position);
    ((TextView) row.findViewById(android.R.id.text1)).setText(key);
    ((TextView) row.findViewById(android.R.id.text2)).setText(String.valueOf(getValue(key)));
    return row;
  }
}
