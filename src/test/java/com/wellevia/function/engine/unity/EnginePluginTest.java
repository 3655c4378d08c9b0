/*
 * Exercises FunctionAgent, ShareAgent and PushAgent, passing callback recorders that append each
 * callback's name and arguments to calls. Outcomes are read from those entries and from the
 * FunctionAgent.TAG and WanmeiPush logs. Push calls made before init fail with -1, and the builder
 * test switches debug mode on before sharing so the FunctionAgent.TAG log names the chosen
 * builder.
 */
package com.wellevia.function.engine.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brimemex.lingxiao.MainActivityHarness;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EnginePluginTest extends MainActivityHarness {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list; entries
     * read like "onFail[-1, message]".
     */
    private final List<String> calls = new ArrayList<>();

    private void init(String appId, String appKey) {
        FunctionAgent.getInstance().InitSDK(appId, appKey, recorder(FunctionCallback.InitCallback.class, calls));
    }

    private void share(int platformId, String json) {
        ShareAgent.getInstance().ShareData(platformId, json, recorder(FunctionCallback.IOneShareCallback.class, calls));
    }

    @Test
    public void initSucceedsOrFailsWithMinusOne() {
        init("app1", "key1");
        // An empty appId is refused with -1 and the share SDK's message.
        init("", "key1");
        assertEquals(Arrays.asList("onSuccess[]", "onFail[-1, appId and appKey are required]"), calls);
        assertTrue(logs("WanmeiPush").contains("initAppInfo appId=app1"));
    }

    @Test
    public void switchDebugModeTurnsDebugLogsOnAndOffAndReachesPush() {
        FunctionAgent.getInstance().SwitchDebugMode(true);
        FunctionAgent.getInstance().SwitchDebugMode(false);
        assertTrue(logs(FunctionAgent.TAG).contains("switchDebugMode enable=true"));
        // Turning debug off silences the FunctionAgent log before the switch itself is logged,
        // while the push log gets both settings.
        assertFalse(logs(FunctionAgent.TAG).contains("switchDebugMode enable=false"));
        assertTrue(logs("WanmeiPush").contains("setDebugMode true\nsetDebugMode false"));
    }

    /**
     * Only the log after the last "platformId=" entry for this platform is searched, so builders
     * chosen by earlier shares in the same test are ignored. A name counts only after a newline or
     * space.
     */
    private String builderFor(int platformId, String json) {
        share(platformId, json);
        String log = logs(FunctionAgent.TAG);
        String line = log.substring(log.lastIndexOf("platformId=" + platformId));
        for (String builder : new String[]{"ImageSuperGroupBuilder", "WebSuperGroupBuilder", "TextSuperGroupBuilder", "ImageBuilder", "WebPageBuilder", "TextBuilder"}) {
            if (line.contains("\n" + builder) || line.contains(" " + builder)) {
                return builder;
            }
        }
        return null;
    }

    @Test
    public void shareChoosesItsBuilderByRule() {
        FunctionAgent.getInstance().SwitchDebugMode(true);
        init("app1", "key1");
        String group = ",\"sinaSuperGroup\":{\"superGroup\":\"Fans\",\"section\":\"News\"}";
        // On platform 2 with both superGroup and section, the super group builder follows the
        // content: a local image path, else a web page URL, else text.
        assertEquals("ImageSuperGroupBuilder", builderFor(2, "{\"localImagePath\":\"/sdcard/a.png\"" + group + "}"));
        assertEquals("WebSuperGroupBuilder", builderFor(2, "{\"webPageUrl\":\"https://game.example/e\"" + group + "}"));
        assertEquals("TextSuperGroupBuilder", builderFor(2, "{\"title\":\"t\"" + group + "}"));
        // Platform 1 builds from the image URL without the super group. Platform 2 with no section
        // falls back to the plain web page builder.
        assertEquals("ImageBuilder", builderFor(1, "{\"netImageUrl\":\"https://game.example/a.png\"" + group + "}"));
        assertEquals("WebPageBuilder", builderFor(2, "{\"webPageUrl\":\"https://game.example/e\",\"sinaSuperGroup\":{\"superGroup\":\"Fans\"}}"));
        assertEquals("TextBuilder", builderFor(1, "{\"title\":\"t\"}"));
    }

    @Test
    public void shareHandsTheContentToAndroidAndRelaysTheResult() {
        init("app1", "key1");
        share(3, "{\"title\":\"Join me\",\"content\":\"Raid at nine\",\"webPageUrl\":\"https://game.example/raid\",\"appName\":\"Lingxiao\"}");
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Index 1, because calls[0] is init's onSuccess.
        assertEquals("onShareSucceed[3]", calls.get(1));
    }

    @Test
    public void emptyOrBadJsonFailsWithMinusOne() {
        share(4, "");
        share(4, "{not json");
        // Empty and malformed JSON fail alike, with -1 and the same message.
        assertEquals(Arrays.asList("onShareFailed[-1, 调用参数有误，分享失败！]", "onShareFailed[-1, 调用参数有误，分享失败！]"), calls);
    }

    @Test
    public void setupPushParsesTheServerIdAndOpenCloseRelayTheAnswer() throws Exception {
        // The singleton of com.wanmei.push.PushAgent is cleared, so the open and close calls below
        // meet an uninitialised push client and fail with -1.
        Field instance = com.wanmei.push.PushAgent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PushAgent.getInstance().openPush(recorder(FunctionCallback.OnPushOpenCallBack.class, calls));
        PushAgent.getInstance().closePush(recorder(FunctionCallback.OnPushCloseCallBack.class, calls));

        init("app1", "key1");
        PushAgent.getInstance().SetupPush("u1", "1001", "r1");
        // A numeric serverId is passed on as it is, while "s1" and "" both become 0, giving the
        // two "serverId=0," matches counted below.
        PushAgent.getInstance().SetupPush("u1", "s1", "r1");
        PushAgent.getInstance().SetupPush("u1", "", "r1");
        String push = logs("WanmeiPush");
        assertTrue(push.contains("GameInfo{userId=u1, serverId=1001, roleId=r1}"));
        // The -1 limit keeps trailing empty parts, so parts minus one is always the number of
        // matches.
        assertEquals(2, push.split("serverId=0,", -1).length - 1);
        PushAgent.getInstance().openPush(recorder(FunctionCallback.OnPushOpenCallBack.class, calls));
        PushAgent.getInstance().closePush(recorder(FunctionCallback.OnPushCloseCallBack.class, calls));
        assertEquals(Arrays.asList("openFail[-1]", "closeFail[-1]", "onSuccess[]", "openSuccess[]", "closeSuccess[]"), calls);
    }
}
