/*
 * Keeps only the code id and media extra; user id, load type and orientation are dropped, unlike
 * the SDK's AdSlot.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad network SDK's ad request (one placement).
 */
public final class AdSlot {
    private final String codeId;
    private final String mediaExtra;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        mediaExtra = builder.mediaExtra;
    }

    String getCodeId() {
        return codeId;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public static final class Builder {
        private String codeId;
        private String mediaExtra;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType loadType) {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
