/*
 * Launches the camera or gallery for a picture or video through the host activity and, when the
 * result comes back, writes the output file and reports to a receiver through UnitySendMessage.
 * TakePicture and TakeVideo store the request parameters in fields of the shared instance and then
 * start the activity. onActivityResult reads those fields back, so a new call made before a result
 * arrives overwrites the pending request's state. Pictures pass through PostProcessImage, which
 * downscales them and saves a JPEG. Videos may be copied, and then get a PNG thumbnail. Init must
 * run first, since the other instance methods use mContext.
 */
package com.brimemex.lingxiao.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.MyFileProvider;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

public class PhoneCamera extends SdkModuleBase {
    /**
     * Request codes that onActivityResult dispatches on. CodeTakeIcon replaces CodeTakePicture
     * when iconscale is positive, and CodeCameraPermission tags the runtime camera permission
     * request.
     */
    final static int CodeTakePicture = 10101 ;
    final static int CodeTakeIcon =  10102 ;
    final static int CodeClipPicture = 10103;
    final static int CodeTakeVideo = 10104 ;
    final static int CodeCameraPermission = 10105;
    private String func;
    private Intent intent;
    private MainActivity mContext = null ;
    /**
     * Receiver and method name passed to UnitySendMessage when a request completes.
     */
    private String target , logfunc;
    private String filename;
    private String dir;
    /**
     * Temporary file that the camera writes a captured picture into. PostProcessImage reads it
     * back, and onActivityResult deletes it after saving to path.
     */
    private String pathtemp;
    /**
     * Final output file: the processed JPEG for pictures, or the recorded or copied video for
     * videos, which also gets a thumbnail at path plus ".png".
     */
    private String path;
    /**
     * True for camera capture, false for a gallery pick. It also chooses PostProcessImage's input
     * and decides whether the temp file is deleted.
     */
    private boolean bcapture;
    private Uri uritemp;
    private int iconscale;
    private Uri uri;
    /**
     * Limit whose unit depends on the request: a pixel count for pictures (from maxpixelnum), or a
     * byte count for videos.
     */
    private int maxsize;
    /**
     * Kept so that onRequestPermissionsResult can relaunch the capture under the same code
     * TakePicture chose.
     */
    private int requestcode;
    private static PhoneCamera instance ;

    /**
     * Lazily created single instance shared by all callers, so its fields hold the state of the
     * latest request.
     */
    public static PhoneCamera GetInstance() {
        if (instance == null) {
            instance = new PhoneCamera();
        }
        return  instance;
    }

    @Override
    public  void init(String sdkName, MainActivity context) {
        super.init(sdkName, context);
        Init(context);
    }

    /**
     * Set to takePhotoState or getVideoState by the last request, and -1 before any request.
     * onRequestPermissionsResult relaunches only for takePhotoState.
     */
    private int currentState = -1 ;
    static final int takePhotoState = 1;
    static final int getVideoState = 2 ;
    public void Init (MainActivity context) {
        mContext = context ;
    }

    /**
     * Unpacks a parameter map in which the key "maxpixelnum" becomes maxsize. A missing
     * "bcapture", "iconscale" or "maxpixelnum" throws NullPointerException on unboxing.
     */
    public void TakePicture (Map<String , Object> params) {

        TakePicture(
                (String)params.get("dir") ,
                (String)params.get("filename"),
                (Boolean) params.get("bcapture"),
                (int)params.get("iconscale"),
                (int)params.get("maxpixelnum"),
                (String)params.get("func"),
                (String) params.get("target") ,
                (String) params.get("logfunc")
        ) ;
    }

    /**
     * Same unpacking for video, where "maxsize" is a byte limit. The int and Boolean keys must all
     * be present, or unboxing throws.
     */
    public void TakeVideo (Map<String , Object> params) {

        TakeVideo(
                (String)params.get("dir") ,
                (String)params.get("filename"),
                (Boolean) params.get("bcapture"),
                (String)params.get("func"),
                (String) params.get("target") ,
                (String) params.get("logfunc"),
                (int)params.get("quality"),
                (int)params.get("maxsize"),
                (int)params.get("maxduration")


        ) ;
    }
    public void NotifyAlbum(Map<String , Object> params)
    {
        Uri data = Uri.parse("file://" + ((String)params.get("target")));
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,data));
    }
    /**
     * All diagnostics go through the host activity's LogPhone.
     */
    private void print (String str) {
        mContext.LogPhone(str);
    }
    public void TakePicture (String dir, String filename, boolean bcapture, int iconscale, int maxpixelnum , String func, String target, String logfunc) {
            this.dir = dir ;
            this.filename = filename ;
            this.bcapture = bcapture ;
            this.iconscale = iconscale ;
            maxsize = maxpixelnum ;
            this.func = func ;
            this.target = target ;
            this.logfunc = logfunc ;
            currentState = takePhotoState;
            print("进入TakePicture");
            // dir is concatenated as is, so it must end with a separator. For example, dir "/a/"
            // with filename "p" gives "/a/p_temp.jpg" for the camera and "/a/p.jpg" for the
            // processed result.
            pathtemp = dir + filename + "_temp.jpg";
            path = dir + filename + ".jpg";
            uritemp =  Uri.parse("file://" + pathtemp);
            uri = Uri.parse("file://" + path) ;
            print(uritemp.toString());
            print(uri.toString());

            // Both codes lead to the same PostProcessImage call and the same callback in
            // onActivityResult.
            requestcode = 0 < iconscale ? CodeTakeIcon : CodeTakePicture;
            if (bcapture) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    // 检查该权限是否已经获取
                    int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                    // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // 如果没有授予该权限，就去提示用户请求
                        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA} ,CodeCameraPermission);
                        // Nothing is launched yet. onRequestPermissionsResult starts the capture
                        // once CAMERA is granted, reusing the fields set above.
                        return;
                    }
                        Uri imageUri = MyFileProvider.getUriForFile(mContext, mContext.getPackageName() +".provider", new File(pathtemp));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        // setFlags replaces any earlier flags, and write access is then added so
                        // the camera app can fill the temp file.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }else{
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritemp) ;
                    }
            }else{
                // Gallery pick. The chosen image's URI comes back in the result intent, and
                // PostProcessImage reads it from there.
                intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , "image/*" );
            }
            print("启动activity");
            mContext.startActivityForResult(intent, requestcode);
    }
    /**
     * Records or picks a video. When recording, the camera writes directly to path, with no temp
     * file and no runtime permission check. The quality, byte-size and duration limits go only to
     * the recording intent.
     */
    public void TakeVideo (String dir, String filename, boolean bcapture,  String func, String target, String logfunc,int quality,int maxsize,int maxduration) {
        this.dir = dir ;
        this.filename = filename ;
        this.bcapture = bcapture ;
        this.func = func ;
        this.target = target ;
        this.logfunc = logfunc ;
        this.maxsize = maxsize ;
        currentState = getVideoState;
        print("进入TakePicture");
        requestcode = CodeTakeVideo;
        if (bcapture) {
            // path is set here only for recording. For a pick, onActivityResult builds it from dir
            // and the picked file's extension.
            path = dir+filename+".mp4" ;
            uri = Uri.parse("file://"+path) ;
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
            // EXTRA_SIZE_LIMIT takes a long byte count, hence the cast.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) maxsize);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxduration);
            if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Uri imageUri = MyFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(path));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }else{
                intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            }
        }else{
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI , "video/*" );
        }
        print("启动activity");
        mContext.startActivityForResult(intent, requestcode);
    }

    /**
     * Decodes the captured temp image or the picked image in full, downscales it toward maxsize
     * pixels, and overwrites path with a quality-100 JPEG. Any failure, such as a stream that
     * decodes to null, is caught and printed, and the caller still sends its callback.
     */
    private void PostProcessImage (Intent data) {
        try {
            print("拍照完成或相册选择完成。");
            long starttick1 = System.currentTimeMillis();
            InputStream pstream = mContext.getContentResolver().openInputStream(bcapture ? uritemp : data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(pstream);
            pstream.close();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            print("阶段1\t"+(System.currentTimeMillis() - starttick1));
            long starttick2 = System.currentTimeMillis();
            // Example: a 4000x3000 image is 12,000,000 pixels. Against a maxsize of 1,000,000 it
            // exceeds the 1,200,000 threshold, so scale = sqrt(12) ≈ 3.464.
            if (width * height > maxsize * 1.2f) {   // 判断缩放，如果实际尺寸超过设定的20%以上，则缩放
                // Dividing each side by the square root of the pixel ratio brings the area to
                // about maxsize while keeping the aspect ratio.
                float scale = (float) Math.sqrt(width * height / (float) maxsize) ;
                float whratio = width / (float) height ;
                int scaledWidth, scaledHeight;
                if (whratio > 1) {      // 宽大于高
                    scaledWidth = (int) (width / scale);
                    // The longer side is rounded up to a multiple of 64. For example, 4000 / 3.464
                    // gives 1154, which rounds to 1216. The height is then (int)(1216 / 1.333 +
                    // 0.5) = 912, so the result can end slightly above maxsize.
                    scaledWidth = (scaledWidth + 63) / 64 * 64;     // 64对齐处理
                    scaledHeight = (int) (scaledWidth / whratio + 0.5f);
                    if (scaledHeight < 1) {      // 对最小值做保护
                        scaledHeight = 1;
                    }
                } else {
                    // Square and portrait images align the height instead and derive the width
                    // from the ratio.
                    scaledHeight = (int) (height / scale);
                    scaledHeight = (scaledHeight + 63) / 64 * 64;
                    scaledWidth = (int) (scaledHeight * whratio + 0.5f);
                    if (scaledWidth < 1) {
                        scaledWidth = 1;
                    }
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                print("缩放完成 scale = " + scale);
            } else {
                print("无需缩放");
            }
            print("阶段2\t"+(System.currentTimeMillis() - starttick2));
            long starttick3 = System.currentTimeMillis();
   
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // 将处理过的图片压缩为jpg格式，如果要原样返回的话改为png
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            print("阶段3\t"+(System.currentTimeMillis() - starttick3));
            long starttick4 = System.currentTimeMillis();
            // The stream below opens with append false, so an existing file at path is
            // overwritten.
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }
            try (FileOutputStream ps = new FileOutputStream(f, false)) {
                ps.write(os.toByteArray());
            }
            print("存图成功");
            print("阶段4\t"+(System.currentTimeMillis() - starttick4));
            long starttick5 = System.currentTimeMillis();

            print("阶段5\t"+(System.currentTimeMillis() - starttick5));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Dispatches on the request code. Each branch reads the fields stored by the request that
     * launched the activity.
     */
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any code other than RESULT_OK counts as a cancel, and no callback is sent.
        if (requestCode == CodeTakePicture) {
            // 拍照功能或相册功能
            if (resultCode != Activity.RESULT_OK) {
                print("取消拍照或相册选择 code= " + resultCode) ;
            }else{
                PostProcessImage(data);
                // Only a capture made a temp file. It is removed once PostProcessImage returns,
                // whether or not saving succeeded.
                if (bcapture) {
                    File tempfile = new File(pathtemp) ;
                    tempfile.delete() ;
                }
                // The message is the bare filename; the saved file is that name plus ".jpg" in
                // dir.
                mContext.UnitySendMessage(target, func, filename);
            }
        }
        if (requestCode == CodeTakeIcon) {
            // 拍照功能或相册功能
            if (resultCode != Activity.RESULT_OK) {
                print("取消拍照 code= " + resultCode) ;
            }else{
                print("暂时没有剪裁功能");
                PostProcessImage(data);
                if (bcapture) {
                    File tempfile = new File(pathtemp) ;
                    tempfile.delete() ;
                }

                mContext.UnitySendMessage(target, func, filename);
            }
        }
        if (requestCode == CodeClipPicture) {
            // 剪裁功能，暂时不做
            if (resultCode != Activity.RESULT_OK) {
                print("取消剪裁code= " + resultCode) ;
            }else{
                print("剪裁完成");
                if (bcapture) {
                    File tempfile = new File(pathtemp) ;
                    tempfile.delete() ;
                }
                print("将要调用" + target + "." + func);
                mContext.UnitySendMessage(target, func, filename);
                print("回调完成");
            }
        }

        // The message sent is status + finalname, for example "1clip.mp4" after a recording, or
        // "0clip.mp4" when a picked video was not copied.
        if (requestCode == CodeTakeVideo) {
            // 拍摄功能或视频选择功能
            if (resultCode != Activity.RESULT_OK) {
                print("取消拍摄或视频选择 code= " + resultCode) ;
            }else{
                print("拍摄或视频选择完成。");
                // Sets the first character of the callback: '1', changed to '0' when a picked video
                // is too large to copy, or its copy fails.
                char status = '1' ;
                String finalname = filename+".mp4" ;
                if(!bcapture) {
                    // This request's own target, so that a pick that is not copied makes no
                    // thumbnail from an earlier request's video.
                    path = dir + finalname ;
                    try {
                        Uri selectedVideo = data.getData();

                        // Resolves the picked URI to a filesystem path, which is needed both for
                        // the extension and for the size check.
                        String realPath = getRealFilePath(mContext.getBaseContext(), selectedVideo);
                        print("realname is " + realPath);
                        // Keeps the picked file's extension, so "/x/clip.3gp" gives
                        // filename+".3gp". A null path, or one with no dot, throws here; the catch
                        // then leaves finalname ending in ".mp4" and sets the status to '0'.
                        int startindex = realPath.lastIndexOf('.') ;
                        print("startindex is " + startindex);
                        String extension = realPath.substring(startindex) ;
                        finalname = filename+extension ;
                        // 将所选视频复制到目标目录，超过maxsize时不复制
                        InputStream pstream = mContext.getContentResolver().openInputStream(data.getData());
                        // The picked file's size decides; the stream's available() counts only the
                        // bytes readable without blocking.
                        if (new File(realPath).length()  > maxsize) {
                            // The video is too large, so nothing is copied. path keeps the ".mp4"
                            // name set above, while finalname carries the picked extension.
                            status = '0' ;
                        } else {
                            // The copy uses the picked extension, so the thumbnail below is read
                            // from this copy.
                            path = dir + finalname ;
                            print ("将要进行文件复制 path = " + path);
                            File f = new File(path);
                            if (!f.exists()) {
                                f.createNewFile();
                            }
                            FileOutputStream ps = new FileOutputStream(f, false);
                            // Streams the video in 100 KB chunks. read returns -1 at the end of
                            // the stream, which ends the loop.
                            byte[] buff = new byte[100 * 1024];// 100K的缓冲区
                            int readLength = 0;
                            //一边读一边写
                            while ((readLength = pstream.read(buff)) > 0) {
                                ps.write(buff, 0, readLength);
                            }

                            ps.close();
                        }
                        pstream.close();
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                        status = '0' ;
                    }

                }
                //生成视频缩略图
                try {
                    // Builds the thumbnail from path. A failure here, such as no file at path, is
                    // printed and leaves status unchanged.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(path);
                    Bitmap pBitmap = media.getFrameAtTime();
                    media.release();
                    print("原先宽度是" + pBitmap.getWidth());
                    // Scales the shorter side to 256 and keeps the ratio. For example, 1920x1080
                    // gives (int)(256 / 1080 * 1920) = 455, so the thumbnail is 455x256.
                    if (pBitmap.getWidth() > pBitmap.getHeight()) {
                        pBitmap = Bitmap.createScaledBitmap(pBitmap, (int) (256f / pBitmap.getHeight() * pBitmap.getWidth()), 256, true);
                    } else {
                        pBitmap = Bitmap.createScaledBitmap(pBitmap, 256, (int) (256f / pBitmap.getWidth() * pBitmap.getHeight()), true);
                    }
                    ByteArrayOutputStream os1 = new ByteArrayOutputStream();
                    pBitmap.compress(Bitmap.CompressFormat.PNG, 100, os1);
                    // The thumbnail is written next to the video with ".png" appended, for example
                    // "/a/clip.mp4.png".
                    File f = new File(path+".png");
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    FileOutputStream ps1 = new FileOutputStream(f, false);
                    ps1.write(os1.toByteArray());
                    ps1.close();
                } catch (Exception e2)
                {
                    e2.printStackTrace();
                }
                print("将要调用" + target + "." + func);
                mContext.UnitySendMessage(target, func, status + finalname);
                print("回调完成");
            }
        }
    }

    /**
     * Handles only the camera permission request. On a grant, it rebuilds the same FileProvider
     * capture intent as TakePicture from the stored pathtemp and requestcode. A denial, or a
     * getVideoState request, launches nothing and sends no callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        print("on request permission result , request code :  " + requestCode);
        if (requestCode == CodeCameraPermission)
        {
            // Only one permission was requested, so the first result decides.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (currentState) {
                    case takePhotoState:
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri imageUri = MyFileProvider.getUriForFile(mContext, mContext.getPackageName() +".provider", new File(pathtemp));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        print("启动activity");
                        mContext.startActivityForResult(intent, requestcode);
                        break;
                }

            }
        }
    }

    //有些时候文件管理器返回的uri地址是以file://  content://开头的,需要做不同的处理获得真实地址

    public static String getRealFilePath(final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals(scheme) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals(scheme) ) {
            // The images data column constant is the data column that MediaStore columns share, so
            // a MediaStore video URI resolves the same way.
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }
}
