/*
 * Stand-in for the channel SDK (a sign-in and billing service, not rebuilt here): a plain replacement
 * that lets the game's code run; see YaYaWan for what it answers.
 */
package com.yayawan.callback;

public interface YYWApiCallback {
    void onVerifySuccess(String info);
    void onVerifyCancel();
}
