/*
 * Runs AliYunSDK's upload and download paths end to end against a local object-storage server,
 * OssServer, started on a free port before each test and stopped after it. Each test writes a
 * small save file and initialises the module with an endpoint pointing at that server and the
 * bucket "saves". It then checks the callbacks the module sends and the bytes that end up on the
 * server or on disk. In every case checked, result 0 means success and 5 a failed transfer.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brimemex.lingxiao.common.AliYunSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import localoss.OssServer;

public class AliYunTest extends MainActivityHarness {
    private int port;
    private File upload;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick any free port. start returns it, and the endpoint is built
        // from it.
        port = OssServer.getInstance().start(0);
        upload = new File(activity.getFilesDir(), "save.dat");
        Files.write(upload.toPath(), "level=12;gold=300".getBytes(StandardCharsets.UTF_8));
        invoke("AliYunSDK", "InitAliYunByData", "{\"accessKeyId\":\"id\",\"secretKeyId\":\"secret\",\"endPoint\":\"http://127.0.0.1:"
                + port + "\",\"bucket\":\"saves\"}");
    }

    @After
    public void stopServer() {
        OssServer.getInstance().stop();
    }

    /**
     * Fetches an object by plain HTTP GET on /bucket/key, so bytes are compared without going
     * through the module.
     */
    private byte[] onServer(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Collects funcName callbacks through awaitCallbacks, asserts there are exactly count of them,
     * and returns the last. count must be at least 1.
     */
    private JSONObject await(String funcName, int count) throws InterruptedException {
        List<JSONObject> results = awaitCallbacks(funcName, count);
        assertEquals(count, results.size());
        return results.get(count - 1);
    }

    @Test
    public void uploadsReachTheServer() throws Exception {
        invoke("AliYunSDK", "UploadFile", "{\"key\":\"players/p1.dat\",\"filePath\":\"" + upload + "\"}");
        JSONObject result = await("aliyun_upload", 1);
        assertEquals("players/p1.dat", result.getString("key"));
        assertEquals(0, result.getIntValue("result"));
        assertArrayEquals(Files.readAllBytes(upload.toPath()), onServer("/saves/players/p1.dat"));

        // UpLoadFileBucket names its own bucket in place of "saves" from init. Its answer is the
        // second aliyun_upload callback.
        invoke("AliYunSDK", "UpLoadFileBucket", "{\"bucket\":\"shots\",\"key\":\"s.dat\",\"filePath\":\"" + upload + "\"}");
        assertEquals(0, await("aliyun_upload", 2).getIntValue("result"));
        assertArrayEquals(Files.readAllBytes(upload.toPath()), onServer("/shots/s.dat"));
    }

    @Test
    public void uploadBeforeInitSendsNothing() throws Exception {
        // Clearing the private oss field by reflection puts the singleton back into its
        // uninitialised state, even though @Before initialised it. invoke still answers code 0,
        // but the module only logs the expected line and sends no callback.
        Field oss = AliYunSDK.class.getDeclaredField("oss");
        oss.setAccessible(true);
        oss.set(AliYunSDK.GetInstance(), null);
        assertEquals(0, invoke("AliYunSDK", "UploadFile", "{\"key\":\"k\",\"filePath\":\"" + upload + "\"}").getIntValue("code"));
        assertTrue(logs("appdev_android_log").contains("阿里云未初始化就上传"));
        assertTrue(callbacks("aliyun_upload").isEmpty());
    }

    @Test
    public void refusedUploadAnswersFive() throws Exception {
        // With the server stopped, the connection fails. The module answers result 5 and still
        // echoes the key.
        OssServer.getInstance().stop();
        invoke("AliYunSDK", "UploadFile", "{\"key\":\"k.dat\",\"filePath\":\"" + upload + "\"}");
        JSONObject result = await("aliyun_upload", 1);
        assertEquals("k.dat", result.getString("key"));
        assertEquals(5, result.getIntValue("result"));
    }

    @Test
    public void downloadWritesTheGivenFile() throws Exception {
        invoke("AliYunSDK", "UploadFile", "{\"key\":\"d/save.dat\",\"filePath\":\"" + upload + "\"}");
        await("aliyun_upload", 1);
        File target = new File(activity.getCacheDir(), "restored.dat");
        // Called directly rather than through invoke, with the bucket passed explicitly.
        AliYunSDK.GetInstance().DownloadFile("saves", "d/save.dat", target.getPath(), true);
        JSONObject result = await("aliyun_download", 1);
        assertEquals("d/save.dat", result.getString("key"));
        assertEquals(0, result.getIntValue("result"));
        assertArrayEquals(Files.readAllBytes(upload.toPath()), Files.readAllBytes(target.toPath()));

        // A key that is not on the server and a target whose parent folder does not exist both
        // give result 5. They arrive as the second and third download callbacks.
        AliYunSDK.GetInstance().DownloadFile("saves", "missing.dat", target.getPath(), true);
        assertEquals(5, await("aliyun_download", 2).getIntValue("result"));

        AliYunSDK.GetInstance().DownloadFile("saves", "d/save.dat", new File(activity.getCacheDir(), "no-folder/save.dat").getPath(), true);
        assertEquals(5, await("aliyun_download", 3).getIntValue("result"));
    }
}
