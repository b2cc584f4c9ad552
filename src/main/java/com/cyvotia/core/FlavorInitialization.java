package com.cyvotia.core;

import android.content.Context;

/**
 * Per-flavor start-up work. This build's flavor is "no_init" (BuildConfig.FLAVOR): nothing to do.
 */
public final class FlavorInitialization {
    private FlavorInitialization() {
    }

    public static void flavorInitialization(Context context) {
        // no_init flavor: nothing is initialized at setup.
    }
}
