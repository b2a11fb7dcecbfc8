/*
 * Shows one preference entry and an editor chosen by the "ClassName" extra from
 * ActivitySharedPrefsDetails, writing each change back to the named file with apply. Strings and
 * the three number types get a text field and a save button that parses the text and stores it.
 * Booleans get a spinner that stores on every selection. String sets get one row per value with a
 * remove control, plus an add link that opens a dialog; one HashSet built in onCreate is shared by
 * that dialog and every remove listener, and each change writes the whole set back. The delete
 * menu item runs removeAction, which removes the key, and closes the activity.
 */
package com.lanvenor.android.sharedprefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.util.ToastHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Activity which displays a single selected SharedPreferences entry and allows (depending on the
 * backing datatype) to edit (write) the preferences value.
 *
 */
public class ActivitySharedPrefsSingle extends BaseActivity {

  /**
   * Built at the end of onCreate when extras are present; it removes the shown key from its
   * preferences file.
   */
  private Runnable removeAction;

  public ActivitySharedPrefsSingle() {
    super("ActivitySharedPrefsSingle");
  }

  /**
   * Adds value to the shared set and builds a row with the value text and a remove control.
   * Removing takes the value out of the same set, writes the whole set under keyName and drops the
   * row; adding a row writes nothing.
   */
  private void addSetEntry(LinearLayout parent, Set<String> values, String prefsName, String keyName, String value) {
    values.add(value);

    LinearLayout itemLayout = new LinearLayout(this);
    itemLayout.setOrientation(LinearLayout.HORIZONTAL);

    TextView itemText = new TextView(this);
    itemText.setText(value);
    itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_larger));
    itemLayout.addView(itemText);

    TextView removeButton = new TextView(this);
    removeButton.setText(R.string.remove_entry);
    removeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_larger));
    removeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The set object is the one held by onCreate's add dialog, so both see each removal.
        values.remove(value);
        getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putStringSet(keyName, values).apply();
        parent.removeView(itemLayout);
      }
    });
    itemLayout.addView(removeButton);

    // Index childCount - 1 puts the row before the last child; with three children it lands at
    // index 2, ahead of the add link.
    parent.addView(itemLayout, parent.getChildCount() - 1);
  }

  private void showSaveConfirmation() {
    ToastHelper.showToastRes(this, R.string.saved, Toast.LENGTH_SHORT, Gravity.CENTER);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final ActionBar actionBar = getSupportActionBar();

    setContentView(R.layout.activity_sharedprefs_single);

    // Without extras the else branch shows an error and closes, and nothing below runs.
    final Bundle extras = getIntent().getExtras();
    if (extras != null) {

      final String sharedPrefsName = extras.getString("PrefName");
      final String keyName = extras.getString("KeyName");

      ((TextView) findViewById(R.id.text_key_name)).setText(keyName);

      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(sharedPrefsName);
      }

      // Every editor below writes through this instance with apply, which stores the change
      // asynchronously.
      final SharedPreferences sharedPrefs = getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);

      final String className = extras.getString("ClassName");

      final LinearLayout parent = findViewById(R.id.layoutPrefsValue);
      final EditText valueInput = new EditText(this);
      // The wrapper gives the save button the WhiteButton style.
      final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(this, R.style.WhiteButton);
      final Button saveButton = new Button(contextWrapper);

      String variableContent;
      // The tag comes from the details view; a tag matching no case adds no editor, though
      // removeAction is still built.
      switch (className) {
        case "String":
          variableContent = extras.getString("VariableContent");

          valueInput.setText(variableContent);
          parent.addView(valueInput);

          saveButton.setText(R.string.save_as_string);
          saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              String newValue = valueInput.getText().toString();

              sharedPrefs.edit().putString(keyName, newValue).apply();

              showSaveConfirmation();
            }
          });
          parent.addView(saveButton);
          break;

        case "Integer":
          variableContent = String.valueOf(extras.getInt("VariableContent"));

          valueInput.setText(variableContent);
          valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
          parent.addView(valueInput);

          saveButton.setText(R.string.save_as_int);
          saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              int newValue;
              try {
                // Empty, non-numeric or out-of-int-range text throws NumberFormatException; the
                // user gets a toast and nothing is stored.
                newValue = Integer.parseInt(valueInput.getText().toString());
              } catch (NumberFormatException e) {
                ToastHelper.showToastRes(ActivitySharedPrefsSingle.this, R.string.error_not_a_number, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
              }

              sharedPrefs.edit().putInt(keyName, newValue).apply();

              showSaveConfirmation();
            }
          });
          parent.addView(saveButton);
          break;

        case "Long":
          final long longVal = extras.getLong("VariableContent");
          valueInput.setText(String.valueOf(longVal));
          valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
          parent.addView(valueInput);

          saveButton.setText(R.string.save_as_long);
          saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              long newValue;
              try {
                // The same rule holds for long, so "12a" or an empty field shows the error toast
                // without a write.
                newValue = Long.parseLong(valueInput.getText().toString());
              } catch (NumberFormatException e) {
                ToastHelper.showToastRes(ActivitySharedPrefsSingle.this, R.string.error_not_a_number, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
              }

              sharedPrefs.edit().putLong(keyName, newValue).apply();

              showSaveConfirmation();
            }
          });
          parent.addView(saveButton);
          break;

        case "Float":
          variableContent = String.valueOf(extras.getFloat("VariableContent"));

          valueInput.setText(variableContent);
          // The decimal flag lets the keyboard enter a fraction such as 1.5.
          valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
          parent.addView(valueInput);

          saveButton.setText(R.string.save_as_float);
          saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              float newValue;
              try {
                // Text that parseFloat rejects, such as an empty field, shows the error toast and
                // leaves the stored value unchanged.
                newValue = Float.parseFloat(valueInput.getText().toString());
              } catch (NumberFormatException e) {
                ToastHelper.showToastRes(ActivitySharedPrefsSingle.this, R.string.error_not_a_number, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
              }

              sharedPrefs.edit().putFloat(keyName, newValue).apply();

              showSaveConfirmation();
            }
          });
          parent.addView(saveButton);
          break;

        case "Boolean":
          // Inverted so that a stored true selects index 0 (TRUE) and a stored false selects index
          // 1 (FALSE), matching the order of options.
          final boolean initialSelection = !extras.getBoolean("VariableContent");

          Spinner booleanSelection = new Spinner(this);
          final Boolean[] options = new Boolean[] { Boolean.TRUE, Boolean.FALSE };
          booleanSelection.setAdapter(new ArrayAdapter<Boolean>(this, android.R.layout.simple_spinner_dropdown_item, options));
          booleanSelection.setSelection(initialSelection ? 1 : 0);
          booleanSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              // Position 0 is TRUE in options, so position == 0 is the value stored; each
              // selection writes at once, with no save button.
              sharedPrefs.edit().putBoolean(keyName, position == 0).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
          });
          parent.addView(booleanSelection);
          break;

        case "String[]":
          String[] variables = extras.getStringArray("VariableContent");
          // Starts empty and is filled by addSetEntry from the passed array; the add dialog and
          // all remove listeners share it.
          final Set<String> values = new HashSet<>();

          // add button to display dialog with new set entry input
          TextView addInput = new TextView(this);
          addInput.setText(R.string.add_entry);
          addInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_larger));

          AlertDialog.Builder addInputBuilder = new AlertDialog.Builder(this);
          addInputBuilder.setTitle(R.string.add_value_top);
          // In this case the shared valueInput field serves as the dialog's text input.
          addInputBuilder.setView(valueInput);
          addInputBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              String value = valueInput.getText().toString();
              // Cleared so the dialog opens empty the next time.
              valueInput.setText("");

              // add returns false for a duplicate, so an existing value is neither stored nor
              // shown twice. A new value is written first; addSetEntry then adds it again with no
              // effect and builds its row.
              if (!values.add(value)) {
                return; // already in the set and shown
              }
              sharedPrefs.edit().putStringSet(keyName, values).apply();

              addSetEntry(parent, values, sharedPrefsName, keyName, value);
            }
          });
          addInputBuilder.setNegativeButton(R.string.cancel, null);

          final AlertDialog addInputDialog = addInputBuilder.create();
          addInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              addInputDialog.show();
              valueInput.requestFocus();

              // automatically open keyboard with a short delay
              valueInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.showSoftInput(valueInput, 0);
                }
              }, 200);
            }
          });
          // Added before the existing values, so it is the last child and addSetEntry places every
          // row above it.
          parent.addView(addInput);

          // initialize set and layout with existing entries
          for (String value : variables) {
            // Each stored value passes through addSetEntry, filling the set and building its row
            // without writing to the file.
            addSetEntry(parent, values, sharedPrefsName, keyName, value);
          }
          break;
      }

      removeAction = new Runnable() {
        @Override
        public void run() {
          // Removes only this key; the preferences file and its other keys remain.
          sharedPrefs.edit().remove(keyName).apply();
        }
      };
    } else {
      // With no extras there is no file or key to show, so the user sees an error and the activity
      // closes with the back transition.
      ToastHelper.showToastRes(this, R.string.error_could_not_read_extras, Toast.LENGTH_LONG, Gravity.CENTER);
      finish();
      BaseActivity.applyBackTransition(this);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Uses the same menu resource as the overview; its menu_delete item is handled in
    // onOptionsItemSelected.
    getMenuInflater().inflate(R.menu.activity_sharedprefs_overview, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {

    final int id = item.getItemId();
    if (id == R.id.menu_delete) {
      // Runs the Runnable built in onCreate, which removes the key, and then closes the activity.
      removeAction.run();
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
}
