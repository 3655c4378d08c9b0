/*
 * Replacement for the maker's share SDK (not served by any registry). init checks the app id and key;
 * share hands the action's content (subject, text with description and url, the image as a stream)
 * to Android as an ACTION_SEND intent through a chooser, and reports the outcome to the action's
 * callback.
 */
package com.brimemex.oneshare.open;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public enum OneShareAPI {
    INSTANCE;

    public static final int ERROR_NOT_INITIALISED = 1;
    private String appId;

    public void init(Activity activity, String appId, String appKey, IShareInitCallback callback) {
        this.appId = null;
        if (activity == null) {
            callback.onInitFailed("no activity");
        } else if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            callback.onInitFailed("appId and appKey are required");
        } else {
            this.appId = appId;
            callback.onInitSucceed();
        }
    }

    public void share(ShareAction action, Activity activity) {
        if (appId == null) {
            action.callback.onShareFailedWithCode(action.platformId, ERROR_NOT_INITIALISED, "share SDK not initialised");
            return;
        }
        AbstractOneShareBuilder<?> content = action.content;
        try {
            Object image = content.image != null ? content.image : content.thumb;
            Uri stream = imageUri(activity, image);
            StringBuilder text = new StringBuilder();
            if (content.sgName != null && !content.sgName.isEmpty()) {
                text.append('#').append(content.sgName).append('#').append(content.secName).append(' ');
            }
            for (Object part : new Object[]{content.text, content.description, content.url, stream == null ? image : null}) {
                if (part instanceof String && !((String) part).isEmpty()) {
                    text.append(text.length() > 0 ? "\n" : "").append(part);
                }
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_SUBJECT, content.title);
            if (!content.onlyShareImage || stream == null) {
                send.putExtra(Intent.EXTRA_TEXT, text.toString());
            }
            if (stream != null) {
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, stream);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                send.setType("text/plain");
            }
            activity.startActivity(Intent.createChooser(send, content.appName));
            action.callback.onShareSucceed(action.platformId);
        } catch (ActivityNotFoundException e) {
            action.callback.onShareFailed(action.platformId, e.getMessage());
        } catch (Exception e) {
            action.callback.handleShareException(e);
        }
    }

    // A Bitmap is saved to the cache first; a local path is served as it is; a URL or nothing gives null.
    private static Uri imageUri(Activity activity, Object image) throws IOException {
        File file;
        if (image instanceof Bitmap) {
            file = new File(activity.getCacheDir(), "share_image.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) image).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else if (image instanceof String && !((String) image).isEmpty() && !((String) image).startsWith("http")) {
            file = new File((String) image);
        } else {
            return null;
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }
}
