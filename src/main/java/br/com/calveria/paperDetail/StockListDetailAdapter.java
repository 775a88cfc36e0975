/*
 * Gives BasicDetailAdapter the field names to request for a stock-list detail, one list per
 * market. Both lists cover the name, day change, price statistics, volume, five levels of buy and
 * sell price and quantity, and trade counts. They differ only in security_sub_type, which is
 * present in the BMF list (41 names) and absent from the Bovespa list (40 names).
 */
package br.com.calveria.paperDetail;

import android.content.Context;

import br.com.calveria.interfaces.BasicListVO;

/**
 * StockListDetailAdapter - extende BasicDetailAdapter e implementa os campos de um detalhe de stock list
 *
 */
public class StockListDetailAdapter extends BasicDetailAdapter 
{
	/** Campos que devem ser retornados pelo servico da bolsa. */
	public static String[] FIELDS_BOVESPA = {"nome","variacao_dia",
		"preco_maximo","preco_medio","preco_minimo","preco_abertura",
		"precoDiaAnt","preco_ultimo","volume","hora_ultimo",
		"compra_valor1", "compra_valor2", "compra_valor3", "compra_valor4", "compra_valor5",
		"compra_qtde1", "compra_qtde2", "compra_qtde3", "compra_qtde4", "compra_qtde5",
		"venda_valor1", "venda_valor2", "venda_valor3", "venda_valor4", "venda_valor5",
		"venda_qtde1", "venda_qtde2", "venda_qtde3", "venda_qtde4", "venda_qtde5",
		"qtde_negocios", "tick_size_denominator", "relatorio_forca_compra", "preco_ajuste_ant", "qtMedia", "qtde_papel_negociado",
		"qtde_ultimo", "preco_dois_dias_ant", "situacao", "negociacao"
	};
	

	/** Campos que devem ser retornados pelo servico do bmf. */
	public static String[] FIELDS_BMF = {"nome","variacao_dia",
		"preco_maximo","preco_medio","preco_minimo","preco_abertura",
		"precoDiaAnt","preco_ultimo","volume","hora_ultimo",
		"compra_valor1", "compra_valor2", "compra_valor3", "compra_valor4", "compra_valor5",
		"compra_qtde1", "compra_qtde2", "compra_qtde3", "compra_qtde4", "compra_qtde5",
		"venda_valor1", "venda_valor2", "venda_valor3", "venda_valor4", "venda_valor5",
		"venda_qtde1", "venda_qtde2", "venda_qtde3", "venda_qtde4", "venda_qtde5",
		"qtde_negocios", "tick_size_denominator", "relatorio_forca_compra", "preco_ajuste_ant", "security_sub_type", "qtMedia", "qtde_papel_negociado",
		"qtde_ultimo", "preco_dois_dias_ant", "situacao", "negociacao"
	};

	/**
	 * Construtor padrao 
	 */
	public StockListDetailAdapter(Context context, BasicListVO vo, int type) 
	{
		// The field lists are assigned after the superclass constructor returns, so that
		// constructor sees whatever fieldsBfm and fieldsBovespa held before.
		super(context, vo, type);
		
		// Assigns references, not copies: every adapter shares the same public static arrays, so a
		// change made through one shows in all.
		this.fieldsBfm = FIELDS_BMF;
		this.fieldsBovespa = FIELDS_BOVESPA;

	}
}
