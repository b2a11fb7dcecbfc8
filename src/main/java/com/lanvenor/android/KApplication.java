/*
 * Application subclass that builds the app's shared services at process start and exposes them
 * through static getters backed by the instance set in onCreate. onCreate wires the image cache,
 * analytics, session objects and the connection client, adds message handlers to the client, and
 * starts billing and ads. Activities report themselves through setCurrentActivity and
 * clearActivityIfCurrent. Those calls drive two timers on one scheduler thread: a 5 s background
 * task that sends a message, and a 180 s inactivity task that disconnects. Returning to the
 * foreground cancels both, reconnects, and sends a pending follow-up message. The lock object
 * guards connection calls, while pauseLock and idleLock guard the two timer fields.
 */
package com.lanvenor.android;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactInstanceManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.AATKitConfiguration;
import com.intentsoftware.addapptr.BannerConfiguration;
import com.intentsoftware.addapptr.BannerPlacement;
import com.intentsoftware.addapptr.PlacementSize;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.ads.AdCache;
import com.lanvenor.android.activities.buyknuddel.BuyKnuddelHandler;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.quests.QuestManager;
import com.lanvenor.android.analytics.AdSettings;
import com.lanvenor.android.analytics.Analytics;
import com.lanvenor.android.cache.CacheManager;
import com.lanvenor.android.chat.ChannelListManager;
import com.lanvenor.android.chat.ChatSettings;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.connection.ServerEnvironment.ServerSettings;
import com.lanvenor.android.core.ApplicationMessageHandler;
import com.lanvenor.android.core.BadgeManager;
import com.lanvenor.android.core.BitmapCache;
import com.lanvenor.android.core.ConnectionStateHandler;
import com.lanvenor.android.core.EventTracker;
import com.lanvenor.android.core.GenericMessageHandler;
import com.lanvenor.android.core.MessageQueue;
import com.lanvenor.android.core.PresenceManager;
import com.lanvenor.android.util.PurchaseHelper;
import com.lanvenor.android.core.SessionState;
import com.lanvenor.android.data.DataStore;
import com.lanvenor.android.feedback.FeedbackData;
import com.lanvenor.android.images.ImageHelper;
import com.lanvenor.android.messaging.snaps.SnapManager;
import com.lanvenor.android.react.ReactManager;
import com.lanvenor.android.state.AppState;
import com.lanvenor.android.tansystem.TanSystem;
import com.lanvenor.android.util.payment.IabHelper;
import com.lanvenor.android.util.payment.IabResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class KApplication extends Application {

    public static ImageHelper imageHelper;
    /**
     * Set in onCreate; the static getters dereference it without a null check, except
     * getFeedbackData, so they need onCreate to have run.
     */
    private static KApplication instance;
    private Handler mainHandler;
    private FirebaseAnalytics firebaseAnalytics;
    private EventTracker tracker;
    /**
     * Guards connect, disconnect and send on the connection client; the timer code takes pauseLock
     * or idleLock first and this one second, never the other way round.
     */
    private final Object lock = new Object();
    private final ConnectionClient connectionManager = new ConnectionClient(this);
    private final PresenceManager presenceManager = new PresenceManager(this);
    private final MessageQueue messageQueue = new MessageQueue();
    private final QuestManager questManager = new QuestManager();
    public long versionCode = 0;
    private boolean foreground = false;
    private ChannelListManager chatManager;
    private ChatSettings settings;
    private SessionState sessionState;
    private BadgeManager badgeManager;
    private SnapManager snapManager;
    private CacheManager cacheManager;
    private Activity currentActivity;
    private volatile InactivityTask inactivityTask;
    private AdSettings adSettings;
    private volatile BackgroundTask backgroundTask;
    private DataStore dataStore;
    private AppState appState = new AppState();
    private ReactManager reactManager;

    private Object pauseLock = new Object();
    private Object idleLock = new Object();
    /**
     * Written by BackgroundTask on the scheduler thread and read in setCurrentActivity, hence
     * volatile.
     */
    private volatile boolean followUpMessagePending = false;
    private IabHelper billingHelper;

    private String versionName = "";
    private int feedbackStartCount = 0;
    private FeedbackData feedbackData;
    public static boolean maleUserSeen = false;

    private AdCache adCache = new AdCache();
    private static BitmapCache imageCache;
    public static boolean femaleUserSeen = false;

    public static FeedbackData getFeedbackData() {
        if (instance == null) {
            return null;
        }
        return instance.feedbackData;
    }

    public static BitmapCache getImageCache() {
        return imageCache;
    }

    public static KApplication getInstance() {
        return instance;
    }

    public static DataStore getDataStore() {
        return instance.dataStore;
    }

    public static ChatSettings getSettings() {
        return instance.settings;
    }

    public static SessionState getSessionState() {
        return instance.sessionState;
    }

    public static String getStringById(int id) {
        return getInstance().getResources().getString(id);
    }

    public static Integer getColorById(int id) {
        return getInstance().getResources().getColor(id);
    }

    public static BadgeManager getBadgeManager() {
        return instance.badgeManager;
    }

    /**
     * Stays -1 until initAds creates the placements.
     */
    private int bannerPlacementId = -1;
    private int interstitialPlacementId = -1;

    private BannerPlacement bannerPlacement;

    /**
     * AATKit.init must come before the placement calls; the delegate is taken from adCache, which
     * initServices sets up first.
     */
    private void initAds() {
        AATKitConfiguration aatKitConfiguration = new AATKitConfiguration(this);
        aatKitConfiguration.setConsentRequired(true);
        aatKitConfiguration.setUseGeoLocation(true);
        aatKitConfiguration.setDelegate(adCache.getDelegate());
        aatKitConfiguration.setUseDebugShake(false);

        AATKit.init(aatKitConfiguration);

        bannerPlacementId = AATKit.createPlacement("AndroidLegacyBanner", PlacementSize.Banner320x53);
        interstitialPlacementId = AATKit.createPlacement("AndroidLegacyInterstitial", PlacementSize.Fullscreen);
        bannerPlacement = AATKit.createBannerPlacement("AndroidLegacyMediumRectangle", new BannerConfiguration());
    }

    private void initServices() {
        adCache.init(this);
        initAds();
    }

    /**
     * The connection client receives each handler in this order; snapManager, cacheManager and
     * feedbackData must already exist, which onCreate ensures by building them first.
     */
    private void registerComponents() {
        connectionManager.addHandler(new ConnectionStateHandler(this));
        connectionManager.addHandler(presenceManager);
        connectionManager.addHandler(messageQueue);
        connectionManager.addHandler(questManager);
        connectionManager.addHandler(new ApplicationMessageHandler(this));
        connectionManager.addHandler(snapManager);
        connectionManager.addHandler(new GenericMessageHandler());
        connectionManager.addHandler(TanSystem.getInstance());
        connectionManager.addHandler(cacheManager);
        connectionManager.addHandler(feedbackData);
        connectionManager.addHandler(new BuyKnuddelHandler());
        // follows the connection from the start, so it asks for the shop at each login
        SmileyShopInformationManager.getInstance();
        connectionManager.addHandler(appState);
    }

    /**
     * Once setup succeeds, a one-off thread consumes purchases, but only if setup is done and the
     * client is connected at that moment; nothing here retries otherwise.
     */
    private void setupBilling() {
        String billingKey = getBillingKey();

        billingHelper = new IabHelper(this, billingKey);
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (!result.isSuccess()) return;
                Thread getConsumablePurchases = new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (getInstance().getBillingHelper().isSetupDone() && getConnectionManager().isConnected()) {
                                    PurchaseHelper.consumePurchases(false, getFeedbackData().getUserId());
                                }
                            }
                        }
                );
                getConsumablePurchases.start();
            }
        });
    }

    /**
     * Sets the static rectPrefs that saveRect and loadRect use, so those need onCreate to have
     * run.
     */
    private void loadPrefs() {
        rectPrefs = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE);
    }

    public static void logFacebookEvent(String event, Bundle params) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(instance);
            logger.logEvent(event, params);
        } catch (Exception e) {
        }
    }

    public static void logHappyMoment(String message) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, message);
        KApplication.getAnalytics().logEvent("happy_moment", params);
    }

    public static FirebaseAnalytics getAnalytics() {
        return instance.firebaseAnalytics;
    }

    /**
     * An in-memory layer in front of rectPrefs; within one process, loadRect returns the same Rect
     * object that saveRect stored.
     */
    private static final Map<String, Rect> rectCache = new HashMap<String, Rect>();
    private static SharedPreferences rectPrefs;
    /**
     * A single thread runs runOnWorker work, delayed work and both timers, so these tasks execute
     * one at a time.
     */
    private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Persists only right and bottom as "right:bottom". For example, Rect(10,20,300,400) is stored
     * as "300:400", and after a restart loadRect rebuilds it as (0,0,300,400).
     */
    public static void saveRect(String key, Rect rect) {
        rectCache.put(key, rect);
        rectPrefs.edit().putString(key, rect.right + ":" + rect.bottom).apply();
    }

    public static Rect loadRect(String key) {
        if (rectCache.containsKey(key)) {
            return rectCache.get(key);
        }

        // A missing key reads as the empty default, and the method returns null.
        String stored = rectPrefs.getString(key, "");
        if (stored.length() == 0) {
            return null;
        }

        String[] parts = stored.split(":");
        int width = Integer.parseInt(parts[0]);
        int height = Integer.parseInt(parts[1]);

        Rect result = new Rect(0, 0, width, height);
        rectCache.put(key, result);

        return result;
    }

    /**
     * Disables ads when the lowercased brand, device or product name is in the set and the API
     * level is exactly 17; one match among the three is enough. A fixed locale keeps the
     * lowercasing independent of the device language.
     */
    private void disableAdsOnWiko() {
        Set<String> wikoDeviceNames = new HashSet<>();
        wikoDeviceNames.add("wiko");
        wikoDeviceNames.add("enspert");

        final String deviceBrand = android.os.Build.BRAND;
        final String deviceName = android.os.Build.DEVICE;
        final String deviceProduct = android.os.Build.PRODUCT;
        final int apiLevel = android.os.Build.VERSION.SDK_INT;

        boolean isWikoBrand = false;
        if (deviceBrand != null) {
            isWikoBrand = wikoDeviceNames.contains(deviceBrand.toLowerCase(Locale.GERMAN));
        }

        boolean isWikoName = false;
        if (deviceName != null) {
            isWikoName = wikoDeviceNames.contains(deviceName.toLowerCase(Locale.GERMAN));
        }

        boolean isWikoProduct = false;
        if (deviceProduct != null) {
            isWikoProduct = wikoDeviceNames.contains(deviceProduct.toLowerCase(Locale.GERMAN));
        }

        if ((isWikoBrand || isWikoName || isWikoProduct) && apiLevel == 17) {
            BaseActivity.adsDisabled = true;
            FirebaseCrashlytics.getInstance().log("Wiko Ads Disabled");
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public PresenceManager getPresenceManager() {
        return presenceManager;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public QuestManager getQuestManager() {
        return questManager;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactManager.getReactInstanceManager();
    }

    public SnapManager getSnapManager() {
        return snapManager;
    }

    public String getVersionName() {
        return versionName;
    }

    public AppState getAppState() {
        return this.appState;
    }

    public static void runOnWorker(Runnable r) {
        scheduler.execute(r);
    }

    public static void scheduleDelayed(Runnable r, long delay) {
        scheduler.schedule(r, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Creates the chat manager lazily on first use, so getChatManager never returns null.
     */
    public void ensureChatManager() {
        if (chatManager == null) {
            chatManager = new ChannelListManager(getConnectionManager());
        }
    }

    /**
     * Called with null when leaving, which clears foreground. Cancelling the inactivity timer
     * reconnects if that timer had been scheduled. If a background task already sent its message,
     * the follow-up is sent once here. The flag is cleared even when the client is not connected,
     * so in that case the follow-up is dropped.
     */
    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
        this.foreground = activity != null;
        cancelInactivityTimer();
        cancelBackgroundTask();
        if (followUpMessagePending) {
            followUpMessagePending = false;
            synchronized (lock) {
                if (connectionManager.isConnected()) {
                    ProtocolMessage pm = connectionManager.createMessage("UyV66");
                    connectionManager.send(pm);
                }
            }
        }
        adCache.setActivity(activity);
    }

    /**
     * Destroys the current React instance before replacing the manager, so the old one is not left
     * running.
     */
    public void resetReactManager() {
        getReactInstanceManager().destroy();
        reactManager = new ReactManager();
    }

    public boolean isForeground() {
        return foreground;
    }

    /**
     * Only one timer is pending at a time; calling again while one exists does not restart the 180
     * s countdown.
     */
    public void scheduleInactivityTimer() {
        synchronized (pauseLock) {
            if (inactivityTask == null) {
                inactivityTask = new InactivityTask();
                scheduler.schedule(inactivityTask, 180, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * At most one 5 s task is pending; repeat calls while one exists are ignored.
     */
    public void scheduleBackgroundTask() {
        synchronized (idleLock) {
            if (backgroundTask == null) {
                backgroundTask = new BackgroundTask();
                scheduler.schedule(backgroundTask, 5, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Reconnects only when a timer object exists. InactivityTask does not clear the field after
     * disconnecting, so this still reconnects on return.
     */
    public void cancelInactivityTimer() {
        synchronized (pauseLock) {
            if (inactivityTask != null) {
                inactivityTask.active = false;
                inactivityTask = null;
                synchronized (lock) {
                    if (!connectionManager.isConnected()) {
                        connectionManager.connect();
                    }
                }
            }
        }
    }

    public void cancelBackgroundTask() {
        synchronized (idleLock) {
            if (backgroundTask != null) {
                backgroundTask.active = false;
                backgroundTask = null;
            }
        }
    }

    /**
     * Acts only if the given activity is still current, so a late pause from an old activity after
     * a new one has registered changes nothing. The inactivity timer starts only when the chat
     * manager reports no background connection is needed, while the background task is scheduled
     * either way.
     */
    public void clearActivityIfCurrent(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
            foreground = false;
            if (getChatManager() != null && !getChatManager().isBackgroundConnectionRequired()) {
                scheduleInactivityTimer();
            }
            scheduleBackgroundTask();
        }
    }

    /**
     * Leaves inactivityTask set after running, which is what lets cancelInactivityTimer later see
     * it and reconnect.
     */
    private class InactivityTask implements Runnable {
        public transient boolean active = true;

        /**
         * active is read under pauseLock, so a cancel cannot land between the check and the
         * disconnect.
         */
        public void run() {
            synchronized (pauseLock) {
                if (active) {
                    synchronized (lock) {
                        if (connectionManager.isConnected()) {
                            connectionManager.disconnect();
                        }
                    }
                }
            }
        }

    }

    /**
     * After 5 s in the background it sends a message if connected and marks a follow-up. It then
     * clears its own field so a later scheduleBackgroundTask can schedule again.
     */
    private class BackgroundTask implements Runnable {
        public boolean active = true;

        public void run() {
            synchronized (idleLock) {
                if (active) {
                    synchronized (lock) {
                        if (connectionManager.isConnected()) {
                            followUpMessagePending = true;
                            // followUpMessagePending is set before sending, so the next
                            // setCurrentActivity sends the follow-up message.
                            ProtocolMessage pm = connectionManager.createMessage("hThFa");
                            connectionManager.send(pm);
                        }
                    }
                    backgroundTask = null;
                }
            }
        }
    }

    public ConnectionClient getConnectionManager() {
        return connectionManager;
    }

    public ChannelListManager getChatManager() {
        ensureChatManager();
        return chatManager;
    }

    /**
     * Order matters: instance is set before any code that calls getInstance, and handlers are
     * added after the objects they wrap exist.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Fresco.initialize(this);

        mainHandler = new Handler(Looper.getMainLooper());
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo != null) {
                versionName = pInfo.versionName;
                versionCode = pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        instance = this;
        reactManager = new ReactManager();

        this.disableAdsOnWiko();

        SharedPreferences prefs = getSharedPreferences("GeneralApplication", MODE_PRIVATE);

        imageCache = new BitmapCache(this);
        // A stored cache version below 4 clears the image cache once and records 4, so later
        // starts skip the clear.
        if (prefs.getInt("ImageCacheVersion", 0) < 4) {
            imageCache.clear(getApplicationContext());
            prefs.edit().putInt("ImageCacheVersion", 4).apply();
        }

        imageHelper = new ImageHelper(imageCache, getResources().getDisplayMetrics().density);

        feedbackData = new FeedbackData();

        // Counts starts but stops saving at the threshold. With a threshold of 5, a stored 3
        // becomes 4 and is saved; a stored 4 becomes 5 and is not, so each later start yields 5.
        feedbackStartCount = prefs.getInt("FeedbackStartCount", 0) + 1;
        if (feedbackStartCount < feedbackData.getFeedbackThreshold()) {
            prefs.edit().putInt("FeedbackStartCount", feedbackStartCount).apply();
        }

        badgeManager = new BadgeManager(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        tracker = new EventTracker(this);

        sessionState = new SessionState();
        dataStore = new DataStore();
        settings = new ChatSettings();
        computeHashDigitSum(LoginSession.getInstance().getLoginName(), false);
        badgeManager.init();
        snapManager = new SnapManager(connectionManager, imageCache);
        cacheManager = new CacheManager();

        connectionManager.connect();

        registerComponents();
        loadPrefs();
        setupBilling();

        FacebookSdk.sdkInitialize(this);
        // Activate the Facebook app events listener
        AppEventsLogger.activateApp(this);

        // Setup server choice
        ServerSettings.localUrl = KApplication.getInstance().getApplicationContext().getSharedPreferences("ServerChoice", MODE_PRIVATE).getString("LocalUrl", "192.168.0.");

        getConnectionManager().addHandler(Analytics.getInstance());

        initServices();

        adSettings = new AdSettings();
        getConnectionManager().addHandler(adSettings);
    }

    public AdCache getAdCache() {
        return adCache;
    }

    /**
     * The trim is posted to the main thread; ads are also switched off on the current activity
     * when it is a BaseActivity.
     */
    @Override
    public void onLowMemory() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                imageCache.trimMemory(getApplicationContext());
            }
        });

        if (currentActivity != null && currentActivity instanceof BaseActivity) {
            ((BaseActivity) currentActivity).disableAds();
        }
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        synchronized (lock) {
            connectionManager.disconnect();
        }
    }

    public static AdSettings getAdSettings() {
        return getInstance().adSettings;
    }

    public int getFeedbackStartCount() {
        return feedbackStartCount;
    }

    /**
     * Sums the decimal digits of the absolute hash of version + text; a hash of -1234 gives 1+2+3+4
     * = 10. Math.abs(Integer.MIN_VALUE) stays negative, so that hash yields 0. A null text is
     * concatenated as "null".
     */
    private int computeHashDigitSum(String text, boolean addVersion) {
        String version = "";
        // The package version is prefixed only on request; if lookup fails, only the text is
        // hashed.
        if (addVersion) {
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "";
            }
        }

        int digitSum = 0;
        int hashCode = Math.abs((version + text).hashCode());
        while (hashCode > 0) {
            digitSum += hashCode % 10;
            hashCode /= 10;
        }
        return digitSum;
    }

    public static EventTracker getEventTracker() {
        return instance.tracker;
    }

    public int getInterstitialPlacementId() {
        return interstitialPlacementId;
    }

    public int getBannerPlacementId() {
        return bannerPlacementId;
    }

    public BannerPlacement getBannerPlacement() {
        return bannerPlacement;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public IabHelper getBillingHelper() {
        return billingHelper;
    }

    /**
     * Joins seven string resources in the order gp0 to gp6; the result is passed to IabHelper as
     * its key.
     */
    private String getBillingKey() {
        return getString(R.string.gp0) +
                getString(R.string.gp1) +
                getString(R.string.gp2) +
                getString(R.string.gp3) +
                getString(R.string.gp4) +
                getString(R.string.gp5) +
                getString(R.string.gp6);
    }
}
