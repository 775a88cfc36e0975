// Stand-in for the broker's B3 market-data feed: quotes of the stocks, indexes and BMF futures listed in
// stubserver.json, ticking at random every second, and the GLOBAL-BOV status/clock item, published to Push;
// the feed is active from the pre-opening auction to the close of the seed's trading day.
package br.com.calveria.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Mercado {

	public static final int SEGMENTO_ACAO = 1, SEGMENTO_INDICE = 90, SEGMENTO_BMF = 9999;
	private static final String[] PERIODOS = {"semana", "mes", "ano"};
	private static final double[] FAIXAS = {0.03, 0.07, 0.25};

	public static class Papel {
		public final String codigo, nome;
		public final int segmento, id, idInstrumento, decimais, lote;
		public final double fechamento, fechamentoAnt, multiplicador;
		public double preco, abertura, minimo, maximo, volume;
		public long negocios, quantidade, qtdeUltimo;
		public String hora;
		public final long[] qCompra = new long[5], qVenda = new long[5];

		Papel(JsonArray a, int n) {
			codigo = a.get(0).getAsString();
			nome = a.get(1).getAsString();
			segmento = a.get(2).getAsInt();
			fechamento = a.get(3).getAsDouble();
			decimais = a.size() > 4 ? a.get(4).getAsInt() : 2;
			multiplicador = a.size() > 5 ? a.get(5).getAsDouble() : 1;
			id = 1000 + n;
			idInstrumento = 50000 + n;
			lote = segmento == SEGMENTO_ACAO ? 100 : 1;
			Random r = new Random(codigo.hashCode());
			fechamentoAnt = arredonda(fechamento * (1 + (r.nextDouble() - 0.5) * 0.04));
			abertura = arredonda(fechamento * (1 + (r.nextDouble() - 0.5) * 0.02));
			preco = arredonda(abertura * (1 + (r.nextDouble() - 0.5) * 0.03));
			minimo = Math.min(abertura, preco);
			maximo = Math.max(abertura, preco);
			negocios = 1000 + r.nextInt(30000);
			quantidade = negocios * lote * (1 + r.nextInt(8));
			qtdeUltimo = lote;
			volume = quantidade * preco * multiplicador;
			hora = new SimpleDateFormat("HH:mm:ss").format(new Date());
			livro(r);
		}

		public double tick() {
			return Math.pow(10, -decimais);
		}

		double arredonda(double v) {
			return Math.round(v / tick()) * tick();
		}

		void livro(Random r) {
			for (int i = 0; i < 5; i++) {
				qCompra[i] = lote * (1 + r.nextInt(50));
				qVenda[i] = lote * (1 + r.nextInt(50));
			}
		}
	}

	private final Push push;
	private final Estado.Pregao pregao;
	/** Adders of further quote fields, run at the end of campos. */
	public final List<java.util.function.BiConsumer<Papel, Map<String, String>>> extras = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final Map<String, Papel> papeis = new LinkedHashMap<>();
	private final Random aleatorio = new Random();

	public Mercado(Push push, JsonArray catalogo, Estado.Pregao pregao) {
		this.push = push;
		this.pregao = pregao;
		for (JsonElement e : catalogo) {
			Papel p = new Papel(e.getAsJsonArray(), papeis.size());
			papeis.put(p.codigo, p);
		}
		push.fonte("GLOBAL-BOV", item -> List.of(global()));
		push.fonte("", item -> {
			Papel p = papel(item);
			return p == null ? List.of() : List.of(campos(p, item.endsWith("F") && !item.equals(p.codigo)));
		});
	}

	public Collection<Papel> papeis() {
		return papeis.values();
	}

	/** The paper for a code or push item name ("BMF.WINZ26", odd lot "PETR4F"), or null. */
	public Papel papel(String codigo) {
		String c = codigo.startsWith("BMF.") ? codigo.substring(4) : codigo;
		Papel p = papeis.get(c);
		return p != null || !c.endsWith("F") ? p : papeis.get(c.substring(0, c.length() - 1));
	}

	/** Moves about a third of the papers by one to three steps and advances the clock. */
	void tick() {
		push.publish("GLOBAL-BOV", global());
		String agora = new SimpleDateFormat("HH:mm:ss").format(new Date());
		List<Papel> mudados = new ArrayList<>();
		synchronized (this) {
			for (Papel p : papeis.values()) {
				if (aleatorio.nextInt(3) == 0) {
					move(p, agora);
					mudados.add(p);
				}
			}
		}
		mudados.forEach(this::publica);
	}

	private void move(Papel p, String agora) {
		double passo = Math.max(p.tick(), p.arredonda(p.preco * 0.0004));
		double novo = p.arredonda(p.preco + passo * (1 + aleatorio.nextInt(3)) * (aleatorio.nextBoolean() ? 1 : -1));
		if (Math.abs(novo / p.fechamento - 1) < 0.09) {
			p.preco = novo;
		}
		p.minimo = Math.min(p.minimo, p.preco);
		p.maximo = Math.max(p.maximo, p.preco);
		p.negocios += 1 + aleatorio.nextInt(20);
		p.qtdeUltimo = p.lote * (1 + aleatorio.nextInt(10));
		p.quantidade += p.qtdeUltimo;
		p.volume += p.qtdeUltimo * p.preco * p.multiplicador;
		p.hora = agora;
		p.livro(aleatorio);
	}

	/** Sends the paper's current values to its push items. */
	public void publica(Papel p) {
		if (p.segmento == SEGMENTO_BMF) {
			push.publish("BMF." + p.codigo, campos(p, false));
		} else {
			push.publish(p.codigo, campos(p, false));
		}
		if (p.segmento == SEGMENTO_ACAO) {
			push.publish(p.codigo + "F", campos(p, true));
		}
	}

	private Map<String, String> global() {
		Date agora = new Date();
		String data = new SimpleDateFormat("dd/MM/yyyy").format(agora), hora = new SimpleDateFormat("HH:mm:ss").format(agora);
		return Map.of("data_bovespa", data, "hora_bovespa", hora, "data_corretora", data, "hora_corretora", hora, "sit_feed_bov", situacao(LocalTime.now()));
	}

	/** ATIVO from the pre-opening auction, 15 minutes before the opening, to the close; FORA outside. */
	private String situacao(LocalTime agora) {
		DateTimeFormatter hms = DateTimeFormatter.ofPattern("HHmmss");
		LocalTime preAbertura = LocalTime.parse(pregao.abertura, hms).minusMinutes(15), fechamento = LocalTime.parse(pregao.fechamento, hms);
		return agora.isBefore(preAbertura) || agora.isAfter(fechamento) ? "FORA" : "ATIVO";
	}

	/** The quote fields of the paper, as the app's MERGE schemas name them. */
	public synchronized Map<String, String> campos(Papel p, boolean fracionario) {
		Map<String, String> c = new LinkedHashMap<>();
		c.put("nome", p.nome);
		c.put("id_stock", String.valueOf(p.id));
		c.put("idpapel", String.valueOf(p.id));
		c.put("preco_ultimo", preco(p, p.preco));
		c.put("preco_abertura", preco(p, p.abertura));
		c.put("preco_minimo", preco(p, p.minimo));
		c.put("preco_maximo", preco(p, p.maximo));
		c.put("preco_medio", preco(p, (p.minimo + p.maximo + p.preco) / 3));
		c.put("precoDiaAnt", preco(p, p.fechamento));
		c.put("preco_ajuste_ant", preco(p, p.fechamento));
		c.put("preco_dois_dias_ant", preco(p, p.fechamentoAnt));
		c.put("preco_ajuste_dois_dias_ant", preco(p, p.fechamentoAnt));
		c.put("variacao_dia", String.format(Locale.US, "%.2f", (p.preco / p.fechamento - 1) * 100));
		c.put("var_fech_anterior", String.format(Locale.US, "%.2f", (p.fechamento / p.fechamentoAnt - 1) * 100));
		c.put("tick_size_denominator", String.valueOf(p.decimais));
		c.put("lotePadrao", String.valueOf(fracionario ? 1 : p.lote));
		c.put("formaCotacao", "1");
		c.put("contract_multiplier", String.valueOf(p.multiplicador));
		c.put("situacao", "ATIVO");
		c.put("negociacao", "S");
		c.put("hora_ultimo", p.hora);
		c.put("volume", String.format(Locale.US, "%.2f", p.volume));
		c.put("volume_medio_dia", String.format(Locale.US, "%.2f", p.fechamento * p.quantidade));
		c.put("qtde_negocios", String.valueOf(p.negocios));
		c.put("qtde_papel_negociado", String.valueOf(p.quantidade));
		c.put("qtde_ultimo", String.valueOf(p.qtdeUltimo));
		c.put("qtMedia", String.valueOf(p.quantidade / p.negocios));
		for (int i = 0; i < PERIODOS.length; i++) {
			for (String per : new String[] {PERIODOS[i], "ess" + (i == 0 ? "a_" : "e_") + PERIODOS[i]}) {
				c.put("preco_minimo_" + per, preco(p, Math.min(p.minimo, p.fechamento * (1 - FAIXAS[i]))));
				c.put("preco_maximo_" + per, preco(p, Math.max(p.maximo, p.fechamento * (1 + FAIXAS[i]))));
			}
		}
		for (String per : new String[] {"sem", "mes", "ano", "essa_sem", "esse_mes", "esse_ano"}) {
			c.put("vl_fech_ant_" + per, preco(p, p.fechamento * (1 - FAIXAS[per.endsWith("sem") ? 0 : per.endsWith("mes") ? 1 : 2] / 2)));
		}
		if (p.segmento != SEGMENTO_INDICE) {
			for (int i = 0; i < 5; i++) {
				c.put("compra_valor" + (i + 1), preco(p, p.preco - p.tick() * (i + 1)));
				c.put("compra_qtde" + (i + 1), String.valueOf(fracionario ? p.qCompra[i] / p.lote : p.qCompra[i]));
				c.put("venda_valor" + (i + 1), preco(p, p.preco + p.tick() * (i + 1)));
				c.put("venda_qtde" + (i + 1), String.valueOf(fracionario ? p.qVenda[i] / p.lote : p.qVenda[i]));
			}
		}
		extras.forEach(e -> e.accept(p, c));
		return c;
	}

	private static String preco(Papel p, double v) {
		return String.format(Locale.US, "%." + p.decimais + "f", v);
	}
}
