// Stand-in for the Facebook SDK's com.facebook.widget.LoginButton: a Button a layout can hold.
// Pressing it opens the active session (signs the stand-in user in) and then tells the
// UserInfoChangedCallback the fetched user; pressing it while signed in closes the session and
// tells it null.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    private UserInfoChangedCallback userInfoChangedCallback;
    private OnErrorListener onErrorListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateText();
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                    updateText();
                    if (userInfoChangedCallback != null) {
                        userInfoChangedCallback.onUserInfoFetched(null);
                    }
                } else {
                    fetchUser(Session.openActiveSession(getContext()));
                }
            }
        });
    }

    private void updateText() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
    }

    private void fetchUser(Session session) {
        updateText();
        Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (response.getError() != null && onErrorListener != null) {
                    onErrorListener.onError(response.getError());
                }
                if (userInfoChangedCallback != null) {
                    userInfoChangedCallback.onUserInfoFetched(user);
                }
            }
        });
    }

    /** The fragment the login is for; the stand-in starts no login activity, so it needs none. */
    public void setFragment(Fragment fragment) {
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
