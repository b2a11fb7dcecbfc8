// Stand-in for React Native: what the host does with Back when JavaScript does not take it.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
