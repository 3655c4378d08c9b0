/*
 * Stand-in for the channel SDK (a sign-in and billing service, not rebuilt here): a plain replacement
 * that lets the game's code run; see YaYaWan for what it answers.
 */
package com.yayawan.callback;

import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;

public interface YYWPayCallBack {
    void onPaySuccess(YYWUser user, YYWOrder order, Object obj);
    void onPayFailed(String str, Object obj);
    void onPayCancel(String str, Object obj);
}
