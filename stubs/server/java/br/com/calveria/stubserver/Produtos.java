// Stand-in for the broker backend's product services over the demo customer's custody (Carteira): funds
// (distFundos/DistFundosService.cfc, fundos/open_termo.cfm), fixed income (rendaFixa/RendaFixaService.cfc,
// rendaFixa/open_document.cfm), Tesouro Direto (tesouroDireto/TesouroDiretoService.cfc) and
// userAccount/UserAccountService.cfc. Purchases and redemptions move the cash and the positions.
package br.com.calveria.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Produtos {

	public static final String FUNDOS = "distFundos/DistFundosService", RENDA_FIXA = "rendaFixa/RendaFixaService",
			TESOURO = "tesouroDireto/TesouroDiretoService";
	private static final String SENHA_INVALIDA = "Usuário ou senha inválidos. Tente novamente.";
	private static final double TAXA_CBLC = 0.0025, TAXA_AGENTE = 0.001;

	private final Carteira c;
	/** The CPF each session chose for Tesouro Direto (setCpfInSession). */
	private final Map<String, String> cpfs = new ConcurrentHashMap<>();
	/** Tesouro Direto titles whose suitability warning each investor confirmed. */
	private final Set<String> cienciasTesouro = new HashSet<>();

	private Produtos(Carteira c) {
		this.c = c;
	}

	static void registra(StubServer s, Carteira carteira) {
		Produtos p = new Produtos(carteira);
		s.registra(FUNDOS, "getFundosWithoutGestorWithClass", true, (req, sessao) -> Map.of("success", true, "result", carteira.fundos));
		s.registra(FUNDOS, "getDateForOperation", true, (req, sessao) -> p.dadosOperacao(req));
		s.registra(FUNDOS, "getAlertAccountAndTargetGroup", true, (req, sessao) -> Map.of("result",
				publico(carteira.fundo(inteiro(req, "id_instrument")).get("id_target_group").getAsString())));
		s.registra(FUNDOS, "getSaldoDisponivelDistFundos", true, (req, sessao) -> Map.of("result", carteira.conta(req.params.get("account_number")).saldo));
		s.registra(FUNDOS, "acceptTerms", true, (req, sessao) -> p.aceitaTermoFundo(req, sessao));
		s.registra(FUNDOS, "newApplication", true, (req, sessao) -> p.aplica(req));
		s.registra(FUNDOS, "newWithdraw", true, (req, sessao) -> p.resgata(req));
		s.registraPagina("/Products/fundos/open_termo.cfm", (req, sessao) -> {
			JsonObject f = carteira.fundo(inteiro(req, "id_instrument"));
			return Pdf.documento("Termo de Adesão - " + f.get("nm_fund").getAsString(), "Gestor: " + f.get("name_manager").getAsString(),
					"Taxa de administração: " + f.get("vl_tax_adm").getAsDouble() + "% a.a.", "Declaro ter lido o regulamento do fundo.");
		});
		s.registra(RENDA_FIXA, "getListBondTitleHomeBroker", true, (req, sessao) -> p.titulos());
		s.registra(RENDA_FIXA, "getBondTitleTerm", true, (req, sessao) -> p.termoTitulo(req));
		s.registra(RENDA_FIXA, "acceptTerm", true, (req, sessao) -> p.aceitaTermoTitulo(req, sessao));
		s.registra(RENDA_FIXA, "getSaldoDisponivelRendaFixa", true, (req, sessao) -> Map.of("result", carteira.conta(req.params.get("account_number")).saldo));
		s.registra(RENDA_FIXA, "createBondOperation", true, (req, sessao) -> "W".equals(req.params.get("side")) ? p.vendeTitulo(req) : p.compraTitulo(req));
		s.registra(RENDA_FIXA, "getRendaFixaCustody", true, (req, sessao) -> p.custodiaRendaFixa(req.params.get("cod_cli") + req.params.get("dig_cli")));
		s.registraPagina("/Products/rendaFixa/open_document.cfm", (req, sessao) -> {
			Map<String, JsonObject> t = carteira.titulo(inteiro(req, "id_bond"));
			return Pdf.documento(t.get("termo").get("ds_document").getAsString(), t.get("titulo").get("nm_title").getAsString() + " - "
					+ t.get("titulo").get("nm_issuer").getAsString(), "Declaro estar ciente dos riscos do investimento.");
		});
		s.registra("userAccount/UserAccountService", "getCnpjCpfById", true, (req, sessao) -> Map.of("SUCCESS", true, "RESULT",
				Map.of("cnpj_cpf", sessao.cliente.usuario, "cd_customer_broker", carteira.cdCustomerBroker)));
		s.registra(TESOURO, "setCpfInSession", true, (req, sessao) -> p.guardaCpf(req, sessao));
		s.registra(TESOURO, "getMarketStatus", true, (req, sessao) -> Map.of("success", true, "RESULT", Map.of("marketClosed", carteira.tesouroFechado)));
		s.registra(TESOURO, "getTitles", true, (req, sessao) -> p.titulosTesouro(sessao));
		s.registra(TESOURO, "calcTaxaSimple", true, (req, sessao) -> p.taxas(req));
		s.registra(TESOURO, "validSuitabilityPermissionTD", true, (req, sessao) -> p.suitability(req));
		s.registra(TESOURO, "buyTitleSimple", true, (req, sessao) -> p.negociaTesouro(req, sessao, 1));
		s.registra(TESOURO, "sellTitleSimple", true, (req, sessao) -> p.negociaTesouro(req, sessao, -1));
	}

	private static int inteiro(Requisicao req, String nome) {
		return (int) Double.parseDouble(req.params.get(nome));
	}

	private static double numero(Requisicao req, String nome) {
		return Double.parseDouble(req.params.get(nome));
	}

	private static Map<String, Object> erro(String mensagem) {
		return Map.of("success", false, "errormessage", mensagem);
	}

	private static boolean ciente(Requisicao req) {
		String info = req.params.get("agreeInfo");
		return info != null && JsonParser.parseString(info).getAsJsonObject().get("flagCienciaRisco").getAsBoolean();
	}

	private static String publico(String grupo) {
		return switch (grupo) {
		case "QUA" -> "Este fundo é destinado a investidores qualificados. Ao prosseguir, você declara ser investidor qualificado.";
		case "PRO" -> "Este fundo é destinado a investidores profissionais. Ao prosseguir, você declara ser investidor profissional.";
		default -> "";
		};
	}

	/** First date on which an order sent now is taken: today, or the next weekday. */
	private static LocalDate dataOperacao() {
		LocalDate d = LocalDate.now();
		while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
			d = d.plusDays(1);
		}
		return d;
	}

	private Map<String, Object> suitability(String produto) {
		return Map.of("success", false, "errorcode", 210, "errormessage", Map.of("linkImage", "imagens/perfil_conservador.png", "mensagemPerfil",
				"Este produto não é adequado ao seu perfil de investidor (" + c.perfil.descricao + "). Deseja prosseguir mesmo assim?", "securityType", produto));
	}

	// ---------------------------------------------------------------- funds

	private Object dadosOperacao(Requisicao req) {
		synchronized (c) {
			int id = inteiro(req, "id_instrument");
			JsonObject f = c.fundo(id);
			Carteira.Conta conta = c.conta(req.params.get("account_number"));
			List<Map<String, Object>> posicoes = new ArrayList<>();
			conta.cotas.forEach((fundo, cotas) -> posicoes.add(Map.of("id_instrument", fundo, "vl_certificate_now",
					Carteira.arredonda(cotas * c.fundo(fundo).get("vl_quote").getAsDouble()))));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("date", Integer.parseInt(dataOperacao().format(DateTimeFormatter.BASIC_ISO_DATE)));
			r.put("acceptance", conta.termosFundos.contains(id));
			r.put("acceptance_term_qualified", true);
			r.put("acceptance_term_risk", true);
			r.put("termo", Map.of("seq", id * 10 + 1, "cd_person_type", "F"));
			r.put("fund_info", Map.of("vl_min_apli_ini", f.get("vl_min_apli_ini"), "vl_min_apli_adc", f.get("vl_min_apli_adc"), "hh_end_work",
					f.get("hh_end_work"), "vl_min_withdraw", f.get("vl_min_withdraw")));
			r.put("resgate_fund_info", posicoes);
			return r;
		}
	}

	private Object aceitaTermoFundo(Requisicao req, Estado.Sessao sessao) {
		int id = inteiro(req, "id_instrument");
		if (!sessao.cliente.senha.equals(req.params.get("password"))) {
			return erro(SENHA_INVALIDA);
		}
		if (inteiro(req, "seq") != id * 10 + 1) {
			return erro("Termo de adesão inválido.");
		}
		synchronized (c) {
			c.contas.values().stream().filter(k -> k.dados.idInvestidor == inteiro(req, "id_investor")).forEach(k -> k.termosFundos.add(id));
		}
		return Map.of("success", true);
	}

	private Object aplica(Requisicao req) {
		synchronized (c) {
			int id = inteiro(req, "id_instrument");
			JsonObject f = c.fundo(id);
			Carteira.Conta conta = c.conta(req.params.get("account"));
			double valor = numero(req, "value"), minimo = f.get(conta.cotas.containsKey(id) ? "vl_min_apli_adc" : "vl_min_apli_ini").getAsDouble();
			String data = req.params.get("dt");
			if (!conta.termosFundos.contains(id)) {
				return erro("O termo de adesão do fundo não foi aceito.");
			}
			if (valor < minimo) {
				return erro("O valor mínimo de aplicação neste fundo é R$ " + String.format("%.2f", minimo).replace('.', ',') + ".");
			}
			if (valor > conta.saldo) {
				return erro("Saldo insuficiente para realizar essa operação.");
			}
			if (f.get("risk_level").getAsInt() > c.perfil.nivel && !ciente(req)) {
				return suitability(f.get("nm_fund").getAsString());
			}
			Object anteriores = anteriores(req, conta, id, 'A', data);
			if (anteriores != null) {
				return anteriores;
			}
			c.movimenta(conta, "Aplicação " + f.get("nm_fund_nickname").getAsString(), -valor);
			conta.cotas.merge(id, valor / f.get("vl_quote").getAsDouble(), Double::sum);
			conta.aplicado.merge(id, valor, Double::sum);
			conta.ordensFundos.add(new Carteira.OrdemFundo(id, 'A', data, valor));
			return Map.of("success", true);
		}
	}

	/** The "orders already sent for this fund and date" answer, unless the user chose to go on. */
	private static Object anteriores(Requisicao req, Carteira.Conta conta, int id, char tipo, String data) {
		List<Carteira.OrdemFundo> mesmas = conta.ordensFundos.stream().filter(o -> o.fundo() == id && o.tipo() == tipo && o.data().equals(data)).toList();
		if (mesmas.isEmpty() || "true".equals(req.params.get("skipMultiOrderVerification"))) {
			return null;
		}
		return Map.of("success", false, "detail", "hasPreviousOperations", "errormessage",
				StubServer.GSON.toJson(Map.of("quantity", mesmas.size(), "vl_sum", mesmas.stream().mapToDouble(Carteira.OrdemFundo::valor).sum())));
	}

	private Object resgata(Requisicao req) {
		synchronized (c) {
			int id = inteiro(req, "id_instrument");
			JsonObject f = c.fundo(id);
			Carteira.Conta conta = c.conta(req.params.get("account"));
			double valor = numero(req, "value"), bruto = conta.cotas.containsKey(id) ? conta.cotas.get(id) * f.get("vl_quote").getAsDouble() : 0;
			boolean total = "true".equals(req.params.get("is_total_withdraw"));
			String data = req.params.get("dt_operation");
			if (valor <= 0 || valor > Carteira.arredonda(bruto)) {
				return erro("Valor indisponível para resgate. Disponível: R$ " + String.format("%.2f", bruto).replace('.', ',') + ".");
			}
			if (!total && valor < f.get("vl_min_withdraw").getAsDouble()) {
				return erro("O valor mínimo de resgate neste fundo é R$ " + String.format("%.2f", f.get("vl_min_withdraw").getAsDouble()).replace('.', ',') + ".");
			}
			Object anteriores = anteriores(req, conta, id, 'R', data);
			if (anteriores != null) {
				return anteriores;
			}
			double fracao = total ? 1 : valor / bruto, ir = c.irFundo(conta, id, fracao);
			c.movimenta(conta, "Resgate " + f.get("nm_fund_nickname").getAsString(), Carteira.arredonda(valor - ir));
			if (total) {
				conta.cotas.remove(id);
				conta.aplicado.remove(id);
			} else {
				conta.cotas.put(id, conta.cotas.get(id) * (1 - fracao));
				conta.aplicado.put(id, conta.aplicado.getOrDefault(id, 0.0) * (1 - fracao));
			}
			conta.ordensFundos.add(new Carteira.OrdemFundo(id, 'R', data, valor));
			return Map.of("success", true);
		}
	}

	// ---------------------------------------------------------------- fixed income

	private Object titulos() {
		synchronized (c) {
			List<Map<String, Object>> r = new ArrayList<>();
			c.titulos.forEach(t -> r.add(Map.of("titulo", List.of(t.get("titulo")), "rules", List.of(t.get("rules")))));
			return Map.of("success", true, "result", r);
		}
	}

	private Object termoTitulo(Requisicao req) {
		synchronized (c) {
			int bond = inteiro(req, "id_bond");
			return Map.of("success", true, "result", Map.of("has_accepted", c.conta(req.params.get("vl_account")).termosTitulos.contains(bond),
					"termo", c.titulo(bond).get("termo")));
		}
	}

	private Object aceitaTermoTitulo(Requisicao req, Estado.Sessao sessao) {
		int bond = inteiro(req, "id_bond");
		if (!sessao.cliente.senha.equals(req.params.get("password"))) {
			return erro("Senha inválida.");
		}
		if (!c.titulo(bond).get("termo").get("seq_document").getAsString().equals(req.params.get("seq_document"))) {
			return erro("Documento inválido.");
		}
		synchronized (c) {
			c.conta(req.params.get("vl_account")).termosTitulos.add(bond);
		}
		return Map.of("success", true);
	}

	private Object compraTitulo(Requisicao req) {
		synchronized (c) {
			int bond = inteiro(req, "id_bond");
			JsonObject t = c.titulo(bond).get("titulo");
			Carteira.Conta conta = c.conta(req.params.get("account_number"));
			int qtde = inteiro(req, "qtd_solicited");
			double pu = t.get("vl_pu").getAsDouble(), valor = numero(req, "vl_solicited");
			String falha = !conta.termosTitulos.contains(bond) ? "O termo de adesão do título não foi aceito."
					: qtde <= 0 || Math.abs(qtde * pu - valor) > 0.005 ? "O valor deve ser múltiplo do preço unitário."
					: valor < t.get("vl_initial_application").getAsDouble() ? "Valor abaixo da aplicação mínima."
					: qtde > t.get("qt_available_virtual").getAsInt() ? "Quantidade indisponível."
					: valor > conta.saldo ? "Saldo insuficiente para realizar essa operação." : null;
			if (falha != null) {
				return erro(falha);
			}
			c.movimenta(conta, "Aplicação " + t.get("nm_title").getAsString(), -valor);
			t.addProperty("qt_available_virtual", t.get("qt_available_virtual").getAsInt() - qtde);
			Carteira.Titulo p = new Carteira.Titulo();
			p.bond = bond;
			p.qtde = qtde;
			p.puCompra = p.puAtual = pu;
			p.dtOperacao = Carteira.dia(0);
			conta.rendaFixa.add(p);
			return Map.of("success", true);
		}
	}

	private Object vendeTitulo(Requisicao req) {
		synchronized (c) {
			int instrumento = inteiro(req, "id_instrument");
			Carteira.Conta conta = c.conta(req.params.get("account_number"));
			double qtde = numero(req, "qtd_solicited");
			Carteira.Titulo p = conta.rendaFixa.stream().filter(t -> c.titulo(t.bond).get("titulo").get("id_instrument").getAsInt() == instrumento)
					.findFirst().orElse(null);
			JsonObject t = p == null ? null : c.titulo(p.bond).get("titulo");
			String falha = p == null ? "Posição inexistente." : t.get("is_repurchasable").getAsInt() != 1 ? "Título sem recompra."
					: qtde <= 0 || qtde > p.qtde ? "Quantidade superior à disponível." : null;
			if (falha != null) {
				return erro(falha);
			}
			c.movimenta(conta, "Resgate " + t.get("nm_title").getAsString(), Carteira.arredonda(qtde * p.puAtual - Carteira.irTitulo(p, qtde)));
			t.addProperty("qt_available_virtual", t.get("qt_available_virtual").getAsInt() + (int) qtde);
			p.qtde -= qtde;
			if (p.qtde == 0) {
				conta.rendaFixa.remove(p);
			}
			return Map.of("success", true);
		}
	}

	private Object custodiaRendaFixa(String numero) {
		synchronized (c) {
			List<Map<String, Object>> r = new ArrayList<>();
			for (Carteira.Titulo p : c.conta(numero).rendaFixa) {
				JsonObject t = c.titulo(p.bond).get("titulo");
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id_bond", p.bond);
				m.put("id_instrument", t.get("id_instrument").getAsInt());
				m.put("id_issuer", t.get("id_issuer").getAsInt());
				m.put("nm_issuer", t.get("nm_issuer").getAsString());
				m.put("nm_title", t.get("nm_title").getAsString());
				m.put("qt_paper", p.qtde);
				m.put("vl_pu_ope", p.puCompra);
				m.put("vl_pu_ope_2", p.puAtual);
				m.put("vl_ir", Carteira.irTitulo(p, p.qtde));
				m.put("vl_iof", 0.0);
				m.put("vl_gross", Carteira.arredonda(p.qtde * p.puAtual));
				m.put("is_repurchasable", t.get("is_repurchasable").getAsInt());
				m.put("dt_vencto", t.get("dt_maturity_calc").getAsString());
				r.add(m);
			}
			return Map.of("success", true, "result", r);
		}
	}

	// ---------------------------------------------------------------- Tesouro Direto

	private Object guardaCpf(Requisicao req, Estado.Sessao sessao) {
		if (!sessao.cliente.usuario.equals(req.params.get("cpf"))) {
			return erro("CPF não pertence ao usuário.");
		}
		cpfs.put(sessao.token, req.params.get("cpf"));
		return Map.of("success", true);
	}

	/** The account that holds the customer's Tesouro Direto titles: her first Bovespa account. */
	private Carteira.Conta contaTesouro() {
		return c.contas.values().stream().filter(k -> k.dados.bolsas.contains("BOV")).findFirst().orElseThrow();
	}

	private Object titulosTesouro(Estado.Sessao sessao) {
		if (!cpfs.containsKey(sessao.token)) {
			return Map.of("SUCCESS", false, "MESSAGE", "CPF não informado.");
		}
		synchronized (c) {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject td : c.tesouro) {
				JsonObject t = td.deepCopy();
				t.addProperty("qtty", contaTesouro().tesouro.getOrDefault(td.get("id").getAsInt(), 0.0));
				t.addProperty("selected", false);
				t.addProperty("agendamento", false);
				r.add(t);
			}
			return Map.of("SUCCESS", true, "RESULT", r);
		}
	}

	private double[] taxas(JsonObject td, double qtde, int lado) {
		double valor = qtde * td.get(lado > 0 ? "pu" : "puVenda").getAsDouble();
		return new double[] {Carteira.arredonda(valor), Carteira.arredonda(valor * TAXA_AGENTE), Carteira.arredonda(valor * TAXA_CBLC)};
	}

	private Object taxas(Requisicao req) {
		double[] t = taxas(c.tituloTesouro(inteiro(req, "titleCode")), numero(req, "qtty"), "buy".equals(req.params.get("side")) ? 1 : -1);
		return Map.of("success", true, "result", Map.of("success", true, "result",
				List.of(Map.of("taxaAC", 0.0, "taxaAgent", t[1], "taxaBroker", 0.0, "taxaCBLC", t[2]))));
	}

	private Object suitability(Requisicao req) {
		JsonObject td = c.tituloTesouro(inteiro(req, "titleCode"));
		String chave = req.params.get("account") + "/" + td.get("id").getAsInt();
		synchronized (c) {
			if (ciente(req)) {
				cienciasTesouro.add(chave);
			}
			if (td.get("risco").getAsInt() > c.perfil.nivel && !cienciasTesouro.contains(chave)) {
				return Map.of("success", false, "errormessage", Map.of("mensagemPerfil", "O título " + td.get("titulo").getAsString()
						+ " não é adequado ao seu perfil de investidor (" + c.perfil.descricao + "). Deseja confirmar a operação?"));
			}
		}
		return Map.of("success", true);
	}

	private Object negociaTesouro(Requisicao req, Estado.Sessao sessao, int lado) {
		synchronized (c) {
			JsonObject td = c.tituloTesouro(inteiro(req, "titleCode"));
			int id = td.get("id").getAsInt();
			Carteira.Conta conta = contaTesouro();
			double qtde = numero(req, "qtty"), posicao = conta.tesouro.getOrDefault(id, 0.0);
			double[] t = taxas(td, qtde, lado);
			double liquido = lado > 0 ? -(t[0] + t[1] + t[2]) : t[0] - t[1] - t[2];
			String falha = !req.params.get("cpf").equals(cpfs.get(sessao.token)) || !c.cdCustomerBroker.equals(req.params.get("cd_customer"))
					? "Cliente não identificado." : qtde < 0.01 || Math.abs(qtde * 100 - Math.round(qtde * 100)) > 1e-6 ? "Quantidade inválida."
					: !td.get(lado > 0 ? "buyEnabled" : "sellEnabled").getAsBoolean() ? "Título indisponível para esta operação."
					: lado < 0 && qtde > posicao + 1e-9 ? "Quantidade superior ao saldo disponível do título."
					: lado > 0 && -liquido > conta.saldo ? "Saldo insuficiente para realizar essa operação." : null;
			if (falha != null) {
				return erro(falha);
			}
			c.movimenta(conta, (lado > 0 ? "Compra " : "Venda ") + td.get("titulo").getAsString(), liquido);
			double nova = Math.round((posicao + lado * qtde) * 100) / 100.0;
			if (nova == 0) {
				conta.tesouro.remove(id);
			} else {
				conta.tesouro.put(id, nova);
			}
			return Map.of("success", true);
		}
	}
}
