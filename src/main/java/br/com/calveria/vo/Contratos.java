/*
 * Parses a JSON array of contracts into Contrato objects and looks one up by id.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contratos {

	public ArrayList<Contrato> contratosList = new ArrayList<Contrato>();

	private JSONObject jsonItem;

	public Contratos(JSONArray rootJsonArray) {

		try {

			// A JSONException ends the loop: entries parsed before the bad one stay in
			// contratosList, later ones are dropped, and the message is logged.
			for (int i = 0; i < rootJsonArray.length(); i++) {
				jsonItem = rootJsonArray.getJSONObject(i);

				Contrato contrato = new Contrato();
				contrato.idContrato = jsonItem.getInt("id_contract");
				contrato.commercialName = jsonItem.getString("commercial_name");
				
				contratosList.add(contrato);

			}

		} catch (JSONException e) {
			ValeLog.e("Contratos", e.getMessage());
		}

	}

	public Contrato getContratoById(int idContrato) {

		// Linear scan returning the first match, or null when no contract has that id.
		for (Contrato c : contratosList) {
			if (c.idContrato == idContrato) {
				return c;
			}
		}

		return null;
	}

}
