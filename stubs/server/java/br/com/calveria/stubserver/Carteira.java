// Stand-in for the broker backend's custody and cash of the demo customer: Products/custodia/CustodiaService.cfc,
// the custodia.cfm / custodia/itau2.cfm position pages, treasury/TreasuryService.cfc and tarifaTED/tarifaTEDService.cfc
// (TED withdrawals). Balances, positions, statement and TEDs per account are kept in memory, seeded from carteira.json;
// the product services (Produtos) move them.
package br.com.calveria.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Carteira {

	public static final String CUSTODIA = "custodia/CustodiaService";
	private static final Map<StubServer, Carteira> INSTANCIAS = new ConcurrentHashMap<>();
	private static final DateTimeFormatter DIA = DateTimeFormatter.BASIC_ISO_DATE, MOMENTO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final double IR = 0.15;

	public static class Perfil {
		public int nivel;
		public String descricao;
	}

	public static class Banco {
		public String cd_bank, mn_bank, cd_agency_number, cd_agency_digit, cd_account_number, cd_account_digit, cd_account_type;
	}

	/** A fixed-income holding: the bond, quantity, unit price paid and today's unit price. */
	public static class Titulo {
		public int bond, dias, dtOperacao;
		public double qtde, puCompra, puAtual;
	}

	public static class Lancamento {
		public final int data;
		public final String descricao;
		public final double valor;

		Lancamento(int data, String descricao, double valor) {
			this.data = data;
			this.descricao = descricao;
			this.valor = valor;
		}
	}

	public static class Ted {
		public String dhInsert, status;
		public double valor;
		public Banco banco;
	}

	/** A fund application (A) or withdrawal (R) sent for a date. */
	public record OrdemFundo(int fundo, char tipo, String data, double valor) {
	}

	public static class Conta {
		public double saldo, limite;
		public Map<String, Long> acoes;
		public List<JsonArray> termo, ouro, fix, bmf, extrato, teds;
		public List<JsonObject> flex;
		public Map<Integer, Double> cotas, aplicado, tesouro;
		public List<Titulo> rendaFixa;
		public Set<Integer> termosFundos, termosTitulos;
		public transient List<Lancamento> lancamentos = new ArrayList<>();
		public transient List<Ted> transferencias = new ArrayList<>();
		public transient List<OrdemFundo> ordensFundos = new ArrayList<>();
		transient double saldoInicial;
		transient Estado.Conta dados;
	}

	static class Dados {
		Perfil perfil;
		String cdCustomerBroker;
		double tarifaTed;
		boolean tesouroFechado;
		List<Banco> bancos;
		Map<Integer, Conta> contas;
		List<JsonObject> fundos, tesouro;
		List<Map<String, JsonObject>> titulos;
	}

	public final Perfil perfil;
	public final String cdCustomerBroker;
	public final double tarifaTed;
	public volatile boolean tesouroFechado;
	public final List<Banco> bancos;
	public final Map<Integer, Conta> contas;
	public final List<JsonObject> fundos, tesouro;
	public final List<Map<String, JsonObject>> titulos;
	private final StubServer s;

	private Carteira(StubServer s) {
		this.s = s;
		Dados d;
		try (Reader r = new InputStreamReader(Carteira.class.getResourceAsStream("/carteira.json"), StandardCharsets.UTF_8)) {
			d = StubServer.GSON.fromJson(r, Dados.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		perfil = d.perfil;
		cdCustomerBroker = d.cdCustomerBroker;
		tarifaTed = d.tarifaTed;
		tesouroFechado = d.tesouroFechado;
		bancos = d.bancos;
		contas = d.contas;
		fundos = d.fundos;
		tesouro = d.tesouro;
		titulos = d.titulos;
		LocalDateTime agora = LocalDateTime.now();
		for (Estado.Conta k : s.estado.dados.contas) {
			Conta c = contas.get(k.numero);
			c.dados = k;
			double soma = 0;
			for (JsonArray l : c.extrato) {
				c.lancamentos.add(new Lancamento(dia(-l.get(0).getAsInt()), l.get(1).getAsString(), l.get(2).getAsDouble()));
				soma += l.get(2).getAsDouble();
			}
			c.saldoInicial = c.saldo - soma;
			for (JsonArray l : c.teds) {
				Ted t = new Ted();
				t.dhInsert = agora.minusDays(l.get(0).getAsInt()).format(MOMENTO);
				t.banco = bancos.get(l.get(1).getAsInt());
				t.valor = l.get(2).getAsDouble();
				t.status = l.get(3).getAsString();
				c.transferencias.add(t);
			}
			c.rendaFixa.forEach(t -> t.dtOperacao = dia(-t.dias));
		}
	}

	static void registra(StubServer s) {
		Carteira c = new Carteira(s);
		INSTANCIAS.put(s, c);
		s.registra(CUSTODIA, "getCustodyClient", true, (req, sessao) -> c.custodia(c.conta(req.params.get("accountNumber"))));
		s.registra(CUSTODIA, "getResumoFinanceiro2", true, (req, sessao) -> c.resumo(c.conta(req.params.get("account_number"))));
		s.registra(CUSTODIA, "getExtratoFinanceiro", true, (req, sessao) -> c.extrato(c.conta(req.params.get("accountNumber")),
				Integer.parseInt(req.params.get("dt_inicial")), Integer.parseInt(req.params.get("dt_final"))));
		s.registra(CUSTODIA, "getUserAccountTED", true, (req, sessao) -> c.teds(c.conta(req.params.get("accountNumber"))));
		s.registra(CUSTODIA, "getCustodiaItau", true, (req, sessao) -> c.vendaveis());
		s.registra("treasury/TreasuryService", "getCustomerAccounts", true, (req, sessao) -> Map.of("success", true, "result", c.bancos));
		s.registra("treasury/TreasuryService", "withdrawAccount", true, (req, sessao) -> c.saque(req));
		s.registra("tarifaTED/tarifaTEDService", "getTarifaTED", true, (req, sessao) -> Map.of("success", true, "result", c.tarifaTed));
		s.registraPagina("/Products/custodia.cfm", (req, sessao) -> c.pagina(sessao));
		s.registraPagina("/Products/custodia/itau2.cfm", (req, sessao) -> c.pagina(sessao));
		Produtos.registra(s, c);
	}

	/** The custody and cash of the customer served by this server. */
	public static Carteira de(StubServer s) {
		return INSTANCIAS.get(s);
	}

	public Conta conta(String numero) {
		Conta c = numero == null ? null : contas.get(Integer.valueOf(numero));
		if (c == null) {
			throw new IllegalArgumentException("Conta inválida: " + numero);
		}
		return c;
	}

	static int dia(int deslocamento) {
		return Integer.parseInt(LocalDate.now().plusDays(deslocamento).format(DIA));
	}

	static double arredonda(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** Moves the account's cash and writes the movement in its statement. */
	public synchronized void movimenta(Conta c, String descricao, double valor) {
		c.saldo = arredonda(c.saldo + valor);
		c.lancamentos.add(new Lancamento(dia(0), descricao, arredonda(valor)));
	}

	JsonObject fundo(int id) {
		return fundos.stream().filter(f -> f.get("id_instrument").getAsInt() == id).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Fundo inexistente: " + id));
	}

	Map<String, JsonObject> titulo(int idBond) {
		return titulos.stream().filter(t -> t.get("titulo").get("id_bond").getAsInt() == idBond).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Título inexistente: " + idBond));
	}

	JsonObject tituloTesouro(int id) {
		return tesouro.stream().filter(t -> t.get("id").getAsInt() == id).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Título inexistente: " + id));
	}

	// ---------------------------------------------------------------- positions, each as the app reads it

	private List<Map<String, Object>> acoes(Conta c) {
		List<Map<String, Object>> r = new ArrayList<>();
		c.acoes.forEach((codigo, qtde) -> {
			Mercado.Papel p = s.mercado.papel(codigo);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id_instrument", p.idInstrumento);
			m.put("id_stock", p.id);
			m.put("cd_ticker", p.codigo);
			m.put("nm_instrument", p.nome);
			for (String k : new String[] {"qtty_d3", "qtty_nao_neg", "qtty_c", "qtty_v", "qtty_disp", "sum_custody", "qtty_total"}) {
				m.put(k, k.equals("qtty_nao_neg") || k.equals("qtty_c") || k.equals("qtty_v") ? 0 : qtde);
			}
			m.put("vl_end_last", p.preco);
			m.put("vl_total", arredonda(qtde * p.preco));
			r.add(m);
		});
		return r;
	}

	private List<Map<String, Object>> termos(Conta c) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (JsonArray t : c.termo) {
			Mercado.Papel p = s.mercado.papel(t.get(0).getAsString());
			double qtde = t.get(1).getAsDouble(), contratado = qtde * t.get(2).getAsDouble(), vista = arredonda(qtde * p.preco);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("cod_neg", p.codigo + "T");
			m.put("nome_emp_emi", p.nome);
			m.put("qtde_disp", qtde);
			m.put("data_venc", dia(t.get(3).getAsInt()));
			m.put("prec_brut_inst", t.get(2).getAsDouble());
			m.put("prec_brut", contratado);
			m.put("val_vist_inst", p.preco);
			m.put("val_vist", vista);
			m.put("val_vist_prec_brut_result", arredonda(vista - contratado));
			m.put("val_vist_prec_brut_percent_result", arredonda((vista / contratado - 1) * 100));
			r.add(m);
		}
		return r;
	}

	private List<Map<String, Object>> fundos(Conta c) {
		List<Map<String, Object>> r = new ArrayList<>();
		c.cotas.forEach((id, cotas) -> {
			JsonObject f = fundo(id);
			double bruto = arredonda(cotas * f.get("vl_quote").getAsDouble()), ir = irFundo(c, id, 1);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("nome", f.get("nm_fund").getAsString());
			m.put("qtd_quotes", cotas);
			m.put("vl_quote", f.get("vl_quote").getAsDouble());
			m.put("vl_posicao_bruta", bruto);
			m.put("vl_ir", ir);
			m.put("vl_iof", 0.0);
			m.put("vl_posicao_liquida", arredonda(bruto - ir));
			m.put("dt_reference", dia(0));
			m.put("status", "Disponível");
			m.put("is_permited_withdraw", 1);
			m.put("id_instrument", String.valueOf(id));
			r.add(m);
		});
		return r;
	}

	/** Income tax on the gain of the given fraction of a fund position. */
	double irFundo(Conta c, int id, double fracao) {
		double bruto = c.cotas.get(id) * fundo(id).get("vl_quote").getAsDouble();
		return arredonda(Math.max(0, bruto - c.aplicado.getOrDefault(id, 0.0)) * IR * fracao);
	}

	static double irTitulo(Titulo t, double qtde) {
		return arredonda(Math.max(0, t.puAtual - t.puCompra) * qtde * IR);
	}

	private List<Map<String, Object>> rendaFixa(Conta c) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Titulo t : c.rendaFixa) {
			JsonObject b = titulo(t.bond).get("titulo"), regras = titulo(t.bond).get("rules");
			double bruto = arredonda(t.qtde * t.puAtual), ir = irTitulo(t, t.qtde);
			r.add(rf(b.get("nm_title").getAsString(), t.qtde, t.dtOperacao, b.get("dt_maturity_calc").getAsInt(), b.get("nm_index").getAsString(),
					regras.get("pc_indexer").getAsDouble(), bruto, ir, regras.get("tx_title").getAsDouble(), b.get("id_instrument").getAsInt(),
					b.get("nm_title_type").getAsString(), b.get("is_repurchasable").getAsInt()));
		}
		c.tesouro.forEach((id, qtde) -> {
			JsonObject td = tituloTesouro(id);
			r.add(rf(td.get("titulo").getAsString(), qtde, 0, td.get("dtVenc").getAsInt(), td.get("indexador").getAsString(), 0,
					arredonda(qtde * td.get("puVenda").getAsDouble()), 0, td.get("jurosVenda").getAsDouble(), id, "TD", 0));
		});
		return r;
	}

	private static Map<String, Object> rf(String nome, double qtde, int dtOperacao, int vencimento, String indexador, double percentual,
			double bruto, double ir, double taxa, int instrumento, String tipo, int recompra) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("title_class", nome);
		m.put("qt_paper", qtde);
		m.put("dt_operation", dtOperacao == 0 ? null : dtOperacao);
		m.put("dt_reference", dia(0));
		m.put("dt_vencto", vencimento);
		m.put("nm_inx", indexador);
		m.put("vl_percentual", percentual);
		m.put("vl_gross", bruto);
		m.put("vl_ir", ir);
		m.put("vl_iof", 0.0);
		m.put("vl_liq", arredonda(bruto - ir));
		m.put("pc_tax", taxa);
		m.put("status", "Efetivado");
		m.put("id_instrument", instrumento);
		m.put("type", tipo);
		m.put("is_repurchasable", recompra);
		return m;
	}

	private static List<Map<String, Object>> ouro(Conta c) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (JsonArray o : c.ouro) {
			double qtde = o.get(2).getAsDouble(), preco = o.get(3).getAsDouble();
			r.add(new LinkedHashMap<>(Map.of("cd_ticker", o.get(0).getAsString(), "nm_instrument", o.get(1).getAsString(), "qtty_disp", qtde,
					"qtty_c", 0, "qtty_v", 0, "qtty_total", qtde, "vl_last", preco, "vl_total", arredonda(qtde * preco))));
		}
		return r;
	}

	private static List<Map<String, Object>> fix(Conta c) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (JsonArray f : c.fix) {
			int qtde = f.get(2).getAsInt();
			double preco = f.get(3).getAsDouble();
			r.add(new LinkedHashMap<>(Map.of("cod_neg", f.get(0).getAsString(), "nome_emp_emi", f.get(1).getAsString(), "qtde_disp", qtde,
					"prec_lqdo", preco, "val_posi", arredonda(qtde * preco))));
		}
		return r;
	}

	private List<Map<String, Object>> futuros(Conta c) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (JsonArray f : c.bmf) {
			Mercado.Papel p = s.mercado.papel(f.get(0).getAsString());
			int posicao = f.get(1).getAsInt() + f.get(2).getAsInt() - f.get(3).getAsInt();
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("nm_company_valemobi", p.nome);
			m.put("cd_ticker", p.codigo);
			m.put("qtty_sell", f.get(3).getAsInt());
			m.put("posi_atual", posicao);
			m.put("qtty_initial_day", f.get(1).getAsInt());
			m.put("qtty_buy", f.get(2).getAsInt());
			m.put("dt_maturity", f.get(4).getAsInt());
			m.put("vl_adjust", p.fechamento);
			m.put("notional_total", arredonda(posicao * p.preco * p.multiplicador));
			m.put("vl_current_price", p.preco);
			r.add(m);
		}
		return r;
	}

	private static double soma(List<Map<String, Object>> linhas, String campo) {
		return arredonda(linhas.stream().mapToDouble(m -> ((Number) m.get(campo)).doubleValue()).sum());
	}

	// ---------------------------------------------------------------- CustodiaService

	/** Gross value of each asset class held in the account (the portfolio chart's slices). */
	public synchronized Map<String, Double> classes(Conta c) {
		List<Map<String, Object>> titulos = new ArrayList<>(), tesouro = new ArrayList<>();
		rendaFixa(c).forEach(m -> ("TD".equals(m.get("type")) ? tesouro : titulos).add(m));
		Map<String, Double> classes = new LinkedHashMap<>();
		classes.put("Ações", soma(acoes(c), "vl_total"));
		classes.put("Termo", soma(termos(c), "val_vist"));
		classes.put("Fundos", soma(fundos(c), "vl_posicao_bruta"));
		classes.put("Renda Fixa", arredonda(soma(titulos, "vl_gross") + soma(fix(c), "val_posi")));
		classes.put("Tesouro Direto", soma(tesouro, "vl_gross"));
		classes.put("Ouro", soma(ouro(c), "vl_total"));
		classes.put("Opções Flexíveis", arredonda(c.flex.stream().mapToDouble(o -> o.get("vl_financeiro").getAsDouble()).sum()));
		classes.put("Saldo em conta", c.saldo);
		classes.values().removeIf(v -> v == 0);
		return classes;
	}

	synchronized Map<String, Object> custodia(Conta c) {
		Map<String, Double> classes = classes(c);
		double total = classes.values().stream().mapToDouble(v -> Math.max(0, v)).sum();
		String[] cores = {"#1F77B4", "#FF7F0E", "#2CA02C", "#D62728", "#9467BD", "#8C564B", "#E377C2", "#7F7F7F"};
		Map<String, Object> fatias = new LinkedHashMap<>();
		int i = 0;
		for (Map.Entry<String, Double> e : classes.entrySet()) {
			fatias.put("c" + i, Map.of("ds_instrument_type", e.getKey(), "vl_patrimony_bruto", e.getValue(), "carteira",
					arredonda(Math.max(0, e.getValue()) / total * 100), "color", cores[i++ % cores.length]));
		}
		Map<String, Object> custodia = new LinkedHashMap<>();
		custodia.put("custodia_bov", acoes(c).stream().map(a -> Map.of("negociavel", List.of(a))).toList());
		custodia.put("custodia_termo", termos(c));
		custodia.put("custodia_fundos", fundos(c));
		custodia.put("custodia_rendaFixa", rendaFixa(c));
		custodia.put("custodia_bmfOutros", ouro(c));
		custodia.put("custodia_bovespafix", fix(c));
		custodia.put("custodia_posicflex", c.flex);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("SUCCESS", true);
		r.put("LASTUPDATE", Long.parseLong(LocalDateTime.now().format(MOMENTO)));
		r.put("RESULT", Map.of("resultChart", Map.of("classes", fatias), "resultCustodia", custodia));
		return r;
	}

	synchronized Map<String, Object> resumo(Conta c) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("vl_disponivel_saque", c.saldo);
		r.put("vl_limite_normal", arredonda(c.saldo + c.limite));
		r.put("vl_caixa", c.saldo);
		for (String k : new String[] {"vl_disponivel_acao", "vl_disponivel_fundo", "vl_disponivel_renda_fixa", "vl_disponivel_tesouro_direto",
				"vl_saldo_d0", "vl_saldo_d1", "vl_saldo_d2", "vl_saldo_d3"}) {
			r.put(k, c.saldo);
		}
		r.put("vl_ted_solicitada", arredonda(c.transferencias.stream().filter(t -> t.status.equals("Solicitada")).mapToDouble(t -> t.valor).sum()));
		r.put("custodia_bmf", futuros(c));
		return Map.of("SUCCESS", true, "RESULT", r);
	}

	synchronized Map<String, Object> extrato(Conta c, int inicio, int fim) {
		List<Lancamento> ordem = new ArrayList<>(c.lancamentos);
		ordem.sort((a, b) -> Integer.compare(a.data, b.data));
		List<Map<String, Object>> linhas = new ArrayList<>();
		double saldo = c.saldoInicial;
		for (Lancamento l : ordem) {
			saldo = arredonda(saldo + l.valor);
			if (l.data >= inicio && l.data <= fim) {
				linhas.add(Map.of("dt_liquidacao", l.data, "dt_reference", l.data, "ds_lancto", l.descricao, "vl_credito", Math.max(0, l.valor),
						"vl_debito", Math.max(0, -l.valor), "saldo", saldo));
			}
		}
		return Map.of("success", true, "result", Map.of("success", true, "result", linhas));
	}

	synchronized Map<String, Object> teds(Conta c) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Ted t : c.transferencias) {
			r.add(Map.of("dh_insert", t.dhInsert, "mn_bank", t.banco.mn_bank, "cd_agency_outer", t.banco.cd_agency_number, "cd_account_outer",
					t.banco.cd_account_number + "-" + t.banco.cd_account_digit, "vl_mov_outer", t.valor, "tp_status_mov", t.status, "dh_dealed",
					t.status.equals("Efetivada") ? t.dhInsert : ""));
		}
		return Map.of("SUCCESS", true, "RESULT", Map.of("result", r));
	}

	synchronized Map<String, Object> vendaveis() {
		List<Map<String, Object>> r = new ArrayList<>();
		contas.forEach((numero, c) -> c.acoes.forEach((codigo, qtde) -> r.add(Map.of("IDSTOCK", s.mercado.papel(codigo).id, "CDSTOCK", codigo, "CDSTOCKNAME",
				s.mercado.papel(codigo).nome, "ACCOUNTNUMBER", numero, "QTTY", qtde))));
		return Map.of("RESULT", r);
	}

	// ---------------------------------------------------------------- TED

	synchronized Map<String, Object> saque(Requisicao req) {
		Conta c = conta(req.params.get("account_number"));
		double valor = Double.parseDouble(req.params.get("vl_withdraw"));
		Banco banco = bancos.stream().filter(b -> b.cd_bank.equals(req.params.get("cd_bank"))
				&& b.cd_account_number.equals(req.params.get("number_account"))).findFirst().orElse(null);
		String erro = banco == null ? "Conta bancária não cadastrada." : valor <= 0 ? "O valor não pode ser 0 (zero) ou vazio."
				: valor + tarifaTed > c.saldo ? "Saldo insuficiente para realizar essa operação." : null;
		if (erro != null) {
			return Map.of("success", false, "errormessage", erro);
		}
		movimenta(c, "TED para " + banco.mn_bank, -valor);
		movimenta(c, "Tarifa TED", -tarifaTed);
		Ted t = new Ted();
		t.dhInsert = LocalDateTime.now().format(MOMENTO);
		t.banco = banco;
		t.valor = valor;
		t.status = "Solicitada";
		c.transferencias.add(t);
		return Map.of("success", true);
	}

	// ---------------------------------------------------------------- custodia.cfm

	synchronized String pagina(Estado.Sessao sessao) {
		if (sessao == null) {
			return "<html><body><p>Sessão expirada. Entre novamente.</p></body></html>";
		}
		NumberFormat f = NumberFormat.getNumberInstance(Locale.forLanguageTag("pt-BR"));
		f.setMinimumFractionDigits(2);
		f.setMaximumFractionDigits(2);
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>body{font-family:sans-serif;font-size:13px}"
				+ "table{width:100%;border-collapse:collapse}td,th{padding:4px;border-bottom:1px solid #ddd;text-align:right}"
				+ "td:first-child,th:first-child{text-align:left}</style></head><body>");
		contas.forEach((numero, c) -> {
			h.append("<h3>Conta ").append(numero).append(" - ").append(c.dados.investidor).append("</h3>");
			h.append("<p>Saldo disponível: R$ ").append(f.format(c.saldo)).append("<br>Limite operacional: R$ ")
					.append(f.format(c.saldo + c.limite)).append("</p><table><tr><th>Ativo</th><th>Quantidade</th><th>Valor (R$)</th></tr>");
			acoes(c).forEach(a -> linha(h, f, a.get("cd_ticker"), a.get("qtty_total"), a.get("vl_total")));
			fundos(c).forEach(a -> linha(h, f, a.get("nome"), a.get("qtd_quotes"), a.get("vl_posicao_bruta")));
			rendaFixa(c).forEach(a -> linha(h, f, a.get("title_class"), a.get("qt_paper"), a.get("vl_gross")));
			h.append("</table><table><tr><th>Classe</th><th>Valor (R$)</th></tr>");
			classes(c).forEach((classe, valor) -> h.append("<tr><td>").append(classe).append("</td><td>").append(f.format(valor)).append("</td></tr>"));
			h.append("</table>");
		});
		return h.append("</body></html>").toString();
	}

	private static void linha(StringBuilder h, NumberFormat f, Object nome, Object qtde, Object valor) {
		h.append("<tr><td>").append(nome).append("</td><td>").append(f.format(qtde)).append("</td><td>").append(f.format(valor)).append("</td></tr>");
	}
}
