/*
 * Stand-in for the channel SDK (a sign-in and billing service, not rebuilt here): a plain replacement
 * that lets the game's code run; see YaYaWan for what it answers.
 */
package com.yayawan.domain;

public class YYWUser {
    public String uid;
    public String userName;
    public String token;

    @Override
    public String toString() {
        return "YYWUser{uid=" + uid + ", userName=" + userName + "}";
    }
}
