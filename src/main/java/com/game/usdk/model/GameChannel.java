package com.game.usdk.model;

/**
 * Distribution channel ids and referral parameters from the usdk settings file.
 */
public class GameChannel {

    public String c_game_id;
    public String fx_c_game_id;
    public String referer;
    public String referer_param;
    public String ad_param;
}
