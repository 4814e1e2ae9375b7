/*
 * Drives the Euchre table screen by turning taps on bid controls and cards into JSON play messages
 * sent through mGameService, and by showing the first-round bar, the second-round bar or the
 * playable cards as the EuchreGameModel in mCardView.model changes. Messages built in sendBid and
 * playCard carry the local id, an action code and MessageData.COMMAND_PLAY. The show methods call
 * hidePrompts first, so an older prompt is cleared before a new one appears. Preference changes
 * reach the table view through onSharedPreferenceChanged, which onCreate registers and also calls
 * once.
 */
package com.allatra.android.euchre;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.card.Card;
import com.allatra.common.game.MessageData;
import com.allatra.euchre.EuchreGameModel;
import com.allatra.euchre.EuchreStrategy;
import com.allatra.gameengine.CardDebug;
import com.allatra.gameengine.GameService;

import org.json.JSONException;
import org.json.JSONObject;

public class EuchreActivity extends GameActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	
		
	int suggestedPlay = -1;
	// Performs lazy downcasting
	EuchreTableView getTableView()
	{
		// Throws ClassCastException if mCardView is another view type, and returns null when
		// mCardView is null, so callers that run before the view exists must check for null.
		return (EuchreTableView) mCardView;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// These statics and fields are assigned before super.onCreate, so they are already set
    	// while it runs.
    	GameService.icon = com.allatra.android.euchre.R.drawable.icon;
    	GameService.intentClass = EuchreActivity.class;
    	gameServiceClass = EuchreGameService.class;
    	interstialId = "ca-app-pub-0000000000000000/0000000000";
    	
    	super.onCreate(savedInstanceState);
    	
    	Button b = (Button) findViewById(R.id.startGame);
    	b.setText("Start\r\nGame");
    	findViewById(R.id.GameType).setVisibility(View.GONE);
		// set default class to know which class we are interested in.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registering makes later edits on the settings screen reach the table view, but
		// registration does not fire for values already saved, so the call below applies the
		// stored upright-trick setting once at startup.
		prefs.registerOnSharedPreferenceChangeListener(this);
		prefClass = com.allatra.android.euchre.GameSettings.class;
		onSharedPreferenceChanged(prefs, "upRightTrickCards");
    	setupBid();
    	
    }
    


	/**
	 * Sends one bid as a play command with the button's bid code, the chosen suit index, and an
	 * action field that copies the model's current state. Prompts are hidden before the message is
	 * built, so they disappear even when a JSONException is thrown and the bid is only logged.
	 */
	void sendBid(int bid,int suit)
	{
		hidePrompts();
		
		JSONObject msg = new JSONObject();
		
		try {
			msg.put(MessageData.MSG_SRC,mGameService.getId());
			int state = ((EuchreGameModel)mCardView.model).state;
			msg.put("action", state);
			msg.put("bid", bid);
			msg.put("suit", suit);
			msg.put(MessageData.MSG_TYPE,MessageData.COMMAND_PLAY);
		
			mGameService.sendMessage(msg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds each bidding control to a fixed sendBid code. Both pass buttons send 1, accept sends 2
	 * and play alone sends 3. A suit button sends 4, or 5 when the alone box is ticked, with suit
	 * 0 for spades, 1 diamonds, 2 clubs and 3 hearts. For example, ticking alone and tapping
	 * hearts sends bid 5, suit 3. The alone box is read at tap time, not when the listener is
	 * attached.
	 */
	void setupBid()
	{
		Button b = (Button) findViewById(R.id.passButton);
		b.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendBid(1,0);
				
			}
			
		});

		b = (Button) findViewById(R.id.acceptButton);
		b.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendBid(2,0);				
			}
			
		});

		b = (Button) findViewById(R.id.playAloneButton);
		b.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendBid(3,0);				
			}
			
		});

		ImageButton ib = (ImageButton) findViewById(R.id.clubsButton);
		ib.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				int bid = 4;
				CheckBox b = (CheckBox) findViewById(R.id.alone);
				if(b.isChecked())bid = 5;
				sendBid(bid,2);				
			}
			
		});
		
		ib = (ImageButton) findViewById(R.id.spadesButton);
		ib.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				int bid = 4;
				CheckBox b = (CheckBox) findViewById(R.id.alone);
				if(b.isChecked())bid = 5;
				sendBid(bid,0);				
			}
			
		});

		ib = (ImageButton) findViewById(R.id.diamondsButton);
		ib.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				int bid = 4;
				CheckBox b = (CheckBox) findViewById(R.id.alone);
				if(b.isChecked())bid = 5;
				sendBid(bid,1);				
			}
			
		});

		ib = (ImageButton) findViewById(R.id.heartsButton);
		ib.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				int bid = 4;
				CheckBox b = (CheckBox) findViewById(R.id.alone);
				if(b.isChecked())bid = 5;
				sendBid(bid,3);				
			}
			
		});
		b = (Button) findViewById(R.id.pass2Button);
		b.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendBid(1,0);				
			}
			
		});



		
	}
	
	
	public void hidePrompts()
	{
		// The first-round bar is removed from layout with GONE, while the second-round bar is
		// INVISIBLE and keeps its space.
		findViewById(R.id.bidView).setVisibility(View.GONE);
		findViewById(R.id.bid2View).setVisibility(View.INVISIBLE);
	}

	
	@Override
	public void setupGameViews() {
		// Does nothing until both the table view and its card mover exist. When they do, it clears
		// all queued card movement and the table's sprites. Passing false to showPlayPrompt leaves
		// the summary as it is.
		if(mCardView != null && mCardView.mCardMover != null)
		{
			mCardView.mCardMover.clearAll();
			getTableView().clearSprites();
			showPlayPrompt(false);
		}
		
		
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only these two keys are handled, and any other key is ignored. animateBids is applied
		// only when it changes, because onCreate replays only upRightTrickCards.
		if(key.equals("upRightTrickCards"))
		{
			getTableView().upRight  = prefs.getBoolean("upRightTrickCards", false);
		}
		if(key.equals("animateBids"))
		{
			getTableView().mAnimateBids  = prefs.getBoolean("animateBids", false);
		}
	}

	@Override
	public void suggest() {
		mGameService.save();
		EuchreGameModel m = (EuchreGameModel)mCardView.model;
		EuchreStrategy ss = (EuchreStrategy) mGameService.getStrategy(getTableView().playerId);
		if (ss != null) {
			ss.playCard(m);
		}
		
	}

	public void playCard(int card)
	{
		
		JSONObject msg = new JSONObject();
		try {
		EuchreGameModel m = (EuchreGameModel) mCardView.model;
		msg.put(MessageData.MSG_SRC, mGameService.mGameInterface.getId());
		msg.put("card", card);
		// The action is 2 while the model state is 2, and 3 for any other state. A JSONException
		// drops the play silently.
		msg.put("action", m.state != 2 ? 3 : 2);
		msg.put(MessageData.MSG_TYPE,MessageData.COMMAND_PLAY);
			mGameService.sendMessage(msg);
		} catch (JSONException e) {
		}
	}
	public void showPlayPrompt(boolean visibility)
	{
		// Only true has an effect: it hides the score summary. False leaves the summary unchanged.
		if(visibility)
		{
			getTableView().summary.mVisible = false;
		}
		
	}
	
	
	public void showPlayCard()
	{
		
		hidePrompts();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		
		// only do this if the mCardView was setup
		if(mCardView != null)
		{
			EuchreGameModel m = (EuchreGameModel) mCardView.model;
			
			// d is the model's seat index for this player and selects that seat's hand mask.
			int d = m.getIndex(mCardView.playerId);
			long mask = m.cards[d];
			long legal = m.getLegalPlays(mCardView.playerId);
			// With autoPlay on (true when unset) and exactly one bit in the legal mask, the nested
			// scan over suits 0–3 and ranks 0–14 finds that single card. It is moved on the table,
			// sent, and the method returns without highlighting the hand.
			if (prefs.getBoolean("autoPlay", true)) {
				if (Long.bitCount(legal) == 1) {
					for (int i = 0; i < 4; i++) {
						for (int x = 0; x <= 14; x++) {
							// search for the card
							if (Card.hasCard(legal, x, i)) {
								int card = Card.make(i, x);
								getTableView().playCard(mGameService.mGameInterface.getId(), card);
								playCard(card);
								return;
							}
						}
					}
					

				}
			} 
			
			// When suggestions are enabled, the strategy's chosen card becomes a one-card mask;
			// otherwise the mask stays 0 and nothing is marked as suggested.
			long suggestedMask = 0;
			if (CardDebug.SUGGESTION) {
				EuchreStrategy ss = (EuchreStrategy) mGameService.getStrategy(getTableView().playerId);
				if (ss != null) {
					suggestedMask = Card.toMask(ss.playCard(m));
				}
				if (CardDebug.AUTOPLAY) {
					
				}
				
			}
			
			// Passes the whole hand, its legal subset and the suggestion mask so the table view
			// can mark which cards may be played.
			getTableView().toggleCards(mask, legal,true ,suggestedMask);
		
		}
	}
	
	protected String getMarketURL() {
		return "market://details?id=com.allatra.android.euchre";
	}

	/**
	 * Hide the main frame 
	 */
	void hideMainView()
	{
		// Slides the frame up by its own bottom coordinate over 100 ms. A view animation changes
		// neither layout nor visibility, so the end listener sets INVISIBLE to stop the frame from
		// showing again where it started.
		Animation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -1 * mMainFrame.getBottom());

		anim.setDuration(100);
		anim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationEnd(Animation arg0) {
				mMainFrame.setVisibility(View.INVISIBLE);
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
		});

		
		mMainFrame.startAnimation(anim);
	}

	public void updateScore(EuchreGameModel model)
	{
	}
	@Override
	public void showGameOver(String s)
	{
		
		

		
	}
	public void showBidFirstRound()
	{
		hidePrompts();
		View v = findViewById(R.id.bidView);
  		
  		// The bar is positioned before the accept and play-alone buttons are shown or hidden, and
  		// before the whole prompt becomes visible.
  		offsetFromBottom( findViewById(R.id.bidbar) );

		
		EuchreGameModel m = (EuchreGameModel) mCardView.model;
		int d = m.getIndex(mCardView.playerId);
		long mask = m.cards[d];
		// A hand with no card of the up suit gets no accept or play-alone choice, which leaves
		// only pass. INVISIBLE keeps the buttons' space, so pass does not shift.
		if(Card.suitCount(mask,m.upSuit) == 0)
		{
			Button b = (Button) findViewById(R.id.acceptButton);
			b.setVisibility(View.INVISIBLE);
			b = (Button) findViewById(R.id.playAloneButton);
			b.setVisibility(View.INVISIBLE);
		} else
		{
			Button b = (Button) findViewById(R.id.acceptButton);
			b.setVisibility(View.VISIBLE);
			b = (Button) findViewById(R.id.playAloneButton);
			b.setVisibility(View.VISIBLE);
		}
  
  		v.setVisibility(View.VISIBLE);    		
  		
  		
  		
	}
	/**
	 * Sets the view's bottom margin to the table height minus one card height; for example, a 1280
	 * px table with 200 px cards gives 1080. It then makes the view visible and requests layout.
	 * Both orientation branches compute the same value. Nothing changes while the table view is
	 * null, and the view's layout params must be MarginLayoutParams or the cast throws.
	 */
	void offsetFromBottom(View v)
	{
		EuchreTableView tv = getTableView();
  		if(tv != null)
  		{
  			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			if(tv.getWidth() < tv.getHeight())
			{
				params.bottomMargin =  tv.getHeight() -  tv.getCardHeight();
				
			} else
			{
				params.bottomMargin =  tv.getHeight() -  tv.getCardHeight();
				
			}
			
			
  			v.setVisibility(View.VISIBLE);    		
  			v.requestLayout();
  			
  			
  			
  		}	
		
	}
	
	public void showBidSecondRound()
	{
		hidePrompts();
		View v = findViewById(R.id.bid2View);
 		offsetFromBottom( findViewById(R.id.bid2View) );
		// Order must match the suit indices sendBid uses (0 spades, 1 diamonds, 2 clubs, 3
		// hearts), because index i is compared with m.upSuit to hide the up suit's button.
		int[] buttonId = {
				R.id.spadesButton,
				R.id.diamondsButton,
				R.id.clubsButton,
				R.id.heartsButton

		};
		EuchreGameModel m = (EuchreGameModel) mCardView.model;
	
		for(int i = 0; i < 4; ++i)
		{
			View iv = findViewById(buttonId[i]);
			if(m.upSuit == i)
			{
				iv.setVisibility(View.GONE);
			} else
			{
				iv.setVisibility(View.VISIBLE);
			}
		}
		
		View button = findViewById(R.id.pass2Button);
		// With stick-the-dealer on, the dealer may not pass in the second round, so pass is hidden
		// only when the current player is the dealer.
		if(m.screwDealer && m.dealer == m.currentPlayer)
		{
			button.setVisibility(View.INVISIBLE);
		} else
		{
			button.setVisibility(View.VISIBLE);
		}
			// The alone box is cleared on each showing, so an earlier choice does not carry into
			// this bid.
			CheckBox b = (CheckBox) findViewById(R.id.alone);
			b.setChecked(false);
			
		v.setVisibility(View.VISIBLE);  
		
	}
	public void showDiscard() {
		hidePrompts();
		
	}
	@Override
	public void showRoundOver(boolean bSweep) {
		
	}
	
}
