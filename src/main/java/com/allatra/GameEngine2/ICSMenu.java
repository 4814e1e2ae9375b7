package com.allatra.GameEngine2;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The options menu as a pop-up at the menu button, for devices without a menu key.
 */
public class ICSMenu {

	public static void doMenu(final Activity activity, View anchor) {
		PopupMenu popup = new PopupMenu(activity, anchor);
		Menu menu = popup.getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				return activity.onOptionsItemSelected(item);
			}
		});
		popup.show();
	}
}
