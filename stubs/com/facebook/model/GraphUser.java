// Stand-in for the Facebook SDK's com.facebook.model.GraphUser: the signed-in user.
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getFirstName();
}
