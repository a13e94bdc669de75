package com.game.usdk.listener;

/**
 * Answer of the SDK's init.
 */
public interface GameUInitListener {

    void initSuccess();

    void initFail(int code, String msg);
}
