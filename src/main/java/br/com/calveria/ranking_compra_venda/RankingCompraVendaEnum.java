/*
 * Four ranking kinds, each pairing a numeric code from 1 to 4 with a Portuguese description. parse
 * maps a code back to its constant.
 */
package br.com.calveria.ranking_compra_venda;

public enum RankingCompraVendaEnum 
{

	BRUTO_COMPRA(1, "Volume bruto de compra"),
	BRUTO_VENDA(2, "Volume bruto de venda"),
	LIQUIDO_COMPRA(3, "Volume líquido de compra"),
	LIQUIDO_VENDA(4, "Volume líquido de venda");

	public int CODIGO;
	public String DESCRICAO;

	private RankingCompraVendaEnum(int codigo, String descricao) {
		this.CODIGO = codigo;
		this.DESCRICAO = descricao;
	}

	public int getTIPO() {
		return CODIGO;
	}

	public String getDESCRICAO() {
		return DESCRICAO;
	}

	/**
	 * Searches the constants in declaration order. parse is an instance method, so
	 * BRUTO_COMPRA.parse(3) returns LIQUIDO_COMPRA, and any code outside 1–4 throws
	 * IllegalArgumentException.
	 */
	public RankingCompraVendaEnum parse(int codigo) {
		for (RankingCompraVendaEnum r : values()) {
			if (r.getTIPO() == codigo) {
				return r;
			}
		}
		throw new IllegalArgumentException("O código: " + codigo
				+ " não é um tipo válido de ranking.");
	}
}
