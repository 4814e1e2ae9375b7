/*
 * Queues outgoing JSON commands for a game server and sends them from one background thread over a
 * Netty channel. Public calls such as login, joinGame, makePlay and sendChat only build a
 * JSONObject and put it on workQueue. run() connects, takes commands off the queue, stamps the
 * service name onto each one and writes it as a string. When the queue stays empty it pings, or
 * reports a timeout once the server has been silent too long. The done flag and workQueue are
 * shared with RemoteClientHandler, which sets done and enqueues an empty object to wake the loop
 * when the link drops.
 */
package com.allatra.android.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import com.allatra.android.logger.AppLog;
import com.allatra.common.game.MessageData;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomEntity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteClient implements Runnable {
	/**
	 * clientId is sent with most commands, and RemoteClientHandler overwrites it from the
	 * destination field of each incoming message.
	 */
	String clientId, partId;
	String service;
	public String host = "live.game-server.example";
	public int port = 8080;

	/**
	 * Setting this ends the loop in run(), but it is only checked after a poll returns, so setting
	 * it is paired with enqueueing an object to wake the thread.
	 */
	public boolean done;
	RemoteClientHandler remoteClientHandler;
	/**
	 * Bounded to 100 entries; producers use put, so a caller blocks while the queue is full.
	 */
	BlockingQueue<JSONObject> workQueue = new ArrayBlockingQueue<JSONObject>(100);
	
	/**
	 * Must be set before startRunning and login, since run() and login read system services and
	 * package info through it.
	 */
	public Context c;

	public String gameId;

	String game;

	Thread networkThread;
	
	
	public void setGame(String name) {
		game = name;
	}

	public void startRunning() {
		AppLog.log("RemoteClient startRunning");
		done = false;
		// A new thread is created for each start; setup only calls this when done is set or no
		// thread is recorded.
		networkThread = new Thread(this);
		networkThread.start();
	}

	public void disconnect() {
		done = true;
		// An empty object has no MSG_TYPE, so it only wakes the poll in run(); with done already
		// true, the loop then ends.
		JSONObject o = new JSONObject();
		addToQueue(o);
	}

	void addToQueue(JSONObject o) {
		try {
			workQueue.put(o);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
	}
	
	public void joinGame(String lobby, String game, String playerName, String partId) {
		JSONObject o = new JSONObject();
		try {
			o.put(MessageData.MSG_DST, lobby);
			o.put(MessageData.MSG_TYPE, MessageData.COMMAND_JOIN);
			o.put(MessageData.MSG_DATA, game);
			o.put(MessageData.MSG_CLIENT_ID, clientId);
			// The partId key is left out rather than sent as null.
			if ( partId != null) {
				o.put("partId", partId);
			}
			o.put("online_name", playerName);
			addToQueue(o);
		} catch (JSONException e) {
		}
	}
	
	
	public void leaveGame(String lobby, String game) {
		JSONObject o = new JSONObject();
		try {
			o.put(MessageData.MSG_DST, lobby);
			o.put(MessageData.MSG_TYPE, MessageData.COMMAND_LEAVE);
			o.put(MessageData.MSG_DATA, game);
			addToQueue(o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The auth token comes from the latest setup call, so setup must run first. The app's package
	 * name and version code are added when the package lookup succeeds and skipped otherwise.
	 */
	public void login(String clientId, String service, String playerName) {
		this.clientId = clientId;
		JSONObject o = new JSONObject();
		try {
			o.put(MessageData.MSG_DST, "/login");
			o.put(MessageData.MSG_TYPE, MessageData.COMMAND_LOGIN);
			o.put(MessageData.AUTH_TOKEN, authToken);
			o.put(MessageData.MSG_CLIENT_ID, clientId);
			o.put("online_name", playerName);
			try {
				PackageInfo packInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
				o.put("app_name", packInfo.applicationInfo.packageName);
				o.put("app_version", packInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			o.put(MessageData.SERVICE, service);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addToQueue(o);
	}
	
	/**
	 * Writes the routing fields into the caller's own object, so that instance is changed in
	 * place.
	 */
	public void makePlay(String game, JSONObject play) {
		try {
			play.put(MessageData.MSG_DST, game);
			play.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			play.put(MessageData.MSG_CLIENT_ID, clientId);
			addToQueue(play);
		} catch (JSONException e) {
		}
	}

	public void requestGameList(String game) {
		JSONObject o = new JSONObject();
		try {
			// Remembers the game so that back(null) can target it later.
			this.game = game;
			o.put(MessageData.MSG_DST, game);
			o.put(MessageData.MSG_TYPE, MessageData.COMMAND_LISTGAMES);
			o.put(MessageData.MSG_CLIENT_ID, clientId);
		} catch (JSONException e) {
		}
		addToQueue(o);
	}

	@Override
	public void run() {
		AppLog.log("RemoteClient starting");
		Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
		// Connectivity is checked before the bootstrap is built. With no connected network the
		// thread clears networkThread, so a later setup can start a new one, and it reports
		// kErrorNoInternet.
		ConnectivityManager connec = (ConnectivityManager) 
				c.getSystemService(Context.CONNECTIVITY_SERVICE); 
				NetworkInfo networkInfo = null;
				if ( connec != null )
					networkInfo = connec.getActiveNetworkInfo();
				boolean hasConnectivity = (networkInfo != null && networkInfo.isConnected());

				if ( !hasConnectivity )
				{
					networkThread = null;
					getHandler().onError(RemoteGameInterface.kErrorNoInternet, "");
					return;
				}


		// Configure the client.
		ClientBootstrap bootstrap = new ClientBootstrap(
				new NioClientSocketChannelFactory(
						Executors.newCachedThreadPool(),
						Executors.newCachedThreadPool()));

		// Configure the pipeline factory.
		bootstrap.setPipelineFactory(new RemoteClientPipelineFactory(this));
		getHandler().status(RemoteGameInterface.kProgressConnecting, "");

		// Start the connection attempt.
		ChannelFuture future;
		try {
			// A synchronous exception from connect is reported as no internet; the thread marks
			// itself done and returns without entering the loop.
			future = bootstrap.connect(new InetSocketAddress(host, port));
		}
		catch ( Exception ex ) {
			AppLog.log("caught exception:" + ex.toString());
			networkThread = null;
			done = true;
			getHandler().onError(RemoteGameInterface.kErrorNoInternet, "");
			return;
		}

		// Wait until the connection attempt succeeds or fails.
		Channel channel = future.awaitUninterruptibly().getChannel();
		if (!future.isSuccess()) {
			RemoteGameInterface ri = getHandler();
			if ( ri != null )
				ri.onError(RemoteGameInterface.kErroConnectionTimeout, "");
		}
		else {

			// On each pass the loop rechecks connectivity and waits up to 59 seconds for a
			// command. Losing the network ends the loop with kErrorNoInternet.
			while(!done)
			{

				try {
					JSONObject command = null;
					if ( connec != null )
						networkInfo = connec.getActiveNetworkInfo();
					hasConnectivity = (networkInfo != null && networkInfo.isConnected());
					if ( hasConnectivity )
						command = workQueue.poll(59, TimeUnit.SECONDS);
					else {
						done = true;
						try {
						getHandler().onError(RemoteGameInterface.kErrorNoInternet, "");
						}
						catch ( NullPointerException ex ) {
							
						}
					}
					if ( !done ) {
						// A command is sent only if it has MSG_TYPE. Login and list-games requests
						// first push a progress status to the handler. The service from setup is
						// written onto every command, replacing any value already there.
						if (command != null && command.has(MessageData.MSG_TYPE)) {
							try {
								String cmd = command.getString(MessageData.MSG_TYPE);
								if ( getHandler() != null ) {
									if ( cmd.equals(MessageData.COMMAND_LOGIN)) {
										getHandler().status(RemoteGameInterface.kProgressAuthenticating, "");
									}
									else if ( cmd.equals(MessageData.COMMAND_LISTGAMES)) {
										getHandler().status(RemoteGameInterface.kRetrievingGameList, "");
									}

								}
								command.put(MessageData.SERVICE, service);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							channel.write(command.toString());
						}
						else if ( System.currentTimeMillis() > remoteClientHandler.lastMsgTime + 15*60*1000 ) {
							RemoteGameInterface ri = getHandler();
							if ( ri != null )
								ri.onError(RemoteGameInterface.kErroConnectionTimeout, "");
							done = true;
						}
						else {
							Log.e("ping", "ping");
							channel.write("ping");
						}
					}
				} catch (InterruptedException e) {
					// An interrupted poll is reported as a timeout but does not set done, so the
					// loop keeps running.
					future.getCause();
					RemoteGameInterface ri = getHandler();
					if ( ri != null )
						ri.onError(RemoteGameInterface.kErroConnectionTimeout, "");
				}
			}

			// Close the connection and wait for it to finish.
			channel.close().awaitUninterruptibly();
		}
		AppLog.log("RemoteClient ending 1");
		// Shut down executor threads to exit.
		bootstrap.releaseExternalResources();
		// releaseExternalResources stops the executor threads, and shutdown then clears
		// networkThread so that the next setup restarts the client.
		shutdown();
		AppLog.log("RemoteClient ending 2");
	}
	
	public void shutdown() {
		networkThread = null;
	}

	/**
	 * A null game falls back to the one last set through setGame or requestGameList. The name is
	 * sent both as destination and as data.
	 */
	public void back(String game) {
		JSONObject o = new JSONObject();
		try {
			if ( game == null )
				game = this.game;
			o.put(MessageData.MSG_DST, game);
			o.put(MessageData.MSG_TYPE, MessageData.COMMAND_BACK);
			o.put(MessageData.MSG_CLIENT_ID, clientId);
			o.put(MessageData.MSG_DATA, game);
			try {
				workQueue.put(o);
			} catch (InterruptedException e) {
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Receives status, error and server-event callbacks. It is read on the network thread, and
	 * several calls in run() use it without a null check.
	 */
	private RemoteGameInterface mHandler;

	public void setHandler(RemoteGameInterface handler) {
		mHandler = handler;
	}

	String authToken;
	/**
	 * Handler, token and service are updated on every call, but a network thread is started only
	 * when none is running. A call while a thread is active just replaces these values for later
	 * commands.
	 */
	public void setup(RemoteGameInterface handler, String service, String token) {
		setHandler(handler);
		if (token == null || token.length() == 0) {
			Log.e("test", "test");
		}
		authToken = token;
		this.service = service;
		if ( done || networkThread == null ) {
			getHandler().status(RemoteGameInterface.kProgressConnecting, "");
			startRunning();
		}
	}

	public RemoteGameInterface getHandler() {
		return mHandler;
	}

	/**
	 * Routed to gameId, a public field set by callers, not to the game name used by the other
	 * commands.
	 */
	public void sendChat(String msg) {
		JSONObject o = new JSONObject();
		try {
			o.put(MessageData.MSG_DST, gameId);
			o.put(MessageData.MSG_TYPE, MessageData.COMMAND_CHAT);
			o.put(MessageData.MSG_CLIENT_ID, clientId);
			o.put(MessageData.MSG_DATA, msg);
			try {
				workQueue.put(o);
			} catch (InterruptedException e) {
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * room must be a RoomEntity, because addPlayerInfo casts it.
	 */
	public void joinCustomGame(String gameLobby, Room room, String playerName, String partId, int numPlayers, Class<?> gameClass) {
		// Stores partId on the client and sends the room details plus one entry per participant
		// through addPlayerInfo.
		this.partId = partId;
		JSONObject o = new JSONObject();
		try {
			o.put(MessageData.MSG_DST, gameLobby);
			o.put(MessageData.MSG_TYPE, MessageData.COMMAND_CUSTOMGAME);
			o.put(MessageData.MSG_CLIENT_ID, clientId);
			o.put("online_name", playerName);
			o.put("creatorId", room.getCreatorId());
			o.put("roomId", room.getRoomId());
			o.put("numPlayers", numPlayers);
			o.put("gameClass", gameClass.getName());
			o.put("description", room.getDescription());
			o.put("partId", partId);
			addPlayerInfo(o, room);
			addToQueue(o);
		} catch (JSONException e) {
		}
	}

	/**
	 * Builds parallel per-participant lists with JSONObject.accumulate. The first value under a
	 * key is stored as is and later ones turn it into an array, so with one participant
	 * "displayNames" is a plain string and with two it is an array such as ["a","b"]. Missing
	 * image URIs become empty strings, so every list keeps one entry per participant in the same
	 * order.
	 */
	void addPlayerInfo(JSONObject o, Room room) throws JSONException {
		RoomEntity re = (RoomEntity) room;
		ArrayList<Participant> players = re.getParticipants();
		for( Participant p : players ) {
			o.accumulate("displayNames", p.getDisplayName());
			Player player = p.getPlayer();
			player.getPlayerId();
			p.getParticipantId();
			o.accumulate("player_ids", p.getPlayer().getPlayerId());
			o.accumulate("status", p.getStatus());
			Uri uri = p.getHiResImageUri();
			String uriStr = "";
			if ( uri != null )
				uriStr = uri.toString();
			o.accumulate("image_uri", uriStr);
			
			uri = p.getIconImageUri();
			uriStr = "";
			if ( uri != null )
				uriStr = uri.toString();
			o.accumulate("image_icon_uri", uriStr);
		}
	}
	/**
	 * Sends the same player lists as joinCustomGame with only the room identifiers, so the server
	 * can refresh a room it already knows.
	 */
	public void updateRoomStatus(String gameLobby, Room room) {
		JSONObject o = new JSONObject();
		try {
			o.put(MessageData.MSG_DST, gameLobby);
			o.put(MessageData.MSG_TYPE, MessageData.COMMAND_CUSTOMSTATUS);
			o.put(MessageData.MSG_CLIENT_ID, clientId);
			o.put("creatorId", room.getCreatorId());
			o.put("roomId", room.getRoomId());
			addPlayerInfo(o, room);
			addToQueue(o);
		} catch (JSONException e) {
		}
	}

	
}
