/*
 * Holds one JSON row with a trading code, an issuer name, an integer quantity and two decimal
 * amounts. The constructor fills them in key order, and the setters let callers replace them.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import org.json.JSONObject;

public class CustodyPortifolioBovFixVO {
	
	private String cod_neg;
	private String nome_emp_emi;
	private Integer qtde_disp;
	private Double val_posi;
	private Double prec_lqdo;
	
	/**
	 * One shared try means a failing key, such as a missing "qtde_disp", keeps the two strings but
	 * leaves the quantity and both amounts null after the exception message is logged.
	 */
	public CustodyPortifolioBovFixVO(JSONObject json) {
		try{
			this.cod_neg = json.getString("cod_neg");
			this.nome_emp_emi = json.getString("nome_emp_emi");
			this.qtde_disp = json.getInt("qtde_disp");
			this.val_posi = json.getDouble("val_posi");
			this.prec_lqdo = json.getDouble("prec_lqdo");
		}catch (Exception e){ ValeLog.e("BOV FIX PARSE", e.getLocalizedMessage()); }
	}

	public String getCod_neg() {
		return cod_neg;
	}

	public void setCod_neg(String cod_neg) {
		this.cod_neg = cod_neg;
	}

	public String getNome_emp_emi() {
		return nome_emp_emi;
	}

	public void setNome_emp_emi(String nome_emp_emi) {
		this.nome_emp_emi = nome_emp_emi;
	}

	public Integer getQtde_disp() {
		return qtde_disp;
	}

	public void setQtde_disp(Integer qtde_disp) {
		this.qtde_disp = qtde_disp;
	}

	public Double getVal_posi() {
		return val_posi;
	}

	public void setVal_posi(Double val_posi) {
		this.val_posi = val_posi;
	}

	public Double getPrec_lqdo() {
		return prec_lqdo;
	}

	public void setPrec_lqdo(Double prec_lqdo) {
		this.prec_lqdo = prec_lqdo;
	}
	

}
