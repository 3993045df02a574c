// Stand-in for React Native's ReactHost, the new-architecture host; this app runs the old one.
package com.facebook.react;

public interface ReactHost {
}
