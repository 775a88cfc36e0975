/*
 * Builds one table per stock list, with a column of codes and one column per quote field, and
 * recolors its cells as streamed updates arrive. getView asks createTable for a new table unless
 * the recycled view is tagged with that position. createTable also replaces items, displayItems
 * and itemMap, so updateLightstreamerItem finds rows only in the table built last. All view
 * changes are posted to the handler as runnables, and updateCellColor pairs each color flash with
 * a fade back to transparent after 600 ms, tracked in fadeMap.
 */
package br.com.calveria.lists;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.TitleProvider;
import br.com.calveria.vo.StockListVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.HashMap;

public class ListsAdapter extends BaseAdapter implements TitleProvider {

	private Context context;
	private TextView statusTextView;
	private ImageView statusImageView;
	/**
	 * Subscription codes of the list built last; they are the keys of itemMap and the hints of
	 * each row's first cell, while displayItems holds the shown code at the same index.
	 */
	public String[] items;
	private String[] displayItems;
	/**
	 * Maps each subscription code to its row in the table built most recently; createTable
	 * replaces the map, so rows of older tables no longer receive updates.
	 */
	public HashMap<String, TableRow> itemMap;
	public Handler handler;
	/**
	 * Pending fade-back runnable per view, so a new flash can disable the earlier fade before
	 * scheduling its own.
	 */
	protected HashMap<View, ColorRunnable> fadeMap; 
	
	public int listPosition = 0;
	
	/**
	 * Field i fills column i + 1 of every row (column 0 is the code), and FIELDNAMES[i] heads that
	 * column; createTable throws if the two arrays differ in length.
	 */
	public static String[] FIELDS = { 
		"variacao_dia",
		"preco_ultimo"
	};

	public static String[] FIELDNAMES = {
		"variação", 
		"preço"
	};

	public ListsAdapter(Context context) {
		this.context = context;
		this.handler = new Handler();
		this.itemMap = new HashMap<String, TableRow>();
		this.fadeMap = new HashMap<View, ColorRunnable>();
		
        	// Starts with the list at listPosition, which is 0 here; createTable overwrites both
        	// arrays for whichever position it builds.
        	this.items = getList().items.get(listPosition).getCodigoPapelDDSArray();
		this.displayItems = getList().items.get(listPosition).getCodigoPapelArray();
	}
	
	/**
	 * Returns null after sending the user to login when the application throws
	 * IllegalStateException.
	 */
	private StockListVO getList(){
		StockListVO list = null;
		try {
			list = ValeMobiApplication.getStockList();
		} catch (IllegalStateException e) {
			ValeMobiApplication application = (ValeMobiApplication)(context.getApplicationContext());
	        application.goToLogin(this.getClass().getSimpleName());
		}
		return list;
	}
	
	public int getCount() {
		// listas a ser exibidas
		return getList().items.size();
	}

	public Object getItem(int position) {
		// listas a ser exibidas
		return getList().items.get(position);
	}

	public long getItemId(int position) {
		// listas a ser exibidas
		return position;
	}
	
	public String getTitle(int position) {
		return getList().items.get(position).listName;
	}

	/**
	 * A recycled convertView is returned unchanged only when its table was built for this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null || !Integer.valueOf(position).equals(convertView.getTag())) {
			convertView = createTable(position);
			convertView.setTag(position);
		}
		return convertView;
	}
	
	public TableLayout createTable(int position) {
        	this.items = getList().items.get(position).getCodigoPapelDDSArray();
		this.displayItems = getList().items.get(position).getCodigoPapelArray();
		
		this.itemMap = new HashMap<String, TableRow>();

		TableLayout table = new TableLayout(this.context);
		if(ListsAdapter.FIELDS.length != ListsAdapter.FIELDNAMES.length) {
			throw new RuntimeException("fields and fieldNames must have the same length");
		}

		//Título
		TableRow tableRow = new TableRow(this.context);
		TextView textView =  new TextView(this.context);
		Typeface boldTypeface =  Typeface.create(new String(), Typeface.BOLD);
		textView.setText("Papel");
		textView.setTypeface(boldTypeface);
		// Column 0 holds the code and stretches to take spare width, while each value column may
		// shrink.
		table.setColumnStretchable(0,true);
		tableRow.addView(textView);

		for(int i = 0; i < ListsAdapter.FIELDNAMES.length; i++) {
			textView =  new TextView(this.context);
			boldTypeface =  Typeface.create(new String(), Typeface.BOLD);
			textView.setText(ListsAdapter.FIELDNAMES[i]);
			textView.setTypeface(boldTypeface);
			table.setColumnShrinkable(i + 1,true);
			tableRow.addView(textView);
		}
		table.addView(tableRow);
		
		//corpo
		for(int i = 0; i < this.items.length; i++) {
			String item = this.items[i];

			tableRow = new TableRow(this.context);
			textView =  new TextView(this.context);
			// The hint carries the subscription code and the text carries the display code; value
			// cells show N/A until the first update arrives.
			textView.setHint(item);
			textView.setText(this.displayItems[i]);
			tableRow.addView(textView);

			for(int j = 0; j < ListsAdapter.FIELDS.length; j++) {
				String field = ListsAdapter.FIELDS[j];

				textView =  new TextView(this.context);
				textView.setHint(field);
				textView.setText("N/A");
				tableRow.addView(textView);
			}
			table.addView(tableRow);
			this.itemMap.put(item, tableRow);
		}
		return table;
	}

	public void updateStatus(String msg, int updatePictureId) {
		// Views are changed only through the handler, so these calls reach the UI on the thread
		// that created the adapter; a picture id of -1 leaves the image untouched.
		this.handler.postDelayed(new MessageRunnable(msg, this.statusTextView), 0);
		if(updatePictureId != -1) {
			this.handler.postDelayed(new BackgroundRunnable(updatePictureId, this.statusImageView), 0);
		}
	}

	public void onStatusChange(int newStatus) {
	}

	protected void updateCellColor(View v, double var) {
		// A change of zero keeps the default color; for example var 0.2 flashes green and -0.2
		// flashes red.
		int newColor = Color.parseColor("#FF7400");
		if(var > 0)
			newColor = Color.parseColor("#008C00"); //verde
		else if(var < 0)
			newColor = Color.parseColor("#CC0000"); //vermelho

		this.handler.postDelayed(new ColorRunnable(newColor, v), 0);
		// Disabling the earlier fade keeps it from turning this new flash transparent early; the
		// new fade clears the color 600 ms later.
		if(this.fadeMap.containsKey(v)) {
			this.fadeMap.get(v).invalidate();
		}
		
		ColorRunnable cr = new ColorRunnable(Color.TRANSPARENT, v);
		this.fadeMap.put(v, cr);
		this.handler.postDelayed(cr, 600);
	}
	
	public void updateLightstreamerItem(int itemPos, String item, ItemUpdate itemUpdate) {
		//Get the ui element responsible for showing this item
		TableRow row = this.itemMap.get(item);
		boolean snapshotEvent = itemUpdate.isSnapshot();

		for(int i = 0; i < ListsAdapter.FIELDS.length; i++) {
			String field = ListsAdapter.FIELDS[i];

			//Avoid null values
			String newValue = itemUpdate.getValue(field) == null ? "-" : itemUpdate.getValue(field);

			//If the value has changed, update its view
			if(itemUpdate.isValueChanged(field)) {
				// Field i sits in child i + 1 because child 0 holds the code.
				TextView textView = ((TextView) row.getChildAt(i + 1));
				// The cell still shows the old value: the new one is only posted here.
				String oldValue = textView.getText().toString();
				this.handler.postDelayed(new MessageRunnable(newValue, textView), 0);
				// For a live update, for example old 10.50 and new 10.70, the delta 0.2 colors the
				// cell green; a non-numeric side such as the initial N/A gives delta 0 and the
				// default color. A snapshot flashes the whole row green instead.
				if(snapshotEvent == false) {
					double deltaValue = 0;
					      
					try {
						deltaValue = Double.parseDouble(newValue) - Double.parseDouble(oldValue);
					} catch(NumberFormatException nfe) {
						deltaValue = 0;
					}
					updateCellColor(textView, deltaValue);
				} else {
					updateCellColor(row, 1);
				}
			}
		}
	}

	public void onSwitched(View view, int position) {
		// Only records the position; tables already built are not rebuilt here.
		this.listPosition = position;
	}
	
	class MessageRunnable implements Runnable {
		private String message;
		private TextView view;

		MessageRunnable(String message, TextView view) {
			this.message = message;
			this.view = view;
		}

		public void run() {
			this.view.setText(this.message);
		}
	}

	private class BackgroundRunnable implements Runnable {
		private int resId;
		private ImageView view;

		BackgroundRunnable(int resId, ImageView view) {
			this.resId = resId;
			this.view = view;
		}

		public void run() {
			this.view.setBackgroundResource(this.resId);
		}
	}

	/**
	 * Sets the background color when run, unless invalidate was called first; a later flash on the
	 * same view uses that to cancel this fade.
	 */
	private class ColorRunnable implements Runnable {
		private int color;
		private View view;
		private boolean valid = true;
		
		ColorRunnable(int color, View view) {
			this.color = color;
			this.view = view;
		}
		
		public void run() {
			if(this.valid) {
				this.view.setBackgroundColor(this.color);
			}
		}
		
		public void invalidate() {
			this.valid = false;
		}
	}
}
