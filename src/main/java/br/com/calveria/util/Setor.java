/*
 * Holds a sector name with its sub-sectors; toString flattens both into one line.
 */
package br.com.calveria.util;

import java.util.List;

public class Setor{

	private String nomeSetor;
	
	private List<SubSetor> subSetores;
	
	public String getNomeSetor() {
		return nomeSetor;
	}

	public void setNomeSetor(String nomeSetor) {
		this.nomeSetor = nomeSetor;
	}

	public List<SubSetor> getSubSetores() {
		return subSetores;
	}

	public void setSubSetores(List<SubSetor> subSetores) {
		this.subSetores = subSetores;
	}
	
	@Override
	public String toString() {
		String setores = "";
		for (SubSetor setor : subSetores) {
			setores += "- cdTpSubSetor: " + setor.getCodigoTipoSubSetor();
			setores += " cdSubSetor: " + setor.getCodigoSubSetor();
			setores += " nomeSubSetor: " + setor.getNomeSubSetor();
		}
		return nomeSetor + " subs :> " + setores;
	}	
}
