package com.game.usdk.listener;

/**
 * Told when the player switches account: the current account has been logged out.
 */
public interface GameUSwitchAccountListener {

    void logoutSuccess();

    void logoutFail(int code, String msg);
}
