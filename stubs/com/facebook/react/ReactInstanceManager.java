// Stand-in for React Native's instance manager: there is no bridge or JS engine on this JVM. It
// holds the packages it was built with and, when a root view starts, creates the React context
// with their native modules (getCurrentReactContext().getNativeModule(name) reaches them as
// JavaScript would). It follows the host activity's lifecycle; as no JavaScript handles Back, Back
// goes to the host's default handler.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {

    public static class Builder {
        private Application application;
        private Activity currentActivity;
        private final List<ReactPackage> packages = new ArrayList<>();
        private LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;

        private Builder() {
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setCurrentActivity(Activity activity) {
            this.currentActivity = activity;
            return this;
        }

        /** There is no JS bundle to load here. */
        public Builder setBundleAssetName(String bundleAssetName) {
            return this;
        }

        public Builder setJSMainModulePath(String jsMainModulePath) {
            return this;
        }

        /** JSI modules need the JS engine, which is not on this JVM. */
        public Builder setJSIModulesPackage(JSIModulePackage jsiModulePackage) {
            return this;
        }

        public Builder addPackages(List<ReactPackage> reactPackages) {
            packages.addAll(reactPackages);
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState state) {
            this.initialLifecycleState = state;
            return this;
        }

        /** Developer support has nothing to offer without a JS bundle; it stays off. */
        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        public ReactInstanceManager build() {
            if (application == null) {
                throw new IllegalStateException("Application property has not been set");
            }
            return new ReactInstanceManager(this);
        }
    }

    private final Application application;
    private final List<ReactPackage> packages;
    private final DevSupportManager devSupportManager = new DevSupportManager();
    private Activity currentActivity;
    private LifecycleState lifecycleState;
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private ReactApplicationContext reactContext;

    private ReactInstanceManager(Builder builder) {
        application = builder.application;
        currentActivity = builder.currentActivity;
        packages = Collections.unmodifiableList(new ArrayList<>(builder.packages));
        lifecycleState = builder.initialLifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The React context, made when the first root view started; null before that. */
    public synchronized ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    synchronized void createReactContextIfNeeded() {
        if (reactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
        }
        reactContext = context;
    }

    public DevSupportManager getDevSupportManager() {
        return devSupportManager;
    }

    /** Developer support is off: there is no dialog to show. */
    public void showDevOptionsDialog() {
    }

    /** No native module here listens for activity results. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** No JavaScript takes Back, so the host's default handling runs. */
    public void onBackPressed() {
        DefaultHardwareBackBtnHandler handler = backBtnHandler;
        if (handler != null) {
            handler.invokeDefaultOnBackPressed();
        }
    }

    public synchronized void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        backBtnHandler = defaultBackButtonImpl;
        lifecycleState = LifecycleState.RESUMED;
    }

    public synchronized void onHostPause(Activity activity) {
        if (activity == currentActivity) {
            lifecycleState = LifecycleState.BEFORE_RESUME;
        }
    }

    public synchronized void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backBtnHandler = null;
            lifecycleState = LifecycleState.BEFORE_CREATE;
        }
    }

    /** Drops the React context and its modules; a later root view would make new ones. */
    public synchronized void destroy() {
        reactContext = null;
        currentActivity = null;
        backBtnHandler = null;
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    public synchronized LifecycleState getLifecycleState() {
        return lifecycleState;
    }
}
