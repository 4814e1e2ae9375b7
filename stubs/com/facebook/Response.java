// Stand-in for the Facebook SDK's com.facebook.Response: the answer to a Request. The code only
// names the type; the user itself comes in the callback.
package com.facebook;

public class Response {

    private final FacebookException error;

    Response(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
