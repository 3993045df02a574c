/*
 * Registers the module with React Native. Every createNativeModules call builds a fresh
 * RNWebPushHybridModule for the given context, and no view managers are supplied.
 */
package com.mivilin.rnwebpushhybrid;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNWebPushHybridPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        return Arrays.<NativeModule>asList(new RNWebPushHybridModule(context));
    }

    @Override
    public List createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }
}
