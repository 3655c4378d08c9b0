/*
 * The name is the first element of the module's pair in MainActivity.onCreate, and the context is
 * that activity.
 */
package com.brimemex.lingxiao.sdkmanager;

import com.brimemex.lingxiao.MainActivity;

/**
 * A module that SdkManager registers under a name and calls by reflection.
 */
public interface ISdkModule extends ISdkModuleLifeCycle {
    void init(String moduleName, MainActivity context);
}
