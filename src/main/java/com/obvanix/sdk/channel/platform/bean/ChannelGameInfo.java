package com.obvanix.sdk.channel.platform.bean;

/**
 * The game's state that the game hands to gameStarted.
 */
public class ChannelGameInfo {
}
