/*
 * Success carries the signed-in GameUser; failure carries a numeric code and message.
 */
package com.game.usdk.listener;

import com.game.usdk.model.GameUser;

/**
 * Answer of a login.
 */
public interface GameULoginListener {

    void loginSuccess(GameUser user);

    void loginFail(int code, String msg);
}
