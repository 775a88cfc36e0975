/*
 * Shows one paper's code and daily variation as a list row with an up/down arrow, and keeps it
 * live from streaming updates. The constructor registers the row with the application's DDS
 * connector, and onDetachedFromWindow removes it again. Each update reaches
 * updateLightstreamerItem, which posts it to the handler. editPapel then drops updates for other
 * items, rewrites the percentage text and flashes the cell green or red before it fades back. The
 * paper is never stored: every access walks the dynamic, radar or stock list, then the item at
 * selectedList, then the paper at selectedIndex. Tapping the row opens PaperDetail with those two
 * indices.
 */
package br.com.calveria.radar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.paperDetail.PaperDetail;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.BasicListItemVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;
import java.util.HashMap;

public class RadarListRow extends LinearLayout implements PapelDDS{

    // DEFINICOES
	protected int selectedIndex = 0;
	protected int selectedList = 0;
	/**
	 * These flags pick the source list in getList: isDynamic is checked first, otherwise isRadar
	 * chooses between the radar list and the stock list.
	 */
	protected boolean isDynamic = false;
	protected boolean isRadar = true;
    public String itemName;
    private Context context;
	private OnLongClickListener longClickListener;
    private OnClickListener abreDetalhes;
	protected LinearLayout row;
	protected TextView papelIdView;
	protected TextView papelPercentView;
    protected ImageView papelArrow;
	protected ItemUpdate currentUpdate;
	/**
	 * Raw variacao_dia string from the previous update, used as the baseline for the colour flash.
	 */
	private String lastVariacaoDia;
	private DDSConnector ddsConnector;
	private LayoutInflater inflater;
	public Handler handler;
	/**
	 * Holds the pending fade-back runnable for each view, so a newer flash can cancel the older
	 * fade before it runs.
	 */
	public HashMap<View, ColorRunnable> fadeMap;

	public RadarListRow(Context context) {
		super(context);
	}
	
	public RadarListRow(Context context, int index, int position) {
		super(context);
		
		selectedIndex = index;
		selectedList = position;
		
		this.context = context;
		
		// Returning false leaves the long press unconsumed.
		longClickListener = new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		};
		
		// PaperDetail gets the radar flag and both indices so it can find the same paper.
		// FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
		abreDetalhes = new View.OnClickListener() {
            public void onClick(View v) {
                Intent nextScreen = new Intent(RadarListRow.this.context, PaperDetail.class);

                Bundle b = new Bundle();
                b.putBoolean("isRadar", true);
                b.putInt("selectedIndex", selectedIndex);
                b.putInt("listPosition", selectedList);
                nextScreen.putExtras(b);

                nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RadarListRow.this.context.startActivity(nextScreen);
            }
        };

        // From here the connector can deliver updates to this row; onDetachedFromWindow undoes the
        // registration.
        ddsConnector = ValeMobiApplication.ddsConnector;
        ddsConnector.addReciver(this);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children directly to the row.
		inflater.inflate(R.layout.cellistaradar, this);
		papelIdView = (TextView) findViewById(R.id.paperId);
		papelPercentView = (TextView) findViewById(R.id.paperPercent);
        papelArrow = (ImageView) findViewById(R.id.paperArrow);
		handler = new Handler();

		fadeMap = new HashMap<View, ColorRunnable>();

		// The same pair of listeners is set on all three child views, so tapping any part of the
		// row opens the detail screen.
		papelIdView.setOnLongClickListener(longClickListener);
		papelIdView.setOnClickListener(abreDetalhes);
		papelPercentView.setOnLongClickListener(longClickListener);
		papelPercentView.setOnClickListener(abreDetalhes);
        papelArrow.setOnLongClickListener(longClickListener);
        papelArrow.setOnClickListener(abreDetalhes);
		
		// CASO PAPEL VENHA ZERADO; ARROW DESAPARECE (NAO FICA CALANGO)
		if (getCurrentPapel().variacao_dia == 0) 		
			papelArrow.setVisibility(View.INVISIBLE);
		else
			papelArrow.setVisibility(View.VISIBLE);
		// The first update of a new row compares against the value the row starts with.
		lastVariacaoDia = String.valueOf(getCurrentPapel().variacao_dia);
		
		row = this;
 	}
	 
	/**
	 * Returns the paper code currently shown.
	 */
	public String toString() {
		return papelIdView.getText().toString();
	}
	
	/**
	 * Runs on the handler's thread. The displayed text comes from the PapeisVO, not from the
	 * update's fields.
	 */
	public void editPapel(ItemUpdate update) {
		
		if (update.getItemName().equals(getCurrentPapel().getDDSItemName())) {
			boolean snapshot = update.isSnapshot();
			try {
				// A snapshot always rewrites the text, but only a real-time change of variacao_dia
				// triggers the colour flash.
				if (snapshot || update.isValueChanged("variacao_dia")) {
					handler.post(new MessageRunnable(getCurrentPapel().variacao_diaFormated()));
				}
				if (!snapshot) {
					if (!snapshot && update.isValueChanged("variacao_dia")) {
						changeRedBlueFieldValue(update);
					}
				}
			} catch (Exception e) {
			}		
			
			// This must run after changeRedBlueFieldValue, because that method compares against
			// the previous value still held here.
			try {
				lastVariacaoDia = update.getValue("variacao_dia");
			} catch (Exception e) {
			}

			// PapeisVO.getArrow chooses the arrow image.
			papelArrow.setImageResource(getCurrentPapel().getArrow());
			
			// INVISIBLE keeps the arrow's space in the layout.
			if (getCurrentPapel().variacao_dia == 0) 		
				papelArrow.setVisibility(View.INVISIBLE);
			else
				papelArrow.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Unregisters so a row that is off screen no longer receives updates.
		ddsConnector.removeReciver(this);
		super.onDetachedFromWindow();
	}
	
	/**
	 * The difference is new minus old. For example, old "1.20" and new "0.95" give -0.25, which
	 * shows red. If the new string fails to parse, both values stay 0 and the colours are neutral;
	 * if only the old one fails, the difference is the new value itself.
	 */
	protected void changeRedBlueFieldValue(ItemUpdate newData) {
		boolean snapshot = newData.isSnapshot();
		double value1, value2;
		value1 = value2 = 0.0D;
		String valueStr1 = newData.getValue("variacao_dia");

		if (!snapshot) {
			String oldCurrentValueStr = lastVariacaoDia;
			try {
				value1 = Double.parseDouble(valueStr1);
				value2 = Double.parseDouble(oldCurrentValueStr);
			} catch (NumberFormatException nfe) {
			}
			
			double up = value1 - value2;			
			updateCellColor(up);
		}
	}

    /**
     * A positive difference shows green, a negative one red, and zero the book price colours. The
     * colour is posted at once; any pending fade is cancelled, and a new fade is scheduled 800 ms
     * later. For example, with two updates 500 ms apart, only the second fade runs, 800 ms after
     * the second update.
     */
    protected void updateCellColor(double valeUp) {
        int bgColor = getResources().getColor(R.color.book_bg_price);
        int txColor = getResources().getColor(R.color.book_tx_price);
        
        if (valeUp > 0.0D) {
            // The leading 22 is the alpha channel, so the background is a faint tint of the text
            // colour.
            bgColor = Color.parseColor("#22008B00");
            txColor = Color.parseColor("#008B00");
        } else if (valeUp < 0.0D) {
            bgColor = Color.parseColor("#22CC0000");
            txColor = Color.parseColor("#CC0000");
        }
        
    	handler.post(new ColorRunnable(bgColor, txColor));
    	
        if (fadeMap.containsKey(this.papelPercentView)) {
            ColorRunnable cRunnable = (ColorRunnable) fadeMap.get(this.papelPercentView);
            cRunnable.invalidate();
        }
        
        // A background colour of 0 is fully transparent, which clears the flash.
        ColorRunnable runnable = new ColorRunnable(0, getResources().getColor(R.color.book_text));
        fadeMap.put(this.papelPercentView, runnable);
        handler.postDelayed(runnable, 800L);
    }
    
    /**
     * Rebinds the row to another paper and refreshes both texts at once; the arrow is updated only
     * by the next editPapel.
     */
    public void setPapelReference(int index, int pos){
		this.selectedIndex  = index;
		this.selectedList  = pos;
		this.papelIdView.setText(getCurrentPapel().codigoPapel);
        this.papelPercentView.setText(getCurrentPapel().variacao_diaFormated());
	}

	public PapeisVO getPapel() {
		return getCurrentPapel();
	}
	
	public void setPapel(PapeisVO papel) {}

	/**
	 * The update is kept in a field and applied on the handler's thread. Each runnable applies
	 * the update it was posted with.
	 */
	public void updateLightstreamerItem(int itemPos, String itemName, final ItemUpdate currentUpdate) {
		this.currentUpdate = currentUpdate;
		handler.post(new Runnable() {
			@Override
			public void run() {
				editPapel(currentUpdate);
			}
		});
	}


    /**
     * Computed when called, so it follows the current indices.
     */
    public String[] getSubscribedItems() {
        return new String[]{getCurrentPapel().getDDSItemName()};
    }

    public String getName() {
        return getClass().getSimpleName()+" "+getCurrentPapel().codigoPapel;
    }
	
	/**
	 * If a list accessor throws IllegalStateException, the user is sent to login and null is
	 * returned.
	 */
	private BasicListVO getList()  {
		
		if (isDynamic)
			try {
				return ValeMobiApplication.getDynamicList();
			} catch (IllegalStateException ex) {
				((ValeMobiApplication) context.getApplicationContext()).goToLogin(getClass().getSimpleName());
			}
		else {
			// inicializa a lista correspondente
			if (isRadar) {
				try {
					return ValeMobiApplication.getRadarList();
				} catch (IllegalStateException ex) {
					((ValeMobiApplication) context.getApplicationContext()).goToLogin(getClass().getSimpleName());
				}
			} else {
				try {
					return ValeMobiApplication.getStockList();
				} catch (IllegalStateException ex) {
					((ValeMobiApplication) context.getApplicationContext()).goToLogin(getClass().getSimpleName());
				}
			}
		}
		
		return null;
	}
	
	private BasicListItemVO getCurrentList() {
		if ((getList() != null) && (getList().getItems() != null))
			return (BasicListItemVO) getList().getItems().get(selectedList);
		
		return null;
	}
	
	private ArrayList<PapeisVO> getListaPapeis() {
		if (getCurrentList() != null)
			return getCurrentList().getPapeis();
		
		return null;
	}
	
	/**
	 * Returns an empty PapeisVO when any level is null or the paper left the list (an update
	 * posted before the removal), so callers never get null.
	 */
	protected PapeisVO getCurrentPapel() {
		if (getListaPapeis() != null && selectedIndex < getListaPapeis().size())
			return getListaPapeis().get(selectedIndex);
		
		return new PapeisVO();
	}

	/**
	 * The valid flag lets a scheduled fade be cancelled without removing it from the handler's
	 * queue.
	 */
	private class ColorRunnable implements Runnable {
		private int colorBG;
		private int colorTX;
		private boolean valid = true;

		ColorRunnable(int colorBG, int colorTX) {
			this.colorBG = colorBG;
			this.colorTX = colorTX;
		}

		public void run() {
			if (valid) {
				papelPercentView.setBackgroundColor(this.colorBG);
				papelPercentView.setTextColor(this.colorTX);
			}
		}
		
		public void invalidate() {
			valid = false;
		}
	}

	
	/**
	 * Posted to the handler so the text is written on the handler's thread.
	 */
	public class MessageRunnable implements Runnable {
		private String message;

		public MessageRunnable(String message) {
			this.message = message;
		}

		public void run() {
			papelPercentView.setText(message);
			papelPercentView.invalidate();
		}
	}

	/**
	 * Only writes log lines when the connection closes on logout.
	 */
	@Override
	public void connectionClosedDueLogout() {
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("RadarListRow", "RADAR LIST ROW");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
	}
	
}
