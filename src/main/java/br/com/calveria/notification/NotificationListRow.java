/*
 * Row view for the notification list that inflates cel_notification_list into itself when it is
 * built; the public handler is never set here.
 */
package br.com.calveria.notification;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import br.com.calveria.R;

public class NotificationListRow extends LinearLayout {

	public Handler handler;
	private final Context context;
	private LayoutInflater inflater;
	
	public NotificationListRow(Context context) {
		super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cel_notification_list, this);

	}

}
