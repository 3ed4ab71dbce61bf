/*
 * Runs as the app starts: it publishes itself through the static proxy field and registers one
 * login callback with the SDK's LoginManager. Login results come in through the callback manager.
 * On success a user-info fetch runs with the remembered fields; on cancel or error a failure
 * object is sent. Every outcome first takes and clears the pending callback, so a login is
 * answered at most once and the next login can begin.
 */
package com.jallavel.snplugin.facebook;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The plug-in's app hook. It keeps the callback manager that FacebookModule routes activity
 * results to, and the pending login callback with the fields that login asked for.
 */
public class FacebookProxy implements UniAppHookProxy {
    /**
     * Holds the last instance whose onCreate ran; it is null until then.
     */
    public static FacebookProxy proxy;
    public CallbackManager callbackManager;
    public UniJSCallback loginCallback;
    public String loginFields;

    @Override
    public void onCreate(Application application) {
        proxy = this;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A null "fields" makes getUserInfo fetch its default field list.
                JSONObject params = new JSONObject();
                params.put("fields", loginFields);
                // Taken before the fetch, so the pending login is already cleared while user info
                // is fetched.
                UniJSCallback callback = takeLoginCallback();
                if (callback != null) {
                    // Nothing is sent when no login is pending, for example when a result arrives
                    // twice.
                    new FacebookModule().getUserInfo(params, callback);
                }
            }

            @Override
            public void onCancel() {
                answerFailure("user cancel");
            }

            @Override
            public void onError(FacebookException e) {
                answerFailure(e.getMessage());
            }
        });
    }

    /** Clears the pending login, so that FacebookModule accepts a new one, and hands back its callback. */
    private UniJSCallback takeLoginCallback() {
        UniJSCallback callback = loginCallback;
        loginCallback = null;
        loginFields = null;
        return callback;
    }

    /**
     * A failure is sent as {result:false, errMsg}; a cancel gives "user cancel". With no pending
     * login nothing is sent.
     */
    private void answerFailure(String errMsg) {
        UniJSCallback callback = takeLoginCallback();
        if (callback != null) {
            callback.invoke(new JSONObject() {{
                put("result", false);
                put("errMsg", errMsg);
            }});
        }
    }
}
