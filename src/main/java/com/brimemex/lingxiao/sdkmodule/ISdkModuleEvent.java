/*
 * Every event takes its fields as one string-keyed map. Callers reach these methods by name, so
 * renaming one quietly breaks its caller.
 */
package com.brimemex.lingxiao.sdkmodule;

import java.util.Map;

/**
 * Analytics operations that Unity calls by name through SdkManager.invoke.
 */
public interface ISdkModuleEvent {
    void LogEventRoleLogin(Map<String, Object> paramMap);

    void LogEventRoleCreate(Map<String, Object> paramMap);

    void LogEventRoleLogout(Map<String, Object> paramMap);

    void LogEventRoleLevel(Map<String, Object> paramMap);

    void LogEventRoleLoginError(Map<String, Object> paramMap);

    void LogEvent(Map<String, Object> paramMap);
}
