/*
 * Plain value holder for one consensus record keyed by symbol and cdCurrency. It has six Integer
 * counts (qtBuy, qtStrongBuy, qtMaintain, qtSell, qtStrongSell, qtTotal) and four Double values
 * (vlHigh, vlLow, vlMean, vlMedian), each read and written through a getter and setter pair.
 * Setters store what they are given with no checks, so nothing keeps qtTotal in step with the
 * other counts.
 */
package br.com.calveria.reuters.vo;

public class Consensus {
	private String cdCurrency;
	/**
	 * Counts and values use wrapper types, so an unset field stays null rather than zero; unboxing
	 * an unset field into an int or double throws NullPointerException.
	 */
	private  Integer qtBuy;
	private  Integer qtMaintain;
	private  Integer qtSell;
	private  Integer qtStrongBuy;
	private  Integer qtStrongSell;
	private  Integer qtTotal;
	private  String symbol;
	private  Double vlHigh;
	private  Double vlLow;
	private  Double vlMean;
	private  Double vlMedian;
	
	public Integer getQtSell() {
		return qtSell;
	}
	public void setQtSell(Integer qtSell) {
		this.qtSell = qtSell;
	}
	public Double getVlMean() {
		return vlMean;
	}
	public void setVlMean(Double vlMean) {
		this.vlMean = vlMean;
	}
	public Integer getQtStrongSell() {
		return qtStrongSell;
	}
	public void setQtStrongSell(Integer qtStrongSell) {
		this.qtStrongSell = qtStrongSell;
	}
	public String getCdCurrency() {
		return cdCurrency;
	}
	public void setCdCurrency(String cdCurrency) {
		this.cdCurrency = cdCurrency;
	}
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public Integer getQtBuy() {
		return qtBuy;
	}
	public void setQtBuy(Integer qtBuy) {
		this.qtBuy = qtBuy;
	}
	public Integer getQtStrongBuy() {
		return qtStrongBuy;
	}
	public void setQtStrongBuy(Integer qtStrongBuy) {
		this.qtStrongBuy = qtStrongBuy;
	}
	public Double getVlMedian() {
		return vlMedian;
	}
	public void setVlMedian(Double vlMedian) {
		this.vlMedian = vlMedian;
	}
	public Integer getQtTotal() {
		return qtTotal;
	}
	public void setQtTotal(Integer qtTotal) {
		this.qtTotal = qtTotal;
	}
	public Integer getQtMaintain() {
		return qtMaintain;
	}
	public void setQtMaintain(Integer qtMaintain) {
		this.qtMaintain = qtMaintain;
	}
	public Double getVlLow() {
		return vlLow;
	}
	public void setVlLow(Double vlLow) {
		this.vlLow = vlLow;
	}
	public Double getVlHigh() {
		return vlHigh;
	}
	public void setVlHigh(Double vlHigh) {
		this.vlHigh = vlHigh;
	}
	/**
	 * Lists the fields in a different order from their declarations and prints null for any field
	 * never set.
	 */
	@Override
	public String toString() {
		return "Consensus [qtSell="+ qtSell+", vlMean=" + vlMean+ ", qtStrongSell="+ qtStrongSell+", cdCurrency=" + cdCurrency+ ", symbol="+ symbol+ ", qtBuy=" + qtBuy+ ", qtStrongBuy="+ qtStrongBuy+ ", vlMedian="+ vlMedian+ ", qtTotal=" + qtTotal+ ", qtMaintain=" + qtMaintain+ ", vlLow=" + vlLow+", vlHigh="+ vlHigh+ "]";
	}
	
}
