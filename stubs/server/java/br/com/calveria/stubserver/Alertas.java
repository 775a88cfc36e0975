// Stand-in for the broker backend's Products/tradeSystem/TradeSystemService.cfc: the customer's price and
// variation alerts (create, list, cancel), watched against the market every half second; an alert whose
// condition is met becomes a notification (Avisos) and, when it was for one hit only, is completed.
package br.com.calveria.stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Alertas {

	public static final String SERVICO = "tradeSystem/TradeSystemService";
	private static final Locale BR = Locale.forLanguageTag("pt-BR");
	private static final Map<StubServer, Alertas> INSTANCIAS = new ConcurrentHashMap<>();

	public static class Alerta {
		public long id;
		public String papel, estrategia, condicao, status = "ACTIVE", criacao;
		public double valor;
		public boolean urgente, umaVez, disparado;
	}

	/** Newest first. */
	public final List<Alerta> alertas = new CopyOnWriteArrayList<>();
	private final Mercado mercado;
	private final Avisos avisos;
	private long proximoId = 40000;

	private Alertas(Mercado mercado, Avisos avisos) {
		this.mercado = mercado;
		this.avisos = avisos;
	}

	public static Alertas de(StubServer s) {
		return INSTANCIAS.get(s);
	}

	static void registra(StubServer s, Avisos avisos) {
		Alertas a = new Alertas(s.mercado, avisos);
		INSTANCIAS.put(s, a);
		s.registra(SERVICO, "getUsersAlerts", true, (req, sessao) -> Map.of("SUCCESS", true, "RESULT", a.lista()));
		s.registra(SERVICO, "createPriceAlertWithJson", true, (req, sessao) -> a.cria(req.params, "price", "Preço", "true"));
		s.registra(SERVICO, "createVariationAlert", true, (req, sessao) -> a.cria(req.params, "variacao", "Variação",
				req.params.getOrDefault("isJustOneHit", "false")));
		s.registra(SERVICO, "cancelAlert", true, (req, sessao) -> a.cancela(req.params.get("idTradeSystem")));
		Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "stubserver-alertas");
			t.setDaemon(true);
			return t;
		}).scheduleAtFixedRate(a::vigia, 500, 500, TimeUnit.MILLISECONDS);
	}

	/** One alert per value/operator pair of "v1[;v2]" and ">=|<=[;...]". */
	private synchronized Object cria(Map<String, String> p, String campoValor, String estrategia, String umaVez) {
		Mercado.Papel papel = p.get("cdStock") == null ? null : mercado.papel(p.get("cdStock"));
		String[] valores = p.getOrDefault(campoValor, "").split(";"), condicoes = p.getOrDefault("direction", "").split(";");
		double[] limites = new double[valores.length];
		if (papel == null) {
			return StubServer.falha("Papel não encontrado: " + p.get("cdStock"));
		}
		if (valores.length != condicoes.length) {
			return StubServer.falha("Informe um valor para cada condição.");
		}
		for (int i = 0; i < valores.length; i++) {
			try {
				limites[i] = Double.parseDouble(valores[i].trim().replace(',', '.'));
			} catch (NumberFormatException e) {
				return StubServer.falha("Valor inválido: " + valores[i]);
			}
			if (!condicoes[i].equals(">=") && !condicoes[i].equals("<=")) {
				return StubServer.falha("Condição inválida: " + condicoes[i]);
			}
		}
		for (int i = 0; i < valores.length; i++) {
			novo(papel.codigo, estrategia, condicoes[i], limites[i], "true".equals(p.get("urgente")), "true".equals(umaVez));
		}
		return Map.of("SUCCESS", true, "RESULT", true);
	}

	/** Adds an active alert for the customer. */
	public synchronized Alerta novo(String papel, String estrategia, String condicao, double valor, boolean urgente, boolean umaVez) {
		Alerta a = new Alerta();
		a.id = ++proximoId;
		a.papel = papel;
		a.estrategia = estrategia;
		a.condicao = condicao;
		a.valor = valor;
		a.urgente = urgente;
		a.umaVez = umaVez;
		a.criacao = Avisos.data(new Date());
		alertas.add(0, a);
		return a;
	}

	private Object cancela(String id) {
		for (Alerta a : alertas) {
			if (String.valueOf(a.id).equals(id) && a.status.equals("ACTIVE")) {
				a.status = "INACTIVE";
				return Map.of("SUCCESS", true);
			}
		}
		return StubServer.falha("Alerta ativo não encontrado: " + id);
	}

	private List<Map<String, Object>> lista() {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Alerta a : alertas) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("IDTRADESYSTEM", a.id);
			m.put("IDSTOCK", mercado.papel(a.papel).id);
			m.put("CDSTOCK", a.papel);
			m.put("DSSTRATEGY", a.estrategia);
			m.put("CONDITION", a.condicao);
			m.put("VALUE", a.valor);
			m.put("CDSTATUS", a.status);
			m.put("DSSTATUS", a.status.equals("ACTIVE") ? "Ativa" : a.status.equals("COMPLETED") ? "Completada" : "Inativa");
			m.put("CDTYPE", "MOB");
			m.put("DSTYPE", "Mobile");
			m.put("CDSTRATEGYPERIOD", "D");
			m.put("DHINSERT", Long.parseLong(a.criacao));
			m.put("ISJUSTONEHIT", String.valueOf(a.umaVez));
			m.put("IDMENU", 0);
			m.put("SEQMENU", 0);
			r.add(m);
		}
		return r;
	}

	/** Fires each active alert when its condition becomes true. */
	private void vigia() {
		for (Alerta a : alertas) {
			Mercado.Papel p = mercado.papel(a.papel);
			double atual = a.estrategia.equals("Preço") ? p.preco : (p.preco / p.fechamento - 1) * 100;
			boolean atingido = a.condicao.equals(">=") ? atual >= a.valor : atual <= a.valor;
			if (!a.status.equals("ACTIVE") || atingido == a.disparado) {
				continue;
			}
			a.disparado = atingido;
			if (atingido) {
				a.status = a.umaVez ? "COMPLETED" : a.status;
				String unidade = a.estrategia.equals("Preço") ? "R$ %.2f" : "%.2f%%";
				avisos.novo(a.urgente ? 1 : 3, 2, "Alerta de " + a.estrategia.toLowerCase(BR) + ": " + a.papel, String.format(BR,
						"%s atingiu " + unidade + " (alerta %s " + unidade + ").", a.papel, atual, a.condicao, a.valor));
			}
		}
	}
}
