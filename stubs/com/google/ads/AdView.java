// Stand-in for Google Mobile Ads' com.google.ads.AdView: a banner a layout can hold. It loads an
// ad when first attached (or on loadAd), tells the AdListener (posted), and then takes a 50 dp
// band drawn as a plain placeholder: a solid colour with the word "Ad". Until loaded it takes no
// height. No network.
package com.google.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener listener;
    private boolean loaded;
    private boolean requested;
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        requested = true;
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                requestLayout();
                invalidate();
                if (listener != null) {
                    listener.onReceiveAd(AdView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!requested) {
            loadAd(new AdRequest());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int band = loaded ? Math.round(50 * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(band, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        canvas.drawColor(Color.rgb(0x30, 0x60, 0x90));
        text.setTextSize(getHeight() * 0.5f);
        canvas.drawText("Ad", getWidth() / 2f, (getHeight() - text.ascent() - text.descent()) / 2f, text);
    }
}
