package com.game.usdk.listener;

/**
 * Answer of a payment.
 */
public interface GameUPayListener {

    void paySuccess();

    void payFail(int code, String msg);
}
