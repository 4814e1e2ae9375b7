// Stand-in for the Facebook SDK's com.facebook.Request: the "me" request answers the stand-in user
// (standin.StandInUser) of an open session, posted to the main looper like an async call.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import standin.StandInUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request() {
    }

    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session == null || !session.isOpened()) {
                    callback.onCompleted(null, new Response(new FacebookException("Session is not open")));
                    return;
                }
                final String id = StandInUser.id(session.context);
                final String name = StandInUser.name(session.context);
                callback.onCompleted(new GraphUser() {
                    @Override
                    public String getId() {
                        return id;
                    }

                    @Override
                    public String getFirstName() {
                        return name.split(" ")[0];
                    }
                }, new Response(null));
            }
        });
    }
}
