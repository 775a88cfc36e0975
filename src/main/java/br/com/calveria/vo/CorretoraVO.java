/*
 * Plain mutable record holding two int codes and three name strings, exposed through getters and
 * setters and printed by toString.
 */
package br.com.calveria.vo;

public class CorretoraVO {

	/**
	 * The int codes read 0 until set, whereas the String fields read null.
	 */
	private int codValemobi;
	private String mnemonico;
	private String razaoSocial;
	private String nomeFantazia;
	private int codCBLC;

	public int getCodValemobi() {
		return codValemobi;
	}

	public void setCodValemobi(int codValemobi) {
		this.codValemobi = codValemobi;
	}

	public String getMnemonico() {
		return mnemonico;
	}

	public void setMnemonico(String mnemonico) {
		this.mnemonico = mnemonico;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getNomeFantazia() {
		return nomeFantazia;
	}

	public void setNomeFantazia(String nomeFantazia) {
		this.nomeFantazia = nomeFantazia;
	}

	public int getCodCBLC() {
		return codCBLC;
	}

	public void setCodCBLC(int codCBLC) {
		this.codCBLC = codCBLC;
	}

	/**
	 * Lists all five fields by name, printing unset strings as "null" and unset codes as 0.
	 */
	@Override
	public String toString() {
		return "CorretoraVO [codValemobi=" + codValemobi + ", mnemonico="
				+ mnemonico + ", razaoSocial=" + razaoSocial
				+ ", nomeFantazia=" + nomeFantazia + ", codCBLC=" + codCBLC
				+ "]";
	}

}
