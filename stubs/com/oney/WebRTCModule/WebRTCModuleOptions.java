// Stand-in for the WebRTC module's options, one object; MainActivity turns the media projection
// service on before start.
package com.oney.WebRTCModule;

public class WebRTCModuleOptions {
    private static final WebRTCModuleOptions instance = new WebRTCModuleOptions();

    public boolean enableMediaProjectionService;

    public static WebRTCModuleOptions getInstance() {
        return instance;
    }
}
