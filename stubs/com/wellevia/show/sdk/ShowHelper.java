/*
 * Stand-in for the maker's live-show SDK (its server and video player are not rebuilt here). It keeps
 * a login, two rooms each with a resident artist, and the room being played; it answers each request
 * through its listener and tells the info listener what happens, with the SDK's codes (1000 login
 * started, 1002 logged in, 1004/1005 artist found, 1008/1009 playing, 1010 stopped, 4006 artist gone,
 * ...). Chats, gifts and the volume are logged under the tag "ShowHelper".
 */
package com.wellevia.show.sdk;

import android.content.Context;
import android.util.Log;

import com.wellevia.show.sdk.http.HttpCallBackListener;
import com.wellevia.show.sdk.model.Artist;
import com.wellevia.show.sdk.model.ArtistData;
import com.wellevia.show.sdk.model.Gift;
import com.wellevia.show.sdk.model.LoginInfo;
import com.wellevia.show.sdk.model.Result;
import com.wellevia.show.sdk.model.Rooms;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ShowHelper {
    private static final String TAG = "ShowHelper";
    private static final List<String> ROOMS = Arrays.asList("room-1", "room-2");
    private static ShowHelper instance;
    private InfoListener infoListener;
    private LoginInfo loginInfo;
    private String room;

    public static ShowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShowHelper();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        Log.i(TAG, "setDebugMode " + debugMode);
    }

    public void loadBarrage(boolean load) {
        Log.i(TAG, "loadBarrage " + load);
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    private void info(int what, Object... obj) {
        if (infoListener != null) {
            infoListener.onInfo(what, obj);
        }
    }

    public void getRoomList(String gameId, String account, String nick, HttpCallBackListener<Rooms> listener) {
        info(1020);
        Rooms rooms = new Rooms(ROOMS);
        info(1021, rooms);
        listener.success(rooms);
    }

    public void doStart(String gameId, String account, String nick, HttpCallBackListener<String> listener) {
        if (gameId == null || gameId.isEmpty() || account == null || account.isEmpty()) {
            info(1001);
            listener.fail(1001, new IllegalArgumentException("gameId and account are required"));
            return;
        }
        info(1000);
        loginInfo = new LoginInfo(UUID.nameUUIDFromBytes((gameId + "/" + account).getBytes()).toString());
        info(1002, loginInfo);
        enter(ROOMS.get(0), listener);
    }

    public void doStartByRoomId(String roomId, HttpCallBackListener<String> listener) {
        if (loginInfo == null) {
            info(1003);
            listener.fail(1003, new IllegalStateException("not logged in"));
            return;
        }
        enter(roomId, listener);
    }

    private void enter(String roomId, HttpCallBackListener<String> listener) {
        info(1004);
        if (!ROOMS.contains(roomId)) {
            info(1007);
            listener.fail(1007, new IllegalArgumentException("no artist in room " + roomId));
            return;
        }
        room = roomId;
        info(1005, new Artist(new ArtistData("artist-" + roomId, "Artist of " + roomId, true)));
        info(1008, "live://" + roomId);
        info(1009);
        listener.success(roomId);
    }

    public void doStop() {
        if (room != null) {
            room = null;
            info(4006);
        }
        info(1010);
    }

    public void sendChat(String content, HttpCallBackListener<Result> listener) {
        info(1012);
        Log.i(TAG, "sendChat " + content + " in " + room);
        if (room == null) {
            info(1014);
            listener.fail(1014, new IllegalStateException("not in a room"));
            return;
        }
        info(1013);
        listener.success(new Result(0, content));
    }

    public void sendGift(Gift gift, HttpCallBackListener<Result> listener) {
        info(1015);
        Log.i(TAG, "sendGift " + gift + " in " + room);
        if (room == null) {
            info(1017);
            listener.fail(1017, new IllegalStateException("not in a room"));
            return;
        }
        info(1016);
        listener.success(new Result(0, "gift sent"));
    }

    public void getSchedule(String userId, String platName, String playerName, HttpCallBackListener<String> listener) {
        info(1023);
        StringBuilder schedule = new StringBuilder();
        for (String roomId : ROOMS) {
            schedule.append(schedule.length() > 0 ? ";" : "").append(roomId).append(" artist-").append(roomId);
        }
        info(1024, schedule.toString());
        listener.success(schedule.toString());
    }

    public void setVolume(float volume) {
        Log.i(TAG, "setVolume " + volume);
    }
}
