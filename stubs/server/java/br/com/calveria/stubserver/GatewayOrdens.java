// Stand-in for the broker backend's Products/orsGateway/orsGatewayService.cfc (new order checked against the
// customer's profile in ordens.json, order list, cancel, modify; an execution moves the account's custody and cash
// in Carteira) and its RAW push items ORDEM.PAI=<broker>_<account> and ORDEM.CANCELAMENTO.
package br.com.calveria.stubserver;

import com.google.gson.JsonElement;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GatewayOrdens {

	public static final String SERVICO = "orsGateway/orsGatewayService";
	private static final Map<StubServer, GatewayOrdens> INSTANCIAS = new ConcurrentHashMap<>();
	private static final Set<String> ABERTAS = Set.of("AGUA", "ALTE", "PARC", "PEND", "PROC", "SALT", "SCAN");

	public static class Perfil {
		public String perfilCliente, textoExibicaoPerfilCliente, textoExibicaoPerfilCarteira, perfilCarteiraDepois, mensagemAlerta,
				mensagemTermo, securityType, linkImage, mensagemPerfil;
		public double limiteOperacao, limiteVolume, variacaoMaxima;
		public List<String> papeisDesenquadrados;
		public List<Integer> segmentosRisco;
		public boolean tcqAssinado, tcdAssinado;
	}

	public static class Dispositivo {
		public String deviceType, serialNumber, codigo;
	}

	public static class Ordem {
		public int id, conta;
		public String papel, side, tipo, stopType, validade, expira, status, motivo, criacao, atualizacao;
		public long qtde, executada;
		public Double preco, stop, gainPreco, gainGatilho, lossPreco, lossGatilho, precoMedio;
		transient Estado.Conta contaVO;
		transient Mercado.Papel papelVO;
		transient boolean fracionario;
	}

	static class Dados {
		Perfil perfil;
		Map<String, List<Dispositivo>> token;
		List<Ordem> ordens;
	}

	public final Perfil perfil;
	public final List<Dispositivo> dispositivos;
	public final List<Ordem> ordens = new CopyOnWriteArrayList<>();
	private final StubServer s;
	private final AtomicInteger proximoId = new AtomicInteger(880000);

	private GatewayOrdens(StubServer s) {
		this.s = s;
		try (Reader r = new InputStreamReader(GatewayOrdens.class.getResourceAsStream("/ordens.json"), StandardCharsets.UTF_8)) {
			Dados d = StubServer.GSON.fromJson(r, Dados.class);
			perfil = d.perfil;
			dispositivos = d.token.get("dispositivos");
			for (Ordem o : d.ordens) {
				o.id = proximoId.incrementAndGet();
				o.contaVO = conta(o.conta);
				o.papelVO = s.mercado.papel(o.papel);
				o.criacao = o.atualizacao = agora();
				ordens.add(o);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The order gateway of the given server. */
	public static GatewayOrdens de(StubServer s) {
		return INSTANCIAS.get(s);
	}

	static void registra(StubServer s) {
		GatewayOrdens g = new GatewayOrdens(s);
		INSTANCIAS.put(s, g);
		s.registra(SERVICO, "getAllOrders", true, (req, sessao) -> Map.of("SUCCESS", true, "RESULT", g.ordens.stream().map(g::json).toList()));
		s.registra(SERVICO, "SetNewOrderSingle2", true, (req, sessao) -> g.nova(req.params));
		s.registra(SERVICO, "SetOrderCancelRequest", true, (req, sessao) -> g.cancela(req.params.get("IdOrdem")));
		s.registra(SERVICO, "OrderModificationRequestWithJson", true, (req, sessao) -> g.altera(req.params));
		TokenItau.registra(s, g.dispositivos);
	}

	private Estado.Conta conta(int numero) {
		return s.estado.dados.contas.stream().filter(c -> c.numero == numero).findFirst().orElse(null);
	}

	private Object nova(Map<String, String> p) {
		Ordem o = new Ordem();
		o.contaVO = conta(inteiro(p.get("_conta")));
		if (o.contaVO == null || !String.valueOf(o.contaVO.idInvestidor).equals(p.get("_idInvestor"))
				|| !String.valueOf(o.contaVO.idCorretora).equals(p.get("id_broker"))) {
			return erro(1, "Conta inválida para o investidor.");
		}
		for (Mercado.Papel papel : s.mercado.papeis()) {
			if (String.valueOf(papel.id).equals(p.get("idStock")) || String.valueOf(idFracionario(papel)).equals(p.get("idStock"))) {
				o.papelVO = papel;
				o.fracionario = !String.valueOf(papel.id).equals(p.get("idStock"));
			}
		}
		if (o.papelVO == null || o.papelVO.segmento == Mercado.SEGMENTO_INDICE) {
			return erro(2, "Papel não negociável.");
		}
		boolean bmf = o.papelVO.segmento == Mercado.SEGMENTO_BMF;
		if (!o.contaVO.bolsas.contains(bmf ? "BMF" : "BOV")) {
			return erro(3, "Conta não habilitada para o mercado do papel.");
		}
		o.conta = o.contaVO.numero;
		o.papel = o.papelVO.codigo + (o.fracionario ? "F" : "");
		o.side = "1".equals(p.get("side")) ? "B" : "S";
		o.tipo = p.get("OrdType");
		o.stopType = p.get("StopType");
		o.preco = decimal(p.get("Price"));
		o.stop = decimal(p.get("StopPx"));
		o.gainPreco = decimal(p.get("GainOrderPrice"));
		o.gainGatilho = decimal(p.get("GainTriggerPrice"));
		o.lossPreco = decimal(p.get("LossOrderPrice"));
		o.lossGatilho = decimal(p.get("LossTriggerPrice"));
		if ("D".equals(o.tipo)) {
			o.preco = o.lossPreco;
			o.stop = o.lossGatilho;
		}
		Object recusa = confere(o, p, p.get("ExpireDate"));
		if (recusa != null) {
			return recusa;
		}
		double total = total(o);
		boolean compra = o.side.equals("B");
		if (perfil.segmentosRisco.contains(o.papelVO.segmento) && !"true".equals(p.get("flag_ciencia_risco"))) {
			Map<String, Object> r = erro(210, null);
			r.put("ERRORMESSAGE", Map.of("linkImage", perfil.linkImage, "mensagemPerfil", perfil.mensagemPerfil, "securityType", perfil.securityType));
			return r;
		}
		perfil.tcqAssinado |= "true".equals(p.get("assinarTCQ"));
		perfil.tcdAssinado |= "true".equals(p.get("assinarTCD"));
		if (compra && total > perfil.limiteOperacao && !perfil.tcqAssinado) {
			return suitability(-88);
		}
		if (compra && perfil.papeisDesenquadrados.contains(o.papelVO.codigo) && !perfil.tcdAssinado) {
			return suitability(-89);
		}
		o.id = proximoId.incrementAndGet();
		o.validade = p.getOrDefault("TimeInForce", "0");
		o.expira = "6".equals(o.validade) ? p.get("ExpireDate") : null;
		o.criacao = o.atualizacao = agora();
		o.status = "PEND";
		if ("K".equals(o.tipo)) {
			o.status = "EXEC";
			o.executada = o.qtde;
			o.preco = o.precoMedio = o.papelVO.preco;
			executa(o);
		}
		ordens.add(o);
		publica(o);
		Map<String, Object> r = erro(0, "");
		r.put("SUCCESS", true);
		r.put("RESULT", o.id);
		return r;
	}

	/** Quantity, prices, validity, price variation and volume of a new or modified order; null when it may go on. */
	private Object confere(Ordem o, Map<String, String> p, String expira) {
		long lote = o.fracionario ? 1 : o.papelVO.lote;
		try {
			o.qtde = Long.parseLong(p.get("OrderQty"));
		} catch (NumberFormatException e) {
			o.qtde = 0;
		}
		if (o.qtde <= 0 || o.qtde % lote != 0 || o.fracionario && o.qtde >= o.papelVO.lote) {
			return erro(4, o.fracionario ? "Quantidade fracionária deve ser menor que " + o.papelVO.lote + "."
					: "Quantidade deve ser múltipla do lote padrão (" + lote + ").");
		}
		boolean semPreco = o.preco == null || o.preco <= 0, semStop = o.stop == null || o.stop <= 0;
		if (!"K".equals(o.tipo) && (semPreco || !"2".equals(o.tipo) && semStop)) {
			return erro(5, "Preço inválido.");
		}
		if ("6".equals(p.get("TimeInForce")) && (expira == null || !expira.matches("\\d{8}")
				|| !LocalDate.parse(expira, DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now()))) {
			return erro(6, "Data de validade inválida.");
		}
		double ultimo = o.papelVO.preco;
		if (!semPreco && Math.abs(o.preco / ultimo - 1) > perfil.variacaoMaxima && !"false".equals(p.get("flag_valida_variacao"))) {
			return erro(-99, String.format(Locale.US, "O preço %.2f está a mais de %.0f%% da última cotação (%.2f). Deseja enviar a ordem mesmo assim?",
					o.preco, perfil.variacaoMaxima * 100, ultimo));
		}
		if (total(o) > perfil.limiteVolume && !"false".equals(p.get("flag_valida_volume"))) {
			return erro(-98, String.format(Locale.US, "O volume da ordem (%.2f) ultrapassa o limite de %.2f. Deseja enviar a ordem mesmo assim?",
					total(o), perfil.limiteVolume));
		}
		return null;
	}

	/** An execution moves the account's custody and cash: a buy adds the shares and pays for them, a sale the reverse. */
	private void executa(Ordem o) {
		Carteira carteira = Carteira.de(s);
		Carteira.Conta c = carteira.contas.get(o.conta);
		boolean compra = o.side.equals("B");
		synchronized (carteira) {
			c.acoes.merge(o.papelVO.codigo, compra ? o.executada : -o.executada, Long::sum);
			c.acoes.remove(o.papelVO.codigo, 0L);
		}
		double valor = o.executada * o.precoMedio * o.papelVO.multiplicador;
		carteira.movimenta(c, (compra ? "Compra de ações " : "Venda de ações ") + o.papelVO.codigo, compra ? -valor : valor);
	}

	private static double total(Ordem o) {
		double preco = o.preco != null && o.preco > 0 ? o.preco : o.papelVO.preco;
		return preco * o.qtde * o.papelVO.multiplicador;
	}

	private Object cancela(String id) {
		Ordem o = ordem(id);
		if (o == null) {
			return erro(7, "Ordem não encontrada.");
		}
		if (recusa(o, "cancelada")) {
			return Map.of("SUCCESS", true);
		}
		o.status = "CANC";
		o.atualizacao = agora();
		publica(o);
		return Map.of("SUCCESS", true);
	}

	private Object altera(Map<String, String> p) {
		Ordem o = ordem(p.get("IdOrdem"));
		if (o == null) {
			return erro(7, "Ordem não encontrada.");
		}
		if (recusa(o, "alterada")) {
			return Map.of("SUCCESS", true);
		}
		Ordem nova = new Ordem();
		nova.papelVO = o.papelVO;
		nova.fracionario = o.fracionario;
		nova.tipo = o.tipo;
		nova.preco = decimal(p.get("Price"));
		nova.stop = "2".equals(o.tipo) ? null : decimal(p.get("StopPx"));
		Object recusa = confere(nova, p, p.get("ExpireDate"));
		if (recusa != null) {
			return recusa;
		}
		o.qtde = nova.qtde;
		o.preco = nova.preco;
		o.stop = nova.stop;
		o.validade = p.getOrDefault("TimeInForce", o.validade);
		o.expira = "6".equals(o.validade) ? p.get("ExpireDate") : null;
		o.status = "ALTE";
		o.atualizacao = agora();
		publica(o);
		return Map.of("SUCCESS", true);
	}

	/** An order that can no longer change is left as it is and the refusal goes out on ORDEM.CANCELAMENTO. */
	private boolean recusa(Ordem o, String acao) {
		if (ABERTAS.contains(o.status)) {
			return false;
		}
		o.motivo = "Ordem " + rotulo(o.status).toLowerCase() + " não pode ser " + acao + ".";
		Map<String, String> campos = new LinkedHashMap<>();
		campos.put("id_ordem", String.valueOf(o.id));
		campos.put("ds_reject_reason", o.motivo);
		s.push.publish("ORDEM.CANCELAMENTO", campos);
		return true;
	}

	private Ordem ordem(String id) {
		return ordens.stream().filter(o -> String.valueOf(o.id).equals(id)).findFirst().orElse(null);
	}

	private Map<String, Object> suitability(int codigo) {
		Map<String, Object> r = erro(codigo, null);
		Map<String, String> m = new LinkedHashMap<>();
		m.put("mensagemAlerta", perfil.mensagemAlerta);
		m.put("textoExibicaoPerfilCliente", perfil.textoExibicaoPerfilCliente);
		m.put("perfilCliente", perfil.perfilCliente);
		m.put("textoExibicaoPerfilCarteira", perfil.textoExibicaoPerfilCarteira);
		m.put("perfilCarteiraDepois", perfil.perfilCarteiraDepois);
		m.put("mensagemTermo", perfil.mensagemTermo);
		r.put("ERRORMESSAGE", m);
		return r;
	}

	private static Map<String, Object> erro(int codigo, String mensagem) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("SUCCESS", false);
		r.put("ERRORID", codigo);
		r.put("ERRORMESSAGE", mensagem);
		return r;
	}

	private void publica(Ordem o) {
		s.push.publish("ORDEM.PAI=" + o.contaVO.idCorretora + "_" + o.conta, campos(o));
	}

	/** The order as the RAW item's fields (OrdemVO.FIELDS). */
	private Map<String, String> campos(Ordem o) {
		Map<String, String> c = new LinkedHashMap<>();
		c.put("id_ordem", String.valueOf(o.id));
		c.put("id_investidor", String.valueOf(o.contaVO.idInvestidor));
		c.put("id_corretora", String.valueOf(o.contaVO.idCorretora));
		c.put("id_conta", String.valueOf(o.conta));
		c.put("id_bolsa", o.papelVO.segmento == Mercado.SEGMENTO_BMF ? "2" : "1");
		c.put("id_papel", String.valueOf(o.fracionario ? idFracionario(o.papelVO) : o.papelVO.id));
		c.put("cd_papel", o.papel);
		c.put("side", o.side);
		c.put("tipo_ordem", o.tipo);
		c.put("preco_stop", texto(o.stop));
		c.put("preco", texto(o.preco));
		c.put("price_average", texto(o.precoMedio));
		c.put("qtty", String.valueOf(o.qtde));
		c.put("qtty_restante", String.valueOf(restante(o)));
		c.put("qtty_executada", String.valueOf(o.executada));
		c.put("qtty_minima", "0");
		c.put("data_expiracao", o.expira);
		c.put("dh_criacao", o.criacao);
		c.put("dh_ultima_atualizacao", o.atualizacao);
		c.put("time_enforce", o.validade);
		c.put("status_ordem", o.status);
		c.put("personalized_stop_type", o.stopType);
		c.put("personalized_gain_trigger", texto(o.gainGatilho));
		c.put("personalized_gain_price", texto(o.gainPreco));
		c.put("personalized_loss_trigger", texto(o.lossGatilho));
		c.put("personalized_loss_price", texto(o.lossPreco));
		return c;
	}

	/** The order as getAllOrders lists it. */
	private Map<String, Object> json(Ordem o) {
		Map<String, Object> j = new LinkedHashMap<>();
		campos(o).forEach((k, v) -> j.put(k.toUpperCase(), v));
		j.put("ID_ORDER", o.id);
		j.put("ID_STOCK", j.remove("ID_PAPEL"));
		j.put("CD_STOCK", o.papel);
		j.put("ORD_TYPE", o.tipo);
		j.put("PRICE", texto(o.preco));
		j.put("STOP_PX", texto(o.stop));
		j.put("PRICE_AVERAGE", texto(o.precoMedio));
		j.put("ORDER_QTY", o.qtde);
		j.put("ORDER_QTY_EXEC", o.executada);
		j.put("ORDER_QTY_LEFT", restante(o));
		j.put("CD_ORDER_STATUS", o.status);
		j.put("DS_ORDER_STATUS", rotulo(o.status));
		j.put("TIME_IN_FORCE", o.validade);
		j.put("EXPIRE_DATE", o.expira);
		j.put("DH_CREATION_TIME", o.criacao);
		j.put("DH_LAST_UPDATE", o.atualizacao);
		j.put("ACCOUNT", String.valueOf(o.conta));
		j.put("BROKER", String.valueOf(o.contaVO.idCorretora));
		j.put("DS_EXCHANGE", o.papelVO.segmento == Mercado.SEGMENTO_BMF ? "BM&F" : "BOVESPA");
		j.put("DS_ACCOUNT_TYPE", o.contaVO.tipo);
		j.put("NM_BROKER", o.contaVO.corretora);
		j.put("DS_ORDER_REJECT_REASON", o.motivo);
		j.put("TICKSIZEDENOMINATOR", o.papelVO.decimais);
		j.put("LAST_PRICE", o.papelVO.preco);
		j.values().removeIf(Objects::isNull);
		return j;
	}

	private static long restante(Ordem o) {
		return ABERTAS.contains(o.status) ? o.qtde - o.executada : 0;
	}

	private String rotulo(String status) {
		for (JsonElement e : s.estado.dados.coresOrdens) {
			if (e.getAsJsonArray().get(0).getAsString().equals(status)) {
				return e.getAsJsonArray().get(2).getAsString();
			}
		}
		return status;
	}

	static int idFracionario(Mercado.Papel p) {
		return p.id + 100000;
	}

	private static String agora() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static String texto(Double v) {
		return v == null ? null : String.format(Locale.US, "%.2f", v);
	}

	private static Double decimal(String v) {
		try {
			return v == null ? null : Double.valueOf(v.replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int inteiro(String v) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
