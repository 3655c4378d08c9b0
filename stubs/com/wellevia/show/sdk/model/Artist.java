/*
 * Stand-in for the maker's live-show SDK (its server and video player are not rebuilt here); see ShowHelper.
 */
package com.wellevia.show.sdk.model;

public class Artist {
    private final ArtistData data;

    public Artist(ArtistData data) {
        this.data = data;
    }

    public ArtistData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Artist{data=" + data + "}";
    }
}
