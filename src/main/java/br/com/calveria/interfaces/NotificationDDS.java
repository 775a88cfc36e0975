/*
 * Takes Lightstreamer item updates for a position and notification id, and takes a request to
 * refresh notifications.
 */
package br.com.calveria.interfaces;

import com.lightstreamer.client.ItemUpdate;

public interface NotificationDDS {

	public void updateLightstreamerItem(int position, String notificationId, ItemUpdate event);

	void updateNotifications();

}
