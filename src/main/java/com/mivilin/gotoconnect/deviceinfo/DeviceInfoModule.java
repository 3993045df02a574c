/*
 * Gathers device vitals for JavaScript under the name DeviceVitalInfo: battery level, power-save
 * and battery-optimization state, this process's memory use against total device RAM, and process
 * uptime. getDeviceInfo builds one nested map from the helper methods, each of which reads a
 * system service or clock directly, so nothing is cached between calls. The memory helpers report
 * -1 when a figure cannot be read, and the power map is null when no battery broadcast is
 * available.
 */
package com.mivilin.gotoconnect.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class DeviceInfoModule extends ReactContextBaseJavaModule {

  /**
   * These strings are the keys of the maps resolved to JavaScript, so renaming one changes what
   * JavaScript must read.
   */
  private static String PROCESS_UPTIME = "processUptime";
  private static String MEMORY_STATE = "memoryState";
  private static String USED_MEMORY = "usedMemory";
  private static String TOTAL_MEMORY = "totalMemory";
  private static String POWER_STATE = "powerState";
  private static String BATTERY_LEVEL = "batteryLevel";
  private static String LOW_POWER_MODE = "lowPowerMode";

  private static String BATTERY_OPTIMIZATION_ENABLED = "batteryOptimizationEnabled";

  public DeviceInfoModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "DeviceVitalInfo";
  }


  @ReactMethod
  public void hasBatteryOptimizationEnabled(Promise promise) {
    promise.resolve(hasBatteryOptimizationEnabled());
  }

  /**
   * True when the app is not on the battery-optimization exemption list, so the system may still
   * restrict its background work.
   */
  private boolean hasBatteryOptimizationEnabled() {
    String packageName = getReactApplicationContext().getPackageName();
    PowerManager pm = (PowerManager) getReactApplicationContext().getSystemService(Context.POWER_SERVICE);
    return !pm.isIgnoringBatteryOptimizations(packageName);
  }

  private double getUsedMemorySync() {
    final ActivityManager activityManager = (ActivityManager) getReactApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null) {
      // Only this process's PID is queried, so exactly one entry is expected back.
      Debug.MemoryInfo[] infoArr = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
      if (infoArr.length != 1) {
        System.err.println("Unable to getProcessMemoryInfo. getProcessMemoryInfo did not " +
          "return any info for the PID");
        return -1;
      }
      // Total PSS comes in kilobytes and is scaled to bytes; for example 51200 KB becomes
      // 52,428,800 bytes.
      return infoArr[0].getTotalPss() * 1024.0;
    } else {
      System.err.println("Unable to getProcessMemoryInfo. ActivityManager was null");
      return -1;
    }
  }

  private double getTotalMemorySync() {
    final ActivityManager activityManager = (ActivityManager) getReactApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    if (activityManager != null) {
      activityManager.getMemoryInfo(memoryInfo);
      // totalMem is already in bytes, so unlike used memory no scaling is applied.
      return memoryInfo.totalMem;
    } else {
      System.err.println("Unable to getMemoryInfo. ActivityManager was null");
      return -1;
    }
  }

  private long getProcessUptimeSync() {
    // Both readings come from the elapsed-realtime clock, which keeps counting in deep sleep, so
    // the difference is the process age in milliseconds; start 10,000 and now 70,000 give 60,000.
    long startTimeMs = Process.getStartElapsedRealtime();
    return SystemClock.elapsedRealtime() - startTimeMs;
  }

  private WritableMap getPowerStateFromIntent(Intent batteryStatus) {
    if (batteryStatus == null) {
      return null;
    }

    // The level is a count out of scale, so the result is a fraction, not a percentage: level 45
    // with scale 100 gives 0.45.
    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    // The float cast comes before the division; plain integer division would turn 45 / 100 into 0.
    float ratio = (float) level / scale;
    PowerManager pm = (PowerManager) getReactApplicationContext().getSystemService(Context.POWER_SERVICE);
    boolean powerSaveModeOn = pm.isPowerSaveMode();

    WritableMap powerState = Arguments.createMap();
    powerState.putDouble(BATTERY_LEVEL, ratio);
    powerState.putBoolean(LOW_POWER_MODE, powerSaveModeOn);
    powerState.putBoolean(BATTERY_OPTIMIZATION_ENABLED, hasBatteryOptimizationEnabled());
    return powerState;
  }

  private WritableMap getMemoryState() {
    WritableMap memoryState = Arguments.createMap();
    memoryState.putDouble(USED_MEMORY, getUsedMemorySync());
    memoryState.putDouble(TOTAL_MEMORY, getTotalMemorySync());
    return memoryState;
  }

  public WritableMap getPowerStateSync() {
    // Registering a null receiver for the sticky battery broadcast returns its last intent at once
    // without subscribing to later ones, or null if none has been sent yet.
    return getPowerStateFromIntent(getReactApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
  }

  @ReactMethod
  public void getDeviceInfo(Promise promise) {
    WritableMap deviceInfo = Arguments.createMap();
    deviceInfo.putMap(POWER_STATE, getPowerStateSync());
    deviceInfo.putMap(MEMORY_STATE, getMemoryState());
    // Uptime is a long but goes out as a double, since the bridge map offers no long type.
    deviceInfo.putDouble(PROCESS_UPTIME, getProcessUptimeSync());
    promise.resolve(deviceInfo);
  }
}
