// Stand-in for the WebRTC module's options: a() the one options object; g is the option
// MainActivity sets before start.
package com.oney.WebRTCModule;

public class WebRTCModuleOptions {
    private static final WebRTCModuleOptions instance = new WebRTCModuleOptions();

    public boolean g;

    public static WebRTCModuleOptions a() {
        return instance;
    }
}
