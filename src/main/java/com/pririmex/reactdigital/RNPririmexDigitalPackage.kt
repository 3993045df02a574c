/*
 * Registers the "RNPririmexDigital" native module with React Native. The info provider advertises
 * the module by name, and getModule builds it when requested.
 */
package com.pririmex.reactdigital

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class RNPririmexDigitalPackage : BaseReactPackage() {
  override fun getModule(
    name: String,
    reactContext: ReactApplicationContext
  ): NativeModule? {
    // This name must match the key and module name given in getReactModuleInfoProvider. Any other
    // name yields null.
    return if (name == "RNPririmexDigital") RNPririmexDigitalModule(reactContext) else null
  }

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return ReactModuleInfoProvider {
      val map: HashMap<String, ReactModuleInfo> = HashMap<String, ReactModuleInfo>()
      map["RNPririmexDigital"] = ReactModuleInfo(
        "RNPririmexDigital",
        "RNPririmexDigital",
        false,
        false,
        true,
        false,
        false
      )
      map
    }
  }
}
