/*
 * Reads one JSON row into two strings, one integer field and seven decimals, two of which are
 * result figures taken ready-made from the JSON rather than computed here. Parsing is strict and
 * sequential, so a row either fills every field or stops at the first bad key and leaves later
 * fields null.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import org.json.JSONObject;

public class CustodyPortifolioBovTermVO {

	private String cod_neg;
	private String nome_emp_emi;
	private Double qtde_disp;
	private Integer data_venc;
	private Double prec_brut_inst;
	private Double prec_brut;
	private Double val_vist_inst;
	private Double val_vist;
	private Double val_vist_prec_brut_result;
	private Double val_vist_prec_brut_percent_result;

	/**
	 * A null json throws inside the try, is logged under the same tag, and leaves all ten fields
	 * null.
	 */
	public CustodyPortifolioBovTermVO(JSONObject json){
		try{
			this.cod_neg = json.getString("cod_neg");
			this.nome_emp_emi = json.getString("nome_emp_emi");
			// This quantity is read as a double, so a fractional value keeps its fraction, unlike
			// "data_venc" on the next line, whose integer read truncates.
			this.qtde_disp = json.getDouble("qtde_disp");
			this.data_venc = json.getInt("data_venc");
			this.prec_brut_inst= json.getDouble("prec_brut_inst");
			this.prec_brut = json.getDouble("prec_brut");
			this.val_vist_inst = json.getDouble("val_vist_inst");
			this.val_vist = json.getDouble("val_vist");
			// Both results are stored as received. Nothing here recomputes them from the price and
			// value fields, so setters that change those inputs leave the results as they were.
			this.val_vist_prec_brut_result = json.getDouble("val_vist_prec_brut_result");
			this.val_vist_prec_brut_percent_result = json.getDouble("val_vist_prec_brut_percent_result");
		}catch (Exception e){ ValeLog.e("ERR PARSE BOV TERM", e.getLocalizedMessage()); }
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

	public Double getQtde_disp() {
		return qtde_disp;
	}

	public void setQtde_disp(Double qtde_disp) {
		this.qtde_disp = qtde_disp;
	}

	public Integer getData_venc() {
		return data_venc;
	}

	public void setData_venc(Integer data_venc) {
		this.data_venc = data_venc;
	}

	public Double getPrec_brut_inst() {
		return prec_brut_inst;
	}

	public void setPrec_brut_inst(Double prec_brut_inst) {
		this.prec_brut_inst = prec_brut_inst;
	}

	public Double getPrec_brut() {
		return prec_brut;
	}

	public void setPrec_brut(Double prec_brut) {
		this.prec_brut = prec_brut;
	}

	public Double getVal_vist_inst() {
		return val_vist_inst;
	}

	public void setVal_vist_inst(Double val_vist_inst) {
		this.val_vist_inst = val_vist_inst;
	}

	public Double getVal_vist() {
		return val_vist;
	}

	public void setVal_vist(Double val_vist) {
		this.val_vist = val_vist;
	}

	public Double getVal_vist_prec_brut_result() {
		return val_vist_prec_brut_result;
	}

	public void setVal_vist_prec_brut_result(Double val_vist_prec_brut_result) {
		this.val_vist_prec_brut_result = val_vist_prec_brut_result;
	}

	public Double getVal_vist_prec_brut_percent_result() {
		return val_vist_prec_brut_percent_result;
	}

	public void setVal_vist_prec_brut_percent_result(Double val_vist_prec_brut_percent_result) {
		this.val_vist_prec_brut_percent_result = val_vist_prec_brut_percent_result;
	}
	
	
}
