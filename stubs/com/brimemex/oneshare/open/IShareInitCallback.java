/*
 * Replacement for the maker's share SDK (not served by any registry); see OneShareAPI.
 */
package com.brimemex.oneshare.open;

public interface IShareInitCallback {
    void onInitSucceed();

    void onInitFailed(String errorMsg);
}
