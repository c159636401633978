// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api;

public class AdSlot {

    /**
     * Every setter here drops its value, unlike the SDK's builder, which keeps it for the slot.
     */
    public static class Builder {
        public Builder setBannerSize(int bannerSize) {
            return this;
        }

        public Builder setAdStyleType(int adStyleType) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setTTVideoOption(TTVideoOption option) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
