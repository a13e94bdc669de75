package com.game.usdk.listener;

/**
 * Answer of a logout.
 */
public interface GameULogoutListener {

    void logoutSuccess();

    void logoutFail(int code, String msg);
}
