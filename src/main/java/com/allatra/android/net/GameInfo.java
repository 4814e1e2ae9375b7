package com.allatra.android.net;

/**
 * A game that can be joined or started: shown in the game list, and the player counts and variant
 * of a Google challenge.
 */
public class GameInfo {
	public String name;
	public String summary;
	public String identifier;
	public int minPlayers;
	public int maxPlayers;
	public int variant;

	public GameInfo(String name, String summary, String identifier) {
		this.name = name;
		this.summary = summary;
		this.identifier = identifier;
	}
}
