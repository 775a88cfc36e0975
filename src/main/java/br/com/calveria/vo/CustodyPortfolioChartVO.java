/*
 * Holds one chart slice made of a label, two amounts and a colour string. It is filled either
 * through the setters after the empty constructor or from a JSON object, and each getter returns
 * the stored field, which may be null.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import org.json.JSONObject;

public class CustodyPortfolioChartVO {

	private String sliceName;
	private Double total;
	private Double carteira;
	private String color;

	public CustodyPortfolioChartVO() {

	}

	/**
	 * Keys are read in order inside one try, so the first missing or mistyped key is logged and
	 * leaves that field and all later ones null.
	 */
	public CustodyPortfolioChartVO(JSONObject json) {
		try {
			this.sliceName = json.getString("ds_instrument_type");
			this.total = json.getDouble("vl_patrimony_bruto");
			this.carteira = json.getDouble("carteira");
			this.color = json.getString("color");
		} catch (Exception e) {
			ValeLog.e("Erro CPVO", e.getLocalizedMessage());
		}
	}

	public String getSliceName() {
		return sliceName;
	}

	public void setSliceName(String sliceName) {
		this.sliceName = sliceName;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public Double getCarteira() {
		return carteira;
	}

	public void setCarteira(Double carteira) {
		this.carteira = carteira;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

}
