package com.allatra.gameengine;

import android.content.Context;
import android.util.AttributeSet;

import com.allatra.card.CardGameModel;
import com.allatra.common.game.GameModel;
import com.allatra.graphicsengine.CanvasSurfaceView;

/**
 * The base of a game's table view: the model it shows, the local player, and the mover that runs
 * the board updates and moves in order.
 */
public class GameView extends CanvasSurfaceView {

	public GameModel model;
	public String playerId;
	/** The local player's seat in the model, -1 when unseated; kept up to date as boards apply. */
	public int playerIndex = -1;
	/** The server's lastPlayTime of the board shown, and the local time it first arrived. */
	public long lastModelTime;
	public long lastClientTime;

	public CardMover mCardMover;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCardMover = new CardMover(this);
	}

	public GameModel getGameModel() {
		return model;
	}

	/** Draws the model; a game's table does the work. */
	public void updateBoard() {
	}

	public void endGame() {
		lastModelTime = 0;
		lastClientTime = 0;
		playerIndex = -1;
		requestRender();
	}

	public void freeResources() {
		mCardMover.clearAll();
	}

	public void cleanup() {
		mCardMover.clearAll();
	}

	/** The ad banner changed size. */
	public void updateAdSize() {
	}

	/** A chat line from another player. */
	public void updateChat(String name, String text) {
	}

	/** Sets playerIndex to the local player's seat in a card game's model. */
	protected void updatePlayerIndex() {
		if (model instanceof CardGameModel)
			playerIndex = ((CardGameModel) model).getIndex(playerId);
	}
}
