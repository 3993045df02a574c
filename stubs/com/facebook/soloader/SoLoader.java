// Stand-in for SoLoader, which loads React Native's native libraries. There are none here: init
// records that it ran and with which library mapping.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static ExternalSoMapping externalSoMapping;

    public static synchronized void init(Context context, ExternalSoMapping mapping) {
        externalSoMapping = mapping;
    }

    public static synchronized boolean isInitialized() {
        return externalSoMapping != null;
    }
}
