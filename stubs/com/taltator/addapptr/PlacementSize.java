// Stand-in for the AATKit ad SDK: the format of an ad placement.
package com.taltator.addapptr;

public enum PlacementSize {
    Banner320x53,
    Fullscreen
}
