/*
 * Base class for the Robolectric tests. Before each test it captures System.out, builds
 * MainActivity through its full set-up and idles the main looper, and after each test it restores
 * the console. invoke calls SdkManager from a thread of its own, parses the JSON reply and idles
 * the looper, so work posted to the main thread finishes before assertions run. callbacks and
 * awaitCallbacks scan all output printed so far for InvokeCallBack messages, and logs reads
 * Robolectric's log lines by tag.
 */
package com.brimemex.lingxiao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimemex.lingxiao.sdkmanager.SdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

/**
 * Starts MainActivity as Android does and plays Unity's part: invokes modules by name and reads the
 * UnitySendMessage lines that the Unity stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.ProcessMemory.class, HostShadows.ObbDir.class})
public abstract class MainActivityHarness {
    // Prefix of each InvokeCallBack line; the JSON message follows it and ends just before the
    // last closing parenthesis.
    private static final String INVOKE_CALLBACK = "UnitySendMessage(SdkListener, InvokeCallBack, ";
    // Grows through the whole test and is never cleared, so every scan sees all messages from the
    // start.
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream console;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startActivity() {
        console = System.out;
        // Autoflush is on, so each printed line is in the buffer as soon as println returns.
        System.setOut(new PrintStream(printed, true));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs whatever set-up posted to the main looper, so each test starts from a settled
        // activity.
        idle();
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper now, on the calling thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Makes the call from a thread of its own, as Unity's calls come, and waits for it.
    static <T> T onUnityThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        try {
            return task.get();
        } catch (ExecutionException e) {
            // Rethrows the call's own exception; a cause that is an Error stays wrapped in the
            // ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    protected JSONObject invoke(String module, String func, String json) {
        try {
            // Any failure, including a reply that is not valid JSON, becomes an AssertionError, so
            // the test fails at this call.
            return JSON.parseObject(onUnityThread(() -> SdkManager.getInstance().invoke(module, func, json)));
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            // Idles even on failure, so work posted to the main thread does not carry over into
            // the next call.
            idle();
        }
    }

    protected String sent() {
        return printed.toString();
    }

    // The results of the InvokeCallBack messages with this funcName, in order.
    protected List<JSONObject> callbacks(String funcName) {
        List<JSONObject> results = new ArrayList<>();
        for (String line : sent().split("\n")) {
            if (line.startsWith(INVOKE_CALLBACK)) {
                // result is itself a JSON string inside the message; a message without it yields
                // an empty object, so callbacks that carry no result are still counted.
                JSONObject message = JSON.parseObject(line.substring(INVOKE_CALLBACK.length(), line.lastIndexOf(')')));
                if (funcName.equals(message.getString("funcName"))) {
                    String result = message.getString("result");
                    results.add(result == null ? new JSONObject() : JSON.parseObject(result));
                }
            }
        }
        return results;
    }

    protected List<JSONObject> awaitCallbacks(String funcName, int count) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, idling each time so main-thread
        // callbacks can run. It returns what it has even if there are fewer than count, leaving
        // that check to the caller.
        for (int i = 0; i < 200 && callbacks(funcName).size() < count; i++) {
            Thread.sleep(50);
            idle();
        }
        return callbacks(funcName);
    }

    protected static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    // An implementation of a callback interface that writes down each call as "method[args]".
    @SuppressWarnings("unchecked")
    protected static <T> T recorder(Class<T> type, List<String> calls) {
        // Every method returns null, so the recorder suits interfaces whose methods return void or
        // an object.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args == null ? new Object[0] : args));
                    return null;
                });
    }
}
