// Stand-in for React Native's ReactNativeHost. Names as the app calls them: j() JS main module,
// m() packages, y() Hermes, u() developer support, z() new architecture. It owns one
// ReactInstanceManager, made on first use.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(this);
        }
        return reactInstanceManager;
    }

    public synchronized boolean hasInstance() {
        return reactInstanceManager != null;
    }

    protected String j() {
        return "index.android";
    }

    protected abstract List<ReactPackage> m();

    protected Boolean y() {
        return true;
    }

    protected abstract boolean u();

    protected boolean z() {
        return false;
    }
}
