/*
 * Tests the video recorder dialog that MainActivity.RecordVideo opens, with Robolectric shadows in
 * place of the device's recorder and camera. openRecorder shows the dialog and runs its surface
 * callback by hand. The tests then tap the record button, press back or destroy the surface,
 * checking recorder states, the button's drawable, the screen brightness and whether the dialog is
 * still shown. DeviceRecorder keeps static state that every test shares, so tests that read made
 * clear it first, and the failure test resets failing when done.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The class-level Config installs DeviceRecorder for every test; aCameraInUseClosesTheRecorder
 * adds CameraInUse on top of it.
 */
@Config(shadows = RecordVideoTest.DeviceRecorder.class)
public class RecordVideoTest extends MainActivityHarness {

    /** A device's recorder: stop throws unless it records, and the step named in failing throws. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * The name of the step that throws; null, the default, matches no step, since
         * step.equals(null) is false.
         */
        static String failing;
        static final List<ShadowMediaRecorder> made = new ArrayList<>();

        private static void fails(String step) {
            if (step.equals(failing)) {
                throw new IllegalStateException(step + " failed");
            }
        }

        @Implementation
        protected void setAudioSource(int source) {
            // The recorder is added before the failure check, so one that fails on its first call
            // still shows up in made and its release can be checked.
            made.add(this);
            fails("setAudioSource");
            super.setAudioSource(source);
        }

        @Implementation
        protected void start() {
            fails("start");
            super.start();
        }

        @Implementation
        protected void stop() {
            fails("stop");
            // Mirrors a device on which stopping a recorder that never started throws
            // IllegalStateException.
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("stop called in state " + getState());
            }
            super.stop();
        }
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every open throws, as on a device where another app holds the camera, so the dialog
            // cannot start its preview.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * The dialog is itself the SurfaceHolder.Callback, so surfaceCreated is called with the
     * preview's holder to run its setup, then the looper is drained. The dialog must be shown
     * before that call but may be closed after it, as with a camera in use.
     */
    private Dialog openRecorder() {
        activity.RecordVideo("/sdcard/video/", "clip.mp4");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SurfaceView preview = find(dialog.getWindow().getDecorView(), SurfaceView.class);
        ((SurfaceHolder.Callback) dialog).surfaceCreated(preview.getHolder());
        idle();
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && !(view instanceof Button && ((Button) view).getText().length() > 0)) {
            return (T) view;
        }
        // The instanceof test in the loop condition makes a plain View run zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int drawable(String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    @Test
    public void firstTapRecordsToThePathAndSecondStopsAndCloses() throws Exception {
        Dialog dialog = openRecorder();
        // The window is at full brightness, 1, while the recorder is open, and back at -1, no
        // override, once it closes.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        Button record = find(dialog.getWindow().getDecorView(), Button.class);
        assertEquals(drawable("video_start"), shadowOf(record.getBackground()).getCreatedFromResId());

        record.performClick();
        // The recorder is read from the dialog's private field "mediarecorder" by reflection, so
        // renaming that field breaks this test.
        Field recorderField = dialog.getClass().getDeclaredField("mediarecorder");
        recorderField.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) recorderField.get(dialog);
        assertEquals("/sdcard/video/clip.mp4", shadowOf(recorder).getOutputPath());
        assertEquals(drawable("video_ending"), shadowOf(record.getBackground()).getCreatedFromResId());

        record.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void backClosesTheRecorder() {
        Dialog dialog = openRecorder();
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailingRecorderIsReleasedAndTheNextTapCloses() {
        // A recorder that cannot take the microphone twice, one that cannot start, one stopped before it has data.
        try {
            // For each failing step, after the first tap every recorder made must be recording or
            // released, never left half set up. After the second tap the dialog must be gone and
            // all of them released.
            for (String step : new String[]{"setAudioSource", "start", "stop"}) {
                DeviceRecorder.failing = step;
                DeviceRecorder.made.clear();
                Dialog dialog = openRecorder();
                Button record = find(dialog.getWindow().getDecorView(), Button.class);
                record.performClick();
                for (ShadowMediaRecorder recorder : DeviceRecorder.made) {
                    int state = recorder.getState();
                    assertTrue(step, state == ShadowMediaRecorder.STATE_RECORDING || state == ShadowMediaRecorder.STATE_RELEASED);
                }
                record.performClick();
                idle();
                assertFalse(step, dialog.isShowing());
                for (ShadowMediaRecorder recorder : DeviceRecorder.made) {
                    assertEquals(step, ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
                }
            }
        } finally {
            DeviceRecorder.failing = null;
        }
    }

    @Test
    public void leavingWhileRecordingFinishesTheRecording() {
        DeviceRecorder.made.clear();
        Dialog dialog = openRecorder();
        find(dialog.getWindow().getDecorView(), Button.class).performClick();
        SurfaceView preview = find(dialog.getWindow().getDecorView(), SurfaceView.class);
        ((SurfaceHolder.Callback) dialog).surfaceDestroyed(preview.getHolder());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.made.get(0).getState());
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void aCameraInUseClosesTheRecorder() {
        assertFalse(openRecorder().isShowing());
    }
}
