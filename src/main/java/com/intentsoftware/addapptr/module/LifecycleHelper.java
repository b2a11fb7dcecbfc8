/*
 * Turns per-activity resume and pause callbacks into app-level signals for registered listeners.
 * After init registers lifecycle callbacks on the Application, each resume notifies listeners and
 * cancels any pending delayed runnables. Each pause notifies listeners and posts two delayed
 * runnables: will-pause after 500 ms and paused after 1000 ms. When another activity resumes
 * within that window, as happens when moving between screens, the delayed signals are cancelled.
 * As a result, the app-level events fire only when no activity resumes in time. The listener list
 * and every dispatch loop share the class monitor.
 */
package com.intentsoftware.addapptr.module;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LifecycleHelper {

    /**
     * Delays are in milliseconds, and will-pause is shorter so it fires first: a pause at t=0
     * gives will-pause at 500 and paused at 1000, and a resume at 700 cancels only the paused
     * signal.
     */
    private static final int APP_WILL_PAUSE_DELAY = 500;
    private static final int APP_PAUSED_DELAY = 1000;
    private static boolean initialized;
    private static final List<Listener> listeners = new ArrayList<>();
    /**
     * Created with the no-argument constructor in init, so it binds to the calling thread's
     * Looper; init must run on a thread that has one, such as the main thread.
     */
    private static Handler handler;
    private static Runnable appPausedRunnable;
    private static Runnable appWillPauseRunnable;

    public interface Listener {
        void onActivityResume();

        void onActivityPause();

        void onAppPaused();

        void onAppWillPause();
    }

    /**
     * Uses the same class monitor as the dispatch loops, so a change from another thread waits
     * until a dispatch finishes.
     */
    public static synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Only the first call has effect; later calls do nothing, even with a different Application.
     */
    public static void init(Application application) {
        if (!initialized) {
            handler = new Handler();
            appPausedRunnable = () -> {
                synchronized (LifecycleHelper.class) {
                    for (Listener listener : listeners) {
                        listener.onAppPaused();
                    }
                }
            };
            appWillPauseRunnable = () -> {
                synchronized (LifecycleHelper.class) {
                    for (Listener listener : listeners) {
                        listener.onAppWillPause();
                    }
                }
            };
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    synchronized (LifecycleHelper.class) {
                        for (Listener listener : listeners) {
                            listener.onActivityResume();
                        }
                        // Remove both delayed runnables when onActivityResumed kicks in faster than they execute
                        handler.removeCallbacks(appPausedRunnable);
                        handler.removeCallbacks(appWillPauseRunnable);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    synchronized (LifecycleHelper.class) {
                        for (Listener listener : listeners) {
                            listener.onActivityPause();
                        }
                        // Repeated pauses before a resume queue several copies, but
                        // removeCallbacks drops every queued copy of a runnable, so one resume
                        // cancels them all.
                        handler.postDelayed(appPausedRunnable, APP_PAUSED_DELAY);
                        handler.postDelayed(appWillPauseRunnable, APP_WILL_PAUSE_DELAY);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    // Do nothing
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Do nothing
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Do nothing
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    // Do nothing
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Do nothing
                }
            });

            initialized = true;
        }
    }
}
