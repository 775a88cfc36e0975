/*
 * Maps one JSON row into a company name, a ticker, five integer fields and three decimal amounts,
 * all read with the strict getters in a single try block. Every value is boxed and can be read or
 * replaced through its accessor at any time. A field stays null when its key, or any earlier key,
 * fails to parse.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import org.json.JSONObject;

public class CustodyPortifolioBMFVO {

	private String nm_company_valemobi;
	private String cd_ticker;
	private Integer qtty_sell;
	private Integer posi_atual;
	private Integer qtty_initial_day;
	private Integer qtty_buy;
	private Integer dt_maturity;
	private Double vl_adjust;
	private Double notional_total;
	private Double vl_current_price;

	/**
	 * Reading stops at the first exception. For example, if "qtty_sell" is missing, the name and
	 * ticker are set, the other eight fields remain null, and a single log line records the
	 * failure.
	 */
	public CustodyPortifolioBMFVO(JSONObject json) {
		try {
			this.nm_company_valemobi = json.getString("nm_company_valemobi");
			this.cd_ticker = json.getString("cd_ticker");
			this.qtty_sell = json.getInt("qtty_sell");
			this.posi_atual = json.getInt("posi_atual");
			this.qtty_initial_day = json.getInt("qtty_initial_day");
			this.qtty_buy = json.getInt("qtty_buy");
			// getInt returns the JSON number cast to an int, with no date parsing, so a fractional
			// value loses its fraction, and 20251.9 would be stored as 20251.
			this.dt_maturity = json.getInt("dt_maturity");
			this.vl_adjust = json.getDouble("vl_adjust");
			this.notional_total = json.getDouble("notional_total");
			this.vl_current_price = json.getDouble("vl_current_price");
		}catch (Exception e){ ValeLog.e("ERR PARSE FUTURO", e.getLocalizedMessage()); }
	}

	public Integer getQtty_sell() {
		return qtty_sell;
	}

	public void setQtty_sell(Integer qtty_sell) {
		this.qtty_sell = qtty_sell;
	}

	public Double getVl_adjust() {
		return vl_adjust;
	}

	public void setVl_adjust(Double vl_adjust) {
		this.vl_adjust = vl_adjust;
	}

	public Integer getQtty_initial_day() {
		return qtty_initial_day;
	}

	public void setQtty_initial_day(Integer qtty_initial_day) {
		this.qtty_initial_day = qtty_initial_day;
	}

	public String getNm_company_valemobi() {
		return nm_company_valemobi;
	}

	public void setNm_company_valemobi(String nm_company_valemobi) {
		this.nm_company_valemobi = nm_company_valemobi;
	}

	public Integer getPosi_atual() {
		return posi_atual;
	}

	public void setPosi_atual(Integer posi_atual) {
		this.posi_atual = posi_atual;
	}

	public Double getNotional_total() {
		return notional_total;
	}

	public void setNotional_total(Double notional_total) {
		this.notional_total = notional_total;
	}

	public Integer getQtty_buy() {
		return qtty_buy;
	}

	public void setQtty_buy(Integer qtty_buy) {
		this.qtty_buy = qtty_buy;
	}

	public Integer getDt_maturity() {
		return dt_maturity;
	}

	public void setDt_maturity(Integer dt_maturity) {
		this.dt_maturity = dt_maturity;
	}

	public String getCd_ticker() {
		return cd_ticker;
	}

	public void setCd_ticker(String cd_ticker) {
		this.cd_ticker = cd_ticker;
	}

	public Double getVl_current_price() {
		return vl_current_price;
	}

	public void setVl_current_price(Double vl_current_price) {
		this.vl_current_price = vl_current_price;
	}
	
	

}
