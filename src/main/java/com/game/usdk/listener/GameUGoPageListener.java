package com.game.usdk.listener;

/**
 * Handed to the user plugin with a feature or page request; the plugin answers through it.
 */
public interface GameUGoPageListener {
}
