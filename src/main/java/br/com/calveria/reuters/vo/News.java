/*
 * Holds one news item, mostly as strings, plus a Date used only for ordering. compareTo reverses
 * the natural Date order, so sorting a list of News puts the latest item first.
 */
package br.com.calveria.reuters.vo;

import java.util.Date;

public class News implements Comparable<News> {
	private String idAgency;
	private String dhNews;
	private String idNews;
	private String dsAgency;
	private String dsHeadline;
	private String dsBody;
	private Date dateToOrder;
	private String timeNews;
	private String dateNews;
	
	/**
	 * Compares the argument's date to this one's, the reverse of Date order. If this item is dated
	 * day 1 and obj day 2, the result is positive and this item sorts after obj. A null
	 * dateToOrder on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(News obj) {
        return ((News)obj).getDateToOrder().compareTo(dateToOrder);
	}

	public String getIdAgency() {
		return idAgency;
	}
	public void setIdAgency(String idAgency) {
		this.idAgency = idAgency;
	}
	public String getDhNews() {
		return dhNews;
	}
	public void setDhNews(String dhNews) {
		this.dhNews = dhNews;
	}
	public String getIdNews() {
		return idNews;
	}
	public void setIdNews(String idNews) {
		this.idNews = idNews;
	}
	public String getDsAgency() {
		return dsAgency;
	}
	public void setDsAgency(String dsAgency) {
		this.dsAgency = dsAgency;
	}
	public String getDsHeadline() {
		return dsHeadline;
	}
	public void setDsHeadline(String dsHeadline) {
		this.dsHeadline = dsHeadline;
	}
	public String getDsBody() {
		return dsBody;
	}
	public void setDsBody(String dsBody) {
		this.dsBody = dsBody;
	}
	public String getTimeNews() {
		return timeNews;
	}
	public void setTimeNews(String timeNews) {
		this.timeNews = timeNews;
	}
	public String getDateNews() {
		return dateNews;
	}
	public void setDateNews(String dateNews) {
		this.dateNews = dateNews;
	}
	public Date getDateToOrder() {
		return dateToOrder;
	}

	public void setDateToOrder(Date dateToOrder) {
		this.dateToOrder = dateToOrder;
	}

	/**
	 * Leaves out dateToOrder, timeNews and dateNews.
	 */
	@Override
	public String toString() {
		return "News [idAgency=" + idAgency + ", dhNews=" + dhNews
				+ ", idNews=" + idNews + ", dsAgency=" + dsAgency
				+ ", dsHeadline=" + dsHeadline + ", dsBody=" + dsBody + "]";
	}
	
	
}
