// Stand-in for React Native's autolinked package list: the JavaScript dependencies that bring
// native packages are not in this project, so the list is empty; the app adds its own packages.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

public class PackageList {

    public PackageList(Application application) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
