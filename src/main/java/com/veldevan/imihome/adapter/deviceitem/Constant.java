/*
 * Keys into the option map that updateOption reads for the playing device and its player view.
 */
package com.veldevan.imihome.adapter.deviceitem;

public final class Constant {
    public static final String Camera_playing_item_key = "Camera_playing_position_key";
    public static final String Camera_player_view_key = "Camera_player_view_key";
}
