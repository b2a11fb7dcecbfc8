/*
 * Hosts the conversation list and builds a phone or tablet arrangement of fragments inside the
 * single content container when the screen is created. onCreate reads and then strips the launch
 * extras (target conversation, profile flag, notification flag). On phones it opens a user screen
 * for the target straight away; on tablets it keeps the target in pendingConversation until the
 * overview fragment is added or shown. The chosen style is saved in the instance state so that the
 * next instance knows whether the fragments it finds were built for a tablet. On phones a back
 * press closes a visible single conversation and shows the overview again, and onStart clears
 * leftover shared-upload state together with its saved picture files.
 */
package com.lanvenor.android.activities.conversationoverview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityUser;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.ConversationOpener;
import com.lanvenor.android.activities.FragmentEmpty;
import com.lanvenor.android.activities.FragmentSeparator;
import com.lanvenor.android.activities.chat.FragmentChat;
import com.lanvenor.android.share.upload.ShareUploadManager;
import com.lanvenor.android.util.ScreenUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ActivityConversationOverviewFragments extends BaseActivity implements ConversationOpener, BaseActivity.BackPressListener {

  /**
   * Set once in onCreate from the screen configuration; it decides the fragment arrangement, back
   * handling, ads and whether base layout updates run.
   */
  private boolean usedTabletStyle = false;
  /**
   * Conversation id from the launching intent; it is set back to null as soon as it is handed to
   * the overview fragment or used to start a user screen, so it is applied once.
   */
  private String pendingConversation;

  public ActivityConversationOverviewFragments() {
    super("ConversationOverview");
  }

  /**
   * Phone arrangement with the overview alone. restored is true only when the previous instance
   * saved UsedTabletStyle as true, so fragments left from a tablet arrangement (single
   * conversation, chat, empty placeholder) are removed instead of staying over the overview.
   */
  private void showPhoneFragments(FragmentTransaction t, boolean restored) {
    Fragment overviewFragment = getSupportFragmentManager().findFragmentByTag("CONVERSATION_OVERVIEW");
    Fragment singleFragment = getSupportFragmentManager().findFragmentByTag("SingleConversation");
    Fragment separatorFragment = getSupportFragmentManager().findFragmentByTag("FragmentSeparator");
    Fragment fChat = getSupportFragmentManager().findFragmentByTag(FragmentChat.TAG);
    Fragment fEmpty = getSupportFragmentManager().findFragmentByTag("FragmentEmpty");
    // An overview fragment the manager still holds is reused and added again only if detached; a
    // new one is created only when none exists.
    if (overviewFragment == null) {
      overviewFragment = new FragmentConversationOverview();
      t.add(R.id.content, overviewFragment, "CONVERSATION_OVERVIEW");
    } else if (!overviewFragment.isAdded()) {
      t.add(R.id.content, overviewFragment, "CONVERSATION_OVERVIEW");
    }
    if (singleFragment != null && restored) {
      t.remove(singleFragment);
    }
    // The separator belongs only to the tablet arrangement, so it is hidden whether or not the
    // state came from a tablet instance.
    if (separatorFragment != null) {
      t.hide(separatorFragment);
    }
    if (fChat != null && restored) {
      t.remove(fChat);
    }
    if (fEmpty != null && restored) {
      t.remove(fEmpty);
    }
  }

  /**
   * Tablet arrangement with the overview, the separator and, while no single conversation exists,
   * an empty placeholder. Each branch that adds or shows the overview passes it
   * pendingConversation and then clears it; if the overview is already added and visible, or the
   * state came from a tablet instance, the pending id stays untouched.
   */
  private void showTabletFragments(FragmentTransaction t, boolean restored) {
    Fragment overviewFragment = getSupportFragmentManager().findFragmentByTag("CONVERSATION_OVERVIEW");
    Fragment singleFragment = getSupportFragmentManager().findFragmentByTag("SingleConversation");
    Fragment separatorFragment = getSupportFragmentManager().findFragmentByTag("FragmentSeparator");
    Fragment fEmpty = getSupportFragmentManager().findFragmentByTag("FragmentEmpty");
    if (overviewFragment == null) {
      overviewFragment = new FragmentConversationOverview();
      ((FragmentConversationOverview) overviewFragment).setConversation(pendingConversation);
      t.add(R.id.content, overviewFragment, "CONVERSATION_OVERVIEW");
      pendingConversation = null;
    } else if (!overviewFragment.isAdded()) {
      ((FragmentConversationOverview) overviewFragment).setConversation(pendingConversation);
      t.add(R.id.content, overviewFragment, "CONVERSATION_OVERVIEW");
      pendingConversation = null;
    } else if (!overviewFragment.isVisible() && !restored) {
      ((FragmentConversationOverview) overviewFragment).setConversation(pendingConversation);
      pendingConversation = null;
      t.show(overviewFragment);
    }
    if (separatorFragment == null) {
      separatorFragment = new FragmentSeparator();
      t.add(R.id.content, separatorFragment, "FragmentSeparator");
    } else if (!separatorFragment.isAdded()) {
      t.add(R.id.content, separatorFragment, "FragmentSeparator");
    } else if (!separatorFragment.isVisible() && !restored) {
      t.show(separatorFragment);
    }
    // The placeholder is only added while no single conversation fragment exists, so it never
    // covers an open conversation.
    if (singleFragment == null) {
      if (fEmpty == null) {
        t.add(R.id.content, FragmentEmpty.createEmpty(R.id.empty_conversation), "FragmentEmpty");
      } else if (!fEmpty.isAdded()) {
        t.add(R.id.content, fEmpty, "FragmentEmpty");
      }
    }
  }

  /**
   * Used on phones when the launch intent carried the OpenProfile flag.
   */
  private void openProfile(String user) {
    Intent intent = ActivityUser.createCallerStackIntent(user, this, null);
    startActivity(intent);
  }

  /**
   * Used on phones when the target conversation arrived without the OpenProfile flag.
   */
  private void openUserChat(String conversation) {
    Intent profileIntent = ActivityUser.createArchiveIntent(conversation, this);
    startActivity(profileIntent);
  }

  /**
   * Does nothing if no overview fragment is registered under its tag.
   */
  public void refreshOverview() {
    FragmentConversationOverview overview = (FragmentConversationOverview) getSupportFragmentManager().findFragmentByTag("CONVERSATION_OVERVIEW");
    if (overview != null) {
      overview.reload();
    }
  }

  /**
   * Returning true consumes the back press, and false leaves it to the default handling.
   */
  @Override
  public boolean handleBackPressed(boolean fromActionButton) {
    // The tablet layout shows overview and conversation side by side
    if (usedTabletStyle) {
      return false;
    }
    Fragment singleConversation = getSupportFragmentManager().findFragmentByTag("SingleConversation");
    if (singleConversation != null && singleConversation.isVisible()) {
      FragmentTransaction t = getSupportFragmentManager().beginTransaction();
      // The slide animations run while the conversation is removed and the hidden overview is
      // shown again.
      t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
      t.remove(singleConversation);
      Fragment overview = getSupportFragmentManager().findFragmentByTag("CONVERSATION_OVERVIEW");
      t.show(overview);
      t.commit();
      return true;
    }
    return false;
  }

  @Override
  public boolean shouldShowAds() {
    // Ads are shown only in the tablet arrangement.
    return usedTabletStyle;
  }

  @Override
  public boolean openConversation(String conversation) {
    // The overview only marks the conversation if it exists; the conversation is opened in its own
    // user screen in every case, and true is always returned.
    FragmentConversationOverview overview = (FragmentConversationOverview) getSupportFragmentManager().findFragmentByTag("CONVERSATION_OVERVIEW");
    if (overview != null) {
      overview.selectConversation(conversation);
    }
    Intent i = ActivityUser.createCallerStackIntent(conversation, this, null);
    startActivity(i);
    applyForwardTransition(this);
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Registered before the layout is built so that handleBackPressed receives back presses;
    // onDestroy unregisters it.
    addBackPressListener(this);
    usedTabletStyle = ScreenUtils.isTablet(getResources().getConfiguration());

    boolean startProfile = false;
    if (getIntent() != null) {
      // Each extra is removed right after it is read, so a later read of this intent does not
      // repeat the open or the tracking event.
      pendingConversation = getIntent().getStringExtra("SingleConversationTarget");
      getIntent().removeExtra("SingleConversationTarget");
      startProfile = getIntent().getBooleanExtra("OpenProfile", false);
      getIntent().removeExtra("OpenProfile");
      if (getIntent().getBooleanExtra("openByNotification", false)) {
        KApplication.getEventTracker().trackEvent("User-Function", "OpenedByNotification", "MessageRecieved", 1L, false);
      }
    }

    String screenName = null;
    // On tablets no screen configuration is passed to the layout, so screenName stays null.
    if (!usedTabletStyle) {
      screenName = getUserSettings().getScreenConfig();
    }
    super.createWithLayout(savedInstanceState, R.layout.activity_conversation_overview, screenName);

    // On phones the target opens at once in its own screen. On tablets it stays pending for
    // showTabletFragments.
    if (pendingConversation != null && !usedTabletStyle) {
      if (startProfile) {
        openProfile(pendingConversation);
      } else {
        openUserChat(pendingConversation);
      }
      pendingConversation = null;
    }
    // restored is true only if the previous instance saved UsedTabletStyle as true; it is false on
    // first creation and after a phone-style instance.
    boolean restored = (savedInstanceState != null) ? savedInstanceState.getBoolean("UsedTabletStyle", false) : false;

    // No fragment transaction is started when the activity is already finishing.
    if (!isFinishing()) {
      FragmentTransaction t = getSupportFragmentManager().beginTransaction();
      if (usedTabletStyle) {
        showTabletFragments(t, restored);
      } else {
        showPhoneFragments(t, restored);
      }
      t.commit();
    }
    // Record the baseline memory usage once
    if (memoryBaseline == 0L) {
      memoryBaseline = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    removeBackPressListener(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // onCreate does not run for a new intent, so the intent is only stored here for later
    // getIntent calls.
    setIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back in onCreate as the restored flag of the next instance.
    outState.putBoolean("UsedTabletStyle", usedTabletStyle);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ShareUploadManager shareUpload = ShareUploadManager.getInstance();
    // If the upload manager is busy at start, it is reset. On API 23 and later, every file named
    // in the saved picture set is deleted from the private shareDir folder and the set is replaced
    // by an empty one; below API 23 only the reset happens.
    if (!shareUpload.isIdle()) {
      shareUpload.reset();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        SharedPreferences preferences = getSharedPreferences("ShareUploadBundle", MODE_PRIVATE);
        // The empty default means nothing is deleted when no pictures were saved.
        Set<String> pictures = preferences.getStringSet("SavedPictures", new HashSet<String>());
        Iterator<String> it = pictures.iterator();
        File path = getDir("shareDir", MODE_PRIVATE);
        while (it.hasNext()) {
          String fileName = it.next();
          File tempFile = new File(path, fileName);
          tempFile.delete();
        }
        preferences.edit().putStringSet("SavedPictures", new HashSet<String>()).apply();
      }
    }
  }

  @Override
  protected void updateLayoutState() {
    // Base layout updates apply only to the phone arrangement; the tablet arrangement stays as
    // built in onCreate.
    if (!usedTabletStyle) {
      super.updateLayoutState();
    }
  }
}
