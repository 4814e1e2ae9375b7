/*
 * Draws a four-seat Euchre table from an EuchreGameModel. Each updateBoard call rebuilds the full
 * list of renderables and hands it to the sprite renderer: background, drop target, hands, up
 * card, trick cards, player boxes, bid bubbles, dealer and trump badges, banner, summary and away
 * overlay. Seats are shown relative to the local player, so model seat p appears at screen slot
 * (p+4-index)%4, looked up in mLocationMap as "p"+slot. Animations are queued on mCardMover as
 * moves or DisplayActions, and the summary and away overlays pause that queue or pass taps back to
 * the activity and game service. A tapped card goes through handleClick, which updates the local
 * model before sending the play.
 */
package com.allatra.android.euchre;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.allatra.android.cardgame.CardBitmapFactory;
import com.allatra.android.cardgame.CardPlayerSprite;
import com.allatra.android.cardgame.CardSprite;
import com.allatra.android.cardgame.CardTableView;
import com.allatra.android.cardgame.ChatSprite;
import com.allatra.android.cardgame.LastTrickSprite;
import com.allatra.card.Card;
import com.allatra.card.CardGameModel;
import com.allatra.card.TrickCardGameModel;
import com.allatra.common.game.GameModel;
import com.allatra.euchre.EuchreGameModel;
import com.allatra.gameengine.AwaySprite;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.ImageSprite;
import com.allatra.graphicsengine.PromptSprite;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;
import com.larvalabs.svgandroid.SVGParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EuchreTableView extends CardTableView implements Renderable.ClickListener {

    /**
     * Layering values: bid bubbles sit above the dealer badge and trick cards, which sit above
     * player boxes. Trick cards start at zDealer and step up by 5 per play.
     */
    int zBid = 5000;
    int zDealer = 4000;
    int zPlayer = 100;
    int zTrick = zDealer;
    int centerX;
    int centerY;

    /**
     * One chat bubble per model seat, indexed by player rather than by screen slot.
     */
    ChatSprite[] bidSprites= new ChatSprite[4];
    /**
     * Set when the user taps the away overlay, so the overlay stays hidden while the model still
     * marks the player away. Cleared as soon as the model no longer does.
     */
    boolean localBack = false;

    boolean mAnimateBids = false;

    /**
     * Value of the up card while it is displayed during state 0, or -1. It is kept so that once
     * bidding moves on, the sprite can be handled exactly once.
     */
    int upCardShowing = -1;

    RoundSummarySprite summary = new RoundSummarySprite();
    ScoreSprite bannerSprite;
    LastTrickSprite lastTrickSprite;
    PromptSprite promptSprite;

    /**
     * Dealer seat recorded during state 2. assignCardsToPlayers consumes it once the state reaches
     * 3 to animate the discarded card, then resets it to -1.
     */
    int discardPlayer = -1;

    TrickDropTarget dropTarget;

    /**
     * Circular trump badges indexed spade, diamond, club, heart, in the order buildSuitBitmaps
     * loads them. updateSuitSprite picks one by trumpSuit.
     */
    public Bitmap[] mSuitBitmaps = new Bitmap[4];
    ImageSprite suitSprite;
    ImageSprite mDealerSprite;
    AwaySprite away;


    /**
     * Round last seen by updateBoard. A different model round triggers deck sprite creation.
     * endGame resets it to -1 so the next game creates them again.
     */
    int lastRound = -1;

    Renderable.ClickListener summaryListener;

    /**
     * Builds the fixed sprites once: bid bubbles, dealer badge, drop target, summary, last-trick
     * display, suit badges, banner, prompt and away overlay. The view registers itself as
     * mClickListener, so taps on cards and on the away overlay reach handleClick.
     */
    public EuchreTableView(Context context, AttributeSet as) {
        super(context, as);

        model = new EuchreGameModel();


        for (int i=0; i<4; i++) {
            bidSprites[i] = new ChatSprite();
            // Tablets get 24 scaled pixels of bubble text.
            if (isTablet)
                bidSprites[i].chatPaint.setTextSize(24*ScreenDensity.Scale);
        }

        makeDealerBitmap();
        dropTarget = new TrickDropTarget();
        // Drawn at z 1, just above the background, and not clickable itself.
        dropTarget.mClickable = false;
        dropTarget.z = 1;

        summary.mClickable = true;
        // The summary sits above everything except the away overlay (z 1000000) and starts hidden.
        summary.z = 100000;
        summary.mVisible = false;
        // Dismissing the summary hides it and releases the card mover paused by the Show Hand Over
        // action. In state 5 it also ends the game with the activity and the game service and
        // resets this view. If the local player was marked away, it then disconnects and calls
        // showLocal.
        summaryListener = new Renderable.ClickListener() {

            @Override
            public void onClick(Renderable r) {
                if (r == summary) {
                    summary.mVisible = false;
                    mCardMover.setWait(false);
                    EuchreGameModel m =(EuchreGameModel)model;
                    if (m.state == 5) {
                        EuchreActivity a = (EuchreActivity)getContext();
                        a.endGame();
                        int index = m.getIndex(playerId);
                        a.mGameService.endGame(false);
                        endGame();
                        // m still refers to the finished model, so this check sees its away flags
                        // even after endGame() replaced this.model.
                        if (index >= 0 && index < m.away.length && m.away[index] ) {
                            a.mGameService.disconnect(true);
                            a.showLocal();
                        }
                    }
                }

            }

        };
        summary.setOnClickListener(summaryListener);

        lastTrickSprite = new LastTrickSprite(context, isTablet);
        mClickListener = this;

        buildSuitBitmaps();

        bannerSprite = new ScoreSprite(context, isTablet);
        bannerSprite.z = 10000;
        bannerSprite.mVisible = true;

        promptSprite = new PromptSprite();
        promptSprite.setTextSize(18 * ScreenDensity.Scale);
        if (isTablet)
            promptSprite.setTextSize(28 * ScreenDensity.Scale);
        promptSprite.drawBackground = true;

        away = new AwaySprite();

    }

    /**
     * Fills the current player's timer ring with elapsed time since lastClientTime as a percentage
     * of timeoutDuration, capped at 100; every other player gets -1. Nothing happens when no
     * timeout is set. Otherwise the method reposts itself every 750 ms until the model has a game
     * winner.
     */
    @Override
    protected void updateProgress() {

        TrickCardGameModel model = (TrickCardGameModel)this.model;
        if (model.timeoutDuration > 0) {


            for (int i=0; i<4; i++) {

                String mId = model.mIds[i];
                if (playerSpriteMap.containsKey(mId)) {
                    EuchrePlayerSprite2 ps = (EuchrePlayerSprite2)playerSpriteMap.get(mId);
                    if (ps != null) {
                        if (model.getCurrentPlayer() == i) {

                            // Multiplying by 100 before dividing keeps the percentage exact
                            // enough; e.g. 12000 ms elapsed of a 30000 ms timeout gives
                            // 1200000/30000 = 40.
                            float delta = (System.currentTimeMillis()-lastClientTime)*100;
                            delta /= model.timeoutDuration;

                            if (delta > 100.0f)
                                delta = 100.0f;
                            ps.progress = (int)delta;
                        }
                        else
                            ps.progress = -1;
                    }
                }

            }

            requestRender();
            // Polling stops once the model reports a winner.
            if (model.gameWinner < 0)
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        updateProgress();
                    }
                }, 750L);
        }

    }

    /**
     * Paints a white disc with a black outline and a bold "D" centred in it, on a bitmap 16
     * (tablet 24) scaled pixels square. It is wrapped in an ImageSprite whose destination rect is
     * 24 (tablet 32) scaled pixels, so the badge is drawn scaled up.
     */
    void makeDealerBitmap() {
        float size = 16*ScreenDensity.Scale;
        if (isTablet)
            size = 24*ScreenDensity.Scale;

        Bitmap b = Bitmap.createBitmap((int)size, (int)size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setARGB(255, 255, 255, 255);
        c.drawCircle(c.getWidth()/2, c.getHeight()/2, c.getWidth()/2, paint);
        paint.setARGB(255, 0, 0, 0);
        paint.setStyle(Paint.Style.STROKE);
        c.drawCircle(c.getWidth()/2, c.getHeight()/2, c.getWidth()/2, paint);
        paint.setARGB(255, 0, 0, 0);
        paint.setTextSize(size);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        Rect bounds = new Rect();
        paint.getTextBounds("D", 0, 1, bounds);
        // Text is drawn from its baseline, so y adds the glyph height to the top margin; e.g. a
        // 16-pixel bitmap with a 12-pixel glyph gives y = (16-12)/2+12 = 14.
        c.drawText("D", (c.getWidth()-bounds.width())/2, (c.getHeight()-bounds.height())/2+bounds.height(), paint);

        int dealerSize = 24;

        if (isTablet)
            dealerSize = 32;

        Rect drect = new Rect(0, 0, (int)(dealerSize*ScreenDensity.Scale), (int)(dealerSize*ScreenDensity.Scale));
        mDealerSprite= new ImageSprite(b, drect, null);
        mDealerSprite.z = zDealer;
        mDealerSprite.mClickable = false;
    }

    /**
     * Loads the four suit SVGs at 24 (tablet 36) scaled pixels. Each is replaced with a grey
     * circular badge 4 scaled pixels larger, with the symbol inset by 2 scaled pixels. On a parse
     * or read error the stack trace is printed and no badges are built.
     */
    public void buildSuitBitmaps() {
        Context context = getContext();
        int cardHeight = (int)(24*ScreenDensity.Scale);

        int suitSize = 28;

        if (isTablet) {
            suitSize = 44;
            cardHeight = (int)(36*ScreenDensity.Scale);
        }

        Rect suitRect = new Rect(0, 0, (int)(suitSize*ScreenDensity.Scale), (int)(suitSize*ScreenDensity.Scale));

        suitSprite = new ImageSprite(null, suitRect, null);

        int cardWidth = cardHeight;
        try {
            mSuitBitmaps[0] = CardBitmapFactory.loadSVGFile(context, "spade.svg", cardWidth, cardWidth);
            mSuitBitmaps[1] = CardBitmapFactory.loadSVGFile(context, "diamond.svg", cardWidth, cardWidth);
            mSuitBitmaps[2] = CardBitmapFactory.loadSVGFile(context, "club.svg", cardWidth, cardWidth);
            mSuitBitmaps[3] = CardBitmapFactory.loadSVGFile(context, "heart.svg", cardWidth, cardWidth);

            // draw each suit symbol onto a circular badge
            for (int i=0; i<4; i++) {
                Bitmap b = Bitmap.createBitmap((int)(cardHeight+4*ScreenDensity.Scale), (int)(cardHeight+4*ScreenDensity.Scale), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                Paint paint = new Paint();

                paint.setAntiAlias(true);
                paint.setARGB(255, 162, 172, 182);
                c.drawCircle(c.getWidth()/2, c.getHeight()/2, c.getWidth()/2, paint);

                paint.setARGB(255, 0, 0, 0);
                paint.setStyle(Paint.Style.STROKE);
                c.drawCircle(c.getWidth()/2, c.getHeight()/2, c.getWidth()/2, paint);

                c.drawBitmap(mSuitBitmaps[i], 2*ScreenDensity.Scale, 2*ScreenDensity.Scale, paint);

                // The badge overwrites the raw SVG bitmap in the same slot, so when loading
                // succeeds the array holds only badges.
                mSuitBitmaps[i] = b;
            }

        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly. Any other drawable is rendered into a new
     * ARGB bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Re-lays out the table only when the banner ad's height differs from the stored adHeight.
     * Routine board updates therefore avoid repeated layout.
     */
    void updateAdSize(Activity a) {

        final View v = a.findViewById(R.id.bannerAd);
        if (v.getHeight() != adHeight) {
            adHeight = v.getHeight();
            layoutPosition();
            postUpdateBoard();
        }
    }

    /**
     * When the view is at least 400 scaled pixels wide and more than 400 high, the target becomes
     * 200 by 200 scaled pixels; otherwise it keeps its current size. It is centred horizontally
     * and on trickCenterY.
     */
    void addDropTarget(List<Renderable> r) {

        if (getWidth() >= 400*ScreenDensity.Scale && getHeight() > 400*ScreenDensity.Scale) {
            dropTarget.mWidth = 200*ScreenDensity.Scale;
            dropTarget.mHeight = 200*ScreenDensity.Scale;
        }
        dropTarget.x = (viewWidth-dropTarget.mWidth)/2;
        dropTarget.y = trickCenterY-dropTarget.mHeight/2;

        r.add(dropTarget);
    }


    /**
     * Rebuilds the whole renderable list from the model and passes it to
     * spriteRenderer.newSpriteList, so anything not added to r in this pass is not drawn. Nothing
     * is drawn before a renderer exists or while the local player has no seat (index < 0).
     * addPendingFront puts actions ahead of those already queued on mCardMover.
     */
    @Override
    public synchronized void updateBoard() {
        if (spriteRenderer == null)
            return;

        ArrayList<Renderable> r = new ArrayList<Renderable>();
        r.add(mBackgroundSprite);

        EuchreGameModel model = (EuchreGameModel)this.model;
        int index = model.getIndex(playerId);
        // Captured as finals for the prompt Runnable, which runs later on the UI thread.
        final int currentPlayer = model.getCurrentPlayer();
        final int state = model.state;
        final int trickWinner = model.trickWinner;

        if (index >= 0) {

            long cards = model.cards[index];

            EuchreActivity a = ((EuchreActivity)getContext());

            updateAdSize(a);

            if ( model.state == 5) {

            }


            // Away players get mSpeed .2, which shortens every 300*mSpeed delay. On return, .2
            // serves as the marker that the speed preference must be reloaded.
            if (model.away[index]) {
                mSpeed = .2f;
            }
            else if (mSpeed == .2f  ) {
                mSpeed = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(a).getString("speed_preference", "1.0"));
            }

            addDropTarget(r);

            centerX = trickCenterX-CardBitmapFactory.cardWidth/2;
            centerY = trickCenterY-CardBitmapFactory.cardHeight/2;

            // Deck sprites are created only once per round.
            if (lastRound != model.round) {
                assignCardToDeck(r);
                lastRound = model.round;
            }

            // Places the hands of the other three seats at their boxes, hidden. The local hand is
            // laid out by layoutPlayerCards further down.
            assignCardsToPlayers(r, index, false);

            // At the end of a hand (states 4 and 5) the last-trick display is cleared and the
            // summary is filled with seats ordered from the local player's view.
            if (model.state == 4 || model.state == 5) {
                for (int i=0; i<4; i++) {
                    lastTrickSprite.mCards[i] = -1;
                    lastTrickSprite.mVisible = false;
                }

                // Order is local player, partner, 4 plus the local parity, then the two opponents
                // and 4 plus theirs; e.g. index 1 gives 1, 3, 5, 2, 0, 4.
                summary.lookup[0] = index;
                summary.lookup[1] = (index+2)%4;
                summary.lookup[2] = 4+(index%2);

                summary.lookup[3] = (index+1)%4;
                summary.lookup[4] = (index+3)%4;
                summary.lookup[5] = 4+((index+1)%2);

                summary.team0 = index;
                summary.declarer = model.bidder;

                summary.winner = model.gameWinner;
                // Scores are indexed by seat parity, so mFinalScore[0] is always the local
                // player's side.
                summary.mFinalScore[0] = model.scores[index%2];
                summary.mFinalScore[1] = model.scores[(index+1)%2];
                summary.ptsEarned = model.ptsEarned;

                // Shown as a queued action so it appears after pending trick animations. It pauses
                // the card mover until the summary is tapped.
                DisplayAction d = new DisplayAction(new Runnable() {

                    @Override
                    public void run() {
                        lastTrickSprite.mCards[0] = -1;
                        EuchreActivity a = ((EuchreActivity)getContext());
                        if (a != null) {
                            mCardMover.setWait(true);
                            summary.mVisible = true;
                        }
                    }
                }, true, true, "Show Hand Over");


                // An away player sees the summary only at game end (state 5).
                if (model.away[index] == false || model.state == 5)
                    mCardMover.addPendingFront(d);

            }
            else {
                summary.mVisible = false;
            }


            summary.mWidth = getWidth();
            summary.mHeight = getHeight();

            r.add(lastTrickSprite);
            r.add(summary);
            r.add(mDealerSprite);


            {
                // The away overlay covers the whole view above all else. It is visible only while
                // the model marks the local player away and the user has not tapped it.
                away.x = 0;
                away.y = 0;
                away.z = 1000000;
                away.mWidth = getWidth();
                away.mHeight = getHeight();
                away.mVisible = false;

                if (model.away[index]) {
                    if (!localBack)  {
                        away.mVisible = true;
                        away.mClickable = true;
                        away.setOnClickListener(mClickListener);
                    }
                }
                else
                    localBack = false;

                r.add(away);
            }


            updateBannerSprite(r, model);

            // overlap is reset to 0 before the local hand is laid out.
            overlap = 0;
            layoutPlayerCards( r,  cards, true, 1, 0, overlap);
            CardSprite is;

            // In state 0 the up card is created at (160, 0) if it has no sprite, then slid to the
            // table centre unless it is already moving.
            if (model.upCard >= 0 && model.state == 0) {
                upCardShowing = model.upCard;
                if (cardToSprite.containsKey(model.upCard) == false) {
                    is = createCardSprite(model.upCard, 160, 0);

                    spriteRenderer.addSprite(is);
                    cardToSprite.put(model.upCard, is);
                }
                else
                    is = cardToSprite.get(model.upCard);

                r.add(is);

                if (mCardMover.animated(is) == false) {
                    moveTo(is, centerX, centerY, 800, 0, 0);
                }
            }
            else if (upCardShowing >= 0) {
                is = null;

                if (cardToSprite.containsKey(upCardShowing))
                    is = cardToSprite.get(upCardShowing);

                // After state 0 the up card is dropped from r. If the dealer is picking it up
                // (bidder set, state 2) and the model's up card is not in the local hand, it is
                // redrawn at the centre and moved to the dealer's box. upCardShowing is then
                // cleared so this runs once.
                if (is != null && Card.hasCard(cards, model.upCard) == false)  {
                    Log.e("EuchreTableView", "removing 270");
                    if (model.bidder != -1 && model.state == 2) {
                        EuchrePlayerSprite2 ps = (EuchrePlayerSprite2)playerSpriteMap.get(model.mIds[model.dealer]);
                        is.mVisible = true;
                        is.hidden = false;
                        is.x = centerX;
                        is.y = centerY;
                        r.add(is);
                        moveTo(is, ps.x, ps.y, 800, is.angle, 100, 400);
                    }
                }
                upCardShowing = -1;
            }


            int trickCards = 0;
            float delay = 0;
            // display cards on table and animate them
            if (model.startPlayer >= 0) {
                // Cards are taken in play order from startPlayer, and z rises by 5 per play so
                // later cards lie on top. A card already moving only adds 300*mSpeed to the delay
                // for later cards. The rest are scaled to trick size and moved to their slot's
                // trick spot.
                for (int i=0; i<4; i++) {
                    int trickIndex = (model.startPlayer+i)%4;
                    // e.g. local index 1 and trickIndex 3 give (3+4-1)%4 = 2, the slot opposite.
                    int offset = Math.abs(trickIndex+4-index)%4;

                    int trickCard = model.trick[trickIndex];
                    if (trickCard >= 0) {
                        trickCards++;

                        if (cardToSprite.containsKey(trickCard) == false) {
                            // A new trick card starts at its player's box so it appears to come
                            // from that seat.
                            PlayerInfo pi = mLocationMap.get("p"+offset);
                            is = createCardSprite(trickCard, (int)pi.x,(int)pi.y );
                            spriteRenderer.addSprite(is);
                            cardToSprite.put(trickCard, is);
                        }
                        else
                            is = cardToSprite.get(trickCard);

                        r.add(is);
                        PlayerInfo pInfo = mLocationMap.get("p"+offset);
                        is.hidden = false;
                        is.z = zTrick+i*5;


                        if (mCardMover.animated(is))
                            delay += 300*mSpeed;
                        else {
                            float trickAngle = pInfo.trickAngle;

                            if (upRight)
                                trickAngle = 0;

                            is.mScale = mTrickScale;
                            is.mClickable = false;
                            moveTo(is, pInfo.trickX,pInfo.trickY, is.z, trickAngle, (long)delay);
                        }
                     }
                }
            }

            // When a trick has a winner, the last-trick display is refreshed and two actions go to
            // the front of the queue: slide the trick cards by the winner slot's award offset,
            // then remove their sprites.
            if (model.trickWinner >= 0) {
                int offset = Math.abs(model.trickWinner+4-index)%4;

                final PlayerInfo info2 = mLocationMap.get("p"+offset);
                final ArrayList<CardSprite> isArray = new ArrayList<CardSprite>();

                updateLastTrickSprite(model, index);


                for (int i=0; i<4; i++) {
                    int trickCard = model.trick[i];
                    if (trickCard >= 0 && cardToSprite.containsKey(trickCard)) {
                        is = cardToSprite.get(trickCard);
                        isArray.add(is);
                    }
                }

                DisplayAction d = new DisplayAction( new Runnable() {

                    @Override
                    public void run() {

                        for (CardSprite is  : isArray) {
                            moveTo(is, is.x+info2.awardX, is.y+info2.awardY, is.z, is.angle, (long)(300*mSpeed) );
                        }
                    }
                }, true, true, "Award Trick 1");

                DisplayAction d2 = new DisplayAction( new Runnable() {

                    @Override
                    public void run() {

                        for (CardSprite is  : isArray) {
                            spriteRenderer.removeSprite(is);
                            cardToSprite.remove(is.getCardValue());
                        }
                    }
                }, true, true, "Award Trick 2");

                // Adding d2 first and then d at the front leaves d ahead, so removal follows the
                // slide.
                mCardMover.addPendingFront(d2);
                mCardMover.addPendingFront(d);

            }

            EuchrePlayerSprite2 ps;

            // Screen slot i shows model seat (index+i)%4. Player sprites are keyed by player id
            // and created the first time a seat is seen.
            for (int i=0; i<4; i++) {
                int player = (index+i)%4;
                String mId = model.mIds[player];
                PlayerInfo pInfo = mLocationMap.get("p"+i);

                if (playerSpriteMap.containsKey(mId))
                    ps = (EuchrePlayerSprite2)playerSpriteMap.get(mId);
                else {
                    ps = new EuchrePlayerSprite2( getContext());
                    spriteRenderer.addSprite(ps);
                    playerSpriteMap.put(mId,  ps);
                }
                ps.seatNum = i;
                r.add(ps);
                ps.name = model.mName[player];

                // Empty names fall back to a compass name by screen slot, with the local player as
                // South.
                if (ps.name == null || ps.name.length() == 0) {
                    switch (ps.seatNum) {
                        case 0:ps.name = "South";break;
                        case 1:ps.name = "West";break;
                        case 2:ps.name = "North";break;
                        case 3:ps.name = "East";break;
                    }
                }
                // The local player's own box gets a count of 0.
                ps.numCards = Card.count(model.cards[player]);
                if (player == index)
                    ps.numCards = 0;

                ps.tricks = model.tricksWon[player];
                ps.x = pInfo.x;
                ps.y = pInfo.y;

                ps.z = zPlayer;
                ps.topOffset = pInfo.topOffset*ScreenDensity.Scale;
                ps.updateSize(this.getWidth());

                // In states 0 to 3, bid codes 1 to 5 become bubble text; codes 4 and 5 name
                // trumpSuit. In state 3 only the bidder's bubble is kept, and only while the local
                // hand still has more than four cards.
                if (model.state == 0 || model.state == 1
                        || model.state == 2 || model.state == 3) {

                    String s = "";

                    String bidStr = "";
                    if (model.trumpSuit >= 0) {
                        switch (model.trumpSuit) {
                            case 0:bidStr = "Spades";break;
                            case 1:bidStr = "Diamonds";break;
                            case 2:bidStr = "Clubs";break;
                            case 3:bidStr = "Hearts";break;

                        }
                    }

                    if (model.bids[player] == 1)
                        s = "pass";
                    if (model.bids[player] == 2)
                        s = "Pick it up";
                    if (model.bids[player] == 3)
                        s = "Pick it up. I play alone";
                    if (model.bids[player] == 4)
                        s = bidStr;
                    if (model.bids[player] == 5)
                        s = "Alone in "+bidStr;

                    bidSprites[player].SetChatString(s);
                    bidSprites[player].x = ps.x+ps.boxWidth;
                    bidSprites[player].y = ps.y;
                    bidSprites[player].z = 9000;
                    bidSprites[player].mVisible = true;
                    bidSprites[player].rightBased = false;

                    // Slot 3 bubbles are anchored by their right side at the box's left edge.
                    if (ps.seatNum==3) {
                        bidSprites[player].x = ps.mDst.left;
                        bidSprites[player].rightBased = true;
                    }

                    if (ps.seatNum==1) {
                        Log.e("test", "x;"+ps.x+" w:"+ps.boxWidth);
                    }

                    if (model.state == 3) {
                        if (model.bidder == player && Card.count(model.cards[index]) > 4)
                            r.add(bidSprites[player]);

                    }
                    else
                        r.add(bidSprites[player]);
                }


                ps.bid = model.bids[player];

                // Slots 1 and 3 are the side seats and are drawn vertical.
                ps.vertical = (i == 1 || i == 3);

            }

            updateDealerSprite(r, model.dealer, model.currentPlayer, this.playerIndex);
            updateSuitSprite(r, model.trumpSuit, model.bidder, model);

            if (a != null) {
                // Runs on the UI thread with the captured values. When it is the local player's
                // turn and no trick awaits award, the state picks the prompt: state 2 also toggles
                // the hand for discarding, and state 3 lets the drop target accept plays.
                // Otherwise prompts are hidden and plays disabled.
                Runnable prompt = new Runnable() {
                    public void run() {
                        EuchreActivity a = ((EuchreActivity)getContext());
                        if (a != null) {
                            if (currentPlayer == index && trickWinner < 0) {

                                switch (state) {
                                    case 0:
                                    {
                                        a.showBidFirstRound();
                                        break;
                                    }
                                    case 1:
                                    {
                                        a.showBidSecondRound();
                                        break;
                                    }
                                    case 2:
                                    {
                                        a.showDiscard();
                                        String cardStr = Card.getCardString(cards);
                                        Log.e("test", cardStr);
                                        toggleCards(cards, cards, true, 0);
                                        break;
                                    }
                                    case 3:
                                    {
                                        a.showPlayCard();
                                        dropTarget.play = true;
                                        break;
                                    }
                                }
                            }
                            else {
                                a.hidePrompts();
                                dropTarget.play = false;
                            }
                        }

                    }
                };

                if (prompt != null) {
                    a.runOnUiThread(prompt);
                }
                if (model != null && a != null)
                    a.updateScore(model);

                // The discard hint sits inside the drop target, 10 (tablet 18) scaled pixels above
                // its bottom edge.
                if (currentPlayer == index && state == 2) {
                    promptSprite.setPrompt( "Tap on the card to discard");
                    promptSprite.z = 100000;
                    promptSprite.center(getWidth());
                    if (isTablet)
                        promptSprite.y = dropTarget.y+dropTarget.mHeight-18*ScreenDensity.Scale;
                    else
                        promptSprite.y = dropTarget.y+dropTarget.mHeight-10*ScreenDensity.Scale;
                    r.add(promptSprite);
                }

                if (model.state == 2)	{
                    // Remembered so the first pass in state 3 can animate the dealer's discard.
                    discardPlayer = model.dealer;
                }
                // A chat bubble stays until its own hide.
                if (spriteRenderer.getSprites().contains(mChatSprite))
                    r.add(mChatSprite);
                spriteRenderer.newSpriteList(r);

                // Refreshes the timer ring after the new list is installed.
                updateProgress();
                requestRender();
            }

        }
    }

    /**
     * Cancels any animation on the card's sprite, applies the play to the local model and
     * schedules a redraw.
     */
    public void playCard(String player, int card) {
        EuchreGameModel euchreModel = (EuchreGameModel)model;
        if (euchreModel != null) {

            if (cardToSprite.containsKey(card)) {

                ImageSprite is = cardToSprite.get(card);
                mCardMover.cancelAnimation(is);
            }
            euchreModel.playCard(player, card);
            // Cleared after the local play so the redraw below does not start the trick-award
            // sequence in updateBoard from local state alone.
            euchreModel.trickWinner = -1;

            postUpdateBoard();
        }
    }

    @Override
    public GameModel getGameModel() {
        return model;
    }

    /**
     * Orders sprites by the model's Euchre suit ascending, then by Euchre rank descending, so the
     * highest card of each suit comes first.
     */
    @Override
    protected void sortCards(List<CardSprite> cards, GameModel gModel) {

        final EuchreGameModel game = (EuchreGameModel)gModel;

        Collections.sort(cards, new Comparator<CardSprite>() {

            @Override
            public int compare(CardSprite object1, CardSprite object2) {
                int c1 = object1.getCardValue();
                int c2 = object2.getCardValue();

                int s1 = game.getEuchreSuit(c1);
                int s2 = game.getEuchreSuit(c2);

                if (s1 != s2)
                    return s1-s2;
                else {
                    int r1 = game.getEuchreRank(c1);
                    int r2 = game.getEuchreRank(c2);

                    return (r1 > r2) ? -1 : 1;
                }
            }
        });

    }


    /**
     * A tap on the visible away overlay tells the game service the player is back, and localBack
     * keeps the overlay hidden. Any other renderable reaching here is treated as a card. The hand
     * is toggled back, prompts are hidden, and the card is applied locally through playCard before
     * ea.playCard sends it.
     */
    protected void handleClick(Renderable r) {

        EuchreGameModel m = (EuchreGameModel)model;

        int index = m.getIndex(playerId);
        long cards = m.cards[index];

        EuchreActivity ea = (EuchreActivity)this.getContext();

        if (r == away && away.mVisible) {
            ea.mGameService.back();
            away.mVisible = false;
            localBack = true;
        }
        else {

            toggleCards(cards,0,false,0);

            ea.hidePrompts();

            CardSprite is = (CardSprite)r;
            if (is != null) {

                playCard(ea.mGameService.mGameInterface.getId(), is.getCardValue());
                Log.e("sending in Play", "playing card");
                ea.playCard( is.getCardValue());
            }


        }
    }

    @Override
    public void onClick(Renderable r) {
        handleClick(r);
    }

    /**
     * The banner is anchored at the top-left. Its height is 80 scaled pixels when the width
     * exceeds 550 density-independent pixels, and 50 otherwise.
     */
    void updateBannerSprite(ArrayList<Renderable> r, EuchreGameModel model) {

        r.add(bannerSprite);

        int index = model.getIndex(playerId);

        if (getWidth()/ScreenDensity.Scale > 550)
            bannerSprite.mHeight = 80*ScreenDensity.Scale;
        else
            bannerSprite.mHeight = 50*ScreenDensity.Scale;
        bannerSprite.x = 0;
        bannerSprite.y = 0;
        bannerSprite.playerIndex = index;
        bannerSprite.updateScore(model);

    }

    /**
     * Stores each trick card under its screen slot, marks the winner's slot, and pins the display
     * 5 scaled pixels from the right edge. e.g. index 2 puts seat 0 in slot 2 and seat 3 in slot
     * 1.
     */
    void updateLastTrickSprite(EuchreGameModel model, int index) {

        int offset = Math.abs((model.trickWinner)+4-index)%4;


        lastTrickSprite.x = getWidth()-lastTrickSprite.mWidth-5*ScreenDensity.Scale;
        lastTrickSprite.mVisible = true;
        lastTrickSprite.awardSeat = offset;
        lastTrickSprite.z = 1000;

        for (int i=0; i<4; i++) {
            int trickCard = model.trick[i];
            int tOffset = Math.abs(i+4-index)%4;
            lastTrickSprite.mCards[tOffset] = trickCard;
        }

    }


    /**
     * Once the dealer's box has been laid out (mDst.right non-zero), moves the dealer badge beside
     * it. For slots 0 and 1 it goes right of the box and 20 scaled pixels up; for slot 2, below
     * the box and toward its middle; for slot 3, below and 20 scaled pixels left. The badge is
     * added to r even when no dealer is set.
     */
    @Override
    protected void updateDealerSprite(List<Renderable> r, int dealerIndex, int current, int index) {

        r.add(mDealerSprite);
        CardGameModel model = (CardGameModel)this.model;

        float deltaX = 0;
        float deltaY = 0;

        if (dealerIndex >= 0) {
            CardPlayerSprite ps = playerSpriteMap.get(model.mIds[dealerIndex]);

            if (ps != null && ps.mDst.right != 0) {

                if (ps.seatNum == 0 || ps.seatNum == 1) {
                    deltaX = ps.boxWidth;
                    deltaY = -20*ScreenDensity.Scale;
                }
                else if (ps.seatNum == 2) {
                    deltaY += ps.boxHeight;
                    deltaX += ps.boxWidth/2+ps.topOffset;
                }
                else if (ps.seatNum == 3) {
                    deltaX = -20*ScreenDensity.Scale;
                    deltaY += ps.boxHeight;
                }

                moveTo(mDealerSprite, ps.mDst.left+deltaX, ps.mDst.top+deltaY,
                        mDealerSprite.z, 0, 0);

            }
        }

    }

    public int getPlayerSpriteHeight() {
        return (int)(40*ScreenDensity.Scale);
    }

    /**
     * Creates hidden sprites for any of the 24 cards from suits 0 to 3 and values 7 to 12 that
     * have none. Each is centred horizontally a third of the way down, with playerIndex -2 meaning
     * it belongs to no seat. Existing sprites are left unchanged.
     */
    void assignCardToDeck(List<Renderable> r) {
        int card;

        for (int s=0; s<4; s++) {
            for (int v=7; v<=12; v++){
                card = Card.make(s, v);

                CardSprite cs = cardToSprite.get(card);
                if (cs == null) {
                    cs = createCardSprite(card,0,0);
                    cardToSprite.put(card, cs);
                    cs.x = getWidth()/2-cs.mWidth/2;
                    cs.y = getHeight()/3;
                    cs.angle = 0;
                    cs.mState=CardSprite.NORMAL;
                    cs.mScale = 1;
                    cs.mVisible = false;
                    cs.playerIndex = -2;

                    mCardMover.cancelAnimation(cs);
                }

            }

        }
    }

    /**
     * Places every card of each non-local seat, or of every seat when updatePlayer is true, at
     * that seat's box, hidden and rotated by screen slot. It returns early, skipping the discard
     * step too, if any such seat lacks a sprite. On entering state 3 after a recorded discard, the
     * dealer's card no longer in the hand is shown face down at the centre and hidden when the
     * queue reaches it.
     */
    private void assignCardsToPlayers(List<Renderable> r, int index, boolean updatePlayer) {
        CardSprite is;
        EuchreGameModel gameModel = (EuchreGameModel)model;
        if (gameModel != null && mLocationMap != null) {

            for (int i=0; i<4; i++) {
                int player = (index+i)%4;

                if (updatePlayer || player != index) {
                    CardPlayerSprite ps = playerSpriteMap.get(gameModel.mIds[player]);

                    if (ps == null)
                        return;

                    long cards = gameModel.cards[player];
                    PlayerInfo pInfo = mLocationMap.get("p"+ps.seatNum);

                    // cards is a 64-bit mask, so every bit index from 63 down is tested.
                    for (int card=63; card >= 0; card--) {
                        if (Card.hasCard(cards, card)) {

                            is = cardToSprite.get(card);

                            if (is == null) {
                                is = createCardSprite(card,0,0);
                                cardToSprite.put(card, is);
                            }

                            switch (ps.seatNum) {
                                case 0:is.angle=180;break;
                                case 1:is.angle=-90;break;
                                case 2:is.angle=0;break;
                                case 3:is.angle=90;break;
                            }
                            is.playerIndex = player;
                            is.x = pInfo.x;
                            is.y = pInfo.y;

                            is.mScale = 1;
                            is.mVisible = false;
                        }
                    }
                }
            }

            // move the card the dealer discarded to the table centre and hide it
            if (discardPlayer >= 0 && gameModel.state == 3) {
                long cards = gameModel.cards[discardPlayer];

                // Only the first of the dealer's sprites missing from the hand is moved, then the
                // loop stops.
                for(CardSprite cs : cardToSprite.values()) {
                    if (cs.playerIndex == discardPlayer && Card.hasCard(cards, cs.cardValue) == false) {
                        cs.playerIndex = -2;
                        r.add(cs);
                        cs.mVisible = true;
                        cs.hidden = true;
                        final CardSprite discard = cs;
                        moveTo(cs, centerX, centerY, 800, 0, 100);

                        DisplayAction d2 = new DisplayAction( new Runnable() {

                            @Override
                            public void run() {
                                discard.mVisible = false;
                            }
                        }, true, true, "hide upCard Trick 2");
                        mCardMover.addPendingFront(d2);

                        break;
                    }
                }
                discardPlayer = -1;
            }

        }

    }

    /**
     * Shows the trump badge by the bidder's box: above it, or below it if above would go off the
     * top; in slot 3 it is pinned to the right edge. It is hidden while trump or bidder is unset.
     */
    void updateSuitSprite(ArrayList<Renderable>r, int trumpSuit, int bidder, CardGameModel model) {

        if (trumpSuit >= 0 && bidder >= 0) {
            String bidderId = model.mIds[bidder];
            CardPlayerSprite ps = playerSpriteMap.get(bidderId);

            suitSprite.x = ps.x+1*ScreenDensity.Scale;
            suitSprite.y = ps.y-suitSprite.mHeight;

            if (suitSprite.y < 0)
                suitSprite.y = ps.mDst.bottom;

            if (ps.seatNum==3)
                suitSprite.x = getWidth()-suitSprite.mHeight-2*ScreenDensity.Scale;

            suitSprite.z = ps.z+100;
            suitSprite.mVisible = true;
            suitSprite.mBitmap = mSuitBitmaps[trumpSuit];
            r.add(suitSprite);
        }
        else {
            suitSprite.mVisible = false;
        }
    }

    /**
     * Clears sprites and queued animations, hides the summary and prompts, and installs a fresh
     * model. lastRound is reset so the next game creates the deck sprites again, before the
     * superclass finishes its own teardown.
     */
    @Override
    public void endGame() {
        clearSprites();
        if (mCardMover != null)
            mCardMover.clearAll();
        lastTrickSprite.mCards[0] = -1;
        summary.mVisible = false;
        ((EuchreActivity)getContext()).hidePrompts();

        model = new EuchreGameModel();
        lastRound = -1;
        super.endGame();
    }
};
