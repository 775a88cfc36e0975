/*
 * Plain holder for one stock's analyst consensus, filled by ResearchServices from the JSON result
 * items and read back by getResearchesDS to build its display strings. Fields keep the service's
 * key names, except name_stock, which comes from the key nm_stock.
 */
package br.com.calveria.research.vo;

public class Researches {
	
	/**
	 * Both ids come from JSON ints; id_company is what getResearchesDS returns as text at index 3.
	 */
	private int id_stock;
	private int id_company;
	private String cd_stock; 
	private String currency; 
	/**
	 * 12-month price target, exposed as getVlMonthTarget; getResearchesDS prints it with two
	 * decimals.
	 */
	private double vl_12_month_target;
	private String ds_rating; 
	/**
	 * Filled from tx_previous_rating and exposed as getPreviousRating.
	 */
	private String tx_previous_rating; 
	private String name_stock; 
	/**
	 * Previous close and percentage variation are stored here but not read by getResearchesDS.
	 */
	private double vl_previous_close; 
	private double pc_variation; 
	
	
	public int getIDStock() {
		return id_stock;
	}
	public void setIDStock(int id_stock) {
		this.id_stock = id_stock;
	}	
	public int getIDCompany() {
		return id_company;
	}
	public void setIDCompany(int id_company) {
		this.id_company = id_company;
	}
	public String getCdStock() {
		return cd_stock;
	}
	public void setCdStock(String cd_stock) {
		this.cd_stock = cd_stock;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public double getVlMonthTarget() {
		return vl_12_month_target;
	}
	public void setVlMonthTarget(double vl_12_month_target) {
		this.vl_12_month_target = vl_12_month_target;
	}
	public String getDsRating() {
		return ds_rating;
	}
	public void setDsRating(String ds_rating) {
		this.ds_rating = ds_rating;
	}
	public String getPreviousRating() {
		return tx_previous_rating;
	}
	public void setPreviousRating(String tx_previous_rating) {
		this.tx_previous_rating = tx_previous_rating;
	}
	public String getNameStock() {
		return name_stock;
	}
	public void setNameStock(String name_stock) {
		this.name_stock = name_stock;
	}
	public double getVlPreviousClose() {
		return vl_previous_close;
	}
	public void setVlPreviousClose(double vl_previous_close) {
		this.vl_previous_close = vl_previous_close;
	}
	public double getPcVariation() {
		return pc_variation;
	}
	public void setPcVariation(double pc_variation) {
		this.pc_variation = pc_variation;
	}
	
	/**
	 * Debug dump of all ten fields.
	 */
	@Override
	public String toString() {
		return "Researches ["
				+ "id_stock=" + id_stock
				+ "id_company=" + id_company
				+ ",cd_stock=" + cd_stock
			    + ", currency=" + currency
			    + ", vl_12_month_target=" + vl_12_month_target
			    + ", ds_rating=" + ds_rating
			    + ", tx_previous_rating=" + tx_previous_rating
			    + ", name_stock=" + name_stock
			    + ", vl_previous_close=" + vl_previous_close
			    + ", pc_variation=" + pc_variation
			    + "]";
	}	
}
