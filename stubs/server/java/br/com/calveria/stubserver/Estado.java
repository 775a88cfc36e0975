// Stand-in for the broker backend's data: the demo customer, accounts, lists and login sessions, kept in
// memory and seeded from stubserver.json (a test resource).
package br.com.calveria.stubserver;

import com.google.gson.JsonArray;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Estado {

	public static class Cliente {
		public String usuario, senha, nome;
		public int userId;
		public boolean termoAceito;
	}

	public static class Conta {
		public int numero, idCorretora, idInvestidor, idTitular;
		public String tipo, corretora, investidor, titular, orsId;
		public List<String> bolsas;
	}

	/** A stock list or a radar list (setor and indice only for radar). */
	public static class Lista {
		public int id, setor;
		public String nome;
		public boolean visivel = true, indice;
		public List<String> papeis;
	}

	public static class Relatorio {
		public int id;
		public String nome, feed;
		public boolean visivel = true;
	}

	public static class Pregao {
		public String abertura, fechamento;
	}

	public static class Dados {
		public Cliente cliente;
		public List<Conta> contas;
		public List<Lista> listas, radar;
		public List<Relatorio> relatorios;
		public JsonArray preferencias, coresOrdens, papeis;
		public Pregao pregao;
	}

	public static class Sessao {
		public final int cfid;
		public final String token;
		public final Cliente cliente;

		Sessao(int cfid, String token, Cliente cliente) {
			this.cfid = cfid;
			this.token = token;
			this.cliente = cliente;
		}
	}

	public final Dados dados;
	/** The customers' notes on papers: user id, then paper code. */
	public final Map<Integer, Map<String, String>> notas = new ConcurrentHashMap<>();
	/** Indices the customer hid from the tablet panels, and the messages sent through the tablet's Contato. */
	public final java.util.Set<String> indicesOcultos = ConcurrentHashMap.newKeySet();
	public final List<String> mensagensContato = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final Map<String, Sessao> sessoes = new ConcurrentHashMap<>();
	private final AtomicInteger proximoCfid = new AtomicInteger(1000);

	public Estado() {
		try (Reader r = new InputStreamReader(Estado.class.getResourceAsStream("/stubserver.json"), StandardCharsets.UTF_8)) {
			dados = StubServer.GSON.fromJson(r, Dados.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The customer whose CPF/CNPJ (punctuation ignored) and password match, or null. */
	public Cliente cliente(String usuario, String senha) {
		Cliente c = dados.cliente;
		boolean ok = usuario != null && c.usuario.equals(usuario.replaceAll("\\D", "")) && c.senha.equals(senha);
		return ok ? c : null;
	}

	public Sessao abreSessao(Cliente c) {
		Sessao s = new Sessao(proximoCfid.incrementAndGet(), UUID.randomUUID().toString().replace("-", ""), c);
		sessoes.put(s.token, s);
		return s;
	}

	public void fechaSessao(Sessao s) {
		sessoes.remove(s.token);
	}

	/** The live session named by the request's CFTOKEN cookie, or null. */
	public Sessao sessao(Requisicao req) {
		for (String token : req.cookies("CFTOKEN")) {
			Sessao s = sessoes.get(token);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	/** The live session for the push user "<userId>,<contract>,<channel>,<token>", or null. */
	public Sessao sessaoPush(String usuario) {
		String[] p = usuario == null ? new String[0] : usuario.split(",");
		Sessao s = p.length == 4 ? sessoes.get(p[3]) : null;
		return s != null && String.valueOf(s.cliente.userId).equals(p[0]) ? s : null;
	}
}
