// Stand-in for React Native's root view: a plain FrameLayout. There is no JS engine on this JVM,
// so it shows nothing from JavaScript; starting the application makes its instance manager create
// the React context and native modules, which a test then calls as JavaScript would.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        reactInstanceManager.createReactContextIfNeeded();
    }

    /** Nothing from JavaScript was mounted, so there is nothing to take down. */
    public void unmountReactApplication() {
    }
}
