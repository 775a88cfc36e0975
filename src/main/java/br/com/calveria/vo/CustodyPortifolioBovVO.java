/*
 * Converts one JSON row into two integer ids, a ticker, an instrument name, six integer quantities
 * and three decimal values, with setters for later edits. The constructor reads thirteen keys
 * strictly in declaration order inside one try. A bad key therefore leaves itself and every later
 * field null, while earlier fields keep their parsed values.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import org.json.JSONObject;

public class CustodyPortifolioBovVO {

	private Integer id_instrument;
	private Integer id_stock;
	private String cd_ticker;
	private String nm_instrument;
	private Integer qtty_d3;
	private Integer qtty_nao_neg;
	private Integer qtty_c;
	private Integer qtty_v;
	private Integer qtty_disp;
	private Double sum_custody;
	private Integer qtty_total;
	private Double vl_end_last;
	private Double vl_total;

	/**
	 * For example, if "qtty_c" holds text that is not a number, getInt throws, so "qtty_d3" and
	 * "qtty_nao_neg" keep their values and qtty_c through vl_total stay null; one log line records
	 * the whole row's failure.
	 */
	public CustodyPortifolioBovVO(JSONObject json) {
		try{
			this.id_instrument = json.getInt("id_instrument");
			this.id_stock = json.getInt("id_stock");
			this.cd_ticker = json.getString("cd_ticker");
			this.nm_instrument = json.getString("nm_instrument");
			// getInt casts a JSON number to int, so a quantity sent as 10.9 is stored as 10.
			this.qtty_d3 = json.getInt("qtty_d3");
			this.qtty_nao_neg = json.getInt("qtty_nao_neg");
			this.qtty_c = json.getInt("qtty_c");
			this.qtty_v = json.getInt("qtty_v");
			this.qtty_disp = json.getInt("qtty_disp");
			// This sum sits between integer quantities but is read as a double, so a fractional
			// custody sum is kept in full.
			this.sum_custody = json.getDouble("sum_custody");
			this.qtty_total = json.getInt("qtty_total");
			this.vl_end_last = json.getDouble("vl_end_last");
			this.vl_total = json.getDouble("vl_total");
		}catch (Exception e){
			ValeLog.e("Cell BOV", e.getLocalizedMessage());
		}
	}

	public Integer getId_instrument() {
		return id_instrument;
	}

	public void setId_instrument(Integer id_instrument) {
		this.id_instrument = id_instrument;
	}

	public Integer getId_stock() {
		return id_stock;
	}

	public void setId_stock(Integer id_stock) {
		this.id_stock = id_stock;
	}

	public String getCd_ticker() {
		return cd_ticker;
	}

	public void setCd_ticker(String cd_ticker) {
		this.cd_ticker = cd_ticker;
	}

	public String getNm_instrument() {
		return nm_instrument;
	}

	public void setNm_instrument(String nm_instrument) {
		this.nm_instrument = nm_instrument;
	}

	public Integer getQtty_d3() {
		return qtty_d3;
	}

	public void setQtty_d3(Integer qtty_d3) {
		this.qtty_d3 = qtty_d3;
	}

	public Integer getQtty_nao_neg() {
		return qtty_nao_neg;
	}

	public void setQtty_nao_neg(Integer qtty_nao_neg) {
		this.qtty_nao_neg = qtty_nao_neg;
	}

	public Integer getQtty_c() {
		return qtty_c;
	}

	public void setQtty_c(Integer qtty_c) {
		this.qtty_c = qtty_c;
	}

	public Integer getQtty_v() {
		return qtty_v;
	}

	public void setQtty_v(Integer qtty_v) {
		this.qtty_v = qtty_v;
	}

	public Integer getQtty_disp() {
		return qtty_disp;
	}

	public void setQtty_disp(Integer qtty_disp) {
		this.qtty_disp = qtty_disp;
	}

	public Double getSum_custody() {
		return sum_custody;
	}

	public void setSum_custody(Double sum_custody) {
		this.sum_custody = sum_custody;
	}

	public Integer getQtty_total() {
		return qtty_total;
	}

	public void setQtty_total(Integer qtty_total) {
		this.qtty_total = qtty_total;
	}

	public Double getVl_end_last() {
		return vl_end_last;
	}

	public void setVl_end_last(Double vl_end_last) {
		this.vl_end_last = vl_end_last;
	}
	
	/**
	 * Returns null when parsing stopped before this key, and unboxing that null into a double
	 * throws NullPointerException.
	 */
	public Double getVl_total() {
		return vl_total;
	}

	public void setVl_total(Double vl_total) {
		this.vl_total = vl_total;
	}
}
