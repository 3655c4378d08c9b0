/*
 * Replacement for the maker's analytics SDK (not served by any registry; its log server can't be had):
 * it does the work on the device and sends nothing to the log domains; see DfgaPlatform.
 */
package com.wellevia.dfga.sdk.bean;

public class EmulatorInfo {
    private final int type;
    private final String extInfo;

    public EmulatorInfo(int type, String extInfo) {
        this.type = type;
        this.extInfo = extInfo;
    }

    // 1 for an emulator, 0 for a real device.
    public int getType() {
        return type;
    }

    public String getExtInfo() {
        return extInfo;
    }
}
