// Stand-in for React Native's DefaultNewArchitectureEntryPoint: a() concurrent React, b() Fabric.
// The new architecture is not loaded in this app, so both are off.
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {
    public static boolean a() {
        return false;
    }

    public static boolean b() {
        return false;
    }
}
