/*
 * Stand-in for the maker's live-show SDK (its server and video player are not rebuilt here); see ShowHelper.
 */
package com.wellevia.show.sdk;

public interface InfoListener {
    void onInfo(int what, Object... obj);
}
