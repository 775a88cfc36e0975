/*
 * Turns a JSON array of rows, each itself an array, into parallel per-column arrays plus three
 * chart lists, and tracks the largest and smallest share quantity. After the loop the maximum is
 * raised by 5%. Any failure aborts construction with IllegalArgumentException.
 */
package br.com.calveria.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class ResultArea {
	
	 /**
	  * Positions inside each row array; position 4 is never read.
	  */
	 private static final int CDSTOCK = 0;  // STRING
	 private static final int DTTRADE = 1;  // TIMESTAMP
	 private static final int PCAVRATEGIVER = 2;
	 private static final int PCAVRATETAKER = 3;
	 private static final int QTTYSHARES = 5;
	 private static final int QTVOLMEDIO = 6;
	 private static final int VLTOTAL = 7;
	 
	 public String[] cdStock;
	 public Date[] dtTrade;
	 public Double[] pcAvRateGiver;
	 public Double[] pcAvRateTaker;
	 public int[]    qttyShares;
	 public int[]    volumeMedio;
	 public Double[] volumeContratos;
	 /**
	  * series holds the row indexes 0..tam-1 as x values; valores holds qttyShares and taxas holds
	  * pcAvRateGiver, in the same order.
	  */
	 public List<Number> series;
	 public List<Number> valores;
	 public List<Number> taxas;
	 /**
	  * Starts at 0, so the maximum never drops below 0; menorValor stays null until the first row
	  * sets it.
	  */
	 public Number maiorValor = 0;
	 public Number menorValor = null;
	 public int tam;
	 /**
	  * A null array leaves every array and list null and tam at 0.
	  */
	 public ResultArea(JSONArray jsonarray) {        
	    	 if (jsonarray != null ) {
	    	 	
	    	 	try{
	    	 		tam = jsonarray.length();
	    	 		
	    	 		cdStock = new String[tam];
	    	 		dtTrade = new Date[tam];
	    	 		pcAvRateGiver = new Double[tam];
	    	 		pcAvRateTaker = new Double[tam];
	    	 		qttyShares = new int[tam];
	    	 		volumeMedio = new int[tam];
	    	 		volumeContratos = new Double[tam];
					series = new ArrayList<Number>();
					valores = new ArrayList<Number>();
					taxas = new ArrayList<Number>();
					
		    	 	for(int i=0; i< tam; i++){
			    	 	JSONArray jsonarrayaux = jsonarray.getJSONArray(i);	
			    	 	// The date column must be eight digits, year then month then day; a parse
			    	 	// failure throws ParseException, which the catch below wraps.
			    	 	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			    	 				    	 	
			    	 	cdStock[i] = jsonarrayaux.optString(CDSTOCK);
			    	 	dtTrade[i] = df.parse(jsonarrayaux.optString(DTTRADE));
			    	 	pcAvRateGiver[i] = jsonarrayaux.optDouble(PCAVRATEGIVER);
			    	 	pcAvRateTaker[i] = jsonarrayaux.optDouble(PCAVRATETAKER);
			    	 	qttyShares[i] = jsonarrayaux.optInt(QTTYSHARES);
			    	 	volumeMedio[i] = jsonarrayaux.optInt(QTVOLMEDIO);
			    	 	volumeContratos[i] = jsonarrayaux.optDouble(VLTOTAL);
			    	 	series.add(i);
			    	 	valores.add(jsonarrayaux.optInt(QTTYSHARES));
			    	 	taxas.add(jsonarrayaux.optDouble(PCAVRATEGIVER));
			    	 	
						// Example: quantities 10, 4 and 7 give maiorValor 10 and menorValor 4.
						if (maiorValor.intValue() < qttyShares[i]) {
							maiorValor = qttyShares[i];
						}
						if (menorValor == null) {
							menorValor = qttyShares[i];
						}
						if (menorValor.intValue() > qttyShares[i]) {
							menorValor = qttyShares[i];
						}

			    	 }
		    	 	
		    	 	// por estetica grafica acrescenta 5% a mais ao maior valor para mostrar a reta respiro no grafico
		    	 	double maiorDouble = maiorValor.intValue();
					// Turns the Integer maximum into a Double, so 10 becomes 10.5.
					maiorValor = maiorDouble * 1.05;
		    	 }
				 catch(Exception e){
		 			// Malformed rows, bad dates and missing nested arrays all arrive here with the
		 			// original exception kept as the cause.
		 			throw new IllegalArgumentException("Invalid row data", e);
				 }

	    	 }
	     }

	public Date[] getDtTrade(){
		return dtTrade;
	}

}
