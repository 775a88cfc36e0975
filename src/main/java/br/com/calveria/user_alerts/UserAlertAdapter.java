/*
 * Backs the alert ListView with its own list of UserAlertVO, showing each entry as a UserAlertItem
 * row; the list is filled only through setUserAlertList.
 */
package br.com.calveria.user_alerts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.calveria.user_alerts.vo.UserAlertVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de Alertas.
 *
 */
public class UserAlertAdapter extends BaseAdapter {

    private Context context;
    List<UserAlertVO> datasource;

    public UserAlertAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // Until setUserAlertList has run, the count is 0, so the ListView asks for no rows from
        // the still-null list.
        if (datasource != null) return datasource.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return datasource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserAlertItem itemView;

        if (convertView == null) {
            itemView = new UserAlertItem(context);
        } else {
            // Recycled views can be cast because this adapter only ever returns UserAlertItem
            // rows.
            itemView = (UserAlertItem) convertView;
        }

        itemView.setUserAlert(datasource.get(position));

        return itemView;
    }

    public void setUserAlertList(List<UserAlertVO> userAlertVOList) {
        // Copies the given elements into the adapter's own list, so replacing 3 alerts with 5
        // makes getCount return 5. A null argument makes addAll throw NullPointerException.
        if (datasource != null) datasource.clear();
        else datasource = new ArrayList<UserAlertVO>();

        datasource.addAll(userAlertVOList);
        notifyDataSetChanged();
    }

}
