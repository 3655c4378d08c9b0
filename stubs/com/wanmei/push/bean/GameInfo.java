/*
 * Stand-in for the push SDK's game info (its push server is not rebuilt here).
 */
package com.wanmei.push.bean;

public class GameInfo {
    public static class Builder {
        private String userId;
        private int serverId;
        private String roleId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setServerId(int serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        @Override
        public String toString() {
            return "GameInfo{userId=" + userId + ", serverId=" + serverId + ", roleId=" + roleId + "}";
        }
    }
}
