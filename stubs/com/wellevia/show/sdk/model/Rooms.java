/*
 * Stand-in for the maker's live-show SDK (its server and video player are not rebuilt here); see ShowHelper.
 */
package com.wellevia.show.sdk.model;

import java.util.List;

public class Rooms {
    private final List<String> rooms;

    public Rooms(List<String> rooms) {
        this.rooms = rooms;
    }

    public List<String> getRooms() {
        return rooms;
    }

    @Override
    public String toString() {
        return "Rooms" + rooms;
    }
}
