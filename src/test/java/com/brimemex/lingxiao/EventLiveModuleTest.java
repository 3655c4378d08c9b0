/*
 * Checks the Event and Live modules through the harness's invoke. Event calls are judged by the
 * DfgaPlatform log lines of their uploads and by their Unity callbacks. Live calls are judged by
 * the codes the ShowHelper SDK reports to its infoListener, which reach Unity as infoListener
 * callbacks, and by the ShowHelper log lines of what the SDK was sent. Nothing in Live takes
 * effect before SetParams, and DoStart and DoStop open and close the login that signed gifts
 * depend on. liveCodes and giftSent read these outputs back in order, so positions in them count
 * from the start of each test.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brimemex.lingxiao.common.UserInfoManager;
import com.brimemex.lingxiao.sdkmodule.SdkModuleEvent;
import com.wellevia.show.sdk.InfoListener;
import com.wellevia.show.sdk.ShowHelper;
import com.wellevia.show.sdk.model.Artist;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class EventLiveModuleTest extends MainActivityHarness {

    @Test
    public void logEventUploadsWithAndWithoutParameters() {
        // paramMap is itself a JSON string nested in the argument; its entries are logged with
        // keys in sorted order, n before shop.
        invoke("Event", "LogEvent", "{\"eventName\":\"open_shop\",\"paramMap\":\"{\\\"shop\\\":\\\"main\\\",\\\"n\\\":1}\"}");
        // Without paramMap the event still goes out, with an empty map.
        invoke("Event", "LogEvent", "{\"eventName\":\"close_shop\"}");
        String uploads = logs("DfgaPlatform");
        assertTrue(uploads.contains("event task=11 name=open_shop params={n=1, shop=main}"));
        assertTrue(uploads.contains("event task=11 name=close_shop params={}"));
    }

    @Test
    public void nothingIsUploadedBeforeInit() {
        // A new SdkModuleEvent, called directly rather than through SdkManager, has not been
        // initialised, so the event is not logged.
        new SdkModuleEvent().LogEvent(Collections.singletonMap("eventName", "early"));
        assertFalse(logs("DfgaPlatform").contains("early"));
    }

    @Test
    public void submitUserInfoEventsCarryTheLoggedInUid() {
        UserInfoManager.GetInstance().setAccountId("u-5");
        String role = "{\"role_id\":\"r1\",\"zone_id\":\"3\",\"role_level\":\"12\",\"vip_level\":\"1\"}";
        // LOGIN and CREATE_ROLE rename role_id, zone_id, role_level and vip_level to roleid,
        // serverid, level and vip, and add uid from the account id set above.
        invoke("Event", "SubmitUserInfo_LOGIN", role);
        invoke("Event", "SubmitUserInfo_CREATE_ROLE", role);
        // ROLE_LEVEL_CHANGE takes the short names as they are and puts the level into the event
        // name, so 13 gives roleLevelUpTo13.
        invoke("Event", "SubmitUserInfo_ROLE_LEVEL_CHANGE", "{\"roleid\":\"r1\",\"serverid\":\"3\",\"level\":13,\"vip\":\"1\"}");
        // server_ip, server_port and error_code are logged as ip, port and error, with the numbers
        // as given.
        invoke("Event", "SubmitUserInfo_LOGIN_ERROR", "{\"server_ip\":\"10.0.0.9\",\"server_port\":7000,\"error_code\":504}");
        String uploads = logs("DfgaPlatform");
        assertTrue(uploads.contains("name=roleLoginSuccess params={level=12, roleid=r1, serverid=3, uid=u-5, vip=1}"));
        assertTrue(uploads.contains("name=roleCreateSuccess params={level=12, roleid=r1, serverid=3, uid=u-5, vip=1}"));
        assertTrue(uploads.contains("name=roleLevelUpTo13 params={level=13, roleid=r1, serverid=3, uid=u-5, vip=1}"));
        assertTrue(uploads.contains("name=roleLoginError params={error=504, ip=10.0.0.9, port=7000, uid=u-5}"));
    }

    @Test
    public void deviceIdIsInDeviceInfo() {
        String id = invoke("Event", "GetDeviceId", null).getString("result");
        // ndid answers with the device id, while an unknown key is echoed back in infoKey with no
        // infoVal.
        invoke("Event", "GetDeviceInfo", "{\"infoStr\":\"ndid\"}");
        invoke("Event", "GetDeviceInfo", "{\"infoStr\":\"nothing\"}");
        List<JSONObject> infos = callbacks("GetDeviceInfo");
        assertEquals(id, infos.get(0).getString("infoVal"));
        assertEquals("nothing", infos.get(1).getString("infoKey"));
        assertFalse(infos.get(1).containsKey("infoVal"));
    }

    @Test
    public void emulatorIsIdentifiedFromTheBuild() {
        invoke("Event", "IdentifyAndroidEmulator", null);
        // The default build answers type 0 with no extInfo; a changed hardware value gives type 1,
        // and extInfo names the field that matched.
        ShadowBuild.setHardware("ranchu");
        invoke("Event", "IdentifyAndroidEmulator", null);
        List<JSONObject> answers = callbacks("IdentifyAndroidEmulator");
        assertEquals(0, answers.get(0).getIntValue("type"));
        assertFalse(answers.get(0).containsKey("extInfo"));
        assertEquals(1, answers.get(1).getIntValue("type"));
        assertEquals("hardware=ranchu", answers.get(1).getString("extInfo"));
    }

    private List<Integer> liveCodes() {
        return callbacks("infoListener").stream().map(info -> info.getInteger("code")).collect(Collectors.toList());
    }

    private String giftSent(String field) {
        // Keeps the last field=value in the ShowHelper log, where the value ends at a comma or
        // closing brace. An empty value gives "", and no match gives null.
        Matcher matcher = Pattern.compile(field + "=([^,}]*)").matcher(logs("ShowHelper"));
        String last = null;
        while (matcher.find()) {
            last = matcher.group(1);
        }
        return last;
    }

    private static final String GIFT = "{\"giftName\":\"Rose\",\"giftId\":\"g7\",\"giftCount\":\"3\",\"serviceName\":\"s1\",\"playerMessage\":\"hi\",\"sn\":\"sn-1\"}";

    @Test
    public void liveCallsDoNothingBeforeSetParams() {
        invoke("Live", "GetRoomList", null);
        invoke("Live", "DoStart", null);
        invoke("Live", "SendGift", GIFT);
        invoke("Live", "SetVolume", "{\"volume\":0.5}");
        assertTrue(liveCodes().isEmpty());
        assertFalse(logs("ShowHelper").contains("sendGift"));
    }

    @Test
    public void startSignsTheGiftWithTheLoginAndArtistUntilStopped() {
        invoke("Live", "SetParams", "{\"gameId\":\"game0001\",\"account\":\"acc1\",\"nick\":\"Hero\"}");
        invoke("Live", "DoStop", null);
        // Taken after DoStop, so only codes from DoStart onward are counted below.
        int start = liveCodes().size();
        invoke("Live", "SendGift", GIFT);
        String signBeforeLogin = giftSent("sign");
        // Before DoStart the gift goes out with an empty artistId and a sign computed without a
        // login.
        assertEquals("", giftSent("artistId"));

        invoke("Live", "DoStart", null);
        // DoStart reports these eight codes in this order; the fourth, 1002, carries the login
        // info as its message.
        assertEquals(Arrays.asList(1015, 1017, 1000, 1002, 1004, 1005, 1008, 1009), liveCodes().subList(start, start + 8));
        assertTrue(callbacks("infoListener").get(start + 3).getString("message").startsWith("LoginInfo{uuid="));
        invoke("Live", "SendGift", GIFT);
        // After DoStart the gift carries the artist of the room that was joined and the nick given
        // to SetParams.
        assertEquals("artist-room-1", giftSent("artistId"));
        assertEquals("Artist of room-1", giftSent("artistNick"));
        assertEquals("Hero", giftSent("playerName"));
        assertTrue(giftSent("sign").matches("[0-9a-f]+"));
        // The 36-character uuid in place of "null" lengthens the signed text by 32 bytes.
        assertEquals(signBeforeLogin.length() + 64, giftSent("sign").length());
        // A sent gift ends with code 1016.
        assertEquals(1016, (int) liveCodes().get(liveCodes().size() - 1));

        invoke("Live", "DoStop", null);
        // DoStop reports 4006 and then 1010, and later gifts no longer carry the artist.
        assertEquals(Arrays.asList(4006, 1010), liveCodes().subList(liveCodes().size() - 2, liveCodes().size()));
        invoke("Live", "SendGift", GIFT);
        assertEquals("", giftSent("artistId"));
    }

    @Test
    public void otherLiveCallsReachTheSdk() throws Exception {
        invoke("Live", "SetParams", "{\"gameId\":\"game0001\",\"account\":\"acc1\",\"nick\":\"Hero\"}");
        invoke("Live", "GetRoomList", null);
        // This first DoStartByRoomId comes before DoStart; the second one, after DoStart, is what
        // puts the chat into room-2.
        invoke("Live", "DoStartByRoomId", "{\"roomId\":\"room-2\"}");
        invoke("Live", "DoStart", null);
        invoke("Live", "DoStartByRoomId", "{\"roomId\":\"room-2\"}");
        invoke("Live", "SendChat", "{\"content\":\"hello\"}");
        invoke("Live", "GetSchedule", null);
        invoke("Live", "SetVolume", "{\"volume\":0.5}");
        // An integer volume fails with code -5, whereas 0.5 reaches the SDK.
        assertEquals(-5, invoke("Live", "SetVolume", "{\"volume\":1}").getIntValue("code"));
        invoke("Live", "SetDebugMode", "{\"debugMode\":true}");
        List<Integer> codes = liveCodes();
        assertTrue(codes.containsAll(Arrays.asList(1020, 1021, 1003, 1012, 1013, 1023, 1024)));
        String sdk = logs("ShowHelper");
        assertTrue(sdk.contains("sendChat hello in room-2"));
        assertTrue(sdk.contains("setVolume 0.5"));
        assertTrue(sdk.contains("setDebugMode true"));

        // The SDK's private listener is fetched by reflection so that codes can be delivered to it
        // directly: an unknown code passes through with no message, and an object argument becomes
        // its toString as the message.
        Field listener = ShowHelper.class.getDeclaredField("infoListener");
        listener.setAccessible(true);
        ((InfoListener) listener.get(ShowHelper.getInstance(activity))).onInfo(9999);
        // Index codes.size() is the first callback after the ones already collected.
        JSONObject unknown = callbacks("infoListener").get(codes.size());
        assertEquals(9999, unknown.getIntValue("code"));
        assertNull(unknown.get("message"));
        ((InfoListener) listener.get(ShowHelper.getInstance(activity))).onInfo(1005, new Artist(null));
        assertEquals("Artist{data=null}", callbacks("infoListener").get(codes.size() + 1).getString("message"));
    }
}
