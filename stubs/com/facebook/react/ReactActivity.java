// Stand-in for React Native's ReactActivity, an Activity that loads a React component through its
// delegate. Names as the app calls them: y() main component name, x() create the delegate,
// c() default back press, z() the ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
    private final ReactActivityDelegate delegate;

    protected ReactActivity() {
        delegate = x();
    }

    protected String y() {
        return null;
    }

    protected ReactActivityDelegate x() {
        return new ReactActivityDelegate(this, y());
    }

    public ReactActivityDelegate getReactActivityDelegate() {
        return delegate;
    }

    public ReactInstanceManager z() {
        return delegate.getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.loadApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        z().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        z().onHostDestroy(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        z().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        z().onActivityResult(this, requestCode, resultCode, data);
    }

    /** With no JS side to handle the back press, the default handling runs. */
    @Override
    public void onBackPressed() {
        c();
    }

    public void c() {
        super.onBackPressed();
    }
}
