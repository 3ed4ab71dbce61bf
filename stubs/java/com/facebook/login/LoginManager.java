// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Opens the stand-in login screen; its result holds an "access_token" and "id" extra, and the
 * user's Graph fields as the other string extras.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static final int LOGIN_REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    private Collection<String> permissions = Collections.emptyList();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = permissions;
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String token = data != null ? data.getStringExtra("access_token") : null;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onError(new FacebookException("Login failed: no access token"));
            } else {
                // Expiry is fixed at sixty days from now in this stub; the SDK takes the token's
                // expiry from the login response.
                Date expires = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
                AccessToken accessToken = new AccessToken(token, data.getStringExtra("id"), permissions, expires);
                GraphRequest.SERVER_USERS.put(token, data.getExtras());
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
            return true;
        });
    }

    /**
     * Only the current token is cleared here; the SDK's logOut also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
