/*
 * Runs SoundsManager under Robolectric and checks audio routing against the shadow AudioManager
 * and the route and mask VoiceConnectionService holds. Plugging a device is simulated by changing
 * the shadow's outputs and calling the registered AudioDeviceCallbacks by hand. After each test
 * the service's route and mask are set back to zero, since that state outlives a single test.
 */
package app.sound

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO
import android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
import android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
import android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET
import android.media.AudioManager
import android.telecom.CallAudioState.ROUTE_BLUETOOTH
import android.telecom.CallAudioState.ROUTE_EARPIECE
import android.telecom.CallAudioState.ROUTE_SPEAKER
import android.telecom.CallAudioState.ROUTE_WIRED_HEADSET
import com.facebook.react.bridge.Arguments
import com.mivilin.callkeep.RNCallKeepModule
import com.mivilin.callkeep.VoiceConnectionService
import com.mivilin.callkeep.audioManagement.RNAudioModule
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers.getField
import testing.module

@RunWith(RobolectricTestRunner::class)
class SoundsManagerTest {
    private val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)!!
    private val devices = shadowOf(audio)
    /**
     * The field is read by reflection from the private soundsManager of the RNAudioModule
     * instance, and lazily, so the lookup happens at first use inside a test.
     */
    private val sounds by lazy { getField<SoundsManager>(module<RNAudioModule>("RNAudioModule"), "soundsManager") }

    @After
    fun resetService() {
        VoiceConnectionService.setAudioRouteMask(0)
        VoiceConnectionService.setAudioRoute(0)
    }

    /**
     * Only the type is set, and the device's other properties keep the builder defaults.
     */
    private fun device(type: Int) = AudioDeviceInfoBuilder.newBuilder().setType(type).build()

    /**
     * Only earpiece and speaker are present, so wired and Bluetooth routes are unavailable until
     * plug adds them.
     */
    private fun builtIn() = devices.setOutputDevices(listOf(device(TYPE_BUILTIN_EARPIECE), device(TYPE_BUILTIN_SPEAKER)))

    /** Plugs a device in or out and tells every callback, as the platform does. */
    private fun plug(device: AudioDeviceInfo, add: Boolean) {
        // The false argument keeps the shadow from notifying callbacks itself, so each callback is
        // called exactly once by the loop below.
        if (add) devices.addOutputDevice(device, false) else devices.removeOutputDevice(device, false)
        // toList copies the callback set first, so a callback may register or unregister while the
        // loop runs.
        getField<Set<AudioDeviceCallback>>(devices, "audioDeviceCallbacks").toList().forEach {
            if (add) it.onAudioDevicesAdded(arrayOf(device)) else it.onAudioDevicesRemoved(arrayOf(device))
        }
    }

    /**
     * The pair is the route first, then the mask, matching the lists asserted below.
     */
    private fun service() = listOf(VoiceConnectionService.getAudioRoute(), VoiceConnectionService.getAudioRouteMask())

    @Test
    fun routeAudioAppliesRoutesAndFollowsDeviceChanges() {
        builtIn()
        audio.isSpeakerphoneOn = true
        // Bluetooth is requested with no Bluetooth device present. The call still returns
        // ROUTE_BLUETOOTH, switches to MODE_IN_COMMUNICATION and leaves both speaker and SCO off.
        assertEquals(ROUTE_BLUETOOTH, sounds.routeAudio(ROUTE_BLUETOOTH))
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertFalse(audio.isSpeakerphoneOn || audio.isBluetoothScoOn)
        // A wired headset request with no headset present falls back to the earpiece.
        assertEquals(ROUTE_EARPIECE, sounds.routeAudio(ROUTE_WIRED_HEADSET))
        assertEquals(ROUTE_SPEAKER, sounds.routeAudio(ROUTE_SPEAKER))
        assertTrue(audio.isSpeakerphoneOn)

        val bluetooth = device(TYPE_BLUETOOTH_SCO)
        plug(bluetooth, true)
        // Plugging SCO switches the route to Bluetooth without a request. The mask 11 is earpiece
        // 1 plus Bluetooth 2 plus speaker 8.
        assertEquals(listOf(ROUTE_BLUETOOTH, 11), service())
        assertTrue(audio.isBluetoothScoOn && !audio.isSpeakerphoneOn)
        plug(bluetooth, false)
        // Unplugging returns to the earpiece, not to the earlier speaker route, and the mask drops
        // to 9, which is 1 plus 8.
        assertEquals(listOf(ROUTE_EARPIECE, 9), service())

        plug(device(TYPE_WIRED_HEADSET), true)
        // A wired headset becomes the route, and the mask is 13, which is 1 plus 4 plus 8.
        assertEquals(listOf(ROUTE_WIRED_HEADSET, 13), service())
        // While a headset is plugged in, an earpiece request returns the wired route instead.
        assertEquals(ROUTE_WIRED_HEADSET, sounds.routeAudio(ROUTE_EARPIECE))
    }

    @Test
    fun setRouteTypesAndRestoreAudioState() {
        // This earlier state, ringtone mode with SCO on, is what restoreAudioState must bring
        // back.
        audio.mode = AudioManager.MODE_RINGTONE
        audio.isBluetoothScoOn = true
        builtIn()
        // Routes arrive from JS as "x", 8.0 and 1.0. The result, speaker with mask 9, shows that
        // the string is not counted, that 8 and 1 form the mask, and that speaker, listed first,
        // is applied.
        module<RNCallKeepModule>("RNCallKeep").setRouteTypes(Arguments.createArray().apply { pushString("x"); pushDouble(8.0); pushDouble(1.0) })
        assertEquals(listOf(ROUTE_SPEAKER, 9), service())
        assertTrue(audio.isSpeakerphoneOn)
        // SCO is turned off here, so the restore below has to turn it back on.
        audio.isBluetoothScoOn = false

        // The restore brings back the ringtone mode and SCO state that came before setRouteTypes,
        // and leaves the speaker off.
        sounds.restoreAudioState()
        assertEquals(AudioManager.MODE_RINGTONE, audio.mode)
        assertTrue(audio.isBluetoothScoOn && !audio.isSpeakerphoneOn)
    }
}
