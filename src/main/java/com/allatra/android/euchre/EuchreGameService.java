/*
 * Sets the shared GameService statics for Euchre and creates local four-player games.
 * startLocalGame ends any running game, builds an EuchreGameController, seeds its model from
 * preferences and starts a LocalNetworkGame, while restoreLocalGame rebuilds one from saved JSON.
 * The other overrides return fixed values such as the player count, controller class, port and
 * challenge entry.
 */
package com.allatra.android.euchre;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allatra.android.net.GameInfo;
import com.allatra.common.game.GameController;
import com.allatra.euchre.EuchreGameController;
import com.allatra.euchre.EuchreGameModel;
import com.allatra.gameengine.GameService;
import com.allatra.gameengine.LocalNetworkGame;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EuchreGameService extends GameService {
	public EuchreGameService()
	{
		GameService.icon = com.allatra.android.euchre.R.drawable.icon;
		GameService.runningStr = "Eucrhe! game in progress.";
		GameService.intentClass = EuchreActivity.class;
		GameService.appName = "Euchre!";
		gameId = "/euchre";
		lobbyId = "/euchre/lobby";
	}
	@Override
	public void startLocalGame()
	{
		String who = "-1";
		if (mGameInterface != null)
		{
			// The running game is ended before mGameInterface is replaced, so it is stopped before
			// its reference is lost.
			if (mGameInterface.isGameRunning())
			{
				mGameInterface.endGame(false);
			}
			
		}

		GameController controller = new EuchreGameController();
		// initFromPrefs runs before the LocalNetworkGame is built, because it creates the model
		// and stores it in controller.gameModel.
		initFromPrefs((EuchreGameController)controller);
		mGameInterface = new LocalNetworkGame(this, who, 4, controller);
		mGameInterface.start();
	}
	void initFromPrefs(EuchreGameController controller)
	{
		EuchreGameModel gm = (EuchreGameModel) controller.createModel();
		controller.gameModel  = gm;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());	
		// Falls back to false when the key was never stored. gameLength falls back to "10", and
		// parseInt throws NumberFormatException on non-numeric text, so stored values must be
		// whole numbers like the "9", "10" and "11" that GameSettings offers.
		gm.screwDealer = prefs.getBoolean("stickDealer", false);
		String s = prefs.getString("gameLength" , "10");
		gm.winningScore = Integer.parseInt(s);
	}
	@Override
	public boolean restoreLocalGame(JSONObject j)
	{
		boolean r = false;
		int playerCount;
		try {
			// A save without "playerCount" returns false before any controller is built and leaves
			// mGameInterface untouched. Otherwise the result is whatever restore reports.
			playerCount = j.getInt("playerCount");
		} catch (JSONException e1) {
			return r;
		}
		
		String who = "-1";

		GameController controller = new EuchreGameController();
		mGameInterface = new LocalNetworkGame(this, who, playerCount, controller);
		r = mGameInterface.restore();
		
		return r;
	}

	@Override
	public int getNumPlayers(int variant) {
		return 4;
	}

	@Override
	public Class<?> getGameClass(int variant) {
		return EuchreGameController.class;
	}
	@Override
	public int getPort() {
		return 8081;
	}
	@Override
	public void addChallenge(List<GameInfo> gameList) {
		GameInfo gi = new GameInfo("Invite Friends " ,"Play against your friends","challenge//euchre");
		gi.minPlayers = 2;
		gi.maxPlayers = 8;
		gi.variant = 1;
		gameList.add(gi);
	}
	@Override
	public String getHost() {
		return "live.game-server.example";		
	}
	@Override
	public boolean supportChat() {
		return false;
	}

}
