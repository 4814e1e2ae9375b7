// Stand-in for the maker's game server, which can't be had: the server that RemoteClient talks to,
// on a plain JVM.
package com.allatra.standin.server;

import com.allatra.common.game.MessageData;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.util.CharsetUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Euchre game server's stand-in: a lobby of open tables, tables for invited games, and the
 * games themselves. Every message is handled on one game thread, so the tables need no locks.
 */
public class GameServer {
	public static final String GAME_ID = "/euchre";
	public static final String LOBBY_ID = "/euchre/lobby";
	static final int OPEN_TABLES = 3;
	static final int MAX_FRAME = 1024 * 1024;

	interface Task {
		void run() throws Exception;
	}

	final int minVersion;
	final long startDelay;
	final long playDelay;
	private int port;

	private ServerBootstrap bootstrap;
	private final ChannelGroup channels = new DefaultChannelGroup("standin-server");
	private ScheduledExecutorService game;

	private final Map<Channel, Player> players = new HashMap<Channel, Player>();
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	private final List<Table> open = new ArrayList<Table>();
	private int tableSerial;

	public GameServer(int port) {
		this(port, Integer.getInteger("standin.minVersion", 0), Long.getLong("standin.startDelay", 1000L),
				Long.getLong("standin.playDelay", 300L));
	}

	public GameServer(int port, int minVersion, long startDelay, long playDelay) {
		this.port = port;
		this.minVersion = minVersion;
		this.startDelay = startDelay;
		this.playDelay = playDelay;
	}

	/** Binds the port (0 = a free one) and returns the port bound. */
	public synchronized int start() {
		game = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				return new Thread(r, "standin-game");
			}
		});
		for (int i = 1; i <= OPEN_TABLES; i++)
			open.add(newTable("Table " + i));
		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				ChannelPipeline pipeline = Channels.pipeline();
				pipeline.addLast("frameDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME, 0, 4, 0, 4));
				pipeline.addLast("stringDecoder", new StringDecoder(CharsetUtil.UTF_8));
				pipeline.addLast("frameEncoder", new LengthFieldPrepender(4));
				pipeline.addLast("stringEncoder", new StringEncoder(CharsetUtil.UTF_8));
				pipeline.addLast("handler", new Handler());
				return pipeline;
			}
		});
		bootstrap.setOption("child.tcpNoDelay", true);
		Channel server = bootstrap.bind(new InetSocketAddress(port));
		channels.add(server);
		port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		return port;
	}

	public int getPort() {
		return port;
	}

	public synchronized void stop() {
		channels.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
		game.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8081);
		GameServer server = new GameServer(port);
		System.out.println("Stand-in game server listening on port " + server.start());
	}

	ScheduledFuture<?> schedule(Task task, long delay) {
		try {
			return game.schedule(new Runnable() {
				public void run() {
					runTask(task);
				}
			}, delay, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			return null; // stopped
		}
	}

	private void post(Task task) {
		try {
			game.execute(new Runnable() {
				public void run() {
					runTask(task);
				}
			});
		} catch (RejectedExecutionException e) {
			// stopped
		}
	}

	private static void runTask(Task task) {
		try {
			task.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class Handler extends SimpleChannelUpstreamHandler {
		@Override
		public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
			channels.add(e.getChannel());
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			String text = (String) e.getMessage();
			if (!text.equals("ping"))
				post(new Task() {
					public void run() throws Exception {
						handle(e.getChannel(), new JSONObject(text));
					}
				});
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
			post(new Task() {
				public void run() throws Exception {
					disconnected(e.getChannel());
				}
			});
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			e.getChannel().close();
		}
	}

	private void handle(Channel channel, JSONObject json) throws JSONException {
		String type = json.optString(MessageData.MSG_TYPE);
		if (type.equals(MessageData.COMMAND_LOGIN)) {
			login(channel, json);
			return;
		}
		Player p = players.get(channel);
		if (p == null)
			return;
		if (type.equals(MessageData.COMMAND_BACK))
			back(p, json.optString(MessageData.MSG_DATA, json.optString(MessageData.MSG_DST)));
		else if (type.equals(MessageData.COMMAND_LISTGAMES))
			p.send(list());
		else if (type.equals(MessageData.COMMAND_JOIN))
			join(p, json.optString(MessageData.MSG_DATA), json.optString("partId"));
		else if (type.equals(MessageData.COMMAND_LEAVE)) {
			if (p.table != null)
				leaveTable(p);
			p.send(message(MessageData.COMMAND_LEAVE));
		} else if (type.equals(MessageData.COMMAND_PLAY)) {
			if (p.table != null)
				p.table.seatOf(p).sendPlay(json);
		} else if (type.equals(MessageData.COMMAND_CHAT)) {
			if (p.table != null)
				p.table.sendToPlayers(message(MessageData.COMMAND_CHAT).put(MessageData.MSG_SRC, p.name)
						.put(MessageData.MSG_DATA, json.optString(MessageData.MSG_DATA)));
		} else if (type.equals(MessageData.COMMAND_CUSTOMGAME))
			customGame(p, json);
		else if (type.equals(MessageData.COMMAND_CUSTOMSTATUS))
			roomStatus(json);
	}

	private static JSONObject message(String type) throws JSONException {
		return new JSONObject().put(MessageData.MSG_TYPE, type);
	}

	private void login(Channel channel, JSONObject json) throws JSONException {
		disconnected(channel);
		if (json.optInt("app_version", 0) < minVersion) {
			channel.write(message(MessageData.COMMAND_UPGRADE).toString());
			return;
		}
		Player p = new Player(channel, json.optString(MessageData.MSG_CLIENT_ID), json.optString("online_name", "Anon"));
		players.put(channel, p);
		p.send(message(MessageData.COMMAND_LOGIN).put("game_id", LOBBY_ID));
	}

	private void disconnected(Channel channel) throws JSONException {
		Player p = players.remove(channel);
		if (p != null && p.table != null)
			leaveTable(p);
	}

	private Table newTable(String name) {
		Table t = new Table(this, GAME_ID + "/table/" + (++tableSerial), name, null);
		tables.put(t.id, t);
		return t;
	}

	private JSONObject list() throws JSONException {
		JSONArray a = new JSONArray();
		for (Table t : open)
			a.put(new JSONObject().put("name", t.name).put("summary", t.summary()).put("gameId", t.id));
		return message(MessageData.COMMAND_LISTGAMES).put("gameList", a);
	}

	/**
	 * Back to the player's own table sends its state again (the board, or the pending players);
	 * back to anything else, the lobby, sends the game list. Only a leave takes a player off a table.
	 */
	private void back(Player p, String game) throws JSONException {
		Table t = p.table;
		if (t != null && t.id.equals(game)) {
			if (t.running())
				t.sendBoard(t.seatOf(p));
			else
				p.send(t.joinMessage());
			return;
		}
		p.send(list());
	}

	/**
	 * Joins a lobby table, or an invited game's table by its room id (the partId names the room's
	 * player, whose invited seat it takes).
	 */
	private void join(Player p, String game, String partId) throws JSONException {
		Table t = tables.get(game);
		if (t != null && t == p.table && !t.running()) {
			p.send(t.joinMessage());
			return;
		}
		if (p.table != null)
			leaveTable(p);
		if (t == null || t.running() || !t.sit(p, partId)) {
			p.send(message(MessageData.COMMAND_LEAVE));
			p.send(list());
			return;
		}
		t.sendToPlayers(t.joinMessage());
		if (t.ready())
			startTable(t);
		else if (t.roomId == null && t.startFuture == null)
			t.startFuture = schedule(new Task() {
				public void run() throws Exception {
					t.startFuture = null;
					if (!t.running() && t.humans() > 0)
						startTable(t);
				}
			}, startDelay);
	}

	private void leaveTable(Player p) throws JSONException {
		Table t = p.table;
		t.remove(p);
		if (t.humans() == 0) {
			if (t.startFuture != null) {
				t.startFuture.cancel(false);
				t.startFuture = null;
			}
			if (t.running() || t.roomId != null) {
				t.close();
				tables.remove(t.id);
			}
		} else if (!t.running()) {
			t.sendToPlayers(t.joinMessage());
			if (t.ready())
				startTable(t);
		}
	}

	private void startTable(Table t) throws JSONException {
		int i = open.indexOf(t);
		if (i >= 0)
			open.set(i, newTable(t.name));
		t.start();
	}

	/**
	 * The first custom_game of a room makes its table with a seat for each of the room's players;
	 * each one (the creator too) is seated when their own custom_game or join arrives. The table's
	 * id is the room id, the game id the clients use for the room.
	 */
	private void customGame(Player p, JSONObject json) throws JSONException {
		String roomId = json.optString("roomId");
		Table t = tables.get(roomId);
		if (t == null) {
			t = new Table(this, roomId, json.optString("description", "Invited game"), roomId);
			tables.put(t.id, t);
		}
		if (t == p.table) {
			roomStatus(json);
			return;
		}
		if (p.table != null)
			leaveTable(p);
		updateRoom(t, json);
		if (t.running() || !t.sit(p, json.optString("partId"))) {
			p.send(message(MessageData.COMMAND_LEAVE));
			return;
		}
		t.sendToPlayers(t.joinMessage());
		if (t.ready())
			startTable(t);
	}

	private void roomStatus(JSONObject json) throws JSONException {
		Table t = tables.get(json.optString("roomId"));
		if (t == null || t.running())
			return;
		updateRoom(t, json);
		t.sendToPlayers(t.joinMessage());
		if (t.ready())
			startTable(t);
	}

	/** Reads the room's players; with one participant each key holds a value, with more an array. */
	private static void updateRoom(Table t, JSONObject json) throws JSONException {
		if (t.running())
			return;
		JSONArray ids = array(json.opt("player_ids"));
		JSONArray names = array(json.opt("displayNames"));
		JSONArray status = array(json.opt("status"));
		for (int i = 0; i < ids.length(); i++) {
			String id = ids.getString(i);
			Seat seat = null;
			for (Seat s : t.seats)
				if (id.equals(s.roomPlayerId))
					seat = s;
			for (Seat s : t.seats)
				if (seat == null && s.roomPlayerId == null && s.player == null)
					seat = s;
			if (seat == null)
				continue;
			seat.roomPlayerId = id;
			seat.roomName = names.optString(i, "");
			// A status only moves on (invited, joined, declined, left): a later room snapshot
			// that still says invited does not undo a decline.
			seat.roomStatus = Math.max(seat.roomStatus, status.optInt(i, 1));
		}
	}

	private static JSONArray array(Object o) {
		if (o instanceof JSONArray)
			return (JSONArray) o;
		JSONArray a = new JSONArray();
		if (o != null)
			a.put(o);
		return a;
	}
}
