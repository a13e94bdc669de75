package com.game.usdk.model;

/**
 * The signed-in user as the user plugin answers it.
 */
public class GameUser {

    private final String uid;
    private final String token;

    public GameUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
