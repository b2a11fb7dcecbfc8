// Stand-in for React Native: a package of JSI modules. There is no JS engine on this JVM, so the
// instance manager only holds it.
package com.facebook.react.bridge;

public interface JSIModulePackage {
}
