/*
 * Supplies an expandable list with three fixed groups. Each group's children are the names of the
 * application's stock lists, radar lists and dynamic lists, read once when the adapter is built.
 * If a lookup throws IllegalStateException, the user is sent to login and that group shows empty.
 * Group headers are new TextViews on every call. Child rows inflate a layout and choose their icon
 * by group index.
 */
package br.com.calveria.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.vo.DynamicListVO;
import br.com.calveria.vo.RadarListVO;
import br.com.calveria.vo.StockListVO;

public class ExpandableDialogList extends BaseExpandableListAdapter
{
	/**
	 * The group order must match the order of the rows in children and of the icons in
	 * getChildView: 0, 1, 2.
	 */
	private String[] groups = {"Listas","Radares","Indicadores"};
	/**
	 * Filled in the constructor, after context is set. The names are read
	 * once, so later list changes are not shown.
	 */
	private String[][] children;
	private Context context;
	private LayoutInflater inflater;
	public ExpandableDialogList(Context pContext)
	{
		context = pContext;
		StockListVO stockList = getStockList();
		RadarListVO radarList = getRadarList();
		DynamicListVO dynamicList = getDynamicList();
		// A null list becomes an empty array, so getChildrenCount returns 0 for it instead of
		// failing.
		children = new String[][]{stockList == null ? new String[0] : stockList.getListsNames(),
				radarList == null ? new String[0] : radarList.getListsNames(),
				dynamicList == null ? new String[0] : dynamicList.getListsNames()};
	}
	
	public Object getChild(int groupPosition, int childPosition) 
	{
		// Indexes are not checked; the list view asks only within getGroupCount and
		// getChildrenCount.
		return children[groupPosition][childPosition];
	}

	public long getChildId(int groupPosition, int childPosition) 
	{
		// The id is only the position within the group.
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) 
	{
		return children[groupPosition].length;
	}
	
	public TextView getGenericView() 
	{
		   // Layout parameters for the ExpandableListView
		   AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		                                 ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		   
		   // textAppearanceLarge is passed as the default style attribute, which gives the headers
		   // large text.
		   TextView textView = new TextView(context, null, android.R.attr.textAppearanceLarge);
		   textView.setLayoutParams(lp);
		   textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		   // These are raw pixel values; the left padding of 100 indents the header text.
		   textView.setPadding(100, 30, 0, 30);
		   return textView;
	}

	public View getChildView(int groupPosition, 
							 int childPosition, 
							 boolean isLastChild, 
							 View convertView, 
							 ViewGroup parent) 
	{
		if (convertView == null)
		{
			// The inflater is fetched only when a row has to be inflated; recycled rows reuse
			// their views.
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cell_expandable_dialog, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(getChild(groupPosition, childPosition).toString());
		if(groupPosition == 0)
		{
			icon.setImageResource(R.drawable.btn_list);
		}
		else if(groupPosition == 1)
		{
			icon.setImageResource(R.drawable.btn_radar);
		}
		else if(groupPosition == 2)
		{
			icon.setImageResource(R.drawable.btn_indicador);
		}
		return convertView;
	}

	public Object getGroup(int groupPosition) 
	{
		return groups[groupPosition];
	}

	public int getGroupCount() 
	{
		return groups.length;
	}

	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		// convertView is ignored, so a new header view is built on every call.
		TextView textView = getGenericView();
        textView.setText(getGroup(groupPosition).toString());
		return textView;
	}

	public boolean hasStableIds()
	{
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	/**
	 * On IllegalStateException this calls goToLogin and returns null. It reads context, so the
	 * constructor sets context before calling it, and the same holds for the two lookups below.
	 */
	private StockListVO getStockList()
	{
		StockListVO stockListVO = null;
		try
		{
			stockListVO = ValeMobiApplication.getStockList();
		}
		catch (IllegalStateException e)
		{
			((ValeMobiApplication)context.getApplicationContext()).goToLogin(this.getClass().getSimpleName());
		}
		return stockListVO;
	}
	
	private RadarListVO getRadarList()
	{
		RadarListVO radarListVO = null;
		try
		{
			radarListVO = ValeMobiApplication.getRadarList();
		}
		catch (IllegalStateException e)
		{
			((ValeMobiApplication)context.getApplicationContext()).goToLogin(this.getClass().getSimpleName());
		}
		return radarListVO;
	}
	private DynamicListVO getDynamicList()
	{
		DynamicListVO dynamicListVO = null;
		try
		{
			dynamicListVO = ValeMobiApplication.getDynamicList();
		}
		catch (IllegalStateException e)
		{
			((ValeMobiApplication)context.getApplicationContext()).goToLogin(this.getClass().getSimpleName());
		}
		return dynamicListVO;
	}
}
