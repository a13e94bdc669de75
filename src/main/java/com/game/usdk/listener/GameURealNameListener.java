package com.game.usdk.listener;

/**
 * Handed to the user plugin with an anti-addiction query; the plugin answers through it.
 */
public interface GameURealNameListener {
}
