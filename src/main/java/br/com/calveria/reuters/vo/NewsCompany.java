/*
 * Carries three string fields for a company, idCompany, nmCompanyValemobi and cdCompany, each set
 * and read on its own with no validation.
 */
package br.com.calveria.reuters.vo;

public class NewsCompany {
	private String idCompany;
	private String nmCompanyValemobi;
	private String cdCompany;
	
	public String getIdCompany() {
		return idCompany;
	}
	public void setIdCompany(String idCompany) {
		this.idCompany = idCompany;
	}
	public String getNmCompanyValemobi() {
		return nmCompanyValemobi;
	}
	public void setNmCompanyValemobi(String nmCompanyValemobi) {
		this.nmCompanyValemobi = nmCompanyValemobi;
	}
	public String getCdCompany() {
		return cdCompany;
	}
	public void setCdCompany(String cdCompany) {
		this.cdCompany = cdCompany;
	}
	/**
	 * Prints all three fields, writing null for any that was never set.
	 */
	@Override
	public String toString() {
		return "NewsCompany [idCompany=" + idCompany + ", nmCompanyValemobi="
				+ nmCompanyValemobi + ", cdCompany=" + cdCompany + "]";
	}
	
}
