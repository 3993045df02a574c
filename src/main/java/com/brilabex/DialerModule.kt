/*
 * Plays dial-pad DTMF tones for React Native. keyPressed maps a key code to a DTMF tone and passes
 * it to playTone. playTone creates one shared ToneGenerator on first use, under toneGeneratorLock.
 * keyReleased ends the tone through stopTone, and onCatalystInstanceDestroy releases the
 * generator. dtmfToneEnabled is refreshed on each playTone call and read by stopTone.
 */
package com.brilabex

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class DialerModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private val LOG_TAG: String = "DIALER_MODULE"
  /**
   * Longest a tone plays; it ends by itself after this time even if keyReleased never comes.
   */
  private val TONE_LENGTH_MS = 150
  /**
   * Guards every read and write of toneGenerator in playTone, stopTone and
   * onCatalystInstanceDestroy.
   */
  private val toneGeneratorLock = Object()
  private var dtmfToneEnabled = false
  private var toneGenerator: ToneGenerator? = null
  private val DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_DTMF
  /**
   * ToneGenerator volume on its 0–100 scale.
   */
  private val TONE_RELATIVE_VOLUME = 80

  private fun playTone(tone: Int, durationMs: Int) {
    synchronized(toneGeneratorLock) {
      if (toneGenerator == null) {
        try {
          // Construction can throw a RuntimeException. In that case toneGenerator stays null and
          // the next playTone tries again.
          toneGenerator = ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME)
        } catch (e: RuntimeException) {
          Log.e("DialpadFragment.onStart", "Exception caught while creating local tone generator: $e")
          toneGenerator = null
        }
      }
    }

    // Read on every call so changes to the system dial-pad tone setting take effect at once. An
    // unset value counts as 1 (enabled).
    dtmfToneEnabled =  Settings.System.getInt(
      reactContext.contentResolver,
      Settings.System.DTMF_TONE_WHEN_DIALING, 1
    ) == 1;

    if(!dtmfToneEnabled) return
    // Do nothing if the phone is in silent or vibrate mode.
    when ((reactContext
      .getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode) {
      AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE -> return
    }
    // Start the new tone
    synchronized(toneGeneratorLock) {
      // If creation failed above, nothing plays and only an error is logged.
      if (toneGenerator != null) {
        toneGenerator!!.startTone(tone, durationMs)
      }
      else {
        Log.e(LOG_TAG,"toneGenerator == null")
      }
    }
  }

  private fun stopTone() {
    // Uses the flag from the last playTone call; before any press it is false, so a release does
    // nothing.
    if (!dtmfToneEnabled) {
      Log.e(LOG_TAG,"mToneGenerator == null");
      return;
    }
    synchronized(toneGeneratorLock) {
      if (toneGenerator != null) {
        toneGenerator!!.stopTone()
      }
    }
  }

  override fun getName(): String {
    // JavaScript reaches this module under the name "Dialer".
    return "Dialer"
  }

  /**
   * Release frees the generator's native resources, and the null lets a later playTone build a new
   * one.
   */
  override fun onCatalystInstanceDestroy() {
    synchronized(toneGeneratorLock) {
      toneGenerator?.release()
      toneGenerator = null
    }
  }


  @ReactMethod
  fun keyPressed(keyCode: Int) {
    // See ToneGenerator#startTone for the list of available constants.
    when (keyCode) {
      // Only 0–9, pound and star match; any other key code does nothing. For example,
      // KEYCODE_POUND plays TONE_DTMF_P for 150 ms.
      KeyEvent.KEYCODE_1 -> playTone(ToneGenerator.TONE_DTMF_1, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_2 -> playTone(ToneGenerator.TONE_DTMF_2, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_3 -> playTone(ToneGenerator.TONE_DTMF_3, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_4 -> playTone(ToneGenerator.TONE_DTMF_4, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_5 -> playTone(ToneGenerator.TONE_DTMF_5, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_6 -> playTone(ToneGenerator.TONE_DTMF_6, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_7 -> playTone(ToneGenerator.TONE_DTMF_7, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_8 -> playTone(ToneGenerator.TONE_DTMF_8, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_9 -> playTone(ToneGenerator.TONE_DTMF_9, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_0 -> playTone(ToneGenerator.TONE_DTMF_0, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_POUND -> playTone(ToneGenerator.TONE_DTMF_P, TONE_LENGTH_MS);

      KeyEvent.KEYCODE_STAR -> playTone(ToneGenerator.TONE_DTMF_S, TONE_LENGTH_MS);
    }
  }

  @ReactMethod
  fun keyReleased() {
    // Cuts the current tone short; otherwise it stops after TONE_LENGTH_MS.
    stopTone();
  }
}
