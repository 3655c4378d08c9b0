/*
 * Callback contracts for Unity callers: the init result, the outcome of a share for a platform id,
 * and the results of turning push on or off. The agents wrap library callbacks and forward their
 * events through these.
 */
package com.wellevia.function.engine.unity;

public interface FunctionCallback {
    interface InitCallback {
        void onSuccess();
        void onFail(int errorcode, String errorMsg);
    }

    interface IOneShareCallback {
        void onShareSucceed(int platformId);
        void onShareCancelled(int platformId);
        void onShareFailed(int platformId, String errorMsg);
        void onShareFailedWithCode(int platformId, int errorCode, String errorMsg);
        void handleShareException(String exceptionMsg);
    }

    interface OnPushOpenCallBack {
        void openSuccess();
        void openFail(int errorCode);
    }

    interface OnPushCloseCallBack {
        void closeSuccess();
        void closeFail(int errorCode);
    }
}
