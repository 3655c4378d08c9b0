/*
 * Drives the ShowHelper live-show SDK. init configures ShowHelper and registers one InfoListener.
 * Each public method then posts a single SDK request onto the activity's UI thread and logs the
 * success or failure code through logPhone. SetParams must be called first: most requests return
 * at once while mIsParamSet is false, and otherwise they use the stored game id, account and nick.
 * The listener is the only writer of mUUID and mArtistData, which SendGift later reads to sign the
 * gift and name the artist. Every listener event is also forwarded to Unity as an infoListener
 * callback carrying its numeric code.
 */
package com.brimemex.lingxiao.sdkmodule;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;
import com.brimemex.lingxiao.utils.DESUtil;
import com.wellevia.show.sdk.InfoListener;
import com.wellevia.show.sdk.ShowHelper;
import com.wellevia.show.sdk.http.HttpCallBackListener;
import com.wellevia.show.sdk.model.Artist;
import com.wellevia.show.sdk.model.ArtistData;
import com.wellevia.show.sdk.model.Gift;
import com.wellevia.show.sdk.model.LoginInfo;
import com.wellevia.show.sdk.model.Result;
import com.wellevia.show.sdk.model.Rooms;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SdkModuleLive extends SdkModuleBase {

    /**
     * Filled only by the login-success event 1002 and used in the gift signature; it stays null
     * until that event arrives.
     */
    private String mUUID;
    /**
     * Holds the current room's artist. Artist success sets it, and failure (1006), an empty room
     * (1007) or the host leaving (4006) clear it. When it is null, SendGift uses an empty artist
     * id and nick.
     */
    private ArtistData mArtistData = null;

    private String mGameId = "";
    private String mAccount = "";
    private String mNick = "";
    /**
     * Turns true on the first SetParams and is never reset. It records only that SetParams ran,
     * not that the stored values are non-null.
     */
    private boolean mIsParamSet = false;


    @Override
    public void init(String moduleName, MainActivity context){
        super.init(moduleName, context);


        // The listener is registered once here. Later calls look ShowHelper up again through
        // getInstance(context) instead of keeping this reference.
        final ShowHelper ins = ShowHelper.getInstance(context);
        ins.setDebugMode(false);
        ins.loadBarrage(false);
        ins.setInfoListener(infoListener);
    }



    //region API


    //设置参数 几个函数调用前需要先调用本接口
    public void SetParams(Map<String,Object> paramMap)
    {
        // Each value is cast to String, so a key must hold a string or be absent. An absent key
        // stores null, and a non-string value throws ClassCastException.
        mGameId = (String) paramMap.get("gameId");
        mAccount = (String) paramMap.get("account");
        mNick = (String) paramMap.get("nick");
        mIsParamSet = true;
    }

    //获取房间列表
    public void GetRoomList()
    {
        // Requests made before SetParams are dropped with no callback and no log.
        if(mIsParamSet == false){
            return;
        }
        // The SDK call is posted to the UI thread, so this method returns before the request
        // starts. Outcomes are seen only in logPhone output and listener events.
        context.runOnUiThread(() -> {
            logPhone("GetRoomList");
            ShowHelper.getInstance(context).getRoomList(mGameId, mAccount, mNick, new HttpCallBackListener<Rooms>() {
                @Override
                public void success(Rooms rooms) {
                    // Only the room count is logged here. The list itself reaches Unity only if
                    // the SDK raises listener code 1021, whose first argument becomes the message.
                    logPhone("GetRoomList success rooms:" + rooms.getRooms().size());
                }

                @Override
                public void fail(int code, Throwable t) {
                    // Failures log only the numeric code; the Throwable is not logged.
                    logPhone("GetRoomList fail code:" + code);
                }
            });
        });
    }

    //默认进入房间
    public void DoStart()
    {
        if(mIsParamSet == false){
            return;
        }
        context.runOnUiThread(() -> {
            // Enters the default room, identified by the stored game id, account and nick.
            ShowHelper.getInstance(context).doStart(mGameId, mAccount, mNick, new HttpCallBackListener<String>() {
                @Override
                public void success(String s) {
                    logPhone("DoStart success s:" + s);
                }

                @Override
                public void fail(int code, Throwable t) {
                    logPhone("DoStart fail code:" + code);
                }
            });
        });

    }

    //进入指定房间
    public void DoStartByRoomId(Map<String,Object> paramMap)
    {
        if(mIsParamSet == false){
            return;
        }
        // Read before the UI-thread hop, so the lambda captures a local value. Only the room id is
        // sent, not the stored account fields.
        String roomId = (String) paramMap.get("roomId");

        context.runOnUiThread(() -> {
            logPhone("DoStartByRoomId");
            ShowHelper.getInstance(context).doStartByRoomId(roomId, new HttpCallBackListener<String>() {
                @Override
                public void success(String s) {
                    logPhone("DoStartByRoomId success s:" + s);
                }

                @Override
                public void fail(int code, Throwable t) {
                    logPhone("DoStartByRoomId fail code:" + code);
                }
            });
        });
    }

    //结束
    public void DoStop()
    {
        // Not gated on SetParams, so it can be called before any parameters are set.
        context.runOnUiThread(() -> {
            logPhone("DoStop");
            ShowHelper.getInstance(context).doStop();
        });
    }

    //聊天
    public void SendChat(Map<String,Object> paramMap)
    {
        if(mIsParamSet == false){
            return;
        }
        // content must be a String; it is captured before posting to the UI thread.
        String message = (String) paramMap.get("content");

        context.runOnUiThread(() -> {
            logPhone("Chat");
            ShowHelper.getInstance(context).sendChat(message, new HttpCallBackListener<Result>() {
                @Override
                public void success(Result result) {
                    logPhone("Chat success result:" + result.toString());
                }

                @Override
                public void fail(int code, Throwable t) {
                    logPhone("Chat fail code:" + code);
                }
            });
        });
    }


    //发送礼物
    public void SendGift(Map<String,Object> paramMap)
    {
        if(mIsParamSet == false){
            return;
        }
        context.runOnUiThread(() -> {
            logPhone("SendGift");
            // These fields are read inside the UI-thread task, so the artist and nick are the ones
            // current when the task runs, not when SendGift was called.
            ArtistData artistData = mArtistData;
            String playerName = mNick;
            String giftName = (String) paramMap.get("giftName");
            String giftId = (String) paramMap.get("giftId");
            // Because of the casts, giftId, giftCount and sn must arrive as strings, not numbers.
            String giftCount = (String) paramMap.get("giftCount");
            String plat = "Android";
            String serviceName = (String) paramMap.get("serviceName");
            String playerMessage = (String) paramMap.get("playerMessage");
            // The signature combines game id, the uuid from login, gift id and count. Before a
            // successful login, mUUID is null when it is passed in.
            String sign = DESUtil.getSign(mGameId, mUUID, giftId, giftCount);
            String sn = (String) paramMap.get("sn");

            // With no current artist, the gift carries empty strings for artist id and nick rather
            // than null.
            String artistId = "";
            String artistName = "";
            if (artistData != null) {
                artistId = artistData.getUuid();
                artistName = artistData.getNick();
            }

            Gift gift = new Gift.Builder()
                    .setPlayerName(playerName)
                    .setGiftName(giftName)
                    .setGiftCount(giftCount)
                    .setPlat(plat)
                    .setServiceName(serviceName)
                    .setPlayerMessage(playerMessage)
                    .setGiftId(giftId)
                    .setSn(sn)
                    .setSign(sign)
                    .setArtistId(artistId)
                    .setArtistNick(artistName)
                    .create();

            ShowHelper.getInstance(context).sendGift(gift, new HttpCallBackListener<Result>() {
                @Override
                public void success(Result result) {
                    logPhone("SendGift success result:" + result.toString());
                }

                @Override
                public void fail(int code, Throwable t) {
                    logPhone("SendGift fail code:" + code);
                }
            });
        });
    }


    //获取排班表
    public void GetSchedule()
    {
        if(mIsParamSet == false){
            return;
        }
        context.runOnUiThread(() -> {
            logPhone("GetSchedule");
            // The stored values are reused under other names: the game id as user id and the
            // account as platform name.
            String userId = mGameId;
            String platName = mAccount;
            String playerName = mNick;
            ShowHelper.getInstance(context).getSchedule(userId, platName, playerName, new HttpCallBackListener<String>() {
                @Override
                public void success(String s) {
                    logPhone("GetSchedule success s:" + s);
                }

                @Override
                public void fail(int code, Throwable t) {
                    logPhone("GetSchedule fail code:" + code);
                }
            });
        });
    }

    //设置音量
    public void SetVolume(Map<String,Object> paramMap)
    {
        if(mIsParamSet == false){
            return;
        }
        // volume must arrive as a BigDecimal, for example 0.5 gives 0.5f. A value of any other
        // type fails the cast before anything is posted.
        float volume = ((BigDecimal) paramMap.get("volume")).floatValue();

        context.runOnUiThread(() -> {
            logPhone("SetVolume");
            ShowHelper.getInstance(context).setVolume(volume);
        });

    }
    //是否调试模式
    public void SetDebugMode(Map<String,Object> paramMap)
    {
        // debugMode must be a Boolean, and unboxing an absent value throws NullPointerException.
        // Like DoStop, this is not gated on SetParams.
        boolean debugMode = (boolean) paramMap.get("debugMode");
        context.runOnUiThread(() -> {
            logPhone("SetDebugMode");
            ShowHelper.getInstance(context).setDebugMode(debugMode);
        });
    }

    //endregion

    private final InfoListener infoListener = new InfoListener() {
        @Override
        public void onInfo(int what, Object... obj) {
            // log is the text for logPhone, and basicString is the optional message sent to Unity.
            // Codes outside the switch leave both null, so only the code is forwarded.
            String log = null;
            String basicString = null;
            switch (what) {
                case 1000:
                    log = "开始登录";
                    break;
                case 1001:
                    log = "参数错误";
                    break;
                case 1002:
                    log = "登录成功";
                    LoginInfo loginInfo = (LoginInfo) obj[0];
                    // The uuid from login is kept for signing gifts in SendGift.
                    mUUID = loginInfo.getUuid();
                    log += "\n" + loginInfo;
                    basicString = loginInfo.toString();
                    break;
                case 1003:
                    log = "登录失败";
                    break;
                case 1004:
                    log = "开始获取艺人信息";
                    break;
                case 1005:
                    Artist artist = (Artist) obj[0];
                    // artist may be null, so the resident flag is computed behind null checks.
                    // mArtistData changes only when data is present; otherwise the previous artist
                    // is kept.
                    log = "获取艺人成功\n" + "是否是常住主播：" + (artist != null && artist.getData() != null && artist.getData().isResident()) + "\n" + artist;
                    if (artist != null && artist.getData() != null) {
                        mArtistData = artist.getData();
                    }
                    // String.valueOf turns a null artist into the text "null" instead of throwing.
                    basicString = String.valueOf(artist);
                    break;
                case 1006:
                    mArtistData = null;
                    log = "获取艺人失败";
                    break;
                case 1007:
                    mArtistData = null;
                    log = "此房间没有艺人";
                    break;
                case 1008:
                    // Codes 1008, 1018, 1021 and 1024 expect a non-null obj[0], whose toString
                    // becomes the message.
                    log = "请求播放\n" + obj[0];
                    basicString = obj[0].toString();
                    break;
                case 1009:
                    log = "播放开始";
                    break;
                case 1010:
                    log = "播放停止";
                    break;
                case 1011:
                    log = "播放失败";
                    break;
                case 1012:
                    log = "发送消息";
                    break;
                case 1013:
                    log = "发送消息成功";
                    break;
                case 1014:
                    log = "发送消息失败";
                    break;
                case 1015:
                    log = "发送礼物";
                    break;
                case 1016:
                    log = "发送礼物成功";
                    break;
                case 1017:
                    log = "发送礼物失败";
                    break;
                case 1018:
                    log = "获取消息成功\n" + obj[0];
                    basicString = obj[0].toString();
                    break;
                case 1019:
                    log = "获取消息失败";
                    break;
                case 1020:
                    log = "开始获取房间列表";
                    break;
                case 1021:
                    log = "获取房间列表成功\n" + obj[0];
                    basicString = obj[0].toString();
                    break;
                case 1022:
                    log = "获取房间列表失败";
                    break;
                case 1023:
                    log = "开始获取艺人排班表";
                    break;
                case 1024:
                    log = "获取艺人排班成功\n" + obj[0];
                    basicString = obj[0].toString();
                    break;
                case 1025:
                    log = "获取艺人排班失败";
                    break;
                case 2000:
                    log = "请求一次心跳";
                    break;
                case 2001:
                    log = "请求一次心跳成功";
                    break;
                case 2002:
                    log = "请求一次心跳失败";
                    break;
                case 2003:
                    log = "请求自动心跳";
                    break;
                case 2004:
                    log = "心跳失败超过最大次数";
                    break;
                case 3000:
                    log = "视频源重新加载";
                    break;
                case 3001:
                    log = "视频源重新加载失败次数太多";
                    break;
                case 4001:
                    log = "流文件已播放结束eof";
                    break;
                case 4002:
                    log = "播放器缓冲开始";
                    break;
                case 4003:
                    log = "播放器缓冲结束";
                    break;
                case 4004:
                    log = "播放器音频渲染开始";
                    break;
                case 4005:
                    log = "房间主播改变";
                    break;
                case 4006:
                    mArtistData = null;
                    log = "房间主播下麦";
                    break;
                case 4007:
                    log = "房间主播检测停止";
                    break;
                case 5000:
                    log = "加载so包出错";
                    break;
            }
            Map<String, Object> _paramMap = new HashMap<>();
            // The raw what value is sent for every event, including codes the switch does not
            // list.
            _paramMap.put("code", what);
            // message is added only for the codes that set basicString.
            if (basicString != null) {
                _paramMap.put("message", basicString);
            }
            unityInvokeCallback("infoListener", _paramMap);
            if (log != null) {
                logPhone("InfoListener log:" + log);
            }

        }
    };
}
