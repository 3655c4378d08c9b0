/*
 * Stand-in for the maker's live-show SDK (its server and video player are not rebuilt here); see ShowHelper.
 */
package com.wellevia.show.sdk.http;

public interface HttpCallBackListener<T> {
    void success(T t);

    void fail(int code, Throwable t);
}
