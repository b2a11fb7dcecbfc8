package com.lanvenor.android.data;

/**
 * Application-wide store of the user's local data, created once by KApplication.
 */
public class DataStore {
}
