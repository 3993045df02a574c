/*
 * Translates Android AudioDeviceInfo objects into the route names used elsewhere (EARPIECE,
 * SPEAKER, WIRED_HEADSET, BLUETOOTH, or DEFAULT for anything else), and serializes devices into
 * React Native bridge maps and arrays. Route-name lists and device arrays both drop DEFAULT
 * devices and keep only the first device per route, so both report each route at most once. The
 * object holds no state; each call works only from the list it is given.
 */
package melvaria

import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

object AudioDeviceUtils {

  /**
   * Gives a readable device type for the "type" field of toWritableMap. Types not listed here fall
   * back to "UNKNOWN".
   */
  private fun getDeviceTypeName(info: AudioDeviceInfo) =
    when (info.type) {
      AudioDeviceInfo.TYPE_AUX_LINE -> "AUX_LINE"
      AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "BLUETOOTH_A2DP"
      AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "BLUETOOTH_SCO"
      AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "BUILTIN_EARPIECE"
      AudioDeviceInfo.TYPE_BUILTIN_MIC -> "BUILTIN_MIC"
      AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "BUILTIN_SPEAKER"
      AudioDeviceInfo.TYPE_BUS -> "BUS"
      AudioDeviceInfo.TYPE_DOCK -> "DOCK"
      AudioDeviceInfo.TYPE_FM -> "FM"
      AudioDeviceInfo.TYPE_FM_TUNER -> "FM_TUNER"
      AudioDeviceInfo.TYPE_HDMI -> "HDMI"
      AudioDeviceInfo.TYPE_HDMI_ARC -> "HDMI_ARC"
      AudioDeviceInfo.TYPE_IP -> "IP"
      AudioDeviceInfo.TYPE_LINE_ANALOG -> "LINE_ANALOG"
      AudioDeviceInfo.TYPE_LINE_DIGITAL -> "LINE_DIGITAL"
      AudioDeviceInfo.TYPE_TELEPHONY -> "TELEPHONY"
      AudioDeviceInfo.TYPE_TV_TUNER -> "TV_TUNER"
      AudioDeviceInfo.TYPE_USB_ACCESSORY -> "USB_ACCESSORY"
      AudioDeviceInfo.TYPE_USB_DEVICE -> "USB_DEVICE"
      AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "WIRED_HEADPHONES"
      AudioDeviceInfo.TYPE_WIRED_HEADSET -> "WIRED_HEADSET"
      AudioDeviceInfo.TYPE_USB_HEADSET -> "USB_HEADSET"
      else -> "UNKNOWN"
    }

  /**
   * Returns distinct route names in first-seen order. For example, [BUILTIN_EARPIECE,
   * BUILTIN_SPEAKER, WIRED_HEADSET, TELEPHONY] gives EARPIECE, SPEAKER, WIRED_HEADSET. TELEPHONY
   * is skipped as a repeat EARPIECE, and EARPIECE is then removed, leaving [SPEAKER,
   * WIRED_HEADSET].
   */
  fun getAvailableRouteNames(audioDevices: List<AudioDeviceInfo>): List<String> {
    val availableRouteNames = mutableListOf<String>()
    val audioDevicesInfoRouteFiltered =
      audioDevices.filter { getRouteName(it) != "DEFAULT" }

    audioDevicesInfoRouteFiltered.forEach {
      val route = getRouteName(it)

      // Uses a linear list check to keep insertion order. The list holds at most four route names,
      // so the scan stays short.
      if (!availableRouteNames.contains(route)) {
        availableRouteNames.add(route)
      }
    }

    // When a wired headset is present, the earpiece is no longer offered as a route. Callers that
    // test availableRouteNames for EARPIECE then see false.
    if (
      availableRouteNames.contains("EARPIECE") && availableRouteNames.contains("WIRED_HEADSET")
    ) {
      availableRouteNames.remove("EARPIECE")
    }

    return availableRouteNames
  }

  /**
   * Several device types can share one route: USB headset, wired headset and wired headphones all
   * become WIRED_HEADSET, and SCO and A2DP both become BLUETOOTH.
   */
  fun getRouteName(audioDeviceInfo: AudioDeviceInfo): String {
    return when (audioDeviceInfo.type) {
      AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "EARPIECE"
      AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "SPEAKER"
      AudioDeviceInfo.TYPE_USB_HEADSET,
      AudioDeviceInfo.TYPE_WIRED_HEADSET,
      AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "WIRED_HEADSET"
      AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
      AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "BLUETOOTH"
      // Telephony devices count as EARPIECE too, so they are deduplicated against the built-in
      // earpiece.
      AudioDeviceInfo.TYPE_TELEPHONY -> "EARPIECE"
      else -> "DEFAULT"
    }
  }

  /**
   * Builds one bridge map with keys id, route, type and productName. The route and type strings
   * come from the two mappers above.
   */
  fun toWritableMap(audioDeviceInfo: AudioDeviceInfo): WritableMap {
    val audioDeviceWritableMap = Arguments.createMap()

    audioDeviceWritableMap.putInt("id", audioDeviceInfo.id)
    audioDeviceWritableMap.putString("route", getRouteName(audioDeviceInfo))
    audioDeviceWritableMap.putString("type", getDeviceTypeName(audioDeviceInfo))
    // productName is a CharSequence, so it is turned into a String before it is stored.
    audioDeviceWritableMap.putString(
      "productName",
      audioDeviceInfo.productName.toString(),
    )

    return audioDeviceWritableMap
  }

  /**
   * Unlike getAvailableRouteNames, this keeps EARPIECE even when a wired headset is present.
   * MelvaRiaManager removes earpiece devices itself before calling it in that case.
   */
  fun toWritableArray(audioDevices: List<AudioDeviceInfo>): WritableArray {

    val audioDevicesWritableArray = Arguments.createArray()

    // remove default routes
    val audioDevicesInfoRouteFiltered = audioDevices.filter { getRouteName(it) != "DEFAULT" }

    // get only unique Routes
    val seenRoutes = mutableSetOf<String>()
    // Set.add returns true only the first time a route name is inserted, so the first device per
    // route is kept and later devices with the same route are dropped.
    val uniqueRouteAudioDevices =
      audioDevicesInfoRouteFiltered.filter { seenRoutes.add(getRouteName(it)) }

    uniqueRouteAudioDevices.forEach { audioDevicesWritableArray.pushMap(toWritableMap(it)) }

    return audioDevicesWritableArray
  }

  /**
   * Accepts a nullable stream because the activity's volume stream may be absent. A null matches
   * no branch and yields "STREAM_UNKNOWN".
   */
  fun getStreamTypeName(stream: Int?) =
    when (stream) {
      AudioManager.STREAM_VOICE_CALL -> "STREAM_VOICE_CALL"
      AudioManager.STREAM_SYSTEM -> "STREAM_SYSTEM"
      AudioManager.STREAM_RING -> "STREAM_RING"
      AudioManager.STREAM_MUSIC -> "STREAM_MUSIC"
      AudioManager.STREAM_ALARM -> "STREAM_ALARM"
      AudioManager.STREAM_NOTIFICATION -> "STREAM_NOTIFICATION"
      AudioManager.STREAM_DTMF -> "STREAM_DTMF"
      AudioManager.USE_DEFAULT_STREAM_TYPE -> "USE_DEFAULT_STREAM_TYPE"
      else -> "STREAM_UNKNOWN"
    }
}
