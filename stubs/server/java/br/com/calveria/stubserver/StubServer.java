// Stand-in for the broker's backend (Products/*.cfc services, static pages) and its Lightstreamer push
// server, both on one port of 127.0.0.1. A plain socket server: the app's requests carry raw spaces,
// quotes and braces in the request line, which a strict HTTP parser refuses.
package br.com.calveria.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StubServer {

	public interface Servico {
		Object atende(Requisicao req, Estado.Sessao sessao) throws Exception;
	}

	private record Rota(boolean exigeSessao, Servico servico) {
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public final Estado estado = new Estado();
	public final Push push = new Push(estado);
	public final Mercado mercado;
	private final Map<String, Rota> rotas = new HashMap<>();
	private final Map<String, Servico> paginas = new HashMap<>();
	private final ServerSocket servidor;
	private final ExecutorService conexoes = Executors.newCachedThreadPool(StubServer::daemon);
	private final ScheduledExecutorService agenda = Executors.newSingleThreadScheduledExecutor(StubServer::daemon);

	private StubServer(int porta) throws IOException {
		servidor = new ServerSocket(porta, 50, InetAddress.getByName("127.0.0.1"));
		mercado = new Mercado(push, estado.dados.papeis, estado.dados.pregao);
		Autenticacao.registra(this);
		Paineis.registra(this, DetalhePapel.registra(this));
		GatewayOrdens.registra(this);
		Carteira.registra(this);
		Avisos.registra(this);
		Listas.registra(this);
		agenda.scheduleAtFixedRate(() -> {
			try {
				mercado.tick();
				push.expira();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, 1, 1, TimeUnit.SECONDS);
		conexoes.execute(this::aceita);
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port (see {@link #port()}). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return servidor.getLocalPort();
	}

	public void stop() throws IOException {
		servidor.close();
		agenda.shutdownNow();
		conexoes.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
		System.out.println("StubServer em http://127.0.0.1:" + s.port() + "/");
		Thread.currentThread().join();
	}

	/** Registers a service method, e.g. ("authmobile/AuthenticationServiceMobile", "doLogin", false, ...). */
	public void registra(String servico, String metodo, boolean exigeSessao, Servico s) {
		rotas.put((servico + "." + metodo).toLowerCase(), new Rota(exigeSessao, s));
	}

	/** Registers a page built per request, e.g. "/Products/custodia.cfm": a String answer is sent as HTML, a byte[] as PDF. */
	public void registraPagina(String caminho, Servico s) {
		paginas.put(caminho.toLowerCase(), s);
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stubserver");
		t.setDaemon(true);
		return t;
	}

	private void aceita() {
		while (!servidor.isClosed()) {
			try {
				Socket s = servidor.accept();
				conexoes.execute(() -> conexao(s));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void conexao(Socket socket) {
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			String linha;
			while ((linha = leLinha(in)) != null) {
				if (linha.isEmpty()) {
					continue;
				}
				Map<String, List<String>> cab = new HashMap<>();
				for (String h = leLinha(in); h != null && !h.isEmpty(); h = leLinha(in)) {
					int i = h.indexOf(':');
					if (i > 0) {
						cab.computeIfAbsent(h.substring(0, i).trim().toLowerCase(), k -> new ArrayList<>()).add(h.substring(i + 1).trim());
					}
				}
				int ini = linha.indexOf(' '), fim = linha.lastIndexOf(' ');
				if (ini < 0) {
					return;
				}
				String alvo = linha.substring(ini + 1, fim > ini ? fim : linha.length());
				List<String> tam = cab.get("content-length");
				byte[] corpo = in.readNBytes(tam == null ? 0 : Integer.parseInt(tam.get(0)));
				Requisicao req = new Requisicao(linha.substring(0, ini), alvo, cab, corpo);
				if (!atende(req, out) || "close".equalsIgnoreCase(req.cabecalho("connection"))) {
					return;
				}
			}
		} catch (IOException e) {
			// client went away
		}
	}

	private static String leLinha(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c < 0 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	/** Answers one request; false when the connection must be closed afterwards. */
	private boolean atende(Requisicao req, OutputStream out) throws IOException {
		// A Lightstreamer server accepts TLCP over WebSocket, but this stub refuses the upgrade
		// with 400 and closes the connection, leaving the Lightstreamer client to its HTTP
		// streaming or polling transports.
		if ("websocket".equalsIgnoreCase(req.cabecalho("upgrade"))) {
			responde(out, 400, "text/plain", "WebSocket indisponível".getBytes(StandardCharsets.UTF_8), List.of("Connection: close"));
			return false;
		}
		if (req.caminho.startsWith("/lightstreamer")) {
			return push.atende(req, out);
		}
		if (req.caminho.startsWith("/Products/") && req.caminho.toLowerCase().endsWith(".cfc")) {
			String json = GSON.toJson(servico(req));
			responde(out, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), req.respostaCabecalhos);
			return true;
		}
		Servico pagina = paginas.get(req.caminho.toLowerCase());
		if (pagina != null) {
			Object r;
			try {
				r = pagina.atende(req, estado.sessao(req));
			} catch (Exception e) {
				r = String.valueOf(e);
			}
			boolean pdf = r instanceof byte[];
			responde(out, 200, pdf ? "application/pdf" : "text/html; charset=utf-8", pdf ? (byte[]) r : String.valueOf(r).getBytes(StandardCharsets.UTF_8), List.of());
			return true;
		}
		InputStream arquivo = req.caminho.contains("..") ? null : StubServer.class.getResourceAsStream(req.caminho);
		if (arquivo == null) {
			responde(out, 404, "text/plain", new byte[0], List.of());
		} else {
			try (arquivo) {
				responde(out, 200, tipo(req.caminho), arquivo.readAllBytes(), List.of());
			}
		}
		return true;
	}

	private Object servico(Requisicao req) {
		String servico = req.caminho.substring("/Products/".length(), req.caminho.length() - 4);
		String metodo = req.params.getOrDefault("method", "");
		Rota rota = rotas.get((servico + "." + metodo).toLowerCase());
		try {
			Estado.Sessao sessao = estado.sessao(req);
			if (rota == null) {
				return falha("Método desconhecido: " + metodo);
			}
			if (rota.exigeSessao() && sessao == null) {
				Map<String, Object> r = falha("Sessão expirada");
				r.put("success", false);
				r.put("message", "Sessão expirada");
				return r;
			}
			return rota.servico().atende(req, sessao);
		} catch (Exception e) {
			e.printStackTrace();
			return falha(String.valueOf(e));
		}
	}

	public static Map<String, Object> falha(String mensagem) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("SUCCESS", false);
		r.put("MESSAGE", mensagem);
		return r;
	}

	private static String tipo(String caminho) {
		String c = caminho.toLowerCase();
		return c.endsWith(".html") ? "text/html; charset=utf-8" : c.endsWith(".pdf") ? "application/pdf"
				: c.endsWith(".png") ? "image/png" : c.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
	}

	static void responde(OutputStream out, int status, String tipo, byte[] corpo, List<String> extras) throws IOException {
		StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Erro").append("\r\n");
		h.append("Content-Type: ").append(tipo).append("\r\nContent-Length: ").append(corpo.length).append("\r\n");
		for (String e : extras) {
			h.append(e).append("\r\n");
		}
		out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
		out.write(corpo);
		out.flush();
	}
}
