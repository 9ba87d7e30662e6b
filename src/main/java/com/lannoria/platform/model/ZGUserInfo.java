/*
 * Has only a getter, so userId stays null when the answer lacks it.
 */
package com.lannoria.platform.model;

/**
 * The logged-in user, read by Gson from the server's login answer.
 */
public class ZGUserInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
