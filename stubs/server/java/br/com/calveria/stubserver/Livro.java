// Stand-in for the broker backend's detailed book and broker statistics: the COMMAND push items BOOK=<code> and
// BMF.BOOK=<code> (each of Mercado's five price levels split into offers of the brokers) and
// Products/brokerage/BrokerageService.cfc getAllBrokerageWithJson / getBrokerageTop (each session's trades shared
// among the brokers, seeded by paper and date, today's following the live quote).
package br.com.calveria.stubserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class Livro {

	public static class Corretora {
		public final int id;
		public final String mnemonico, razaoSocial, nome;

		Corretora(List<Object> a) {
			id = ((Number) a.get(0)).intValue();
			mnemonico = (String) a.get(1);
			razaoSocial = (String) a.get(2);
			nome = (String) a.get(3);
		}
	}

	/** A broker's buys and sells of a paper in some sessions. */
	static class Posicao {
		final Corretora corretora;
		long qCompra, qVenda, nCompra, nVenda;
		double vCompra, vVenda;

		Posicao(Corretora c) {
			corretora = c;
		}

		double liquido() {
			return vCompra - vVenda;
		}
	}

	private final Mercado mercado;
	private final Push push;
	private final Historico historico;
	final List<Corretora> corretoras;
	private final Map<String, Map<String, Map<String, String>>> publicados = new HashMap<>();
	private final AtomicLong unico = new AtomicLong(1);

	Livro(StubServer s, Historico historico, List<Corretora> corretoras) {
		mercado = s.mercado;
		push = s.push;
		this.historico = historico;
		this.corretoras = corretoras;
		push.fonte("BOOK=", this::snapshot);
		push.fonte("BMF.BOOK=", this::snapshot);
		s.registra("brokerage/BrokerageService", "getAllBrokerageWithJson", true, (req, sessao) -> {
			List<Object> r = new ArrayList<>();
			corretoras.forEach(c -> r.add(Arrays.asList(c.id, c.mnemonico, c.razaoSocial, c.nome)));
			return Arrays.asList(r, true);
		});
		s.registra("brokerage/BrokerageService", "getBrokerageTop", true, (req, sessao) -> ranking(req));
	}

	/** Rows last sent for the item (called by Push under its lock). */
	private List<Map<String, String>> snapshot(String item) {
		return new ArrayList<>(publicados.computeIfAbsent(item, i -> ofertas(i, Map.of())).values());
	}

	/** Sends the offers that left and came into every book item since the last look. */
	void acompanha() {
		synchronized (push) {
			for (Map.Entry<String, Map<String, Map<String, String>>> e : publicados.entrySet()) {
				Map<String, Map<String, String>> antes = e.getValue(), agora = ofertas(e.getKey(), antes);
				for (String chave : antes.keySet()) {
					if (!agora.containsKey(chave)) {
						Map<String, String> apaga = new HashMap<>();
						apaga.put("key", chave);
						apaga.put("command", "DELETE");
						push.publish(e.getKey(), apaga);
					}
				}
				agora.forEach((chave, linha) -> {
					if (!antes.containsKey(chave)) {
						push.publish(e.getKey(), linha);
					}
				});
				e.setValue(agora);
			}
		}
	}

	/** The offers of the item's paper now; an offer already sent keeps its id and time. */
	private Map<String, Map<String, String>> ofertas(String item, Map<String, Map<String, String>> antes) {
		Map<String, Map<String, String>> r = new LinkedHashMap<>();
		Mercado.Papel p = mercado.papel(item.substring(item.indexOf('=') + 1));
		if (p == null || p.segmento == Mercado.SEGMENTO_INDICE) {
			return r;
		}
		String hora = new SimpleDateFormat("HHmmss").format(new Date());
		synchronized (mercado) {
			for (int i = 0; i < 5; i++) {
				nivel(p, "A", p.preco - p.tick() * (i + 1), p.qCompra[i], i, hora, antes, r);
				nivel(p, "V", p.preco + p.tick() * (i + 1), p.qVenda[i], i, hora, antes, r);
			}
		}
		return r;
	}

	private void nivel(Mercado.Papel p, String sentido, double preco, long qtde, int nivel, String hora,
			Map<String, Map<String, String>> antes, Map<String, Map<String, String>> r) {
		long ticks = Math.round(preco / p.tick()), lotes = qtde / p.lote;
		Random a = new Random(Objects.hash(p.codigo, sentido, ticks, qtde));
		int n = 1 + a.nextInt((int) Math.max(1, Math.min(4, lotes)));
		for (int j = 0; j < n; j++) {
			long parte = j == n - 1 ? lotes : 1 + a.nextInt((int) Math.max(1, lotes - (n - 1 - j)) / 2 + 1);
			lotes -= parte;
			Corretora c = corretoras.get(a.nextInt(corretoras.size()));
			String chave = sentido + ticks + "." + j + "." + parte * p.lote;
			Map<String, String> velha = antes.get(chave), linha = new HashMap<>();
			linha.put("key", chave);
			linha.put("command", "ADD");
			linha.put("sentido", sentido);
			linha.put("qtde", String.valueOf(parte * p.lote));
			linha.put("preco", String.format(Locale.US, "%." + p.decimais + "f", preco));
			linha.put("nome_corretora", c.nome);
			linha.put("mnemonic", c.mnemonico);
			linha.put("id_corretora_valemobi", String.valueOf(c.id));
			linha.put("posicao_original", String.valueOf(nivel * 10 + j));
			linha.put("timestamp", velha == null ? hora : velha.get("timestamp"));
			linha.put("id_unico", velha == null ? String.valueOf(unico.getAndIncrement()) : velha.get("id_unico"));
			r.put(chave, linha);
		}
	}

	/** Buying pressure of the five levels, from -100 (only sellers) to 100 (only buyers). */
	void campos(Mercado.Papel p, Map<String, String> c) {
		if (p.segmento != Mercado.SEGMENTO_INDICE) {
			long compra = Arrays.stream(p.qCompra).sum(), venda = Arrays.stream(p.qVenda).sum();
			c.put("relatorio_forca_compra", String.valueOf(Math.round(100.0 * (compra - venda) / Math.max(1, compra + venda))));
		}
	}

	/** Each broker's share of the session's trades. */
	List<Posicao> sessao(Mercado.Papel p, Historico.Barra dia) {
		Random r = new Random(p.codigo.hashCode() * 17L + dia.data.toEpochDay());
		int n = corretoras.size();
		double[] qc = pesos(r, n), qv = pesos(r, n), vc = pesos(r, qc), vv = pesos(r, qv);
		List<Posicao> lista = new ArrayList<>();
		long restoC = dia.qtde, restoV = dia.qtde;
		for (int i = 0; i < n; i++) {
			Posicao x = new Posicao(corretoras.get(i));
			x.qCompra = i == n - 1 ? restoC : Math.round(dia.qtde * qc[i] / p.lote) * p.lote;
			x.qVenda = i == n - 1 ? restoV : Math.round(dia.qtde * qv[i] / p.lote) * p.lote;
			restoC -= x.qCompra;
			restoV -= x.qVenda;
			x.vCompra = dia.volume * vc[i];
			x.vVenda = dia.volume * vv[i];
			x.nCompra = Math.round(dia.negocios * qc[i]);
			x.nVenda = Math.round(dia.negocios * qv[i]);
			lista.add(x);
		}
		return lista;
	}

	private static double[] pesos(Random r, int n) {
		double[] w = new double[n];
		for (int i = 0; i < n; i++) {
			w[i] = Math.exp(1.2 * r.nextGaussian());
		}
		return normaliza(w);
	}

	/** Weights close to the given ones, so that each broker's average price differs a little. */
	private static double[] pesos(Random r, double[] base) {
		double[] w = new double[base.length];
		for (int i = 0; i < w.length; i++) {
			w[i] = base[i] * (1 + 0.004 * r.nextGaussian());
		}
		return normaliza(w);
	}

	private static double[] normaliza(double[] w) {
		double soma = Arrays.stream(w).sum();
		for (int i = 0; i < w.length; i++) {
			w[i] /= soma;
		}
		return w;
	}

	private Object ranking(Requisicao req) {
		Mercado.Papel p = mercado.papel(req.params.getOrDefault("papel", ""));
		if (p == null) {
			return StubServer.falha("Papel não encontrado");
		}
		int limite = Integer.parseInt(req.params.getOrDefault("limit", "5")), tipo = Integer.parseInt(req.params.getOrDefault("tipo", "1"));
		List<Historico.Barra> dias = new ArrayList<>();
		String ini = req.params.get("dt_inicio"), fim = req.params.get("dt_fim");
		if (ini == null) {
			dias.add(historico.diaHoje(p));
		} else {
			LocalDate de = LocalDate.parse(ini, DateTimeFormatter.BASIC_ISO_DATE), ate = LocalDate.parse(fim, DateTimeFormatter.BASIC_ISO_DATE);
			historico.sessoes(p, Historico.DIAS).stream().filter(b -> !b.data.isBefore(de) && !b.data.isAfter(ate)).forEach(dias::add);
		}
		Map<Integer, Posicao> soma = new LinkedHashMap<>();
		double volume = 0;
		for (Historico.Barra dia : dias) {
			volume += dia.volume;
			for (Posicao x : sessao(p, dia)) {
				Posicao t = soma.computeIfAbsent(x.corretora.id, k -> new Posicao(x.corretora));
				t.qCompra += x.qCompra;
				t.qVenda += x.qVenda;
				t.vCompra += x.vCompra;
				t.vVenda += x.vVenda;
				t.nCompra += x.nCompra;
				t.nVenda += x.nVenda;
			}
		}
		Comparator<Posicao> ordem = tipo == 1 ? Comparator.comparingDouble(x -> -x.vCompra) : tipo == 2 ? Comparator.comparingDouble(x -> -x.vVenda)
				: tipo == 3 ? Comparator.comparingDouble(x -> -x.liquido()) : Comparator.comparingDouble(Posicao::liquido);
		double ultimo;
		synchronized (mercado) {
			ultimo = p.preco;
		}
		List<Object> linhas = new ArrayList<>();
		String referencia = fim != null ? fim : LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		for (Posicao x : soma.values().stream().filter(x -> tipo < 3 || (tipo == 3) == x.liquido() > 0).sorted(ordem).limit(limite).toList()) {
			Map<String, Object> l = new LinkedHashMap<>();
			l.put("ID_BROKERAGE", x.corretora.id);
			l.put("ID_STOCK", p.id);
			l.put("DT_REFERENCE", Integer.valueOf(referencia));
			l.put("VL_BUUY", valor(x.vCompra));
			l.put("VL_SELL", valor(x.vVenda));
			l.put("VL_NET", valor(x.liquido()));
			l.put("VL_TOTAL", valor(x.vCompra + x.vVenda));
			l.put("QTTY_SHARES_BUY", String.valueOf(x.qCompra));
			l.put("QTTY_SHARES_SELL", String.valueOf(x.qVenda));
			l.put("QTTY_SHARES_NET", String.valueOf(x.qCompra - x.qVenda));
			l.put("QTTY_TRADES_BUY", String.valueOf(x.nCompra));
			l.put("QTTY_TRADES_SELL", String.valueOf(x.nVenda));
			l.put("QTTY_TRADES_NET", String.valueOf(x.nCompra - x.nVenda));
			l.put("VL_AVG_PRICE_BUY", preco(x.vCompra, x.qCompra * p.multiplicador));
			l.put("VL_AVG_PRICE_SELL", preco(x.vVenda, x.qVenda * p.multiplicador));
			l.put("VL_PROFIT", valor(x.vVenda - x.vCompra + (x.qCompra - x.qVenda) * ultimo * p.multiplicador));
			linhas.add(l);
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("SUCCESS", true);
		r.put("QUOTATION_FORM", "1");
		r.put("VOLUME", valor(volume));
		r.put("RESULT", linhas);
		return r;
	}

	private static String valor(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String preco(double valor, double qtde) {
		return String.format(Locale.US, "%.4f", qtde == 0 ? 0 : valor / qtde);
	}
}
