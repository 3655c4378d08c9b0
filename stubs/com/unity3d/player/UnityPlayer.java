/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it holds the current
 * activity and prints each message that the Android side sends to the engine.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only prints the call, unlike Unity, which delivers the message to the named GameObject's
     * method.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage(" + obj + ", " + method + ", " + msg + ")");
    }
}
