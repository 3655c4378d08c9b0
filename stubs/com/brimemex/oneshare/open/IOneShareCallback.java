/*
 * Replacement for the maker's share SDK (not served by any registry); see OneShareAPI.
 */
package com.brimemex.oneshare.open;

public interface IOneShareCallback {
    void onShareSucceed(int platformId);

    void onShareCancelled(int platformId);

    void onShareFailed(int platformId, String errorMsg);

    void onShareFailedWithCode(int platformId, int errorType, String errorMsg);

    void handleShareException(Exception e);
}
