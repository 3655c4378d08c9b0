/*
 * Stand-in for the channel SDK's game reports (a sign-in service, not rebuilt here): logging off
 * succeeds for the signed-in account only; the other reports log the values they were given.
 */
package com.yayawan.main;

import android.app.Activity;

import com.yayawan.callback.YYWAccountLogOffApiCallback;
import com.yayawan.domain.YYWUser;

public class Kgame {
    private static Kgame instance;

    public static Kgame getInstance() {
        if (instance == null) {
            instance = new Kgame();
        }
        return instance;
    }

    public void accountLogOff(Activity activity, String uid, String roleId, YYWAccountLogOffApiCallback callback) {
        YaYaWan.log("accountLogOff", uid, roleId);
        YYWUser user = YaYaWan.getInstance().signedInUser();
        if (user != null && user.uid.equals(uid)) {
            callback.accountLogOffSuccess(uid);
        } else {
            callback.accountLogOffFail(uid);
        }
    }

    public void ShareGame(Activity activity, String shareId, String shareExt) {
        YaYaWan.log("ShareGame", shareId, shareExt);
    }

    public void setPlayerChat(Activity activity, String message, String messageId, String type) {
        YaYaWan.log("setPlayerChat", message, messageId, type);
    }

    public void setPlayerGuild(Activity activity, String guildId, String guildName, String guildNotice, String type) {
        YaYaWan.log("setPlayerGuild", guildId, guildName, guildNotice, type);
    }
}
