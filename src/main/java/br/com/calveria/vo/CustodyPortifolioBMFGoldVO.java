/*
 * Parses one JSON row into a ticker, an instrument name and six numeric fields. It uses the
 * lenient opt readers so that absent keys never stop parsing, and the setters let callers
 * overwrite any value afterwards.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import org.json.JSONObject;

public class CustodyPortifolioBMFGoldVO {

	private String cdTicker;

	private String nmInstrument;

	private Double qttyDisp;

	private Double qttyC;

	private Double qttyV;

	private Double qttyTotal;

	private Double vlLast;

	private Double vlTotal;

	/**
	 * For a missing key, optString yields an empty string and optDouble yields NaN, so no field is
	 * null after parsing a non-null object. A null json throws inside the try, is logged, and
	 * leaves every field null.
	 */
	public CustodyPortifolioBMFGoldVO(JSONObject json){
		try {
			this.cdTicker = json.optString("cd_ticker");
			this.nmInstrument = json.optString("nm_instrument");
			// A missing quantity becomes NaN, and NaN spreads through arithmetic (NaN + 5 is NaN,
			// and NaN != NaN), so sums over rows need Double.isNaN checks.
			this.qttyDisp = json.optDouble("qtty_disp");
			this.qttyC = json.optDouble("qtty_c");
			this.qttyV = json.optDouble("qtty_v");
			this.qttyTotal = json.optDouble("qtty_total");
			this.vlLast = json.optDouble("vl_last");
			this.vlTotal = json.optDouble("vl_total");
		}catch (Exception err){
			ValeLog.e("ERR PARSE GOLD", err.getLocalizedMessage());
		}
	}

	public String getCdTicker() {
		return cdTicker;
	}

	public void setCdTicker(String cdTicker) {
		this.cdTicker = cdTicker;
	}

	public String getNmInstrument() {
		return nmInstrument;
	}

	public void setNmInstrument(String nmInstrument) {
		this.nmInstrument = nmInstrument;
	}

	public Double getQttyDisp() {
		return qttyDisp;
	}

	public void setQttyDisp(Double qttyDisp) {
		this.qttyDisp = qttyDisp;
	}

	public Double getQttyC() {
		return qttyC;
	}

	public void setQttyC(Double qttyC) {
		this.qttyC = qttyC;
	}

	public Double getQttyV() {
		return qttyV;
	}

	public void setQttyV(Double qttyV) {
		this.qttyV = qttyV;
	}

	public Double getQttyTotal() {
		return qttyTotal;
	}

	public void setQttyTotal(Double qttyTotal) {
		this.qttyTotal = qttyTotal;
	}

	public Double getVlLast() {
		return vlLast;
	}

	public void setVlLast(Double vlLast) {
		this.vlLast = vlLast;
	}

	public Double getVlTotal() {
		return vlTotal;
	}

	public void setVlTotal(Double vlTotal) {
		this.vlTotal = vlTotal;
	}
}
