/*
 * Backs the JavaScript G2TileRenderer component with a plain AppCompatImageView. Each new view is
 * passed to G2TileRendererModule.registerView before React receives it.
 */
package com.ralvonex

import androidx.appcompat.widget.AppCompatImageView
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

/**
 * G2TileRendererManager
 *
 * Exposes a <G2TileRenderer /> view to React Native.
 */
class G2TileRendererManager : SimpleViewManager<AppCompatImageView>() {

    override fun getName() = "G2TileRenderer"

    override fun createViewInstance(reactContext: ThemedReactContext): AppCompatImageView {
        return AppCompatImageView(reactContext).also { view ->
            G2TileRendererModule.registerView(view)
        }
    }
}
