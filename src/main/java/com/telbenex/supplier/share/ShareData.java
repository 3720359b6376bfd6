/*
 * Holds the values of one share request, filled through Builder and then read through getters by
 * the share services.
 */
package com.telbenex.supplier.share;

public class ShareData {

    private String title;
    private String description;
    private String imageUrl;
    private String imagePath;
    private int drawableId;
    private String targetUrl;
    /**
     * Int fields stay 0 and string fields stay null when the builder never sets them.
     */
    private int sceneType;
    private int shareType;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getSceneType() {
        return sceneType;
    }

    public int getShareType() {
        return shareType;
    }

    public static class Builder {

        /**
         * The builder wraps a single instance, so every build() returns that same object, and
         * setter calls made after build still change it.
         */
        private final ShareData shareData = new ShareData();

        /**
         * Each setter returns this so calls can be chained, as in new
         * Builder().setTitle(t).setTargetUrl(u).build().
         */
        public Builder setTitle(String title) {
            shareData.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            shareData.description = description;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            shareData.imageUrl = imageUrl;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            shareData.targetUrl = targetUrl;
            return this;
        }

        public Builder setSceneType(int sceneType) {
            shareData.sceneType = sceneType;
            return this;
        }

        public Builder setShareType(int shareType) {
            shareData.shareType = shareType;
            return this;
        }

        public ShareData build() {
            return shareData;
        }
    }
}
