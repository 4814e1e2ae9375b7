/*
 * Drives the online lobby screens of the game activity in response to callbacks from the remote
 * game service. On sign-in it registers itself and the activity as the service's listeners and
 * starts the remote game. Game lists fill the lobby list, pending-game updates fill a grid of
 * players, and errors or disconnects send the user back to the local view. View changes from
 * callbacks are posted through runOnUiThread. The remote, local and pending panels share one main
 * view and are switched by showRemoteLobby and showJoining.
 */
package com.allatra.GameEngine2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allatra.android.logger.AppLog;
import com.allatra.android.net.GameInfo;
import com.allatra.android.net.RemoteGameInterface;
import com.allatra.gameengine.EfficientAdapter;
import com.allatra.gameengine.GameView;
import com.allatra.gameengine.R;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteGameHandler implements RemoteGameInterface {

	/**
	 * Identifier of the game last tapped in the lobby, set just before its join request.
	 */
	String waitingGame;
	
	/**
	 * Replaced wholesale by gameList and pushed into adapter by updateGameListUI.
	 */
	List<GameInfo> mGameList = new ArrayList<GameInfo>();
	
	protected EfficientAdapter adapter;
		
	GameActivity gameActivity;

	GameView mCardView;
	
	PendingPlayerAdapter pendingAdapter;
	
	
	/**
	 * Order matters: setupOnline creates the adapter used by updateGameListUI's posted task, and
	 * setupPending creates pendingAdapter, which later updates rely on.
	 */
	RemoteGameHandler(GameActivity g, GameView cardView)
	{
		gameActivity = g;
		mCardView = cardView;		
		setupOnline();		
		updateGameListUI();
		setupPending();
	}

	@Override
	public void receivedChat(String name, String txt) {
		// Chat is dropped when no card view was given.
		if (mCardView != null)
			mCardView.updateChat(name, txt);
	}

	@Override
	public void status(final int code, String desc) {
		// Unknown codes keep the generic label, so a code of 7 shows as "Code  7".
		gameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				View v = gameActivity.findViewById(R.id.progressFrame);
				TextView tv = (TextView) gameActivity.findViewById(R.id.progressText);

				String label = "Code  " + code;
				switch (code) {
				case kProgressConnecting:
					label = "Connecting";
					break;
				case kProgressAuthenticating:
					label = "Signing in...";
					break;
				case kRetrievingGameList: 
					label = "Fetching game list";
					break;
				}

				// the progress frame is hidden in service states 2 and 3
				int state = gameActivity.mGameService.getState();
				if ((state == 2) || (state == 3))
					v.setVisibility(View.INVISIBLE);
				else
					v.setVisibility(View.VISIBLE);

				tv.setText(label);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
	}
	
	public void onResume() {			
		// Re-enters the sign-in path only when the service exists and is already in a remote game.
		if ((gameActivity.mGameService != null) && (gameActivity.mGameService.isRemoteGame())) {
			authenticated();
		}
	}
	
	public void onPause() {	
	}

	@Override
	public void mustUpgrade() {
		gameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// upgrade dialog
				gameActivity.showDialog(GameActivity.MUST_UPDATE);
			}
		});
	}

	@Override
	public void connected(boolean isRemote) {
	}

	@Override
	public void disconnected() {
		if (gameActivity != null) {
			// The room is left first, then the local view is shown.
			gameActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (gameActivity.socialService != null)
						gameActivity.socialService.leaveRoom();
					gameActivity.showLocal();
				}
			});
		}
	}

	void updateGameListUI() {
		if ((mGameList != null) && (mGameList.size() >= 0)) {
			// update ui
			gameActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Hides the progress frame and hands the current list to the lobby adapter.
					View v = gameActivity.findViewById(R.id.progressFrame);
					if (v != null)
						v.setVisibility(View.INVISIBLE);
					
					adapter.setList(mGameList);

				}
			});
		}
	}

	@Override
	public void gameList(List<GameInfo> games) {		
		// When the list is non-empty and the social service supports challenges, it also goes to
		// addChallenge before the UI refresh.
		mGameList = games;
		if (gameActivity.socialService != null) {
			if ((mGameList.size() > 0) && (gameActivity.socialService.supportsChallenge()))
				gameActivity.mGameService.addChallenge(mGameList);
		}
		updateGameListUI();
	}

	@Override
	public void gamePlay(JSONObject gameInfo) {
	}

	/**
	 * Static, so shared by all instances: loggedIn arms it and the first onError disarms it,
	 * giving one error dialog per sign-in attempt.
	 */
	static boolean mShowError;

	@Override
	public void onError(final int errCode, String details) {

		if (!mShowError) {
			// don't show additional errors
			return;
		} else {
			mShowError = false;
		}
		gameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
				builder.setTitle(R.string.network_error);

				// The generic message stays unless errCode matches one of the three known error
				// codes, each of which replaces it.
				builder.setMessage(R.string.unable_to_connect_to_server);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				if (errCode == kErrorNoInternet)
					builder.setMessage(R.string.unable_to_establish_a_data_connection_);
				if (errCode == kErrorConnectionFailure)
					builder.setMessage(R.string.unable_to_connect_to_server_try_again_later_);
				if (errCode == kErrorLostConnection)
					builder.setMessage(R.string.lost_connection_to_server_);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Dismissing the dialog hides progress and returns to the local view.
						gameActivity.findViewById(R.id.progressFrame).setVisibility(View.INVISIBLE);
						gameActivity.showLocal();
					}
				});

				AppLog.log("Show OnError");
				builder.create().show();
				
				// Runs as soon as the dialog is shown, not when it is dismissed.
				gameActivity.mCardView.mCardMover.clearAll();
			}
		});
	}

	@Override
	public void pendingGameLeave() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Leaving a pending game returns the user to the lobby.
				showRemoteLobby();
			}
		});
	}

	@Override
	public void pendingGameUpdate(final JSONObject gameInfo) {
		// Update UI to show players in game.
		gameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The player grid is refreshed from the update before the view switches to the
				// pending panel.
				pendingAdapter.update(gameInfo);
				pendingAdapter.notifyDataSetChanged();
				gameActivity.findViewById(R.id.progressFrame).setVisibility(View.INVISIBLE);
				showJoining();

				TextView tv = (TextView) gameActivity.findViewById(R.id.gamesummary);
				if (tv != null)
					tv.setText(gameInfo.optString("gameName", "") + "-" + gameInfo.optString("summary", ""));
			}
		});

	}

	public void showJoining() {

		// Shows the pending panel and hides both lobby panels; showRemoteLobby does the reverse
		// for the remote panel.
		gameActivity.findViewById(R.id.mainView).setVisibility(View.VISIBLE);

		View remote = gameActivity.findViewById(R.id.remote);
		View local = gameActivity.findViewById(R.id.local);

		remote.setVisibility(View.INVISIBLE);
		local.setVisibility(View.INVISIBLE);

		View v = gameActivity.findViewById(R.id.pending);
		v.setVisibility(View.VISIBLE);
		showBack();
	}

	void showBack() {
		View v = gameActivity.findViewById(R.id.backButton);
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}

	void setupOnline() {
		// A new adapter is made on each call; the list view is wired only when it exists in the
		// current layout.
		adapter = new EfficientAdapter(gameActivity);

		ListView listView = (ListView) gameActivity.findViewById(R.id.gameList);
		if (listView != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Ignores a position beyond the adapter's current count.
					if (position < adapter.getCount()) {
						final GameInfo info = (GameInfo) adapter.getItem(position);

						// If the social service takes the tap as a challenge, no join request is
						// sent.
						if ((gameActivity.socialService != null) && gameActivity.socialService.doChallengeGame(info)) {
							return;
						}
						waitingGame = info.identifier;
						gameActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// update(null) sets the count to zero, emptying the grid before
								// the join request.
								pendingAdapter.update(null);
								gameActivity.mGameService.joinGame(info.identifier, null);
								showJoining();
							}
						});
					}
				}
			});
		}
	}

	void checkAuth() {
		// Without sign-in, the activity is marked as starting an online game and the login dialog
		// is shown instead.
		if (gameActivity.socialService.isAuthenticated()) {
			authenticated();
		} else {
			gameActivity.startingOnlineGame = true;
			gameActivity.showLoginDialog();
		}
	}

	void authenticated() {
		int state = gameActivity.mGameService.getState();

		// Only state 0 shows the lobby and the connecting progress; loggedIn runs whatever the
		// state.
		if (state == 0) {
			showRemoteLobby();
			status(kProgressConnecting, "Connecting");
		}
		loggedIn();
	}

	private void loggedIn() {
		if (gameActivity.mGameService != null) {
			gameActivity.mGameService.setListener(gameActivity);
			gameActivity.mGameService.setUIListener(this);
			// Re-arms the error dialog before the service starts, so the first error of this
			// attempt is shown.
			mShowError = true;
			gameActivity.mGameService.startRemoteGame(gameActivity.socialService.getId());
		}
	}

	public void showRemoteLobby() {

		gameActivity.findViewById(R.id.mainView).setVisibility(View.VISIBLE);

		View remote = gameActivity.findViewById(R.id.remote);
		View local = gameActivity.findViewById(R.id.local);

		remote.setVisibility(View.VISIBLE);
		local.setVisibility(View.INVISIBLE);

		View v = gameActivity.findViewById(R.id.pending);
		v.setVisibility(View.INVISIBLE);
		showBack();

	}

	/**
	 * Grid adapter over the arrays of the latest pending-game JSON. The row count comes from
	 * numPlayers, not from the array lengths, so rows beyond an array show placeholders.
	 */
	public static class PendingPlayerAdapter extends BaseAdapter {
		private Context mContext;
		int count;
		JSONArray players;
		JSONArray state;
		JSONArray stats;
		JSONArray uri;

		public void update(JSONObject json) {
			if (json == null) {
				count = 0;
			} else {

				try {
					// numPlayers and players are required. If one is missing, the exception is
					// printed; fields read before the failure keep their new values, and later
					// fields keep their old ones.
					count = json.getInt("numPlayers");
					players = (JSONArray) json.get("players");
					// The optional arrays become null when absent.
					stats = (JSONArray) json.opt("stats");
					state = (JSONArray) json.opt("status");
					uri = (JSONArray) json.opt("image_uri");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public PendingPlayerAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A recycled view is reused when given; otherwise the row layout is inflated.
			if (convertView != null)
				view = convertView;
			else {
				// if it's not recycled, inflate a new view
				LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.pending_player, null);
			}

			TextView tv = (TextView) view.findViewById(R.id.player_name);
			// Missing, empty or unreadable names show the waiting placeholder.
			if ((players != null) && (position < players.length()))
				try {
					String name = players.getString(position);
					if (name.length() == 0)
						name = "Waiting for player....";
					tv.setText(name);
				} catch (JSONException e) {
					tv.setText("Waiting for player....");
				}
			else
				tv.setText("Waiting for player....");

			tv = (TextView) view.findViewById(R.id.player_status);
			if ((state != null) && (position < state.length()))
				try {
					int statusInt = state.getInt(position);
					String status = "";
					// Codes 1 to 4 map to labels; any other value shows an empty string.
					switch (statusInt) {
					case 1:
						status = "invited";
						break;
					case 2:
						status = "Ready";
						break;
					case 3:
						status = "declined";
						break;
					case 4:
						status = "Left";
						break;
					}
					tv.setText(status);
				} catch (JSONException e) {
					tv.setText("");
				}
			else
				tv.setText("");

			ImageView iv = (ImageView) view.findViewById(R.id.player_image);
			if (uri != null) {
				uri.length();
			}

			return view;
		}

	}

	public void setupPending() {
		// The grid is looked up by id, so this must run once the activity's layout holds it.
		GridView gridView = (GridView) gameActivity.findViewById(R.id.pendingGrid);
		pendingAdapter = new PendingPlayerAdapter(gameActivity);
		gridView.setAdapter(pendingAdapter);
	}

	@Override
	public void createCustomGame(Room r, String playerId) {
		// The room is handed to the service, and the view switches straight to the pending panel.
		gameActivity.mGameService.createCustomGame(r, playerId);
		showJoining();
	}
	
	public void declineInvite(Room r, List<String> list){
		gameActivity.mGameService.declineInvite(r,list);
	}

}
