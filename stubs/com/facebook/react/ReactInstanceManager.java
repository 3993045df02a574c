// Stand-in for React Native's ReactInstanceManager, without a JS engine: it creates the
// ReactApplicationContext with every module and view manager of the host's packages, tracks the
// current activity and passes intents and results to the modules.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final ReactNativeHost host;
    private ReactApplicationContext currentReactContext;
    private final List<ViewManager<?, ?>> viewManagers = new ArrayList<>();
    private Activity currentActivity;

    ReactInstanceManager(ReactNativeHost host) {
        this.host = host;
    }

    public synchronized ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    public synchronized List<ViewManager<?, ?>> getViewManagers() {
        return new ArrayList<>(viewManagers);
    }

    /**
     * Builds the context at once on the calling thread, while the real manager builds it in the
     * background and loads the JS bundle.
     */
    synchronized void createReactContextIfNeeded() {
        if (currentReactContext == null) {
            createReactContext();
        }
    }

    private void createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(host.getApplication());
        context.setCurrentActivity(currentActivity);
        viewManagers.clear();
        for (ReactPackage reactPackage : host.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        currentReactContext = context;
        for (NativeModule module : context.getNativeModules()) {
            module.initialize();
        }
    }

    /**
     * Also synchronous here, while the real method rebuilds the context on a background thread.
     */
    public synchronized void recreateReactContextInBackground() {
        if (currentReactContext != null) {
            for (NativeModule module : currentReactContext.getNativeModules()) {
                module.onCatalystInstanceDestroy();
            }
        }
        createReactContext();
    }

    /**
     * Does nothing here, while the real manager passes the new configuration on to the React
     * context.
     */
    public void onConfigurationChanged(Context updatedContext, Configuration newConfig) {
    }

    synchronized void onHostResume(Activity activity) {
        currentActivity = activity;
        if (currentReactContext != null) {
            currentReactContext.setCurrentActivity(activity);
        }
    }

    synchronized void onHostDestroy(Activity activity) {
        if (currentActivity == activity) {
            onHostResume(null);
        }
    }

    void onNewIntent(Intent intent) {
        ReactApplicationContext context = getCurrentReactContext();
        if (context != null) {
            context.onNewIntent(intent);
        }
    }

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactApplicationContext context = getCurrentReactContext();
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
