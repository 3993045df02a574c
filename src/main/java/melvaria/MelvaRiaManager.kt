/*
 * Manages which audio output route is in use and applies it to the system AudioManager: mode,
 * speakerphone, Bluetooth SCO, and the activity's volume control stream. activateRoute(true) saves
 * the current audio state and raises an activation count, and restoreAudioMode puts the saved
 * state back and lowers the count. Between those two calls, routeTo applies a new route at once;
 * at other times it only stores the route. As an AudioDeviceCallback, once startDeviceListener has
 * registered it, the manager re-routes on device changes and emits the available devices and the
 * chosen route through AudioRouteEvents.
 */
package melvaria

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import events.AudioRouteEvents

class MelvaRiaManager(private val context: ReactApplicationContext) : AudioDeviceCallback() {

  private val audioManager =
    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

  private val lock = Any()

  private var isStarted = false
  /**
   * Counts activateRoute(true) calls not yet matched by restoreAudioMode. It never drops below
   * zero, and routeTo re-applies routes only while it is positive.
   */
  private var routeActivationCount = 0
  /**
   * These saved* fields hold the audio state captured by the last activateRoute(true), and
   * restoreAudioMode writes them back.
   */
  private var savedMode = AudioManager.MODE_NORMAL
  private var savedSpeakerphoneOn = false
  private var savedBluetoothScoOn = false
  private var savedVolumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE

  /**
   * Queried from AudioManager on every access, so each check reflects the output devices present
   * right now.
   */
  private val audioDevices: List<AudioDeviceInfo>
    get() {
      return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).toList()
    }

  /**
   * Recomputed on every read, so hasBluetooth, hasWiredHeadset, hasEarpiece and hasSpeaker each
   * query the devices afresh.
   */
  private val availableRouteNames: List<String>
    get() {
      return AudioDeviceUtils.getAvailableRouteNames(audioDevices)
    }

  /**
   * Must be declared before currentRoute. That initializer calls getFallbackRoute, which would
   * otherwise read this list before it is assigned.
   */
  private var priorityRoutes: List<String> =
    listOf(
      "WIRED_HEADSET",
      "BLUETOOTH",
      "EARPIECE",
      "SPEAKER",
    )

  private var currentRoute: String = getFallbackRoute()

  /**
   * Picks the first route in priorityRoutes that is currently available. For example, with
   * Bluetooth, speaker and earpiece present it returns BLUETOOTH, and a wired headset would win
   * over all of them. It returns "DEFAULT" only if none is found.
   */
  @Synchronized
  private fun getFallbackRoute(): String {
    var selectedRoute = "DEFAULT"

    for (priorityRoute in priorityRoutes) {
      if (
        (priorityRoute == "BLUETOOTH" && this.hasBluetooth()) ||
          (priorityRoute == "WIRED_HEADSET" && this.hasWiredHeadset()) ||
          (priorityRoute == "EARPIECE" && this.hasEarpiece()) ||
          (priorityRoute == "SPEAKER" && this.hasSpeaker())
      ) {
        selectedRoute = priorityRoute
        break
      }
    }

    Log.d(TAG, "getFallbackRouteByPriority priorityRoute: $selectedRoute")

    return selectedRoute
  }

  private fun hasEarpiece(): Boolean {
    return availableRouteNames.contains("EARPIECE")
  }

  private fun hasSpeaker(): Boolean {
    return availableRouteNames.contains("SPEAKER")
  }

  /**
   * Pass true when starting to route, so the current state is saved first; routeTo passes false to
   * re-apply a new route without overwriting the saved state.
   */
  fun activateRoute(isRouting: Boolean) {
    Log.d(TAG, "activateRouteToUse: to $currentRoute")

    if (isRouting) {
      savedMode = audioManager.mode
      savedSpeakerphoneOn = audioManager.isSpeakerphoneOn
      savedBluetoothScoOn = audioManager.isBluetoothScoOn
      context.currentActivity?.let { savedVolumeControlStream = it.volumeControlStream }

      synchronized(lock) {
        routeActivationCount += 1
      }

      Log.d(
        TAG,
        "activateRouteToUse: last audio status saved " +
          "[mode:$savedMode , speaker:$savedSpeakerphoneOn , bluetooth:$savedBluetoothScoOn" +
          "volumeControlStream: ${AudioDeviceUtils.getStreamTypeName(savedVolumeControlStream)}], " +
          "routeActivationCount: $routeActivationCount"
      )
    }

    // A currentRoute of "DEFAULT" or any unknown name matches no branch, so nothing is changed.
    when (currentRoute) {
      "BLUETOOTH" -> {
        Log.d(TAG, "activateRouteToUse: To BLUETOOTH")

        if (hasWiredHeadset()) {
          audioManager.startBluetoothSco()
          audioManager.isBluetoothScoOn = true
        }
        audioManager.mode = AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = false
        context.currentActivity?.volumeControlStream = AudioManager.STREAM_MUSIC
      }
      "WIRED_HEADSET",
      "EARPIECE" -> {
        Log.d(TAG, "activateRouteToUse: To ${if (hasWiredHeadset()) "WIRED_HEADSET" else "EARPIECE"}")

        if (hasWiredHeadset() && audioManager.isBluetoothScoOn) {
          audioManager.stopBluetoothSco()
          audioManager.isBluetoothScoOn = false
        }
        // Earpiece and wired routes use communication mode with the voice-call volume stream. The
        // Bluetooth and speaker routes use normal mode with the music stream.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = false
        context.currentActivity?.volumeControlStream = AudioManager.STREAM_VOICE_CALL
      }
      "SPEAKER" -> {
        Log.d(TAG, "activateRouteToUse: To SPEAKER")

        if (hasWiredHeadset() && audioManager.isBluetoothScoOn) {
          audioManager.stopBluetoothSco()
          audioManager.isBluetoothScoOn = false
        }
        audioManager.mode = AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = true
        context.currentActivity?.volumeControlStream = AudioManager.STREAM_MUSIC
      }
    }
  }

  /**
   * When a wired headset is present, earpiece-route devices (including telephony) are removed
   * before serializing, which matches the EARPIECE removal in getAvailableRouteNames.
   */
  fun getAvailableRoutesWritableArray(): WritableArray {
    Log.d(TAG, "get availableMelvaRiaWritableArray")

    return if (hasWiredHeadset()) {
      Log.d(TAG, "get availableMelvaRiaWritableArray Wired headset Available")

      val availableDevices =
        this.audioDevices.filter { AudioDeviceUtils.getRouteName(it) != "EARPIECE" }

      AudioDeviceUtils.toWritableArray(availableDevices)
    } else {
      Log.d(TAG, "get availableMelvaRiaWritableArray No Wired headset")

      AudioDeviceUtils.toWritableArray(this.audioDevices)
    }
  }

  fun getCurrentRoute(): String {
    return currentRoute
  }

  fun hasBluetooth(): Boolean {
    return availableRouteNames.contains("BLUETOOTH")
  }

  fun hasWiredHeadset(): Boolean {
    return availableRouteNames.contains("WIRED_HEADSET")
  }

  /**
   * Restores the saved state even when the activation count is already zero. In that case it
   * writes back the field defaults or the last saved snapshot.
   */
  fun restoreAudioMode() {
    val currentMode = audioManager.mode
    val currentSpeakerphoneOn = audioManager.isSpeakerphoneOn
    val currentBluetoothScoOn = audioManager.isBluetoothScoOn
    val currentVolumeControlStream = context.currentActivity?.volumeControlStream

    Log.d(
      TAG,
      "restoreAudioMode: from " +
        "[mode:$currentMode,speaker:$currentSpeakerphoneOn,bluetooth:$currentBluetoothScoOn,volumeControlStream:${AudioDeviceUtils.getStreamTypeName(currentVolumeControlStream)}]" +
        "\nto " +
        "[mode:$savedMode,speaker:$savedSpeakerphoneOn,bluetooth:$savedBluetoothScoOn,volumeControlStream:${AudioDeviceUtils.getStreamTypeName(savedVolumeControlStream)}]",
    )

    synchronized(lock) {
      if (routeActivationCount > 0) {
        routeActivationCount -= 1
      }
    }

    Log.d(TAG, "restoreAudioMode: routeActivationCount: $routeActivationCount")
    audioManager.mode = savedMode

    // SCO is started or stopped to match the saved flag before the flag itself is set.
    if (savedBluetoothScoOn) {
      audioManager.startBluetoothSco()
    } else {
      audioManager.stopBluetoothSco()
    }
    audioManager.isBluetoothScoOn = savedBluetoothScoOn

    audioManager.isSpeakerphoneOn = savedSpeakerphoneOn
    context.currentActivity?.volumeControlStream = savedVolumeControlStream
  }

  /**
   * "DEFAULT" is resolved to a concrete route by priority, so the emitted event always names the
   * route that was chosen. That route is "DEFAULT" only if no output matches.
   */
  fun routeTo(route: String) {
    Log.d(TAG, "routeToUse: $route")
    currentRoute = if (route == "DEFAULT") getFallbackRoute() else route

    // While no activation is open, the route is only stored; the next activateRoute call applies
    // it.
    if (routeActivationCount > 0) {
      this.activateRoute(false)
    }

    AudioRouteEvents.emitRouteChanged(currentRoute)
  }

  /**
   * The isStarted flag prevents registering the same callback twice. A null handler delivers
   * callbacks on the main looper.
   */
  fun startDeviceListener() {
    Log.d(TAG, "startOnAvailableAudioDevicesChangedListener Module")

    if (!isStarted) {
      audioManager.registerAudioDeviceCallback(this, null)
      isStarted = true
    } else {
      Log.d(TAG, "startOnAvailableAudioDevicesChangedListener already started")
    }
  }

  fun stopDeviceListener() {
    Log.d(TAG, "stopOnAvailableAudioDevicesChangedListener Module")

    if (isStarted) {
      audioManager.unregisterAudioDeviceCallback(this)
      isStarted = false
    } else {
      Log.d(TAG, "stopOnAvailableAudioDevicesChangedListener not started")
    }

  }

  /**
   * Any newly added Bluetooth device takes over the route at once and returns early. Other
   * additions fall back to the priority order.
   */
  @Synchronized
  override fun onAudioDevicesAdded(audioDeviceInfos: Array<out AudioDeviceInfo>?) {
    if (audioDeviceInfos != null) {

      for (audioDeviceInfo in audioDeviceInfos) {
        if (AudioDeviceUtils.getRouteName(audioDeviceInfo) == "BLUETOOTH") {
          AudioRouteEvents.emitAvailableDevices(this.audioDevices)
          routeTo("BLUETOOTH")
          return
        }
      }

      Log.d(
        TAG,
        "onAudioDevicesAdded(): devices added " +
          AudioDeviceUtils.toWritableArray(audioDeviceInfos.toList()),
      )

      AudioRouteEvents.emitAvailableDevices(audioDevices)
      routeTo("DEFAULT")
    }
  }

  /**
   * On removal, the route is always recomputed by priority, so a route whose device has gone is
   * replaced. The current device list is emitted first.
   */
  @Synchronized
  override fun onAudioDevicesRemoved(audioDeviceInfos: Array<out AudioDeviceInfo>?) {
    if (audioDeviceInfos != null) {
      Log.d(
        TAG,
        "onAudioDevicesRemoved(): devices removed " +
          AudioDeviceUtils.toWritableArray(audioDeviceInfos.toList()),
      )

      AudioRouteEvents.emitAvailableDevices(audioDevices)
      routeTo("DEFAULT")
    }
  }

  companion object {
    private const val TAG = "RNSound/MelvaRiaManager"
  }
}
