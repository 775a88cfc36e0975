/*
 * Builds chart data from a JSON array in one of three layouts, chosen by constructor: array rows
 * with the value columns shifted by one, object rows whose field is chosen by a type string, or
 * array rows at the base indexes with the plotted column chosen by the caller. Each fills parallel
 * per-row arrays, an x-index list (series), a plotted-value list (valores), the last row's values
 * and a running maximum and minimum. In every constructor an exception ends the loop silently, so
 * arrays are filled only up to the failing row and later slots stay null.
 */
package br.com.calveria.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultTrades {

    /**
     * Base column indexes; the first constructor reads each one at +1 (and +2 for the second
     * value), the third reads them unchanged.
     */
    private static final int DTTRADE = 0;  // TIMESTAMP
    private static final int VARIACAO = 1;
    private static final int VLCLOSE = 2;

	/**
	 * True when the plotted value is the change column rather than a second value; the first
	 * constructor sets it per row, so the last row decides.
	 */
	public boolean isVariacao = true;
	public Date[] dtTrade;
	public Double[] variacao;
	public Double[] vlGrafico;
	public Double[] vlGraficoTwo;
	/**
	 * Per-row flag set only in the "precolucro" mode when a negative value was replaced by 0.
	 */
	public Boolean[] notMatter;
	public List<Number> series;
	public List<Number> valores;
	/**
	 * Starts at 0, so the maximum is never below 0; menorValor is seeded from the first row.
	 */
	public Number maiorValor = 0;
	public Number menorValor = null;
	/**
	 * These fields hold the plotted value, price and flag of the last row processed.
	 */
	public Double ultimoValor;
	public Double ultimoPreco;
	public Boolean ultimoNotMatter;
	public int tam;
	/**
	 * The type string given to the object-row constructor; empty for the other two.
	 */
	public String tipoRetorno = "";
	/**
	 * CD_COMPANY_IQ of the last row, filled only for the five "sep" types.
	 */
	public String nomePapelSEP;

	public ResultTrades(JSONArray jsonarray) {

		if (jsonarray != null) {

			// Anything thrown below, including ParseException and JSONException, is swallowed and
			// leaves the partly filled fields in place.
			try {

				tam = jsonarray.length();

				dtTrade = new Date[tam];
				variacao = new Double[tam];
				vlGrafico = new Double[tam];
				vlGraficoTwo = new Double[tam];
				notMatter = new Boolean[tam];
				series = new ArrayList<Number>();
				valores = new ArrayList<Number>();

				for (int i = 0; i < tam; i++) {
					JSONArray jsonarrayaux = jsonarray.getJSONArray(i);

					SimpleDateFormat df;

					// An 8-character date is read as yyyyMMdd and anything else as yyyyMMddHHmm,
					// so a 12-digit value also carries hour and minute.
					if (jsonarrayaux.optString(DTTRADE+1).length() == 8) {
						df = new SimpleDateFormat("yyyyMMdd");
					} else {
						df = new SimpleDateFormat("yyyyMMddHHmm");
					}

					dtTrade[i] = df.parse(jsonarrayaux.optString(DTTRADE+1));
					variacao[i] = jsonarrayaux.optDouble(VARIACAO+1);
					vlGrafico[i] = jsonarrayaux.optDouble(VLCLOSE+1);
					notMatter[i] = false;
					
					Double currentValue = 0.0d;					
					
					// A 4-element row has no column beyond VLCLOSE+1, so the change value is
					// plotted; longer rows plot the element at VLCLOSE+2 instead.
					if (jsonarrayaux.length() == 4) {
						isVariacao = true;
						currentValue = variacao[i];
					} else {
						isVariacao = false;
						vlGraficoTwo[i] = jsonarrayaux.optDouble(VLCLOSE+2);
						currentValue = vlGraficoTwo[i];
					}
					
					valores.add(currentValue);
					series.add(i);

					ultimoValor = currentValue;
					ultimoPreco = vlGrafico[i];
					
					// Example: plotted values 2.5, -1.0 and 3.0 give maiorValor 3.0 and menorValor
					// -1.0; all-negative values leave maiorValor at 0.
					if (maiorValor.doubleValue() < currentValue) {
						maiorValor = currentValue;
					}
					// Seeds the minimum from the first row, because the field starts null and the
					// comparison below would otherwise fail.
					if (i == 0) {
						menorValor = currentValue;
					}
					if (menorValor.doubleValue() > currentValue) {
						menorValor = currentValue;
					}

				}
				ultimoNotMatter = false;
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Rows are JSON objects; tipoDado picks the value field and date column, and any unrecognised
	 * type falls through to MARKETCAP.
	 */
	public ResultTrades(JSONArray jsonarray, String tipoDado) {

		tipoRetorno = tipoDado;
		
		isVariacao = false;
		
		String tituloDado = "";
		
		String nomeColuna = "DT_REFERENCE";
		
		boolean isSEP = false;
		
		// The five "sep" types read the DT_REFERENCE date, have no price and also record
		// CD_COMPANY_IQ.
		if (tipoDado.equals("sepDividend")) {
			tituloDado = "IQ_DIVIDEND_YIELD";
			isSEP = true;
		} else if (tipoDado.equals("sepExcl")) {
			tituloDado = "IQ_PE_EXCL";
			isSEP = true;
		} else if (tipoDado.equals("sepIqpbv")) {
			tituloDado = "IQ_PBV";
			isSEP = true;
		} else if (tipoDado.equals("sepPayout")) {
			tituloDado = "IQ_PAYOUT_RATIO";
			isSEP = true;
		} else if (tipoDado.equals("sepNormalized")) {
			tituloDado = "IQ_PE_NORMALIZED";
			isSEP = true;
		} else {
			if (tipoDado.equals("precolucro")) {
				tituloDado = "PRCINCOME";
			} else if (tipoDado.equals("dividendyield")) {
				tituloDado = "DIVIDENDYIELD";
			} else if (tipoDado.equals("precopl")) {
				tituloDado = "PRCPL";				
			} else {
				tituloDado = "MARKETCAP";				
			}			
			
			// Non-sep types take their date from DATA and a price from PRECO.
			nomeColuna = "DATA";
		}

		
		if (jsonarray != null) {

			try {

				tam = jsonarray.length();

				dtTrade = new Date[tam];
				vlGrafico = new Double[tam];
				notMatter = new Boolean[tam];

				series = new ArrayList<Number>();
				valores = new ArrayList<Number>();

				for (int i = 0; i < tam; i++) {
					
					JSONObject item = jsonarray.getJSONObject(i);
					
					// getString and getDouble throw on missing keys, which, unlike the opt* reads
					// in the other constructors, ends the loop.
					String campoTempo = item.getString(nomeColuna);	
					
					SimpleDateFormat df;

					if (campoTempo.length() == 8) {
						df = new SimpleDateFormat("yyyyMMdd");
					} else {
						df = new SimpleDateFormat("yyyyMMddHHmm");
					}
					
					if (isSEP) {
						nomePapelSEP = item.getString("CD_COMPANY_IQ");						
					}
					
					dtTrade[i] = df.parse(campoTempo);
					
					// Sep rows carry no price, so 0.0 is stored.
					vlGrafico[i] = isSEP ? 0.0d : item.getDouble("PRECO");
					
					Double currentValue = item.getDouble(tituloDado);
					
					// Only "precolucro" clamps negatives: -3.2 becomes 0.0 and notMatter[i]
					// becomes true, so the chart never shows a negative value in this mode.
					if (tipoDado.equals("precolucro")) {
						if (currentValue < 0) {
							notMatter[i] = true;
							currentValue = 0.0d;
						} else {
							notMatter[i] = false;
						}
					} else {
						notMatter[i] = false;
					}

					valores.add(currentValue);
					series.add(i);

					ultimoValor = currentValue;
					ultimoPreco = vlGrafico[i];
					ultimoNotMatter = notMatter[i];
					
					if (maiorValor.doubleValue() < currentValue) {
						maiorValor = currentValue;
					}
					if (i == 0) {
						menorValor = currentValue;
					}
					if (menorValor.doubleValue() > currentValue) {
						menorValor = currentValue;
					}
					
				}
			} catch (Exception e) {

			}
		}
	}	

	/**
	 * Rows are arrays read at the base indexes, dates are always yyyyMMdd, and the caller decides
	 * whether the change or the close value is plotted.
	 */
	public ResultTrades(JSONArray jsonarray, boolean isVariacao) {

		this.isVariacao = isVariacao;

		if (jsonarray != null) {

			try {

				tam = jsonarray.length();

				dtTrade = new Date[tam];
				variacao = new Double[tam];
				vlGrafico = new Double[tam];
				notMatter = new Boolean[tam];

				series = new ArrayList<Number>();
				valores = new ArrayList<Number>();

				for (int i = 0; i < tam; i++) {
					JSONArray jsonarrayaux = jsonarray.getJSONArray(i);

					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

					dtTrade[i] = df.parse(jsonarrayaux.optString(DTTRADE));
					variacao[i] = jsonarrayaux.optDouble(VARIACAO);
					vlGrafico[i] = jsonarrayaux.optDouble(VLCLOSE);
					notMatter[i] = false;

					// Example: with isVariacao false, the row [d, 1.2, 30.0] plots 30.0.
					Double currentValue = isVariacao ? variacao[i] : vlGrafico[i];

					series.add(i);
					valores.add(currentValue);

					if (maiorValor.doubleValue() < currentValue) {
						maiorValor = currentValue;
					}
					if (i == 0) {
						menorValor = currentValue;
					}
					if (menorValor.doubleValue() > currentValue) {
						menorValor = currentValue;
					}
				}
				ultimoNotMatter = false;

				// por estetica grafica acrescenta 5% a mais ao maior valor para
				// mostrar a reta respiro no grafico
				double maiorDouble = maiorValor.doubleValue();
				// 5% headroom as in ResultArea: a maximum of 20.0 becomes 21.0; the other two
				// constructors leave the maximum as found.
				maiorValor = maiorDouble * 1.05;

			} catch (Exception e) {

			}
		}
	}

	public Date[] getDtTrade(){
		return dtTrade;
	}
	
}
