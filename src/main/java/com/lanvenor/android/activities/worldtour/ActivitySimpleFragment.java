/*
 * Shows a single fragment picked by class name. createIntent stores the class name of an
 * ActivityFragment subclass in an intent extra. onCreate reads that extra, builds the fragment by
 * reflection, hands it all the intent extras as arguments and adds it to the layout's container.
 * It also turns on the action bar's up button.
 */
package com.lanvenor.android.activities.worldtour;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityFragment;
import com.lanvenor.android.activities.BaseActivity;

public class ActivitySimpleFragment extends BaseActivity {
	
    public ActivitySimpleFragment() {
        super("SimpleFragment");
    }

	/**
	 * The extra key written here must match the one read in onCreate. The fragment class needs a
	 * no-argument constructor that newInstance can call.
	 */
	public static Intent createIntent(Context context, Class<? extends ActivityFragment> fragmentClass) {
        Intent intent = new Intent(context, ActivitySimpleFragment.class);
        intent.putExtra("ActivitySimpleFragment.FragmentClassName", fragmentClass.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String fragmentClassName = getIntent().getStringExtra("ActivitySimpleFragment.FragmentClassName");
        ActivityFragment fragment = null;

        // A missing extra skips creation. Every reflection failure is only printed, and fragment
        // stays null, which closes the screen below.
        if(fragmentClassName != null) {
            try {

                // newInstance runs the no-argument constructor. A class that is not an
                // ActivityFragment throws ClassCastException, which the final catch handles.
                fragment = (ActivityFragment) Class.forName(fragmentClassName).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The layout is set up before the null check, so it is in place even on the path that
        // finishes at once.
        super.createWithLayout(savedInstanceState, R.layout.layout_simple_fragment, null);

        // Without a fragment the screen has nothing to show, so it closes.
        if (fragment == null) {
            finish();
            return;
        }
        // A recreated screen gets its fragment back from the framework, with its arguments.
        if (savedInstanceState == null) {
            // The fragment gets every intent extra as its arguments, including the class-name
            // extra.
            fragment.setArguments(getIntent() != null ? getIntent().getExtras() : null);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag comes from the fragment itself, so the fragment manager can find it again
            // under that tag.
            transaction.add(R.id.simpleFragmentContainer, fragment, fragment.getFragmentTag());
            transaction.commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
