/*
 * Shares a title, description, target link and image to WeChat chats or Moments, to Weibo, or
 * through the QQ SDK, and reports the outcome through a ShareDialog.ShareListener. The public
 * share2 methods are thin entry points: the two WeChat ones pass a scene code to wxShare,
 * share2QZone builds a Bundle that is posted to the main thread, and share2Sina runs the Weibo SDK
 * checks inline. WeChat and Weibo messages are built on a new worker thread after the image is
 * loaded or downloaded, so their listener calls come from that thread, while the QQ path calls the
 * listener from SDK callbacks posted to the main thread. Weibo images are saved to external
 * storage, and their paths are remembered in a private SharedPreferences file keyed by image URL.
 */
package com.torvovio.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.common.ShareDialog;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * All members are static; the WeChat and Weibo paths create a fresh SDK object on each call, while
 * the QQ path uses the Tencent instance the caller passes in.
 */
public class ShareUtil {
    private static final int shareType = 1;

    /**
     * QQ互联 AppId，替换为在qq互联上申请的 AppId
     */

    public static String mAppid = "YOUR_QQ_APP_ID";
    // 微信AppId
    public static final String WXAPPID = "YOUR_WX_APP_ID";
    // 微博appid
    public static final String SINAAPPKEY = "";

    /**
     * 分享到微信会话
     */
    public static void share2WX(Context context, final String title, final String des, final String target,
                                final String image, final ShareDialog.ShareListener listener) {
        wxShare(context, 1, WXAPPID, title, des, target, image, listener);
    }

    /**
     * 分享到微信朋友圈.
     */
    public static void share2WXFriend(Context context, final String title, final String des, final String target,
                                      final String image, final ShareDialog.ShareListener listener) {
        wxShare(context, 0, WXAPPID, title, des, target, image, listener);
    }


    /**
     * 分享到qq空间
     */
    public static void share2QZone(Context context, Tencent mTencent, final String title, final String des,
                                   final String targeturl, final ShareDialog.ShareListener listener) {
        // The caller supplies no image here, because QZoneShare always attaches its own fixed
        // image URL.
        QZoneShare(context, mTencent, title, des, targeturl, listener);
    }

    /**
     * 分享到新浪微博
     */
    public static void share2Sina(final Context context, final String target, final String title, final String des,
                                  final String image, final ShareDialog.ShareListener listener) {
        /**************************************
         *
         * 第一步：创建微博分享接口的实例mWeiboShareAPI，第二个参数代表你申请应用时分配的“应用key”。
         *
         *************************************************/
        final IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, SINAAPPKEY);
        /**************************************
         * 第二步：未安装微博客户端时注册下载监听
         *
         **********************************************/
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            // The download listener is registered only when the Weibo client is missing, and it
            // only shows a toast when the download is cancelled.
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(context, "取消下载", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // checkEnvironment(true) can throw WeiboShareException, which the catch below shows as a
        // long toast. When it returns false, nothing further runs and the listener is never
        // called.
        try {
            /**************************************
             *
             * 第三步：第三方应用检查微博客户端，判断微博客户端的版本
             *
             *************************************************/
            if (mWeiboShareAPI.checkEnvironment(true)) {
                /*************************************
                 * 第四步：如果监测到安装了微博客户端，则向新浪微博注册。
                 *
                 **********************************************/
                mWeiboShareAPI.registerApp();

                /*************************************
                 * 第五步：判断微博客户端是否支持SDK分享。
                 *
                 **********************************************/
                if (mWeiboShareAPI.isWeiboAppSupportAPI()) {

                    // The image may need a network download, so building and sending the message
                    // runs on a new thread. The field initialisers below run when this Runnable is
                    // built, which happens on the calling thread.
                    new Thread(new Runnable() {
                        String PICTURE_PATH = Environment.getExternalStorageDirectory() + "/minemanager";
                        // The file name is the current time to the second, placed in a minemanager
                        // folder on external storage.
                        String PICTURE_NAME = DateUtils.getCurrentDate("yyyyMMddHHmmss") + ".jpg";
                        File file = new File(PICTURE_PATH, PICTURE_NAME);
                        // run replaces this with either the cached path or the new file's path
                        // before the finally block reads it.
                        String cachepath = "";

                        @Override
                        public void run() {
                            try {

                                /*********************************************
                                 * 第六步：下载分享图片到SD卡，并缓存其路径。
                                 *
                                 ****************************************************/
                                SharedPreferences sp = context.getSharedPreferences("imagecache", Context.MODE_PRIVATE);
                                // The image URL is the cache key, and its file path is written
                                // once the download has been saved, so a later call with the same
                                // URL skips the download and goes straight to building the
                                // message with that path.
                                cachepath = sp.getString(image, "");
                                // On a cache miss, the target path is assigned before the request
                                // is made. If the download then fails, the finally block still
                                // gets this path, but the file behind it may not exist.
                                if (Utils.isEmpty(cachepath)) {
                                    cachepath = file.getPath();
                                    URL url = new URL(image);
                                    URLConnection connection = url.openConnection();
                                    // The cast assumes an http or https URL. Any other scheme
                                    // throws ClassCastException, which is caught below, and the
                                    // finally block still runs.
                                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                                    int responseCode = httpConnection.getResponseCode();
                                    // On any other response code, no file is written and no path
                                    // is cached, so the next share downloads again.
                                    if (responseCode == HttpURLConnection.HTTP_OK) {
                                        InputStream stream = httpConnection.getInputStream();
                                        File dir = new File(PICTURE_PATH);
                                        // The folder is created on first use, because
                                        // FileOutputStream fails when its parent directory is
                                        // missing.
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }

                                        OutputStream os = new FileOutputStream(file);
                                        byte buff[] = new byte[8 * 1024];
                                        while (true) {
                                            // Copies the data in 8 KB chunks until read returns -1
                                            // at the end of the stream.
                                            int len = stream.read(buff, 0, 8 * 1024);
                                            if (len == -1) {
                                                break;
                                            }
                                            os.write(buff, 0, len);
                                        }
                                        os.close();
                                        stream.close();
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString(image, file.getPath());
                                        // commit writes synchronously, which only blocks this
                                        // worker thread. The cache entry exists only after the
                                        // whole file has been written.
                                        editor.commit();
                                    }
                                }
                            } catch (Exception e) {
                                // Download errors are only printed. The message is still built
                                // below with whatever path cachepath holds.
                                System.out.println(e);
                            } finally {
                                // The finally block runs whether the download succeeded, failed or
                                // was skipped, so every path through run ends with exactly one
                                // listener call, unless the listener itself throws.
                                try {
                                    /****************************************
                                     * 第七步：初始化 WeiboMultiMessage 对象。
                                     **********************************************/
                                    // 初始化微博的分享消息
                                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                                    ImageObject imageObject = new ImageObject();
                                    imageObject.imagePath = cachepath;// 编辑分享图片
                                    WebpageObject mediaObject = new WebpageObject();
                                    mediaObject.identify = Utility.generateGUID();
                                    mediaObject.title = title;
                                    mediaObject.description = des;
                                    // 设置网页对象的缩略图
                                    mediaObject.setThumbImage(createBitmapThumbnail(BitmapFactory.decodeFile(cachepath)));
                                    mediaObject.actionUrl = target;
                                    weiboMessage.imageObject = imageObject;
                                    weiboMessage.mediaObject = mediaObject;
                                    // 2、初始化从第三方到微博的消息请求
                                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                                    // 用transaction唯一标识一个请求
                                    request.transaction = String.valueOf(System.currentTimeMillis());
                                    request.multiMessage = weiboMessage;

                                    /**************************************
                                     * 第八步：发送请求消息到微博，唤起微博分享界面
                                     **************************************************/
                                    boolean issuc = mWeiboShareAPI.sendRequest(request);

                                    // Passes on the boolean returned by sendRequest. Any exception
                                    // while building the message reports false instead.
                                    listener.onFinishShare(issuc);
                                } catch (Exception e) {
                                    listener.onFinishShare(false);
                                }

                            }
                        }
                    }).start();
                } else {
                    // This toast and the one for WeiboShareException are shown on the calling
                    // thread, before any worker thread starts.
                    Toast.makeText(context, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (WeiboShareException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when the package manager finds the named package, with the
     * GET_UNINSTALLED_PACKAGES flag passed to the lookup, and false when getApplicationInfo throws
     * NameNotFoundException.
     */
    private static final boolean isApkInstalled(Context pContext, String pPackageName) {
        boolean returnValue = false;
        try {
            pContext.getPackageManager().getApplicationInfo(pPackageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            returnValue = true;
        } catch (PackageManager.NameNotFoundException e) {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Builds a WeChat webpage message with a thumbnail and sends it on a worker thread. The type
     * argument chooses the scene, and the listener receives the result of sendReq.
     */
    private static void wxShare(Context context, final int type, String appid, final String title, final String des,
                                final String target, final String image, final ShareDialog.ShareListener listener) {
        final IWXAPI mWXApi = WXAPIFactory.createWXAPI(context, appid, false);
        // When WeChat is not installed, only a toast is shown and the listener is never called.
        if (mWXApi.isWXAppInstalled()) {

            // Registration runs on the calling thread, so it has finished before the worker thread
            // calls sendReq.
            mWXApi.registerApp(appid);
            new Thread(new Runnable() {
                Bitmap bitmap = null;

                @Override
                public void run() {
                    try {
                        // The inner try turns any failure into onFinishShare(false). The outer try
                        // only catches an exception thrown by that listener call and prints it, so
                        // the worker thread does not end with an uncaught exception.
                        try {
                            // An empty image string skips loading and leaves bitmap null, so the
                            // bundled share_img drawable becomes the thumbnail. The same happens
                            // when loadImage returns null.
                            if (!Utils.isEmpty(image)) {
                                bitmap = ImageOpera.getInstance(context).loadImage(image, context);
                            }
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = target;
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = webpage;
                            msg.title = title;
                            msg.description = des;

                            if (bitmap == null) {
                                msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_img));
                            } else {
                                // A loaded bitmap goes through ImageOpera's compressBitmap before
                                // it becomes the thumbnail.
                                msg.setThumbImage(ImageOpera.getInstance(context).compressBitmap(bitmap, 32));
                            }
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            // Only 0 selects the timeline. share2WXFriend passes 0 and gets
                            // WXSceneTimeline, while share2WX passes 1, and any non-zero value
                            // gives WXSceneSession.
                            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                            boolean issuc = mWXApi.sendReq(req);
                            listener.onFinishShare(issuc);
                        } catch (Exception e) {
                            listener.onFinishShare(false);
                        }
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            }).start();
        } else {
            Toast.makeText(context, "微信未安装，请先安装", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Packs the share into a Bundle with req_type 1, title, summary, target URL and a fixed image
     * URL, then hands it to doShareToQzone.
     */
    private static void QZoneShare(final Context context, final Tencent mTencent, String title, String summary,
                                   String url, final ShareDialog.ShareListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add("http://img.example/File/file/user/share.png");
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("imageUrl", "http://img.example/File/file/user/share.png");
        params.putString("targetUrl", url);
        doShareToQzone(context, mTencent, params, listener);
    }

    /**
     * Posting to the main handler makes shareToQQ run on the main thread, whatever thread calls
     * this. context must be an Activity because of the cast below, otherwise a ClassCastException
     * is thrown on the main thread.
     */
    private static void doShareToQzone(final Context context, final Tencent mTencent, final Bundle params,
                                       final ShareDialog.ShareListener listener) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null Tencent makes the posted task do nothing, so the listener is never
                // called.
                if (null != mTencent) {
                    // Only onComplete reports true; both an SDK error and a user cancellation
                    // report false.
                    mTencent.shareToQQ((Activity) context, params, new IUiListener() {
                        @Override
                        public void onError(UiError error) {
                            listener.onFinishShare(false);
                        }

                        @Override
                        public void onComplete(Object response) {
                            listener.onFinishShare(true);
                        }

                        @Override
                        public void onCancel() {
                            listener.onFinishShare(false);
                        }
                    });
                }
            }
        });
    }

    // bitmap按宽度100等比缩放
    private static Bitmap createBitmapThumbnail(Bitmap bitMap) {
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        // 设置想要的大小
        float scale = (float) height / width;
        // Both scale factors come out as 100 divided by the width, so the aspect ratio is kept.
        // For example, a 400x300 bitmap gives scale 0.75 and newHeight 75, both factors are 0.25,
        // and the result is 100x75.
        float newWidth = 100.0F;
        float newHeight = newWidth * scale;
        // 计算缩放比例
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
    }
}
