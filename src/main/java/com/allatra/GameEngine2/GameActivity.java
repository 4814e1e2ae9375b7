/*
 * Runs the card-table screen: it starts and binds a game service, then mirrors the service's
 * numeric state onto the menu frame and the remote handler. In that state, 0 shows the local menu,
 * 1 the remote lobby, 2 the joining panel, and 3 hides the menu over the table. Service messages
 * arrive in onData and move to the UI thread. handleMessage then queues a DisplayAction on the
 * view's card mover, which deserializes the board later. Lifecycle callbacks are forwarded to the
 * social, billing and ad helpers. onPause detaches the service listeners and saves a running game,
 * and onResume and the service connection reattach them and resynchronize the UI.
 */
package com.allatra.GameEngine2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allatra.android.logger.AppLog;
import com.allatra.android.net.GameInfo;
import com.allatra.common.game.ConnectionListener;
import com.allatra.common.game.MessageData;
import com.allatra.gameengine.CardDebug;
import com.allatra.gameengine.GameService;
import com.allatra.gameengine.GameView;
import com.allatra.gameengine.HelpActivity;
import com.allatra.gameengine.PreferencesActivity;
import com.allatra.gameengine.R;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.ScreenDensity;
import com.allatra.social.InviteDialogFragment;
import com.allatra.social.LoginFragment;
import com.allatra.social.SocialListener;
import com.allatra.social.SocialServices;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.games.multiplayer.Invitation;
import com.nullwire.trace.G;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate passes gameServiceClass to createGameService, so a subclass must assign it before
 * calling super.onCreate. Subclasses also supply showRoundOver and showGameOver.
 */
public abstract class GameActivity extends FragmentActivity implements ConnectionListener, SocialListener
{
	public String crashString = "http://www.studio.example/crash/crash.php";

	/**
	 * onCreateDialog builds the same update dialog for this id as for UPDATE_DIALOG.
	 */
	protected static final int MUST_UPDATE = 40;

	public Class<?> gameServiceClass;
	private static final int EULA_DIALOG = 1;
	private static final int ABOUT_DIALOG = 2;
	/**
	 * The MENU_* values are item ids matched in onOptionsItemSelected, and the DIALOG ids go to
	 * showDialog. The chat id is protected so subclasses can look up the chat item.
	 */
	protected static final int MENU_CHAT = 21;
	private static final int MENU_OPTIONS = 1;
	private static final int MENU_NEWGAME = 0;
	private static final int MENU_ABOUT = 3;
	private static final int MENU_HELP = 2;
	private static final int MENU_SUGGEST = 5;
	private static final int MENU_REPORT = 6;
	public static final int CONTEXT_MENU_ID = 25;
	static final int USER_DIALOG = 100;
	public static final int UPDATE_DIALOG = 4;
	/**
	 * Set by showInterstitialAd. onActivityResult consumes it by calling showMain once, while
	 * onResume only clears it without showing anything.
	 */
	protected boolean mShowMain = false;
	/**
	 * Loaded from the "fullscreen" preference in onCreate before the content view is set.
	 */
	protected boolean fullScreen = true;
	/**
	 * Activity opened both by the Settings button and by the options menu; a subclass may point it
	 * elsewhere.
	 */
	public Class<?> prefClass = PreferencesActivity.class;
	/**
	 * Menu overlay. Its visibility doubles as the "no game on screen" test in onPrepareOptionsMenu
	 * and handleMessage.
	 */
	protected View mMainFrame;
	public GameView mCardView;
	public static final int SERVER_DIALOG = 6;
	public SocialServices socialService;
	/**
	 * Only read in onCreate, so it has an effect only when set before super.onCreate runs.
	 */
	public boolean forceFullScreen = false;
	/**
	 * Set when the login dialog opens. signedIn consumes it once to continue into
	 * mGameHandler.authenticated, and signedOut clears it.
	 */
	boolean startingOnlineGame = false;
	
	/**
	 * In the autoplay debug mode the menu is skipped and a game starts at once. Otherwise the
	 * local panel is shown, the remote and pending panels are hidden, and the progress frame and
	 * back button are hidden if the layout has them.
	 */
	public void showLocal()
	{
		if (CardDebug.AUTOPLAY) {
			newGame();
		} else {
			mMainFrame.setVisibility(View.VISIBLE);
			View v = findViewById(R.id.local);
			v.setVisibility(View.VISIBLE);
			v.requestLayout();
			findViewById(R.id.remote).setVisibility(View.GONE);
			findViewById(R.id.pending).setVisibility(View.GONE);
			v = findViewById(R.id.progressFrame);
			if (v != null)
				v.setVisibility(View.INVISIBLE);
			v = findViewById(R.id.backButton);
			if (v != null)
				v.setVisibility(View.INVISIBLE);
		}
	}

	public abstract void showRoundOver(boolean b);

	/**
	 * Created in onCreate once mCardView exists; the service connection also installs it as the
	 * service's UI listener.
	 */
	protected RemoteGameHandler mGameHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is forwarded to billing, social and the remote handler, whatever its
		// request code.
		super.onActivityResult(requestCode, resultCode, data);
		if (billingSupport != null )
			billingSupport.onActivityResult(requestCode, resultCode,data);

		// After an interstitial has set mShowMain, the first returning activity result brings the
		// menu back and clears the flag.
		if (mShowMain) {
			showMain();
			mShowMain = false;
		}
		// A throw from the social service is logged and also skips the remote handler's forwarding
		// for that result.
		try {
			socialService.onActivityResult(requestCode, resultCode, data);
			if (mGameHandler != null)
				mGameHandler.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Log.e("error",e.toString());
		}
	}

	/**
	 * Always null here; getLeaderBoard is package-private, so only same-package code can override
	 * it.
	 */
	String getLeaderBoard()
	{
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("GameActivity", "onCreate");
		Log.e("Game Activity", "OnCreate:start");
		// Density goes into the static ScreenDensity before super.onCreate, so anything inflated
		// later can read the scale.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ScreenDensity.Scale = metrics.density;
		ScreenDensity.metrics = metrics;

		super.onCreate(savedInstanceState);
		// Converts height to density-independent pixels. For example, 800 px at density 2.0 gives
		// 400 and is not forced full screen, while at density 2.5 it gives 320 and is.
		int scaledHeight = (int) (metrics.heightPixels / ScreenDensity.Scale);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		fullScreen = prefs.getBoolean("fullscreen", false);
		if ((scaledHeight < 400) || fullScreen || forceFullScreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window flags and feature requests must precede setContentView, which Android enforces
		// for requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Social services are created before the layout so the sign-in buttons wired in
		// setupButtons have a target, and this activity receives their callbacks.
		socialService = new SocialServices(this);
		socialService.onCreate(savedInstanceState);
		socialService.setListener(this);

		setContentView(R.layout.main);
		mCardView = (GameView) findViewById(R.id.cardTable);
		mMainFrame = findViewById(R.id.mainView);

		setupButtons();
		// Needs mCardView, so it follows findViewById.
		mGameHandler = new RemoteGameHandler(this, mCardView);
		
		setupGoogleAdMediator();
		showLocal();
		
		// Binding completes asynchronously, so mGameService stays null until onServiceConnected;
		// the methods below check for that.
		createGameService(gameServiceClass);
		// The second call reassigns each click listener and repeats the licence-acceptance check.
		setupButtons();
		
		// The stats view is hidden when no Google sign-in object is available.
		if (socialService == null || socialService.getGoogle() == null) {
			View v = findViewById(R.id.stats);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		Configuration config = getResources().getConfiguration();
		updateLayout(config);
		// The optional overflow button opens the menu through ICSMenu. Any Throwable is swallowed,
		// so a failure only leaves the click without effect.
		final ImageButton menuButton = (ImageButton)findViewById(R.id.menuButton);
		if (menuButton != null)
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					try {
						ICSMenu.doMenu(GameActivity.this, v);
					} catch (Throwable e) {
					}
			}});
		Log.e("Game Activity", "OnCreate:end");
		// Optional ad helpers are started inside catch-all blocks, so a missing class or a failed
		// init never stops the activity. The first is started only when its id is set.
		try {
			if (VungleSupport.vungleId != null)
				VungleSupport.onCreate(this);
		} catch (Throwable th) {};
		try {
			AppLovinInterstitial.init(this);
		} catch (Throwable th) {};
	}

	/**
	 * Buttons checked for null are optional in the layout. Settings, help, online, more-games and
	 * the sign-in and sign-out views are dereferenced directly and must exist.
	 */
	public void setupButtons()
	{
		Button b = (Button) findViewById(R.id.startGame);
		if (b != null)
			b.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					newGame();
				}
			});
		Button b1 = (Button) findViewById(R.id.Settings);
		b1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), prefClass);
				startActivity(intent);
			}
		});
		Button b2 = (Button) findViewById(R.id.helpButton);
		b2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent i = new Intent(getBaseContext(), HelpActivity.class);
				startActivity(i);
			}
		});
		Button b3 = (Button) findViewById(R.id.onlineGameButton);
		b3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				startOnlineGame();
			}
		});
		// The licence dialog keeps appearing on each call until "accepted_eula" is stored as true.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("accepted_eula", false))
			showDialog(EULA_DIALOG);
		Button b4 = (Button) findViewById(R.id.moreGamesButton);
		b4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try {
					// Opens the store search; devices without a store app raise
					// ActivityNotFoundException, which is ignored.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio"));
					startActivity(i);
				} catch (ActivityNotFoundException anfe) {
				}

			}
		});
		Button b5 = (Button) findViewById(R.id.removeAdsButton);
		if (b5 != null)
			b5.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// Does nothing while billingSupport is null; this class never assigns it.
					if (billingSupport != null)
						billingSupport.showItems();
				}
			});
		Button b6 = (Button)findViewById(R.id.challenge);
		if (b6 != null)
		b6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				showInviteBox();
			}
		});
		
        ImageButton ib = (ImageButton)findViewById (R.id.backButton);
        if (ib != null)
        ib.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				back();
			}});
        
        {
                View v = findViewById(R.id.sign_in_button);
                v.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						showLoginDialog();
					}});
        }
        {
                View v = findViewById(R.id.sign_out_button);
                v.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						// signedOut runs right after to swap the bars and disconnect any remote
						// game that is not at the table.
						socialService.signout();
						signedOut();
					}});
        }

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The end-game item is added first so onPrepareOptionsMenu can reach it with getItem(0).
		// The report item has order 10, so it sorts after the order-0 items.
		menu.add(0, MENU_NEWGAME, 0, R.string.menu_endgame).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, MENU_CHAT, 0, R.string.menu_chat).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, MENU_OPTIONS, 0, R.string.menu_options).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_HELP, 0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, MENU_REPORT, 10, R.string.menu_report).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, MENU_ABOUT, 0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
		if (CardDebug.SUGGESTION)
			menu.add(0, MENU_SUGGEST, 0, "SUGGEST").setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		// Ends the game in the service and the view. endGame then queues an interstitial and
		// resyncs the panels from the service state.
		case MENU_NEWGAME:
			mGameService.endGame(true);
			mCardView.endGame();
			endGame();
			return true;
		// Chat and Options break out of the switch and so return false even though they were
		// handled.
		case MENU_CHAT:
			showChat();
			break;
		case MENU_OPTIONS: {
			Intent intent = new Intent(this, prefClass);
			startActivity(intent);
			break;
		}
		case MENU_HELP: {
			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);
			return true;
		}
		case MENU_SUGGEST:
			suggest();
			return true;
		case MENU_ABOUT:
			showDialog(ABOUT_DIALOG);
			return true;
		case MENU_REPORT:
			reportProblemPrompt(this);
			return true;
		}
		return false;
	}

	/**
	 * Each phrase's index is the item index passed back by the chat dialog; override to change the
	 * list.
	 */
	String[] getChatStrings()
	{
		final String[] items = { "Good Luck", "Nice Play", "Good Hand", "Yes!", "No!", "Thanks", "Sorry", "They bid Nil", "I bid Nil",
				"Watch the bags", "Zzzzzzzz" };
		return items;
	}

	public void showChat()
	{
		AppLog.log("Show Chat");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Say");
		final String[] items = getChatStrings();
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The chosen position indexes the same array the dialog was built from, so the
				// sent text matches the tapped row.
				mGameService.sendChat(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		AppLog.log("Show chat");
		alert.show();
	}

	public RemoteGameHandler getRemoteGameHandler()
	{
		return mGameHandler;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Clearing this lets the next prepInterstial start a new load even if a callback never
		// arrived.
		waitingForInter = false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mGameHandler != null)
			mGameHandler.onPause();
		if (mGameService != null) {
			// Listeners are detached so the service stops calling into a paused activity. onResume
			// reattaches the game listener, and onServiceConnected installs both.
			mGameService.setListener(null);
			mGameService.setUIListener(null);
			boolean gameOver = !mGameService.isGameRunning();
			// Only an unfinished game is saved; a finished one leaves no state to restore.
			if (!gameOver) {
				mGameService.save();
			}
			
		}
		
		socialService.onPause();

		VungleSupport.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The end-game item is shown only while the menu overlay is hidden, meaning a game is on
		// screen.
		MenuItem item = menu.getItem(0);
		boolean running = true;
		if (mMainFrame.getVisibility() == View.VISIBLE)
			running = false;
		if (running) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}

		MenuItem chatMenu = menu.findItem(MENU_CHAT);
		// Chat additionally needs a bound service that reports chat support.
		if (mMainFrame.getVisibility() == View.VISIBLE || mGameService == null || mGameService.supportChat() == false)
			chatMenu.setVisible(false);
		else
			chatMenu.setVisible(true);

		return true;
	}

	public void endGame()
	{
		// The interstitial step sets mShowMain before the panels are resynced.
		showInterstitialAd();
		syncUIWithGameState();
	}
	
	public void syncUIWithGameState()
	{
		// An unbound service counts as state 0, so the local menu is shown.
		int state = 0;
		if (mGameService != null)
			state  = mGameService.getState();

		if (state == 0) {
			showLocal();
			mCardView.endGame();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (state == 1) {
			// States 1 and 2 do nothing without a remote handler. State 3 only hides the menu and
			// leaves the table as it is.
			if (mGameHandler != null) {
				mGameHandler.showRemoteLobby();
				mGameService.back();
				mCardView.endGame();
			}
		} else if (state == 2) {
			if (mGameHandler != null) {
				mGameHandler.showJoining();
				mGameService.back();
				mCardView.endGame();
			}
		} else if (state == 3)
			findViewById(R.id.mainView).setVisibility(View.INVISIBLE);
	}
	@Override
	public void onResume()
	{
		// The game listener is reattached here, and a running game and the lobby and joining
		// states each get a back() call before the panels are resynced.
		super.onResume();
		if (mGameHandler != null)
			mGameHandler.onResume();
		if (mGameService != null) {
			mGameService.setListener(this);
			if (mGameService.isGameRunning())
				mGameService.back();
			int state = mGameService.getState();
			if (state == 1) {
				if (mGameHandler != null) {
					mGameService.back();
				}
			} else if (state == 2) {
				if (mGameHandler != null) {
					mGameService.back();
				}
			}
			syncUIWithGameState();
		}

		// The board is redrawn and the card mover's wait flag is cleared even when no service is
		// bound.
		mCardView.updateBoard();
		mCardView.requestRender();
		if (mCardView.mCardMover != null)
			mCardView.mCardMover.setWait(false);
		socialService.onResume();
		
		if (mShowMain) {
			mShowMain = false;
		}	
		VungleSupport.onResume();
	}

	/**
	 * Marshalled onto the UI thread because callers may be on other threads. Inside, mGameService
	 * is dereferenced without a check, so a bound service is required.
	 */
	public void showMain()
	{
		if (CardDebug.AUTOPLAY) 
			newGame();
		else
		this.runOnUiThread(new Runnable() {

			public void run() {
				mMainFrame.setVisibility(View.VISIBLE);
				// Asks for a second redraw 50 ms later in addition to the immediate layout
				// request.
				mMainFrame.postInvalidateDelayed(50);
				mMainFrame.requestLayout();
				if (mGameService.isRemoteGame())
					mGameHandler.showRemoteLobby();
				else
					showLocal();
				// Any round-over display is dismissed whenever the menu returns.
				showRoundOver(false);
			}});
	}

	public void suggest() { }

	/**
	 * The menu is hidden at once and startNewGame is posted to the frame's message queue, so the
	 * game starts after the current event finishes.
	 */
	protected void newGame()
	{
		mMainFrame.setVisibility(View.INVISIBLE);
		mMainFrame.post(new Runnable() {
			public void run() {
				startNewGame();
			}
		});
	}
	
	/**
	 * Builds managed dialogs by id, and ids not listed fall through to the platform's default.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder dialogBuiler = new AlertDialog.Builder(this);
		switch (id) {
		case EULA_DIALOG:
			dialogBuiler.setIcon(R.drawable.icon);
			dialogBuiler.setTitle(R.string.app_name);
			dialogBuiler.setMessage(R.string.eula);
			final Activity activity = this;
			// Accepting stores the flag that stops setupButtons from showing this dialog again.
			dialogBuiler.setPositiveButton(R.string.accept_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Activity) activity);
					SharedPreferences.Editor e = prefs.edit();
					e.putBoolean("accepted_eula", true);
					e.commit();
				}
			});
			// Declining stores false and closes the activity.
			dialogBuiler.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Activity) activity);
					SharedPreferences.Editor e = prefs.edit();
					e.putBoolean("accepted_eula", false);
					e.commit();
					((Activity) activity).finish();
				}
			});
			break;
		case ABOUT_DIALOG: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View aboutView = factory.inflate(R.layout.about_dialog, null);
			TextView tv = (TextView) aboutView.findViewById(R.id.about_text_view);
			tv.setLinksClickable(true);
			tv.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
			final CharSequence str = getText(R.string.about_text);
			tv.setText(str);
			dialogBuiler.setIcon(R.drawable.icon);
			dialogBuiler.setTitle(R.string.about_title);
			dialogBuiler.setView(aboutView);
			dialogBuiler.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			});
			// The negative button reopens the licence text from the about box.
			dialogBuiler.setNegativeButton(R.string.eula_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					showDialog(EULA_DIALOG);
				}
			});
		}
			break;
		case MUST_UPDATE:
		case UPDATE_DIALOG:
			dialogBuiler.setIcon(R.drawable.icon);
			dialogBuiler.setTitle(R.string.app_name);
			dialogBuiler.setMessage("A new version of Dominoes! is available.");
			dialogBuiler.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.dominoes.free"));
					startActivity(i);
				}
			});
			dialogBuiler.setNegativeButton(R.string.later_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			});
			break;
		case SERVER_DIALOG:
			dialogBuiler.setIcon(R.drawable.icon);
			dialogBuiler.setTitle(R.string.app_name);
			dialogBuiler.setMessage("This version is incomptable");
			dialogBuiler.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.hearts_ads"));
					startActivity(i);
				}
			});
			dialogBuiler.setNegativeButton(R.string.later_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			});
			break;
		default:
			return super.onCreateDialog(id);
		}
		return dialogBuiler.create();
	}

	/**
	 * A running game is saved, and the listeners are detached before unbinding. A remote game's
	 * service is left running after unbinding; a local one is stopped through the reference still
	 * held.
	 */
	void closeGameService()
	{
		if (mGameService != null) {
			boolean gameOver = !mGameService.isGameRunning();
			if (!gameOver) {
				mGameService.save();
			}
			mGameService.setListener(null);
			mGameService.setUIListener(null);
			boolean shutdown = true;
			if (mGameService.isRemoteGame())
				shutdown = false;
			unbindGameService();
			if (shutdown)
				mGameService.stopSelf();
		}
	}

    @Override    
    protected void onDestroy() 
    {
    	// Social teardown and service shutdown run before super.onDestroy, and billing is torn
    	// down after it.
    	socialService.onDestroy();
        closeGameService();

        if (mCardView != null)
                mCardView.freeResources();
        super.onDestroy();
        if (billingSupport != null )
    		billingSupport.onDestroy();

    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Each time SERVER_DIALOG is shown, the message set in onCreateDialog is replaced here.
		if (id == SERVER_DIALOG) {
			((AlertDialog) dialog).setMessage("Hello brave new world");
		}
		super.onPrepareDialog(id, dialog);
	}

	public abstract void showGameOver(String gameString);

	/**
	 * Clears the view before a new game or before a restored table is shown.
	 */
	protected void setupGameViews()
	{
		if (mCardView != null)
			mCardView.cleanup();
	}

	public void showInterstitialAd()
	{
		// A shown ad's reference is dropped so the next prepInterstial builds a fresh one. An ad
		// still loading is passed to prepInterstial, which reloads only when no request is
		// pending.
		if (showAds&& interstitial != null && interstitial.isReady()) {
			interstitial.show();
			interstitial = null;
		} else if (interstitial != null && !interstitial.isReady()) {
			prepInterstial();
		}
		
		// Set on every call, whether or not an ad was shown.
		mShowMain = true;
	}

	void showNoInternetDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.network_error);
		builder.setMessage(R.string.unable_to_connect_to_server);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// This second setMessage replaces the one above, so only the data-connection text appears.
		builder.setMessage(R.string.unable_to_establish_a_data_connection_);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AppLog.log("Show OnError");
		builder.create().show();
	}

	/**
	 * Returns true only for an active, connected network. On false it has already shown the
	 * dialog, so callers just return.
	 */
	boolean checkIfInternet()
	{
		boolean status = true;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connec == null ? null : connec.getActiveNetworkInfo();
		status = networkInfo != null && networkInfo.isConnected();
		if (status == false) {
			showNoInternetDialog();
		}
		return status;
	}

	public void startOnlineGame()
	{
		try {
			if (checkIfInternet() == false) 
				return;

			// An empty list is handed to the handler before authentication is checked.
			// IllegalStateException from either call is ignored.
			List<GameInfo> games = new ArrayList<GameInfo>();
			mGameHandler.gameList(games);
			mGameHandler.checkAuth();
			
		} catch (IllegalStateException e) {		
		}
	}
	
	LoginFragment loginDialog;
	
	/**
	 * With no Google object an anonymous login is made from preferences. Otherwise the login
	 * dialog opens, and startingOnlineGame lets signedIn continue into the online flow.
	 */
	public void showLoginDialog()
	{
		if (!checkIfInternet())
			return;

		if (socialService.getGoogle() == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			socialService.anonLogin(prefs);
		} else {
			startingOnlineGame= true;
			FragmentManager fm = getSupportFragmentManager();
			loginDialog = new LoginFragment();
			loginDialog.socialService = socialService;
			loginDialog.show(fm, "log_in");
		}
	}

	@Override
	public void signedIn()
	{

		// Unauthenticated users get the sign-in bar back. Authenticated ones get the social bar
		// with a greeting and the provider's icon.
		if (socialService.isAuthenticated() == false) {
            View v = findViewById(R.id.sign_in_bar);
            v.setVisibility(View.VISIBLE);
            findViewById(R.id.social_bar).setVisibility(View.GONE);
		} else {
            View v = findViewById(R.id.sign_in_bar);
            v.setVisibility(View.GONE);
            findViewById(R.id.social_bar).setVisibility(View.VISIBLE);
            String name = socialService.getName();
            TextView tv = (TextView) findViewById(R.id.name);
            tv.setVisibility(View.VISIBLE);
            tv.setText("Hello " + name);
            ImageView ib = (ImageView)findViewById(R.id.provider_icon);
            ib.setImageResource(socialService.getIcon());
		}
		// The name is saved as "online_name" in both branches, including when authentication
		// failed.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		e.putString("online_name", socialService.getName());
		e.commit();
      
		if (startingOnlineGame) {
			startingOnlineGame = false;
			mGameHandler.authenticated();
		}

	}
	/**
	 * Reattaches the game listener and starts a remote game under the social id; it has the same
	 * body as loggedIn.
	 */
	void startOnline()
	{
		if (mGameService != null) {
			mGameService.setListener(this);
			mGameService.startRemoteGame(socialService.getId());
		}	
	}
	@Override
	public void signedOut() 
	{
		startingOnlineGame =false;
        View v = findViewById(R.id.sign_in_bar);
        v.setVisibility(View.VISIBLE);
        findViewById(R.id.social_bar).setVisibility(View.GONE);

		// A table in progress (state 3) is not disconnected on sign-out.
		if (mGameService != null && mGameService.getState() != 3)
			mGameService.disconnect(true);
		showLocal();
	}

	/**
	 * Latest invitation from receivedInvite, handed to the invite dialog; null until one arrives.
	 */
	Invitation mInvite;
	
	public void showInviteBox()
	{

		FragmentManager fm = getSupportFragmentManager();
		InviteDialogFragment dlg = InviteDialogFragment.newInstance(mInvite,socialService);
		dlg.show(fm, "fragment_edit_name");

	}

	@Override
	public void receivedInvite(Invitation invitation)
	{
		mInvite = invitation;
		CharSequence text = "You have received an invite to a game.";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();

		// The invite box opens immediately after the toast, using the invitation just stored.
		showInviteBox();
	}
	static final int RC_INVITATION_INBOX = 10001;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A StackOverflowError from the social state is swallowed so super still saves the rest of
		// the instance state.
		try {
			socialService.onSaveInstanceState(outState);
		} catch (StackOverflowError e) {
			
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
        if (socialService != null)
			socialService.onStart(this);
        // Analytics start and stop failures are swallowed so they never affect the lifecycle.
        try {
        	EasyTracker.getInstance(this).activityStart(this);
        } catch (Throwable th) {};

	}
	@Override
	public void onStop() 
	{
		super.onStop();
        socialService.onStop();
        try {
        	EasyTracker.getInstance(this).activityStop(this);
       } catch (Throwable e) {};


	}


	/**
	 * Ad unit id given to every InterstitialAd built by prepInterstial; subclasses can replace it.
	 */
	protected String interstialId = "ca-app-pub-0000000000000000/0000000000";// Used for Google ad
	
	/**
	 * True from loadAd until the listener reports a received or failed ad, and reset by onPause.
	 */
	boolean waitingForInter = false;
	
	
	
	/**
	 * Service messages may arrive off the UI thread, so handling is reposted there; msg is final
	 * so the runnable can capture it.
	 */
	@Override
	public synchronized void onData(final JSONObject msg)
	{
		this.runOnUiThread(new Runnable() {
			public void run()
			{
				handleMessage(msg);
			}
		});
	}

	public void createGameService(Class<?> serviceClass) {
		Intent intent = new Intent("com.allatra.gameengine.FOREGROUND");
		intent.setClass(this, serviceClass);
		// Starting the service before binding keeps it alive after unbindService, which
		// closeGameService relies on for remote games.
		startService(intent);
		bindService(new Intent(this, serviceClass), mConnection, Context.BIND_AUTO_CREATE);

		// Set as soon as binding is requested, before any connection callback.
		mBound = true;
	}
	public GameService mGameService;
	boolean mBound;
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			
			// The service is wired to this activity, restores its saved game, and then the UI is
			// matched to the restored state. States 1 to 3 also call back() on the service.
			mGameService = ((GameService.GameServiceClientBinder) service).getService();
		    mGameService.setActivity(GameActivity.this);
			mGameService.setListener(GameActivity.this);
			mGameService.setUIListener(mGameHandler);
			mGameService.restore();
			int state = mGameService.getState();
			if (state == 0) {
				showLocal();
			} else if (state == 1) {
				if (mGameHandler != null) {
					mGameHandler.showRemoteLobby();
				}
				mGameService.back();
			} else if (state == 2) {
				if (mGameHandler != null) {
					mGameHandler.showJoining();
				}
				mGameService.back();
			} else if (state == 3) {
				// State 3 is a table already in play, so the menu is hidden and the views are
				// reset before back().
				mMainFrame.setVisibility(View.INVISIBLE);
				setupGameViews();
				mGameService.back();
			}

		}

		public void onServiceDisconnected(ComponentName arg0) 
		{
	        AppLog.log("RemoteGame  onServiceDisconnected");
			// From here on, the null checks elsewhere skip service calls until a new bind.
			mGameService = null;
 		}
	};

	void unbindGameService() 
	{
	    // Any unbind exception is ignored; clearing mBound makes repeated calls skip the unbind.
	    try {
	    	if (mBound == true && mConnection != null)
	    		unbindService(mConnection);
	    } catch (Exception e) {	    	
	    }
	    mBound = false;
	}


	/**
	 * Toggled by disableAds; it gates both the banner and the interstitial.
	 */
	boolean showAds = true;
	BillingSupport billingSupport;
	
	void prepInterstial()
	{
		// && binds tighter than ||, so a new ad is built when none exists, or when one exists, is
		// not ready and no load is pending. An existing unready ad with waitingForInter true is
		// left alone.
		if (showAds && (interstitial == null || !interstitial.isReady() &&!waitingForInter) ) {
			interstitial = new InterstitialAd(this,interstialId );
			interstitial.setAdListener(new AdListener() {
				
				@Override
				public void onDismissScreen(Ad arg0) {
				}

				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
					Log.e("InterListener","No Ad " +arg1);
					waitingForInter = false;
				}

				@Override
				public void onLeaveApplication(Ad arg0) {
				}

				@Override
				public void onPresentScreen(Ad arg0) {
				}

				@Override
				public void onReceiveAd(Ad arg0) {
					Log.e("InterListener","Got Ad ");
					waitingForInter = false;
				}
			});
			AdRequest adRequest = new AdRequest();
			// Subclasses get a chance to add network extras before the request is sent.
			setNetworkExtras(adRequest);
			// Marked before loadAd so a callback arriving during the call clears it correctly.
			waitingForInter = true;
			interstitial.loadAd(adRequest);
		}
		
	}
	protected InterstitialAd interstitial;
	/**
	 * Empty hook called on every interstitial request before it loads.
	 */
	public void setNetworkExtras(AdRequest request)
	{
		
	}
	void setupGoogleAdMediator()
	{
		
		// Registers a banner listener only when ads are enabled and the layout has a banner. Each
		// received banner asks the card view to update for its size 100 ms later.
		if (showAds ) {
			final AdView view = (AdView) findViewById(R.id.bannerAd);
			if (view != null) {
				view.setAdListener(new AdListener() {
						@Override
						public void onDismissScreen(Ad arg0) {
						}
						
						@Override
						public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
						}
						
						@Override
						public void onLeaveApplication(Ad arg0) {
						}
						
						@Override
						public void onPresentScreen(Ad arg0) {
						}
						
						@Override
						public void onReceiveAd(Ad arg0) {
							view.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (mCardView != null)
										mCardView.updateAdSize();
								}}, 100);
						}
					});
			}
		}

	
	}

	protected void startNewGame()
	{
		
		if (interstitial != null) {
			interstitial.isReady();
		}

		// The menu is hidden again for direct calls that bypass newGame, and the views are reset
		// before the service starts a local game.
		mMainFrame.setVisibility(View.INVISIBLE);
		setupGameViews();
		if (mGameService != null) {
			mGameService.setListener(this);
			mGameService.startLocalGame();		
		}
		// The next interstitial starts loading while the game is played.
		prepInterstialDelayed();
	}

	protected void loggedIn()
	{
		if (mGameService != null) {
			mGameService.setListener(this);
			mGameService.startRemoteGame(socialService.getId());
		}
	}

	/**
	 * Static counter used only to label DisplayActions; it also counts null messages.
	 */
	static int msgCount = 0;
	
	public synchronized void handleMessage(final JSONObject msg)
	{
		msgCount++;
		if (msg == null)
			return;
		if (mGameService == null || mCardView == null)
			return;
		try {
			String type = msg.getString("type");
			// "Status" messages are accepted and ignored, and "disconnect" ends the game. Other
			// types fall through without effect.
			if (type.equals("Status")) {
			} else if (type.equals("disconnect")) {
				endGame();
			} else if (type.equals("boardState") || type.equals(MessageData.COMMAND_PLAY)) {
				// Not drawn: a board of an online table ended or left while it came.
				if (mGameService.isRemoteGame() && mGameService.getState() != 3)
					return;
				// A swap from the pending panel to the remote one makes a later menu return land
				// on the remote panel.
				if (mMainFrame.getVisibility() == View.VISIBLE) {
					View v = findViewById(R.id.pending);
					if (v.getVisibility() == View.VISIBLE) {
						v.setVisibility(View.INVISIBLE);
						findViewById(R.id.remote).setVisibility(View.VISIBLE);
					}

					mMainFrame.setVisibility(View.INVISIBLE);

				}
				// The view's player id is refreshed from the service on every board message.
				mCardView.playerId = mGameService.getId();
				if (mCardView.playerIndex >= 0) {
					JSONArray away = msg.optJSONArray("away");
					if (away != null) {
						int index = mCardView.playerIndex;
						if (index >= 0) {
							// Reads this player's flag in "away". An index past the array's end
							// throws JSONException, caught below, so the board is not queued. With
							// four entries and index 2, the third entry is used.
							if (away.getBoolean(index))  {
								// While away, the screen may sleep and the card mover stops
								// waiting. While present in a remote game, the screen is kept on.
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								mCardView.mCardMover.setWait(false);
							} else {
								if (mGameService.isRemoteGame())
									getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}

						}
					}

				}
				// The board is not changed now; the runnable is queued on the card mover and
				// rechecks mCardView because it runs later.
				DisplayAction d = new DisplayAction(new Runnable() {

					public void run()
					{
						try {
							if (mCardView == null)
								return;
							if (mCardView.model != null) {
								// Both times must be present; a missing key throws, is printed,
								// and leaves the model unchanged.
								long serverTime = msg.getLong("lastPlayTime");
								long clientTime = msg.getLong(MessageData.RECEIVED_TIME);
								// The client receive time is recorded only when the server's
								// lastPlayTime changes, so repeated states for the same play keep
								// the time of their first arrival.
								if (mCardView.lastModelTime != serverTime) {
									mCardView.lastClientTime = clientTime;
									mCardView.lastModelTime = serverTime;
								}
								mCardView.model.deserialize(msg);
								mCardView.updateBoard();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}, true, true, "Message In " + msgCount);
				// Queues the update behind any pending card-mover actions.
				mCardView.mCardMover.addPending(d);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void startCustomGame()
	{
		// Forces the service into the joining state before the pending panel is built and shown.
		mGameService.setState(2);
		mGameHandler.setupPending();
		mGameHandler.showJoining();
	}

	@Override
	public void onError(String message, String detail)
	{
		Toast.makeText(getApplicationContext(), message + " - " + detail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void joinGame(String roomId, String participantId)
	{
		// The handler is authenticated first unless a remote game is already active in a non-idle
		// state. Then the room is joined and the panels are resynced.
		if (!mGameService.isRemoteGame() || mGameService.getState() == 0)
			mGameHandler.authenticated();
		mGameService.joinRemoteGame(roomId, participantId);
		syncUIWithGameState();
	}

	public void updateLayout(Configuration conf)
	{
		// Only phones are adjusted. The online button is 150 dp wide, beside GameType in landscape
		// and below startGame in portrait; for example, density 1.5 gives 225 px.
		if (!isTablet()) {
			if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				View v = findViewById(R.id.onlineGameButton);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (ScreenDensity.Scale * 150),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.GameType);
				v.setLayoutParams(params);
				v.requestLayout();
			} else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
				View v = findViewById(R.id.onlineGameButton);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (ScreenDensity.Scale * 150),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.startGame);
				v.setLayoutParams(params);
				v.requestLayout();
			}
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
		// Landscape forces full screen, but returning to portrait does not undo it.
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(true);
		}
		updateLayout(conf);
	}
	
	public void setFullScreen(boolean fullscreen)
	{
		// Each flag is paired with clearing its opposite, so the requested mode is not overridden
		// by a leftover flag.
		if (fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	
	public void disableAds(boolean disable) 
	{
		// The remove-ads button is hidden once ads are disabled. showAds then changes, and the
		// banner follows it.
		Button b5 = (Button) findViewById(R.id.removeAdsButton);
		if (b5 != null)
			b5.setVisibility(disable ? View.GONE : View.VISIBLE);
		showAds = !disable;
		updateAds();
	}
	

	void updateAds()
	{
		// The banner view is dereferenced directly, so the layout must have one. Enabling ads
		// registers a fresh banner listener.
		View v = findViewById(R.id.bannerAd);
		if (showAds) {
			v.setVisibility(View.VISIBLE);
			setupGoogleAdMediator();
		} else {
			v.setVisibility(View.GONE);
		}
	}

	public void prepInterstialDelayed()
	{
		// runOnUiThread runs the body immediately when already on the UI thread, and posts it
		// otherwise.
		runOnUiThread(new Runnable() {

			public void run()
			{
				prepInterstial();
		
			}});	
		
	}

	// Large and extra-large screen layouts count as tablets
	public boolean isTablet()
	{
		boolean xlarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean large = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		return xlarge || large;
	}

	/**
	 * Handles back outside a game at the table, or while unbound. A visible remote panel
	 * disconnects and returns to the local menu, and a visible pending panel cancels the join and
	 * returns to the lobby. Returns whether either happened.
	 */
	boolean back()
	{
		View remote = findViewById(R.id.remote);
		boolean used = false;
		if (mGameService == null || mGameService.getState() != 3) {
			if (remote != null && remote.getVisibility() == View.VISIBLE) {
				mGameService.disconnect(true);
				showLocal();
				used= true;
			} else {
					remote = findViewById(R.id.pending);
					if (remote != null && remote.getVisibility() == View.VISIBLE) {
						mGameService.cancelJoin();
						mGameHandler.showRemoteLobby();
						used =true;
					}
			}

		}
		return used;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
			// Back is consumed only when back() used it; otherwise the default handling applies.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (back())
					return true;
				}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Asks for confirmation before reportProblem opens the mail chooser.
	 */
	void reportProblemPrompt(Activity activity) 
	{
		AlertDialog.Builder dialogBuiler = new AlertDialog.Builder(activity);
		dialogBuiler.setIcon(android.R.drawable.ic_dialog_alert);
		dialogBuiler.setTitle("Report a Problem");
		dialogBuiler.setMessage("This will sent an email to the developer. Please write a couple of sentences describing your problem. Thank you.");
		dialogBuiler.setPositiveButton("Report", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				reportProblem();
			}
		});
		dialogBuiler.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AppLog.log("showing Report a Problem");
		AlertDialog alert = dialogBuiler.create();
		alert.show();
	}

	void reportProblem()
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("plain/text");
		String[] aEmailList = { "support@studio.example" };
		sendIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
		// The version stays empty if the package lookup fails, so the subject still forms.
		String version = "";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue with  " + GameService.appName + " " + version);
		// The body holds the service log, OS version, device model and app log, and is added only
		// while a service is bound.
		if (mGameService != null) {
			String appStr = "";
			String s = mGameService.getLog();
			StringWriter str = new StringWriter();
			BufferedWriter out = new BufferedWriter(str);
			try {
				out.append(G.ANDROID_VERSION + "\n");
				out.append(G.PHONE_MODEL + "\n");
				AppLog.appendLog(out);
				out.close();
				appStr = str.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}

			sendIntent.putExtra(Intent.EXTRA_TEXT, "Log Data \n" + s + "\n---" + appStr);
		}
		// A chooser is used so the user picks which mail app sends the report.
		startActivity(Intent.createChooser(sendIntent, "Email:"));
	}	

}
