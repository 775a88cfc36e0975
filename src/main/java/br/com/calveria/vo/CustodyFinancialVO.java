/*
 * Builds a snapshot of account financial values from one JSONObject, then exposes each value
 * through plain getters and setters. The constructor reads every numeric and text key in its own
 * try block. A missing or unreadable key leaves only that field null, and the other fields still
 * parse. After the scalar fields, it fills custodia_bmf by building one CustodyPortifolioBMFVO per
 * element of the "custodia_bmf" array. Nothing is computed across fields, and no call order is
 * needed once the object is built.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustodyFinancialVO {

	/**
	 * Every scalar field is a boxed Double or String with no default. It stays null unless its key
	 * was present and readable. A caller that unboxes one into a double, for example getVl_caixa()
	 * when "vl_caixa" was absent, gets a NullPointerException.
	 */
	private Double vl_fundos_compra_a_liquidar;
	private Double vl_disponivel_bmf;
	private Double vl_renda_fixa_compra_a_liquidar;
	private Double vl_bmf_profit_and_loss_online;
	/**
	 * Despite the different prefix, this field is read with getDouble like the vl_ fields. A value
	 * that can't be read as a number leaves it null.
	 */
	private Double dh_bov_margem_garantia_inicio_dia;
	private Double vl_limite_normal;
	private Double vl_ted_solicitada;
	private Double vl_garantia_total;
	private Double vl_bov_garantia_inicio_dia;
	private Double vl_bmf_margem_online;
	private Double vl_bmf_margem_inicio_dia;
	private Double vl_tesouro_compra_a_liquidar;
	/**
	 * The four tooltip fields, suffixed d0 to d3, are read with getString, while their vl_taxa
	 * counterparts are read as numbers. Each of the eight parses on its own, so a tooltip can be
	 * present while its matching amount is null, or the reverse.
	 */
	private String tooltip_taxa_corretagem_emolumento_d3;
	private String tooltip_taxa_corretagem_emolumento_d0;
	private Double vl_garantia_bov;
	private String tooltip_taxa_corretagem_emolumento_d2;
	private Double vl_disponivel_acao;
	private Double vl_limite_day_trade;
	private String tooltip_taxa_corretagem_emolumento_d1;
	private Double vl_bovespa_blocked;

	private Double vl_bmf_garantia_inicio_dia;
	private Double vl_disponivel_fundo;
	private Double vl_caixa;
	private Double vl_saldo_d1;
	private Double vl_disponivel_saque;
	private Double vl_saldo_d2;
	private Double vl_bov_margem_inicio_dia;
	private Double vl_saldo_d3;
	private Double vl_bmf_extra_margem_online;
	private Double vl_disponivel_renda_fixa;
	private Double dh_bmf_margem_garantia_inicio_dia;
	private Double vl_saldo_d0;
	private Double vl_disponivel_tesouro_direto;
	private Double vl_disponivel_opcao;
	private Double vl_taxa_corretagem_emolumento_d1;
	private Double vl_taxa_corretagem_emolumento_d0;
	private Double vl_taxa_corretagem_emolumento_d3;
	private Double vl_garantia_bmf;
	private Double vl_taxa_corretagem_emolumento_d2;

	/**
	 * After the constructor this list is never null. It holds one entry per array element that
	 * parsed, in array order, and is empty when the key is missing or unreadable. Only the setter
	 * can make it null.
	 */
	private List<CustodyPortifolioBMFVO> custodia_bmf;

	/**
	 * Returns the field itself, not a copy. A caller that adds to or clears the list changes this
	 * object's contents.
	 */
	public List<CustodyPortifolioBMFVO> getCustodia_bmf() {
		return custodia_bmf;
	}

	/**
	 * Stores the given reference as is, null included. Later changes the caller makes to that list
	 * show through getCustodia_bmf.
	 */
	public void setCustodia_bmf(List<CustodyPortifolioBMFVO> custodia_bmf) {
		this.custodia_bmf = custodia_bmf;
	}

	/**
	 * Each key gets its own try with an empty catch, so parsing never stops early and failures are
	 * not logged. If object is null, every read throws a NullPointerException that is swallowed.
	 * The result is all scalar fields null and custodia_bmf an empty list.
	 */
	public CustodyFinancialVO(JSONObject object) {
		
		// getDouble throws when the key is absent or its value can't be converted to a number.
		// Example: "vl_fundos_compra_a_liquidar": "abc" leaves this field null, while the next key
		// is still read. A numeric string such as "12.5" converts to 12.5.
		try {
			vl_fundos_compra_a_liquidar = object.getDouble("vl_fundos_compra_a_liquidar");
		} catch (Exception e) {
		}
		
		try {
			vl_disponivel_bmf = object.getDouble("vl_disponivel_bmf");
		} catch (Exception e) {
		}
		
		try {
			vl_renda_fixa_compra_a_liquidar = object.getDouble("vl_renda_fixa_compra_a_liquidar");
		} catch (Exception e) {
		}
		
		try {
			vl_bmf_profit_and_loss_online = object.getDouble("vl_bmf_profit_and_loss_online");
		} catch (Exception e) {
		}
		
		try {
			dh_bov_margem_garantia_inicio_dia = object.getDouble("dh_bov_margem_garantia_inicio_dia");
		} catch (Exception e) {
		}
		
		try {
			vl_limite_normal = object.getDouble("vl_limite_normal");
		} catch (Exception e) {
		}
		
		try {
			vl_ted_solicitada = object.getDouble("vl_ted_solicitada");
		} catch (Exception e) {
		}
		
		try {
			vl_garantia_total = object.getDouble("vl_garantia_total");
		} catch (Exception e) {
		}
		
		try {
			vl_bov_garantia_inicio_dia = object.getDouble("vl_bov_garantia_inicio_dia");
		} catch (Exception e) {
		}
		
		try {
			vl_bmf_margem_online = object.getDouble("vl_bmf_margem_online");
		} catch (Exception e) {
		}
		
		try {
			vl_bmf_margem_inicio_dia = object.getDouble("vl_bmf_margem_inicio_dia");
		} catch (Exception e) {
		}
		
		try {
			vl_tesouro_compra_a_liquidar = object.getDouble("vl_tesouro_compra_a_liquidar");
		} catch (Exception e) {
		}
		
		try {
			// getString throws on a missing key, leaving the tooltip null. Because the catch is
			// per key, this does not affect the numeric fields read after it.
			tooltip_taxa_corretagem_emolumento_d3 = object.getString("tooltip_taxa_corretagem_emolumento_d3");
		} catch (Exception e) {
		}
		
		try {
			tooltip_taxa_corretagem_emolumento_d0 = object.getString("tooltip_taxa_corretagem_emolumento_d0");
		} catch (Exception e) {
		}
		
		try {
			vl_garantia_bov = object.getDouble("vl_garantia_bov");
		} catch (Exception e) {
		}
		
		try {
			tooltip_taxa_corretagem_emolumento_d2 = object.getString("tooltip_taxa_corretagem_emolumento_d2");
		} catch (Exception e) {
		}
		
		try {
			vl_disponivel_acao = object.getDouble("vl_disponivel_acao");
		} catch (Exception e) {
		}
		
		try {
			vl_limite_day_trade = object.getDouble("vl_limite_day_trade");
		} catch (Exception e) {
		}
		
		try {
			tooltip_taxa_corretagem_emolumento_d1 = object.getString("tooltip_taxa_corretagem_emolumento_d1");
		} catch (Exception e) {
		}
		
		try {
			vl_bovespa_blocked = object.getDouble("vl_bovespa_blocked");
		} catch (Exception e) {
		}
		
		try {
			vl_bmf_garantia_inicio_dia = object.getDouble("vl_bmf_garantia_inicio_dia");
		} catch (Exception e) {
		}
		
		try {
			vl_disponivel_fundo = object.getDouble("vl_disponivel_fundo");
		} catch (Exception e) {
		}
		
		try {
			vl_caixa = object.getDouble("vl_caixa");
		} catch (Exception e) {
		}
		
		try {
			// The four balance fields, suffixed d0 to d3, are read in the order d1, d2, d3, d0.
			// Since each has its own try, that order has no effect on the result.
			vl_saldo_d1 = object.getDouble("vl_saldo_d1");
		} catch (Exception e) {
		}
		
		try {
			vl_disponivel_saque = object.getDouble("vl_disponivel_saque");
		} catch (Exception e) {
		}
		
		try {
			vl_saldo_d2 = object.getDouble("vl_saldo_d2");
		} catch (Exception e) {
		}
		
		try {
			vl_bov_margem_inicio_dia = object.getDouble("vl_bov_margem_inicio_dia");
		} catch (Exception e) {
		}
		
		try {
			vl_saldo_d3 = object.getDouble("vl_saldo_d3");
		} catch (Exception e) {
		}
		
		try {
			vl_bmf_extra_margem_online = object.getDouble("vl_bmf_extra_margem_online");
		} catch (Exception e) {
		}
		
		try {
			vl_disponivel_renda_fixa = object.getDouble("vl_disponivel_renda_fixa");
		} catch (Exception e) {
		}
		
		try {
			dh_bmf_margem_garantia_inicio_dia = object.getDouble("dh_bmf_margem_garantia_inicio_dia");
		} catch (Exception e) {
		}
		
		try {
			vl_saldo_d0 = object.getDouble("vl_saldo_d0");
		} catch (Exception e) {
		}
		
		try {
			vl_disponivel_tesouro_direto = object.getDouble("vl_disponivel_tesouro_direto");
		} catch (Exception e) {
		}
		
		try {
			vl_disponivel_opcao = object.getDouble("vl_disponivel_opcao");
		} catch (Exception e) {
		}
		
		try {
			vl_taxa_corretagem_emolumento_d1 = object.getDouble("vl_taxa_corretagem_emolumento_d1");
		} catch (Exception e) {
		}
		
		try {
			vl_taxa_corretagem_emolumento_d0 = object.getDouble("vl_taxa_corretagem_emolumento_d0");
		} catch (Exception e) {
		}
		
		try {
			vl_taxa_corretagem_emolumento_d3 = object.getDouble("vl_taxa_corretagem_emolumento_d3");
		} catch (Exception e) {
		}
		
		try {
			vl_garantia_bmf = object.getDouble("vl_garantia_bmf");
		} catch (Exception e) {
		}
		
		try {
			vl_taxa_corretagem_emolumento_d2 = object.getDouble("vl_taxa_corretagem_emolumento_d2");
		} catch (Exception e) {
		}

		// The list is created before the array is read. This means a missing "custodia_bmf" key
		// yields an empty list rather than null.
		try {
			custodia_bmf = new ArrayList<CustodyPortifolioBMFVO>();
		} catch (Exception e) {
			ValeLog.e("Erro CFinancialVO", e.getLocalizedMessage());
			return;
		}

		try {
			// getJSONArray throws when the key is missing or holds something other than an array.
			// The outer catch then leaves the list empty, and nothing is logged.
			JSONArray arr = object.getJSONArray("custodia_bmf");
			// Passes the full array text to ValeLog.e every time the key is present, before any
			// element is parsed. Large portfolios therefore produce long log entries.
			ValeLog.e("Parse bmf", arr.toString());
			// If getJSONObject or the CustodyPortifolioBMFVO constructor throws at index y, the
			// loop ends and entries 0 to y-1 are kept. Example: in a three-element array where
			// element 1 is a number, only element 0 is added and element 2 is skipped.
			for (int y = 0; y < arr.length(); y++) {
				custodia_bmf.add(new CustodyPortifolioBMFVO(arr.getJSONObject(y)));
			}
		} catch (Exception e) {
		}

	}
	

	/**
	 * The getters return the stored Double or String unchanged. A null result means the key was
	 * absent or unreadable at construction, or a setter later stored null.
	 */
	public Double getVl_fundos_compra_a_liquidar() {
		return vl_fundos_compra_a_liquidar;
	}

	/**
	 * The setters do no validation and accept null. They replace only their own field, so no other
	 * value or the BMF list is updated along with it.
	 */
	public void setVl_fundos_compra_a_liquidar(Double vl_fundos_compra_a_liquidar) {
		this.vl_fundos_compra_a_liquidar = vl_fundos_compra_a_liquidar;
	}

	public Double getVl_disponivel_bmf() {
		return vl_disponivel_bmf;
	}

	public void setVl_disponivel_bmf(Double vl_disponivel_bmf) {
		this.vl_disponivel_bmf = vl_disponivel_bmf;
	}

	public Double getVl_renda_fixa_compra_a_liquidar() {
		return vl_renda_fixa_compra_a_liquidar;
	}

	public void setVl_renda_fixa_compra_a_liquidar(Double vl_renda_fixa_compra_a_liquidar) {
		this.vl_renda_fixa_compra_a_liquidar = vl_renda_fixa_compra_a_liquidar;
	}

	public Double getVl_bmf_profit_and_loss_online() {
		return vl_bmf_profit_and_loss_online;
	}

	public void setVl_bmf_profit_and_loss_online(Double vl_bmf_profit_and_loss_online) {
		this.vl_bmf_profit_and_loss_online = vl_bmf_profit_and_loss_online;
	}

	public Double getDh_bov_margem_garantia_inicio_dia() {
		return dh_bov_margem_garantia_inicio_dia;
	}

	public void setDh_bov_margem_garantia_inicio_dia(Double dh_bov_margem_garantia_inicio_dia) {
		this.dh_bov_margem_garantia_inicio_dia = dh_bov_margem_garantia_inicio_dia;
	}

	public Double getVl_limite_normal() {
		return vl_limite_normal;
	}

	public void setVl_limite_normal(Double vl_limite_normal) {
		this.vl_limite_normal = vl_limite_normal;
	}

	public Double getVl_ted_solicitada() {
		return vl_ted_solicitada;
	}

	public void setVl_ted_solicitada(Double vl_ted_solicitada) {
		this.vl_ted_solicitada = vl_ted_solicitada;
	}

	public Double getVl_garantia_total() {
		return vl_garantia_total;
	}

	public void setVl_garantia_total(Double vl_garantia_total) {
		this.vl_garantia_total = vl_garantia_total;
	}

	public Double getVl_bov_garantia_inicio_dia() {
		return vl_bov_garantia_inicio_dia;
	}

	public void setVl_bov_garantia_inicio_dia(Double vl_bov_garantia_inicio_dia) {
		this.vl_bov_garantia_inicio_dia = vl_bov_garantia_inicio_dia;
	}

	public Double getVl_bmf_margem_online() {
		return vl_bmf_margem_online;
	}

	public void setVl_bmf_margem_online(Double vl_bmf_margem_online) {
		this.vl_bmf_margem_online = vl_bmf_margem_online;
	}

	public Double getVl_bmf_margem_inicio_dia() {
		return vl_bmf_margem_inicio_dia;
	}

	public void setVl_bmf_margem_inicio_dia(Double vl_bmf_margem_inicio_dia) {
		this.vl_bmf_margem_inicio_dia = vl_bmf_margem_inicio_dia;
	}

	public Double getVl_tesouro_compra_a_liquidar() {
		return vl_tesouro_compra_a_liquidar;
	}

	public void setVl_tesouro_compra_a_liquidar(Double vl_tesouro_compra_a_liquidar) {
		this.vl_tesouro_compra_a_liquidar = vl_tesouro_compra_a_liquidar;
	}

	/**
	 * Returns the raw string from the JSON, with no formatting applied.
	 */
	public String getTooltip_taxa_corretagem_emolumento_d3() {
		return tooltip_taxa_corretagem_emolumento_d3;
	}

	public void setTooltip_taxa_corretagem_emolumento_d3(String tooltip_taxa_corretagem_emolumento_d3) {
		this.tooltip_taxa_corretagem_emolumento_d3 = tooltip_taxa_corretagem_emolumento_d3;
	}

	public String getTooltip_taxa_corretagem_emolumento_d0() {
		return tooltip_taxa_corretagem_emolumento_d0;
	}

	public void setTooltip_taxa_corretagem_emolumento_d0(String tooltip_taxa_corretagem_emolumento_d0) {
		this.tooltip_taxa_corretagem_emolumento_d0 = tooltip_taxa_corretagem_emolumento_d0;
	}

	public Double getVl_garantia_bov() {
		return vl_garantia_bov;
	}

	public void setVl_garantia_bov(Double vl_garantia_bov) {
		this.vl_garantia_bov = vl_garantia_bov;
	}

	public String getTooltip_taxa_corretagem_emolumento_d2() {
		return tooltip_taxa_corretagem_emolumento_d2;
	}

	public void setTooltip_taxa_corretagem_emolumento_d2(String tooltip_taxa_corretagem_emolumento_d2) {
		this.tooltip_taxa_corretagem_emolumento_d2 = tooltip_taxa_corretagem_emolumento_d2;
	}

	public Double getVl_disponivel_acao() {
		return vl_disponivel_acao;
	}

	public void setVl_disponivel_acao(Double vl_disponivel_acao) {
		this.vl_disponivel_acao = vl_disponivel_acao;
	}

	public Double getVl_limite_day_trade() {
		return vl_limite_day_trade;
	}

	public void setVl_limite_day_trade(Double vl_limite_day_trade) {
		this.vl_limite_day_trade = vl_limite_day_trade;
	}

	public String getTooltip_taxa_corretagem_emolumento_d1() {
		return tooltip_taxa_corretagem_emolumento_d1;
	}

	public void setTooltip_taxa_corretagem_emolumento_d1(String tooltip_taxa_corretagem_emolumento_d1) {
		this.tooltip_taxa_corretagem_emolumento_d1 = tooltip_taxa_corretagem_emolumento_d1;
	}

	public Double getVl_bovespa_blocked() {
		return vl_bovespa_blocked;
	}

	public void setVl_bovespa_blocked(Double vl_bovespa_blocked) {
		this.vl_bovespa_blocked = vl_bovespa_blocked;
	}

	public Double getVl_bmf_garantia_inicio_dia() {
		return vl_bmf_garantia_inicio_dia;
	}

	public void setVl_bmf_garantia_inicio_dia(Double vl_bmf_garantia_inicio_dia) {
		this.vl_bmf_garantia_inicio_dia = vl_bmf_garantia_inicio_dia;
	}

	public Double getVl_disponivel_fundo() {
		return vl_disponivel_fundo;
	}

	public void setVl_disponivel_fundo(Double vl_disponivel_fundo) {
		this.vl_disponivel_fundo = vl_disponivel_fundo;
	}

	public Double getVl_caixa() {
		return vl_caixa;
	}

	public void setVl_caixa(Double vl_caixa) {
		this.vl_caixa = vl_caixa;
	}

	public Double getVl_saldo_d1() {
		return vl_saldo_d1;
	}

	public void setVl_saldo_d1(Double vl_saldo_d1) {
		this.vl_saldo_d1 = vl_saldo_d1;
	}

	public Double getVl_disponivel_saque() {
		return vl_disponivel_saque;
	}

	public void setVl_disponivel_saque(Double vl_disponivel_saque) {
		this.vl_disponivel_saque = vl_disponivel_saque;
	}

	public Double getVl_saldo_d2() {
		return vl_saldo_d2;
	}

	public void setVl_saldo_d2(Double vl_saldo_d2) {
		this.vl_saldo_d2 = vl_saldo_d2;
	}

	public Double getVl_bov_margem_inicio_dia() {
		return vl_bov_margem_inicio_dia;
	}

	public void setVl_bov_margem_inicio_dia(Double vl_bov_margem_inicio_dia) {
		this.vl_bov_margem_inicio_dia = vl_bov_margem_inicio_dia;
	}

	public Double getVl_saldo_d3() {
		return vl_saldo_d3;
	}

	public void setVl_saldo_d3(Double vl_saldo_d3) {
		this.vl_saldo_d3 = vl_saldo_d3;
	}

	public Double getVl_bmf_extra_margem_online() {
		return vl_bmf_extra_margem_online;
	}

	public void setVl_bmf_extra_margem_online(Double vl_bmf_extra_margem_online) {
		this.vl_bmf_extra_margem_online = vl_bmf_extra_margem_online;
	}

	public Double getVl_disponivel_renda_fixa() {
		return vl_disponivel_renda_fixa;
	}

	public void setVl_disponivel_renda_fixa(Double vl_disponivel_renda_fixa) {
		this.vl_disponivel_renda_fixa = vl_disponivel_renda_fixa;
	}

	public Double getDh_bmf_margem_garantia_inicio_dia() {
		return dh_bmf_margem_garantia_inicio_dia;
	}

	public void setDh_bmf_margem_garantia_inicio_dia(Double dh_bmf_margem_garantia_inicio_dia) {
		this.dh_bmf_margem_garantia_inicio_dia = dh_bmf_margem_garantia_inicio_dia;
	}

	public Double getVl_saldo_d0() {
		return vl_saldo_d0;
	}

	public void setVl_saldo_d0(Double vl_saldo_d0) {
		this.vl_saldo_d0 = vl_saldo_d0;
	}

	public Double getVl_disponivel_tesouro_direto() {
		return vl_disponivel_tesouro_direto;
	}

	public void setVl_disponivel_tesouro_direto(Double vl_disponivel_tesouro_direto) {
		this.vl_disponivel_tesouro_direto = vl_disponivel_tesouro_direto;
	}

	public Double getVl_disponivel_opcao() {
		return vl_disponivel_opcao;
	}

	public void setVl_disponivel_opcao(Double vl_disponivel_opcao) {
		this.vl_disponivel_opcao = vl_disponivel_opcao;
	}

	/**
	 * The d0 to d3 fee amounts are independent fields. A null d1 says nothing about whether d0 or
	 * d2 parsed.
	 */
	public Double getVl_taxa_corretagem_emolumento_d1() {
		return vl_taxa_corretagem_emolumento_d1;
	}

	public void setVl_taxa_corretagem_emolumento_d1(Double vl_taxa_corretagem_emolumento_d1) {
		this.vl_taxa_corretagem_emolumento_d1 = vl_taxa_corretagem_emolumento_d1;
	}

	public Double getVl_taxa_corretagem_emolumento_d0() {
		return vl_taxa_corretagem_emolumento_d0;
	}

	public void setVl_taxa_corretagem_emolumento_d0(Double vl_taxa_corretagem_emolumento_d0) {
		this.vl_taxa_corretagem_emolumento_d0 = vl_taxa_corretagem_emolumento_d0;
	}

	public Double getVl_taxa_corretagem_emolumento_d3() {
		return vl_taxa_corretagem_emolumento_d3;
	}

	public void setVl_taxa_corretagem_emolumento_d3(Double vl_taxa_corretagem_emolumento_d3) {
		this.vl_taxa_corretagem_emolumento_d3 = vl_taxa_corretagem_emolumento_d3;
	}

	public Double getVl_garantia_bmf() {
		return vl_garantia_bmf;
	}

	public void setVl_garantia_bmf(Double vl_garantia_bmf) {
		this.vl_garantia_bmf = vl_garantia_bmf;
	}

	public Double getVl_taxa_corretagem_emolumento_d2() {
		return vl_taxa_corretagem_emolumento_d2;
	}

	/**
	 * This is the last setter. As with the rest, changing a fee here does not change its matching
	 * tooltip string.
	 */
	public void setVl_taxa_corretagem_emolumento_d2(Double vl_taxa_corretagem_emolumento_d2) {
		this.vl_taxa_corretagem_emolumento_d2 = vl_taxa_corretagem_emolumento_d2;
	}

}
