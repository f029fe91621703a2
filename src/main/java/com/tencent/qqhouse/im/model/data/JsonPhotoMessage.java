/*
 * Describes a photo message: a resource id, the local image, and the network result with
 * thumbnail, big and original sizes, each an Item holding a URL and pixel dimensions. Every
 * object-valued getter creates and stores an empty Item or NetJsonPhotoMessage on first access.
 * Callers can therefore chain calls such as getNetResponse().getThumbnails().getUrl() without null
 * checks. A side effect is that reading a fresh instance mutates it.
 */
package com.tencent.qqhouse.im.model.data;

import com.tencent.qqhouse.listener.NoProguard;
import com.tencent.qqhouse.utils.StringUtils;

public class JsonPhotoMessage implements NoProguard {

    private String imageResourceId;

    private Item localImage;

    private NetJsonPhotoMessage mNetResponse;

    public JsonPhotoMessage() {
    }

    public String getImageResourceId() {
        return StringUtils.nullToEmpty(imageResourceId);
    }

    public void setImageResourceId(String imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public Item getLocalImage() {
        // Lazy creation: after this first call the same stored Item is returned each time, so
        // changes made to it persist in this message.
        if (localImage == null) {
            localImage = new Item();
        }
        return localImage;
    }

    public void setLocalImage(Item localImage) {
        this.localImage = localImage;
    }

    public NetJsonPhotoMessage getNetResponse() {
        // Same lazy pattern; a later setNetResponse(null) is undone by the next call to this
        // getter, which builds a new empty instance.
        if (mNetResponse == null) {
            mNetResponse = new NetJsonPhotoMessage();
        }
        return mNetResponse;
    }

    public void setNetResponse(NetJsonPhotoMessage netResponse) {
        this.mNetResponse = netResponse;
    }

    public static class Item implements NoProguard {
        private String url;
        /**
         * Width and height default to 0 when never set.
         */
        private int width;
        private int height;

        public Item() {
        }

        public String getUrl() {
            return StringUtils.nullToEmpty(url);
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static class NetJsonPhotoMessage implements NoProguard {
        private Item thumbnails;
        private Item bigImage;
        private Item originalImage;

        public NetJsonPhotoMessage() {

        }

        public Item getThumbnails() {
            // Each of the three size getters below lazily creates its own Item, so sizes left
            // untouched each get a separate empty Item.
            if (thumbnails == null) {
                thumbnails = new Item();
            }
            return thumbnails;
        }

        public void setThumbnails(Item thumbnails) {
            this.thumbnails = thumbnails;
        }

        public Item getBigImage() {
            if (bigImage == null) {
                bigImage = new Item();
            }
            return bigImage;
        }

        public void setBigImage(Item bigImage) {
            this.bigImage = bigImage;
        }

        public Item getOriginalImage() {
            if (originalImage == null) {
                originalImage = new Item();
            }
            return originalImage;
        }

        public void setOriginalImage(Item originalImage) {
            this.originalImage = originalImage;
        }
    }
}
