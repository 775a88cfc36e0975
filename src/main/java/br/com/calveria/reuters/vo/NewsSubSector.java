/*
 * Leaf of the sector tree: two strings, cdSubsector and dsSubsector, read and written through
 * getters and setters and printed by toString inside NewsSector's output.
 */
package br.com.calveria.reuters.vo;

public class NewsSubSector {
	private String cdSubsector;
	private String dsSubsector;
	
	public String getCdSubsector() {
		return cdSubsector;
	}
	public void setCdSubsector(String cdSubsector) {
		this.cdSubsector = cdSubsector;
	}
	public String getDsSubsector() {
		return dsSubsector;
	}
	public void setDsSubsector(String dsSubsector) {
		this.dsSubsector = dsSubsector;
	}
	@Override
	public String toString() {
		return "NewsSubSector [cdSubsector=" + cdSubsector + ", dsSubsector="
				+ dsSubsector + "]";
	}
	
}
