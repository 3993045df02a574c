// Stand-in for React Native's DefaultNewArchitectureEntryPoint: a() concurrent React, b() Fabric.
// The new architecture is not loaded in this app, so both stay false.
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {
    private static boolean concurrentReactEnabled = false;
    private static boolean fabricEnabled = false;

    public static boolean a() {
        return concurrentReactEnabled;
    }

    public static boolean b() {
        return fabricEnabled;
    }
}
