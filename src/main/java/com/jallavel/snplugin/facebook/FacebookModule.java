/*
 * Exposes the Facebook SDK to a uni-app JavaScript layer: key-hash lookup, debug logging, login
 * with Graph user info, logout, feed and Messenger share dialogs, app-event logging and deferred
 * app links. Every result goes back through a UniJSCallback as a JSON object. Most methods use
 * "result"/"errMsg", while getKeyHash, logEvent and fetchDeferredAppLink use "code"/"msg". Login
 * and share state lives on FacebookProxy.proxy: a pending login callback, the requested fields and
 * the callbackManager. onActivityResult feeds the callbackManager, and the sharing flag chooses
 * which request code a non-Facebook result is passed on under.
 */
package com.jallavel.snplugin.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Each public method marked UniJSMethod can be called from JavaScript; the two fields are the only
 * per-instance state.
 */
public class FacebookModule extends UniDestroyableModule {
    private static final String TAG = "FacebookModule";
    /**
     * Created lazily by logEvent and dropped on destroy or activity destroy, so the next logEvent
     * builds a fresh logger for the current context.
     */
    private AppEventsLogger logger;
    /**
     * Set true after any share or Messenger dialog is shown; only onActivityResult reads it and
     * clears it.
     */
    private boolean sharing = false;

    @UniJSMethod
    public void getKeyHash(UniJSCallback callback) {
        try {
            Context context = mUniSDKInstance.getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            JSONArray keyHash = new JSONArray();
            for (Signature sign : packageInfo.signatures) {
                // The "SHA" algorithm name selects SHA-1, so each digest is 20 bytes.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(sign.toByteArray());
                // Base64.DEFAULT appends a line break, which is stripped here; a 20-byte digest
                // encodes to 28 characters (7 groups of 3 bytes, each becoming 4 characters).
                keyHash.add(Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT).replace("\n", ""));
            }
            callback.invoke(new JSONObject() {{
                put("code", 0);
                put("keyHash", keyHash);
            }});
        } catch (Exception e) {
            // Any failure, such as the package lookup or digest algorithm throwing, is reported as
            // code -1 with the exception message.
            callback.invoke(new JSONObject() {{
                put("code", -1);
                put("msg", e.getMessage());
            }});
        }
    }

    @UniJSMethod
    public void openDebug() {
        // Adds app-event and request logging on top of the debug switch.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
    }

    @UniJSMethod
    public void closeDebug() {
        FacebookSdk.setIsDebugEnabled(false);
        // Removes all logging behaviours, not only the two that openDebug adds.
        FacebookSdk.clearLoggingBehaviors();
    }

    @UniJSMethod
    public void fullyInitialize() {
        // Auto-init is switched on before the full initialisation is requested.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
    }

    /**
     * Default read permissions for login; also echoed back as "permissions" when login finds a
     * valid token.
     */
    private static final List<String> permissions = Arrays.asList("email", "user_photos", "user_gender", "user_birthday", "public_profile");

    @UniJSMethod
    public void login(UniJSCallback loginCallback) {
        // With a valid token no dialog opens. User info is fetched at once, and since data has no
        // "fields" key, getUserInfo falls back to its default field list.
        if (isLoggedInSync()) {
            JSONObject data = new JSONObject();
            // Serialising and re-parsing turns the Java list into a fastjson JSONArray.
            data.put("permissions", JSON.parseArray(JSON.toJSONString(permissions)));
            getUserInfo(data, loginCallback);
        } else {
            // The cast requires the module's context to be an Activity.
            LoginManager.getInstance()
                    .logInWithReadPermissions((Activity) mUniSDKInstance.getContext(), permissions);
            if (loginCallback != null) {
                // Only one login callback is kept while one is stored; a later caller gets result
                // false at once. Unlike loginWithParams, this path does not set loginFields.
                if (FacebookProxy.proxy.loginCallback == null) {
                    FacebookProxy.proxy.loginCallback = loginCallback;
                } else {
                    loginCallback.invoke(new JSONObject() {{
                        put("result", false);
                        put("errMsg", "登录中，请勿重复login");
                    }});
                }
            }
        }
    }

    @UniJSMethod
    public void loginWithParams(JSONObject params, UniJSCallback loginCallback) {
        // Both keys are checked before the login state, so a caller that is already logged in
        // still gets an error if either key is missing.
        if (!params.containsKey("permissions")) {
            loginCallback.invoke(new JSONObject() {{
                put("result", false);
                put("errMsg", "缺少permissions参数");
            }});
            return;
        }
        if (!params.containsKey("fields")) {
            loginCallback.invoke(new JSONObject() {{
                put("result", false);
                put("errMsg", "缺少fields参数");
            }});
            return;
        }
        if (isLoggedInSync()) {
            // The same params are passed on, so their "fields" value shapes the Graph request.
            getUserInfo(params, loginCallback);
        } else {
            try {
                JSONArray jsonPermissions = params.getJSONArray("permissions");
                List<String> targetPermissions = new ArrayList<>();
                for (int i = 0; i<jsonPermissions.size(); i++) {
                    // Each entry goes through toString, so a numeric entry such as 5 becomes the
                    // permission "5".
                    targetPermissions.add(jsonPermissions.get(i).toString());
                }
                LoginManager.getInstance()
                        .logInWithReadPermissions((Activity) mUniSDKInstance.getContext(), targetPermissions);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                // A login that did not start answers at once and is not kept as pending.
                if (loginCallback != null) {
                    loginCallback.invoke(new JSONObject() {{
                        put("result", false);
                        put("errMsg", e.getMessage());
                    }});
                }
                return;
            }
            if (loginCallback != null) {
                if (FacebookProxy.proxy.loginCallback == null) {
                    // The fields are stored only together with a newly stored callback, so a
                    // rejected duplicate call cannot overwrite the pending request's fields.
                    FacebookProxy.proxy.loginFields = params.getString("fields");
                    FacebookProxy.proxy.loginCallback = loginCallback;
                } else {
                    loginCallback.invoke(new JSONObject() {{
                        put("result", false);
                        put("errMsg", "登录中，请勿重复login");
                    }});
                }
            }
        }
    }

    // 获取登录的用户信息
    @UniJSMethod
    public void getUserInfo(JSONObject params, UniJSCallback callback) {
        // Requires a current token that is not expired, the same test as isLoggedInSync.
        if (!isLoggedInSync()) {
            callback.invoke(new JSONObject() {
                {
                    put("result", false);
                    put("errMsg", "未登录");
                }
            });
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The /me request runs asynchronously, and the callback is invoked exactly once from its
        // completion handler, with either the error or the reshaped user.
        GraphRequest graphRequest =
                GraphRequest.newMeRequest(
                        token,
                        (data, response) -> {
                            JSONObject result = new JSONObject();
                            boolean isError = response.getError() != null;
                            result.put("result", !isError);
                            if (isError) {
                                result.put("errCode", response.getError().getErrorCode());
                                result.put("errMsg", response.getError().getErrorMessage());
                            } else {
                                // A null user object still yields data holding only the token.
                                JSONObject user = data != null ? JSON.parseObject(data.toString()) : new JSONObject();
                                // The token is the one captured when the request was built, not
                                // read again at response time.
                                user.put("token", token.getToken());
                                if (user.containsKey("id")) {
                                    // "id" is renamed, e.g. {"id":"123"} becomes {"userId":"123"}.
                                    user.put("userId", user.getString("id"));
                                    user.remove("id");
                                }
                                if (user.containsKey("picture")) {
                                    // The nested picture.data.url is copied to "photo"; the
                                    // original "picture" object stays in the data.
                                    user.put("photo",
                                            user.getJSONObject("picture")
                                                    .getJSONObject("data")
                                                    .getString("url")
                                    );
                                }
                                result.put("data", user);
                            }
                            callback.invoke(result);
                        });
        Bundle parameters = new Bundle();
        String fields = params.getString("fields");
        // A missing or empty "fields" value falls back to the default list of id, name, email,
        // gender, birthday and picture.
        parameters.putString("fields",
                TextUtils.isEmpty(fields) ? "id, name, email, gender, birthday, picture" : fields);

        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    @UniJSMethod
    public void logout(UniJSCallback callback) {
        JSONObject res = new JSONObject();
        res.put("result", true);
        // With no token at all, the reply is result true without any request.
        if (AccessToken.getCurrentAccessToken() == null) {
            // Already logged out.
            callback.invoke(res);
            return;
        }
        // Sends DELETE to /me/permissions/ and logs out locally only once that request completes.
        GraphRequest graphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions/",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        // Inform the user that they have been logged out
                        LoginManager.getInstance().logOut();
                        // The response is not inspected, so the reply is result true whether or
                        // not the revoke call returned an error.
                        callback.invoke(res);
                    }
                });
        graphRequest.executeAsync();
    }

    /**
     * 检测Token是否过期
     */
    @UniJSMethod
    public void isLoggedIn(UniJSCallback callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Replies with a bare boolean, not a JSON object like the other methods.
        callback.invoke(accessToken != null && !accessToken.isExpired());
    }

    @UniJSMethod(uiThread = false)
    public boolean isLoggedInSync() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    // 分享功能
    @UniJSMethod
    public void share(JSONObject options, UniJSCallback callback) {
        Activity activity = (Activity) mUniSDKInstance.getContext();
        /*
         * TYPE_LINK = 0;
         * TYPE_IMAGE = 1;
         * TYPE_VIDEO = 2;
         */
        int type = options.getIntValue("type");
        ShareDialog shareDialog = new ShareDialog(activity);
        // The callback fires only when the callbackManager receives this dialog's result through
        // onActivityResult.
        shareDialog.registerCallback(FacebookProxy.proxy.callbackManager, shareCallback(callback));
        switch (type) {
            case 0:
                if (options.containsKey("url")) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(options.getString("url")))
                            .setQuote(options.getString("quote"))
                            .build();
                    shareDialog.show(linkContent);
                    // Marks that the next non-Facebook activity result belongs to a share.
                    sharing = true;
                } else {
                    callback.invoke(new JSONObject() {{
                        put("result", false);
                        put("errMsg", "缺少url");
                    }});
                }
                break;
            case 1:
                if (options.containsKey("image")) {
                    Uri imageUrl = mUniSDKInstance.rewriteUri(Uri.parse(options.getString("image")), "file");
                    if (imageUrl.toString().startsWith("file://")) {
                        SharePhoto sharePhoto;
                        String path = imageUrl.toString().substring(7);
                        if (new File(path).exists()) {
                            // decodeFile returns null when the file is not a decodable image,
                            // which leads to the "image" error reply.
                            Bitmap image = BitmapFactory.decodeFile(path);
                            if (image != null) {
                                sharePhoto = new SharePhoto.Builder().setBitmap(image).build();
                                SharePhotoContent content = new SharePhotoContent.Builder()
                                        .addPhoto(sharePhoto)
                                        .build();
                                shareDialog.show(content);
                                sharing = true;
                            } else {
                                callback.invoke(new JSONObject() {{
                                    put("result", false);
                                    put("errMsg", "image 错误");
                                }});
                            }
                        } else {
                            callback.invoke(new JSONObject() {{
                                put("result", false);
                                put("errMsg", "图片路径不存在");
                            }});
                        }
                    } else {
                        callback.invoke(new JSONObject() {{
                            put("result", false);
                            put("errMsg", "仅支持本地图片");
                        }});
                    }

                } else {
                    callback.invoke(new JSONObject() {{
                        put("result", false);
                        put("errMsg", "缺少image");
                    }});
                }
                break;
            case 2:
                if (options.containsKey("video")) {
                    Uri videoUrl = mUniSDKInstance.rewriteUri(Uri.parse(options.getString("video")), "file");
                    // Unlike the image case, the video file's existence is not checked before the
                    // dialog opens.
                    if (videoUrl.toString().startsWith("file://")) {
                        ShareVideo video = new ShareVideo.Builder()
                                .setLocalUrl(videoUrl)
                                .build();
                        ShareVideoContent videoContent = new ShareVideoContent.Builder()
                                .setVideo(video)
                                .build();
                        shareDialog.show(videoContent);
                        sharing = true;
                    } else {
                        callback.invoke(new JSONObject() {{
                            put("result", false);
                            put("errMsg", "仅支持本地视频");
                        }});
                    }
                } else {
                    callback.invoke(new JSONObject() {{
                        put("result", false);
                        put("errMsg", "缺少video");
                    }});
                }
                break;
            default:
                // Any other type, e.g. 3, is rejected with the type echoed in the message.
                callback.invoke(new JSONObject() {{
                    put("result", false);
                    put("errMsg", "不支持type=" + type);
                }});
                break;
        }
    }

    /** The reply of share and shareMessenger to their dialog's result. */
    private FacebookCallback<Sharer.Result> shareCallback(UniJSCallback callback) {
        // Each dialog outcome becomes one reply: success gives result true, while cancel and error
        // give result false with a message.
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.invoke(new JSONObject() {{
                    put("result", true);
                }});
            }

            @Override
            public void onCancel() {
                callback.invoke(new JSONObject() {{
                    put("result", false);
                    put("errMsg", "user cancel");
                }});
            }

            @Override
            public void onError(FacebookException e) {
                callback.invoke(new JSONObject() {{
                    put("result", false);
                    put("errMsg", e.getMessage());
                }});
            }
        };
    }

    /**
     * 事件埋点
     *
     * @param options  参数
     * @param callback 回调
     */
    @UniJSMethod
    public void logEvent(JSONObject options, UniJSCallback callback) {
        // The logger is bound to whatever context is current when it is first needed.
        if (logger == null) {
            logger = AppEventsLogger.newLogger(mUniSDKInstance.getContext());
        }
        String name = options.getString("name");
        // The callback is optional here, so a null callback with an empty name just returns.
        if (TextUtils.isEmpty(name)) {
            if (callback != null) {
                callback.invoke(new JSONObject() {{
                    put("code", -1);
                    put("msg", "[name] is required");
                }});
            }
            return;
        }
        // The presence of the key, not its value, decides between the overloads with and without a
        // summed value.
        boolean hasValueToSum = options.containsKey("valueToSum");
        if (options.containsKey("params")) {
            JSONObject params = options.getJSONObject("params");
            Bundle parameters = new Bundle();
            for (String key : params.keySet()) {
                // Every parameter is stored as a string, so {"level":5} is logged as level "5".
                parameters.putString(key, params.getString(key));
            }
            if (hasValueToSum) {
                logger.logEvent(name, options.getDoubleValue("valueToSum"), parameters);
            } else {
                logger.logEvent(name, parameters);
            }
        } else {
            if (hasValueToSum) {
                logger.logEvent(name, options.getDoubleValue("valueToSum"));
            } else {
                logger.logEvent(name);
            }
        }

        if (callback != null) {
            callback.invoke(new JSONObject() {{
                put("code", 0);
                put("msg", "Success");
            }});
        }
    }

    /**
     * 开启统计
     */
    @UniJSMethod
    public void setAutoLogAppEventsEnabled(boolean enabled) {
        // Passes the flag straight to the SDK.
        FacebookSdk.setAutoLogAppEventsEnabled(enabled);
    }

    /**
     * 开启广告ID收集
     */
    @UniJSMethod
    public void setAdvertiserIDCollectionEnabled(boolean enabled) {
        // Passes the flag straight to the SDK.
        FacebookSdk.setAdvertiserIDCollectionEnabled(enabled);
    }

    /**
     * 外链感知
     */
    @UniJSMethod
    public void fetchDeferredAppLink(UniJSCallback callback) {
        // The handler runs asynchronously, and appLinkData is null when no deferred link is found,
        // which is reported as code -1.
        AppLinkData.fetchDeferredAppLinkData(mUniSDKInstance.getContext(), new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                JSONObject json = new JSONObject();
                if (appLinkData == null) {
                    json.put("code", -1);
                    json.put("msg", "LinkData is null.");
                    callback.invoke(json);
                } else {
                    json.put("code", 0);
                    json.put("data", new JSONObject() {{
                        put("isAutoAppLink", appLinkData.isAutoAppLink());
                        // Optional fields are added only when present and non-empty, so the data
                        // object may hold only isAutoAppLink.
                        if (!TextUtils.isEmpty(appLinkData.getRef())) {
                            put("ref", appLinkData.getRef());
                        }
                        if (!TextUtils.isEmpty(appLinkData.getPromotionCode())) {
                            put("promotionCode", appLinkData.getPromotionCode());
                        }
                        if (appLinkData.getTargetUri() != null) {
                            put("targetUri", appLinkData.getTargetUri().toString());
                        }
                        if (appLinkData.getAppLinkData() != null) {
                            // The SDK's org.json object is converted to fastjson by round-tripping
                            // through its string form.
                            put("appLinkData", JSON.parseObject(appLinkData.getAppLinkData().toString()));
                        }
                        if (appLinkData.getRefererData() != null) {
                            // Bundles have no JSON form of their own, so they go through
                            // bundle2json before being re-parsed.
                            put("refererData", JSON.parseObject(bundle2json(appLinkData.getRefererData()).toString()));
                        }
                        if (appLinkData.getArgumentBundle() != null) {
                            put("argumentBundle", JSON.parseObject(bundle2json(appLinkData.getArgumentBundle()).toString()));
                        }
                    }});
                    callback.invoke(json);
                }
            }
        });
    }

    @UniJSMethod
    public void shareMessenger(JSONObject options, UniJSCallback callback) {
        Activity activity = (Activity) mUniSDKInstance.getContext();
        // The button's title and URL are fixed and do not depend on options.
        ShareMessengerURLActionButton shareActionButton = new ShareMessengerURLActionButton.Builder()
                .setTitle("Visit Facebook")
                .setUrl(Uri.parse("https://www.facebook.com"))
                .build();
        // Only pageId is required; a missing title passes null to the template element.
        if (!options.containsKey("pageId")) {
            callback.invoke(new JSONObject() {{
                put("result", false);
                put("errMsg", "缺少pageId");
            }});
            return;
        }
        ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent.Builder()
                .setPageId(options.getString("pageId"))
                .setGenericTemplateElement(new ShareMessengerGenericTemplateElement.Builder()
                        .setTitle(options.getString("title"))
                        .setButtons(Collections.singletonList(shareActionButton))
                        .build())
                .build();
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.registerCallback(FacebookProxy.proxy.callbackManager, shareCallback(callback));
        messageDialog.show(content);
        // A Messenger dialog also routes its result through the share request code in
        // onActivityResult.
        sharing = true;
    }

    @Override
    public void destroy() {
        // Dropping the logger makes a later logEvent create a new one.
        logger = null;
    }

    @Override
    public void onActivityDestroy() {
        logger = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying a Facebook request code are forwarded unchanged.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            FacebookProxy.proxy.callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            // Any other result is re-tagged. After a share or Messenger dialog it is sent under
            // the Share offset code and the flag is cleared, so only one result goes there;
            // otherwise it is sent under the Login offset code, reaching the login handling.
            if (sharing) {
                sharing = false;
                FacebookProxy.proxy.callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), resultCode, data);
            } else {
                FacebookProxy.proxy.callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), resultCode, data);
            }
        }
    }

    /**
     * Converts each Bundle value with org.json's wrap, which handles nested collections, arrays
     * and primitives.
     */
    private org.json.JSONObject bundle2json(Bundle bundle) {
        org.json.JSONObject object = new org.json.JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // A key whose put throws is skipped. A value that wrap cannot convert returns
                // null, and putting null leaves the key out.
                object.put(key, org.json.JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
            }
        }
        return object;
    }
}
