/*
 * Runs native initialization before the React activity starts and serves the "gotoconnect.share"
 * component. On a configuration change it broadcasts the new configuration, then rebuilds the
 * React context only when the locale string differs from the last one recorded.
 */
package com.mivilin.gotoconnect.share;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

import initializer.NativeInitializer;
import app.AppConfig;

public class ShareActivity extends ReactActivity {

    /**
     * Static, so all instances of this activity in the process share the last seen locale, and it
     * outlives a single activity instance.
     */
    private static String currentLocale = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        this.sendBroadcast(intent);

        String newLocale = newConfig.locale.toString();
        // If no locale was recorded yet (null), any new locale counts as changed and triggers a
        // rebuild.
        if (!(newLocale.equals(ShareActivity.currentLocale))) {
            ShareActivity.currentLocale = newLocale;
            this.getReactInstanceManager().recreateReactContextInBackground();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NativeInitializer.initialize(this, AppConfig.config);
        // Passing null instead of savedInstanceState means the activity never restores saved state
        // on re-creation.
        super.onCreate(null);

        ShareActivity.currentLocale = getResources().getConfiguration().locale.toString();
    }

    /**
     * Returns the name of the main component.
     */
    @Override
    protected String getMainComponentName() {
        return "gotoconnect.share";
    }
}
