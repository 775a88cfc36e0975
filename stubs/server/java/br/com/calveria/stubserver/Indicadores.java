// Stand-in for the broker's ranking feeds on the push server: the COMMAND items "DEDO.PAPEL=<feed>" of the
// report lists login returns. Every second the cash papers are ranked from Mercado's quotes (ALTA/MAIOR by
// the day's change, highest first; BAIXA/MENOR lowest first; VOLUME by traded value) and the changes of each
// top ten go out as ADD, UPDATE and DELETE rows with fields key, command, valor.
package br.com.calveria.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Indicadores {

	private static final String PREFIXO = "DEDO.PAPEL=";
	private static final int TAMANHO = 10;

	private final StubServer s;
	/** Feed item → the rows last sent (code → valor), in rank order. */
	private final Map<String, Map<String, String>> enviados = new LinkedHashMap<>();

	private Indicadores(StubServer s) {
		this.s = s;
	}

	static void registra(StubServer s) {
		Indicadores i = new Indicadores(s);
		s.push.fonte(PREFIXO, i::snapshot);
		Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "stubserver-indicadores");
			t.setDaemon(true);
			return t;
		}).scheduleAtFixedRate(i::atualiza, 1, 1, TimeUnit.SECONDS);
	}

	/** The current top ten of the feed: code → valor. */
	private Map<String, String> ranking(String item) {
		String feed = item.substring(PREFIXO.length());
		boolean volume = feed.startsWith("VOLUME"), crescente = feed.startsWith("BAIXA") || feed.endsWith("MENOR");
		Map<String, Double> valores = new LinkedHashMap<>();
		synchronized (s.mercado) {
			for (Mercado.Papel p : s.mercado.papeis()) {
				if (p.segmento == Mercado.SEGMENTO_ACAO) {
					valores.put(p.codigo, volume ? p.volume : (p.preco / p.fechamento - 1) * 100);
				}
			}
		}
		Comparator<Map.Entry<String, Double>> ordem = Map.Entry.comparingByValue();
		Map<String, String> r = new LinkedHashMap<>();
		valores.entrySet().stream().sorted(crescente ? ordem : ordem.reversed()).limit(TAMANHO)
				.forEach(e -> r.put(e.getKey(), String.format(Locale.US, volume ? "%.0f" : "%.2f", e.getValue())));
		return r;
	}

	private synchronized List<Map<String, String>> snapshot(String item) {
		Map<String, String> atual = enviados.computeIfAbsent(item, this::ranking);
		List<Map<String, String>> linhas = new ArrayList<>();
		atual.forEach((codigo, valor) -> linhas.add(linha(codigo, "ADD", valor)));
		return linhas;
	}

	private synchronized void atualiza() {
		try {
			for (Estado.Relatorio rel : s.estado.dados.relatorios) {
				Map<String, String> antes = enviados.get(rel.feed), agora = ranking(rel.feed);
				enviados.put(rel.feed, agora);
				for (String codigo : antes == null ? List.<String>of() : antes.keySet()) {
					if (!agora.containsKey(codigo)) {
						s.push.publish(rel.feed, linha(codigo, "DELETE", antes.get(codigo)));
					}
				}
				agora.forEach((codigo, valor) -> {
					String anterior = antes == null ? null : antes.get(codigo);
					if (!valor.equals(anterior)) {
						s.push.publish(rel.feed, linha(codigo, anterior == null ? "ADD" : "UPDATE", valor));
					}
				});
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static Map<String, String> linha(String codigo, String comando, String valor) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("key", codigo);
		m.put("command", comando);
		m.put("valor", valor);
		return m;
	}
}
