// Stand-in for the Facebook SDK's login button (a sign-in service): clicked, it signs in the
// stand-in's one test account and hands the result to the registered callback.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Mit Facebook anmelden");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSuccess(new LoginResult(new AccessToken("stand-in-token", GraphRequest.TEST_USER_ID)));
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
