// Stand-in for the QuickAction library's ActionItem (never published), in the customised form the
// app calls: an icon, the icon shown while it is the current action, and the text it puts on the
// button that opened the menu.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {

	final int actionId;
	final String title;
	final Drawable icon;
	final Drawable iconSelected;
	public String buttonText;

	public ActionItem(int actionId, String title, Drawable icon, Drawable iconSelected, String buttonText) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
		this.iconSelected = iconSelected;
		this.buttonText = buttonText;
	}
}
