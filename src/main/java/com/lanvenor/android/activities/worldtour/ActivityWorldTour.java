/*
 * A three-tab World Tour screen built on a WorldTourPager. Page 0 is a web tour built from the
 * intent extras, page 1 adds a pending count to its tab title, and page 2 adds an unread log
 * count. Received protocol messages, limited to WorldTourManager.TOUR_STATE, refresh the tab
 * titles on the main thread. The intent's appId and channelName select a WebViewController from
 * WebViewManager. The screen forwards start and stop to that controller, passes up-button presses
 * to it and answers its bridge messages. After a stop and restart, the web page is rebuilt and the
 * tour state is requested again.
 */
package com.lanvenor.android.activities.worldtour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.common.view.SlidingTabLayout;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.ActivityFragment;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;
import com.lanvenor.android.util.ScreenUtils;
import com.lanvenor.android.util.PurchaseHelper;
import com.lanvenor.android.util.ToastHelper;
import com.lanvenor.android.webview.WebViewController;
import com.lanvenor.android.webview.WebViewManager;
import com.lanvenor.android.webview.WebviewFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWorldTour extends BaseActivity implements ViewPager.OnPageChangeListener {
	
    public ActivityWorldTour() {
        super("WorldTour");
    }

	private TourPagerAdapter pagerAdapter;
	SlidingTabLayout tabLayout;
	private WorldTourPager pager;
	/**
	 * This is true only from the end of onCreate until the next onStart clears it. It lets onStart
	 * tell the first start apart from later restarts.
	 */
	private boolean created = false;
	
	/**
	 * Keeps fragments and titles as parallel lists indexed by page position. The two index fields
	 * mark which positions get a count appended to their title.
	 */
	public static class TourPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
		
		private List<ActivityFragment> fragments = new ArrayList<>();
		private List<String> titles = new ArrayList<>();
		
		/**
		 * Both index fields start at 0 and are set only by addPage. After onCreate they are 1 and
		 * 2.
		 */
		private int countTabIndex;
		private int logTabIndex;
		
		public TourPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// A position outside the list returns null instead of throwing.
			if (position >= 0 && position < fragments.size()) {
				return fragments.get(position);
			}
			return null;
		}
		
		public void addPage(ActivityFragment fragment, String title, boolean isCountTab, boolean isLogTab) {
			fragments.add(fragment);
			titles.add(title);
            // Because of the else-if, a page flagged as both kinds becomes only the count page.
            if (isCountTab) {
                countTabIndex = fragments.size()-1;
            } else if (isLogTab) {
                logTabIndex = fragments.size()-1;
            }
		}
		
		public boolean isLogPage(int index) {
		    return index == logTabIndex;
		}
		
		/**
		 * index must already exist, since List.set throws IndexOutOfBoundsException for a position
		 * outside the list.
		 */
		public void replacePage(int index, ActivityFragment fragment, String title) {
			fragments.set(index, fragment);
			titles.set(index, title);
		}

		/**
		 * Each fragment has an id of its own, so the pager takes a replacing page from getItem
		 * instead of reusing the fragment it has attached for that position.
		 */
		@Override
		public long getItemId(int position) {
			return fragments.get(position).hashCode();
		}

		/**
		 * A replaced fragment is no longer in the list; the pager drops it on the next notify.
		 */
		@Override
		public int getItemPosition(Object object) {
			// A fragment still in the list reports its own index, so only pages swapped out by
			// replacePage are rebuilt.
			return fragments.contains(object) ? fragments.indexOf(object) : POSITION_NONE;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle (int position ) {
			String title = null;
			if (position >= 0 && position < titles.size()) {
				title = titles.get(position);
			}
			if (title != null) {
	            // Example: a title "Help" at the count position with a pending count of 3 becomes
	            // "Help (3)". A count of 0 leaves the title unchanged.
	            int count = 0;
				if (position == countTabIndex) {
					count = WorldTourManager.getInstance().getPendingCount();
				} else if (position == logTabIndex) {
				    // This += acts like a plain assignment, because count is still 0 on this
				    // branch.
				    count += WorldTourManager.getInstance().getUnreadLogCount();
				}
				if (count > 0) {
				    title = title + " ("+count+")";
				}
			} else {
			    // A missing title falls back to the base adapter's title.
			    return super.getPageTitle(position);
			}
			return title;
		}
	}
	
	@Override
	public void processReceived(ProtocolMessage message) {
		// The message content is not read. Every message only triggers a title refresh, posted to
		// the main looper because tab views are changed there.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
			    tabLayout.refreshTabTitles();
			}
		});
	}
	
	@Override
	public boolean processAfterOthers() {
	    return true;
	}
	
	@Override
	public void connectionOffline() {
		// When the connection goes offline, the shared WorldTourManager is reset.
		WorldTourManager.getInstance().reset();
	};
	
	/**
	 * Back press is first offered to the web tour's own history. It returns false, so default
	 * handling runs, when fromActionButton is false or no controller exists for this appId and
	 * channelName.
	 */
	private BaseActivity.BackPressListener webviewStateListener = new BaseActivity.BackPressListener() {
	    @Override
		public boolean handleBackPressed(boolean fromActionButton) {
	    	
	    	if(fromActionButton == false) {
	    		return false;
	    	}
	    	
	        Intent intent = ActivityWorldTour.this.getIntent();
	        String appId = intent.getExtras().getString("appId");
	        // The same appId and channelName pair is read again here, as in onCreate, onStart and
	        // onStop, so all four look up the same controller.
	        String userChannelName = intent.getExtras().getString("channelName");
	        
	        WebViewController controller = WebViewManager.getInstance().getController(appId, userChannelName);
	        if (controller != null) {
	            // The controller's goBack result is passed straight back as this listener's
	            // answer.
	            return controller.goBack();
	        }
	        return false;
	    }
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be in place before the findViewById calls below.
        super.createWithLayout(savedInstanceState, R.layout.layout_world_tour, null);
        
        pager = (WorldTourPager) findViewById(R.id.vwtour_pager);
        pagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setOnPageChangeListener(this);

        // The web fragment gets all intent extras. Closing it finishes the whole screen.
        WebviewFragment webTourFragment = WebviewFragment.newInstance(getIntent().getExtras());
        webTourFragment.setWebviewListener(new WebviewFragment.WebviewListener() {
			
			@Override
			public void onClose(WebviewFragment fragment) {
				finish();
			}
		});
        // Adding order fixes the positions: 0 is the web tour, 1 the count page and 2 the log
        // page. openShop, onPageSelected and replacePage(0, ...) depend on these positions.
        pagerAdapter.addPage(webTourFragment, this.getResources().getString(R.string.tour_tab_tour), false, false);
        pagerAdapter.addPage(new WorldTourHelpFragment(), this.getResources().getString(R.string.tour_tab_help), true, false);
        pagerAdapter.addPage(new WorldTourInfoFragment(), this.getResources().getString(R.string.tab_info), false, true);
		// The adapter is notified before setViewPager, so the tab strip is built from all three
		// pages.
		pagerAdapter.notifyDataSetChanged();
        tabLayout.setViewPager(pager);
        // Swiping starts off because page 0 is shown first. onPageSelected switches it on for the
        // other pages.
        pager.setSwipingEnabled(false);
		
		this.setTitle(R.string.tour_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String appId = bundle.getString("appId");
        String userChannelName = bundle.getString("channelName");
		
        // If no controller exists yet for this pair, no bridge listener is attached and no bridge
        // messages are handled.
        WebViewController controller = WebViewManager.getInstance().getController(appId, userChannelName);
		if(controller != null) {
			controller.setBridgeListener(webViewBridgeListener);
		}
		
		// This listener is removed again in onDestroy.
		addBackPressListener(webviewStateListener);
		
		if (!ScreenUtils.isLargeScreen(this.getResources().getConfiguration())) {
			// portrait only, unless on a large screen
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// The flag is set last, so the onStart that follows this onCreate skips the rebuild
		// branch.
		created = true;
    }
    
    @Override
    protected void onDestroy() {
        removeBackPressListener(webviewStateListener);
        super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_world_tour, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_world_tour_market_open:
                WorldTourDialog dialog = new WorldTourDialog(this);
                
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(null);
                
                dialog.show();
                
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Handles three bridge message names and returns true for each. Any other name returns false.
     * Each action is run through runOnUiThread.
     */
    private WebViewController.WebViewBridgeListener webViewBridgeListener = new WebViewController.WebViewBridgeListener() {
        
        @Override
        public boolean handleMessage(String name, String data) {
            
            if ("android:openShop".equals(name)) {
                
                runOnUiThread(() -> openShop());
                
                return true;
                
            } else if ("android:triggerBuyBoosts20".equals(name)) {
                
                runOnUiThread(() -> buyBoosts20());
                
                return true;
            } else if ("android:triggerBuy".equals(name)) {
                
                // Example: data {"id":"x"} starts a purchase of item x. Data that does not parse,
                // or has no id, passes null on to buyItem.
                String id = null;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.has("id")) {
                        id = jsonObject.getString("id");
                    }
                } catch (JSONException e) {
                    
                }
                
                // This effectively final copy lets the lambda capture the id.
                String boostId = id;
                runOnUiThread(() -> buyItem(boostId));
                
                return true;
            }
            return false;
        }


        private void openShop() {
            
            if(pager != null) {
                // Position 1 is the count page added second in onCreate.
                pager.setCurrentItem(1);
            }
        }

        private void buyBoosts20() {
            // The product id is fixed here. A successful purchase shows a toast, and a failed one
            // does nothing.
            PurchaseHelper.startPurchase(getKApp(), "worldtour_super_boost_20", ActivityWorldTour.this, new PurchaseHelper.PurchaseResult() {

                @Override
                public void onSuccess() {
                    ToastHelper.showToastRes(KApplication.getInstance(), R.string.shop_boost_buy_success, 1, Gravity.CENTER);
                }

                @Override
                public void onFailure() {
                    
                }
            });
        }

        private void buyItem(String itemId) {
            PurchaseHelper.startPurchase(getKApp(), itemId, ActivityWorldTour.this, new PurchaseHelper.PurchaseResult() {
                
                @Override
                public void onSuccess() {
                    ToastHelper.showToastRes(KApplication.getInstance(), R.string.shop_boost_buy_success, 1, Gravity.CENTER);
                }
                
                @Override
                public void onFailure() {
                    
                }
            });
        }
    };
	
	@Override
	protected void onResume() {
	  super.onResume();
	  // Refreshing on resume shows any count that changed while the screen was hidden.
	  tabLayout.refreshTabTitles();
	}
	
	@Override
    protected void onStart() {
	    super.onStart();
	    
	    // getExtras must not be null here or in onStop, because both call getString on it
	    // directly.
	    Intent intent = ActivityWorldTour.this.getIntent();
	    String appId = intent.getExtras().getString("appId");
	    String userChannelName = intent.getExtras().getString("channelName");
	    
	    WebViewController controller = WebViewManager.getInstance().getController(appId, userChannelName);
	    if (controller != null) {
	        controller.onActivityStart();
	    }
	    
	    // The first start after onCreate only clears the flag. A later start finishes the screen
	    // if the controller is gone, or otherwise rebuilds page 0.
	    if (created) {
	            created = false;
	    } else {
	        if (controller == null) {
	            // finish is posted to the main handler, so it runs after onStart has returned.
	            getMainHandler().post(new Runnable() {
	                public void run() {
	                    finish();
	                }
	            });
	        } else {
	            // Because getItemId and getItemPosition are based on the fragment instance, the
	            // pager drops the old page 0 and attaches this new one.
	            WebviewFragment webTourFragment = WebviewFragment.newInstance(getIntent().getExtras());
                webTourFragment.setWebviewListener(new WebviewFragment.WebviewListener() {
                    
                    @Override
                    public void onClose(WebviewFragment fragment) {
                        finish();
                    }
                });
                // replacePage does not notify the adapter, so it is notified here.
                pagerAdapter.replacePage(0, webTourFragment, getResources().getString(R.string.tour_tab_tour));
                pagerAdapter.notifyDataSetChanged();
	        
    	        // The state is requested 100 ms later. Any exception from sending is only logged.
    	        getMainHandler().postDelayed(new Runnable() {
    	            public void run() {
    	                try {
    	                    WorldTourManager.sendCommand("getState", null);
    	                } catch (Exception e) {
    	                    Log.w("Knu", "communication issues", e);
    	                }
    	            }
    	        }, 100);
	        }
	    }
	}
    
    @Override
    protected void onStop() {
        super.onStop();

        Intent intent = ActivityWorldTour.this.getIntent();
        String appId = intent.getExtras().getString("appId");
        String userChannelName = intent.getExtras().getString("channelName");
        
        WebViewController controller = WebViewManager.getInstance().getController(appId, userChannelName);
        if (controller != null) {
            controller.onActivityStop();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: selecting page 2 turns swiping on, and selecting page 0 turns it off again.
        pager.setSwipingEnabled(position != 0);
        refreshState();
        
        WorldTourManager manager = WorldTourManager.getInstance();
        if (pagerAdapter.isLogPage(position)) {
            // On the log page, an empty local log is fetched. Otherwise the log is marked read.
            if (manager.getLog().size() == 0) {
                WorldTourManager.sendCommand("getLog", null);
            } else {
                WorldTourManager.sendCommand("markLogRead", null);
            }
        }

    }

    @Override
    public Collection<String> getReceiveWishes() {
        return Collections.singletonList(WorldTourManager.TOUR_STATE);
    }
}
