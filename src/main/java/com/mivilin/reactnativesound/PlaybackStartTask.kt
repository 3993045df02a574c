package com.mivilin.reactnativesound

import android.media.MediaPlayer
import android.util.Log
import com.facebook.react.bridge.Promise
import com.mivilin.reactnativesound.RNSoundModule.Companion.LOG_TAG
import events.AudioRouteEvents
import java.util.TimerTask

/**
 * Runs on the module's Timer thread when play() defers a start, doing the same start, resolve and
 * emit as the immediate branch.
 */
class PlaybackStartTask(private val player: MediaPlayer, private val promise: Promise?, private val key: Double) : TimerTask() {

    override fun run() {
        player.start()
        promise?.resolve(true)
        AudioRouteEvents.emitPlaybackState(key, true, false)
        Log.d(LOG_TAG, "play: play started")
    }
}
