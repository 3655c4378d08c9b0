/*
 * Stand-in for the maker's live-show SDK (its server and video player are not rebuilt here); see ShowHelper.
 */
package com.wellevia.show.sdk.model;

public class Gift {
    final String playerName, giftName, giftCount, plat, serviceName, playerMessage, giftId, sn, sign, artistId, artistNick;

    private Gift(Builder b) {
        playerName = b.playerName;
        giftName = b.giftName;
        giftCount = b.giftCount;
        plat = b.plat;
        serviceName = b.serviceName;
        playerMessage = b.playerMessage;
        giftId = b.giftId;
        sn = b.sn;
        sign = b.sign;
        artistId = b.artistId;
        artistNick = b.artistNick;
    }

    @Override
    public String toString() {
        return "Gift{playerName=" + playerName + ", giftName=" + giftName + ", giftCount=" + giftCount + ", plat=" + plat
                + ", serviceName=" + serviceName + ", playerMessage=" + playerMessage + ", giftId=" + giftId + ", sn=" + sn
                + ", sign=" + sign + ", artistId=" + artistId + ", artistNick=" + artistNick + "}";
    }

    public static class Builder {
        private String playerName, giftName, giftCount, plat, serviceName, playerMessage, giftId, sn, sign, artistId, artistNick;

        public Builder setPlayerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public Builder setGiftName(String giftName) {
            this.giftName = giftName;
            return this;
        }

        public Builder setGiftCount(String giftCount) {
            this.giftCount = giftCount;
            return this;
        }

        public Builder setPlat(String plat) {
            this.plat = plat;
            return this;
        }

        public Builder setServiceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Builder setPlayerMessage(String playerMessage) {
            this.playerMessage = playerMessage;
            return this;
        }

        public Builder setGiftId(String giftId) {
            this.giftId = giftId;
            return this;
        }

        public Builder setSn(String sn) {
            this.sn = sn;
            return this;
        }

        public Builder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public Builder setArtistId(String artistId) {
            this.artistId = artistId;
            return this;
        }

        public Builder setArtistNick(String artistNick) {
            this.artistNick = artistNick;
            return this;
        }

        public Gift create() {
            return new Gift(this);
        }
    }
}
