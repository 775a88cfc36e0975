/*
 * Holds one traded security (papel) in a mutable, Serializable object. It carries identity data
 * from a server JSON reply, then live prices, a five-level buy and sell book, auction figures and
 * hourly volume figures, and it turns those numbers into display strings and drawable ids. The
 * JSON constructor fills only identity fields. updateFromDDS later overwrites each streamed field
 * through the typed updateField overloads, which replace a value only on a snapshot or a changed
 * field and keep the old value when reading or parsing throws. Variation, arrow and status output
 * all measure against getDiaAnterior, which swaps in the BMF adjustment price when needAjust
 * holds. Price strings use tick_size_denominator fraction digits; until it is set, its int default
 * of 0 formats prices with no decimals.
 */
package br.com.calveria.vo;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.NumberFormatCorrect;
import br.com.calveria.util.ParserUtil;
import br.com.calveria.util.ValeLog;

import com.lightstreamer.client.ItemUpdate;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and also exposed through getters, so direct writes by callers and the
 * streaming update both change the state that the formatting methods read.
 */
public class PapeisVO implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed index constants; the static getters near the end of the class return the same values.
	 */
	public static final int SEGMENTO_POSITION = 0;
	public static final int STATUS_POSITION = 1;
	public static final int CODIGO_POSITION = 2;
	public static final int CODIGOSERVIDOR_POSITION = 6;
	public static final int EXPAND_POSITION = 12;

	public boolean expand;

	public int segmentoPapel;
	public int relatorio_forca_compra;
	public String codigoPapelServidor;
	public String codigoPapel;
	public String nomePapel;
	public String negociacao;
	public String situacao;
	public int formaCotacao;
	public Integer lotePadrao;
	public String nomeEmpresa;
	public String qtMedia;

	public String fase;
	public String estado;
	public String security_type;
	public String security_sub_type;
	public Double participacao;

	public String feedPapel;
	public String sgMercado;

	/**
	 * Price fields start at 0.0 rather than null, so unboxing comparisons such as preco_abertura
	 * == 0 and the book checks work before the first streaming update arrives.
	 */
	public Double preco_ultimo = 0.0;
	public Double preco_fechamento;
	public Long qtde_ultimo;
	public Double volume = 0.0;
	public Double preco_maximo = 0.0;
	public Double preco_medio = 0.0;
	public Double preco_minimo = 0.0;
	public Double preco_abertura = 0.0;
	public Double precoDiaAnt = 0.0;
	public Double preco_ajuste_ant = 0.0;
	public Double preco_ajuste_dois_dias_ant = 0.0;
	public Long qtde_negocios;	
	public Long qtde_papel_negociado;
	public Double compra_valor1 = 0.0;
	public Double compra_valor2 = 0.0;
	public Double compra_valor3 = 0.0;
	public Double compra_valor4 = 0.0;
	public Double compra_valor5 = 0.0;
	/**
	 * Five book levels per side. Level 1 is what compraFormated and vendaFormated show. All ten
	 * quantities feed maxQtde and getBookGraficoProgress.
	 */
	public int compra_qtde1;
	public int compra_qtde2;
	public int compra_qtde3;
	public int compra_qtde4;
	public int compra_qtde5;
	public int compra_oferta1;
	public int compra_oferta2;
	public int compra_oferta3;
	public int compra_oferta4;
	public int compra_oferta5;
	public Double venda_valor1 = 0.0;
	public Double venda_valor2 = 0.0;
	public Double venda_valor3 = 0.0;
	public Double venda_valor4 = 0.0;
	public Double venda_valor5 = 0.0;
	public int venda_qtde1;
	public int venda_qtde2;
	public int venda_qtde3;
	public int venda_qtde4;
	public int venda_qtde5;
	public int venda_oferta1;
	public int venda_oferta2;
	public int venda_oferta3;
	public int venda_oferta4;
	public int venda_oferta5;

	
	public String grCotacao;
	
	public String dsRating;
	public String statusPapel;
	public int posicaoCarteira;
	public String tipoSubSetorPapel;
	public String subSetorPapel;
	public int precoCarteira;
	
	public String qtTitulos;
	public String dtUltimoNegocio;
	public String cdIPDRV;
	public String nuMultQtde;

	public String hora_pre_abert_grupo;
	public String hora_abert_program;
	public String hora_fech_grupo;

	public String hora_bovespa;

	public String congDiretoPreco;
	public String congDiretoQtde;
	public String congDiretoCapital;
	public String congComumPreco;
	public String congComumQtde;
	public String congComumCapital;
	public String inOpcao;
	public String dtVencOpcao;
	public String hrVencOpcao;
	public String precoExercicio;
	public String cdPapelOpcao;

	public String data_preco_maximo_ano;
	public String data_preco_minimo_ano;
	public String data_preco_maximo_mes;
	public String data_preco_minimo_mes;
	public String data_preco_maximo_semana;
	public String data_preco_minimo_semana;

	public String data_preco_maximo_esse_ano;
	public String data_preco_minimo_esse_ano;
	public String data_preco_maximo_esse_mes;
	public String data_preco_minimo_esse_mes;
	public String data_preco_maximo_essa_semana;
	public String data_preco_minimo_essa_semana;

	/**
	 * Number of fraction digits used by every tickSizeFormated overload and by formatedForInput.
	 * It is filled from the JSON key TICKSIZEDENOMINATOR or from the streamed
	 * tick_size_denominator field.
	 */
	public int tick_size_denominator;

	public String security_validity;
	public String product;
	public String accountNumber;
	public String asset;
	public String instrument_id;
	public int min_trade_vol;
	public int min_price_increment;
	public int min_order_qty;
	public int max_order_qty;
	public String currency;
	public Double contract_multiplier;
	public String maturity_date;
	public String CFI_code;
	public String maturity_month_year;
	public String country_of_issue;
	public String issue_date;
	public String dated_date;
	public String start_date;
	public String end_date;
	public String settlement_type;
	public String settlement_date;
	public String contract_settlement_month_year;
	public String legs;
	public String underlying;
	public String codigoIsin;
	public String cd_clearing;
	
	public int tunel_0;
	public int tunel_1;
	public int tunel_2;
	public int tunel_3;
	public int tunel_4;
	public int tunel_5;
	public int tunel_6;
	public int tunel_7;

	public int mCap;
	public Boolean invisibility;

	//DDS LEILAO
	public Double preco_leilao = 0.0;
	public Double variacao_leilao = 0.0;
	public int qtde_leilao = 0;
	public int qtde_leilao_nao_atendida = 0;
	/**
	 * Starts as an empty string, so the equals calls in getSentidoLeilao do not meet null unless a
	 * caller assigns one.
	 */
	public String sentido_leilao_nao_atendida = "";

	//DDS INDICE
	public Double volume_medio_acumulado_uma_hora = 0.0;
	public Double volume_uma_hora = 0.0;
	public Double volume_medio_uma_hora = 0.0;
	public Double volume_acumulado_uma_hora = 0.0;
	public Double volume_medio_dia = 0.0;

	/**
	 * Percent change as sent by the feed. variacao_diaFormated and getArrow use it directly unless
	 * needAjust holds; in that case they compute the change from preco_ultimo instead.
	 */
	public Double variacao_dia = 0.0;
	public Double oldVariacao_dia = 0.0;
	public Double variacao_dia_ant = 0.0;
	public Double var_fech_anterior = 0.0;

	public Double preco_dois_dias_ant = 0.0;
	public Double preco_minimo_semana = 0.0;
	public Double preco_minimo_mes = 0.0;
	public Double preco_minimo_ano = 0.0;
	public Double preco_maximo_semana = 0.0;
	public Double preco_maximo_mes = 0.0;
	public Double preco_maximo_ano = 0.0;
	public Double vl_fech_ant_mes = 1.0;
	public Double vl_fech_ant_sem = 1.0;
	public Double vl_fech_ant_ano = 1.0;

	public Double preco_minimo_essa_semana = 0.0;
	public Double preco_minimo_esse_mes = 0.0;
	public Double preco_minimo_esse_ano = 0.0;
	public Double preco_maximo_essa_semana = 0.0;
	public Double preco_maximo_esse_mes = 0.0;
	public Double preco_maximo_esse_ano = 0.0;
	public Double vl_fech_ant_esse_mes = 1.0;
	public Double vl_fech_ant_essa_sem = 1.0;
	public Double vl_fech_ant_esse_ano = 1.0;
	
	// Maior quantidade entre as ofertas do livro
	public int maxQtde = 0;
	
	public Double oldPreco_ultimo = 0.0;
	public Double preco_ultimo_ant = 0.0;

	public double upDownVariacao = 0.0;
	public double upDownPreco = 0.0;
	public double upDownVolume = 0.0;

	public Double volume_ant = 0.0;

	// status
	public static final String SITUACAO_PAPEL_ATIVO = "ATIVO";
	public static final String SITUACAO_PAPEL_INATIVO = "INATIVO";
	public static final String SITUACAO_PAPEL_SUSPENSO = "SUSPENSO";
	public static final String SITUACAO_PAPEL_INIBIDO = "INIBIDO";
	public static final String SITUACAO_PAPEL_LEILAO = "LEILAO";
	public static final String SITUACAO_PAPEL_CONGELADO = "CONGELADO";

	/**
	 * Segment codes stored in segmentoPapel; within this class only PAPEL_BMF changes behaviour,
	 * through isBMF.
	 */
	public static final int PAPEL_ACAO = 1;
	public static final int PAPEL_TERMO = 2;
	public static final int PAPEL_FRACIONARIO = 3;
	public static final int PAPEL_OPCOES = 4;
	public static final int PAPEL_LEILAO = 5;
	public static final int PAPEL_LEILAO_NAO_COTADAS = 6;
	public static final int PAPEL_RESERVADO = 7;
	public static final int PAPEL_TERMO_DE_PONTOS = 8;
	public static final int PAPEL_EXERCICIO_DE_OPCOES = 9;
	public static final int PAPEL_INDICE = 90;
	public static final int PAPEL_BMF = 9999;
	public static final int PAPEL_INDEFINIDO = 1000;

	// negociacao
	public static final String SITUACAO_NEGOCIACAO_SESSAO = "S";
	public static final String SITUACAO_NEGOCIACAO_PRE_ABERTURA_OU_FECHAMENTO = "P";
	public static final String SITUACAO_NEGOCIACAO_MERCADO_FECHADO = "F";
	public static final String SITUACAO_NEGOCIACAO_AFTER_MARKET = "R";	

	public String hora_ultimo;

	public PapeisVO() {
		super();
	}

	// Monta o papel a partir do JSON retornado pelo servidor
	public PapeisVO(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			jObj = jObj.getJSONObject("RESULT");
			tick_size_denominator = jObj.optInt("TICKSIZEDENOMINATOR");
			nomeEmpresa = jObj.optString("NMCOMPANY");
			codigoPapelServidor = Integer.toString(jObj.optInt("IDSTOCK"));
			codigoPapel = jObj.optString("CDSTOCK");
			dtVencOpcao = jObj.optString("DT_EXPIRATION_OPTION");
			lotePadrao = jObj.optInt("STANDARDLOT");
			segmentoPapel = jObj.optInt("CDSEGMENT");
			ValeLog.i("PAPEISVO: ", codigoPapel.toString() + "/t" + codigoPapelServidor.toString());
		} catch (JSONException e) {
			ValeLog.e("PapeisVO", e.getMessage());
		}
	}

	/**
	 * Combines the code with the formatted variation. variacao_diaFormated returns an empty string
	 * for a null code, so an unfilled object renders as "null " with a trailing space.
	 */
	@Override
	public String toString() {
		return codigoPapel + " " + variacao_diaFormated();
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public boolean isExpand() {
		return expand;
	}

	public int getmCap() {
		return mCap;
	}

	public Double getPreco_dois_dias_ant() {
		return preco_dois_dias_ant;
	}

	public Double getVar_fech_anterior() {
		return var_fech_anterior;
	}

	public Double getPreco_minimo_semana() {
		return preco_minimo_semana;
	}

	public Double getPreco_minimo_mes() {
		return preco_minimo_mes;
	}

	public Double getPreco_minimo_ano() {
		return preco_minimo_ano;
	}

	public Double getPreco_maximo_semana() {
		return preco_maximo_semana;
	}

	public Double getPreco_maximo_mes() {
		return preco_maximo_mes;
	}

	public Double getPreco_maximo_ano() {
		return preco_maximo_ano;
	}

	public Double getVl_fech_ant_mes() {
		return vl_fech_ant_mes;
	}

	public Double getVl_fech_ant_sem() {
		return vl_fech_ant_sem;
	}

	public Double getVl_fech_ant_ano() {
		return vl_fech_ant_ano;
	}

	public Double getPreco_minimo_essa_semana() {
		return preco_minimo_essa_semana;
	}

	public Double getPreco_minimo_esse_mes() {
		return preco_minimo_esse_mes;
	}

	public Double getPreco_minimo_esse_ano() {
		return preco_minimo_esse_ano;
	}

	public Double getPreco_maximo_essa_semana() {
		return preco_maximo_essa_semana;
	}

	public Double getPreco_maximo_esse_mes() {
		return preco_maximo_esse_mes;
	}

	public Double getPreco_maximo_esse_ano() {
		return preco_maximo_esse_ano;
	}

	public Double getVl_fech_ant_esse_mes() {
		return vl_fech_ant_esse_mes;
	}

	public Double getVl_fech_ant_essa_sem() {
		return vl_fech_ant_essa_sem;
	}

	public Double getVl_fech_ant_esse_ano() {
		return vl_fech_ant_esse_ano;
	}

	public Double getVolume_medio_acumulado_uma_hora() {
		return volume_medio_acumulado_uma_hora;
	}

	public Double getVolume_uma_hora() {
		return volume_uma_hora;
	}

	public Double getVolume_medio_uma_hora() {
		return volume_medio_uma_hora;
	}

	public Double getVolume_acumulado_uma_hora() {
		return volume_acumulado_uma_hora;
	}

	public Double getVolume_medio_dia() {
		return volume_medio_dia;
	}

	public Long volume_double;
	public String getNomeEmpresa() {
		return nomeEmpresa;
	}

	public String getDsRating() {
		return dsRating;
	}

	public String getStatusPapel() {
		return statusPapel;
	}

	public int getPosicaoCarteira() {
		return posicaoCarteira;
	}

	public int getPrecoCarteira() {
		return precoCarteira;
	}

	public String getSubSetorPapel() {
		return subSetorPapel;
	}

	public String getTipoSubSetorPapel() {
		return tipoSubSetorPapel;
	}

	public int getRelatorio_forca_compra() {
		return relatorio_forca_compra;
	}

	public String getCodigoPapelServidor() {
		return codigoPapelServidor;
	}

	public String getFeedPapel() {
		return feedPapel;
	}

	public int getSegmentoPapel() {
		return segmentoPapel;
	}

	public String getCodigoPapel() {
		return codigoPapel;
	}

	public String getNomePapel() {
		return nomePapel;
	}

	public Double getVariacao_dia() {
		return variacao_dia;
	}

	public Double getPreco_maximo() {
		return preco_maximo;
	}

	public Double getPreco_medio() {
		return preco_medio;
	}

	public Double getPreco_minimo() {
		return preco_minimo;
	}

	public Double getPreco_abertura() {
		return preco_abertura;
	}

	public Double getPrecoDiaAnt() {
		return precoDiaAnt;
	}

	public Double getPreco_ajuste_ant() {
		return preco_ajuste_ant;
	}

	public Double getPreco_ajuste_dois_dias_ant() {
		return preco_ajuste_dois_dias_ant;
	}

	public Double getPreco_fechamento() {
		return preco_fechamento;
	}

	public Double getPreco_ultimo() {
		return preco_ultimo;
	}

	public Long getQtde_ultimo() {
		return qtde_ultimo;
	}

	public String getHora_ultimo() {
		return hora_ultimo;
	}

	public Double getVolume() {
		return volume;
	}

	public Long getVolume_double() {
		return volume_double;
	}

	public Long getQtde_negocios() {
		return qtde_negocios;
	}

	public Long getQtde_papel_negociado() {
		return qtde_papel_negociado;
	}

	public Integer getLotePadrao() {
		return lotePadrao;
	}

	public int getFormaCotacao() {
		return formaCotacao;
	}

	public String getCodigoIsin() {
		return codigoIsin;
	}

	public String getSituacao() {
		return situacao;
	}

	public String getNegociacao() {
		return negociacao;
	}




	public Double getCompra_valor1() {
		return compra_valor1;
	}

	public Double getCompra_valor2() {
		return compra_valor2;
	}

	public Double getCompra_valor3() {
		return compra_valor3;
	}

	public Double getCompra_valor4() {
		return compra_valor4;
	}

	public Double getCompra_valor5() {
		return compra_valor5;
	}

	public int getCompra_qtde1() {
		return compra_qtde1;
	}

	public int getCompra_qtde2() {
		return compra_qtde2;
	}

	public int getCompra_qtde3() {
		return compra_qtde3;
	}

	public int getCompra_qtde4() {
		return compra_qtde4;
	}

	public int getCompra_qtde5() {
		return compra_qtde5;
	}

	public int getCompra_oferta1() {
		return compra_oferta1;
	}

	public int getCompra_oferta2() {
		return compra_oferta2;
	}

	public int getCompra_oferta3() {
		return compra_oferta3;
	}

	public int getCompra_oferta4() {
		return compra_oferta4;
	}

	public int getCompra_oferta5() {
		return compra_oferta5;
	}

	public Double getVenda_valor1() {
		return venda_valor1;
	}

	public Double getVenda_valor2() {
		return venda_valor2;
	}

	public Double getVenda_valor3() {
		return venda_valor3;
	}

	public Double getVenda_valor4() {
		return venda_valor4;
	}

	public Double getVenda_valor5() {
		return venda_valor5;
	}

	public int getVenda_qtde1() {
		return venda_qtde1;
	}

	public int getVenda_qtde2() {
		return venda_qtde2;
	}

	public int getVenda_qtde3() {
		return venda_qtde3;
	}

	public int getVenda_qtde4() {
		return venda_qtde4;
	}

	public int getVenda_qtde5() {
		return venda_qtde5;
	}

	public int getVenda_oferta1() {
		return venda_oferta1;
	}

	public int getVenda_oferta2() {
		return venda_oferta2;
	}

	public int getVenda_oferta3() {
		return venda_oferta3;
	}

	public int getVenda_oferta4() {
		return venda_oferta4;
	}

	public int getVenda_oferta5() {
		return venda_oferta5;
	}

	public String getGrCotacao() {
		return grCotacao;
	}

	public String getQtTitulos() {
		return qtTitulos;
	}

	public String getDtUltimoNegocio() {
		return dtUltimoNegocio;
	}

	public String getCdIPDRV() {
		return cdIPDRV;
	}

	public String getQtMedia() {
		return qtMedia;
	}

	public String getNuMultQtde() {
		return nuMultQtde;
	}

	public String getHora_pre_abert_grupo() {
		return hora_pre_abert_grupo;
	}

	public String getHora_abert_program() {
		return hora_abert_program;
	}

	public String getHora_fech_grupo() {
		return hora_fech_grupo;
	}

	public String getHora_bovespa() {
		return hora_bovespa;
	}

	public String getCongDiretoPreco() {
		return congDiretoPreco;
	}

	public String getCongDiretoQtde() {
		return congDiretoQtde;
	}

	public String getCongDiretoCapital() {
		return congDiretoCapital;
	}

	public String getCongComumPreco() {
		return congComumPreco;
	}

	public String getCongComumQtde() {
		return congComumQtde;
	}

	public String getCongComumCapital() {
		return congComumCapital;
	}

	public String getInOpcao() {
		return inOpcao;
	}

	public String getDtVencOpcao() {
		return dtVencOpcao;
	}

	public String getHrVencOpcao() {
		return hrVencOpcao;
	}

	public String getPrecoExercicio() {
		return precoExercicio;
	}

	public String getCdPapelOpcao() {
		return cdPapelOpcao;
	}

	public String getSgMercado() {
		return sgMercado;
	}

	public String getData_preco_maximo_ano() {
		return data_preco_maximo_ano;
	}

	public String getData_preco_minimo_ano() {
		return data_preco_minimo_ano;
	}

	public String getData_preco_maximo_mes() {
		return data_preco_maximo_mes;
	}

	public String getData_preco_minimo_mes() {
		return data_preco_minimo_mes;
	}

	public String getData_preco_maximo_semana() {
		return data_preco_maximo_semana;
	}

	public String getData_preco_minimo_semana() {
		return data_preco_minimo_semana;
	}

	public String getData_preco_maximo_esse_ano() {
		return data_preco_maximo_esse_ano;
	}

	public String getData_preco_minimo_esse_ano() {
		return data_preco_minimo_esse_ano;
	}

	public String getData_preco_maximo_esse_mes() {
		return data_preco_maximo_esse_mes;
	}

	public String getData_preco_minimo_esse_mes() {
		return data_preco_minimo_esse_mes;
	}

	public String getData_preco_maximo_essa_semana() {
		return data_preco_maximo_essa_semana;
	}

	public String getData_preco_minimo_essa_semana() {
		return data_preco_minimo_essa_semana;
	}

	public int getTick_size_denominator() {
		return tick_size_denominator;
	}

	public String getSecurity_type() {
		return security_type;
	}

	public String getSecurity_sub_type() {
		return security_sub_type;
	}

	public String getProduct() {
		return product;
	}

	public String getFase() {
		return fase;
	}

	public String getEstado() {
		return estado;
	}

	public String getAsset() {
		return asset;
	}

	public String getInstrument_id() {
		return instrument_id;
	}

	public int getMin_trade_vol() {
		return min_trade_vol;
	}

	public int getMin_price_increment() {
		return min_price_increment;
	}

	public int getMin_order_qty() {
		return min_order_qty;
	}

	public int getMax_order_qty() {
		return max_order_qty;
	}

	public String getCurrency() {
		return currency;
	}

	public Double getContract_multiplier() {
		return contract_multiplier;
	}

	public String getMaturity_date() {
		return maturity_date;
	}

	public String getCFI_code() {
		return CFI_code;
	}

	public String getCountry_of_issue() {
		return country_of_issue;
	}

	public String getIssue_date() {
		return issue_date;
	}

	public String getDated_date() {
		return dated_date;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getSettlement_type() {
		return settlement_type;
	}

	public String getSettlement_date() {
		return settlement_date;
	}

	public String getContract_settlement_month_year() {
		return contract_settlement_month_year;
	}

	public String getSecurity_validity() {
		return security_validity;
	}

	public String getMaturity_month_year() {
		return maturity_month_year;
	}

	public String getLegs() {
		return legs;
	}

	public String getUnderlying() {
		return underlying;
	}

	public String getCd_clearing() {
		return cd_clearing;
	}

	public int getTunel_0() {
		return tunel_0;
	}

	public int getTunel_1() {
		return tunel_1;
	}

	public int getTunel_2() {
		return tunel_2;
	}

	public int getTunel_3() {
		return tunel_3;
	}

	public int getTunel_4() {
		return tunel_4;
	}

	public int getTunel_5() {
		return tunel_5;
	}

	public int getTunel_6() {
		return tunel_6;
	}

	public int getTunel_7() {
		return tunel_7;
	}

	public Double getParticipacao() {
		return participacao;
	}

	public int getMaxQtde() {
		return maxQtde;
	}

	public Boolean getInvisibility() {
		return invisibility;
	}

	public Double getPreco_leilao() {
		return preco_leilao;
	}

	public Double getVariacao_leilao() {
		return variacao_leilao;
	}

	public int getQtde_leilao() {
		return qtde_leilao;
	}

	public int getQtde_leilao_nao_atendida() {
		return qtde_leilao_nao_atendida;
	}

	public String getSentido_leilao_nao_atendida() {
		return sentido_leilao_nao_atendida;
	}

	/**
	 * Maps the one-letter side of the unfilled auction quantity to a label: "V" gives "Venda" and
	 * "A" gives "Compra". Any other value gives an empty string.
	 */
	public String getSentidoLeilao() {
		String sentido = "";

		if (sentido_leilao_nao_atendida.equals("V")) {
			sentido = "Venda";
		} else if (sentido_leilao_nao_atendida.equals("A")) {
			sentido = "Compra";
		}
		return sentido;
	}

	// METODOS

	public boolean useBasepoint() {
		return security_sub_type != null && security_sub_type.equals("Taxa de juros");
	}

	/**
	 * All three conditions must hold: the BMF segment, a loaded preference object with
	 * priceVariationBmfPreferences on, and a non-zero preco_ajuste_ant. A zero adjustment price
	 * therefore falls back to the plain previous price.
	 */
	private boolean needAjust() {
		return (isBMF() 
				&& (ValeMobiApplication.pref != null && ValeMobiApplication.pref.priceVariationBmfPreferences)
				&& (preco_ajuste_ant != 0));
	}

	/**
	 * Base for every delta and basepoint calculation in the class. Example: a BMF paper with the
	 * preference on, precoDiaAnt 100 and preco_ajuste_ant 98 uses 98. With preco_ajuste_ant 0, or
	 * with the preference off, it uses 100.
	 */
	public Double getDiaAnterior() {
		return needAjust() ? preco_ajuste_ant : precoDiaAnt;
	}

	/**
	 * Always the raw previous price, whatever needAjust says.
	 */
	public Double getDiaAnteriorSemAjuste() {
		return precoDiaAnt;
	}

	/**
	 * Same switch as getDiaAnterior, applied to the prices from two sessions back.
	 */
	public Double getDoisDiaAnterior() {
		return needAjust() ? preco_ajuste_dois_dias_ant : preco_dois_dias_ant;
	}

	public Double getDoisDiaAnteriorSemAjuste() {
		return preco_dois_dias_ant;
	}

	/**
	 * Segment code PAPEL_BMF turns on needAjust, the "BMF." item prefix and the BMF branches of
	 * the status methods.
	 */
	public boolean isBMF() {
		return segmentoPapel == PAPEL_BMF;
	}

	/**
	 * Item name used for the paper: BMF papers get a "BMF." prefix, so code X becomes "BMF.X", and
	 * other segments use the bare code.
	 */
	public String getDDSItemName() {
		return isBMF() ? "BMF." + codigoPapel : codigoPapel;
	}

	/**
	 * Goes through the String overload via Double.toString, which can produce scientific notation
	 * such as 1.5E7. Double.parseDouble accepts that form, so 15000000 formats as 15 with two
	 * decimals plus MM.
	 */
	public String volumeFormated() {
		return formataNumeroRealGrande(volume.toString());
	}

	public String qtdeUltimoFormated() {
		return LocaleNumberFormat(qtde_ultimo);
	}

	/**
	 * A null qtMedia is treated as "0". Any other value must be a string that Java can parse as a
	 * number, or formataNumeroRealGrande throws NumberFormatException.
	 */
	public String volumeMedioFormated() {
		String ret = null;
		if (qtMedia != null)
			ret = qtMedia;
		else
			ret = "0";

		return formataNumeroRealGrande(ret);
	}

	/**
	 * A null count formats as zero with two decimals instead of failing.
	 */
	public String qtdePapelNegociadoFormated() {
		if (qtde_papel_negociado != null)
			return formataNumeroRealGrande(qtde_papel_negociado.toString());
		else
			return formataNumeroRealGrande("0");
	}

	/**
	 * Each call builds a fresh NumberFormatCorrect, so no formatter settings carry over between
	 * calls.
	 */
	public String LocaleNumberFormat(int value) {
		NumberFormatCorrect format = new NumberFormatCorrect();
		return format.format(value);
	}

	public String LocaleNumberFormat(Long value) {
		NumberFormatCorrect format = new NumberFormatCorrect();
		return format.formatLong(value);
	}

	public String LocalePriceFormat(Double value) {
		NumberFormatCorrect format = new NumberFormatCorrect();
		return format.format(value);
	}


	/**
	 * Works in two modes. For basepoint instruments, the last price minus the previous reference
	 * is scaled by 100 and truncated: last 10.25 against 10.10 gives 15.00, shown as "+15 Bp".
	 * Otherwise the feed's variacao_dia, or a computed delta when needAjust holds, is shown with
	 * two fraction digits and a percent sign. Only strictly positive results get a leading plus.
	 */
	public String variacao_diaFormated() {
		double delta = 0.00;
		String strResult = "";
		BigDecimal basepoints = null;

		// Returns empty for an object that never received a code, for example after the JSON
		// constructor failed.
		if (codigoPapel == null)
			return "";

		codigoPapel.equals("DIFF13");

		if (useBasepoint()) {
			if (needAjust()) {
				// Building each BigDecimal from its string keeps the decimal digits as written
				// instead of the binary double expansion, so 10.25 minus 10.10 is exactly 0.15
				// before scaling.
				basepoints = new BigDecimal(preco_ultimo.toString()).subtract(new BigDecimal(preco_ajuste_ant.toString()), MathContext.DECIMAL64).multiply(new BigDecimal(100));
			}
			else {
				if (preco_ultimo != null && precoDiaAnt != null && preco_ultimo.toString() != null && precoDiaAnt.toString() != null) { 
					basepoints = new BigDecimal(preco_ultimo.toString()).subtract(new BigDecimal(precoDiaAnt.toString()), MathContext.DECIMAL64).multiply(new BigDecimal(100));
				}          
			}

			if (basepoints != null ) {
				// intValue truncates toward zero, so a difference of 0.004 becomes 0.4 bp and
				// prints as "0 Bp" with no plus sign.
				if (basepoints.intValue() > 0)
					strResult = "+" + basepoints.intValue() + " Bp";
				else	
					strResult =  basepoints.intValue() + " Bp";
			}
		} 
		else {
			Double variacao = variacao_dia;
			if (needAjust()) {
				// The computed delta replaces the feed variation, so BMF papers under the
				// adjustment preference show their change against preco_ajuste_ant.
				delta = getDelta(preco_ultimo); 
				variacao = delta;
			}
			if (variacao != null) {
				if (variacao > 0) {
					return "+" +numeroComDigitos(variacao) + "%";
				}
				strResult = numeroComDigitos(variacao) + "%";
			}
		}

		return strResult;
	}

	/**
	 * Uses the same basepoint arithmetic as variacao_diaFormated, always against getDiaAnterior.
	 * Here zero also gets the plus sign, so an unchanged price reads "+0 Bp". A null value yields
	 * an empty string.
	 */
	private String valueInBasepoint(Double value) {
		String variacaoFormatada = "";	
		BigDecimal basepoints = null;
		if (value != null) {
			basepoints = new BigDecimal(value.toString()).subtract(new BigDecimal(getDiaAnterior().toString()), MathContext.DECIMAL64).multiply(new BigDecimal(100));
			if (basepoints.intValue() >= 0)
				variacaoFormatada = "+" + basepoints.intValue() + " Bp";
			else	
				variacaoFormatada =  basepoints.intValue() + " Bp";
		}
		return variacaoFormatada;
	}

	/**
	 * Here zero and positive deltas both get a plus. Example: 10.5 against a previous price of 10
	 * gives a delta of 5.0, printed as a plus, 5 with two fraction digits and "%". A null value
	 * yields an empty string.
	 */
	private String valueInPercent(Double value) {
		String variacaoFormatada = "";	
		double delta = 0.00;

		if (value != null) {
			delta = getDelta(value); 
			if (delta >= 0) 
				variacaoFormatada = "+" + numeroComDigitos(delta) + "%";
			else
				variacaoFormatada = numeroComDigitos(delta) + "%";	
		}
		return variacaoFormatada;
	}

	// Variacao percentual em relacao ao dia anterior
	private double getDelta(double value) {
		return ((value - getDiaAnterior()) / getDiaAnterior()) * 100; 
	}

	/**
	 * A zero opening price short-circuits to a formatted zero percent, even for basepoint
	 * instruments, so no comparison with the previous price is made. The medio, min and max
	 * variants below follow the same pattern for their own price.
	 */
	public String aberturaPercentFormated() {
		if (preco_abertura == 0)
			return numeroComDigitos(0) + "%";
		if (useBasepoint())
			return valueInBasepoint(preco_abertura);
		else		
			return valueInPercent(preco_abertura);
	}

	public String medioPercentFormated() {
		if (preco_medio == 0)
			return numeroComDigitos(0) + "%";
		if (useBasepoint())
			return valueInBasepoint(preco_medio);
		else		
			return valueInPercent(preco_medio);
	}	


	public String minPercentFormated() {
		if (preco_minimo == 0)
			return numeroComDigitos(0) + "%";
		if (useBasepoint())
			return valueInBasepoint(preco_minimo);
		else		
			return valueInPercent(preco_minimo);
	}	

	public String maxPercentFormated() {
		if (preco_maximo == 0)
			return numeroComDigitos(0) + "%";
		if (useBasepoint())
			return valueInBasepoint(preco_maximo);
		else		
			return valueInPercent(preco_maximo);
	}	


	/**
	 * && binds tighter than ||, so "ABR" appears only when the best bid has a positive quantity
	 * and its price is either non-positive or at least 9.9999999E07. A zero quantity always falls
	 * through to the price: quantity 100 at price 0 gives "ABR", while quantity 0 at price 0
	 * formats 0 with tick digits.
	 */
	public String compraFormated() {
		if ((compra_qtde1 > 0) && (compra_valor1 <= 0)
				|| ((compra_qtde1 > 0) && (compra_valor1 >= 9.9999999E07))) {
			return "ABR";
		}

		return tickSizeFormated(compra_valor1);
	}

	/**
	 * Shows the quantity, then " | ", then the price. The int quantity widens to the long overload
	 * of formataNumeroRealGrande, so 500 prints with no decimals and 2500 as 2.5 with two fraction
	 * digits plus MIL.
	 */
	public String compraFormatedCompleta() {
		if ((compra_qtde1 > 0) && (compra_valor1 <= 0)
				|| ((compra_qtde1 > 0) && (compra_valor1 >= 9.9999999E07))) {
			return "ABR";
		}

		return (formataNumeroRealGrande(compra_qtde1) + " | "
				+ tickSizeFormated(compra_valor1));
	}

	public String vendaFormated() {
		if ((venda_qtde1 > 0) && (venda_valor1 <= 0)
				|| ((venda_qtde1 > 0) && (venda_valor1 >= 9.9999999E07))) {
			return "ABR";
		}

		return tickSizeFormated(venda_valor1);
	}

	/**
	 * Mirror of compraFormatedCompleta for the best ask, but with the price first and the quantity
	 * second.
	 */
	public String vendaFormatedCompleta() {
		if ((venda_qtde1 > 0) && (venda_valor1 <= 0) || ((venda_qtde1 > 0) && (venda_valor1 >= 9.9999999E07))) {
			return "ABR";
		}

		return (tickSizeFormated(venda_valor1) + " | " + formataNumeroRealGrande(venda_qtde1));
	}

	/**
	 * Picks one of four arrows for a given price. Below the previous reference, the arrow is red
	 * when the percent change is at or below ValeMobiApplication.ibov, otherwise yellow. At or
	 * above the reference, it is green when the change reaches ibov, otherwise blue. With a
	 * threshold of 1.0 and a previous price of 10: 9 (-10%) is red, 10.2 (+2%) is green and 10.05
	 * (+0.5%) is blue.
	 */
	public int getArrow(Double price) {
		if (price < getDiaAnterior()) {
			if (getDelta(price) <= ValeMobiApplication.ibov)
				return R.drawable.seta_vermelho;
			else 
				return R.drawable.seta_amarelo;
		}

		if (getDelta(price) >= ValeMobiApplication.ibov)
			return R.drawable.seta_verde;
		else 
			return R.drawable.seta_azul;
	}

	/**
	 * Makes the same four-way choice as getArrow(Double), but branches on the sign of the
	 * variation instead of price versus previous price. A variation of exactly 0 takes the
	 * non-negative branch: green if ibov is at most 0, otherwise blue.
	 */
	public int getArrow() {
		Double variacao = variacao_dia;
		if (needAjust())  
			variacao = getDelta(preco_ultimo);

		if (variacao < 0.0) {
			if (variacao <= ValeMobiApplication.ibov)
				return R.drawable.seta_vermelho;
			else 
				return R.drawable.seta_amarelo;
		}

		if (variacao >= ValeMobiApplication.ibov) {
			return R.drawable.seta_verde;
		} else {
			return R.drawable.seta_azul;
		}
	}


	/**
	 * Checks situacao against the five named states first, then negociacao, then the BMF segment;
	 * the first match wins. Suspended, inhibited, inactive and a closed market share the inactive
	 * icon, and session and after-market share the active icon. Once situacao matches none of the
	 * states, negociacao must be non-null because equals is called on it. Every case left after
	 * the BMF check returns the pre-opening icon, whatever the volume.
	 */
	public Integer getIconStatus() {

		if (situacao == null) {
			return R.drawable.img_nulo;
		} else if (situacao.equals(SITUACAO_PAPEL_LEILAO)) {
			return R.drawable.img_leilao;
		} else if (situacao
				.equals(SITUACAO_PAPEL_CONGELADO)) {
			return R.drawable.img_congelado;
		} else if (situacao
				.equals(SITUACAO_PAPEL_INATIVO)) {
			return R.drawable.img_inativo;
		} else if (situacao
				.equals(SITUACAO_PAPEL_SUSPENSO)) {
			return R.drawable.img_inativo;
		} else if (situacao
				.equals(SITUACAO_PAPEL_INIBIDO)) {
			return R.drawable.img_inativo;
		} else if (negociacao
				.equals(SITUACAO_NEGOCIACAO_MERCADO_FECHADO)) {
			return R.drawable.img_inativo;
		} else if (negociacao
				.equals(SITUACAO_NEGOCIACAO_SESSAO)) {
			return R.drawable.img_ativo;
		} else if (negociacao
				.equals(SITUACAO_NEGOCIACAO_AFTER_MARKET)) {
			return R.drawable.img_ativo;
		} else if (isBMF())
			return R.drawable.img_inativo;
		else if (volume > 0) {
			return R.drawable.img_pre_abertura;
		} else {
			return R.drawable.img_pre_abertura;
		}
	}

	/**
	 * True for the auction icon and for every fallthrough case that yields the pre-opening icon.
	 * That includes a non-BMF paper whose negociacao matched none of the checked codes.
	 * getIconStatus is evaluated up to twice.
	 */
	public boolean isLeilao(){
		return getIconStatus() == R.drawable.img_pre_abertura || getIconStatus() == R.drawable.img_leilao;
	}

	/**
	 * Follows the same decision order as getIconStatus, so the label and the icon agree. Only the
	 * last step splits further: volume above 0 gives "Pré-fechamento", otherwise "Pré-abertura".
	 */
	public String getStatus() {
		if (situacao == null) {
			return "-";
		} else if (situacao.equals(SITUACAO_PAPEL_LEILAO)) {
			return "Em leil\u00e3o";
		} else if
		(situacao.equals(SITUACAO_PAPEL_CONGELADO)) {
			return "Congelado";
		} else if (situacao.equals(SITUACAO_PAPEL_INATIVO)) {
			return "Inativo";
		} else if (situacao.equals(SITUACAO_PAPEL_SUSPENSO)) {
			return "Suspenso";
		} else if (situacao.equals(SITUACAO_PAPEL_INIBIDO)) {
			return "Inibido";
		} else if (negociacao.equals(SITUACAO_NEGOCIACAO_MERCADO_FECHADO)) {
			return "Inativo";
		} else if (negociacao.equals(SITUACAO_NEGOCIACAO_SESSAO)) {
			return "Ativo em negocia\u00e7\u00e3o";
		}else if (negociacao.equals(SITUACAO_NEGOCIACAO_AFTER_MARKET)) {
			return "After-market";
		} else if (isBMF()) {
			return "Inativo";
		} else if (volume > 0) {
			return "Pr\u00e9-fechamento";
		} else {
			return "Pr\u00e9-abertura";
		}
	}

	// NUMERO DE NEGOCIOS (QTDE_NEGOCIOS)
	public String qtdeVolumeFormated() {
		return LocaleNumberFormat(qtde_negocios);
	}

	public String precoFormated() {
		return tickSizeFormated(preco_ultimo);
	}

	public String precoLeilaoFormated() {
		return tickSizeFormated(preco_leilao);
	}


	/**
	 * String.format uses the default locale, which may write a decimal comma; the replace turns it
	 * into a dot for input fields. %f adds no grouping, so the only comma possible is the decimal
	 * one. With tick_size_denominator 2, 10.5 becomes "10.50". A null number gives an empty
	 * string.
	 */
	public String formatedForInput(Number number) {
		String inputFormat = "%." + tick_size_denominator + "f";
		return number != null ? String.format(inputFormat, number).replace(",",".") : "";
	}

	/**
	 * Pins both the minimum and the maximum fraction digits to tick_size_denominator. With a
	 * denominator of 3, for example, 10.5 prints with three decimals and any extra digits are
	 * rounded by the formatter.
	 */
	public String tickSizeFormated(Number value) {
		NumberFormatCorrect priceFormat = new NumberFormatCorrect();
		priceFormat.setMinimumFractionDigits(tick_size_denominator);
		priceFormat.setMaximumFractionDigits(tick_size_denominator);
		return value != null ? priceFormat.format(value) : "";
	}

	/**
	 * Overload chosen for Double arguments over the Number one; it behaves the same.
	 */
	public String tickSizeFormated(Double value) {
		NumberFormatCorrect priceFormat = new NumberFormatCorrect();
		priceFormat.setMinimumFractionDigits(tick_size_denominator);
		priceFormat.setMaximumFractionDigits(tick_size_denominator);
		return value != null ? priceFormat.format(value) : "";
	}

	/**
	 * The string is parsed by the same formatter, so it must use that formatter's notation. An
	 * unparsable string throws ParseException to the caller.
	 */
	public String tickSizeFormated(String value) throws ParseException {
		NumberFormatCorrect priceFormat = new NumberFormatCorrect();
		priceFormat.setMinimumFractionDigits(tick_size_denominator);
		priceFormat.setMaximumFractionDigits(tick_size_denominator);
		return value != null ? priceFormat.format(priceFormat.parse(value)) : "";
	}

	// INDICE DE FORÇA
	public double getDeltaVolumeHoraIndice() {
		return ((volume_acumulado_uma_hora != null ? volume_acumulado_uma_hora : 0) / (volume_medio_acumulado_uma_hora != null && volume_medio_acumulado_uma_hora > 0 ? volume_medio_acumulado_uma_hora : Double.POSITIVE_INFINITY)) * 100;
	}

	/**
	 * Uses the same guards, but divides the accumulated hourly volume by volume_medio_dia.
	 */
	public double getDeltaVolumeIndice() {
		return ((volume_acumulado_uma_hora != null ? volume_acumulado_uma_hora : 0) / (volume_medio_dia != null && volume_medio_dia > 0 ? volume_medio_dia : Double.POSITIVE_INFINITY)) * 100;
	}

	/**
	 * Applies the best-bid and best-ask "ABR" rule to any book level: quantity positive and price
	 * non-positive or at least 9.9999999E07. valor must be non-null because it is unboxed.
	 */
	public String compraVendaValorFormated(Double valor, int qtde) {
		if ((qtde > 0) && (valor <= 0)
				|| ((qtde > 0) && (valor >= 9.9999999E07))) {
			return "ABR";
		}

		return tickSizeFormated(valor);
	}






	/**
	 * Walks the string from its last character to its first, prefixing each character and
	 * inserting a dot before every completed group of three: "1234567" becomes "1.234.567" and
	 * "123" stays "123". It works on characters only, so a sign or a decimal mark is grouped as if
	 * it were a digit. Null or empty input yields an empty string.
	 */
	public static String formataInteiroGrandePontos(String value) {

		String returnValue = "";
		if (value != null) {
			int tam = value.length();
			for (int i = tam; i > 0; i--) {
				// (tam - i) counts the characters already placed. A multiple of 3 means a group
				// has just been completed, and the i < tam test keeps a dot from being added
				// before the first character placed.
				if (((tam - i) % 3 == 0) && (i < tam)) {
					returnValue = "." + returnValue;
				}
				returnValue = value.substring(i - 1, i) + returnValue;
			}
		}
		return returnValue;
	}



	/**
	 * The magnitude is scaled by thresholds and the sign restored afterward. For example, 1500000
	 * becomes 1.5 formatted with two decimals plus "MM". Values below 1000 get no suffix and no
	 * decimals.
	 */
	public static String formataNumeroRealGrande(long number) { 
		Double value = (double) number;

		// Thresholds are tested on the magnitude, so -2500000 scales like 2500000 and gets its
		// minus back below, ending as -2.5 with MM.
		Double valueMain = (value>0)?value:value*-1;
		String sulfix = null;
		if (valueMain >= 1000000000) {
			valueMain = valueMain / 1000000000;
			sulfix = "BI";
		} else if (valueMain >= 1000000) {
			valueMain =  valueMain / 1000000;
			sulfix = "MM";
		} else if (valueMain >= 1000) {
			valueMain =  valueMain / 1000;
			sulfix = "MIL";
		}

		if (value<0)
			valueMain = valueMain*-1;

		NumberFormatCorrect numberFormat = new NumberFormatCorrect();
		String returnValue = "";
		if (sulfix != null) {
			numberFormat.setMinimumFractionDigits(2);
			numberFormat.setMaximumFractionDigits(2);
			returnValue = numberFormat.format(valueMain) + sulfix;
		} else {
			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMaximumFractionDigits(0);
			returnValue = numberFormat.format(valueMain);
		}

		return returnValue;
	}

	/**
	 * Uses the same thresholds as the long overload but zero fraction digits in both branches, so
	 * 1234567 becomes 1 followed by MM.
	 */
	public static String formataNumeroRealGrandeSemCasas(int number) {
		Double value = (double) number;
		Double valueMain = (value>0)?value:value*-1D;
		String sulfix = null;
		if (valueMain >= 1000000000) {
			valueMain = valueMain / 1000000000;
			sulfix = "BI";
		} else if (valueMain >= 1000000) {
			valueMain =  valueMain / 1000000;
			sulfix = "MM";
		} else if (valueMain >= 1000) {
			valueMain =  valueMain / 1000;
			sulfix = "MIL";
		}

		if (value<0)
			valueMain = valueMain*-1D;

		NumberFormatCorrect numberFormat = new NumberFormatCorrect();
		String returnValue = "";
		if (sulfix != null) {
			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMaximumFractionDigits(0);
			returnValue = numberFormat.format(valueMain) + sulfix;
		} else {
			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMaximumFractionDigits(0);
			returnValue = numberFormat.format(valueMain);
		}

		return returnValue;
	}

	//METODO DE FORMATAÇÃO PARA QUANTIDADE DE OPERAÇÕES DE PAPEIS
	public static String formataNumeroRealGrande(String number) {
		if (number == null)
			return "";
		Double value = Double.parseDouble(number);
		Double valueMain = (value>0)?value:value*-1;
		String sulfix = null;
		if (valueMain >= 1000000000) {
			valueMain = valueMain / 1000000000;
			sulfix = "BI";
		} else if (valueMain >= 1000000) {
			valueMain =  valueMain / 1000000;
			sulfix = "MM";
		} else if (valueMain >= 1000) {
			valueMain =  valueMain / 1000;
			sulfix = "MIL";
		}

		if (value<0)
			valueMain = valueMain*-1;

		NumberFormatCorrect numberFormat = new NumberFormatCorrect();
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);
		String newValue = numberFormat.format(valueMain);
		if (sulfix != null) {
			newValue = newValue + sulfix;
		}

		return newValue;
	}

	/**
	 * Formats with exactly the given number of fraction digits through a fresh
	 * NumberFormatCorrect.
	 */
	public static String numeroComDigitos(Object number, int digits) {
		NumberFormatCorrect fD = new NumberFormatCorrect();
		fD.setMinimumFractionDigits(digits);
		fD.setMaximumFractionDigits(digits);
		String formatedValue = fD.format(number);

		return formatedValue;
	}

	/**
	 * Two-digit form used by all percent output in this class.
	 */
	public static String numeroComDigitos(Object number) {
		NumberFormatCorrect fD = new NumberFormatCorrect();
		fD.setMinimumFractionDigits(2);
		fD.setMaximumFractionDigits(2);
		String formatedValue = fD.format(number);

		return formatedValue;
	}

	/**
	 * Shifts relatorio_forca_compra up by 100, so -30 becomes 70 and 40 becomes 140.
	 */
	public int getForcaCompraProgress() {
		return relatorio_forca_compra + 100;
	}

	/**
	 * Returns the buyer share of all ten book quantities in percent, shifted up by 100.
	 * ofertaVendedor starts from the buy total and then adds the sell levels, so it ends as the
	 * grand total. Example: 300 bid and 100 offered give 300 / 400 * 100 = 75, returned as 175. An
	 * empty book divides 0 by 0 and returns NaN.
	 */
	public Double getBookGraficoProgress() {
		Integer ofertaComprador = 0;
		Integer ofertaVendedor = 0;

		ofertaComprador += compra_qtde1;
		ofertaComprador += compra_qtde2;
		ofertaComprador += compra_qtde3;
		ofertaComprador += compra_qtde4;
		ofertaComprador += compra_qtde5;

		ofertaVendedor += ofertaComprador;
		ofertaVendedor += venda_qtde1;
		ofertaVendedor += venda_qtde2;
		ofertaVendedor += venda_qtde3;
		ofertaVendedor += venda_qtde4;
		ofertaVendedor += venda_qtde5;

		Double porcentagemCompradores = (ofertaComprador.doubleValue() / ofertaVendedor.doubleValue() ) * 100;
		Double valor = porcentagemCompradores + 100;
		return valor;
	}

	// FUNÇÃO GENERICA PARA ATUALIZAR INFORMAÇÕES DA DDS
	public int updateField(int fieldValue, String fieldName, ItemUpdate update) {
		try {
			boolean isChanged = update.isValueChanged(fieldName);
			String change = update.getValue(fieldName);
			if (update.isSnapshot() || isChanged) {
				fieldValue = ParserUtil.parseInteger(change);
			}
		} catch (Exception ignored) {}

		return fieldValue;
	}

	/**
	 * Boxed variant used for lotePadrao, with the same keep-on-failure rule.
	 */
	public Integer updateField(Integer fieldValue, String fieldName, ItemUpdate update) {
		try {
			boolean isChanged = update.isValueChanged(fieldName);
			String change = update.getValue(fieldName);
			if (update.isSnapshot() || isChanged) {
				fieldValue = ParserUtil.parseInteger(change);
			}
		} catch (Exception ignored) {}

		return fieldValue;
	}


	/**
	 * Copies the raw string without parsing, so only reading the update can fail here.
	 */
	public String updateField(String fieldValue, String fieldName, ItemUpdate update) {
		try {
			if (update.isSnapshot() || update.isValueChanged(fieldName)) {
				fieldValue = update.getValue(fieldName);
			}
		} catch (Exception ignored) {}

		return fieldValue;
	}

	/**
	 * Parsed with ParserUtil.parseDouble; if parsing throws, the previous price stays in place
	 * instead of being reset.
	 */
	public Double updateField(Double fieldValue, String fieldName, ItemUpdate update) {
		try {
			boolean isChanged = update.isValueChanged(fieldName);
			String change = update.getValue(fieldName);
			if (update.isSnapshot() || isChanged) {
				fieldValue = ParserUtil.parseDouble(change);
			}
		} catch (Exception ignored) {}

		return fieldValue;
	}

	/**
	 * Parsed with ParserUtil.parseLong, with the same keep-on-failure rule.
	 */
	public Long updateField(Long fieldValue, String fieldName, ItemUpdate update) {
		try {
			boolean isChanged = update.isValueChanged(fieldName);
			String change = update.getValue(fieldName);
			if (update.isSnapshot() || isChanged) {
				fieldValue = ParserUtil.parseLong(change);
			}
		} catch (Exception ignored) {}

		return fieldValue;
	}

	/**
	 * Applies one streaming update to every mapped field in turn, then recomputes maxQtde. Fields
	 * that are unchanged since the last update, and not part of a snapshot, keep their values. The
	 * server id is read from "idpapel" only while it is still null, and then from "id_stock" on
	 * every snapshot or change, so "id_stock" wins when both are present.
	 */
	public void updateFromDDS(ItemUpdate update) {
		if (codigoPapelServidor == null) {
			codigoPapelServidor = updateField(codigoPapelServidor, "idpapel", update);
		}     
		contract_multiplier = updateField(contract_multiplier, "contract_multiplier", update);              
		qtde_negocios = updateField(qtde_negocios, "qtde_negocios", update);              
		// Refreshing the denominator here changes the decimal count of every price string
		// formatted afterwards.
		tick_size_denominator = updateField(tick_size_denominator, "tick_size_denominator", update);              
		compra_qtde1 = updateField(compra_qtde1, "compra_qtde1", update);              
		compra_qtde2 = updateField(compra_qtde2, "compra_qtde2", update);              
		compra_qtde3 = updateField(compra_qtde3, "compra_qtde3", update);              
		compra_qtde4 = updateField(compra_qtde4, "compra_qtde4", update);              
		compra_qtde5 = updateField(compra_qtde5, "compra_qtde5", update);              
		venda_qtde1 = updateField(venda_qtde1, "venda_qtde1", update);
		venda_qtde2 = updateField(venda_qtde2, "venda_qtde2", update);
		venda_qtde3 = updateField(venda_qtde3, "venda_qtde3", update);
		venda_qtde4 = updateField(venda_qtde4, "venda_qtde4", update);
		venda_qtde5 = updateField(venda_qtde5, "venda_qtde5", update);

		// FORÇA COMPRADORA
		relatorio_forca_compra = updateField(relatorio_forca_compra, "relatorio_forca_compra", update);

		formaCotacao = updateField(formaCotacao, "formaCotacao", update);
		lotePadrao = updateField(lotePadrao, "lotePadrao", update);
		codigoPapelServidor = updateField(codigoPapelServidor, "id_stock", update);

		security_sub_type = updateField(security_sub_type, "security_sub_type", update);
		nomePapel = updateField(nomePapel, "nome", update);
		hora_ultimo = updateField(hora_ultimo, "hora_ultimo", update);
		qtMedia = updateField(qtMedia, "qtMedia", update);

		situacao = updateField(situacao, "situacao", update);
		negociacao = updateField(negociacao, "negociacao", update);

		hora_abert_program = updateField(hora_abert_program, "hora_abert_program", update);

		variacao_dia = updateField(variacao_dia, "variacao_dia", update);

		preco_ultimo = updateField(preco_ultimo, "preco_ultimo", update);

		qtde_ultimo = updateField(qtde_ultimo, "qtde_ultimo", update);
		volume = updateField(volume, "volume", update);
		volume_acumulado_uma_hora = updateField(volume_acumulado_uma_hora, "volume_acumulado_uma_hora", update);
		volume_medio_dia = updateField(volume_medio_dia,  "volume_medio_dia", update);
		preco_maximo = updateField(preco_maximo, "preco_maximo", update);
		preco_medio = updateField(preco_medio, "preco_medio", update);
		preco_minimo = updateField(preco_minimo, "preco_minimo", update);
		volume_medio_acumulado_uma_hora = updateField(volume_medio_acumulado_uma_hora, "volume_medio_acumulado_uma_hora", update);
		preco_abertura = updateField(preco_abertura, "preco_abertura", update);

		preco_dois_dias_ant = updateField(preco_dois_dias_ant, "preco_dois_dias_ant", update);
		precoDiaAnt = updateField(precoDiaAnt, "precoDiaAnt", update);
		preco_ajuste_dois_dias_ant = updateField(preco_ajuste_dois_dias_ant, "preco_ajuste_dois_dias_ant", update);
		preco_ajuste_ant = updateField(preco_ajuste_ant, "preco_ajuste_ant", update);

		compra_valor1 = updateField(compra_valor1, "compra_valor1", update);
		compra_valor2 = updateField(compra_valor2, "compra_valor2", update);
		compra_valor3 = updateField(compra_valor3, "compra_valor3", update);
		compra_valor4 = updateField(compra_valor4, "compra_valor4", update);
		compra_valor5 = updateField(compra_valor5, "compra_valor5", update);
		venda_valor1 = updateField(venda_valor1, "venda_valor1", update);
		venda_valor2 = updateField(venda_valor2, "venda_valor2", update);
		venda_valor3 = updateField(venda_valor3, "venda_valor3", update);
		venda_valor4 = updateField(venda_valor4, "venda_valor4", update);
		venda_valor5 = updateField(venda_valor5, "venda_valor5", update);

		participacao = updateField(participacao, "participacao", update);
		qtde_papel_negociado = updateField(qtde_papel_negociado, "qtde_papel_negociado", update);

		volume_uma_hora = updateField(volume_uma_hora, "volume_uma_hora", update);
		volume_medio_uma_hora = updateField(volume_medio_uma_hora, "volume_medio_uma_hora", update);


		preco_minimo_semana = updateField( preco_minimo_semana, "preco_minimo_semana",  update);
		preco_minimo_mes = updateField( preco_minimo_mes, "preco_minimo_mes",  update);
		preco_minimo_ano = updateField( preco_minimo_ano, "preco_minimo_ano",  update);
		preco_maximo_semana = updateField( preco_maximo_semana, "preco_maximo_semana",  update);
		preco_maximo_mes =  updateField( preco_maximo_mes, "preco_maximo_mes",  update);
		preco_maximo_ano = updateField( preco_maximo_ano, "preco_maximo_ano",  update);
		vl_fech_ant_mes = updateField( vl_fech_ant_mes, "vl_fech_ant_mes",  update);
		vl_fech_ant_sem = updateField( vl_fech_ant_sem, "vl_fech_ant_sem",  update);
		vl_fech_ant_ano = updateField( vl_fech_ant_ano, "vl_fech_ant_ano",  update);
		preco_minimo_essa_semana = updateField( preco_minimo_essa_semana, "preco_minimo_essa_semana",  update);
		preco_minimo_esse_mes =  updateField( preco_minimo_esse_mes, "preco_minimo_esse_mes",  update);
		preco_minimo_esse_ano =  updateField( preco_minimo_esse_ano, "preco_minimo_esse_ano",  update);
		preco_maximo_essa_semana =  updateField( preco_maximo_essa_semana, "preco_maximo_essa_semana",  update);
		preco_maximo_esse_mes = updateField( preco_maximo_esse_mes, "preco_maximo_esse_mes",  update);
		preco_maximo_esse_ano = updateField( preco_maximo_esse_ano, "preco_maximo_esse_ano",  update);
		vl_fech_ant_esse_mes = updateField( vl_fech_ant_esse_mes, "vl_fech_ant_esse_mes",  update);
		vl_fech_ant_essa_sem = updateField( vl_fech_ant_essa_sem, "vl_fech_ant_essa_sem",  update);
		vl_fech_ant_esse_ano = updateField( vl_fech_ant_esse_ano, "vl_fech_ant_esse_ano",  update);
		codigoIsin = updateField(codigoIsin, "cdISIN", update);
		qtTitulos = updateField(qtTitulos, "qtTitulos", update);

		// Reset before the scan, so the maximum reflects only the quantities refreshed above in
		// this same call. Zero or negative levels never raise it, so an empty book leaves 0.
		// Example: bids of 100 and 300 and an ask of 200 give 300.
		maxQtde = 0;
		if (compra_qtde1 > 0) {
			maxQtde = compra_qtde1;
		}
		if (compra_qtde2 > maxQtde) {
			maxQtde = compra_qtde2;
		}
		if (compra_qtde3 > maxQtde) {
			maxQtde = compra_qtde3;
		}
		if (compra_qtde4 > maxQtde) {
			maxQtde = compra_qtde4;
		}
		if (compra_qtde5 > maxQtde) {
			maxQtde = compra_qtde5;
		}

		if (venda_qtde1 > maxQtde) {
			maxQtde = venda_qtde1;
		}
		if (venda_qtde2 > maxQtde) {
			maxQtde = venda_qtde2;
		}
		if (venda_qtde3 > maxQtde) {
			maxQtde = venda_qtde3;
		}
		if (venda_qtde4 > maxQtde) {
			maxQtde = venda_qtde4;
		}
		if (venda_qtde5 > maxQtde) {
			maxQtde = venda_qtde5;
		}
	}

	/**
	 * Formats with pt-BR grouping and decimal separators and exactly two decimals: 1234.5 prints
	 * as "1.234,50". The BigDecimal goes through doubleValue first, so digits beyond double
	 * precision are lost before formatting.
	 */
	public static String getPriceByBigDecimal(BigDecimal value){
		Locale ptBr = new Locale("pt", "BR");
		NumberFormat format = NumberFormat.getInstance(ptBr);
		format.setCurrency(Currency.getInstance(ptBr));
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(2);
		return format.format(value.doubleValue());
	}

	/**
	 * Static accessors for the constants declared at the top; each returns its field's value
	 * unchanged.
	 */
	public static int getCodigoPosition() {
		return CODIGO_POSITION;
	}

	public static int getCodigoservidorPosition() {
		return CODIGOSERVIDOR_POSITION;
	}

	public static int getExpandPosition() {
		return EXPAND_POSITION;
	}

	public static int getPapelAcao() {
		return PAPEL_ACAO;
	}

	public static int getPapelBmf() {
		return PAPEL_BMF;
	}

	public static int getPapelExercicioDeOpcoes() {
		return PAPEL_EXERCICIO_DE_OPCOES;
	}

	public static int getPapelFracionario() {
		return PAPEL_FRACIONARIO;
	}

	public static int getPapelIndefinido() {
		return PAPEL_INDEFINIDO;
	}

	public static int getPapelIndice() {
		return PAPEL_INDICE;
	}

	public static int getPapelLeilao() {
		return PAPEL_LEILAO;
	}

	public static int getPapelLeilaoNaoCotadas() {
		return PAPEL_LEILAO_NAO_COTADAS;
	}

	public static int getPapelOpcoes() {
		return PAPEL_OPCOES;
	}

	public static int getPapelReservado() {
		return PAPEL_RESERVADO;
	}

	public static int getPapelTermo() {
		return PAPEL_TERMO;
	}

	public static int getPapelTermoDePontos() {
		return PAPEL_TERMO_DE_PONTOS;
	}

	public static int getSegmentoPosition() {
		return SEGMENTO_POSITION;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public static String getSituacaoNegociacaoAfterMarket() {
		return SITUACAO_NEGOCIACAO_AFTER_MARKET;
	}

	public static String getSituacaoNegociacaoMercadoFechado() {
		return SITUACAO_NEGOCIACAO_MERCADO_FECHADO;
	}

	public static String getSituacaoNegociacaoPreAberturaOuFechamento() {
		return SITUACAO_NEGOCIACAO_PRE_ABERTURA_OU_FECHAMENTO;
	}

	public static String getSituacaoNegociacaoSessao() {
		return SITUACAO_NEGOCIACAO_SESSAO;
	}

	public static String getSituacaoPapelAtivo() {
		return SITUACAO_PAPEL_ATIVO;
	}

	public static String getSituacaoPapelCongelado() {
		return SITUACAO_PAPEL_CONGELADO;
	}

	public static String getSituacaoPapelInativo() {
		return SITUACAO_PAPEL_INATIVO;
	}

	public static String getSituacaoPapelInibido() {
		return SITUACAO_PAPEL_INIBIDO;
	}

	public static String getSituacaoPapelLeilao() {
		return SITUACAO_PAPEL_LEILAO;
	}

	public static String getSituacaoPapelSuspenso() {
		return SITUACAO_PAPEL_SUSPENSO;
	}

	public static int getStatusPosition() {
		return STATUS_POSITION;
	}






}
