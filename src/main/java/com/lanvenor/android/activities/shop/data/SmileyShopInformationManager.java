/*
 * Keeps a client-side cache of the smiley shop: the catalog, owned smileys, buy offers, tags,
 * details, categories, registration codes and a balance in cents. It fills the cache from server
 * protocol messages and persists it to a file per nick and server. Each incoming message is queued
 * on a single-thread scheduled executor and dispatched under the manager's lock to a handler that
 * updates the maps, so message handling, file loading and delayed saves run one at a time in
 * arrival order. Handlers report changes through a batch runnable posted one second later on the
 * main looper, which passes them to every registered callback. loadData restores the saved file
 * after login, requestUpdates asks the server for a delta or a full reload, and logout resets
 * everything for the next user.
 */
package com.lanvenor.android.activities.shop.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanvenor.android.KApplication;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager.SmileyShopUpdateCallback.UpdateType;
import com.lanvenor.android.activities.shop.regcodes.ActivityRegCodeActivationInformationDialog;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ConnectionListener;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.util.CollectionUtils;
import com.lanvenor.android.util.KeyValueParser;
import com.lanvenor.android.util.TimedCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SmileyShopInformationManager implements ConnectionListener {

    /**
     * Receives batched notifications on the main thread from UpdateCallbackRunnable; the set and
     * lists handed over are that batch's own collections, not copies.
     */
    public interface SmileyShopUpdateCallback {

        public enum UpdateType {
            /**
             * Each value is added by exactly one handler: TB_DATA by handleTBData, TB_TAG_DATA by
             * handleTBTagData, TB_UPDATE by handleTBUpdate, TB_CATEGORIES by handleTBCategories,
             * TB_LANVENOR by handleTBLanvenor, TB_OWN by handleTBOwn and REG_CODE_LIST by
             * handleRegCodesList.
             */
            TB_DATA, TB_TAG_DATA, TB_UPDATE, TB_CATEGORIES, TB_LANVENOR, TB_OWN, REG_CODE_LIST
        }

        public void handleUpdate(Set<UpdateType> changes);

        public void smileyDetailCallback(List<SmileyDetail> smileys);

        public void smileyBuyCallback(Collection<BuyStatusInformation> buyStatuses);
    }

    /**
     * One pending batch of notifications. The first call to callShopUpdateCallbacks,
     * callDetailsCallbacks or callBuyCallback creates it and posts it with a 1000 ms delay, and
     * later calls within that second add to the same instance. Three TB_UPDATE messages arriving
     * 200 ms apart therefore produce a single handleUpdate call holding one TB_UPDATE entry,
     * because updateTypes is a set.
     */
    private class UpdateCallbackRunnable implements Runnable {

        public final Set<UpdateType> updateTypes = new HashSet<>();
        public final List<SmileyDetail> updatedDetails = new ArrayList<>();
        public final List<BuyStatusInformation> buyStati = new ArrayList<>();

        @Override
        public void run() {
            // Clearing the shared reference under the same lock the adders hold means that no
            // caller can add to these collections once dispatch begins. Later calls start a new
            // batch instead of changing the collections being iterated below.
            synchronized (handler) {
                runnable = null;
            }

            if (updateTypes.size() > 0) {

                // Copies the callbacks under their lock so that callbacks can register or
                // unregister during dispatch without touching the set being iterated.
                SmileyShopUpdateCallback[] callbackArray = getCallbacksArray();
                for (SmileyShopUpdateCallback callback : callbackArray) {
                    callback.handleUpdate(updateTypes);
                }
            }

            // Details are delivered after the type updates and before buy statuses; a group that
            // received nothing notifies nobody.
            if (updatedDetails.size() > 0) {
                SmileyShopUpdateCallback[] callbacks = getCallbacksArray();

                for (SmileyShopUpdateCallback callback : callbacks) {
                    callback.smileyDetailCallback(updatedDetails);
                }
            }

            if (buyStati.size() > 0) {
                SmileyShopUpdateCallback[] callbacks = getCallbacksArray();

                for (SmileyShopUpdateCallback callback : callbacks) {
                    callback.smileyBuyCallback(buyStati);
                }

            }
        }

    }

    /**
     * Orders by descending sort index, so an entry with index 12 comes before one with index 5;
     * equal indexes keep their order because Collections.sort is stable.
     */
    private class SmileySortIndexComparator implements Comparator<SmileyInformation> {

        @Override
        public int compare(SmileyInformation lhs, SmileyInformation rhs) {
            if (lhs.getSortIndex() < rhs.getSortIndex()) {
                return 1;
            } else if (lhs.getSortIndex() > rhs.getSortIndex()) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Orders by ascending kPrice, so a smiley priced -1 sorts ahead of one priced 0, which sorts
     * ahead of one priced 40.
     */
    private class SmileyPriceComparator implements Comparator<SmileyInformation> {

        @Override
        public int compare(SmileyInformation lhs, SmileyInformation rhs) {
            if (lhs.getkPrice() < rhs.getkPrice()) {
                return -1;
            } else if (lhs.getkPrice() > rhs.getkPrice()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Delayed write of the cache to the private file for one nick, scheduled by saveData 60
     * seconds ahead. saveData schedules only while saveTask is null, so every change made in that
     * minute goes out in one write of the field values current at run time.
     */
    private class SaveTask implements Runnable {

        /**
         * The nick captured at scheduling chooses the file name, even if the session changes
         * before the task runs.
         */
        private final LoginSession currentLoginData;

        public SaveTask(LoginSession currentLoginData) {
            super();
            this.currentLoginData = currentLoginData;
        }

        @Override
        public void run() {
            synchronized (SmileyShopInformationManager.this) {
                // A save that logout dropped (saveTask no longer this one) writes nothing.
                if (saveTask != this) {
                    return;
                }
                logger.log(Level.INFO, "Starting Serialisation");
                FileOutputStream os = null;
                try {
                    os = KApplication.getInstance().openFileOutput(getSaveFileName(currentLoginData.getNick()),
                                                                   Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(os));

                    // The write order must match the read order in loadData: seven maps, then the
                    // cent int and two longs. Reordering either side breaks loading of files
                    // already written. ownRegCodes, speratedSmileyTags and
                    // lastCategoryUpdateTimestamp are not written.
                    oos.writeObject(allSmileys);
                    oos.writeObject(ownSmileys);
                    oos.writeObject(buyOffers);
                    oos.writeObject(smileyTags);
                    oos.writeObject(smileysWithTag);
                    oos.writeObject(smileyDetails);
                    oos.writeObject(overviewCategories);
                    oos.writeInt(lanvenorCent);
                    oos.writeLong(lastUpdateTimestamp);
                    oos.writeLong(lastOwnUpdate);

                    oos.flush();
                    os.flush();
                    logger.log(Level.INFO, "Finished Serialisation");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }

                    // Cleared in finally, so that after a failed write as well the next saveData
                    // call can schedule a fresh task.
                    saveTask = null;
                }
            }
        }

    }

    /**
     * Immutable record of one buy result handed to smileyBuyCallback. keyValues is the map parsed
     * from the message, stored as given.
     */
    public static class BuyStatusInformation implements Serializable {
        public static enum BuyType {
            Knuddel,
            Currency
        };

        public final BuyType buyType;
        public final short smileyID;
        public final long transactionID;
        public final TransactionStatus status;
        public final Map<String, String> keyValues;

        public BuyStatusInformation(BuyType type, short smileyID, long transID, TransactionStatus status, Map<String, String> keyValues) {
            super();
            buyType = type;
            this.smileyID = smileyID;
            transactionID = transID;
            this.status = status;
            this.keyValues = keyValues;
        }

    }

    /**
     * getFreeSlotsCount reports the count of the first owned entry that carries this id.
     */
    public static final short TAUSCHSMILEY_ID = 4400;

    public static final Logger logger = Logger.getLogger("SmileyShopInformationManager");
    public static final String SAVE_FILE_NAME = "SmileyShopInformation";

    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process;
     * logout resets its data but not the instance.
     */
    private static SmileyShopInformationManager INSTANCE;

    /**
     * Guards against adding the singleton to the connection manager twice; logout sets it back to
     * false so that the next getInstance(true) adds it again.
     */
    private static boolean isRegistered = false;

    private static final long SAVETASK_TIMEOUT_SECONDS = 60;

    public static SmileyShopInformationManager getInstance() {
        return getInstance(true);
    }

    /**
     * With register false the instance is returned without becoming a connection listener, so no
     * messages reach it until some caller passes true.
     */
    public static SmileyShopInformationManager getInstance(boolean register) {
        synchronized (SmileyShopInformationManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new SmileyShopInformationManager();
            }

            if (isRegistered == false && register) {
                KApplication.getInstance().getConnectionManager().addListener(INSTANCE);

                isRegistered = true;
            }

            return INSTANCE;
        }
    }

    /**
     * Skips negative prices and returns -1 when none remains; for prices {-1, 30, 12} it returns
     * 12, and for {-1} or an empty list it returns -1.
     */
    public static int getCheapestKPriceForOwnSmiley(List<OwnSmileyInformation> list) {
        int cheapestKPrice = Integer.MAX_VALUE;

        for (OwnSmileyInformation info : list) {
            if (info.kPrice >= 0 && cheapestKPrice > info.kPrice) {
                cheapestKPrice = info.kPrice;
            }
        }

        if (cheapestKPrice == Integer.MAX_VALUE) {
            cheapestKPrice = -1;
        }

        return cheapestKPrice;
    }

    /**
     * Starts from a -1 entry only while nothing is chosen, and any non-negative price then
     * replaces a null, negative or higher choice. An entry whose id equals exceptionID is never
     * chosen. For entries (5, -1), (6, 30), (7, 20) with exceptionID 7 the result is id 5, then id
     * 6, and id 7 is skipped, so 6 is returned. Entries with other negative prices are never
     * picked, and the result is null if nothing qualifies.
     */
    public static SmileyInformation getCheapestKPriceSmiley(List<SmileyInformation> list, short exceptionID) {
        SmileyInformation inf = null;
        for (SmileyInformation info : list) {
            if ((inf == null && info.getkPrice() == -1 || info.getkPrice() >= 0 && (inf == null || inf.getkPrice() < 0 || inf.getkPrice() > info.getkPrice())) && info.getId() != exceptionID) {
                inf = info;
            }
        }

        return inf;
    }

    /**
     * Sums count over all entries, since one smiley can have several owned entries; a null list
     * counts as 0.
     */
    public static int getOwnSmileyCount(List<OwnSmileyInformation> list) {
        int returnVal = 0;

        if (list != null) {
            for (OwnSmileyInformation info : list) {
                returnVal += info.count;
            }
        }

        return returnVal;
    }

    /**
     * Catalog keyed by smiley id. handleTBData replaces it or merges into it, handleTBUpdate edits
     * or removes entries, and every lookup by id in this class goes through it.
     */
    private Map<Short, SmileyInformation> allSmileys = new HashMap<>();
    /**
     * A list per id, because the same smiley can be owned in several entries that differ in
     * kPrice, event flag and count.
     */
    private Map<Short, List<OwnSmileyInformation>> ownSmileys = new ConcurrentHashMap<>();
    private Map<Integer, OwnCodeInformation> ownRegCodes = new HashMap<>();
    private Map<Short, BuySmileyInformation> buyOffers = new HashMap<>();
    private Map<Short, String> smileyTags = new HashMap<>();
    private Map<Short, List<String>> speratedSmileyTags = new HashMap<>();
    private Map<Short, SmileyDetail> smileyDetails = new HashMap<>();
    /**
     * Category name to smiley ids, kept in the order handleTBCategories inserted them, which is
     * the order getCategories returns.
     */
    private Map<String, List<Short>> overviewCategories = new LinkedHashMap<>();

    // Tags -> Short (SmieyIDs) (Sets)
    private Map<String, Set<Short>> smileysWithTag = new HashMap<>();

    /**
     * Ids of smileys whose buy reported SUCCESS. The set is returned live by getCurrentlyBought
     * and emptied only by removeAllFromCurrentlyBought.
     */
    private Set<Short> markedAsCurrentlyBought = new HashSet<>();

    /**
     * Open transactions by transaction id, created by getOrCreateTransaction with ten minutes in
     * milliseconds passed to the cache.
     */
    private TimedCache<Long, SmileyShopTransaction> transactions = new TimedCache<>(
                                                                                    DateUtils.MINUTE_IN_MILLIS * 10);

    /**
     * Sent back to the server by requestUpdates to ask for changes since this value; 0 forces a
     * complete reload on the next request.
     */
    private volatile long lastUpdateTimestamp;
    private volatile long lastCategoryUpdateTimestamp = 0;

    private long lastOwnUpdate;
    /**
     * Nick whose data is loaded; while non-null, loadData does nothing, and logout sets it back to
     * null.
     */
    private String dataOwner = null;

    /**
     * Balance in cents, -1 until the server or the saved file provides one.
     */
    private int lanvenorCent = -1;

    private final Set<SmileyShopUpdateCallback> callbacks = new HashSet<>();
    /**
     * Bound to the main looper so that every callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The batch waiting to be dispatched, or null; read and written only while holding handler.
     */
    private UpdateCallbackRunnable runnable;

    /**
     * The single thread makes loads, message handling and saves strictly sequential in submission
     * order.
     */
    private ScheduledExecutorService shopExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * The scheduled save, or null when none is pending; SaveTask compares it with itself to learn
     * whether logout dropped it.
     */
    private volatile SaveTask saveTask = null;

    /**
     * Controls whether connectionLoggedIn triggers requestUpdates; stopGettingUpdates clears it
     * and startRequestingUpdates sets it.
     */
    private boolean shouldGetUpdates = true;

    private final ConnectionClient connection;

    /**
     * Ids requested while logged out, sent by the next delta reload in requestUpdates.
     */
    private Set<Short> requestSmileyIds = new HashSet<>();

    /**
     * Captures the connection manager once; the manager is also where getInstance registers and
     * logout unregisters this listener.
     */
    private SmileyShopInformationManager() {
        super();
        connection = KApplication.getInstance().getConnectionManager();
    }

    private void addSmileyToCurrentlyBought(short currentSmileyID) {
        markedAsCurrentlyBought.add(Short.valueOf(currentSmileyID));
    }

    /**
     * Joins or starts the current one-second batch, the same way as callDetailsCallbacks and
     * callShopUpdateCallbacks.
     */
    private void callBuyCallback(BuyStatusInformation stati) {
        synchronized (handler) {
            if (runnable == null) {
                runnable = new UpdateCallbackRunnable();
                handler.postDelayed(runnable, 1000);
            }
            runnable.buyStati.add(stati);
        }
    }

    private void callCurrencyBuyCallbacks(TransactionStatus status, short smileyID, long transID, Map<String, String> keyValues) {
        BuyStatusInformation inf = new BuyStatusInformation(BuyStatusInformation.BuyType.Currency, smileyID, transID, status, keyValues);
        callBuyCallback(inf);
    }

    private void callDetailsCallbacks(List<SmileyDetail> details) {
        synchronized (handler) {
            if (runnable == null) {
                runnable = new UpdateCallbackRunnable();
                handler.postDelayed(runnable, 1000);
            }
            runnable.updatedDetails.addAll(details);
        }
    }

    private void callKnuddelBuyCallbacks(TransactionStatus status, short smileyID, long transID, Map<String, String> keyValues) {
        BuyStatusInformation inf = new BuyStatusInformation(BuyStatusInformation.BuyType.Knuddel, smileyID, transID, status, keyValues);
        callBuyCallback(inf);
    }

    private void callShopUpdateCallbacks(UpdateType type) {
        synchronized (handler) {
            if (runnable == null) {
                runnable = new UpdateCallbackRunnable();
                handler.postDelayed(runnable, 1000);
            }
            runnable.updateTypes.add(type);
        }
    }

    /**
     * Rebuilds the per-smiley tag lists after loading, because the split lists are not saved. Each
     * value is split on single spaces, and equal words share one String instance through
     * internalStrings. An empty tag string yields a one-element list holding "".
     */
    private Map<Short, List<String>> generateSeparatedTagMap(Map<Short, String> origin) {
        Map<String, String> internalStrings = new HashMap<>();

        Map<Short, List<String>> result = new HashMap<>();

        for (Map.Entry<Short, String> entry : origin.entrySet()) {
            String[] tags = entry.getValue().split(" ");
            internalizeStringArray(internalStrings, tags);
            result.put(entry.getKey(), Arrays.asList(tags));
        }

        return result;
    }

    /**
     * Returns a snapshot, so iterating it is unaffected by later registration changes.
     */
    private SmileyShopUpdateCallback[] getCallbacksArray() {
        synchronized (callbacks) {
            return callbacks.toArray(new SmileyShopUpdateCallback[callbacks.size()]);
        }
    }

    /**
     * The first occurrence of a string becomes the canonical instance, and every later equal
     * string is swapped for it.
     */
    private String getInternalizedString(Map<String, String> map, String search) {
        if (map.containsKey(search)) {
            return map.get(search);
        }

        map.put(search, search);
        return search;
    }

    public int getOwnLanvenor() {
        return lanvenorCent;
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public long getLastCategoryUpdateTimestamp() {
        return lastCategoryUpdateTimestamp;
    }

    public long getLastOwnUpdateTime() {

        return lastOwnUpdate;
    }

    /**
     * Holds the transactions lock across lookup and insert so that two calls for the same id
     * create only one entry. kPrice and cPrice are copied from the catalog at creation; an id
     * missing from the catalog yields null and nothing is stored.
     */
    private SmileyShopTransaction getOrCreateTransaction(long transID, short smileyID) {
        synchronized (transactions) {
            SmileyShopTransaction trans = getTransaction(transID);

            if (trans == null) {
                SmileyInformation inf = getSmileyInformation(smileyID);
                if (inf != null) {
                    trans = new SmileyShopTransaction(transID, smileyID, inf.getkPrice(), inf.getcPrice());
                    transactions.put(transID, trans);
                }
            }

            return trans;
        }
    }

    /**
     * Combines the constant prefix, the nick, a colon and the current server config name, so each
     * nick on each server has its own file, such as "SmileyShopInformationabc:X" for nick "abc" on
     * a config named "X".
     */
    private String getSaveFileName(String login) {
        return SAVE_FILE_NAME + login + ":" + ServerConfig.getCurrent().getName();
    }

    /**
     * Builds one catalog entry from a list element of a data message, passing the fields to
     * SmileyInformation in constructor order.
     */
    private SmileyInformation getSmileyInformationFromTBEntry(ProtocolMessage pm) {
        short id = pm.getShort("jr3BgA");
        String nameDE = pm.getString("YAg!7A");
        String nameEN = pm.getString("wc_5N");
        String searchTags = pm.getString("Wh4Fn");
        String category = pm.getString("G6I9l");
        String imagehash = pm.getString("=jFHiA");
        byte trend = pm.getByte("lrlTxA");
        int kPrice = pm.getInt("!fDkNA");
        int cPrice = pm.getInt("oeZJp");
        short sortIndex = pm.getShort("qFclMB");
        byte offerType = pm.getByte("uopwLB");
        int avgPrice = pm.getInt("fD90UB");
        int count = pm.getInt("ZkbqCC");
        int offer = pm.getInt("xAowM");

        return new SmileyInformation(id, nameDE, nameEN, searchTags, category, imagehash, trend, kPrice, cPrice, sortIndex, offerType, avgPrice,
                count, offer);
    }

    public Collection<SmileyInformation> getAllSmileys() {
        return allSmileys.values();
    }

    /**
     * Returns the cached detail, or null after sending a request; the detail arrives later through
     * handleTBDetails and smileyDetailCallback.
     */
    public SmileyDetail getAndRequestSmileyDetails(short smileyID) {
        SmileyDetail detail = smileyDetails.get(smileyID);

        if (detail == null) {
            requestSmileyDetailsFromServer(smileyID);
        }

        return detail;
    }

    /**
     * Returns null while the catalog is empty. Otherwise one category per stored name in map
     * order: the one named by getPriceSortedCategory sorted by ascending price, the rest by
     * descending sort index. Ids missing from the catalog are dropped. With the flag set, an "All"
     * category of the whole catalog sorted by sort index comes last.
     */
    public synchronized List<ShopCategory> getCategories(boolean shouldIncludeAllSmileysCategory) {

        if (allSmileys.size() == 0)
            return null;

        List<ShopCategory> returnVal = new ArrayList<>();

        SmileySortIndexComparator sortIndexComparator = new SmileySortIndexComparator();
        SmileyPriceComparator priceComparator = new SmileyPriceComparator();

        for (Entry<String, List<Short>> entry : overviewCategories.entrySet()) {
            List<SmileyInformation> informations = getSmileyInformations(entry.getValue());

            if (KApplication.getFeedbackData().getPriceSortedCategory().equals(entry.getKey())) {
                Collections.sort(informations, priceComparator);
            } else {
                Collections.sort(informations, sortIndexComparator);
            }

            returnVal.add(new ShopCategory(entry.getKey(), informations));
        }

        if (shouldIncludeAllSmileysCategory) {
            List<SmileyInformation> allSmileyInfos = new ArrayList<>(getAllSmileys());
            Collections.sort(allSmileyInfos, sortIndexComparator);
            returnVal.add(new ShopCategory("All", allSmileyInfos));
        }

        return returnVal;
    }

    /**
     * "All" is returned in catalog map order without sorting here. An unknown name returns null,
     * and the other categories are sorted as in getCategories.
     */
    public ShopCategory getCategory(String category) {
        if (category.equals("All")) {
            List<SmileyInformation> allSmileyInfos = new ArrayList<>(allSmileys.values());
            return new ShopCategory(category, allSmileyInfos);
        }

        List<Short> list = overviewCategories.get(category);

        ShopCategory shopCategory = null;

        if (list != null) {
            List<SmileyInformation> informations = getSmileyInformations(list);

            if (KApplication.getFeedbackData().getPriceSortedCategory().equals(category)) {
                Collections.sort(informations, new SmileyPriceComparator());
            } else {
                Collections.sort(informations, new SmileySortIndexComparator());
            }

            shopCategory = new ShopCategory(category, informations);
        }

        return shopCategory;
    }

    public Set<Short> getCurrentlyBought() {
        return markedAsCurrentlyBought;
    }

    /**
     * Reports the count of the first entry in the first owned list whose id is TAUSCHSMILEY_ID, or
     * 0 when no such list exists.
     */
    public int getFreeSlotsCount() {
        for (List<OwnSmileyInformation> infos : ownSmileys.values()) {
            if (infos.get(0).id == TAUSCHSMILEY_ID) {
                return infos.get(0).count;
            }
        }

        return 0;
    }

    public Collection<OwnCodeInformation> getOwnRegCodes() {
        return ownRegCodes.values();
    }

    public List<OwnSmileyInformation> getOwnSmileyInformationForSmiley(short id) {
        return ownSmileys.get(id);
    }

    public List<SmileyInformation> getOwnSmileys() {
        return getOwnSmileys(true);
    }

    /**
     * Walks owned ids and keeps only those present in the catalog; with includeUtr false, entries
     * reporting isUntradableSmiley are left out.
     */
    public List<SmileyInformation> getOwnSmileys(boolean includeUtr) {
        List<SmileyInformation> infos = new ArrayList<>();

        for (Short smileyID : ownSmileys.keySet()) {
            SmileyInformation info = allSmileys.get(smileyID);

            if (info != null) {
                if (!info.isUntradableSmiley() || includeUtr) {
                    infos.add(info);
                }
            }
        }

        return infos;
    }

    /**
     * Message types this listener asks to receive; the same fourteen types are tested in
     * handleProtocolDecoupled, where three of them are only logged.
     */
    @Override
    public Collection<String> getReceiveWishes() {

        return Arrays.asList("876c7B", "XPqk_B", "1Kqf0", "4R3H6B", "jlnDGB", "+ZL4R", "DGtShB", "nESpqA", "nx96bB", "GS_aDC", "DTmP9A",
                "M?K5tB", "g07r8B", "QO2OS");
    }

    public SmileyInformation getSmileyInformation(short id) {
        return allSmileys.get(id);
    }

    public List<SmileyInformation> getSmileyInformations(List<Short> ids) {
        List<SmileyInformation> informations = new ArrayList<>();

        for (Short smileyID : ids) {
            SmileyInformation smileyInf = allSmileys.get(smileyID);

            if (smileyInf != null) {
                informations.add(smileyInf);
            }
        }

        return informations;
    }

    public Map<String, Set<Short>> getSmileysForTagMap() {
        return smileysWithTag;
    }

    public String getTagStringForSmiley(short id) {
        return smileyTags.get(id);
    }

    public List<String> getTagsForSmiley(short id) {
        return speratedSmileyTags.get(id);
    }

    public SmileyShopTransaction getTransaction(long transactionID) {
        synchronized (transactions) {
            return transactions.get(transactionID);
        }
    }

    /**
     * Treats the sort index as a count of days since the epoch. With today at day 19800, an index
     * of 19780 gives 20 days, so the smiley is new, and 19700 gives 100, so it is not. An index
     * above today gives a negative difference and also counts as new.
     */
    public boolean isNewSmiley(short id) {
        long now = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
        SmileyInformation smileyInfo = allSmileys.get(id);

        if (smileyInfo != null && (now - smileyInfo.getSortIndex()) <= 30) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs only with a session and no loaded owner. It clears the maps synchronously so that no
     * earlier user's data stays visible, then queues the file read on the executor. Message
     * handlers queued later run after the read, because the executor has one thread.
     */
    public synchronized void loadData() {

        final LoginSession currentLoginData = LoginSession.getInstance();
        if (currentLoginData != null && dataOwner == null) {
            dataOwner = currentLoginData.getNick();

            allSmileys.clear();
            synchronized (ownSmileys) {
                ownSmileys.clear();
            }
            buyOffers.clear();
            smileyTags.clear();
            smileysWithTag.clear();
            smileyDetails.clear();
            overviewCategories.clear();
            lanvenorCent = -1;
            lastUpdateTimestamp = 0;
            speratedSmileyTags.clear();

            // The read holds the manager lock, so no handler can see half-replaced maps.
            shopExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (SmileyShopInformationManager.this) {
                        logger.log(Level.INFO, "Starting Deserialisation");

                        FileInputStream is = null;
                        try {
                            is = KApplication.getInstance().openFileInput(getSaveFileName(currentLoginData.getNick()));

                            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(is));

                            // Whole maps are replaced by the saved ones, so anything a handler
                            // stored between the clear and this read is overwritten. The owned map
                            // is wrapped again as a ConcurrentHashMap, whatever map type was
                            // saved.
                            allSmileys = (Map<Short, SmileyInformation>) ois.readObject();
                            ownSmileys = new ConcurrentHashMap<>(
                                                                 (Map<Short, List<OwnSmileyInformation>>) ois.readObject());
                            buyOffers = (Map<Short, BuySmileyInformation>) ois.readObject();
                            smileyTags = (Map<Short, String>) ois.readObject();
                            smileysWithTag = (Map<String, Set<Short>>) ois.readObject();
                            smileyDetails = (Map<Short, SmileyDetail>) ois.readObject();
                            overviewCategories = (Map<String, List<Short>>) ois.readObject();
                            lanvenorCent = ois.readInt();
                            lastUpdateTimestamp = ois.readLong();
                            lastOwnUpdate = ois.readLong();

                            ois.close();
                            is.close();

                            // The split tag lists are not saved, so they are rebuilt from the
                            // restored tag strings.
                            speratedSmileyTags = generateSeparatedTagMap(smileyTags);

                            logger.log(Level.INFO, "Finished Deserialisation");
                        } catch (FileNotFoundException e) {
                            logger.log(Level.WARNING, "Error loading SmileyShopInformation", e);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            logger.log(Level.WARNING, "Error loading SmileyShopInformation", e);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    // Ignore error
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Resets the manager for the next user. Clearing dataOwner lets loadData run again, resetting
     * isRegistered lets getInstance re-add the listener, and shouldGetUpdates is turned back on.
     * It holds the manager lock like the message handlers, and drops a pending save, which would
     * write the cleared or the next user's data.
     */
    public synchronized void logout() {
        dataOwner = null;
        isRegistered = false;
        KApplication.getInstance().getConnectionManager().removeListener(this);
        shouldGetUpdates = true;

        allSmileys.clear();
        synchronized (ownSmileys) {
            ownSmileys.clear();
        }
        buyOffers.clear();
        smileyTags.clear();
        smileysWithTag.clear();
        smileyDetails.clear();
        overviewCategories.clear();
        lanvenorCent = -1;
        lastUpdateTimestamp = 0;
        speratedSmileyTags.clear();
        saveTask = null;
    }

    @Override
    public boolean processAfterOthers() {

        return false;
    }

    /**
     * Runs the handler on the shop executor instead of the connection thread, keeping message
     * order and serializing it with loads and saves.
     */
    @Override
    public void processReceived(final ProtocolMessage pm) {
        shopExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleProtocolDecoupled(pm);
            }
        });
    }

    @Override
    public boolean removeMe() {

        return false;
    }

    public void registerSmileyShopUpdateCallback(SmileyShopUpdateCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void removeAllFromCurrentlyBought() {
        markedAsCurrentlyBought.clear();
    }

    public void removeSmileyShipUpdateCallback(SmileyShopUpdateCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public void removeTransaction(long transactionID) {
        transactions.remove(transactionID);
    }

    /**
     * Sends the ids right away when logged in; otherwise it stores them under the manager lock for
     * the next delta reload in requestUpdates.
     */
    public void requestSmileyInformationForIDS(Collection<Short> ids) {
        if (connection.isLoggedIn()) {
            ProtocolMessage requestIDS = connection.createMessage("NHQHaA");

            for (Short id : ids) {
                requestIDS.add("jr3BgA", id);
            }

            connection.send(requestIDS);
        } else {
            synchronized (this) {
                requestSmileyIds.addAll(ids);
            }
        }
    }

    /**
     * Sends nothing when logged out or when given null, and unlike requestSmileyInformationForIDS
     * it does not queue the ids for later.
     */
    private void requestSmileyDetailsFromServer(final short... ids) {
        if (ids != null && connection.isLoggedIn()) {
            ProtocolMessage pm = connection.createMessage("Tqhwz");
            for (short id : ids) {
                pm.add("jr3BgA", id);
            }
            pm.putBoolean("G9XyKA", true);

            connection.send(pm);
        }
    }

    /**
     * An empty collection asks for a complete reload, as requestUpdates uses it; handleTBUpdate
     * passes ids missing from the catalog.
     */
    private void requestUpdatesForIDS(final Collection<Short> shortIds) {
        ProtocolMessage requestUpdates = connection.createMessage("lUBnQ");

        for (Short id : shortIds) {
            requestUpdates.add("jr3BgA", id);
        }

        requestUpdates.putBoolean("HhG+VA", true);

        connection.send(requestUpdates);
    }

    /**
     * The work runs on the executor and under the manager lock, so it sees the state left by any
     * load or message handled before it.
     */
    public synchronized void requestUpdates() {
        shopExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SmileyShopInformationManager.this) {

                    // A delta request needs both a catalog and a last timestamp; after logout or a
                    // failed load either one is empty, which forces the complete reload.
                    if (allSmileys.size() != 0 && lastUpdateTimestamp != 0) {
                        logger.log(Level.INFO, "Update Reload");

                        ProtocolMessage requestUpdateUpdates = connection.createMessage("=UAsJC");
                        requestUpdateUpdates.putLong("uMpq!", lastUpdateTimestamp);
                        requestUpdateUpdates.putBoolean("HhG+VA", true);

                        connection.send(requestUpdateUpdates);

                        // Sends the ids held back while logged out and then forgets them.
                        requestSmileyInformationForIDS(requestSmileyIds);
                        requestSmileyIds.clear();
                    } else {
                        logger.log(Level.INFO, "Complete Reload");

                        // Simply request TB Data with empty set -> as it's Complete
                        // Reload
                        requestUpdatesForIDS(Collections.<Short> emptySet());
                        // Pending ids are dropped, as the complete reload asks for all data.
                        requestSmileyIds.clear();
                    }

                    // Sent after both the delta and the complete request; handleTBUpdate sends the
                    // same message type again.
                    ProtocolMessage reqCodesREQ = connection.createMessage("rQBLIB");
                    connection.send(reqCodesREQ);
                }
            }
        });
    }

    /**
     * Also called by handleTBLanvenorBuyInformation when a buy reply carries a balance; it
     * schedules a save like the message handlers do.
     */
    public void setOwnLanvenor(int centOfKnuddel) {
        lanvenorCent = centOfKnuddel;
        saveData();
    }

    public void startBuyForCurrency(short id) {
        ProtocolMessage curRequest = connection.createMessage("Y9R8M");
        curRequest.putShort("jr3BgA", id);
        connection.send(curRequest);
    }

    public void startBuyForLanvenor(short id) {
        ProtocolMessage lanvenorBuyRequest = connection.createMessage("k?PdPB");
        lanvenorBuyRequest.putShort("jr3BgA", id);
        connection.send(lanvenorBuyRequest);
    }

    public void startRegCodeActivate(int codeID) {
        ProtocolMessage reqActivate = connection.createMessage("N0yX8");

        reqActivate.putInt("Eno=gB", codeID);
        reqActivate.putInt("4gfH6A", 1);

        connection.send(reqActivate);
    }

    /**
     * Acts only after stopGettingUpdates, and then requests updates immediately instead of waiting
     * for the next login.
     */
    public void startRequestingUpdates() {
        if (!shouldGetUpdates) {
            shouldGetUpdates = true;

            requestUpdates();
        }
    }

    /**
     * Tells the server to stop only when logged in; while logged out the cleared flag alone keeps
     * connectionLoggedIn from requesting updates.
     */
    public synchronized void stopGettingUpdates() {
        shouldGetUpdates = false;

        if (connection.isLoggedIn()) {
            ProtocolMessage stopUpdates = connection.createMessage("gmyNAC");
            connection.send(stopUpdates);
        }
    }

    // Connection_hanlder Interface Methods

    @Override
    public void connectionConnected() {
        // Intentionally left empty
    }

    /**
     * Each login requests updates unless they were stopped.
     */
    @Override
    public void connectionLoggedIn() {
        if (shouldGetUpdates) {
            requestUpdates();
        }
    }

    @Override
    public void connectionNoInternet() {
        // Intentionally left empty

    }

    @Override
    public void connectionOffline() {
        // Intentionally left empty

    }

    @Override
    public void connectionServiceAvailable() {
        // Intentionally left empty

    }

    /**
     * Removes the id from every tag set, leaving sets that become empty in the map; the set lock
     * guards the removal against concurrent adds in handleTBTagData.
     */
    private void removeSmileyFromSmileyWithTagMap(short id) {
        for (Set<Short> set : smileysWithTag.values()) {

            Iterator<Short> iterator = set.iterator();
            synchronized (set) {
                while (iterator.hasNext()) {
                    Short setID = iterator.next();
                    if (setID.shortValue() == id) {
                        iterator.remove();
                    }
                }
            }

        }
    }

    /**
     * Writes nothing without a session or while the catalog is empty, so an empty state never
     * replaces the saved file. A task already pending absorbs this call, which gives at most one
     * write per 60-second window.
     */
    private void saveData() {
        LoginSession session = LoginSession.getInstance();
        if (session != null && allSmileys.size() > 0) {
            synchronized (this) {
                if (saveTask == null) {
                    saveTask = new SaveTask(session);
                    shopExecutor.schedule(saveTask, SAVETASK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                }
            }
        }
    }

    /**
     * Synchronized, so every handler below runs under the manager lock together with loadData,
     * requestUpdates and SaveTask.
     */
    private synchronized void handleProtocolDecoupled(ProtocolMessage pm) {

        if (pm.isType("876c7B")) {
            logger.log(Level.INFO, "RECEIVED: TB_DATA");
            handleTBData(pm);
        } else if (pm.isType("XPqk_B")) {
            logger.log(Level.INFO, "RECEIVED: TB_TAG_DATA");
            handleTBTagData(pm);
        } else if (pm.isType("1Kqf0")) {
            logger.log(Level.INFO, "RECEIVED: TB_UDPATE");
            handleTBUpdate(pm);
        } else if (pm.isType("GS_aDC")) {
            logger.log(Level.INFO, "RECEIVED: TB_CATEGORIES");
            handleTBCategories(pm);
        } else if (pm.isType("4R3H6B")) {
            logger.log(Level.INFO, "RECEIVED: TB_OWN");
            handleTBOwn(pm);
        } else if (pm.isType("jlnDGB")) {
            logger.log(Level.INFO, "RECEIVED: TB_LANVENOR");
            handleTBLanvenor(pm);
        } else if (pm.isType("+ZL4R")) {
            logger.log(Level.INFO, "RECEIVED: TB_FAVS");
        } else if (pm.isType("DGtShB")) {
            logger.log(Level.INFO, "RECEIVED: TB_SELECT");
        } else if (pm.isType("nESpqA")) {
            logger.log(Level.INFO, "RECEIVED: TB_OPEN");
        } else if (pm.isType("nx96bB")) {
            logger.log(Level.INFO, "RECEIVED: TB_DETAILS");
            handleTBDetails(pm);
        } else if (pm.isType("DTmP9A")) {
            logger.log(Level.INFO, "RECEIVED: TB_LANVENOR_BUY_INFORMATION");
            handleTBLanvenorBuyInformation(pm);
        } else if (pm.isType("M?K5tB")) {
            logger.log(Level.INFO, "RECEIVED: TB_CURRENCY_BUY_INFORMATION");
            handleTBCurrencyBuyInformation(pm);
        } else if (pm.isType("g07r8B")) {
            logger.log(Level.INFO, "RECEVIED: SEND_REG_CODES");
            handleRegCodesList(pm);
        } else if (pm.isType("QO2OS")) {
            logger.log(Level.INFO, "RECEIVED: SEND_REG_CODE_ACTIVATION_INFO");
            handleRegCodeActivationInfo(pm);
        } else {
            logger.log(Level.INFO, "RECEIVED: Unknown Type: " + pm.getType());
        }
    }

    /**
     * Opens a result dialog showing whether the activation succeeded and the series name of the
     * code, or an empty title when the code is not in ownRegCodes. It then reloads through
     * requestUpdates so that the code list and shop data reflect the activation.
     */
    private void handleRegCodeActivationInfo(ProtocolMessage pm) {
        int codeId = pm.getInt("Eno=gB");
        String keyTanStatus = pm.getString("klZuUB");
        Vector<ProtocolMessage> infos = pm.getList("E03ZWA");

        System.out.println("ActivationUpdate: #" + codeId + " - " + keyTanStatus);

        // Only this exact status string counts as success; anything else, including null, is shown
        // as failure.
        boolean success = "0SdyFC".equals(keyTanStatus);
        String cardTitle = "";

        OwnCodeInformation info = ownRegCodes.get(codeId);
        if (info != null) {
            cardTitle = info.seriesName;
        }

        for (ProtocolMessage keyTanDisplay : infos) {
            String titleKey = keyTanDisplay.getString("fFFMuB");
            keyTanDisplay.getString("8yXNvB");

            // Title and message entries are not evaluated
            if ("title".equals(titleKey)) {
            } else if ("message".equals(titleKey)) {
            }
        }

        // Without an activity in front (none is current while a dialog activity covers a screen)
        // the result starts from the application, in a task of its own.
        Context starter = KApplication.getInstance().getCurrentActivity();
        Intent result = ActivityRegCodeActivationInformationDialog.createResultIntent(
                starter != null ? starter : KApplication.getInstance(), success, cardTitle);
        if (starter == null) {
            starter = KApplication.getInstance();
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.startActivity(result);

        requestUpdates();
    }

    /**
     * Replaces the whole code map with the list from the message.
     */
    private void handleRegCodesList(ProtocolMessage pm) {
        boolean hadNoCodesBefore;

        if (ownRegCodes.size() == 0) {
            hadNoCodesBefore = true;
        } else {
            hadNoCodesBefore = false;
        }

        ownRegCodes.clear();

        Vector<ProtocolMessage> codes = pm.getList("mcrr2A");

        for (ProtocolMessage code : codes) {
            int codeID = code.getInt("Eno=gB");
            String name = code.getString("B6cyLB");
            long expDate = code.getLong("XgSaZ");
            int numKeyTans = code.getInt("4gfH6A");

            OwnCodeInformation info = new OwnCodeInformation(codeID, numKeyTans, name, expDate);

            ownRegCodes.put(codeID, info);
        }

        // Bumps the own-update time unless the list was empty both before and now; going from 2
        // codes to 0 bumps it, from 0 to 0 does not.
        if (codes.size() > 0 || !hadNoCodesBefore) {
            lastOwnUpdate = System.currentTimeMillis();
        }

        // Notifies even when nothing changed, so listeners always see that a list arrived.
        callShopUpdateCallbacks(UpdateType.REG_CODE_LIST);
    }

    /**
     * Replaces every category with the list in the message, keeping the message order in the
     * linked map.
     */
    private void handleTBCategories(final ProtocolMessage pm) {
        overviewCategories.clear();

        Vector<ProtocolMessage> categories = pm.getList("EMQ0bA");

        for (ProtocolMessage category : categories) {

            String name = category.getString("YAg!7A");
            List<Short> ids = new ArrayList<>();

            ids.addAll(category.getList("jr3BgA"));

            overviewCategories.put(name, ids);
        }

        callShopUpdateCallbacks(UpdateType.TB_CATEGORIES);
        lastCategoryUpdateTimestamp = System.currentTimeMillis();

        saveData();
    }

    /**
     * UNKNOWN statuses are ignored without any callback. SUCCESS marks the smiley as bought, the
     * transaction is opened or dropped by handleTransactionStatus, and listeners get a Currency
     * status with the parsed key values.
     */
    private void handleTBCurrencyBuyInformation(ProtocolMessage pm) {
        short currentSmileyID = pm.getShort("jr3BgA");
        long transID = pm.getLong("buEJmA");
        TransactionStatus status = CollectionUtils.fromProtocol(TransactionStatus.values(), pm, "MH8WT");

        if (status == TransactionStatus.UNKNOWN) {
            return;
        }

        if (status == TransactionStatus.SUCCESS) {
            addSmileyToCurrentlyBought(currentSmileyID);
        }

        handleTransactionStatus(transID, currentSmileyID, status);

        callCurrencyBuyCallbacks(status, currentSmileyID, transID, KeyValueParser.parse(pm));
    }

    /**
     * A non-zero timestamp rebuilds catalog, owned smileys and offers in fresh maps and stores
     * that timestamp. A zero timestamp merges into the existing maps and stores the current time
     * instead. Tags, details and categories are kept either way.
     */
    private void handleTBData(ProtocolMessage pm) {
        long timeStamp = pm.getLong("uMpq!");

        Map<Short, SmileyInformation> allSmileys = this.allSmileys;
        Map<Short, List<OwnSmileyInformation>> ownSmileys = this.ownSmileys;
        Map<Short, BuySmileyInformation> buyOffers = this.buyOffers;

        // The fresh maps are published only after they are filled, so other threads reading the
        // fields see either the old or the complete new maps.
        if (timeStamp != 0) {
            allSmileys = new HashMap<>();
            ownSmileys = new ConcurrentHashMap<>();
            buyOffers = new HashMap<>();
        }

        Vector<ProtocolMessage> smileys = pm.getList("G7o8xB");

        for (ProtocolMessage rawSmileyInfo : smileys) {

            SmileyInformation inf = getSmileyInformationFromTBEntry(rawSmileyInfo);
            allSmileys.put(inf.id, inf);
        }

        Vector<ProtocolMessage> ownSmileyList = pm.getList("a9K9D");

        for (ProtocolMessage smiley : ownSmileyList) {

            short smileyID = smiley.getShort("jr3BgA");
            int kPrice = smiley.getInt("!fDkNA");
            boolean forEvent = smiley.getBoolean("Sg+1sB");
            int count = smiley.getInt("ZkbqCC");

            OwnSmileyInformation info = new OwnSmileyInformation(smileyID, kPrice, forEvent, count);

            List<OwnSmileyInformation> list = ownSmileys.get(smileyID);

            if (list == null) {
                list = new ArrayList<>();
                ownSmileys.put(smileyID, list);
            }

            list.add(info);
        }

        // The own-update time moves only when owned entries arrived in this message.
        if (ownSmileyList.size() > 0) {
            lastOwnUpdate = System.currentTimeMillis();
        }

        Vector<ProtocolMessage> offers = pm.getList("hi1L+B");

        for (ProtocolMessage offer : offers) {

            short smileyID = offer.getShort("jr3BgA");
            int kPrice = offer.getInt("!fDkNA");
            boolean userIsBuyer = offer.getBoolean("Sg+1sB");
            offer.getList("poPA2B");

            BuySmileyInformation info = new BuySmileyInformation(smileyID, kPrice, userIsBuyer);

            buyOffers.put(smileyID, info);
        }

        // The swap happens after all three lists are parsed, so a complete reload replaces the
        // previous entries instead of mixing with them.
        if (timeStamp != 0) {
            this.allSmileys = allSmileys;
            this.ownSmileys = ownSmileys;
            this.buyOffers = buyOffers;

            lastUpdateTimestamp = timeStamp;
        } else {
            lastUpdateTimestamp = System.currentTimeMillis();
        }

        callShopUpdateCallbacks(UpdateType.TB_DATA);

        saveData();
    }

    /**
     * Caches each detail by id and sends all of them in one batch to smileyDetailCallback; a
     * missing remark is stored as an empty string.
     */
    private void handleTBDetails(ProtocolMessage pm) {
        List<SmileyDetail> detailList = new ArrayList<>();

        Vector<ProtocolMessage> details = pm.getList("1YGpAA");

        for (ProtocolMessage detail : details) {
            short id = detail.getShort("jr3BgA");
            String remark = detail.getString("lGi1JA");
            List<SmileyFeature> features = new ArrayList<>();

            if (remark == null)
                remark = "";

            Vector<ProtocolMessage> featureVector = detail.getList("tF?tv");

            for (ProtocolMessage feature : featureVector) {
                String imgPath = feature.getString("=jFHiA");
                String description = feature.getString("QWXGMB");
                long valid = feature.getLong("bikin");
                String additionalData = feature.getString("Kvlbn");
                boolean decorativeFeature = feature.getBoolean("PL=Hp");

                SmileyFeature smileyFeature = new SmileyFeature(imgPath, description, valid, additionalData, decorativeFeature);

                features.add(smileyFeature);
            }

            SmileyDetail smileyDetail = new SmileyDetail(id, remark, features);

            detailList.add(smileyDetail);

            smileyDetails.put(id, smileyDetail);
        }

        callDetailsCallbacks(detailList);
        saveData();
    }

    /**
     * Takes the balance as given and notifies TB_LANVENOR before the delayed save.
     */
    private void handleTBLanvenor(ProtocolMessage pm) {

        lanvenorCent = pm.getInt("pC7NuA");

        callShopUpdateCallbacks(UpdateType.TB_LANVENOR);
        saveData();
    }

    /**
     * Follows the same steps as handleTBCurrencyBuyInformation, and a balance in the parsed key
     * values also updates lanvenorCent before listeners get a Knuddel status.
     */
    private void handleTBLanvenorBuyInformation(ProtocolMessage pm) {
        short currentSmileyID = pm.getShort("jr3BgA");
        long transID = pm.getLong("buEJmA");
        TransactionStatus status = CollectionUtils.fromProtocol(TransactionStatus.values(), pm, "MH8WT");

        if (status == TransactionStatus.UNKNOWN) {
            return;
        }

        if (status == TransactionStatus.SUCCESS) {
            addSmileyToCurrentlyBought(currentSmileyID);
        }

        handleTransactionStatus(transID, currentSmileyID, status);

        Map<String, String> keyValues = KeyValueParser.parse(pm);

        if (keyValues.containsKey("ownLanvenor")) {
            setOwnLanvenor(Integer.parseInt(keyValues.get("ownLanvenor")));
        }

        processKnuddelBuyInformation(status, currentSmileyID, transID, keyValues);
    }

    /**
     * A set clear flag wipes all owned smileys first. An entry with count -1 removes that
     * smiley. Otherwise the entries are grouped per id, and each group replaces the stored list
     * for that id as a whole.
     */
    private void handleTBOwn(ProtocolMessage pm) {
        // The own-update time moves on every such message, even one that changes nothing.
        boolean clearAll = pm.getBoolean("tyffO");

        lastOwnUpdate = System.currentTimeMillis();

        if (clearAll) {
            synchronized (ownSmileys) {
                ownSmileys.clear();
            }
        }

        Vector<ProtocolMessage> ownSmileysMessages = pm.getList("a9K9D");

        Map<Short, List<OwnSmileyInformation>> updateMap = new HashMap<>();

        for (ProtocolMessage smileyPM : ownSmileysMessages) {

            short smileyID = smileyPM.getShort("jr3BgA");
            int kPrice = smileyPM.getInt("!fDkNA");
            boolean forEvent = smileyPM.getBoolean("Sg+1sB");
            int count = smileyPM.getInt("ZkbqCC");

            // Removal takes effect during the loop, while grouped entries are stored after it; if
            // the same id comes with count -1 and with other entries in one message, its group
            // ends up stored.
            if (count == -1) {
                synchronized (ownSmileys) {
                    ownSmileys.remove(Short.valueOf(smileyID));
                }
            } else {

                OwnSmileyInformation info = new OwnSmileyInformation(smileyID, kPrice, forEvent, count);

                List<OwnSmileyInformation> current = updateMap.get(smileyID);

                if (current == null) {
                    current = new ArrayList<>();
                    updateMap.put(smileyID, current);
                }

                current.add(info);
            }
        }

        // Each id's list replaces the stored one whole; entries (5, price 10, count 2) and (5,
        // price 12, count 1) make id 5's list exactly those two, whatever it held before.
        for (Entry<Short, List<OwnSmileyInformation>> list : updateMap.entrySet()) {
            ownSmileys.put(list.getKey(), list.getValue());
        }

        callShopUpdateCallbacks(UpdateType.TB_OWN);
        saveData();
    }

    /**
     * When the feedback data disables tag data, the message is dropped: nothing is stored, nobody
     * is notified and no save is scheduled.
     */
    private void handleTBTagData(ProtocolMessage pm) {
        if (!KApplication.getFeedbackData().isTagDataDisabled()) {
            Map<String, String> internalStrings = new HashMap<>();

            Vector<ProtocolMessage> tagsMessage = pm.getList("Nxk25B");

            for (ProtocolMessage tagData : tagsMessage) {
                short id = tagData.getShort("jr3BgA");
                String tags = tagData.getString("Wh4Fn");

                // Equal tag strings and words within one message share a single String instance
                // through internalStrings.
                tags = getInternalizedString(internalStrings, tags);

                smileyTags.put(id, tags);

                String[] separatedTags = tags.split(" ");
                internalizeStringArray(internalStrings, separatedTags);

                // Save separated tags
                speratedSmileyTags.put(Short.valueOf(id), Arrays.asList(separatedTags));

                // Adds the id to the set of every word in its tags, creating a set on first use;
                // ids under words from earlier tag strings are not removed here.
                for (String separatedTag : separatedTags) {
                    Set<Short> smileyIDs = smileysWithTag.get(separatedTag);

                    if (smileyIDs == null) {
                        smileyIDs = new HashSet<>();
                        smileyIDs.add(id);
                        smileysWithTag.put(separatedTag, smileyIDs);
                    } else {
                        synchronized (smileyIDs) {
                            smileyIDs.add(id);
                        }
                    }
                }
            }

            callShopUpdateCallbacks(UpdateType.TB_TAG_DATA);

            saveData();
        }
    }

    /**
     * Applies price and stock changes to known catalog entries, removes withdrawn ones and fetches
     * ids that are not yet in the catalog.
     */
    private void handleTBUpdate(ProtocolMessage pm) {
        Set<Short> missingSmileys = new HashSet<>();

        if (pm.getLong("uMpq!") == 0) {
            logger.log(Level.INFO, "Update Time == 0");
        }
        // The message's value is stored even when it is 0, which makes the next requestUpdates a
        // complete reload.
        lastUpdateTimestamp = pm.getLong("uMpq!");

        Vector<ProtocolMessage> smileys = pm.getList("RSe02");

        for (ProtocolMessage smiley : smileys) {

            short smileyID = smiley.getShort("jr3BgA");
            int kPrice = smiley.getInt("!fDkNA");
            int cPrice = smiley.getInt("oeZJp");
            byte trend = smiley.getByte("uopwLB");
            int avgPrice = smiley.getInt("fD90UB");
            int count = smiley.getInt("ZkbqCC");
            int offerPrice = smiley.getInt("xAowM");

            // A cPrice below -1 removes the smiley, except -3 and -4: -2 removes it, while -1, -3
            // and -4 update the entry like any other value.
            if (cPrice < -1 && cPrice != -3 && cPrice != -4) {
                allSmileys.remove(Short.valueOf(smileyID));
                smileyTags.remove(Short.valueOf(smileyID));
                removeSmileyFromSmileyWithTagMap(smileyID);
                buyOffers.remove(Short.valueOf(smileyID));
            } else {
                SmileyInformation info = allSmileys.get(smileyID);
                if (info == null) {
                    missingSmileys.add(Short.valueOf(smileyID));
                } else {
                    info.setKPrice(kPrice);
                    info.setCPrice(cPrice);
                    info.setTrend(trend);
                    info.setAvgPrice(avgPrice);
                    info.setCount(count);
                    info.setOfferPrice(offerPrice);
                }
            }
        }

        callShopUpdateCallbacks(UpdateType.TB_UPDATE);

        saveData();

        // Ids missing from the catalog are requested once the loop ends, not one message per id.
        if (missingSmileys.size() > 0) {
            requestUpdatesForIDS(missingSmileys);
        }

        ProtocolMessage reqStatus = connection.createMessage("rQBLIB");
        connection.send(reqStatus);
    }

    /**
     * Failure statuses drop a known transaction, and any other status opens one if the smiley is
     * in the catalog. Ids of 0 or below are never stored or removed.
     */
    private void handleTransactionStatus(long transactionID, short smileyID, TransactionStatus status) {
        switch (status) {
        case NOT_ENOUGH_LANVENOR:
        case SOLD_OUT:
        case CANT_BUY_OWN_OFFER:
        case ERROR:
            if (transactionID > 0) {
                transactions.remove(transactionID);
            }
            break;

        default:
            if (transactionID > 0) {
                getOrCreateTransaction(transactionID, smileyID);
            }
            break;
        }
    }

    /**
     * Replaces elements in place, so lists created with Arrays.asList on this array hold the
     * canonical instances.
     */
    private void internalizeStringArray(Map<String, String> map, String[] stringArray) {

        for (int i = 0; i < stringArray.length; i++) {
            stringArray[i] = getInternalizedString(map, stringArray[i]);
        }

    }

    /**
     * Only forwards to callKnuddelBuyCallbacks.
     */
    private void processKnuddelBuyInformation(TransactionStatus status, short currentSmileyID, long transID, Map<String, String> keyValues) {
        callKnuddelBuyCallbacks(status, currentSmileyID, transID, keyValues);
    }
}
