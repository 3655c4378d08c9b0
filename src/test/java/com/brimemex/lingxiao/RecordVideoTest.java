package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class RecordVideoTest extends MainActivityHarness {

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
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        Button record = find(dialog.getWindow().getDecorView(), Button.class);
        assertEquals(drawable("video_start"), shadowOf(record.getBackground()).getCreatedFromResId());

        record.performClick();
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
}
