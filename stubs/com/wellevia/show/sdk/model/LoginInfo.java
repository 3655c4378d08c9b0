/*
 * Stand-in for the maker's live-show SDK (its server and video player are not rebuilt here); see ShowHelper.
 */
package com.wellevia.show.sdk.model;

public class LoginInfo {
    private final String uuid;

    public LoginInfo(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return "LoginInfo{uuid=" + uuid + "}";
    }
}
