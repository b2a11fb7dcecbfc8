// Stand-in for react-native-reanimated's JSI package: its worklets run in the JS engine, which is
// not on this JVM, so the package has nothing to install.
package com.swmansion.reanimated;

import com.facebook.react.bridge.JSIModulePackage;

public class ReanimatedJSIModulePackage implements JSIModulePackage {
}
