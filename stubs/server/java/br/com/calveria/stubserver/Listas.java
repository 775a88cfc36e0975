// Stand-in for the broker backend's Products/stock/StockService.cfc (getStocksWithJson by name or by sector,
// getStockById, getStockByCode, getStockValuesByCode: the stock master of Mercado's papers and their odd-lot
// "F" twins) and Products/stockList/StockListService.cfc (create, update, delete of the customer's stock and
// radar lists kept in Estado, which login returns). Sectors of the papers and an editable radar list are seeded from
// listas.json.
package br.com.calveria.stubserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Listas {

	private static final String ACOES = "stock/StockService", LISTAS = "stockList/StockListService";
	private static final int SEGMENTO_FRACIONARIO = 3, RADAR = 1;

	static class Dados {
		/** Paper code → [sector type, sub-sector] of res/raw/setoresmercado. */
		Map<String, int[]> setores;
		List<Estado.Lista> radar;
	}

	private final StubServer s;
	private final Dados dados;

	private Listas(StubServer s) {
		this.s = s;
		try (Reader r = new InputStreamReader(Listas.class.getResourceAsStream("/listas.json"), StandardCharsets.UTF_8)) {
			dados = StubServer.GSON.fromJson(r, Dados.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		s.estado.dados.radar.addAll(dados.radar);
	}

	static void registra(StubServer s) {
		Listas l = new Listas(s);
		Indicadores.registra(s);
		s.registra(ACOES, "getStocksWithJson", true, (req, sessao) -> Map.of("RESULT", l.busca(req.params)));
		s.registra(ACOES, "getStockById", true, (req, sessao) -> l.resultado(l.porId(req.params.get("id"))));
		s.registra(ACOES, "getStockByCode", true, (req, sessao) -> l.resultado(l.porCodigo(String.valueOf(req.params.get("code")))));
		s.registra(ACOES, "getStockValuesByCode", true, (req, sessao) -> {
			Mercado.Papel p = s.mercado.papel(String.valueOf(req.params.get("cdStock")));
			return p == null ? StubServer.falha("Papel inexistente") : Map.of("SUCCESS", true, "RESULT", Map.of("VLMARKETLIQUIDA", l.valorMercado(p)));
		});
		s.registra(LISTAS, "createStockListWithJson", true, (req, sessao) -> l.cria(req.params));
		s.registra(LISTAS, "updateStockListWithJson", true, (req, sessao) -> l.altera(req.params));
		s.registra(LISTAS, "deleteStockList", true, (req, sessao) -> {
			synchronized (s.estado.dados) {
				boolean removida = s.estado.dados.listas.removeIf(x -> String.valueOf(x.id).equals(req.params.get("idStockList")));
				return removida ? Map.of("SUCCESS", true) : StubServer.falha("Lista inexistente");
			}
		});
	}

	/** A stock as the app reads it; fracionario gives the odd-lot twin (code + "F", segment 3, lot 1). */
	private Map<String, Object> acao(Mercado.Papel p, boolean fracionario) {
		int[] setor = dados.setores.getOrDefault(p.codigo, new int[2]);
		int i = p.nome.lastIndexOf(' ');
		boolean classe = p.segmento == Mercado.SEGMENTO_ACAO && i > 0;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("CDSEGMENT", fracionario ? SEGMENTO_FRACIONARIO : p.segmento);
		m.put("CDSTOCK", fracionario ? p.codigo + "F" : p.codigo);
		m.put("IDMARKETSECTOR", setor[1]);
		m.put("IDMARKETSECTORTYPE", setor[0]);
		m.put("IDSTOCK", fracionario ? GatewayOrdens.idFracionario(p) : p.id);
		m.put("NMCOMPANY", classe ? p.nome.substring(0, i) : p.nome);
		m.put("TPSPECIFICATION", classe ? p.nome.substring(i + 1) : "");
		m.put("STANDARDLOT", fracionario ? 1 : p.lote);
		m.put("TICKSIZEDENOMINATOR", p.decimais);
		return m;
	}

	/** By name or code (tickers that start with it first), or every cash stock of a sub-sector; one page. */
	private List<Map<String, Object>> busca(Map<String, String> p) {
		String nome = p.get("name");
		List<Map<String, Object>> r = new ArrayList<>();
		if (nome == null) {
			for (Mercado.Papel x : s.mercado.papeis()) {
				int[] setor = dados.setores.getOrDefault(x.codigo, new int[2]);
				if (x.segmento == Mercado.SEGMENTO_ACAO && String.valueOf(setor[1]).equals(p.get("idMarketSector"))
						&& String.valueOf(setor[0]).equals(p.get("idMarketSectorType"))) {
					r.add(acao(x, false));
				}
			}
		} else {
			String q = nome.trim().toUpperCase();
			for (Mercado.Papel x : s.mercado.papeis()) {
				if (!q.isEmpty() && (x.codigo.contains(q) || x.nome.toUpperCase().contains(q))) {
					r.add(acao(x, false));
				}
				if (x.segmento == Mercado.SEGMENTO_ACAO && q.length() > x.codigo.length() && (x.codigo + "F").startsWith(q)) {
					r.add(acao(x, true));
				}
			}
			r.sort(Comparator.comparing(m -> !m.get("CDSTOCK").toString().startsWith(q)));
		}
		int tamanho = inteiro(p.get("pageSize"), 50), inicio = Math.min(r.size(), inteiro(p.get("page"), 0) * tamanho);
		return r.subList(inicio, Math.min(r.size(), inicio + tamanho));
	}

	private Map<String, Object> porId(String id) {
		for (Mercado.Papel p : s.mercado.papeis()) {
			if (String.valueOf(p.id).equals(id) || String.valueOf(GatewayOrdens.idFracionario(p)).equals(id)) {
				return acao(p, !String.valueOf(p.id).equals(id));
			}
		}
		return null;
	}

	private Map<String, Object> porCodigo(String codigo) {
		Mercado.Papel p = s.mercado.papel(codigo.toUpperCase());
		return p == null || p.segmento != Mercado.SEGMENTO_ACAO && !p.codigo.equalsIgnoreCase(codigo) ? null
				: acao(p, !p.codigo.equalsIgnoreCase(codigo));
	}

	private Object resultado(Map<String, Object> acao) {
		return acao == null ? StubServer.falha("Papel inexistente") : Map.of("SUCCESS", true, "RESULT", acao);
	}

	/** Market value: the last price times a share count fixed per paper. */
	private double valorMercado(Mercado.Papel p) {
		return Math.round(p.preco * (Math.floorMod(p.codigo.hashCode(), 40) + 1) * 1e8);
	}

	/** Codes of the ids sent in "stocks" (in order; unknown ids and "null" left out). */
	private List<String> papeis(String stocks) {
		List<String> r = new ArrayList<>();
		for (String id : stocks == null ? new String[0] : stocks.split(",")) {
			Map<String, Object> a = porId(id.trim());
			if (a != null) {
				r.add(a.get("CDSTOCK").toString());
			}
		}
		return r;
	}

	private Object cria(Map<String, String> p) {
		String nome = p.getOrDefault("nmStockList", "").trim();
		if (nome.isEmpty()) {
			return StubServer.falha("Informe o nome da lista");
		}
		Estado.Lista l = new Estado.Lista();
		l.nome = nome;
		l.visivel = !"false".equals(p.get("inVisibility"));
		l.papeis = papeis(p.get("stocks"));
		synchronized (s.estado.dados) {
			List<Estado.Lista> todas = new ArrayList<>(s.estado.dados.listas);
			todas.addAll(s.estado.dados.radar);
			l.id = todas.stream().mapToInt(x -> x.id).max().orElse(100) + 1;
			s.estado.dados.listas.add(l);
		}
		return Map.of("SUCCESS", true, "RESULT", l.id);
	}

	/** Replaces name, visibility and ordered papers of a stock list (or radar list when idStockListReportStatic=1). */
	private Object altera(Map<String, String> p) {
		synchronized (s.estado.dados) {
			List<Estado.Lista> colecao = String.valueOf(RADAR).equals(p.get("idStockListReportStatic")) ? s.estado.dados.radar : s.estado.dados.listas;
			Estado.Lista l = colecao.stream().filter(x -> String.valueOf(x.id).equals(p.get("idStockList"))).findFirst().orElse(null);
			if (l == null) {
				return StubServer.falha("Lista inexistente");
			}
			if (p.get("nmStockList") != null && !p.get("nmStockList").isBlank()) {
				l.nome = p.get("nmStockList");
			}
			l.visivel = !"false".equals(p.get("inVisibility"));
			l.papeis = papeis(p.get("stocks"));
		}
		return Map.of("SUCCESS", true, "RESULT", true, "RESULTLASTUPDATE", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
	}

	private static int inteiro(String v, int padrao) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return padrao;
		}
	}
}
