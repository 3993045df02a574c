// Stand-in for React Native's ReactApplication: a(): the ReactNativeHost, b(): the ReactHost.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost a();

    ReactHost b();
}
