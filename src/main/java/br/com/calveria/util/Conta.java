/*
 * Holds one account read from a positional JSON array: index 0 is accountNumber, 1 accountType, 2
 * a nested array copied into bolsas, 3 to 5 the ids, 6 to 8 the names and 9 orsId. Missing
 * positions fall back to the opt defaults, 0 or an empty string; saldoBond and saldoFund start at
 * 0.0.
 */
package br.com.calveria.util;

import java.util.ArrayList;

import org.json.JSONArray;

public class Conta {
	public String accountType;
	public int accountNumber;
	public ArrayList<String> bolsas = new ArrayList<String>();
	public int idBroker;
	public int idInvestor;
	public int idInvestorOwner;
	public String nmBroker;
	public String nmInvestor;
	public String nmInvestorOwner;
	public String orsId;
	public Double saldoResgate;
	public Double saldoBond;
	public Double saldoFund;
	public Investidor investidor;
	
	public Conta(JSONArray array) {
		accountNumber = array.optInt(0);
		accountType = array.optString(1);
		
		idBroker = array.optInt(3);
		idInvestor = array.optInt(4);
		idInvestorOwner = array.optInt(5);
		
		nmBroker = array.optString(6);
		nmInvestor = array.optString(7);
		nmInvestorOwner = array.optString(8);
		
		orsId = array.optString(9);
		
		// optJSONArray gives null when index 2 is absent or not an array, which leaves bolsas
		// empty.
		JSONArray bolsasJson = array.optJSONArray(2);
		if(bolsasJson != null){
			for(int i=0; i < bolsasJson.length(); i++){
				bolsas.add(bolsasJson.optString(i));
			}
		}
		
		saldoBond = 0.0;
		saldoFund = 0.0;
	}
}
