/*
 * Plain holder for one research document as built by getResearchesDocs; each field is copied from
 * its JSON key, and the publish date is kept as the raw string the service sends.
 */
package br.com.calveria.research.vo;

public class ResearchDocuments {
	
	private String nmMainAnalyst;
	private String dhPublished;
	private String nmCompany;
	private String nmDocument;
	/**
	 * Numeric document id; getResearchesDocPDF needs it as a String to build the download URL.
	 */
	private int idDocument;
	private String title;
	
	public String getNmMainAnalyst() {
		return nmMainAnalyst;
	}
	public void setNmMainAnalyst(String nmMainAnalyst) {
		this.nmMainAnalyst = nmMainAnalyst;
	}
	public String getDhPublished() {
		return dhPublished;
	}
	public void setDhPublished(String dhPublished) {
		this.dhPublished = dhPublished;
	}
	public String getNmCompany() {
		return nmCompany;
	}
	public void setNmCompany(String nmCompany) {
		this.nmCompany = nmCompany;
	}
	public String getNmDocument() {
		return nmDocument;
	}
	public void setNmDocument(String nmDocument) {
		this.nmDocument = nmDocument;
	}
	public int getIdDocument() {
		return idDocument;
	}
	public void setIdDocument(int idDocument) {
		this.idDocument = idDocument;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public String toString() {
		// Lists all six fields in declaration order, for logging.
		return "ResearchDocuments ["
				+ "nmMainAnalyst=" + nmMainAnalyst
				+ ", dhPublished=" + dhPublished 
				+ ", nmCompany=" + nmCompany 
				+ ", nmDocument=" +nmDocument 
				+ ", idDocument="  + idDocument 
				+ ", title="  + title+ "]";
	}
	
	
}
