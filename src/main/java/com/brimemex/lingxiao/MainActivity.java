/*
 * Hosts the Unity player and is the only bridge between it and the native modules. onCreate builds
 * the name-to-module list and gives it, with the activity, to SdkManager. Every later Android
 * callback goes to SdkManager only after UnityPlayerActivity has handled it, so modules always see
 * the activity after its own update. Beside the forwarding overrides sit the calls for logging,
 * sending messages back into Unity and opening the video recorder.
 */
package com.brimemex.lingxiao;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import com.brimemex.lingxiao.common.AliYunSDK;
import com.brimemex.lingxiao.common.BrightManager;
import com.brimemex.lingxiao.common.PhoneCamera;
import com.brimemex.lingxiao.common.XgPushSDK;
import com.brimemex.lingxiao.sdkmanager.ISdkModule;
import com.brimemex.lingxiao.sdkmanager.SdkManager;
import com.brimemex.lingxiao.sdkmodule.SdkModuleChannel;
import com.brimemex.lingxiao.sdkmodule.SdkModuleCommon;
import com.brimemex.lingxiao.sdkmodule.SdkModuleEvent;
import com.brimemex.lingxiao.sdkmodule.SdkModuleLive;
import com.brimemex.lingxiao.sdkmodule.SdkModuleShare;
import com.brimemex.lingxiao.utils.RecordVideoDialog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: registers the modules with SdkManager and hands every lifecycle call on to it.
 */
public class MainActivity extends UnityPlayerActivity {
    /**
     * AliYunTest reads module log output under this same tag string.
     */
    private static final String TAG = "appdev_android_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first element of each pair is the name that Unity and the tests pass to SdkManager's
        // invoke to reach that module, e.g. "Channel" or "XgPushSDK", so renaming one breaks those
        // calls. The first five modules are new objects on every creation and the last four come
        // from GetInstance.
        List<Pair<String, ISdkModule>> list = new ArrayList<>();
        list.add(new Pair<>("Channel", new SdkModuleChannel()));
        list.add(new Pair<>("Common", new SdkModuleCommon()));
        list.add(new Pair<>("Event", new SdkModuleEvent()));
        list.add(new Pair<>("Live", new SdkModuleLive()));
        list.add(new Pair<>("Share", new SdkModuleShare()));
        list.add(new Pair<>("AliYunSDK", AliYunSDK.GetInstance()));
        list.add(new Pair<>("BrightManager", BrightManager.GetInstance()));
        list.add(new Pair<>("XgPushSDK", XgPushSDK.GetInstance()));
        list.add(new Pair<>("PhoneCamera", PhoneCamera.GetInstance()));
        // init has to run first, because the manager can only forward onCreate to modules it has
        // already been given.
        SdkManager.getInstance().init(this, list);
        SdkManager.getInstance().onCreate(savedInstanceState);
    }

    /**
     * Written at info level under TAG.
     */
    public void LogPhone(String log) {
        Log.i(TAG, log);
    }

    /**
     * Passes straight to UnityPlayer.UnitySendMessage, which calls the method named method on the
     * Unity GameObject named obj, with msg as its single string argument.
     */
    public void UnitySendMessage(String obj, String method, String msg) {
        UnityPlayer.UnitySendMessage(obj, method, msg);
    }

    /**
     * The dialog is built and shown on the UI thread, so callers may be on any thread.
     * runOnUiThread runs it at once when the caller is already on that thread.
     */
    public void RecordVideo(String path, String name) {
        runOnUiThread(() -> new RecordVideoDialog(this, path, name, this).show());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SdkManager.getInstance().onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SdkManager.getInstance().onDetachedFromWindow();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.getInstance().onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Same order as the other callbacks: modules run their teardown only after
        // UnityPlayerActivity's own onDestroy has returned.
        super.onDestroy();
        SdkManager.getInstance().onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Modules write into the same outState after the superclass, so their entries come back in
        // the Bundle given to onCreate and onRestoreInstanceState.
        SdkManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SdkManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.getInstance().onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Modules get the key first. A true from the manager short-circuits the call, so
        // UnityPlayerActivity never sees that key, e.g. a back press a module consumed.
        return SdkManager.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        SdkManager.getInstance().onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SdkManager.getInstance().onLowMemory();
    }
}
