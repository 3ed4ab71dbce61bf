// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
