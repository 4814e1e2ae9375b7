/*
 * Receives server messages on the Netty channel, parses each as JSON and forwards it by its
 * MSG_TYPE to the RemoteGameInterface held by the owning RemoteClient. On construction it links
 * itself into that client, so the client's send loop can read lastMsgTime for its idle timeout.
 * Disconnects and channel exceptions set the client's done flag and enqueue an empty object to
 * wake its loop. A play that arrives with no handler attached becomes a status-bar notification
 * when it is this client's turn.
 */
package com.allatra.android.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.allatra.common.game.MessageData;
import com.allatra.gameengine.GameService;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteClientHandler extends SimpleChannelUpstreamHandler {

	private static final Logger logger = Logger.getLogger(
			RemoteClientHandler.class.getName());

	private RemoteClient mClient;

	/**
	 * Registering here lets RemoteClient.run read lastMsgTime through its remoteClientHandler
	 * field.
	 */
	public RemoteClientHandler(RemoteClient client) {
		mClient = client;
		mClient.remoteClientHandler = this;
	}
	/**
	 * Holds the wall-clock time of the latest received message; RemoteClient compares it with the
	 * current time to choose between pinging and timing out.
	 */
	public long lastMsgTime = Integer.MAX_VALUE;
	@Override
	public void channelConnected(
			ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
	}
	/**
	 * Set when the server reports inactivity, so the disconnect that follows is not reported as a
	 * lost connection.
	 */
	boolean closing = false;
	@Override
	public void channelDisconnected(
			ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// done alone would not stop a thread blocked in poll; the empty object wakes it.
		mClient.done = true;
		mClient.workQueue.add(new JSONObject());
		if ( !closing && mClient != null && mClient.getHandler() != null )
			mClient.getHandler().onError(RemoteGameInterface.kErrorLostConnection, "");
	}
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		logger.log(
				Level.WARNING,
				"Unexpected exception from downstream.",
				e.getCause());
		mClient.done = true;
		mClient.workQueue.add(new JSONObject());
		// Only a ConnectException produces kErrorConnectionFailure; any other cause ends the
		// client without an error callback.
		if ( e.getCause() instanceof ConnectException && mClient != null && mClient.getHandler() != null )
			mClient.getHandler().onError(RemoteGameInterface.kErrorConnectionFailure, "");
		e.getChannel().close();
	}

	@Override
	public void handleUpstream(
			ChannelHandlerContext ctx, ChannelEvent e) throws Exception {
		if (e instanceof ChannelStateEvent) {
			logger.info(e.toString());
		}
		// Delegating keeps the typed callbacks such as messageReceived running after the state
		// events are logged.
		super.handleUpstream(ctx, e);
	}

	public String lastPlay;
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		try {
			lastMsgTime = System.currentTimeMillis();
			// Each frame is expected to be a JSON string. A parse error or a missing MSG_TYPE is
			// logged and the message dropped, and unknown types are ignored.
			JSONObject json = new JSONObject( (String) e.getMessage());
			// The destination of each incoming message is taken as this client's id, so later
			// commands carry whatever id the server last addressed.
			if ( json.has(MessageData.MSG_DST)) {
				mClient.clientId = json.getString(MessageData.MSG_DST);
			}
			String type = json.getString(MessageData.MSG_TYPE);
			if ( type.equals(MessageData.COMMAND_LISTGAMES)) {
				handleListGames(json);

			}
			else if ( type.equals(MessageData.COMMAND_LOGIN)) {
				handleLogin(json);
			}
			else if ( type.equals(MessageData.COMMAND_JOIN)) {
				handleJoin(json);
			}
			else if ( type.equals(MessageData.COMMAND_LEAVE)) {
				handleLeave(json);
			}
			else if ( type.equals(MessageData.COMMAND_PLAY)) {
				lastPlay = (String) e.getMessage();
				handlePlay(json);
			}
			else if ( type.equals(MessageData.COMMAND_UPGRADE)) {
				handleUpgrade(json);
			}
			else if ( type.equals(MessageData.COMMAND_CHAT)) {
				handleChat(json);
			}
			else if ( type.equals(MessageData.COMMAND_INNACTIVE)) {
				// closing is set before disconnect so that channelDisconnected stays silent; the
				// handler gets disconnected() instead of an error.
				closing = true;
				mClient.disconnect();
				if ( mClient != null && mClient.getHandler() != null )
					mClient.getHandler().disconnected();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.e("invalid Mesage", (String) e.getMessage());
		}
	}

	private void handleUpgrade(JSONObject json) {
		if ( mClient != null && mClient.getHandler() != null )
			mClient.getHandler().mustUpgrade();
	}

	private void handleJoin(JSONObject json) throws JSONException {
		JSONObject gameInfo = json.getJSONObject("GameInfo");
		if ( mClient != null && mClient.getHandler() != null )
			mClient.getHandler().pendingGameUpdate(gameInfo);
	}


	private void handleLeave(JSONObject json) throws JSONException {
		if ( mClient != null && mClient.getHandler() != null )
			mClient.getHandler().pendingGameLeave();
	}

	private void handleChat(JSONObject json) throws JSONException {
		if ( mClient != null && mClient.getHandler() != null )
			mClient.getHandler().receivedChat(json.getString(MessageData.MSG_SRC), json.getString(MessageData.MSG_DATA));
	}

	/**
	 * Each gameList entry needs name, summary and gameId strings. One missing field throws, and
	 * the whole list is dropped.
	 */
	private void handleListGames(JSONObject json) throws JSONException {
		List<GameInfo> games = new ArrayList<GameInfo>();
		JSONArray a = json.getJSONArray("gameList");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			String name = o.getString("name");
			String summary = o.getString("summary");
			String gameId = o.getString("gameId");
			games.add(new GameInfo(name, summary, gameId));
		}
		if ( mClient != null && mClient.getHandler() != null )
			mClient.getHandler().gameList(games);
	}
	/**
	 * optString yields an empty string when game_id is absent, so success means a non-empty id. On
	 * success the client sends back(id) for that game.
	 */
	private void handleLogin(JSONObject json) {
		String id = json.optString("game_id");
		boolean success = id != null && id.length() > 0;
		if ( mClient != null && mClient.getHandler() != null )
			mClient.getHandler().connected(success);
		if (success) {
			mClient.back(id);
		}
	}
	
	/**
	 * Stamps the local receive time. Then it either passes the play to the attached handler and
	 * clears the turn notification, or, with no handler, decides whether to notify.
	 */
	private void handlePlay(JSONObject json) {
		try {
			json.put(MessageData.RECEIVED_TIME, System.currentTimeMillis());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if ( mClient != null && mClient.getHandler() != null ) {
			mClient.getHandler().gamePlay(json);
			NotificationManager mNotificationManager = (NotificationManager) mClient.c.getSystemService(Context.NOTIFICATION_SERVICE);
	        mNotificationManager.cancel(5500);
		}
		else if ( json.has("currentPlayer")){
			try {
				int current = json.getInt("currentPlayer");
				// currentPlayer indexes mIds: with currentPlayer 2 and mIds ["a","b","c"], "c" is
				// compared with clientId. A negative index neither posts nor cancels anything.
				if ( current >= 0 ){
					JSONArray idArray = json.getJSONArray("mIds");
					String currentId = idArray.getString(current);
					if ( currentId.equals(mClient.clientId)) {
						SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mClient.c);
	                    boolean playSound = prefs.getBoolean("soundWhenTurn", true);
	                    boolean vibrate = prefs.getBoolean("vibrateWhenTurn", true);
						
						   String ns = Context.NOTIFICATION_SERVICE;
					        NotificationManager mNotificationManager = (NotificationManager) mClient.c.getSystemService(ns);
					        int icon = GameService.icon;
					        CharSequence tickerText = "Spades. Your turn";
					        long when = System.currentTimeMillis();

					         Notification notification = new Notification(icon, tickerText, when);
					         Context context = mClient.c.getApplicationContext();
					         CharSequence contentTitle = "Spades";
					         CharSequence contentText = "It is your turn to play.";
					         Intent notificationIntent = new Intent(mClient.c, GameService.intentClass );
					         PendingIntent contentIntent = 	PendingIntent.getActivity(mClient.c, 0, notificationIntent, 0);
					         notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
					         // Sound and vibration follow the soundWhenTurn and vibrateWhenTurn
					         // preferences, which are true when unset.
					         if  ( playSound )
					        	 notification.defaults |= Notification.DEFAULT_SOUND;
					         if ( vibrate )
					        	 notification.defaults |= Notification.DEFAULT_VIBRATE;
					        
					        notification.flags |= Notification.FLAG_AUTO_CANCEL;

					        
					        // Because the id is fixed at 5500, a new turn replaces any earlier
					        // notification, and the cancel calls remove it once the turn is
					        // handled or passes to another player.
					        mNotificationManager.notify(5500, notification);
					}
					else {
						   String ns = Context.NOTIFICATION_SERVICE;
					        NotificationManager mNotificationManager = (NotificationManager) mClient.c.getSystemService(ns);
					        mNotificationManager.cancel(5500);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
