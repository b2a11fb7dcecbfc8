package com.lanvenor.android.activities.testing;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The nicks of the in-house testers, who get the test screens (e.g. the ad settings in the
 * options).
 */
public final class TestUsers {

    public static final Collection<String> ALLOWED = Collections.unmodifiableList(Arrays.asList("AdTester"));

    private TestUsers() {
    }
}
