/*
 * Tells JavaScript, through a notificationClick event with no payload, when the app was opened
 * from the system notification-preferences screen, which it detects by the
 * notification-preferences category on the intent. New intents arrive through the activity
 * listener registered in the constructor. The launch intent is checked only when JavaScript calls
 * triggerOnMainActivityStart.
 */
package com.mivilin.gotoconnect.notificationsettings;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class OutsideNotificationSettingModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    public OutsideNotificationSettingModule(ReactApplicationContext reactContext) {
        super(reactContext);
        getReactApplicationContext().addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "OutsideNotificationSetting";
    }

    private void sendNotificationClickFromIntent(Intent intent) {
        // An intent's categories may be null, so they are checked before calling contains.
        if (intent.getCategories() != null && intent.getCategories().contains(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("notificationClick", null);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent.getCategories() != null) {
            sendNotificationClickFromIntent(intent);
        }
    }

    /**
     * Both listener methods are empty; JavaScript may call them, but event delivery does not
     * depend on them.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @ReactMethod
    public void triggerOnMainActivityStart() {
        // The launch intent is re-read on every call, so repeated calls repeat the event.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            sendNotificationClickFromIntent(activity.getIntent());
        }
    }
}
