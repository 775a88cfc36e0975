package br.com.calveria;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Teste {

	public static void main(String[] args) throws ParseException {
		
		
		 SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
		 
		  SimpleDateFormat dateFormania = new SimpleDateFormat("dd/MM/yyyy");
		  dateFormania.format(formatter.parse("2014032010"));
		
		
	}

}
