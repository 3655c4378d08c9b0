/*
 * Drives the Channel module through invoke and checks both its answers to Unity and the calls it
 * makes into the YaYaWan SDK, which the tests read from the YaYaWan log tag. Logins and payments
 * are answered as scripted by answerNextLogin and answerNextPay. Callbacks are read by function
 * name. An invoke whose JSON has the wrong value types gets code -5 and no callback.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.brimemex.lingxiao.common.UserInfoManager;
import com.yayawan.main.YaYaWan;

import org.junit.Test;

import java.util.List;

public class ChannelModuleTest extends MainActivityHarness {

    /**
     * The result field of the newest callback for funcName. Throws IndexOutOfBoundsException when
     * none has arrived.
     */
    private String lastResult(String funcName) {
        List<JSONObject> results = callbacks(funcName);
        return results.get(results.size() - 1).getString("result");
    }

    @Test
    public void unityInitFinishedRepeatsTheInitNotice() {
        invoke("Channel", "UnityInitFinished", null);
        // Split with limit -1 keeps trailing empty parts, so the number of parts minus one is the
        // number of matches: "x S y S" splits into three parts, two matches. Two here means the
        // startup notice plus the repeat.
        assertEquals(2, sent().split("SdkInitCallBack, success", -1).length - 1);
    }

    @Test
    public void loginSignsInTheKeptGuestAccount() {
        invoke("Channel", "Login", null);
        JSONObject first = callbacks("LoginCB").get(0);
        assertEquals("LoginSuccess", first.getString("result"));
        // The login uid must equal the account UserInfoManager keeps, and the user name and token
        // must both be non-empty.
        assertEquals(first.getString("uid"), UserInfoManager.GetInstance().getAccountId());
        assertTrue(first.getString("userName").length() > 0 && first.getString("token").length() > 0);

        invoke("Channel", "Logout", null);
        assertEquals("LogoutSuccess", lastResult("LogoutCB"));
    }

    @Test
    public void loginFailureCancelAndCancelledVerification() {
        // Each scripted answer covers one login. FAIL and VERIFY_CANCEL both come back as
        // LoginFailed and CANCEL as LoginCancel, with exactly one callback per login.
        YaYaWan.getInstance().answerNextLogin(YaYaWan.Answer.FAIL);
        invoke("Channel", "Login", null);
        assertEquals("LoginFailed", lastResult("LoginCB"));
        YaYaWan.getInstance().answerNextLogin(YaYaWan.Answer.CANCEL);
        invoke("Channel", "Login", null);
        assertEquals("LoginCancel", lastResult("LoginCB"));
        YaYaWan.getInstance().answerNextLogin(YaYaWan.Answer.VERIFY_CANCEL);
        invoke("Channel", "Login", null);
        assertEquals("LoginFailed", lastResult("LoginCB"));
        assertEquals(3, callbacks("LoginCB").size());
    }

    @Test
    public void payIsUnpaidUnlessAnsweredAndNeedsAWholeAmount() {
        String order = "{\"orderId\":\"o-9\",\"amount\":600,\"productName\":\"Gems\",\"productId\":\"gems.60\",\"ext\":\"e\"}";
        // With no scripted answer, the payment still returns code 0 but calls back PayFailed. The
        // SDK log shows the order fields, with productId passed on as goods_id.
        assertEquals(0, invoke("Channel", "Pay", order).getIntValue("code"));
        assertEquals("PayFailed", lastResult("PayCB"));
        assertTrue(logs("YaYaWan").contains("orderId=o-9, productName=Gems, amount=600, goods_id=gems.60, ext=e"));
        // SUCCESS covers only the next payment; the one after it fails again.
        YaYaWan.getInstance().answerNextPay(YaYaWan.Answer.SUCCESS);
        invoke("Channel", "Pay", order);
        assertEquals("PaySuccess", lastResult("PayCB"));
        invoke("Channel", "Pay", order);
        assertEquals("PayFailed", lastResult("PayCB"));

        // A fractional amount is rejected with -5 before it reaches the SDK, so no fourth PayCB
        // arrives.
        assertEquals(-5, invoke("Channel", "Pay", "{\"orderId\":\"o-11\",\"amount\":6.5}").getIntValue("code"));
        assertEquals(3, callbacks("PayCB").size());
    }

    @Test
    public void reportsReachTheChannelSdkWithTheirValues() {
        // The log's argument lists show each report's values reaching the SDK in the JSON's field
        // order.
        invoke("Channel", "SetData", "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"zoneId\":\"3\",\"zoneName\":\"East\",\"roleCTime\":\"1700000000\",\"ext\":\"x\"}");
        invoke("Channel", "ShareGame", "{\"shareId\":\"s1\",\"shareExt\":\"se\"}");
        invoke("Channel", "AddChatMessage", "{\"message\":\"hello\",\"message_id\":\"m1\",\"type\":\"world\"}");
        invoke("Channel", "UpdateGuildInfo", "{\"guild_id\":\"g1\",\"guild_name\":\"Wolves\",\"guild_notice\":\"hunt\",\"type\":\"join\"}");
        invoke("Channel", "OpenGameForum", null);
        String sdk = logs("YaYaWan");
        assertTrue(sdk.contains("setData [r1, Hero, 12, 3, East, 1700000000, x]"));
        assertTrue(sdk.contains("ShareGame [s1, se]"));
        assertTrue(sdk.contains("setPlayerChat [hello, m1, world]"));
        assertTrue(sdk.contains("setPlayerGuild [g1, Wolves, hunt, join]"));
        assertTrue(sdk.contains("oPenGameForum"));
        // roleLevel given as a JSON number instead of a string is rejected with -5.
        assertEquals(-5, invoke("Channel", "SetData", "{\"roleLevel\":12}").getIntValue("code"));
    }

    @Test
    public void accountLogOffSucceedsForTheSignedInAccountOnly() {
        invoke("Channel", "Login", null);
        String uid = callbacks("LoginCB").get(0).getString("uid");
        // Log-off is refused for any uid other than the signed-in one.
        invoke("Channel", "AccountLogOff", "{\"uid\":\"someone-else\",\"roleId\":\"r1\"}");
        assertEquals("LogOffFail", lastResult("AccountLogOffResult"));
        invoke("Channel", "AccountLogOff", "{\"uid\":\"" + uid + "\",\"roleId\":\"r1\"}");
        assertEquals("LogOffSuccess", lastResult("AccountLogOffResult"));
    }

    @Test
    public void oaidIsTheDeviceId() {
        // With no ANDROID_ID the lookup fails. Once one is set, it comes back unchanged as Oaid.
        invoke("Channel", "GetOaid", null);
        assertEquals("Failed", lastResult("GetOaidResult"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        invoke("Channel", "GetOaid", null);
        JSONObject oaid = callbacks("GetOaidResult").get(1);
        assertEquals("Success", oaid.getString("result"));
        assertEquals("a1b2c3d4", oaid.getString("Oaid"));
    }

    @Test
    public void metaDataComesFromTheManifest() {
        // GAME_CHANNEL is read from the manifest's meta-data. An unknown name still answers code 0
        // but has no result field.
        assertEquals("official", invoke("Channel", "GetMetaDataInfo", "{\"metaName\":\"GAME_CHANNEL\"}").getString("result"));
        JSONObject missing = invoke("Channel", "GetMetaDataInfo", "{\"metaName\":\"NOT_THERE\"}");
        assertEquals(0, missing.getIntValue("code"));
        assertNull(missing.get("result"));
    }
}
