/*
 * Bundles the G2TileRenderer parts for React Native, giving a G2TileRendererModule bound to the
 * given context and a new G2TileRendererManager on each request.
 */
package com.ralvonex

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class G2TileRendererPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(G2TileRendererModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(G2TileRendererManager())
    }
}
