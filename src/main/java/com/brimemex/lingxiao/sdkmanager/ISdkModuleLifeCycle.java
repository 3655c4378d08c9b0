/*
 * Mirrors the Activity callbacks one to one, with the same parameters, so MainActivity can forward
 * each override unchanged. Every method is abstract, so an implementation must define all
 * nineteen.
 */
package com.brimemex.lingxiao.sdkmanager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The activity lifecycle calls that MainActivity hands to SdkManager, and SdkManager to every module.
 */
public interface ISdkModuleLifeCycle {
    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onCreate(Bundle savedInstanceState);

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    /**
     * The only call with a result: when the manager returns true, MainActivity skips its own key
     * handling.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(boolean hasFocus);

    void onTrimMemory(int level);

    void onLowMemory();
}
