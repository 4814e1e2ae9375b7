package com.allatra.gameengine;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The engine's default settings screen: the keys the engine reads ("fullscreen", "soundWhenTurn",
 * "vibrateWhenTurn") from res/xml/preferences.xml. A game may set GameActivity.prefClass to its
 * own screen instead.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
