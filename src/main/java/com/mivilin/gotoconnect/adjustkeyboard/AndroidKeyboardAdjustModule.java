/*
 * Lets JavaScript switch the current activity's soft-keyboard handling between panning the window
 * and resizing it, under the name AndroidKeyboardAdjust.
 */
package com.mivilin.gotoconnect.adjustkeyboard;

import android.app.Activity;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AndroidKeyboardAdjustModule extends ReactContextBaseJavaModule {

  public AndroidKeyboardAdjustModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }
  @Override
  public String getName() {
    return "AndroidKeyboardAdjust";
  }
  @ReactMethod
  public void setAdjustPan() {
    // With no current activity the call silently does nothing.
    final Activity activity = getCurrentActivity();

    if (activity == null) {
      return;
    }

    // Window changes must run on the UI thread, while React methods are invoked on the native
    // modules thread.
    activity.runOnUiThread(
      new Runnable() {
        public void run() {
          activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
      }
    );
  }
  @ReactMethod
  public void setAdjustResize() {
    final Activity activity = getCurrentActivity();

    if (activity == null) {
      return;
    }

    // Same null guard and UI-thread hop as setAdjustPan; only the mode differs.
    activity.runOnUiThread(
      new Runnable() {
        public void run() {
          activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
      }
    );
  }
}
