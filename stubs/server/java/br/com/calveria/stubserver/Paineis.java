// Stand-in for the broker backend's services behind the tablet panels: Products/indexComposition/IndexCompositionService.cfc
// (getAllIndex, setIndexStatus: the customer's shown indices), chart/ChartService.cfc compareDataPointsWithJson and
// fundamental/FundamentalService.cfc (indicators of papers, sectors and Capital IQ peers, from the price history and
// fundamentals seeded per paper), documentsrelation (getDocuments, each document's PDF and cover drawn from it),
// socialevents/SocialEventsService.cfc getSocialEvents and bmfbovespa/BmfBovespaService.cfc sendBovespaUserEmail. Adds to
// the quote items the shares outstanding, the ISIN and the auctions of stocks that move 8%.
package br.com.calveria.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class Paineis {

	static class Documento {
		int id, dias;
		String tipo, subtipo, nome, descricao;
	}

	static class Evento {
		int dias;
		String hora, titulo, descricao;
	}

	static class Dados {
		List<String> indicesOcultos;
		List<Documento> documentos;
		List<Evento> eventos;
	}

	/** Per share: earnings, book value and dividends of the last year, and the number of shares. */
	private record Fundamento(double lpa, double vpa, double dpa, long acoes) {
	}

	private static final DateTimeFormatter DATA = DateTimeFormatter.BASIC_ISO_DATE, MINUTO = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
	private static final Map<String, Integer> PERIODOS = Map.of("yesterday", 2, "oneweek", 5, "onemonth", 21, "threemonth", 63,
			"sixmonth", 126, "oneyear", 252, "twoyear", 504, "fiveyear", 1260);

	private final Mercado mercado;
	private final Estado estado;
	private final Historico historico;
	private final Dados dados;
	/** Sub-sector → its papers, from the stock master's listas.json. */
	private final Map<String, List<String>> setores = new LinkedHashMap<>();
	/** Papers in auction and the time their trading opens again. */
	private final Map<String, LocalTime> leiloes = new java.util.concurrent.ConcurrentHashMap<>();

	private Paineis(StubServer s, Historico historico) {
		mercado = s.mercado;
		estado = s.estado;
		this.historico = historico;
		try (Reader r = new InputStreamReader(Paineis.class.getResourceAsStream("/paineis.json"), StandardCharsets.UTF_8);
				Reader l = new InputStreamReader(Paineis.class.getResourceAsStream("/listas.json"), StandardCharsets.UTF_8)) {
			dados = StubServer.GSON.fromJson(r, Dados.class);
			StubServer.GSON.fromJson(l, Listas.Dados.class).setores.forEach((c, v) -> setores.computeIfAbsent(String.valueOf(v[1]),
					k -> new ArrayList<>()).add(c));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		estado.indicesOcultos.addAll(dados.indicesOcultos);
		mercado.extras.add((p, c) -> {
			if (p.segmento == Mercado.SEGMENTO_ACAO) {
				c.put("qtTitulos", String.valueOf(fundamento(p).acoes()));
				c.put("cdISIN", "BR" + p.codigo.substring(0, 4) + "ACN" + (p.nome.endsWith(" ON") ? "OR" : p.nome.endsWith(" UNT") ? "UT" : "PR")
						+ Math.floorMod(p.codigo.hashCode(), 10));
				leilao(p, c);
			} else if (p.segmento == Mercado.SEGMENTO_INDICE) {
				c.put("cdISIN", "BR" + p.codigo + "INDM" + Math.floorMod(p.codigo.hashCode(), 10));
			}
		});
	}

	/** A stock whose price moves 8% from the previous close goes into a five-minute auction (B3's oscillation band). */
	private void leilao(Mercado.Papel p, Map<String, String> c) {
		double variacao = (p.preco / p.fechamento - 1) * 100;
		LocalTime agora = LocalTime.now(), abertura = leiloes.get(p.codigo);
		if (abertura == null && Math.abs(variacao) >= 8) {
			leiloes.put(p.codigo, abertura = agora.plusMinutes(5).withNano(0));
		} else if (abertura != null && !agora.isBefore(abertura)) {
			leiloes.remove(p.codigo);
			abertura = null;
		}
		if (abertura != null) {
			c.put("situacao", "LEILAO");
			c.put("preco_leilao", c.get("preco_ultimo"));
			c.put("variacao_leilao", String.format(Locale.US, "%.2f", variacao));
			c.put("qtde_leilao", String.valueOf(Math.min(p.qCompra[0], p.qVenda[0])));
			c.put("qtde_leilao_nao_atendida", String.valueOf(Math.abs(p.qCompra[0] - p.qVenda[0])));
			c.put("sentido_leilao_nao_atendida", p.qCompra[0] > p.qVenda[0] ? "A" : "V");
			c.put("hora_abert_program", abertura.format(DateTimeFormatter.ISO_LOCAL_TIME));
		}
	}

	static void registra(StubServer s, DetalhePapel detalhe) {
		Paineis p = new Paineis(s, detalhe.historico);
		String indices = "indexComposition/IndexCompositionService", fundamentos = "fundamental/FundamentalService";
		s.registra(indices, "getAllIndex", true, (req, sessao) -> sucesso(p.indices()));
		s.registra(indices, "setIndexStatus", true, (req, sessao) -> p.mostraIndice(req.params.get("idIndex"), req.params.get("tipo")));
		s.registra("chart/ChartService", "compareDataPointsWithJson", true, (req, sessao) -> p.compara(req.params));
		s.registra(fundamentos, "getIndicatorFundamentalJson", true, (req, sessao) -> p.fundamentos(req.params.get("cd_stock"),
				req.params.get("period"), false));
		s.registra(fundamentos, "getIndicatorFundamentalSectorJson", true, (req, sessao) -> p.fundamentos(req.params.get("id_sector"),
				req.params.get("period"), true));
		s.registra(fundamentos, "getIndicatorCapitalIQJson", true, (req, sessao) -> p.capitalIq(req.params.get("cd_stock"),
				req.params.get("period")));
		s.registra("documentsrelation/DocumentsRelationService", "getDocuments", true, (req, sessao) -> sucesso(p.documentos()));
		s.registraPagina("/Products/documentsrelation/DocumentsRelationDownload.cfm", (req, sessao) -> sessao == null ? "Sessão expirada"
				: p.pdf(req.params.get("id_document")));
		s.registraPagina("/Products/documentsrelation/DocumentsRelationImageDownload.cfm", (req, sessao) -> sessao == null ? "Sessão expirada"
				: p.capa(req.params.get("id_document")));
		s.registra("socialevents/SocialEventsService", "getSocialEvents", true, (req, sessao) -> sucesso(p.eventos()));
		s.registra("bmfbovespa/BmfBovespaService", "sendBovespaUserEmail", true, (req, sessao) -> {
			String mensagem = req.params.getOrDefault("message", "").trim();
			if (!mensagem.isEmpty()) {
				s.estado.mensagensContato.add(mensagem);
			}
			return Map.of("success", !mensagem.isEmpty());
		});
	}

	private static Map<String, Object> sucesso(Object resultado) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("SUCCESS", true);
		r.put("RESULT", resultado);
		return r;
	}

	/** Every index of the market; INVISIBILITY true means shown. */
	private List<Map<String, Object>> indices() {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Mercado.Papel p : mercado.papeis()) {
			if (p.segmento == Mercado.SEGMENTO_INDICE) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("CDSTOCK", p.codigo);
				m.put("IDSTOCK", String.valueOf(p.id));
				m.put("CDSEGMENT", String.valueOf(p.segmento));
				m.put("CDSTATUSSTOCK", "A");
				m.put("INVISIBILITY", String.valueOf(!estado.indicesOcultos.contains(p.codigo)));
				r.add(m);
			}
		}
		return r;
	}

	private Object mostraIndice(String id, String tipo) {
		Mercado.Papel p = mercado.papeis().stream().filter(x -> String.valueOf(x.id).equals(id) && x.segmento == Mercado.SEGMENTO_INDICE)
				.findFirst().orElse(null);
		if (p == null || !("ocult".equals(tipo) || "desocult".equals(tipo))) {
			return StubServer.falha("Índice ou tipo inválido");
		}
		if (tipo.equals("ocult")) {
			estado.indicesOcultos.add(p.codigo);
		} else {
			estado.indicesOcultos.remove(p.codigo);
		}
		return Map.of("SUCCESS", true);
	}

	/** Bars of the period, oldest first: today's 5-minute bars or the last sessions up to today. */
	private List<Historico.Barra> barras(Mercado.Papel p, String periodo) {
		if ("today".equals(periodo)) {
			return historico.intradiaHoje(p);
		}
		Integer n = PERIODOS.get(periodo);
		return n == null ? List.of() : historico.sessoes(p, n);
	}

	/** [[series of each code], true]; a row is [code, date, variation since the first close, close(, volume)]. */
	private Object compara(Map<String, String> params) {
		boolean volume = "true".equals(params.get("bringVolume"));
		String periodo = params.get("period");
		double base = 0;
		List<Object> series = new ArrayList<>();
		for (String codigo : params.getOrDefault("cdStocks", "").split(",")) {
			Mercado.Papel p = mercado.papel(codigo.trim());
			List<Object> linhas = new ArrayList<>();
			List<Historico.Barra> barras = p == null ? List.of() : barras(p, periodo);
			for (Historico.Barra b : barras) {
				if (linhas.isEmpty()) {
					base = "today".equals(periodo) ? p.fechamento : b.fechamento;
				}
				List<Object> linha = new ArrayList<>(Arrays.asList(p.codigo, b.hora != null ? b.hora.format(MINUTO) : b.data.format(DATA),
						Historico.arredonda((b.fechamento / base - 1) * 100), b.fechamento));
				if (volume) {
					linha.add(Math.round(b.volume));
				}
				linhas.add(linha);
			}
			series.add(linhas);
		}
		return List.of(series, true);
	}

	/** Seeded per paper; the share count is the one Listas gives the market value. */
	private static Fundamento fundamento(Mercado.Papel p) {
		Random r = new Random(p.codigo.hashCode() * 0x9E3779B97F4A7C15L);
		double pl = -6 + r.nextDouble() * 30, pvpa = 0.6 + r.nextDouble() * 3, dy = r.nextDouble() * 0.1;
		return new Fundamento(p.fechamento / pl, p.fechamento / pvpa, p.fechamento * dy, (Math.floorMod(p.codigo.hashCode(), 40) + 1) * 100_000_000L);
	}

	/** Papers of a comma-joined list of codes, or of sub-sectors when porSetor. */
	private List<List<Mercado.Papel>> grupos(String lista, boolean porSetor) {
		List<List<Mercado.Papel>> r = new ArrayList<>();
		for (String item : (lista == null ? "" : lista).split(",")) {
			List<Mercado.Papel> grupo = new ArrayList<>();
			for (String codigo : porSetor ? setores.getOrDefault(item.trim(), List.of()) : List.of(item.trim())) {
				Mercado.Papel p = mercado.papel(codigo);
				if (p != null && p.segmento == Mercado.SEGMENTO_ACAO) {
					grupo.add(p);
				}
			}
			r.add(grupo);
		}
		return r;
	}

	/** One series per paper or sector: market cap, P/L, dividend yield and P/VPA at each close of the period. */
	private Object fundamentos(String lista, String periodo, boolean porSetor) {
		List<Object> series = new ArrayList<>();
		for (List<Mercado.Papel> grupo : grupos(lista, porSetor)) {
			List<Object> linhas = new ArrayList<>();
			List<List<Historico.Barra>> barras = new ArrayList<>();
			grupo.forEach(p -> barras.add(barras(p, periodo)));
			int n = barras.stream().mapToInt(List::size).min().orElse(0);
			for (int i = 0; i < n; i++) {
				double valor = 0, lucro = 0, patrimonio = 0, dividendos = 0, acoes = 0;
				for (int k = 0; k < grupo.size(); k++) {
					Fundamento f = fundamento(grupo.get(k));
					valor += barras.get(k).get(i).fechamento * f.acoes();
					lucro += f.lpa() * f.acoes();
					patrimonio += f.vpa() * f.acoes();
					dividendos += f.dpa() * f.acoes();
					acoes += f.acoes();
				}
				Historico.Barra b = barras.get(0).get(i);
				Map<String, Object> linha = new LinkedHashMap<>();
				linha.put("DATA", b.hora != null ? b.hora.format(MINUTO) : b.data.format(DATA));
				linha.put("PRECO", Historico.arredonda(valor / acoes));
				linha.put("MARKETCAP", Math.round(valor));
				linha.put("PRCINCOME", Historico.arredonda(valor / lucro));
				linha.put("DIVIDENDYIELD", Historico.arredonda(dividendos / valor * 100));
				linha.put("PRCPL", Historico.arredonda(valor / patrimonio));
				linhas.add(linha);
			}
			series.add(linhas);
		}
		return sucesso(series);
	}

	/** The paper's Capital IQ indicators, then those of the other papers of its sector. */
	private Object capitalIq(String codigo, String periodo) {
		Mercado.Papel escolhido = mercado.papel(codigo == null ? "" : codigo);
		List<Object> series = new ArrayList<>();
		if (escolhido == null) {
			return sucesso(series);
		}
		List<Mercado.Papel> papeis = new ArrayList<>(List.of(escolhido));
		setores.values().stream().filter(c -> c.contains(escolhido.codigo)).findFirst().orElse(List.of()).stream()
				.filter(c -> !c.equals(escolhido.codigo)).map(mercado::papel).forEach(papeis::add);
		for (Mercado.Papel p : papeis) {
			Fundamento f = fundamento(p);
			List<Object> linhas = new ArrayList<>();
			for (Historico.Barra b : barras(p, periodo)) {
				Map<String, Object> linha = new LinkedHashMap<>();
				linha.put("DT_REFERENCE", b.data.format(DATA));
				linha.put("CD_COMPANY_IQ", p.nome);
				linha.put("IQ_DIVIDEND_YIELD", Historico.arredonda(f.dpa() / b.fechamento * 100));
				linha.put("IQ_PE_EXCL", Historico.arredonda(b.fechamento / f.lpa()));
				linha.put("IQ_PBV", Historico.arredonda(b.fechamento / f.vpa()));
				linha.put("IQ_PAYOUT_RATIO", Historico.arredonda(f.dpa() / f.lpa() * 100));
				linha.put("IQ_PE_NORMALIZED", Historico.arredonda(b.fechamento / Math.abs(f.lpa()) * 0.9));
				linhas.add(linha);
			}
			series.add(linhas);
		}
		return sucesso(series);
	}

	private List<Map<String, Object>> documentos() {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Documento d : dados.documentos) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id_relation_document", d.id);
			m.put("nm_relation_document", d.nome);
			m.put("ds_relation_document", d.descricao);
			m.put("url_relation_document", "Products/documentsrelation/DocumentsRelationDownload.cfm?id_document=" + d.id);
			m.put("dt_reference", LocalDate.now().minusDays(d.dias).format(DATA));
			m.put("ds_relation_document_type", d.tipo);
			m.put("ds_document_sub_type", String.valueOf(d.subtipo));
			r.add(m);
		}
		return r;
	}

	private Documento documento(String id) {
		return dados.documentos.stream().filter(d -> String.valueOf(d.id).equals(id)).findFirst().orElse(null);
	}

	private Object pdf(String id) {
		Documento d = documento(id);
		return d == null ? "Documento não encontrado" : Pdf.documento(d.nome, d.tipo, d.descricao, LocalDate.now().minusDays(d.dias).toString());
	}

	/** The document's cover: a header in its type's colour over bars seeded by its id. */
	private Object capa(String id) throws IOException {
		Documento d = documento(id);
		if (d == null) {
			return "Documento não encontrado";
		}
		BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 160);
		g.setColor(Color.getHSBColor(Math.floorMod(d.tipo.hashCode(), 360) / 360f, 0.8f, 0.7f));
		g.fillRect(0, 0, 120, 30);
		Random r = new Random(d.id);
		for (int i = 0; i < 6; i++) {
			int altura = 20 + r.nextInt(90);
			g.fillRect(8 + i * 18, 150 - altura, 12, altura);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	private List<Map<String, Object>> eventos() {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Evento e : dados.eventos) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ds_social_event_title", e.titulo);
			m.put("ds_social_event_description", e.descricao);
			m.put("dt_social_event", LocalDate.now().plusDays(e.dias).format(DATA));
			m.put("hm_social_event", e.hora);
			r.add(m);
		}
		return r;
	}
}
