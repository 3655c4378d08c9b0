/*
 * Wraps an OSS object-storage client for uploads and downloads requested by the host app, and
 * reports each outcome back through unityInvokeCallback. After init has stored MainActivity,
 * InitAliYunByData must build the client and remember a default bucket before any transfer.
 * UploadFile sends to that default bucket, UpLoadFileBucket to a named one, and DownloadFile reads
 * an object into a local file. The Map overloads unpack named entries and forward them to the
 * typed methods. Transfers run asynchronously, and their callbacks send an aliyun_upload or
 * aliyun_download message holding the object key and a result of 0 on success or 5 on failure.
 */
package com.brimemex.lingxiao.common;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AliYunSDK extends SdkModuleBase {

    /**
     * Stays null until InitAliYunByData runs; UpLoadFileBucket checks for this before uploading.
     */
    private OSS oss;

    private static AliYunSDK instance = null;

    /**
     * Creates one shared instance on the first call and returns that same instance afterwards.
     */
    public static AliYunSDK GetInstance() {
        if (instance == null) {
            instance = new AliYunSDK();
        }
        return instance;
    }

    /**
     * Default bucket for UploadFile, set by InitAliYunByData.
     */
    private String bucketName;

    /**
     * Set by init. InitAliYunByData and all logging use it, so init has to run first.
     */
    private MainActivity mContext = null;

    @Override
    public void init(String moduleName, MainActivity uiActivity) {
        super.init(moduleName, uiActivity);
        Init(uiActivity);
    }

    void Init(MainActivity context) {
        mContext = context;
        _Init();
    }

    /**
     * Reads accessKeyId, secretKeyId, endPoint and bucket from the map and casts each to String; a
     * missing key is passed on as null.
     */
    public void InitAliYunByData(Map<String,Object> valuePair) {
        InitAliYunByData((String) valuePair.get("accessKeyId"),(String)valuePair.get("secretKeyId"),(String)valuePair.get("endPoint"),(String)valuePair.get("bucket"));
    }
    public void UpLoadFileBucket(Map<String,Object> valuePair) {
        UpLoadFileBucket((String)valuePair.get("bucket"), (String)valuePair.get("key"), (String)valuePair.get("filePath"));
    }
    public void UploadFile(Map<String,Object> valuePair) {
        UploadFile((String)valuePair.get("key"), (String)valuePair.get("filePath"));
    }
    /**
     * The two keys go to an STS token provider with an empty security token. Each call replaces
     * both the client and the default bucket.
     */
    public void InitAliYunByData(String accessKeyId, String secretKeyId, String endPoint, String bucket) {
        bucketName = bucket;
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, "");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // mContext must already be set by init at this point, since the client is built from its
        // application context.
        oss = new OSSClient(mContext.getApplicationContext(), endPoint, credentialProvider, conf);
    }

    public void UpLoadFileBucket(String bucket, String key, String filePath) {
        // Without a client the upload is only logged; no aliyun_upload message is sent, so the
        // caller receives no result.
        if (oss == null) {
            mContext.LogPhone("阿里云未初始化就上传");
            return;
        }
        mContext.LogPhone("开始上传，filePath = " + filePath);
        PutObjectRequest put = new PutObjectRequest(bucket, key, filePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                mContext.LogPhone("currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // Returns at once; one of the two callbacks below runs when the transfer ends.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The key is taken from the request, so the message names the object that finished
                // even when several uploads overlap.
                String keyName = request.getObjectKey();

                mContext.LogPhone("上传成功");
                Map<String, Object> sentMessage = new HashMap<String, Object>();
                sentMessage.put("key", keyName);
                // 0 marks success and 5 marks failure, in both the upload and the download
                // messages.
                sentMessage.put("result", 0);
                unityInvokeCallback("aliyun_upload", sentMessage);
                System.gc();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                mContext.LogPhone("上传失败");
                String keyName = request.getObjectKey();
                Map<String, Object> sentMessage = new HashMap<String, Object>();
                sentMessage.put("key", keyName);
                sentMessage.put("result", 5);
                unityInvokeCallback("aliyun_upload", sentMessage);

                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
            }
        });

    }

    public void UploadFile(String key, String filePath) {
        mContext.LogPhone("上传 bucketName" + bucketName);
        // Uses the bucket stored by InitAliYunByData; if that never ran, oss is still null and the
        // upload stops at the null check in UpLoadFileBucket.
        UpLoadFileBucket(bucketName, key, filePath);
    }


    /**
     * Requires InitAliYunByData to have run first, since oss is used here directly.
     */
    public void DownloadFile( String bucketName, String key, String filePath, boolean isOverride) {
        mContext.LogPhone("DownloadFile key = " + key);
        GetObjectRequest get = new GetObjectRequest(bucketName, key);

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                mContext.LogPhone(" currentSize = " + currentSize + " totalSize = " + totalSize);
            }
        });

        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                InputStream inputStream = result.getObjectContent();
                try {
                    // The object is written to filePath. If it cannot be opened, or if reading or
                    // writing fails, aliyun_download answers 5 as for a failed request.
                    FileOutputStream outputStream = new FileOutputStream(filePath);
                    byte buffer[] = new byte[2048];
                    try {
                        int len;
                        // Copies the object in chunks of up to 2048 bytes until read returns -1;
                        // for example, a 5000-byte object is written as 2048, 2048 and 904 bytes.
                        while ((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                        inputStream.close();
                        outputStream.close();
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("key", request.getObjectKey());
                        param.put("result", 0);
                        // Success is reported only after both streams are closed, so the file is
                        // complete when the message arrives.
                        unityInvokeCallback("aliyun_download", param);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Routing to onFailure reuses the failure message, with the IOException
                        // wrapped as a client exception and no service exception.
                        onFailure(request, new ClientException(e), null);
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    onFailure(request, new ClientException(e1), null);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Reached both from the SDK on a failed request and from onSuccess when writing
                // the local file fails.
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("key", request.getObjectKey());
                param.put("result", 5);
                unityInvokeCallback("aliyun_download", param);
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
            }
        });
    }

    private void _Init() {
    }
}
