/*
 * Holds one row of buy and sell ranking data as a mutable bean: every field starts null and
 * changes only through its setter, which stores the argument as given, with no check, copy or
 * rounding. No method computes anything from the fields, so net, total, average and profit values
 * are whatever the caller set, not derived from the buy and sell fields. toString is the only
 * method that reads all fields at once.
 */
package br.com.calveria.ranking_compra_venda;

import java.math.BigDecimal;

public class RankingCompraVendaVO {

	/**
	 * Set and read like every other field; nothing in this class ties its value to the numbers
	 * below, so a row can carry any enum constant with any figures.
	 */
	private RankingCompraVendaEnum rankingCompraVendaEnum;
	
	private String codPapel;
	private String mnemonicoCorretora;
	/**
	 * Amounts and counts are BigDecimal, so each keeps the scale the caller passed; equal values
	 * with different scales, such as 10 and 10.00, print differently in toString.
	 */
	private BigDecimal vlTotal;
	private BigDecimal vlNet;
	private BigDecimal qttySharesBuy;
	private BigDecimal qttyTradesSell;
	/**
	 * dtReference, idBrokerage, idStock and quotationForm are boxed Integer, so they stay null
	 * until set, and unboxing a never-set one into an int throws NullPointerException.
	 */
	private Integer dtReference;
	private BigDecimal qttyTradesNet;
	private BigDecimal vlAvgPriceSell;
	private BigDecimal qttySharesSell;
	private BigDecimal qttyTradesBuy;
	private Integer idBrokerage;
	private BigDecimal vlBuuy;
	private BigDecimal qttySharesNet;
	private BigDecimal vlSell;
	private Integer idStock;
	private BigDecimal vlProfit;
	private BigDecimal vlAvgPriceBuy;
	private Integer quotationForm;
	private BigDecimal volumeGeral;
	
	/**
	 * Like every accessor here, these two only read or replace the field; passing null to a setter
	 * simply clears that value.
	 */
	public Integer getQuotationForm() {
		return quotationForm;
	}
	public void setQuotationForm(Integer quotationForm) {
		this.quotationForm = quotationForm;
	}
	public BigDecimal getVolumeGeral() {
		return volumeGeral;
	}
	public void setVolumeGeral(BigDecimal volumeGeral) {
		this.volumeGeral = volumeGeral;
	}
	
	public RankingCompraVendaEnum getRankingCompraVendaEnum() {
		return rankingCompraVendaEnum;
	}
	public void setRankingCompraVendaEnum(RankingCompraVendaEnum rankingCompraVendaEnum) {
		this.rankingCompraVendaEnum = rankingCompraVendaEnum;
	}
	public String getCodPapel() {
		return codPapel;
	}
	public void setCodPapel(String codPapel) {
		this.codPapel = codPapel;
	}
	public String getMnemonicoCorretora() {
		return mnemonicoCorretora;
	}
	public void setMnemonicoCorretora(String mnemonicoCorretora) {
		this.mnemonicoCorretora = mnemonicoCorretora;
	}
	public BigDecimal getVlTotal() {
		return vlTotal;
	}
	public void setVlTotal(BigDecimal vlTotal) {
		this.vlTotal = vlTotal;
	}
	public BigDecimal getVlNet() {
		return vlNet;
	}
	public void setVlNet(BigDecimal vlNet) {
		this.vlNet = vlNet;
	}
	public BigDecimal getQttySharesBuy() {
		return qttySharesBuy;
	}
	public void setQttySharesBuy(BigDecimal qttySharesBuy) {
		this.qttySharesBuy = qttySharesBuy;
	}
	public BigDecimal getQttyTradesSell() {
		return qttyTradesSell;
	}
	public void setQttyTradesSell(BigDecimal qttyTradesSell) {
		this.qttyTradesSell = qttyTradesSell;
	}
	public Integer getDtReference() {
		return dtReference;
	}
	public void setDtReference(Integer dtReference) {
		this.dtReference = dtReference;
	}
	public BigDecimal getQttyTradesNet() {
		return qttyTradesNet;
	}
	public void setQttyTradesNet(BigDecimal qttyTradesNet) {
		this.qttyTradesNet = qttyTradesNet;
	}
	public BigDecimal getVlAvgPriceSell() {
		return vlAvgPriceSell;
	}
	public void setVlAvgPriceSell(BigDecimal vlAvgPriceSell) {
		this.vlAvgPriceSell = vlAvgPriceSell;
	}
	public BigDecimal getQttySharesSell() {
		return qttySharesSell;
	}
	public void setQttySharesSell(BigDecimal qttySharesSell) {
		this.qttySharesSell = qttySharesSell;
	}
	public BigDecimal getQttyTradesBuy() {
		return qttyTradesBuy;
	}
	public void setQttyTradesBuy(BigDecimal qttyTradesBuy) {
		this.qttyTradesBuy = qttyTradesBuy;
	}
	public Integer getIdBrokerage() {
		return idBrokerage;
	}
	public void setIdBrokerage(Integer idBrokerage) {
		this.idBrokerage = idBrokerage;
	}
	/**
	 * The accessor names follow the field spelling vlBuuy, so any code or mapping that finds
	 * properties by name must use that exact spelling.
	 */
	public BigDecimal getVlBuuy() {
		return vlBuuy;
	}
	public void setVlBuuy(BigDecimal vlBuuy) {
		this.vlBuuy = vlBuuy;
	}
	public BigDecimal getQttySharesNet() {
		return qttySharesNet;
	}
	public void setQttySharesNet(BigDecimal qttySharesNet) {
		this.qttySharesNet = qttySharesNet;
	}
	public BigDecimal getVlSell() {
		return vlSell;
	}
	public void setVlSell(BigDecimal vlSell) {
		this.vlSell = vlSell;
	}
	public Integer getIdStock() {
		return idStock;
	}
	public void setIdStock(Integer idStock) {
		this.idStock = idStock;
	}
	public BigDecimal getVlProfit() {
		return vlProfit;
	}
	public void setVlProfit(BigDecimal vlProfit) {
		this.vlProfit = vlProfit;
	}
	public BigDecimal getVlAvgPriceBuy() {
		return vlAvgPriceBuy;
	}
	public void setVlAvgPriceBuy(BigDecimal vlAvgPriceBuy) {
		this.vlAvgPriceBuy = vlAvgPriceBuy;
	}
	
	/**
	 * Prints every field in declaration order, with quotationForm and volumeGeral last; unset
	 * fields show as null, and BigDecimal values use their own toString, which can switch to
	 * exponent notation for some scales.
	 */
	@Override
	public String toString() {
		return "RankingCompraVendaVO [rankingCompraVendaEnum="
				+ rankingCompraVendaEnum + ", codPapel=" + codPapel
				+ ", mnemonicoCorretora=" + mnemonicoCorretora + ", vlTotal="
				+ vlTotal + ", vlNet=" + vlNet + ", qttySharesBuy="
				+ qttySharesBuy + ", qttyTradesSell=" + qttyTradesSell
				+ ", dtReference=" + dtReference + ", qttyTradesNet="
				+ qttyTradesNet + ", vlAvgPriceSell=" + vlAvgPriceSell
				+ ", qttySharesSell=" + qttySharesSell + ", qttyTradesBuy="
				+ qttyTradesBuy + ", idBrokerage=" + idBrokerage + ", vlBuuy="
				+ vlBuuy + ", qttySharesNet=" + qttySharesNet + ", vlSell="
				+ vlSell + ", idStock=" + idStock + ", vlProfit=" + vlProfit
				+ ", vlAvgPriceBuy=" + vlAvgPriceBuy + ", quotationForm="
				+ quotationForm + ", volumeGeral=" + volumeGeral + "]";
	}
	
}
