// Stand-in for the AATKit ad SDK: a banner placement made by AATKit.createBannerPlacement. No ad
// is ever loaded into it.
package com.intentsoftware.addapptr;

public class BannerPlacement {

    private final String name;

    BannerPlacement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "BannerPlacement " + name;
    }
}
