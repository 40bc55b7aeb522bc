/*
 * Bridges JavaScript, under the module name "RNUtils", to app utilities: APK install and update,
 * Wi-Fi and version queries, analytics user attributes, splash image persistence through
 * SplashRepository, and image uploads to object storage. uploadImage parses a JSON string, builds
 * an OSS client from the credentials and endpoint it contains, and starts one asynchronous put
 * whose callback settles the promise. uploadImageArr does the same for an array on an AsyncTask
 * background thread, building one client from the first item. MultiCompletedCallback instances
 * collect per-index status objects in a shared JSONArray and count down a CountDownLatch sized to
 * the array. The promise is resolved only once every upload has reported.
 */
package com.talnodex.Guanghua.react;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.growingio.android.sdk.collection.GrowingIO;
import com.talnodex.Guanghua.SplashRepository;
import com.talnodex.Guanghua.update.ApkInstallReceiver;
import com.talnodex.Guanghua.update.UpdateUtil;
import com.talnodex.Guanghua.utils.AppUtil;
import com.talnodex.Guanghua.utils.UriPathUtil;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TalnodexModule extends ReactContextBaseJavaModule {

    private static final String TAG = TalnodexModule.class.getSimpleName();

    /**
     * Created in the constructor and shared by saveLaunchImage and getLaunchImage.
     */
    private SplashRepository mSplashRepository;

    TalnodexModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mSplashRepository = new SplashRepository(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as "RNUtils", not by its class name.
        return "RNUtils";
    }

    @ReactMethod
    public void installApk(int downloadId, final Promise promise) {
        AppUtil.installApk(getCurrentActivity(), downloadId);
        // Resolves as soon as the install has been handed off, not when installation finishes.
        promise.resolve(null);
    }

    @ReactMethod
    public void isWifi(final Promise promise) {
        promise.resolve(AppUtil.isWifi(getReactApplicationContext()));
    }

    @ReactMethod
    public void getVersion(Promise promise) {
        Context context = getReactApplicationContext();
        WritableMap map = new WritableNativeMap();
        // Resolves a map of the form {version: <version name>}.
        map.putString("version", AppUtil.getVersionName(context));
        promise.resolve(map);
    }

    @ReactMethod
    public void updateAPK(Promise promise) {
        Context context = getReactApplicationContext();
        // The promise is handed to the receiver; this method never resolves it itself.
        BroadcastReceiver receiver = new ApkInstallReceiver(promise);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The receiver is registered before the download starts, so an early completion broadcast
        // is not missed.
        UpdateUtil.updateAPK(context);
    }

    @ReactMethod
    public void logout(String params) {
        // Clears the same three user attributes that userInfo sets.
        GrowingIO.getInstance().setCS1("account", null);
        GrowingIO.getInstance().setCS2("user_name", null);
        GrowingIO.getInstance().setCS3("telephone", null);
    }

    @ReactMethod
    public void uploadImage(String jsParam, final Promise promise) {
        try {
            // Expects keys OSS_ACCESS_ID, OSS_ACCESS_KEY, OSS_ENDPOINT, OSS_TEST_BUCKET, objKey
            // and path; a missing key throws JSONException, which is caught below before any
            // upload starts.
            final JSONObject param = new JSONObject(jsParam);
            OSS oss = getOSS(param);
            uploadImages(oss, param, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.d("PutObject", "UploadSuccess");
                    // Resolves with the ETag of the uploaded object.
                    promise.resolve(result.getETag());
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                        // Local failures, such as network errors, reject with code "client".
                        promise.reject("client", clientException.getMessage(), clientException);
                    } else if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                        // Server failures reject with the service error code and its raw message.
                        promise.reject(serviceException.getErrorCode(), serviceException.getRawMessage(), serviceException);
                    }
                }
            });
        } catch (Exception e) {
            // Parse errors and missing keys reject with code "client".
            promise.reject("client", "参数异常", e);
        }
    }

    @ReactMethod
    public void uploadImageArr(final String array, final Promise promise) {
        // Runs on a background thread because latch.await blocks until all uploads have reported.
        new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected JSONArray doInBackground(Void... params) {
                JSONArray results;
                try {
                    JSONArray jsonArray = new JSONArray(array);
                    int size = jsonArray.length();

                    // One count per item, and each callback counts down exactly once, on success
                    // or failure. An empty array gives size 0, so await returns at once and "[]"
                    // is resolved.
                    CountDownLatch latch = new CountDownLatch(size);
                    OSS oss = null;
                    results = new JSONArray();
                    for (int i = 0; i < size; i++) {
                        JSONObject map = jsonArray.getJSONObject(i);
                        if (oss == null) {
                            // The client is built from the first item's credentials and reused for
                            // every later item.
                            oss = getOSS(map);
                        }
                        // Passing i keeps results in input order whatever the completion order,
                        // e.g. if item 2 finishes first, indexes 0 and 1 hold null until their
                        // callbacks fill them.
                        uploadImages(oss, map, new MultiCompletedCallback(results, latch, i, size));
                    }
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // On rejection results is null, so onPostExecute skips resolve and the promise
                    // is not settled twice.
                    promise.reject("client", "未知异常", e);
                    results = null;
                }
                return results;
            }

            @Override
            protected void onPostExecute(JSONArray results) {
                super.onPostExecute(results);
                if (results != null) {
                    // Resolves with the array's string form, e.g.
                    // [{"index":0,"status":true},{"index":1,"status":false}].
                    promise.resolve(results.toString());
                }
            }
        }.execute();

    }

    /**
     * 注册会话attr
     *
     * @param params 字符串化的json
     */
    @ReactMethod
    public void userInfo(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            GrowingIO growingIO = GrowingIO.getInstance();

            // getString throws on a missing key, so setting stops there; attributes set earlier in
            // this call remain set.
            growingIO.setCS1("account", jsonObject.getString("userid"));
            growingIO.setCS2("user_name", jsonObject.getString("realname"));
            growingIO.setCS3("telephone", jsonObject.getString("mobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void saveLaunchImage(ReadableMap params,final Promise promise) {
        // Without a "splash" key nothing is saved, but the promise still resolves with null.
        if (params.hasKey("splash")) {
            mSplashRepository.saveSplashFile(params.getString("splash"));
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void getLaunchImage(final Promise promise){
        WritableMap params = Arguments.createMap();
        // Returned under the key "splash" with whatever value the repository holds.
        params.putString("splash",mSplashRepository.getSplashFile());
        promise.resolve(params);
    }

    @NonNull
    private OSS getOSS(JSONObject jsParam) throws JSONException {
        // Credentials are read from each call's parameters, and a new client is built each time.
        String accessId = jsParam.getString("OSS_ACCESS_ID");
        String accessKey = jsParam.getString("OSS_ACCESS_KEY");
        String endPoint = jsParam.getString("OSS_ENDPOINT");
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessId, accessKey);
        return new OSSClient(getReactApplicationContext(), endPoint, credentialProvider);
    }

    private void uploadImages(OSS oss, JSONObject param, OSSCompletedCallback<PutObjectRequest, PutObjectResult> ossCompletedCallback) throws JSONException {
        // The bucket name comes from the OSS_TEST_BUCKET key.
        String bucket = param.getString("OSS_TEST_BUCKET");
        String objKey = param.getString("objKey");
        String path = param.getString("path");
        String realPath;
        // A path starting with "/" is used as a file path; anything else is parsed as a URI and
        // resolved to a path through the current activity.
        if (path.startsWith("/")) {
            realPath = path;
        } else {
            realPath = UriPathUtil.getPath(getCurrentActivity(), Uri.parse(path));
        }
        PutObjectRequest put = new PutObjectRequest(bucket, objKey, realPath);
        // Returns at once; the callback runs later when the SDK finishes the upload.
        oss.asyncPutObject(put, ossCompletedCallback);
    }

    /**
     * Per-item callback that writes {index, status} into the shared result array at its own index,
     * then counts down the shared latch.
     */
    private class MultiCompletedCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        final JSONArray result;
        final CountDownLatch latch;
        final int index;
        final int size;
        /**
         * Built in the constructor holding the index; status is added when the upload completes.
         */
        final JSONObject object;

        MultiCompletedCallback(JSONArray result, CountDownLatch latch, int index, int size) {
            this.result = result;
            this.latch = latch;
            this.index = index;
            this.size = size;
            object = new JSONObject();
            try {
                object.put("index", index);
            } catch (JSONException ignored) {
            }
        }

        @Override
        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
            if (index < size) {
                try {
                    object.put("status", true);
                    // JSONArray.put at an index pads any earlier gaps with null; callbacks run
                    // on several threads, so writes to the shared array hold its lock.
                    synchronized (result) {
                        result.put(index, object);
                    }
                } catch (JSONException ignored) {
                }
            }
            // Counting down outside the try lets the latch reach zero even if writing the result
            // fails, so await cannot hang on this item.
            latch.countDown();
        }

        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
            if (index < size) {
                try {
                    // Failure records only status false; the exception details are not included in
                    // the result.
                    object.put("status", false);
                    synchronized (result) {
                        result.put(index, object);
                    }
                } catch (JSONException ignored) {
                }
            }
            // Counted down on failure as well, so one failed upload does not block the batch.
            latch.countDown();
        }
    }
}
