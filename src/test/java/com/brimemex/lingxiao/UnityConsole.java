/*
 * Replays calls from a text file against a launched MainActivity under Robolectric, printing each
 * line and then its result or failure. A line is a name, a method and optional JSON. A plain name
 * goes to SdkManager's invoke, a dotted name goes to callClass, which finds an instance and a
 * method by name and argument count, and "wait" sleeps. The main looper is drained after every
 * line, so work posted by one call has run before the next.
 */
package com.brimemex.lingxiao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.brimemex.lingxiao.sdkmanager.SdkManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The Unity stand-in console: starts MainActivity, then plays the calls of the file named by -Dcalls, a
 * line at a time, as Unity would make them. Run with: mvn -q test -Dtest=UnityConsole -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.ProcessMemory.class, HostShadows.ObbDir.class})
public class UnityConsole {

    @Test
    public void run() throws Exception {
        // Robolectric's log goes to standard output, so module logs interleave with the printed
        // calls.
        ShadowLog.stream = System.out;
        // setup takes the activity through create, start and resume before any line is played.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // At most three parts, so the JSON keeps its own spaces. A one-word line has no
            // parts[1], and the index error is caught and printed as a failure.
            String[] parts = line.split("\\s+", 3);
            String args = parts.length > 2 ? parts[2] : null;
            try {
                if (parts[0].equals("wait")) {
                    Thread.sleep(Long.parseLong(parts[1]));
                } else if (parts[0].contains(".") && !isProjectClass(parts[0])) {
                    System.out.println("refused: " + parts[0]);
                } else {
                    System.out.println(parts[0] + "." + parts[1] + MainActivityHarness.onUnityThread(() -> parts[0].contains(".")
                            ? " returned " + callClass(parts[0], parts[1], args)
                            : " -> " + SdkManager.getInstance().invoke(parts[0], parts[1], args)));
                }
                idle();
            } catch (Exception e) {
                // For reflective calls this prints the exception the called method threw, not the
                // wrapping InvocationTargetException.
                System.out.println("failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    // Class lines reach only the project's own packages and the local OSS server.
    private static boolean isProjectClass(String className) {
        return className.startsWith("com.brimemex.lingxiao.") || className.startsWith("com.wellevia.function.")
                || className.equals("localoss.OssServer");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The class's getInstance()/GetInstance() (for the activity, the one Unity holds), then the method of that name
    // taking as many arguments as the JSON array holds.
    private static Object callClass(String className, String methodName, String json) throws Exception {
        Class<?> cls = Class.forName(className);
        // The activity Unity holds is the target when it is of the class. A getInstance or
        // GetInstance getter replaces it, and with neither the target stays the activity or null.
        Object target = cls.isInstance(UnityPlayer.currentActivity) ? UnityPlayer.currentActivity : null;
        for (String getter : new String[]{"getInstance", "GetInstance"}) {
            try {
                target = cls.getMethod(getter).invoke(null);
                break;
            } catch (NoSuchMethodException ignored) {
                // try the other spelling
            }
        }
        JSONArray values = json == null ? new JSONArray() : JSON.parseArray(json);
        // getMethods has no fixed order, so among overloads with the same argument count any one
        // may be chosen.
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != values.size()) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // An interface parameter still takes a slot in the JSON array but is passed a
                // printing proxy. A method taking two strings and a callback needs three values,
                // such as ["a","k",null].
                params[i] = types[i].isInterface() ? printingProxy(types[i]) : values.getObject(i, types[i]);
            }
            return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, params);
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + values.size() + " arguments");
    }

    private static Object printingProxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's own methods are answered here, so equals, hashCode and toString on the
            // proxy print nothing.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            System.out.println(type.getSimpleName() + "." + method.getName() + Arrays.toString(args == null ? new Object[0] : args));
            return null;
        });
    }
}
