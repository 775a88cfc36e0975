/*
 * Plain holder for eight string attributes of one login link, with a getter and setter per field
 * and no validation or conversion.
 */
package br.com.calveria.vo;

public class LoginItauLink {
	
	private String action;
	private String idLink;
	private String opLink;
	private String idServ;
	private String visibilidade;
	private String statusds;
	private String indice;
	private String finalserietoken;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getIdLink() {
		return idLink;
	}
	public void setIdLink(String idLink) {
		this.idLink = idLink;
	}
	public String getOpLink() {
		return opLink;
	}
	public void setOpLink(String opLink) {
		this.opLink = opLink;
	}
	public String getIdServ() {
		return idServ;
	}
	public void setIdServ(String idServ) {
		this.idServ = idServ;
	}
	public String getVisibilidade() {
		return visibilidade;
	}
	public void setVisibilidade(String visibilidade) {
		this.visibilidade = visibilidade;
	}
	public String getStatusds() {
		return statusds;
	}
	public void setStatusds(String statusds) {
		this.statusds = statusds;
	}
	public String getIndice() {
		return indice;
	}
	public void setIndice(String indice) {
		this.indice = indice;
	}
	public String getFinalserietoken() {
		return finalserietoken;
	}
	public void setFinalserietoken(String finalserietoken) {
		this.finalserietoken = finalserietoken;
	}
	@Override
	public String toString() {
		// Prints every field, null ones as "null"; LoginItauResult's toString reaches this through
		// its map.
		return "LoginItauLink [action=" + action + ", idLink=" + idLink + ", opLink=" + opLink + ", idServ=" + idServ + ", visibilidade=" + visibilidade + ", statusds=" + statusds + ", indice=" + indice
				+ ", finalserietoken=" + finalserietoken + "]";
	}

}
