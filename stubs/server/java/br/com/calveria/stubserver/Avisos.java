// Stand-in for the broker backend's Products/notification/NotificationService.cfc (the customer's notification
// inbox seeded from avisos.json: pages, unread count, read, delete, delete all, push device registration) and
// its RAW push item NOTIFICACAO, published for every new notification.
package br.com.calveria.stubserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Avisos {

	public static final String SERVICO = "notification/NotificationService";
	private static final Map<StubServer, Avisos> INSTANCIAS = new ConcurrentHashMap<>();
	private static final String[] PRIORIDADES = {"", "Urgente", "Alta", "Média", "Baixa"};

	public static class Aviso {
		public int id, prioridade, tipo, minutos;
		public String titulo, corpo, acao = "", data, lido = "";
		public boolean lida, apagado;
	}

	public static class Dispositivo {
		public String udid, token, modelo, versaoSistema, pacote, versaoApp;
	}

	static class Dados {
		List<Aviso> avisos;
	}

	/** Newest first, deleted ones included (flagged). */
	public final List<Aviso> avisos = new ArrayList<>();
	public final Map<String, Dispositivo> dispositivos = new ConcurrentHashMap<>();
	private final Push push;
	private int proximoId = 7000;

	private Avisos(Push push) {
		this.push = push;
		try (Reader r = new InputStreamReader(Avisos.class.getResourceAsStream("/avisos.json"), StandardCharsets.UTF_8)) {
			for (Aviso a : StubServer.GSON.fromJson(r, Dados.class).avisos) {
				a.id = ++proximoId;
				a.data = data(new Date(System.currentTimeMillis() - a.minutos * 60000L));
				a.lido = a.lida ? a.data : "";
				avisos.add(a);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Avisos de(StubServer s) {
		return INSTANCIAS.get(s);
	}

	static void registra(StubServer s) {
		Avisos a = new Avisos(s.push);
		INSTANCIAS.put(s, a);
		s.registra(SERVICO, "getInvestorNotifications", true, (req, sessao) -> a.pagina(inteiro(req.params.get("page")),
				inteiro(req.params.get("pageSize"))));
		s.registra(SERVICO, "getUnreadNotifications", true, (req, sessao) -> Map.of("SUCCESS", true, "RESULT", a.naoLidos()));
		s.registra(SERVICO, "readNotification", true, (req, sessao) -> a.altera(req.params.get("idNotification"), false));
		s.registra(SERVICO, "deleteNotification", true, (req, sessao) -> a.altera(req.params.get("idNotification"), true));
		s.registra(SERVICO, "deleteAllNotifications", true, (req, sessao) -> a.apagaTodos());
		s.registra(SERVICO, "pushRequest", true, (req, sessao) -> a.registraDispositivo(req.params));
		Alertas.registra(s, a);
		Noticias.registra(s);
		Pesquisas.registra(s);
	}

	/** Adds a notification for the customer and publishes it on NOTIFICACAO. */
	public Aviso novo(int prioridade, int tipo, String titulo, String corpo) {
		Aviso a = new Aviso();
		a.prioridade = prioridade;
		a.tipo = tipo;
		a.titulo = titulo;
		a.corpo = corpo;
		a.data = data(new Date());
		synchronized (this) {
			a.id = ++proximoId;
			avisos.add(0, a);
		}
		Map<String, String> campos = new LinkedHashMap<>();
		campos.put("id_notification", String.valueOf(a.id));
		campos.put("cd_priority", String.valueOf(prioridade));
		campos.put("ds_title", titulo);
		campos.put("ds_body", corpo);
		campos.put("ds_action", a.acao);
		campos.put("dh_notification", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		campos.put("notification_type", String.valueOf(tipo));
		push.publish("NOTIFICACAO", campos);
		return a;
	}

	public synchronized int naoLidos() {
		return (int) avisos.stream().filter(a -> !a.apagado && a.lido.isEmpty()).count();
	}

	private synchronized Object pagina(int pagina, int tamanho) {
		List<Map<String, Object>> r = new ArrayList<>();
		List<Aviso> visiveis = avisos.stream().filter(a -> !a.apagado).toList();
		for (int i = pagina * tamanho; i >= 0 && i < visiveis.size() && i < (pagina + 1) * tamanho; i++) {
			Aviso a = visiveis.get(i);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("IDNOTIFICATION", a.id);
			m.put("CDPRIORITY", a.prioridade);
			m.put("DSPRIORITY", PRIORIDADES[a.prioridade]);
			m.put("IDNOTIFICATIONTYPE", a.tipo);
			m.put("DSTITLE", a.titulo);
			m.put("DSBODY", a.corpo);
			m.put("DSACTION", a.acao);
			m.put("DHNOTIFICATION", a.data);
			m.put("DHCREATION", a.data);
			m.put("DHREAD", a.lido);
			m.put("IDDELIVERYTYPE", 1);
			r.add(m);
		}
		return Map.of("SUCCESS", true, "RESULT", r);
	}

	private synchronized Object altera(String id, boolean apaga) {
		for (Aviso a : avisos) {
			if (!a.apagado && String.valueOf(a.id).equals(id)) {
				if (apaga) {
					a.apagado = true;
				} else if (a.lido.isEmpty()) {
					a.lido = data(new Date());
				}
				return Map.of("SUCCESS", true);
			}
		}
		return StubServer.falha("Notificação não encontrada: " + id);
	}

	private synchronized Object apagaTodos() {
		avisos.forEach(a -> a.apagado = true);
		return Map.of("SUCCESS", true);
	}

	private Object registraDispositivo(Map<String, String> p) {
		String token = p.getOrDefault("token", "");
		if (token.isEmpty() || token.equals("null")) {
			return Map.of("SUCCESS", true, "RESULT", false, "MESSAGE", "Token do dispositivo ausente.");
		}
		Dispositivo d = new Dispositivo();
		d.udid = p.get("udid");
		d.token = token;
		d.modelo = p.get("ds_model");
		d.versaoSistema = p.get("ds_os_version");
		d.pacote = p.get("ds_apple_bundle_id");
		d.versaoApp = p.get("ds_application_version");
		dispositivos.put(String.valueOf(d.udid), d);
		return Map.of("SUCCESS", true, "RESULT", true);
	}

	static String data(Date d) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
	}

	private static int inteiro(String v) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
