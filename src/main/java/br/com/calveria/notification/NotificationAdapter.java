/*
 * Backs the notification list with the public notificationList, which other code fills and
 * changes, and builds each row as a NotificationListRow whose child views are cached in a
 * ViewHolder on the row's tag.
 */
package br.com.calveria.notification;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.vo.NotificationVO;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
	public final ArrayList<NotificationVO> notificationList = new ArrayList<NotificationVO>();
	private final Context context;

	public NotificationAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return notificationList.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a given notification's id shifts when items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		NotificationListRow row;
		// A new row looks up its child views once; a recycled row reuses the holder from its tag
		// and gets a fresh Handler.
		if(view == null) {
			holder = new ViewHolder();			
			row = new NotificationListRow(context);			
			holder.titulo = (TextView) row.findViewById(R.id.titulo);
			holder.body = (TextView) row.findViewById(R.id.body);
			holder.iconDireita = (ImageView) row.findViewById(R.id.iconDireita);
			holder.iconEsquerda = (ImageView) row.findViewById(R.id.iconEsquerda);
			holder.iconBox = (LinearLayout) row.findViewById(R.id.iconBox);
			holder.textBox = (LinearLayout) row.findViewById(R.id.textBox);		
			row.setTag(holder);
		} else {
			row = (NotificationListRow)view;
			row.handler = new Handler();
			holder = (ViewHolder)view.getTag();
		}		
		holder.titulo.setText(notificationList.get(position).showTitle());
		holder.titulo.setTextColor(notificationList.get(position).getTitleTextColor());
		
		holder.body.setText(notificationList.get(position).ds_body);
		holder.iconEsquerda.setImageResource(notificationList.get(position).getPriorityIcon());
		holder.iconDireita.setImageResource(notificationList.get(position).getTipoIcon());
		// The icon box and the text box share the notification's color.
		holder.iconBox.setBackgroundColor(notificationList.get(position).getNotificationColor());
		holder.textBox.setBackgroundColor(notificationList.get(position).getNotificationColor());
		return row;
	}	

	static class ViewHolder {
		TextView titulo;
		TextView body;
		ImageView iconDireita;
		ImageView iconEsquerda;
		LinearLayout iconBox;
		LinearLayout textBox;
	}

}
