/*
 * In its constructor, reads the stored login result array from obscured preferences and keeps the
 * user id and token found at positions 3 and 8.
 */
package br.com.calveria.vo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.ValeLog;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginVO {
	private static final int TOKEN_POSITION = 8;
	private static final int USERID_POSITION = 3;

	public String token;
	public int userId;
	public String horaFechamento;
	public String horaAbertura;
	public String data;

	public LoginVO(Context context) {
		SharedPreferences settings;
		JSONArray jsonList;

		try {
			settings = new ObscuredSharedPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
			jsonList = new JSONArray(settings.getString("resultLogin", ""));

			userId = jsonList.getInt(USERID_POSITION);
			token = jsonList.getString(TOKEN_POSITION);

			ValeLog.i("USER ID TOKEN: ", String.valueOf(userId));
		} catch (JSONException e) {
			// On a missing or malformed entry, userId stays 0 and token stays null; if only
			// position 8 fails, userId is already set.
			ValeLog.e("Login", e.getMessage());
		}
	}
}
