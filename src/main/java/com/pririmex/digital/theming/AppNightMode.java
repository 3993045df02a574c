/*
 * Forces the resource configuration's night bits to match the AppCompat default night mode when
 * that mode is explicitly yes or no, and only below Android S. makeNightAware checks both
 * conditions, rewrites the configuration in place and writes it back.
 */
package com.pririmex.digital.theming;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public class AppNightMode {

    private void applyNightMode(Configuration configuration) {
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        // Clears the night bits first so exactly one of YES or NO ends up set. For example, a
        // system configuration in night mode with AppCompat set to NO becomes NIGHT_NO.
        int updatedUiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        configuration.uiMode = updatedUiMode;
        if (currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            configuration.uiMode = updatedUiMode | Configuration.UI_MODE_NIGHT_YES;
        } else if (currentNightMode == AppCompatDelegate.MODE_NIGHT_NO) {
            configuration.uiMode = updatedUiMode | Configuration.UI_MODE_NIGHT_NO;
        }
    }

    private boolean isNightModeOverridden() {
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        return currentNightMode == AppCompatDelegate.MODE_NIGHT_YES || currentNightMode == AppCompatDelegate.MODE_NIGHT_NO;
    }

    public void makeNightAware(Context context) {
        // Returns early on S (API 31) and later, and whenever the mode is follow-system or any
        // value other than yes or no.
        if (!isNightModeOverridden() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        Configuration config = context.getResources().getConfiguration();
        applyNightMode(config);
        // Writes the modified configuration back with the current display metrics, so resources
        // loaded afterwards use the forced night setting.
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }
}
