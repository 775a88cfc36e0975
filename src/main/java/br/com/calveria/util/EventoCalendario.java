package br.com.calveria.util;

import java.util.Date;

/**
 * One event of the calendar listed by Calendario.
 */
public class EventoCalendario {

	private String titulo;
	private String descricao;
	private Date dataHora;

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
}
