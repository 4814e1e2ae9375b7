/*
 * Builds the settings screen entirely in code. It has a General Settings category holding a nested
 * Display Settings screen, a top-level Auto Play toggle and game speed list, and a Euchre Game
 * Options category. Each preference is stored under its key in the default SharedPreferences.
 * EuchreActivity reads upRightTrickCards and autoPlay from there, and EuchreGameService reads
 * stickDealer and gameLength, so the keys must stay identical to those strings.
 */
package com.allatra.android.euchre;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class GameSettings  extends  PreferenceActivity {

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setPreferenceScreen(createPreferenceHierarchy());
    }

     
        private PreferenceScreen createPreferenceHierarchy() {
            // Root
            PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

            PreferenceCategory ePref = new PreferenceCategory(this);
            ePref.setTitle("General Settings");
            root.addPreference(ePref);

            // A nested PreferenceScreen opens as its own page, so the display options added to it
            // are reached by tapping this entry.
            PreferenceScreen screenPref = getPreferenceManager().createPreferenceScreen(this);
            screenPref.setKey("screen_preference");
            screenPref.setTitle(" Display Settings");
            screenPref.setSummary("Settings to customize the appearence of the game");
            ePref.addPreference(screenPref);
            // Toggle preference
            CheckBoxPreference togglePref = new CheckBoxPreference(this);

            CharSequence[] cardAppearence = {"Traditional", "Traditional-Large", "Simplified", "Four Color","Large", "Large - 4 Color", "Large-Inverse"};
            // Entries and values are parallel arrays matched by position, and the values are not
            // in list order: "Traditional-Large" stores "6" and "Simplified" stores "1".
            CharSequence[] cardAppearenceValue = {"0", "6", "1","2", "4", "5","7"};

            ListPreference listPref = new ListPreference(this);
            listPref.setEntries(cardAppearence);
            listPref.setEntryValues(cardAppearenceValue);
            listPref.setDialogTitle("Card Appearence");
            listPref.setKey("cardAppearence");
            listPref.setTitle("Card Appearence");
            listPref.setSummary("Choose what cards look like");
            listPref.setDefaultValue("0");
            screenPref.addPreference(listPref);

            // descending sort
             
            CheckBoxPreference boolPref = new CheckBoxPreference(this);
            
            boolPref.setKey("descendingSort");
            boolPref.setTitle("Descending Sort");
            boolPref.setSummary("Sort cards from high to low");
            boolPref.setDefaultValue(true);
            screenPref.addPreference(boolPref);

            boolPref = new CheckBoxPreference(this);
            boolPref.setKey("upRightTrickCards");
            boolPref.setTitle("Upright Trick ");
            boolPref.setSummary(" trick cards are not rotated");
            // EuchreActivity.onSharedPreferenceChanged reads this key at startup and whenever it
            // is toggled here, and uses it to set the table view's upRight flag.
            boolPref.setDefaultValue(false);
            screenPref.addPreference(boolPref);
            
            
            // Choose the suit order you sort your cards by
            
            CharSequence[] sortOrder = {
            		"\u2660\u2665\u2663\u2666  ", 
            		"\u2660\u2666\u2663\u2665",
            		"\u2663\u2665\u2660\u2666  ", 
            		"\u2663\u2666\u2660\u2665",
            		"\u2665\u2660\u2666\u2663  ", 
            		"\u2665\u2663\u2666\u2660",
            		"\u2666\u2660\u2665\u2663  ", 
            		"\u2666\u2663\u2665\u2660"
            		 
            		};
            // Each of the eight suit orders stores its position, "0" to "7", as a string. The
            // labels show the suit symbols in that order.
            CharSequence[] soValue   = {"0", "1", "2","3", "4", "5","6", "7"};

            listPref = new ListPreference(this);
            listPref.setEntries(sortOrder);
            listPref.setEntryValues(soValue);
            listPref.setDialogTitle("Suit Sort order");
            listPref.setKey("suitOrder");
            listPref.setTitle("Sort Suit order");
            listPref.setSummary("order of suits in your hand");
            listPref.setDefaultValue("0");
            screenPref.addPreference(listPref);

            togglePref = new CheckBoxPreference(this);
            togglePref.setKey("autoPlay");
            togglePref.setTitle("Auto Play");
            togglePref.setSummary("Play automatically if there is only one legal move.");
            togglePref.setDefaultValue(true);
            // Added to root rather than the display screen, so it shows on the first page.
            // EuchreActivity.showPlayCard reads it with a fallback of true, which matches this
            // default.
            root.addPreference(togglePref);
        
            // game speed

            listPref = new ListPreference(this);
            // Labels and stored values come from resource arrays, which must have the same length
            // so each label maps to one value.
            listPref.setEntries(R.array.speed_entries_list_preference);
            
            listPref.setEntryValues(R.array.speed_entryvalues_list_preference);
            listPref.setDialogTitle("Game Speed");
            listPref.setKey("speed_preference");
            listPref.setTitle("Game Speed");
            listPref.setSummary("Speed of game animations");
            listPref.setDefaultValue("1.0");
            root.addPreference(listPref);
            
            
            listPref = new ListPreference(this);
            listPref.setEntries(R.array.background_entries_list_preference);
            
            listPref.setEntryValues(R.array.background_entryvalues_list_preference);
            listPref.setDialogTitle("Background");
            listPref.setKey("background");
            listPref.setTitle("Background");
            listPref.setSummary("Select Background Image");
            // No default is set for the background, so the key stays absent until the user picks
            // one.
            screenPref.addPreference(listPref);
            // game specific preferences.
            PreferenceCategory games = new PreferenceCategory(this);
            games.setTitle("Euchre Game Options");
            root.addPreference(games);
            
            

            togglePref = new CheckBoxPreference(this);
            togglePref.setKey("stickDealer");
            togglePref.setTitle("Stick The Dealer");
            togglePref.setSummary("Dealer must bid the 2nd time around");
            togglePref.setDefaultValue(true);
            // Read by EuchreGameService.initFromPrefs into the model's screwDealer flag, which
            // EuchreActivity uses to hide the second-round pass button for the dealer.
            games.addPreference(togglePref);
        
            CharSequence[] entries = {"9 pts","10 pts","11 pts"};
            CharSequence[] values   = {"9", "10", "11"};

            listPref = new ListPreference(this);
            listPref.setEntries(entries);
            // Stored strings are parsed with Integer.parseInt into the model's winningScore, so
            // values must stay numeric. "10" is the default both here and in the reader.
            listPref.setEntryValues(values);
            listPref.setDialogTitle("Game Length");
            listPref.setKey("gameLength");
            listPref.setTitle("Game Length");
            listPref.setSummary("how many points is a game");
            listPref.setDefaultValue("10");
            games.addPreference(listPref);
            
           return root;
        }

    
    
}
