/*
 * Groups an agency's id and description with its lists of NewsSector, NewsCompany and News
 * entries.
 */
package br.com.calveria.reuters.vo;

import java.util.List;

public class NewsAgency {
	private String idAgency;
	private String dsAgency;
	private List<NewsSector> sectors;
	private List<NewsCompany> companies;
	private List<News> news;
	
	public String getIdAgency() {
		return idAgency;
	}
	public void setIdAgency(String idAgency) {
		this.idAgency = idAgency;
	}
	public String getDsAgency() {
		return dsAgency;
	}
	public void setDsAgency(String dsAgency) {
		this.dsAgency = dsAgency;
	}
	public List<NewsSector> getSectors() {
		return sectors;
	}
	/**
	 * List setters keep the caller's list itself, so later changes to that list show through the
	 * getters.
	 */
	public void setSectors(List<NewsSector> sectors) {
		this.sectors = sectors;
	}
	public List<NewsCompany> getCompanies() {
		return companies;
	}
	public void setCompanies(List<NewsCompany> companies) {
		this.companies = companies;
	}
	public List<News> getNews() {
		return news;
	}
	public void setNews(List<News> news) {
		this.news = news;
	}
	/**
	 * Prints the three lists through their elements' own toString, so every nested sector, company
	 * and news item appears in the output.
	 */
	@Override
	public String toString() {
		return "NewsAgency [idAgency=" + idAgency + ", dsAgency=" + dsAgency
				+ ", sectors=" + sectors + ", companies=" + companies
				+ ", news=" + news + "]";
	}
	
}
