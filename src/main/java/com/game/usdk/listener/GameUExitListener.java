package com.game.usdk.listener;

/**
 * Called once the player has confirmed leaving the game.
 */
public interface GameUExitListener {

    void onExit();
}
