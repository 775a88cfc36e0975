/*
 * Holds one record read from a JSON object, with a getter and setter per field. The constructor
 * reads the keys in a fixed order through helper methods of FromJSONVO and org.json getBoolean.
 * Any exception ends the parsing silently, so the fields set before it keep their values and the
 * rest stay null.
 */
package br.com.calveria.vo;

import org.json.JSONObject;

public class TesouroDiretoVO extends FromJSONVO {
	
	public TesouroDiretoVO(JSONObject pObjJSON){
		// Order matters: if "selected" is missing or not a boolean, getBoolean throws
		// JSONException, so dtVenc, titulo, operation and juros are set while pu through puVenda
		// stay null; the empty catch gives no signal, so callers must null-check every getter.
		try {
			// dtVenc is stored as the String that getDateYYYMMDD returns for the raw "dtVenc"
			// text, not as the raw text itself.
			this.setDtVenc(getDateYYYMMDD(getStringJSON(pObjJSON,"dtVenc")));
			this.setTitulo(getStringJSON(pObjJSON,"titulo"));
			this.setOperation(getStringJSON(pObjJSON,"operation"));
			this.setJuros(getDoubleJSON(pObjJSON,"juros"));
			this.setSelected(pObjJSON.getBoolean("selected"));
			this.setPu(getDoubleJSON(pObjJSON,"pu"));
			this.setBuyEnabled(pObjJSON.getBoolean("buyEnabled"));
			this.setAgendamento(pObjJSON.getBoolean("agendamento"));
			this.setIndexador(getStringJSON(pObjJSON,"indexador"));
			this.setVlBase(getDoubleJSON(pObjJSON,"vlBase"));
			this.setJurosVenda(getDoubleJSON(pObjJSON, "jurosVenda"));
			this.setQtty(getDoubleJSON(pObjJSON, "qtty"));
			// The JSON key "id" fills identification.
			this.setIdentification(getIntegerJSON(pObjJSON, "id"));
			this.setType(getStringJSON(pObjJSON, "type"));
			this.setValue(getDoubleJSON(pObjJSON, "value"));
			this.setVlBaseVenda(getDoubleJSON(pObjJSON, "vlBaseVenda"));
			this.setSellEnabled(pObjJSON.getBoolean("sellEnabled"));
			this.setPuVenda(getDoubleJSON(pObjJSON, "puVenda"));
		} catch (Exception e) {}
	}
	
	/**
	 * All fields are boxed, so a key the constructor never reached leaves null rather than a
	 * default such as 0 or false.
	 */
	private String dtVenc;
	private String titulo;
	private String operation;
	private Double juros;
	private Boolean selected;
	private Double pu;
	private Boolean buyEnabled;
	private Boolean agendamento;
	private String indexador;
	private Double vlBase;
	private Double jurosVenda;
	private Double value;
	private Integer identification;
	private String type;
	private Boolean sellEnabled;
	private Double vlBaseVenda;
	private Double puVenda;
	private Double qtty;

	public String getDtVenc() {
		return dtVenc;
	}

	public void setDtVenc(String dtVenc) {
		this.dtVenc = dtVenc;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public Double getJuros() {
		return juros;
	}

	public void setJuros(Double juros) {
		this.juros = juros;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public Double getPu() {
		return pu;
	}

	public void setPu(Double pu) {
		this.pu = pu;
	}

	public Boolean getBuyEnabled() {
		return buyEnabled;
	}

	public void setBuyEnabled(Boolean buyEnabled) {
		this.buyEnabled = buyEnabled;
	}

	public Boolean getAgendamento() {
		return agendamento;
	}

	public void setAgendamento(Boolean agendamento) {
		this.agendamento = agendamento;
	}

	public String getIndexador() {
		return indexador;
	}

	public void setIndexador(String indexador) {
		this.indexador = indexador;
	}

	public Double getVlBaseVenda() {
		return vlBaseVenda;
	}

	public void setVlBaseVenda(Double vlBaseVenda) {
		this.vlBaseVenda = vlBaseVenda;
	}

	public Double getJurosVenda() {
		return jurosVenda;
	}

	public void setJurosVenda(Double jurosVenda) {
		this.jurosVenda = jurosVenda;
	}

	public Integer getIdentification() {
		return identification;
	}

	public void setIdentification(Integer identification) {
		this.identification = identification;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Double getVlBase() {
		return vlBase;
	}

	public void setVlBase(Double vlBase) {
		this.vlBase = vlBase;
	}

	public Boolean getSellEnabled() {
		return sellEnabled;
	}

	public void setSellEnabled(Boolean sellEnabled) {
		this.sellEnabled = sellEnabled;
	}

	public Double getPuVenda() {
		return puVenda;
	}

	public void setPuVenda(Double puVenda) {
		this.puVenda = puVenda;
	}

	public Double getQtty() {
		return qtty;
	}

	public void setQtty(Double qtty) {
		this.qtty = qtty;
	}

}
