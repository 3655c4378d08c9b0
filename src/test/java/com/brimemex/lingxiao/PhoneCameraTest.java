/*
 * Drives the PhoneCamera module through the harness's invoke with a JSON argument string. It then
 * plays the picker or camera app by answering the intent the activity started for a result. Each
 * test checks the request code and intent the module chose, the files it left under dir, and the
 * UnitySendMessage lines recorded by sent(). dir and photo are rebuilt before every test, and
 * photo, a 400x300 JPEG, is the image every pick or capture hands back.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Native graphics make compress and decodeFile encode and decode real pixels, so the widths and
 * heights asserted below come from actual image files.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneCameraTest extends MainActivityHarness {
    private String dir;
    private File photo;

    @Before
    public void makePhoto() throws Exception {
        // The trailing slash lets dir + name give the exact paths the module writes, such as dir +
        // "pic.jpg".
        dir = activity.getExternalFilesDir(null) + "/";
        // The source image sits in the cache, outside dir, so it is never mistaken for the
        // module's output.
        photo = new File(activity.getCacheDir(), "photo.jpg");
        writeImage(photo, 400, 300);
    }

    private static void writeImage(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void takePicture(boolean capture, int iconscale, int maxpixelnum) {
        // The JSON is joined by hand, so dir must hold no quote or backslash. bcapture picks the
        // camera when true and the gallery when false, and target and func become the first two
        // fields of the UnitySendMessage line.
        invoke("PhoneCamera", "TakePicture", "{\"dir\":\"" + dir + "\",\"filename\":\"pic\",\"bcapture\":" + capture + ",\"iconscale\":" + iconscale
                + ",\"maxpixelnum\":" + maxpixelnum + ",\"func\":\"OnPicture\",\"target\":\"Camera\",\"logfunc\":\"Log\"}");
    }

    /**
     * The result goes back for the very intent that was started, then the main looper is drained
     * so any work the module posts from onActivityResult has run before the asserts.
     */
    private void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    @Test
    public void galleryPictureIsScaledToAboutMaxPixels() {
        // A 400x300 source (120000 pixels) with a cap of 10000 comes back as 128x96, 12288 pixels:
        // the 4:3 shape is kept and the size is near the cap, not strictly under it.
        takePicture(false, 0, 10000);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(10101, pick.requestCode);
        answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap saved = BitmapFactory.decodeFile(dir + "pic.jpg");
        assertEquals(128, saved.getWidth());
        assertEquals(96, saved.getHeight());
        assertTrue(sent().contains("UnitySendMessage(Camera, OnPicture, pic)"));

        // A cancelled pick must send nothing: splitting on OnPicture gives one more part than
        // there are matches, so a count of 1 means only the first pick reported.
        takePicture(false, 0, 10000);
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertEquals(1, sent().split("OnPicture").length - 1);
    }

    @Test
    public void cameraAsksForPermissionThenCaptures() throws Exception {
        // The cap of 1000000 is above the source's 120000 pixels, so the captured image keeps its
        // full 400 width.
        takePicture(true, 1, 1000000);
        // Before the grant, the only intent started is the recorded permission request; the
        // assertNull shows the camera is not launched until the answer comes.
        assertEquals(10105, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The grant goes into the shadow application first, so a permission check the module makes
        // inside the callback sees it; 0 in the results is PERMISSION_GRANTED.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(10105, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(10102, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.brimemex.lingxiao.provider", output.getAuthority());

        // Copying the photo to pic_temp.jpg plays the camera writing to EXTRA_OUTPUT; the module
        // then turns it into pic.jpg and deletes the temporary file.
        File temp = new File(dir + "pic_temp.jpg");
        Files.copy(photo.toPath(), temp.toPath());
        answer(capture, Activity.RESULT_OK, null);
        assertEquals(400, BitmapFactory.decodeFile(dir + "pic.jpg").getWidth());
        assertFalse(temp.exists());
        assertTrue(sent().contains("UnitySendMessage(Camera, OnPicture, pic)"));
    }

    private void takeVideo(boolean capture, int maxsize) {
        invoke("PhoneCamera", "TakeVideo", "{\"dir\":\"" + dir + "\",\"filename\":\"clip\",\"bcapture\":" + capture + ",\"func\":\"OnVideo\","
                + "\"target\":\"Camera\",\"logfunc\":\"Log\",\"quality\":1,\"maxsize\":" + maxsize + ",\"maxduration\":30}");
    }

    @Test
    public void capturedVideoGetsAThumbnailAndTooLargeAPickIsRefused() throws Exception {
        takeVideo(true, 5000000);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(5000000L, capture.intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
        // The camera's file is faked with 64 bytes, and the shadow retriever is given a 1920x1080
        // frame at time 1 for that path so a thumbnail can be taken.
        Files.write(new File(dir + "clip.mp4").toPath(), new byte[64]);
        ShadowMediaMetadataRetriever.addFrame(dir + "clip.mp4", 1, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        answer(capture, Activity.RESULT_OK, null);
        // The message text is a status digit and then the file name, with 1 when the video was
        // kept.
        assertTrue(sent().contains("UnitySendMessage(Camera, OnVideo, 1clip.mp4)"));
        Bitmap thumbnail = BitmapFactory.decodeFile(dir + "clip.mp4.png");
        // The frame is scaled to a height of 256, and 1920 * 256 / 1080 = 455.1 gives the 455
        // width; the thumbnail's path is the video's with ".png" added.
        assertEquals(455, thumbnail.getWidth());
        assertEquals(256, thumbnail.getHeight());

        File picked = new File(activity.getCacheDir(), "holiday.3gp");
        Files.write(picked.toPath(), new byte[100]);
        // A limit of 10 bytes against a 100-byte file makes the pick too large: the reply starts
        // with 0, keeps the picked file's .3gp extension, and nothing is copied into dir.
        takeVideo(false, 10);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(sent().contains("UnitySendMessage(Camera, OnVideo, 0clip.3gp)"));
        assertFalse(new File(dir + "clip.3gp").exists());
    }

    @Test
    public void aPickedVideoIsMeasuredOnDiskAndOneWithNoPathFails() throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "holiday.3gp");
        Uri video = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = activity.getContentResolver().openOutputStream(video)) {
            out.write(new byte[100]);
        }
        // A provider's stream, like a pipe's, may have no bytes ready before the first read.
        shadowOf(activity.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[100]) {
            @Override
            public synchronized int available() {
                return 0;
            }
        });
        // The 100-byte size is over the limit of 10 even though available() reports 0, so the
        // refusal rests on the size of the file itself.
        takeVideo(false, 10);
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().setData(video));
        assertTrue(sent().contains("UnitySendMessage(Camera, OnVideo, 0clip.3gp)"));
        assertFalse(new File(dir + "clip.3gp").exists());

        // A content URI with no file behind it fails with 0 and the mp4 extension.
        Uri noPath = Uri.parse("content://picker/video/8");
        takeVideo(false, 10);
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().setData(noPath));
        assertTrue(sent().contains("UnitySendMessage(Camera, OnVideo, 0clip.mp4)"));
    }

    @Test
    public void notifyAlbumBroadcastsTheScan() {
        // The target path becomes the file URI of a media-scanner broadcast; get(0) expects it to
        // be the test's first broadcast.
        invoke("PhoneCamera", "NotifyAlbum", "{\"target\":\"/sdcard/DCIM/pic.jpg\"}");
        Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/DCIM/pic.jpg", scan.getDataString());
    }
}
