// Stand-in for React Native: makes the native views JavaScript asks for. The app's packages
// provide none, and there is no JavaScript UI here to ask.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
