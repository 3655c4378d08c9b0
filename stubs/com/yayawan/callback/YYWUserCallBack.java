/*
 * Stand-in for the channel SDK (a sign-in and billing service, not rebuilt here): a plain replacement
 * that lets the game's code run; see YaYaWan for what it answers.
 */
package com.yayawan.callback;

import com.yayawan.domain.YYWUser;

public interface YYWUserCallBack {
    void onLoginSuccess(YYWUser user, Object obj);
    void onLoginFailed(String msg, Object obj);
    void onCancel();
    void onLogout(Object obj);
}
