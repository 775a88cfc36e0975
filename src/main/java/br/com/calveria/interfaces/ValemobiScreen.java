/*
 * Contract that AddPapel implements. It gives access to the application, shows urgent
 * notifications, shows or dismisses session-renewal and disconnect dialogs, reports order errors,
 * finishes the screen and resumes it from background.
 */
package br.com.calveria.interfaces;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.vo.NotificationVO;

public interface ValemobiScreen {
	public void resumeFromBackground();
	public ValeMobiApplication getApp();
	public void bubbleUpNotifications(NotificationVO notification);
	public void showRenewSessionDialog();
	public void dismissRenewSessionDialog();
	public void showDisconnectDialog();
	public void finish();
	public void showOrderFeed(String error);
}
