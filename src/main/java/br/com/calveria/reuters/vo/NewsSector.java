/*
 * Holds a sector's cdSector and dsSector strings together with its list of NewsSubSector items,
 * forming the sector level under NewsAgency.
 */
package br.com.calveria.reuters.vo;

import java.util.List;

public class NewsSector {
	private String cdSector;
	private String dsSector;
	private List<NewsSubSector> itens;
	
	public String getCdSector() {
		return cdSector;
	}
	public void setCdSector(String cdSector) {
		this.cdSector = cdSector;
	}
	public String getDsSector() {
		return dsSector;
	}
	public void setDsSector(String dsSector) {
		this.dsSector = dsSector;
	}
	public List<NewsSubSector> getItens() {
		return itens;
	}
	/**
	 * Stores the given list itself rather than a copy.
	 */
	public void setItens(List<NewsSubSector> itens) {
		this.itens = itens;
	}
	@Override
	public String toString() {
		return "NewsSector [cdSector=" + cdSector + ", dsSector=" + dsSector
				+ ", itens=" + itens + "]";
	}
	
}
