// Stand-in for the AATKit ad SDK: the settings AATKit.init starts with. Only the delegate matters
// to the stand-in (it hears that no ad loaded); consent, location and debug settings have nothing
// to act on, as no ad is ever requested.
package com.intentsoftware.addapptr;

import android.app.Application;

public class AATKitConfiguration {

    AATKit.Delegate delegate;

    public AATKitConfiguration(Application application) {
    }

    public void setConsentRequired(boolean consentRequired) {
    }

    public void setUseGeoLocation(boolean useGeoLocation) {
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }

    public void setUseDebugShake(boolean useDebugShake) {
    }
}
