package br.com.calveria.util;

import java.util.Date;

/**
 * One analysis document listed by Analises.
 */
public class DocumentoAnalise {

	private int id;
	private String nome;
	private String nomeDs;
	private String url;
	private Date data;
	private String tipo;
	private String subGrupo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNomeDs() {
		return nomeDs;
	}

	public void setNomeDs(String nomeDs) {
		this.nomeDs = nomeDs;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getSubGrupo() {
		return subGrupo;
	}

	public void setSubGrupo(String subGrupo) {
		this.subGrupo = subGrupo;
	}
}
