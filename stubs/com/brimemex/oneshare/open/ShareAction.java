/*
 * Replacement for the maker's share SDK (not served by any registry); see OneShareAPI.
 */
package com.brimemex.oneshare.open;

import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;

public class ShareAction {
    final int platformId;
    final IOneShareCallback callback;
    final AbstractOneShareBuilder<?> content;

    public ShareAction(int platformId, IOneShareCallback callback, AbstractOneShareBuilder<?> content) {
        this.platformId = platformId;
        this.callback = callback;
        this.content = content;
    }

    // A builder of the given kind for one share to platformId, reported to callback.
    public static <T extends AbstractOneShareBuilder<T>> T newAction(Class<T> builderClass, int platformId, IOneShareCallback callback) {
        try {
            T builder = builderClass.getDeclaredConstructor().newInstance();
            builder.forPlatform(platformId, callback);
            return builder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
