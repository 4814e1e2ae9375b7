// Stand-in for the maker's game server, which can't be had: one table of the stand-in server,
// pending while players gather and then running the project's own Euchre controller.
package com.allatra.standin.server;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.MessageData;
import com.allatra.euchre.EuchreGameController;
import com.allatra.euchre.EuchreStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table of four seats. A lobby table starts when its seats are taken or when the start delay has
 * passed after its first player sat down; an invited game (roomId set) starts when every invited
 * player who has not declined or left has joined. Empty seats get computer players at the start.
 */
class Table {
	static final int SEATS = 4;
	/** Room participant statuses that free a seat: declined and left. */
	static final int DECLINED = 3, LEFT = 4;
	/** The pending-player status of a seated client. */
	static final int READY = 2;

	final GameServer server;
	final String id;
	final String name;
	final String roomId;
	final Seat[] seats = new Seat[SEATS];

	GameController controller;
	boolean closed;
	ScheduledFuture<?> startFuture;

	Table(GameServer server, String id, String name, String roomId) {
		this.server = server;
		this.id = id;
		this.name = name;
		this.roomId = roomId;
		for (int i = 0; i < SEATS; i++)
			seats[i] = new Seat(this);
	}

	boolean running() {
		return controller != null;
	}

	int humans() {
		int n = 0;
		for (Seat s : seats)
			if (s.player != null)
				n++;
		return n;
	}

	Seat seatOf(Player p) {
		for (Seat s : seats)
			if (s.player == p)
				return s;
		return null;
	}

	/**
	 * Seats the player: in the seat the room invited them to (partId, their id in the room), else in
	 * a free seat.
	 */
	boolean sit(Player p, String partId) {
		Seat free = null;
		for (Seat s : seats) {
			if (s.player != null)
				continue;
			if (s.roomPlayerId != null && s.roomPlayerId.equals(partId)) {
				free = s;
				break;
			}
			if (free == null && s.roomPlayerId == null)
				free = s;
		}
		if (free == null)
			return false;
		free.player = p;
		p.table = this;
		return true;
	}

	/**
	 * Takes the player off. An invited player counts as left; at a running table the seat goes to
	 * a computer player, which answers the board at once if it is its turn.
	 */
	void remove(Player p) throws JSONException {
		Seat s = seatOf(p);
		p.table = null;
		if (s == null)
			return;
		s.player = null;
		if (s.roomPlayerId != null)
			s.roomStatus = LEFT;
		if (running() && !closed) {
			s.strategy = newStrategy(s.mId);
			sendBoard(s);
		}
	}

	boolean ready() {
		if (humans() == 0)
			return false;
		for (Seat s : seats) {
			if (s.player != null)
				continue;
			if (roomId == null)
				return false;
			if (s.roomPlayerId != null && s.roomStatus != DECLINED && s.roomStatus != LEFT)
				return false;
		}
		return true;
	}

	String summary() {
		if (roomId != null)
			return "Invited game";
		return humans() + " of " + SEATS + " seated";
	}

	JSONObject gameInfo() throws JSONException {
		JSONArray players = new JSONArray();
		JSONArray status = new JSONArray();
		for (Seat s : seats) {
			if (s.player != null) {
				players.put(s.player.name);
				status.put(READY);
			} else if (s.roomPlayerId != null) {
				players.put(s.roomName);
				status.put(s.roomStatus);
			} else {
				players.put("");
				status.put(0);
			}
		}
		JSONObject info = new JSONObject();
		info.put("numPlayers", SEATS);
		info.put("players", players);
		info.put("status", status);
		info.put("gameName", name);
		info.put("summary", summary());
		info.put("gameId", id);
		return info;
	}

	JSONObject joinMessage() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(MessageData.MSG_TYPE, MessageData.COMMAND_JOIN);
		o.put("GameInfo", gameInfo());
		return o;
	}

	void sendToPlayers(JSONObject msg) {
		for (Seat s : seats)
			if (s.player != null)
				s.player.send(msg);
	}

	/** Fills the empty seats with computer players and starts the controller. */
	void start() throws JSONException {
		if (startFuture != null) {
			startFuture.cancel(false);
			startFuture = null;
		}
		List<Connection> list = new ArrayList<Connection>();
		int computer = 0;
		for (int i = 0; i < SEATS; i++) {
			Seat s = seats[i];
			if (s.player != null) {
				s.mId = s.player.id;
				s.name = s.player.name;
			} else {
				s.mId = id + "/seat" + i;
				s.name = "Computer " + (++computer);
				s.strategy = newStrategy(s.mId);
			}
			list.add(s);
		}
		controller = new EuchreGameController();
		controller.init(list);
		controller.startGame();
	}

	private static EuchreStrategy newStrategy(String id) {
		EuchreStrategy strategy = new EuchreStrategy();
		strategy.mId = id;
		return strategy;
	}

	/** A play from a seat. A refused play from a client sends that client the board again. */
	void play(Seat s, JSONObject play) throws JSONException {
		if (!running() || closed)
			return;
		if (!controller.handlePlay(play) && s.player != null)
			sendBoard(s);
	}

	void sendBoard(Seat s) throws JSONException {
		JSONObject board = controller.getGameModel().serialize();
		board.put("type", "boardState");
		s.receiveMessage(board);
	}

	void close() {
		closed = true;
		for (Seat s : seats)
			s.cancel();
	}
}
