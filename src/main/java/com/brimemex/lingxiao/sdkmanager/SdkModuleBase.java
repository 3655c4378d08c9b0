/*
 * Default module behind SdkManager: init records the registered name and the activity, and every
 * lifecycle hook is an empty override, so subclasses implement only the events they need.
 * unityInvokeCallback tags a result with this module's registered name and sends it through the
 * shared SdkManager instance.
 */
package com.brimemex.lingxiao.sdkmanager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.lingxiao.MainActivity;

import java.util.Map;

@SuppressWarnings({"unused"})
public class SdkModuleBase implements ISdkModule {

    // The name this module was registered under in SdkManager; every callback carries it as
    // moduleName.
    protected String moduleName;
    protected MainActivity context;

    @Override
    public void init(String moduleName, MainActivity context) {
        this.moduleName = moduleName;
        this.context = context;
    }

    protected void unityInvokeCallback(String funcName, Map<String, Object> resultMap) {
        SdkManager.getInstance().unityInvokeCallback(this.moduleName, funcName, resultMap);
    }

    // Unlike SdkManager.logPhone this has no null check, so init must have run first.
    protected void logPhone(String log) {
        this.context.LogPhone(log);
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    // Returning false leaves the key unhandled in SdkManager's OR over all modules.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onLowMemory() {
    }

}
