package com.cyvotia.authentication.model;

/**
 * The user id and the (optional) password of HTTP basic authorization.
 */
public class BasicAuthModel {
    private final String mUserId;
    private final String mPassword;

    public BasicAuthModel(String userId, String password) {
        mUserId = userId;
        mPassword = password;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPassword() {
        return mPassword;
    }
}
