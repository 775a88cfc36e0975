package br.com.calveria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.calveria.vo.OrdensColor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Order status table (colour, text, cancel and edit permissions) stored at login as
 * resultOrdersTradeColors.
 */
public class OrdensPref {

	private ArrayList<OrdensColor> colors = new ArrayList<OrdensColor>();

	public OrdensPref(Context context) {
		SharedPreferences p = new ObscuredSharedPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
		try {
			JSONArray ja = new JSONArray(p.getString("resultOrdersTradeColors", ""));
			for (int i = 0; i < ja.length(); i++)
				colors.add(new OrdensColor(ja.getJSONArray(i)));
		} catch (JSONException e) {
			ValeLog.e("OrdensPref", e.getMessage());
		}
	}

	/**
	 * Returns null when the status code is not in the table.
	 */
	public OrdensColor getPrefForStatusCod(String codigo) {
		for (OrdensColor item : colors) {
			if (item.codigo.equals(codigo)) {
				return item;
			}
		}
		return null;
	}
}
