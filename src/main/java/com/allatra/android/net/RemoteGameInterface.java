/*
 * Callbacks through which RemoteClient and RemoteClientHandler report progress, errors and server
 * events to the game; they are called from the network threads. Progress codes go to status and
 * error codes go to onError. The two sets reuse the values 1 to 3, so one must not be passed where
 * the other is expected.
 */
package com.allatra.android.net;

import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

import org.json.JSONObject;

public interface RemoteGameInterface {
	final static int kProgressConnecting = 1;
	final static int kProgressAuthenticating = 2;
	final static int kRetrievingGameList = 3;
	final static int kErrorNoInternet = 1;
	final static int kErrorConnectionFailure = 2;
	final static int kErrorLostConnection = 3;
	public static final int kErroConnectionTimeout = 4;
	

	public void gameList(List<GameInfo> gameList);
	
	public void receivedChat(String from, String msg);
	public void gamePlay(JSONObject msg);
	
	public void connected(boolean success);
	public void disconnected();


	public void status(int progress, String detail);
	public void onError(int code, String detail);


	void mustUpgrade();
	
	void createCustomGame(Room room, String playerId);
	void pendingGameUpdate(JSONObject gameInfo);
	void pendingGameLeave();
}
