package com.lanvenor.android.activities.worldtour;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The user's world tour as the server last told it ("Vp+1y"): how many rewards wait in the help
 * tab, how many log entries are unread, and the log once asked for. Commands go to the server,
 * which answers each with the tour's state. Listens on the application's connection from its
 * first use on, when it asks for the state.
 */
public class WorldTourManager implements MessageReceiver {

    /** Request: a tour command ("getState", "getLog", "markLogRead"), with optional JSON data. */
    public static final String TOUR_COMMAND = "Tw3rKA";
    public static final String KEY_COMMAND = "Cq8mZB";
    public static final String KEY_DATA = "Jd5sPA";
    /** Answer: the tour's state; the log only when it was asked for. */
    public static final String TOUR_STATE = "Vp+1y";
    public static final String KEY_PENDING = "pN4cXA";
    public static final String KEY_UNREAD = "uL7rQB";
    /** List of log entries (texts), newest last. */
    public static final String KEY_LOG = "gH2vLA";

    private static WorldTourManager instance;

    private volatile int pendingCount;
    private volatile int unreadLogCount;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized WorldTourManager getInstance() {
        if (instance == null) {
            instance = new WorldTourManager();
            KApplication.getInstance().getConnectionManager().addHandler(instance);
            sendCommand("getState", null);
        }
        return instance;
    }

    private WorldTourManager() {
    }

    /**
     * Sends command to the server (data, if not null, as its JSON text).
     */
    public static void sendCommand(String command, Object data) {
        ConnectionClient connection = KApplication.getInstance().getConnectionManager();
        ProtocolMessage message = connection.createMessage(TOUR_COMMAND);
        message.putString(KEY_COMMAND, command);
        if (data != null) {
            message.putString(KEY_DATA, data.toString());
        }
        connection.send(message);
    }

    /**
     * Rewards waiting for the user (shown on the help tab).
     */
    public int getPendingCount() {
        return pendingCount;
    }

    public int getUnreadLogCount() {
        return unreadLogCount;
    }

    /**
     * The log entries received so far; empty until the log was asked for.
     */
    public Collection<String> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * Forgets the state (the connection is gone; the next login asks again).
     */
    public void reset() {
        pendingCount = 0;
        unreadLogCount = 0;
        log.clear();
    }

    @Override
    public Collection<String> getReceiveWishes() {
        return Collections.singletonList(TOUR_STATE);
    }

    @Override
    public void processReceived(ProtocolMessage message) {
        pendingCount = message.getInt(KEY_PENDING);
        unreadLogCount = message.getInt(KEY_UNREAD);
        if (message.has(KEY_LOG)) {
            List<String> entries = message.getList(KEY_LOG);
            synchronized (log) {
                log.clear();
                log.addAll(entries);
            }
        }
    }
}
