/*
 * Replacement for the maker's analytics SDK (not served by any registry; its log server can't be had):
 * it does the work on the device and sends nothing to the log domains; see DfgaPlatform.
 */
package com.wellevia.dfga.sdk;

import java.util.Arrays;

public class DfgaConfig {
    final int taskId;
    final int appId;
    final int channelId;
    final String taskVersion;
    final String clientLogDomain;
    final String[] logxDomain;
    final AccessType accessType;
    final boolean debugMode;

    private DfgaConfig(Builder builder) {
        taskId = builder.taskId;
        appId = builder.appId;
        channelId = builder.channelId;
        taskVersion = builder.taskVersion;
        clientLogDomain = builder.clientLogDomain;
        logxDomain = builder.logxDomain;
        accessType = builder.accessType;
        debugMode = builder.debugMode;
    }

    @Override
    public String toString() {
        return "DfgaConfig{taskId=" + taskId + ", appId=" + appId + ", channelId=" + channelId + ", taskVersion="
                + taskVersion + ", clientLogDomain=" + clientLogDomain + ", logxDomain=" + Arrays.toString(logxDomain)
                + ", accessType=" + accessType + ", debugMode=" + debugMode + "}";
    }

    public static class Builder {
        private int taskId;
        private int appId;
        private int channelId;
        private String taskVersion;
        private String clientLogDomain;
        private String[] logxDomain;
        private AccessType accessType;
        private boolean debugMode;

        public Builder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setTaskVersion(String taskVersion) {
            this.taskVersion = taskVersion;
            return this;
        }

        public Builder setClientLogDomain(String clientLogDomain) {
            this.clientLogDomain = clientLogDomain;
            return this;
        }

        public Builder setLogxDomain(String[] logxDomain) {
            this.logxDomain = logxDomain;
            return this;
        }

        public Builder setAccessType(AccessType accessType) {
            this.accessType = accessType;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public DfgaConfig build() {
            return new DfgaConfig(this);
        }
    }
}
