/*
 * Stock row whose text form is its code; StockListAdapter rebuilds rather than reuses it while
 * isUpdatingMessage is non-zero.
 */
package br.com.calveria.lists;

import android.content.Context;

public class StockListRow extends BasicListRow {


	public int isUpdatingMessage = 0;
	public StockListRow(Context context, int papelPosition, int basePosition) {
		super(context,papelPosition,basePosition);
	}
	
	public String toString(){
		return getCurrentPapel().codigoPapel;
	}
	
}
