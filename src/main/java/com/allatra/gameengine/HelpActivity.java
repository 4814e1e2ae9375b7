package com.allatra.gameengine;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows how to play: the help page shipped in assets/help.html.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/help.html");
	}
}
