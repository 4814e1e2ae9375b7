/*
 * Robolectric tests that sign in through the Euchre activity's online dialog against a GameServer
 * started on a free local port, then exercise the lobby list, a challenge's pending players and
 * invitations. setUp starts the server and commits its host, port and a user id and name to the
 * default shared preferences before StartProgram creates the activity. Server replies come from
 * other threads, so tests advance the main looper with idle and poll conditions with await.
 * signsIn is the shared first step, and the invitation test also talks to the server over a raw
 * socket in its length-prefixed JSON framing.
 */
package com.allatra.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allatra.android.euchre.EuchreActivity;
import com.allatra.android.euchre.EuchreTableView;
import com.allatra.android.euchre.StartProgram;
import com.allatra.gameengine.R;
import com.allatra.online.OnlineTest;
import com.allatra.standin.server.GameServer;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Sign-in, challenges and invitations through the sign-in dialog and the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	GameServer server;
	int port;
	EuchreActivity activity;

	@Before
	public void setUp() {
		// Port 0 binds a free port, and minVersion 0 lets any app_version log in. The 60000 ms
		// start delay keeps an unfilled lobby table from starting during a test, and the 10 ms
		// play delay makes computer seats answer almost at once.
		server = new GameServer(0, 0, 60000, 10);
		port = server.start();
		// commit writes synchronously, so these values are stored before StartProgram.start
		// creates the activity.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_host", "127.0.0.1").putString("server_port", "" + port)
				.putString("standin_user_id", "ann").putString("standin_user_name", "Ann Lee").commit();
		activity = StartProgram.start(true).get();
		idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void idle() {
		// The looper clock moves 100 ms, and every task due by then runs, including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	void await(Callable<Boolean> c) throws Exception {
		// The loop makes at most 200 rounds of idle plus a 50 ms sleep, which is about 10 s of
		// real time and 20 s of looper time. The final call checks once more, so a timeout fails
		// as an assertion.
		for (int i = 0; i < 200 && !c.call(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(c.call());
	}

	void click(String tag, int button) {
		// A tag with no shown dialog gives null here and a NullPointerException on the next line.
		DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		d.getDialog().findViewById(button).performClick();
		idle();
	}

	/** The service's state is n. */
	Callable<Boolean> state(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The code is compared raw: the tests expect 0 after sign-out, 1 after sign-in and
				// 3 once a room's invitations are settled.
				return activity.mGameService.getState() == n;
			}
		};
	}

	/** Play Online, a sign-in button of the dialog, then the lobby. */
	void signsIn(int button, String hello, int icon) throws Exception {
		activity.findViewById(R.id.onlineGameButton).performClick();
		idle();
		click("log_in", button);
		await(state(1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.social_bar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.sign_in_bar).getVisibility());
		assertEquals(hello, ((TextView) activity.findViewById(R.id.name)).getText().toString());
		ImageView iv = (ImageView) activity.findViewById(R.id.provider_icon);
		// This checks which drawable resource the icon was created from, not just that an image is
		// present.
		assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void facebookAndSignOut() throws Exception {
		signsIn(R.id.facebook_login_button, "Hello Ann", R.drawable.facebook_icon);
		activity.findViewById(R.id.sign_out_button).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_bar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.social_bar).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.local).getVisibility());
		assertEquals(0, activity.mGameService.getState());
		assertTrue(!activity.mGameService.isRemoteGame() && !activity.socialService.isAuthenticated()
				&& !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
	}

	@Test
	public void amazon() throws Exception {
		// With two spaces in the stored name, the greeting must still shorten to the first name
		// and an initial, as it does for the single-space name.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("standin_user_name", "Ann  Lee").commit();
		signsIn(R.id.amzn_button, "Hello Ann L.", R.drawable.amazon_icon);
	}

	String pending() {
		GridView g = (GridView) activity.findViewById(R.id.pendingGrid);
		StringBuilder b = new StringBuilder();
		// Each cell adds "name:status,", so four seats give four comma-terminated entries; a
		// waiting seat has an empty status.
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View v = g.getAdapter().getView(i, null, g);
			b.append(((TextView) v.findViewById(R.id.player_name)).getText()).append(':')
					.append(((TextView) v.findViewById(R.id.player_status)).getText()).append(',');
		}
		return b.toString();
	}

	@Test
	public void googleChallengeMakesACustomGame() throws Exception {
		signsIn(R.id.google_sign_in_button, "Hello Ann L.", R.drawable.gplus_icon);
		final ListView list = (ListView) activity.findViewById(R.id.gameList);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The count of 4 is the server's three lobby tables plus one more entry; position
				// 3, the last one, is clicked next.
				return list.getAdapter().getCount() == 4;
			}
		});
		list.performItemClick(null, 3, 3);
		// The click starts a player picker for a result, which the test answers with RESULT_OK and
		// a one-id "players" list.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent picked = new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList("bob")));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The expected value is the signed-in user ready, the picked peer invited and two
				// seats still waiting.
				return pending().equals("Ann L.:Ready,bob:invited,Waiting for player....:,Waiting for player....:,");
			}
		});
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pending).getVisibility());

		// A decline gives that seat status 3. The server's Table.ready skips declined seats, so
		// the table can start, with computers filling the empty seats.
		activity.socialService.getGoogle().getGamesClient().peerDeclined("bob");
		await(state(3));
	}

	/** Bob's room on the server, as his own client makes it, and his invitation to Ann. */
	Invitation invitation(Socket bob) throws Exception {
		// Each frame is a 4-byte big-endian length and then UTF-8 JSON, which matches the server's
		// LengthFieldBasedFrameDecoder. Login goes first because the server drops other messages
		// from a channel with no Player. custom_game then creates table room1 and seats this
		// client in the seat whose player id matches its partId.
		DataOutputStream out = new DataOutputStream(bob.getOutputStream());
		for (JSONObject o : new JSONObject[] { new JSONObject().put("r_t", "login").put("r_cid", "bob"),
				new JSONObject().put("r_t", "custom_game").put("roomId", "room1").put("partId", "bob")
						.put("player_ids", new JSONArray("['bob','ann']")).put("status", new JSONArray("[2,1]"))
						.put("displayNames", new JSONArray("['Bob','Ann']")) }) {
			byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
			out.writeInt(b.length);
			out.write(b);
		}
		Participant inviter = new Participant("p_bob", new Player("bob", "Bob"), Participant.STATUS_JOINED);
		Participant me = new Participant("p_ann", new Player("ann", "Ann Lee"), Participant.STATUS_INVITED);
		// The invitation names room1, so accepting it joins the table the socket just created.
		return new Invitation("room1", inviter, 0, 1, new ArrayList<Participant>(Arrays.asList(inviter, me)));
	}

	@Test
	public void invitationsAcceptedAndDeclined() throws Exception {
		signsIn(R.id.google_sign_in_button, "Hello Ann L.", R.drawable.gplus_icon);
		try (Socket bob = new Socket("127.0.0.1", port)) {
			Invitation invite = invitation(bob);
			activity.socialService.getGoogle().getGamesClient().receiveInvitation(invite);
			idle();
			// After the dialog's decline, a direct acceptInvitation still leaves the service at
			// state 1.
			click("fragment_edit_name", R.id.declineButton);
			activity.socialService.acceptInvitation(invite);
			idle();
			assertEquals(1, activity.mGameService.getState());

			// accepted from the local menu: a new login, then the join
			activity.findViewById(R.id.backButton).performClick();
			activity.socialService.getGoogle().getGamesClient().receiveInvitation(invite);
			idle();
			click("fragment_edit_name", R.id.joined);
			await(state(3));
			// On close, the server removes the player, gives the running seat a strategy and sends
			// it the current board.
			bob.close(); // a computer plays Bob's seat
			// Ann's seat stays hers: her turn comes, and her play (Pass, else a card) is on the next board
			final EuchreTableView t = (EuchreTableView) activity.mCardView;
			final View pass = activity.findViewById(com.allatra.android.euchre.R.id.passButton);
			await(new Callable<Boolean>() {
				public Boolean call() {
					return pass.isShown() || OnlineTest.playable(t) != null;
				}
			});
			// The board time is taken before the play, so the next await passes only when a newer
			// board has arrived.
			final long board = t.lastModelTime;
			if (pass.isShown())
				pass.performClick();
			else
				OnlineTest.playable(t).performClick();
			await(new Callable<Boolean>() {
				public Boolean call() {
					return t.lastModelTime != board;
				}
			});
		}
	}
}
