/*
 * Plain holder pairing a contract's numeric id with its commercial name.
 */
package br.com.calveria.vo;

public class Contrato {
	
	public String commercialName;
	public int idContrato;
	
}
