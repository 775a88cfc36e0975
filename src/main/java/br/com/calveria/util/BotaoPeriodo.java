package br.com.calveria.util;

import android.widget.TextView;

/**
 * A chart period button: its period id, its label and the TextView created for it.
 */
public class BotaoPeriodo {

	private int id;
	private String text;
	private TextView referencia;

	public BotaoPeriodo(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public TextView getReferencia() {
		return referencia;
	}

	public void setReferencia(TextView referencia) {
		this.referencia = referencia;
	}
}
