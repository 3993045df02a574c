// Stand-in for React Native's ReactActivityDelegate: loads the main component from the
// application's ReactNativeHost. What it loaded is kept: the component name, its launch options
// and the Fabric flag.
package com.facebook.react;

import android.os.Bundle;

public class ReactActivityDelegate {
    private final ReactActivity activity;
    private final String mainComponentName;
    private Bundle appProperties;
    private boolean fabricEnabled;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected boolean isFabricEnabled() {
        return false;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }

    public boolean isFabricLoaded() {
        return fabricEnabled;
    }

    ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    void loadApp() {
        appProperties = getLaunchOptions();
        fabricEnabled = isFabricEnabled();
        ReactInstanceManager manager = getReactInstanceManager();
        manager.onHostResume(activity);
        manager.createReactContextIfNeeded();
    }
}
