// Stand-in for the maker's game server, which can't be had: one seat of a stand-in table, played
// by a connected client or by the project's own computer player.
package com.allatra.standin.server;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;

import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A seat's link to the table's controller. With a player, each board goes to that client as a play
 * message; without one, the seat's strategy answers each board after the server's play delay.
 */
class Seat extends Connection {
	final Table table;
	String name = "";
	Player player;

	/** For an invited game: the room's id, name and status of the one invited to this seat. */
	String roomPlayerId;
	String roomName;
	int roomStatus;

	GameStrategy strategy;
	private JSONObject board;
	private ScheduledFuture<?> pending;

	Seat(Table table) {
		this.table = table;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void receiveMessage(JSONObject msg) {
		if (player != null) {
			try {
				JSONObject play = new JSONObject(msg.toString());
				play.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
				play.put(MessageData.MSG_DST, player.id);
				player.send(play);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (strategy != null) {
			board = msg;
			cancel();
			pending = table.server.schedule(new GameServer.Task() {
				public void run() throws Exception {
					playComputer();
				}
			}, table.server.playDelay);
		}
	}

	/** The strategy plays only when the board it got makes it this seat's turn. */
	private void playComputer() throws JSONException {
		pending = null;
		if (player != null || table.closed || board == null)
			return;
		GameModel model = table.controller.createModel();
		model.deserialize(board);
		strategy.makePlay(model, this);
	}

	void cancel() {
		if (pending != null) {
			pending.cancel(false);
			pending = null;
		}
	}

	@Override
	public void sendPlay(JSONObject play) {
		try {
			play.put(MessageData.MSG_SRC, mId);
			table.play(this, play);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
