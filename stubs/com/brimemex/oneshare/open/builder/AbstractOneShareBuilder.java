/*
 * Replacement for the maker's share SDK (not served by any registry); see OneShareAPI. A builder
 * gathers one share's content; its class names the kind of share.
 */
package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.ShareAction;

@SuppressWarnings("unchecked")
public abstract class AbstractOneShareBuilder<T extends AbstractOneShareBuilder<T>> {
    private int platformId;
    private IOneShareCallback callback;
    public String appName, text, title, description, url, sgName, secName, sgExtParam;
    // A path (or URL) as a String, or a Bitmap.
    public Object image, thumb;
    public boolean onlyShareImage;

    public void forPlatform(int platformId, IOneShareCallback callback) {
        this.platformId = platformId;
        this.callback = callback;
    }

    public T setAppName(String appName) {
        this.appName = appName;
        return (T) this;
    }

    public T setText(String text) {
        this.text = text;
        return (T) this;
    }

    public T setTitle(String title) {
        this.title = title;
        return (T) this;
    }

    public T setDescription(String description) {
        this.description = description;
        return (T) this;
    }

    public T withUrl(String url) {
        this.url = url;
        return (T) this;
    }

    public T withImagePath(Object image) {
        this.image = image;
        return (T) this;
    }

    public T withThumb(Object thumb) {
        this.thumb = thumb;
        return (T) this;
    }

    public T withOnlyShareImage(boolean onlyShareImage) {
        this.onlyShareImage = onlyShareImage;
        return (T) this;
    }

    public T withSgName(String sgName) {
        this.sgName = sgName;
        return (T) this;
    }

    public T withSecName(String secName) {
        this.secName = secName;
        return (T) this;
    }

    public T withSgExtParam(String sgExtParam) {
        this.sgExtParam = sgExtParam;
        return (T) this;
    }

    public ShareAction build() {
        return new ShareAction(platformId, callback, this);
    }
}
