/*
 * Registers a JS module named RNPririmexDigital that exposes no methods.
 */
package com.pririmex.reactdigital

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class RNPririmexDigitalModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "RNPririmexDigital"
}
