// Stand-in for the broker's Lightstreamer push server (adapter set CALVERIA, data adapter BOVESPA): the part
// of TLCP 2.1.0 over HTTP that the Lightstreamer 4.x client uses (create/bind session, control, streaming
// with PROBE/LOOP, MERGE/COMMAND/RAW subscriptions). Items are fed by publish() and per-prefix snapshot sources.
package br.com.calveria.stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps push sessions and their subscriptions in memory and writes their queued TLCP lines to one
 * open HTTP stream or poll per session at a time.
 */
public class Push {

	/** Current rows of an item: one map for MERGE, the key/command rows for COMMAND, none for RAW. */
	public interface Fonte {
		List<Map<String, String>> snapshot(String item);
	}

	private static class Assinatura {
		final int id;
		final String modo;
		final String[] itens, campos;
		final String[][] ultimos;

		Assinatura(int id, String modo, String[] itens, String[] campos) {
			this.id = id;
			this.modo = modo;
			this.itens = itens;
			this.campos = campos;
			ultimos = new String[itens.length][];
		}
	}

	private static class Sessao {
		final String id;
		final LinkedBlockingDeque<String> fila = new LinkedBlockingDeque<>();
		final Map<Integer, Assinatura> assinaturas = new HashMap<>();
		int geracao;
		boolean ligada;
		long desde = System.currentTimeMillis();

		Sessao(String id) {
			this.id = id;
		}
	}

	private final Estado estado;
	private final Map<String, Fonte> fontes = new ConcurrentHashMap<>();
	private final Map<String, Sessao> sessoes = new ConcurrentHashMap<>();
	private final AtomicInteger contador = new AtomicInteger();

	public Push(Estado estado) {
		this.estado = estado;
	}

	/** Source of the items whose name starts with prefixo (the longest matching prefix wins). */
	public void fonte(String prefixo, Fonte f) {
		fontes.put(prefixo, f);
	}

	/** Sends an update of item to every subscription of it; MERGE keeps the fields left out of valores. */
	public synchronized void publish(String item, Map<String, String> valores) {
		for (Sessao s : sessoes.values()) {
			for (Assinatura a : s.assinaturas.values()) {
				for (int i = 0; i < a.itens.length; i++) {
					if (a.itens[i].equals(item)) {
						envia(s, a, i, valores);
					}
				}
			}
		}
	}

	/** Clears the snapshot of a COMMAND item (CS) on every subscription of it. */
	public synchronized void limpa(String item) {
		for (Sessao s : sessoes.values()) {
			for (Assinatura a : s.assinaturas.values()) {
				for (int i = 0; i < a.itens.length; i++) {
					if (a.modo.equals("COMMAND") && a.itens[i].equals(item)) {
						s.fila.add("CS," + a.id + "," + (i + 1));
					}
				}
			}
		}
	}

	private void envia(Sessao s, Assinatura a, int i, Map<String, String> valores) {
		String[] ant = a.modo.equals("MERGE") ? a.ultimos[i] : null;
		List<String> partes = new ArrayList<>();
		int iguais = 0;
		for (int j = 0; j < a.campos.length; j++) {
			String v = valores.containsKey(a.campos[j]) || ant == null ? valores.get(a.campos[j]) : ant[j];
			if (ant != null && Objects.equals(ant[j], v)) {
				iguais++;
				continue;
			}
			if (iguais > 0) {
				partes.add(iguais == 1 ? "" : "^" + iguais);
				iguais = 0;
			}
			partes.add(codifica(v));
			if (ant != null) {
				ant[j] = v;
			}
		}
		if (partes.isEmpty()) {
			return;
		}
		if (iguais > 0) {
			partes.add(iguais == 1 ? "" : "^" + iguais);
		}
		if (a.modo.equals("MERGE") && ant == null) {
			a.ultimos[i] = Arrays.stream(a.campos).map(valores::get).toArray(String[]::new);
		}
		s.fila.add("U," + a.id + "," + (i + 1) + "," + String.join("|", partes));
	}

	private static String codifica(String v) {
		if (v == null) {
			return "#";
		}
		if (v.isEmpty()) {
			return "$";
		}
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < v.length(); k++) {
			char c = v.charAt(k);
			boolean especial = c == '%' || c == '|' || c == '\r' || c == '\n' || k == 0 && (c == '#' || c == '$' || c == '^');
			b.append(especial ? String.format("%%%02X", (int) c) : String.valueOf(c));
		}
		return b.toString();
	}

	/** Drops sessions left without a stream for a minute. */
	void expira() {
		long limite = System.currentTimeMillis() - 60000;
		sessoes.values().removeIf(s -> !s.ligada && s.desde < limite);
	}

	/** Answers a /lightstreamer request; false when the connection must be closed afterwards. */
	boolean atende(Requisicao req, OutputStream out) throws IOException {
		String corpo = new String(req.corpo, StandardCharsets.ISO_8859_1);
		if (req.caminho.endsWith("/control.txt")) {
			StringBuilder r = new StringBuilder();
			for (String linha : corpo.split("\r?\n")) {
				if (!linha.isBlank()) {
					Map<String, String> p = params(req, linha);
					Sessao s = sessoes.get(String.valueOf(p.get("LS_session")));
					r.append(s == null ? "ERROR,20,Sess%C3%A3o%20inexistente" : controle(s, p)).append("\r\n");
				}
			}
			StubServer.responde(out, 200, "text/plain; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8), List.of());
			return true;
		}
		Map<String, String> p = params(req, corpo);
		Sessao s;
		String erro = null;
		if (req.caminho.endsWith("/create_session.txt")) {
			s = new Sessao("S" + contador.incrementAndGet() + Long.toHexString(System.nanoTime()));
			if (!"CALVERIA".equals(p.get("LS_adapter_set"))) {
				erro = "CONERR,2,Adapter%20Set%20indispon%C3%ADvel";
			} else if (estado.sessaoPush(p.get("LS_user")) == null) {
				erro = "CONERR,1,Usu%C3%A1rio%20inv%C3%A1lido";
			} else {
				sessoes.put(s.id, s);
			}
		} else if (req.caminho.endsWith("/bind_session.txt")) {
			s = sessoes.get(String.valueOf(p.get("LS_session")));
			erro = s == null ? "CONERR,20,Sess%C3%A3o%20inexistente" : null;
		} else {
			StubServer.responde(out, 200, "text/plain", new byte[0], List.of());
			return true;
		}
		if (erro != null) {
			StubServer.responde(out, 200, "text/plain; charset=utf-8", (erro + "\r\n").getBytes(StandardCharsets.UTF_8), List.of());
			return true;
		}
		fluxo(s, p, out);
		return false;
	}

	private static Map<String, String> params(Requisicao req, String linha) {
		Map<String, String> p = new HashMap<>();
		Requisicao.leParams(linha, p, true);
		Requisicao.leParams(req.consulta, p, true);
		return p;
	}

	private static long numero(Map<String, String> p, String nome, long padrao) {
		try {
			return Long.parseLong(p.get(nome));
		} catch (NumberFormatException e) {
			return padrao;
		}
	}

	private String controle(Sessao s, Map<String, String> p) {
		String req = p.get("LS_reqId");
		int sub = (int) numero(p, "LS_subId", 0);
		switch (String.valueOf(p.get("LS_op"))) {
		case "add":
			if (!"BOVESPA".equals(p.get("LS_data_adapter"))) {
				return "REQERR," + req + ",17,Data%20Adapter%20inexistente";
			}
			// LS_requested_max_frequency is never read, so unlike a Lightstreamer server, which
			// can filter updates down to a requested frequency, this stub queues every published
			// update for every subscription.
			inscreve(s, new Assinatura(sub, p.get("LS_mode"), p.get("LS_group").split(" "), p.get("LS_schema").split(" ")),
					"true".equals(p.get("LS_snapshot")));
			break;
		case "delete":
			synchronized (this) {
				s.assinaturas.remove(sub);
				s.fila.add("UNSUB," + sub);
			}
			break;
		case "destroy":
			sessoes.remove(s.id);
			break;
		default:
			break;
		}
		return "REQOK," + req;
	}

	private synchronized void inscreve(Sessao s, Assinatura a, boolean snapshot) {
		s.assinaturas.put(a.id, a);
		int chave = Arrays.asList(a.campos).indexOf("key") + 1, comando = Arrays.asList(a.campos).indexOf("command") + 1;
		boolean comandos = a.modo.equals("COMMAND");
		s.fila.add((comandos ? "SUBCMD," : "SUBOK,") + a.id + "," + a.itens.length + "," + a.campos.length
				+ (comandos ? "," + chave + "," + comando : ""));
		for (int i = 0; snapshot && !a.modo.equals("RAW") && i < a.itens.length; i++) {
			List<Map<String, String>> linhas = fonte(a.itens[i]).snapshot(a.itens[i]);
			if (!comandos) {
				envia(s, a, i, linhas.isEmpty() ? Map.of() : linhas.get(0));
				continue;
			}
			for (Map<String, String> linha : linhas) {
				envia(s, a, i, linha);
			}
			s.fila.add("EOS," + a.id + "," + (i + 1));
		}
	}

	private Fonte fonte(String item) {
		String melhor = null;
		for (String prefixo : fontes.keySet()) {
			if (item.startsWith(prefixo) && (melhor == null || prefixo.length() > melhor.length())) {
				melhor = prefixo;
			}
		}
		return melhor == null ? i -> List.of() : fontes.get(melhor);
	}

	/** Writes the session's stream (HTTP streaming or one poll) until superseded, LOOP or disconnection. */
	private void fluxo(Sessao s, Map<String, String> p, OutputStream out) throws IOException {
		boolean polling = "true".equals(p.get("LS_polling"));
		long limite = numero(p, "LS_content_length", 50_000_000), keepalive = numero(p, "LS_keepalive_millis", 5000);
		int geracao;
		synchronized (s) {
			geracao = ++s.geracao;
			s.ligada = true;
		}
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/enriched; charset=utf-8\r\nCache-Control: no-store\r\n"
				+ "Connection: close\r\n\r\nCONOK," + s.id + ",50000," + keepalive + ",*\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		long enviados = 0, ultimo = System.currentTimeMillis();
		try {
			String l = polling ? s.fila.poll(numero(p, "LS_idle_millis", 0), TimeUnit.MILLISECONDS) : null;
			while (polling ? l != null : s.geracao == geracao && sessoes.get(s.id) == s && enviados < limite) {
				if (!polling) {
					l = s.fila.poll(200, TimeUnit.MILLISECONDS);
					if (l == null && System.currentTimeMillis() - ultimo < keepalive) {
						continue;
					}
					if (s.geracao != geracao) {
						if (l != null) {
							s.fila.offerFirst(l);
						}
						break;
					}
				}
				String linha = l == null ? "PROBE" : l;
				try {
					out.write((linha + "\r\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (IOException e) {
					if (l != null) {
						s.fila.offerFirst(l);
					}
					throw e;
				}
				enviados += linha.length() + 2;
				ultimo = System.currentTimeMillis();
				l = polling ? s.fila.poll() : null;
			}
			if (polling || enviados >= limite) {
				out.write("LOOP,0\r\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			synchronized (s) {
				if (s.geracao == geracao) {
					s.ligada = false;
					s.desde = System.currentTimeMillis();
				}
			}
		}
	}
}
