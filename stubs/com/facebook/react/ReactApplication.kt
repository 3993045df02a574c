// Stand-in for React Native's ReactApplication: the application's ReactNativeHost and ReactHost.
package com.facebook.react

interface ReactApplication {
    val reactNativeHost: ReactNativeHost

    val reactHost: ReactHost?
}
