// Stand-in for React Native's DefaultNewArchitectureEntryPoint. The new architecture is not loaded
// in this app, so Fabric and concurrent React are off.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
    val fabricEnabled = false

    val concurrentReactEnabled = false
}
