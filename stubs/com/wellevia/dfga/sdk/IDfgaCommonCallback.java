/*
 * Replacement for the maker's analytics SDK (not served by any registry; its log server can't be had):
 * it does the work on the device and sends nothing to the log domains; see DfgaPlatform.
 */
package com.wellevia.dfga.sdk;

public interface IDfgaCommonCallback<T> {
    void onCallback(T result);
}
