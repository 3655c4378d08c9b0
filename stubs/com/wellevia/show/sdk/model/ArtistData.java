/*
 * Stand-in for the maker's live-show SDK (its server and video player are not rebuilt here); see ShowHelper.
 */
package com.wellevia.show.sdk.model;

public class ArtistData {
    private final String uuid;
    private final String nick;
    private final boolean resident;

    public ArtistData(String uuid, String nick, boolean resident) {
        this.uuid = uuid;
        this.nick = nick;
        this.resident = resident;
    }

    public String getUuid() {
        return uuid;
    }

    public String getNick() {
        return nick;
    }

    public boolean isResident() {
        return resident;
    }

    @Override
    public String toString() {
        return "ArtistData{uuid=" + uuid + ", nick=" + nick + ", resident=" + resident + "}";
    }
}
