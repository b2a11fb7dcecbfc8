// Stand-in for the AATKit ad SDK: the settings of a banner placement (the defaults are all the app
// uses).
package com.intentsoftware.addapptr;

public class BannerConfiguration {
}
