// Stand-in for the AATKit ad SDK: the format of an ad placement.
package com.intentsoftware.addapptr;

public enum PlacementSize {
    Banner320x53,
    Fullscreen
}
