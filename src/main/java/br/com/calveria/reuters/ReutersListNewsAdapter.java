/*
 * Backs the news list with the adapter's own copy of the items and renders each one as a
 * ReutersListNewsItem, reusing recycled rows. setNewsList replaces the contents and notifies the
 * list.
 */
package br.com.calveria.reuters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.calveria.reuters.vo.News;

import java.util.ArrayList;
import java.util.List;

public class ReutersListNewsAdapter extends BaseAdapter {
	List<br.com.calveria.reuters.vo.News> datasource;
	private Context context;

	public ReutersListNewsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Before the first setNewsList the list shows no rows.
		if (datasource != null)
			return datasource.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int i) {
		return datasource.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		ReutersListNewsItem newsItem;
		if (v == null) {
			newsItem = new ReutersListNewsItem(context);
		}else{
			// Recycled rows can be cast because this adapter creates no other view type.
			newsItem = (ReutersListNewsItem)v;
		}
		newsItem.setNews(datasource.get(i));
		return newsItem;
	}

	public void setNewsList(List<br.com.calveria.reuters.vo.News> allNews) {
		// Copies the items, so later changes to the caller's list don't reach the adapter until
		// this method is called again.
		if (datasource != null)
			datasource.clear();
		else
			datasource = new ArrayList<News>();
		datasource.addAll(allNews);
		this.notifyDataSetChanged();
	}
}
