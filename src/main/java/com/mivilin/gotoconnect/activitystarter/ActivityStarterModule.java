/*
 * Exposes to JavaScript, under the name ActivityStarter, calls that launch the incoming-call, main
 * and browser screens, ask the system to dismiss the lock screen, and report the lock state and
 * the foreground activity's class name. Each launch goes through the application context rather
 * than an activity, so each intent carries FLAG_ACTIVITY_NEW_TASK. Calls whose answer JavaScript
 * awaits return it through a Promise.
 */
package com.mivilin.gotoconnect.activitystarter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.mivilin.gotoconnect.IncomingCallActivity;
import com.mivilin.gotoconnect.MainActivity;

public class ActivityStarterModule extends ReactContextBaseJavaModule {

  public ActivityStarterModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "ActivityStarter";
  }

  @ReactMethod
  @SuppressLint("NewApi")
  public void unlockIncomingCallActivity(final Promise promise) {

    // Maps each keyguard outcome onto the promise: cancel and error reject with a matching code
    // and message, and success resolves with the string success.
    class DismissCallback extends KeyguardManager.KeyguardDismissCallback {

      @Override
      public void onDismissCancelled() {
        promise.reject("Cancelled", "Cancelled");
      }

      @Override
      public void onDismissError() {
        promise.reject("Error", "Error");
      }

      @Override
      public void onDismissSucceeded() {
        promise.resolve("success");
      }
    }

    // Dismissal is requested against the current activity, and the promise settles later from the
    // callback, not when this method returns.
    getReactApplicationContext()
            .getSystemService(KeyguardManager.class)
            .requestDismissKeyguard(getCurrentActivity(), new DismissCallback());
  }

  @ReactMethod
  public void startIncomingCallActivity() {
    Context reactContext = getReactApplicationContext();
    Intent intent = new Intent(reactContext, IncomingCallActivity.class);
    // NEW_TASK is required when starting from a non-activity context; NO_USER_ACTION marks the
    // launch as not caused by the user.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    reactContext.startActivity(intent);
  }
  @ReactMethod
  @SuppressLint("NewApi")
  public void isDeviceLocked(Promise promise) {
    promise.resolve(getReactApplicationContext().getSystemService(KeyguardManager.class).isKeyguardLocked());
  }

  @ReactMethod
  public void startMainActivity() {
    Context reactContext = getReactApplicationContext();
    Intent intent = new Intent(reactContext, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    reactContext.startActivity(intent);
  }

  @ReactMethod
  public void startBrowserActivity(String url) {
    Context reactContext = getReactApplicationContext();
    // The selector intent resolves to the browser app, and the URL set as data is what that
    // browser opens.
    Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.parse(url));
    reactContext.startActivity(intent);
  }

  @ReactMethod
  public void getActivityName(Promise promise) {
    // With no foreground activity the promise resolves with null rather than rejecting; otherwise
    // it gets a simple class name such as MainActivity.
    Activity activity = getCurrentActivity();
    if (activity != null) {
      promise.resolve(activity.getClass().getSimpleName());
    } else {
      promise.resolve(null);
    }
  }
}
