/*
 * Lists the autolinked library packages for the React host. getPackages creates four new package
 * instances on each call and returns them in a mutable list.
 */
package com.facebook.react;

import com.mivilin.callkeep.CallKeepPackage;
import com.mivilin.rnwebpushhybrid.RNWebPushHybridPackage;
import com.pririmex.reactdigital.RNPririmexDigitalPackage;
import com.ralvonex.G2TileRendererPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The autolinked packages: every ReactPackage of the native libraries the app carries.
 */
public class PackageList {
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public ArrayList<ReactPackage> getPackages() {
        // A new ArrayList copies the fixed-size Arrays.asList result, so the caller can add
        // further packages to it.
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new CallKeepPackage(),
                new G2TileRendererPackage(),
                new RNPririmexDigitalPackage(),
                new RNWebPushHybridPackage()
        ));
    }
}
