/*
 * Holds a session string and a map from string keys to LoginItauLink objects, and exposes six
 * fixed key strings through static getters; the class itself never reads those constants.
 */
package br.com.calveria.vo;

import java.util.HashMap;

public class LoginItauResult {

	private static final String __ITAU_LINK_TOKEN__ = "ITOKEN";
	private static final String __ITAU_LINK_TOKEN2__ = "I_TOKEN_OBRIG";
	private static final String __ITAU_LINK_TOKEN_APP__ = "I_TOKEN_APP";
	private static final String __ITAU_LINK_TOKEN_OBRIGATORIO__ = "LOGON_TOKEN";
	private static final String __ITAU_LINK_TOKEN_SMS__ = "ITOKEN_SMS";
	private static final String __ITAU_LINK_SAIR__ = "SAIR";

	private String sessao;
	private HashMap<String, LoginItauLink> dictionaryOfLinks;

	public String getSessao() {
		return sessao;
	}

	public void setSessao(String sessao) {
		this.sessao = sessao;
	}

	public HashMap<String, LoginItauLink> getDictionaryOfLinks() {
		// Returns the stored map itself, so changes made by a caller show here; it is null until
		// setDictionaryOfLinks runs.
		return dictionaryOfLinks;
	}

	public void setDictionaryOfLinks(HashMap<String, LoginItauLink> dictionaryOfLinks) {
		this.dictionaryOfLinks = dictionaryOfLinks;
	}

	@Override
	public String toString() {
		// The map part expands each LoginItauLink through its own toString.
		return "LoginItauResult [sessao=" + sessao + ", dictionaryOfLinks=" + dictionaryOfLinks + "]";
	}
	
	public static String getItauLinkToken() {
		return __ITAU_LINK_TOKEN__;
	}

	public static String getItauLinkToken2() {
		return __ITAU_LINK_TOKEN2__;
	}

	public static String getItauLinkTokenApp() {
		return __ITAU_LINK_TOKEN_APP__;
	}

	public static String getItauLinkTokenObrigatorio() {
		return __ITAU_LINK_TOKEN_OBRIGATORIO__;
	}

	public static String getItauLinkTokenSms() {
		return __ITAU_LINK_TOKEN_SMS__;
	}

	public static String getItauLinkSair() {
		return __ITAU_LINK_SAIR__;
	}

}
