/*
 * Forwards dial or call intents that reach the app to JavaScript as a phoneNumberEvent whose map
 * holds the intent's data string under the key url. Intents arriving while the app runs come
 * through onNewIntent, which works only because the constructor registers this module as an
 * activity event listener. The launch intent is sent only when JavaScript calls readyToListen,
 * which lets JavaScript decide when that first event fires.
 */
package com.mivilin.gotoconnect.defaultphoneapp;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.logging.Logger;

public class RNDefaultPhoneAppModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private final Logger logger = Logger.getLogger("RNDefaultPhoneAppModule");

    private static final int ROLE_ACQUIRE_REQUEST_CODE = 4378;

    private static final String PHONE_NUMBER_EVENT = "phoneNumberEvent";

    public RNDefaultPhoneAppModule(ReactApplicationContext reactContext) {
        super(reactContext);
        getReactApplicationContext().addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "RNDefaultPhoneApp";
    }

    private void sendPhoneNumberFromDialIntent(Intent intent) {
        // Null intents and any action other than DIAL or CALL are ignored; the data string is sent
        // as is, with no parsing of the number.
        if (intent != null && (Intent.ACTION_DIAL.equals(intent.getAction()) || Intent.ACTION_CALL.equals(intent.getAction()))) {
            WritableMap params = Arguments.createMap();
            params.putString("url", intent.getDataString());
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(PHONE_NUMBER_EVENT, params);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
       sendPhoneNumberFromDialIntent(intent);
    }

    @ReactMethod
    public void readyToListen() {
        // The activity's intent is re-read on every call, so calling twice emits the same event
        // twice.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            sendPhoneNumberFromDialIntent(activity.getIntent());
        }
    }
}
