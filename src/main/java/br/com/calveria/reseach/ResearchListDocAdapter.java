/*
 * Adapter that shows ResearchDocuments as ResearchDocListItem rows; setResearchDocList swaps in a
 * new set and tells the ListView to redraw.
 */
package br.com.calveria.reseach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.calveria.research.vo.ResearchDocuments;

import java.util.ArrayList;
import java.util.List;

public class ResearchListDocAdapter  extends BaseAdapter {

	List<ResearchDocuments> datasource;
    private Context context;
    
    public ResearchListDocAdapter(Context context){
    	this.context = context;
    }

    @Override
    public int getCount() {
    	// Returns 0 until setResearchDocList first creates datasource, so no row is requested
    	// before data arrives.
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
        // Row position doubles as the item id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	ResearchDocListItem docItem;
        if (convertView == null) {
        	docItem = new ResearchDocListItem(this.context);
        } else {
        	docItem = (ResearchDocListItem) convertView;
        }
        
        docItem.setResearchDocs(this.datasource.get(position));

        return docItem;
    }
    
    public void setResearchDocList(List<ResearchDocuments> listDocs){
    	if(this.datasource != null)
    		this.datasource.clear();
    	else
    		this.datasource = new ArrayList<ResearchDocuments>();
    	
    	// Clear then addAll copies the given documents, so later changes to the caller's list need
    	// another call to show; listDocs must be non-null.
    	this.datasource.addAll(listDocs);
    	
    	this.notifyDataSetChanged();
    }
	
}
