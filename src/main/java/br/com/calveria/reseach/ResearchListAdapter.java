/*
 * Adapter that shows a list of Researches as ResearchListItem rows; setResearchList replaces its
 * contents and notifies the ListView.
 */
package br.com.calveria.reseach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.calveria.research.vo.Researches;

import java.util.ArrayList;
import java.util.List;

public class ResearchListAdapter extends BaseAdapter {
	
	List<Researches> datasource;
    private Context context;
    
    public ResearchListAdapter(Context context){
    	this.context = context;
    }

    @Override
    public int getCount() {
    	// datasource stays null until the first setResearchList call, and reporting 0 here keeps
    	// getView and getItem from being called before then.
    	if(this.datasource != null)
    		return this.datasource.size();
    	else
    		return 0;
    }

    @Override
    public Object getItem(int position) {
    	return this.datasource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	ResearchListItem item;
        if (convertView == null) {
        	item = new ResearchListItem(this.context);
        } else {
        	// Recycled rows are cast to ResearchListItem, so the list must only hold rows made by
        	// this adapter.
        	item = (ResearchListItem) convertView;
        }
        
        item.setResearch(this.datasource.get(position));

        return item;
    }
    
    public void setResearchList(List<Researches> list){
    	if(this.datasource != null)
    		this.datasource.clear();
    	else
    		this.datasource = new ArrayList<Researches>();
    	
    	// Items are copied into the adapter's own list, so the caller may clear or reuse its list
    	// afterwards; list must be non-null.
    	this.datasource.addAll(list);
    	
    	this.notifyDataSetChanged();
    }
 
}
