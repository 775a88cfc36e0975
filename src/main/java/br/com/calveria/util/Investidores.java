/*
 * Builds the investor list from the stored "accounts" preference, a JSON array whose items are
 * arrays, each turned into a Conta. Accounts sharing idInvestor merge into one Investidor: the
 * first account creates it, and later ones are added to its exchange lists by the same rules as
 * its constructor. Any exception, such as unparsable JSON, marks the application as having no
 * accounts and leaves investorList empty, although investorMap keeps the investors read before the
 * failure.
 */
package br.com.calveria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.calveria.ValeMobiApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Investidores{

	public HashMap<Integer, Investidor> investorMap = new HashMap<Integer, Investidor>();
	public ArrayList<Investidor> investorList  = new ArrayList<Investidor>();
	private JSONArray jsonList;
	private JSONArray jsonItem;
	private SharedPreferences settings;
	
	public Investidores(Context context){
		
		try {
			settings = new ObscuredSharedPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
			jsonList = new JSONArray(settings.getString("accounts", ""));

			for(int i = 0; i < jsonList.length(); i++){
				jsonItem = jsonList.getJSONArray(i);
				Conta conta = new Conta(jsonItem);

				if (!investorMap.containsKey(conta.idInvestor)) {
					Investidor investor = new Investidor(conta);
					investorMap.put(conta.idInvestor, investor);
				} else {
					Investidor investor = investorMap.get(conta.idInvestor);
					conta.investidor = investor;

					if (conta.bolsas.size() == 0) {
						investor.bovespaAccounts.add(conta);
						investor.bmfAccounts.add(conta);
					} else {
						for (String bolsa : conta.bolsas) {
							if (bolsa.equals("BOV")) {
								investor.bovespaAccounts.add(conta);
							} else if (bolsa.equals("BMF")) {
								investor.bmfAccounts.add(conta);
							}
						}
					}
				}
			}
			// The list follows HashMap iteration order, not the order in which the accounts were
			// stored.
			investorList = new ArrayList<Investidor>(investorMap.values());
		} catch (Exception e) {
			ValeMobiApplication.hasAccounts = false;
		}
	}	
}
