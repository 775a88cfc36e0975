/*
 * Reads an order status row by position and unpacks its packed colour code into an Android colour.
 */
package br.com.calveria.vo;

import android.graphics.Color;

import org.json.JSONArray;

public class OrdensColor {

	public String codigo;
	public int colorCod;
	public int cor;
	public String status;
	public boolean canCancel;
	public boolean canEdit;

	public OrdensColor(JSONArray json) {
		this.codigo = json.optString(0);
		this.colorCod = json.optInt(1);
		this.status = json.optString(2);
		this.canCancel = json.optInt(3) == 1;
		this.canEdit = json.optInt(4) == 1;
		// Example: 65280 splits into red 0, green 255 and blue 0.
		this.cor = Color.rgb((this.colorCod / 256 / 256) % 256, (this.colorCod / 256) % 256, colorCod % 256);
	}

}
