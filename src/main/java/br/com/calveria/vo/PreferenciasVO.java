/*
 * Loads stored user preferences in the constructor: sell and buy colour codes, unpacked into
 * Android colours, and a flag set only when position 11 holds "S".
 */
package br.com.calveria.vo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.ValeLog;

import org.json.JSONArray;

public class PreferenciasVO {

	public int colorVendaCod;
	public int corVenda;
	public int colorCompraCod;
	public int corCompra;
	public boolean priceVariationBmfPreferences = false;

	private SharedPreferences settings;
	private JSONArray jsonList;

	public PreferenciasVO(Context context) {
		try {
			settings = new ObscuredSharedPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
			jsonList = new JSONArray(settings.getString("resultPreferences", ""));
			// The fallback codes apply only when the array parses but lacks that position.
			colorVendaCod = jsonList.optInt(5, 14261261);
			colorCompraCod = jsonList.optInt(3, 2177869);
			String flcVariationBMF = jsonList.optString(11, "N");
			if(flcVariationBMF.equals("S")) {
				priceVariationBmfPreferences = true;
			}
			corVenda = Color.rgb((colorVendaCod / 256 / 256) % 256, (colorVendaCod / 256) % 256, colorVendaCod % 256);
			corCompra = Color.rgb((colorCompraCod / 256 / 256) % 256, (colorCompraCod / 256) % 256, colorCompraCod % 256);
		} catch (Exception e) {
			// If the stored entry is missing or malformed, every colour field stays 0 and the flag
			// stays false.
			ValeLog.e("PreferenciasVO", e.getMessage());
		}
	}
}
