/*
 * Turns a JSON share request from Unity into a share-library ShareAction and runs it, relaying
 * results back through FunctionCallback. init must run first, because it is what registers the app
 * id and key. ShareData wraps the caller's callback, passes it to getShareAction, and that method
 * parses the JSON, picks a builder type from the platform id and the fields that are filled in,
 * and builds the action. An unusable request reaches the caller as onShareFailed with platform -1
 * and never reaches the library.
 */
package com.wellevia.function.engine.unity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.IShareInitCallback;
import com.brimemex.oneshare.open.OneShareAPI;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;
import com.brimemex.oneshare.open.builder.ImageBuilder;
import com.brimemex.oneshare.open.builder.ImageSuperGroupBuilder;
import com.brimemex.oneshare.open.builder.TextBuilder;
import com.brimemex.oneshare.open.builder.TextSuperGroupBuilder;
import com.brimemex.oneshare.open.builder.WebPageBuilder;
import com.brimemex.oneshare.open.builder.WebSuperGroupBuilder;
import com.unity3d.player.UnityPlayer;
import com.wellevia.function.engine.unity.utils.Base64Util;
import com.wellevia.function.engine.unity.utils.LogUtil;
import com.wellevia.function.engine.unity.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAgent {
    private static final String TAG = "wp_Function";

    public static ShareAgent getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        public static final ShareAgent INSTANCE = new ShareAgent();
    }

    private ShareAgent() {

    }

    /**
     * Init finishes asynchronously through the library callback. A failure is reported with the
     * fixed code -1, and its message goes through StringUtil.getNonNullString first.
     */
    public void init(String appId, String appKey, final FunctionCallback.InitCallback callback) {
        LogUtil.d(TAG, "init appId=" + appId);
        OneShareAPI.INSTANCE.init(UnityPlayer.currentActivity, appId, appKey, new IShareInitCallback() {
            @Override
            public void onInitSucceed() {
                LogUtil.d(TAG, "Share SDK InitSucceed");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onInitFailed(String errorMsg) {
                LogUtil.d(TAG, "Share SDK InitFailed msg=" + errorMsg);
                if (callback != null) {
                    callback.onFail(-1, StringUtil.getNonNullString(errorMsg));
                }
            }
        });
    }

    public void ShareData(int platformId, String shareInfoJsonData, final FunctionCallback.IOneShareCallback iOneShareCallback) {
        LogUtil.d(TAG, "platformId=" + platformId);
        LogUtil.d(TAG, "json=" + shareInfoJsonData);
        // Each wrapper method logs the event and forwards it to the caller's callback if one was
        // given. Messages go through StringUtil.getNonNullString, and an exception becomes its
        // message text alone.
        ShareAction shareAction = getShareAction(shareInfoJsonData, platformId, new IOneShareCallback() {
            @Override
            public void onShareSucceed(int platformId) {
                LogUtil.d(TAG, "ShareData onShareSucceed platform=" + platformId);
                if (iOneShareCallback != null) {
                    iOneShareCallback.onShareSucceed(platformId);
                }
            }

            @Override
            public void onShareCancelled(int platformId) {
                LogUtil.d(TAG, "ShareData onShareCancelled platform=" + platformId);
                if (iOneShareCallback != null) {
                    iOneShareCallback.onShareCancelled(platformId);
                }
            }

            @Override
            public void onShareFailed(int platformId, String errorMsg) {
                LogUtil.d(TAG, "ShareData onShareFailed platform=" + platformId + ", msg=" + errorMsg);
                if (iOneShareCallback != null) {
                    iOneShareCallback.onShareFailed(platformId, StringUtil.getNonNullString(errorMsg));
                }
            }

            @Override
            public void onShareFailedWithCode(int platformId, int errorType, String errorMsg) {
                LogUtil.d(TAG, "ShareData onShareFailedWithCode platform=" + platformId
                        + ", code=" + errorType + ", msg=" + errorMsg);
                if (iOneShareCallback != null) {
                    iOneShareCallback.onShareFailedWithCode(platformId, errorType, StringUtil.getNonNullString(errorMsg));
                }
            }

            @Override
            public void handleShareException(Exception e) {
                // A null exception is turned into an empty message before forwarding.
                LogUtil.d(TAG, "ShareData handleShareException e=" + (e == null ? "" : e.getMessage()));
                if (iOneShareCallback != null) {
                    iOneShareCallback.handleShareException(StringUtil.getNonNullString(e == null ? "" : e.getMessage()));
                }
            }
        });
        // A null action, from empty input, bad JSON or no builder, fails at once on this thread
        // with platform -1, not the requested platform id.
        if (shareAction == null) {
            if (iOneShareCallback != null) {
                iOneShareCallback.onShareFailed(-1, "调用参数有误，分享失败！");
            }
        } else {
            OneShareAPI.INSTANCE.share(shareAction, UnityPlayer.currentActivity);
        }
    }

    /**
     * optString returns "" for missing keys, so every text field below is non-null except
     * superGroup and section, which are null when sinaSuperGroup is absent. Either way
     * TextUtils.isEmpty treats them as empty.
     */
    private ShareAction getShareAction(String shareInfoJsonData, int platformId, IOneShareCallback oneShareCallback) {
        if (TextUtils.isEmpty(shareInfoJsonData)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(shareInfoJsonData);
            String webPageUrl = jsonObject.optString("webPageUrl");
            LogUtil.d(TAG, "link=" + webPageUrl);
            String title = jsonObject.optString("title");
            LogUtil.d(TAG, "title=" + title);
            String content = jsonObject.optString("content");
            LogUtil.d(TAG, "content=" + content);
            String localImagePath = jsonObject.optString("localImagePath");
            LogUtil.d(TAG, "localImagePath=" + localImagePath);
            // A network image URL is used only when no local path is given, and from here on it is
            // handled exactly like a local path.
            if (TextUtils.isEmpty(localImagePath)) {
                localImagePath = jsonObject.optString("netImageUrl");
                LogUtil.d(TAG, "netImageUrl=" + localImagePath);
            }
            String base64ImageData = jsonObject.optString("base64ImageData");
            LogUtil.d(TAG, "base64ImageData=" + base64ImageData);
            String base64ThumbnailData = jsonObject.optString("base64ThumbnailData");
            LogUtil.d(TAG, "base64ThumbnailData=" + base64ThumbnailData);
            JSONObject sinaSuperGroupObject = jsonObject.optJSONObject("sinaSuperGroup");
            String superGroup = sinaSuperGroupObject == null ? null : sinaSuperGroupObject.optString("superGroup");
            LogUtil.d(TAG, "superGroup=" + superGroup);
            String section = sinaSuperGroupObject == null ? null : sinaSuperGroupObject.optString("section");
            LogUtil.d(TAG, "section=" + section);
            // extData is later passed on as its JSON text, or "" when it is absent.
            JSONObject sinaSuperGroupExtDataObject = sinaSuperGroupObject == null ? null : sinaSuperGroupObject.optJSONObject("extData");
            String appName = jsonObject.optString("appName");
            LogUtil.d(TAG,"appName=" + appName);
            // Builders differ in type; all of them are AbstractOneShareBuilder subclasses
            AbstractOneShareBuilder<?> builder = null;
            // Super-group builders are chosen only for platform 2 with both superGroup and section
            // non-empty. For example, platform 2 with
            // {"sinaSuperGroup":{"superGroup":"g"},"webPageUrl":"u"} has no section, so it falls
            // through to the plain WebPageBuilder.
            if (2 == platformId && !TextUtils.isEmpty(superGroup) && !TextUtils.isEmpty(section)) {
                LogUtil.d(TAG, "SINA superGroup=" + superGroup);
                // Choice order in both branches: image if there is image data or a path, else web
                // page if there is a URL, else text only.
                if (!TextUtils.isEmpty(base64ImageData) ||
                        !TextUtils.isEmpty(localImagePath)) {
                    LogUtil.d(TAG, "SINA superGroup ImageSuperGroupBuilder");
                    // A path wins over base64 data when both are given, and the base64 image is
                    // decoded only when the path is empty.
                    builder = ShareAction.newAction(ImageSuperGroupBuilder.class, platformId, oneShareCallback)
                            .withSgName(superGroup)
                            .withSecName(section)
                            .withSgExtParam(sinaSuperGroupExtDataObject == null ? "" : sinaSuperGroupExtDataObject.toString())
                            .withImagePath(TextUtils.isEmpty(localImagePath) ?
                                    decodeBitmap(Base64Util.base64Decode(base64ImageData)) : localImagePath)
                            .withUrl(webPageUrl);
                } else {
                    // The thumbnail also prefers the path, and falls back to decoding
                    // base64ThumbnailData.
                    if (!TextUtils.isEmpty(webPageUrl)) {
                        LogUtil.d(TAG, "SINA superGroup WebSuperGroupBuilder");
                        builder = ShareAction.newAction(WebSuperGroupBuilder.class, platformId, oneShareCallback)
                                .withSgName(superGroup)
                                .withSecName(section)
                                .withSgExtParam(sinaSuperGroupExtDataObject == null ? "" : sinaSuperGroupExtDataObject.toString())
                                .withUrl(webPageUrl)
                                .withThumb(TextUtils.isEmpty(localImagePath) ?
                                        decodeBitmap(Base64Util.base64Decode(base64ThumbnailData)) : localImagePath);
                    } else {
                        LogUtil.d(TAG, "SINA superGroup TextSuperGroupBuilder");
                        // The text-only super-group share carries just the group fields; its text
                        // comes from the common setters below.
                        builder = ShareAction.newAction(TextSuperGroupBuilder.class, platformId, oneShareCallback)
                                .withSgName(superGroup)
                                .withSecName(section)
                                .withSgExtParam(sinaSuperGroupExtDataObject == null ? "" : sinaSuperGroupExtDataObject.toString());
                    }
                }
            } else {
                if (!TextUtils.isEmpty(base64ImageData) ||
                        !TextUtils.isEmpty(localImagePath)) {
                    LogUtil.d(TAG, "ImageBuilder");
                    // Image-only mode is on exactly when content is empty. For example
                    // {"localImagePath":"p"} gives withOnlyShareImage(true), and adding
                    // "content":"c" turns it off.
                    builder = ShareAction.newAction(ImageBuilder.class, platformId, oneShareCallback)
                            .withImagePath(TextUtils.isEmpty(localImagePath) ?
                                    decodeBitmap(Base64Util.base64Decode(base64ImageData)) : localImagePath)
                            .withOnlyShareImage(TextUtils.isEmpty(content)).withUrl(webPageUrl);
                } else {
                    if (!TextUtils.isEmpty(webPageUrl)) {
                        LogUtil.d(TAG, "WebPageBuilder");
                        builder = ShareAction.newAction(WebPageBuilder.class, platformId, oneShareCallback)
                                .withUrl(webPageUrl)
                                .withThumb(TextUtils.isEmpty(localImagePath) ?
                                        decodeBitmap(Base64Util.base64Decode(base64ThumbnailData)) : localImagePath);
                    } else {
                        LogUtil.d(TAG, "TextBuilder");
                        // With no image and no URL, for example {"title":"t"} on platform 1, the
                        // share is plain text built from title and content.
                        builder = ShareAction.newAction(TextBuilder.class, platformId, oneShareCallback);
                    }
                }
            }
            if (builder != null) {
                LogUtil.d(TAG, "builder return");
                // The title fills both text and title, and content becomes the description.
                return builder.setAppName(appName).setText(title).setTitle(title).setDescription(content).build();
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and the method then returns null below.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, and
     * that null is handed to the builder.
     */
    private Bitmap decodeBitmap(byte[] imageData) {
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }
}
