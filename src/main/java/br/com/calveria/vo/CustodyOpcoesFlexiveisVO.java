/*
 * Maps one JSON record with abbreviated keys onto named fields for a flexible-options position.
 * All reads share a single try block, so fields are filled in order until the first read that
 * throws, and the rest stay null. Once built, the object is a plain holder with getters and
 * setters.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import org.json.JSONObject;

public class CustodyOpcoesFlexiveisVO {

	private String call_put;
	private Integer quantidade;
	private String dt_vencto;
	private String ativo;
	private String compra_venda;
	private String garantia_b3;
	private Double pr_exercicio;
	private String pr_barreira;
	private Double pr_negociado;
	private String dt_registrado;
	private Double vl_financeiro;
	private String tipo_monc_barera;
	private String valreb;
	private String sitatu;
	private String tpbar;

	/**
	 * Example: if "garant" is missing, call_put, quantidade, dt_vencto, ativo and compra_venda are
	 * set, while garantia_b3 and every later field stay null. That includes valreb, even though
	 * its own read could not throw.
	 */
	public CustodyOpcoesFlexiveisVO(JSONObject object) {

		// Parsing stops at the first missing or invalid field
		try {
			call_put = object.getString("commod");
			// getInt throws when "tambas" is absent or not numeric, which ends parsing here and
			// leaves every later field null.
			quantidade = object.getInt("tambas");
			dt_vencto = object.getString("datvct");
			ativo = object.getString("cotvar");
			compra_venda = object.getString("natope");
			garantia_b3 = object.getString("garant");
			pr_exercicio = object.getDouble("preexe");
			pr_barreira = object.getString("prebar");
			pr_negociado = object.getDouble("cotneg");
			dt_registrado = object.getString("datreg");
			vl_financeiro = object.getDouble("vl_financeiro");
			tipo_monc_barera = object.getString("tipo_monc_barera");
			// optString does not throw on a missing key, so this read never ends the chain. It
			// only runs if every earlier key parsed.
			valreb = object.optString("valreb");
			sitatu = object.getString("sitatu");
			tpbar = object.getString("tpbar");
		} catch (Exception e) {
			// The log entry names only the class, not the exception or the failing key. Which
			// field stopped parsing has to be inferred from which getters return null.
			ValeLog.e("PARSE FAIL", "CustodyOpcoesFlexiveisVO");
		}

	}

	/**
	 * Getters return the stored value as is. Any field at or after the failing key returns null.
	 */
	public String getCall_put() {
		return call_put;
	}

	public void setCall_put(String call_put) {
		this.call_put = call_put;
	}

	public Integer getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Integer quantidade) {
		this.quantidade = quantidade;
	}

	public String getDt_vencto() {
		return dt_vencto;
	}

	public void setDt_vencto(String dt_vencto) {
		this.dt_vencto = dt_vencto;
	}

	public String getAtivo() {
		return ativo;
	}

	public void setAtivo(String ativo) {
		this.ativo = ativo;
	}

	public String getCompra_venda() {
		return compra_venda;
	}

	public void setCompra_venda(String compra_venda) {
		this.compra_venda = compra_venda;
	}

	public String getGarantia_b3() {
		return garantia_b3;
	}

	public void setGarantia_b3(String garantia_b3) {
		this.garantia_b3 = garantia_b3;
	}

	public Double getPr_exercicio() {
		return pr_exercicio;
	}

	public void setPr_exercicio(Double pr_exercicio) {
		this.pr_exercicio = pr_exercicio;
	}

	public String getPr_barreira() {
		return pr_barreira;
	}

	public void setPr_barreira(String pr_barreira) {
		this.pr_barreira = pr_barreira;
	}

	public Double getPr_negociado() {
		return pr_negociado;
	}

	public void setPr_negociado(Double pr_negociado) {
		this.pr_negociado = pr_negociado;
	}

	public String getDt_registrado() {
		return dt_registrado;
	}

	public void setDt_registrado(String dt_registrado) {
		this.dt_registrado = dt_registrado;
	}

	public Double getVl_financeiro() {
		return vl_financeiro;
	}

	public void setVl_financeiro(Double vl_financeiro) {
		this.vl_financeiro = vl_financeiro;
	}

	public String getTipo_monc_barera() {
		return tipo_monc_barera;
	}

	public void setTipo_monc_barera(String tipo_monc_barera) {
		this.tipo_monc_barera = tipo_monc_barera;
	}

	public String getValreb() {
		return valreb;
	}

	public void setValreb(String valreb) {
		this.valreb = valreb;
	}

	public String getSitatu() {
		return sitatu;
	}

	public void setSitatu(String sitatu) {
		this.sitatu = sitatu;
	}

	public String getTpbar() {
		return tpbar;
	}

	public void setTpbar(String tpbar) {
		this.tpbar = tpbar;
	}
}
