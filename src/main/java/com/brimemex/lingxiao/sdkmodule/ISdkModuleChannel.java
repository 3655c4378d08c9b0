/*
 * Calls a channel module offers to Unity through SdkManager.invoke. The four info getters default
 * to an empty string or 0, so an implementer only has to write the action methods, and those
 * return nothing, leaving any result to module callbacks.
 */
package com.brimemex.lingxiao.sdkmodule;

import java.util.Map;

public interface ISdkModuleChannel{

    default String GetChannelName(){
        return "";
    };

    default int GetChannelId(){
        return  0;
    }

    default int GetSubChannelId(){
        return  0;
    }

    default String GetMetaDataInfo(Map<String, Object> params){
        return "";
    }

    void Login();

    void Logout();

    void OpenGameForum();

    void Pay(Map<String, Object> params);

    void AccountLogOff(Map<String, Object> params);

    void ShareGame(Map<String, Object> params);

    void AddChatMessage(Map<String, Object> params);

    void UpdateGuildInfo(Map<String, Object> params);

    void GetOaid();

    void UnityInitFinished();
}
