/*
 * Robolectric shadows, registered through the harness's @Config, that answer ActivityManager's
 * per-process memory query and a context's getObbDir the way a device would.
 */
package com.brimemex.lingxiao;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * What a device answers and Robolectric does not: the app's own process memory and its OBB folder.
 */
public class HostShadows {

    /** The JVM's own heap use, in kB, as a device reports its process's memory. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Every pid gets a fresh MemoryInfo holding the same figure, and an empty pids array
            // gives an empty result.
            Runtime runtime = Runtime.getRuntime();
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Used heap is total minus free JVM memory, divided by 1024 to give kB; for
                // example, 64 MiB in use gives 65536.
                infos[i].dalvikPrivateDirty = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
                // PSS is set to the same figure, so a PSS read reports the heap in use as well.
                infos[i].dalvikPss = infos[i].dalvikPrivateDirty;
            }
            return infos;
        }
    }

    /** Android/obb/<package> on external storage, whose parent a device always has. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ObbDir extends ShadowContextImpl {
        @RealObject
        private Context context;

        @Implementation
        protected File getObbDir() {
            File obbRoot = new File(Environment.getExternalStorageDirectory(), "Android/obb");
            // Only the shared Android/obb folder is created here; the package's own folder is not.
            obbRoot.mkdirs();
            return new File(obbRoot, context.getPackageName());
        }
    }
}
