/*
 * Plain holder for one news item: six string fields, each with a getter and setter, and a toString
 * that prints all of them.
 */
package br.com.calveria.vo;

public class NoticiasBovespaVO {

	private String codigoAgencia;
	private String nu_noticia;
	private String data_noticia;
	private String hora_noticia;
	private String headline;
	private String body;

	public String getCodigoAgencia() {
		return codigoAgencia;
	}

	public void setCodigoAgencia(String codigoAgencia) {
		this.codigoAgencia = codigoAgencia;
	}

	public String getNu_noticia() {
		return nu_noticia;
	}

	public void setNu_noticia(String nu_noticia) {
		this.nu_noticia = nu_noticia;
	}

	public String getData_noticia() {
		return data_noticia;
	}

	public void setData_noticia(String data_noticia) {
		this.data_noticia = data_noticia;
	}

	public String getHora_noticia() {
		return hora_noticia;
	}

	public void setHora_noticia(String hora_noticia) {
		this.hora_noticia = hora_noticia;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		// Includes the full body text, so logging this can print long strings.
		return "NoticiasBovespaVO [codigoAgencia=" + codigoAgencia + ", nu_noticia=" + nu_noticia + ", data_noticia=" + data_noticia + ", hora_noticia=" + hora_noticia + ", headline=" + headline + ", body="
				+ body + "]";
	}
}
