package com.allatra.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allatra.android.cardgame.CardSprite;
import com.allatra.android.euchre.EuchreActivity;
import com.allatra.android.euchre.EuchreTableView;
import com.allatra.android.euchre.StartProgram;
import com.allatra.card.Card;
import com.allatra.euchre.EuchreGameModel;
import com.allatra.gameengine.R;
import com.allatra.social.LoginFragment;
import com.allatra.standin.server.GameServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Online play through EuchreActivity against the stand-in game server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * The first- and second-round bidding panels, taken from the euchre R rather than the
	 * gameengine R.
	 */
	static final int BID = com.allatra.android.euchre.R.id.bidView, BID2 = com.allatra.android.euchre.R.id.bid2View;
	GameServer server;
	ActivityController<EuchreActivity> controller;
	EuchreActivity activity;

	@After
	public void tearDown() {
		// Both checks are needed because the closed-port test never creates a server.
		if (activity != null && activity.mGameService != null)
			activity.mGameService.disconnect(false);
		if (server != null)
			server.stop();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	void waitFor(String what, Callable<Boolean> cond) throws Exception {
		// The deadline is checked only while the condition is false. The final idle runs whatever
		// the last change queued on the main thread.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.call()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
			idle();
		}
		idle();
	}

	boolean shows(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Starts the program pointed at the port, taps Play Online and signs in anonymously. */
	void playOnline(int port) {
		// commit writes the preferences synchronously, so they are in place before the program
		// starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_host", "127.0.0.1").putString("server_port", "" + port)
				.putBoolean("autoPlay", false).commit(); // the hand outlasts the test's turns
		controller = StartProgram.start(true);
		activity = controller.get();
		idle();
		activity.findViewById(R.id.onlineGameButton).performClick();
		idle();
		LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("log_in");
		if (login != null) // the sign-in dialog when a Google provider exists, else an anonymous login at once
			login.getDialog().findViewById(R.id.sign_in_anon).performClick();
	}

	ListView gameList() {
		return (ListView) activity.findViewById(R.id.gameList);
	}

	/** Taps the first table of the list and waits for the player seated there. */
	void join() throws Exception {
		waitFor("game list", new Callable<Boolean>() {
			public Boolean call() {
				return gameList().getAdapter().getCount() > 0;
			}
		});
		// Position 0 is the first table in the list.
		gameList().performItemClick(null, 0, 0);
		waitFor("seated", new Callable<Boolean>() {
			public Boolean call() {
				return seated().equals("Anon");
			}
		});
	}

	/**
	 * Returns the name in the first cell of the pending grid, or "" when the grid is empty; join
	 * waits for "Anon", the anonymous sign-in's name.
	 */
	String seated() {
		GridView grid = (GridView) activity.findViewById(R.id.pendingGrid);
		if (grid.getAdapter().getCount() == 0)
			return "";
		View v = grid.getAdapter().getView(0, null, grid);
		return ((TextView) v.findViewById(R.id.player_name)).getText().toString();
	}

	EuchreTableView table() {
		return (EuchreTableView) activity.mCardView;
	}

	EuchreGameModel model() {
		return (EuchreGameModel) table().model;
	}

	/** A card of the local hand that a tap plays now, or null. */
	public static CardSprite playable(EuchreTableView table) {
		// Returns the first clickable, visible sprite in the map's iteration order, so any such
		// card may be returned.
		for (CardSprite cs : table.cardToSprite.values())
			if (cs.mClickable && cs.mVisible)
				return cs;
		return null;
	}

	final Callable<Boolean> myTurn = new Callable<Boolean>() {
		public Boolean call() {
			// Both the model and the UI must agree, because the model can show the local seat's
			// turn before the bid panels or clickable cards appear.
			return model().currentPlayer == model().getIndex(table().playerId)
					&& (shows(BID) || shows(BID2) || playable(table()) != null);
		}
	};

	/**
	 * Waits for the local player's turn and takes it as a user would: Pass in the first round, the
	 * first suit offered in the second, else a playable card. Returns what the next board shows.
	 */
	Callable<Boolean> takeTurn() throws Exception {
		waitFor("my turn", myTurn);
		final int me = model().getIndex(table().playerId);
		// Each returned condition requires a board newer than this one, so it waits for the
		// server's board after the play.
		final long board = table().lastModelTime;
		if (shows(BID)) {
			activity.findViewById(com.allatra.android.euchre.R.id.passButton).performClick();
			return new Callable<Boolean>() {
				public Boolean call() {
					// Bid code 1 is a pass.
					return table().lastModelTime != board && model().bids[me] == 1;
				}
			};
		}
		ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(BID2)).getChildAt(0); // the suits
		// The first visible suit button is clicked; bids of 4 or more name a suit.
		for (int i = 0; shows(BID2); i++)
			if (bar.getChildAt(i).getVisibility() == View.VISIBLE) {
				bar.getChildAt(i).performClick();
				return new Callable<Boolean>() {
					public Boolean call() {
						return table().lastModelTime != board && model().bids[me] >= 4;
					}
				};
			}
		final CardSprite cs = playable(table());
		cs.performClick();
		return new Callable<Boolean>() {
			public Boolean call() {
				// The played card has left the local hand in the new board.
				return table().lastModelTime != board && !Card.hasCard(model().cards[me], cs.getCardValue());
			}
		};
	}

	/** The one alert shown, once the client has closed. */
	AlertDialog onlyAlert() throws Exception {
		waitFor("alert", new Callable<Boolean>() {
			public Boolean call() {
				// The service no longer being remote marks the client as closed.
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && !activity.mGameService.isRemoteGame();
			}
		});
		// Ten rounds of sleeping and idling let late dialogs appear, so the check below sees them
		// too.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			idle();
		}
		AlertDialog alert = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing()) {
				// Fails if more than one alert is showing.
				assertEquals(null, alert);
				alert = (AlertDialog) d;
			}
		return alert;
	}

	@Test
	public void signInJoinAndBack() throws Exception {
		server = new GameServer(0, 0, 60000, 300);
		playOnline(server.start());
		join();
		assertTrue(shows(R.id.pending));
		// The service reports state 2 while seated; the lobby condition below expects 1.
		assertEquals(2, activity.mGameService.getState());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Callable<Boolean> lobby = new Callable<Boolean>() {
			public Boolean call() {
				return shows(R.id.remote) && activity.mGameService.getState() == 1;
			}
		};
		waitFor("the lobby", lobby);
		activity.findViewById(R.id.backButton).performClick();
		assertTrue(shows(R.id.local));
		assertFalse(activity.mGameService.isRemoteGame());
		// signed in already: Play Online goes straight to the lobby
		activity.findViewById(R.id.onlineGameButton).performClick();
		waitFor("the lobby again", lobby);
	}

	@Test
	public void noRunningServerGivesTheConnectionError() throws Exception {
		int port;
		// Opening on port 0 takes a free port and the socket is closed at once, so nothing listens
		// there.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		playOnline(port);
		assertTrue(shadowOf(onlyAlert()).getMessage().toString().startsWith(activity.getString(R.string.unable_to_connect_to_server)));
	}

	@Test
	public void anUpgradeAnswerShowsTheUpdateDialog() throws Exception {
		server = new GameServer(0, 2, 1000, 300);
		playOnline(server.start());
		AlertDialog update = onlyAlert();
		assertEquals("A new version of Dominoes! is available.", shadowOf(update).getMessage().toString());
	}

	@Test
	public void aPlayComesBackATurnWhilePausedIsNotifiedAndAStoppedServerIsLostOnce() throws Exception {
		server = new GameServer(0, 0, 300, 300);
		playOnline(server.start());
		join();
		waitFor("the play in the next board", takeTurn());
		waitFor("my turn", myTurn);
		controller.pause();
		// the play goes out with the screen away, so every board after it comes to the paused client
		takeTurn();
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification", new Callable<Boolean>() {
			public Boolean call() {
				// The turn that arrives while paused must post notification 5500.
				return shadowOf(nm).getNotification(5500) != null;
			}
		});
		controller.resume();
		waitFor("my turn again", myTurn);
		// End Game as the play's board comes: no table drawn behind the lobby.
		takeTurn();
		activity.onOptionsItemSelected(new RoboMenuItem(0));
		// The half-second sleep gives the network thread time to deliver the play's board before
		// the check.
		Thread.sleep(500);
		idle();
		// The main view is back and holds no card sprites.
		assertTrue(shows(R.id.mainView) && table().cardToSprite.isEmpty());
		// Stopping the server drops the connection; the single lost-connection alert's OK button
		// returns to the local screen.
		server.stop();
		AlertDialog lost = onlyAlert();
		assertEquals(activity.getString(R.string.lost_connection_to_server_), shadowOf(lost).getMessage().toString());
		lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shows(R.id.local));
	}
}
