// Stand-in for the broker backend's services behind the paper detail: Products/stock/StockService.cfc
// getIndexComposition, getInvestorNote and setStockNote (notes kept per customer and paper),
// Products/news/NewsService.cfc getNewsByParmsWithJson and getNewsBody (news of detalhe.json plus a market note
// made from each paper's quote) and Products/itau/ConsensoService.cfc getConsensoByCode (analysts seeded per
// paper, targets from the live price). Starts the price history and the detailed book.
package br.com.calveria.stubserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DetalhePapel {

	static class Noticia {
		int id, dias, agencia;
		String hora, titulo, corpo;
		List<String> papeis;
	}

	static class Dados {
		List<List<Object>> corretoras;
		Map<String, List<String>> composicoes;
		List<Noticia> noticias;
	}

	private static final String ACOES = "stock/StockService", NOTICIAS = "news/NewsService";
	private static final int NOTA_MERCADO = 900000;
	private static final Locale BR = new Locale("pt", "BR");

	private final Mercado mercado;
	private final Dados dados;
	public final Historico historico;
	public final Livro livro;

	private DetalhePapel(StubServer s) {
		mercado = s.mercado;
		Map<Integer, Map<String, String>> notas = s.estado.notas;
		try (Reader r = new InputStreamReader(DetalhePapel.class.getResourceAsStream("/detalhe.json"), StandardCharsets.UTF_8)) {
			dados = StubServer.GSON.fromJson(r, Dados.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		historico = new Historico(s);
		livro = new Livro(s, historico, dados.corretoras.stream().map(Livro.Corretora::new).toList());
		mercado.extras.add(historico::campos);
		mercado.extras.add(livro::campos);
		s.registra(ACOES, "getIndexComposition", true, (req, sessao) -> composicao(req.params.getOrDefault("idIndex", "")));
		s.registra(ACOES, "getInvestorNote", true, (req, sessao) -> {
			String nota = notas.getOrDefault(sessao.cliente.userId, Map.of()).getOrDefault(req.params.getOrDefault("cdStock", ""), "");
			return sucesso(Map.of("NOTES", nota));
		});
		s.registra(ACOES, "setStockNote", true, (req, sessao) -> {
			Map<String, String> bruto = new java.util.HashMap<>();
			Requisicao.leParams(req.consulta, bruto, true);
			String papel = req.params.get("cdStock"), nota = bruto.getOrDefault("note", "");
			if (papel == null || mercado.papel(papel) == null) {
				return StubServer.falha("Papel não encontrado");
			}
			notas.computeIfAbsent(sessao.cliente.userId, k -> new ConcurrentHashMap<>()).put(papel, nota);
			return Map.of("SUCCESS", true);
		});
		s.registra(NOTICIAS, "getNewsByParmsWithJson", true, (req, sessao) -> noticias(req));
		s.registra(NOTICIAS, "getNewsBody", true, (req, sessao) -> corpo(req.params.getOrDefault("idNews", "")));
		s.registra("itau/ConsensoService", "getConsensoByCode", true, (req, sessao) -> consenso(req.params.getOrDefault("cd_stock", "")));
		Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "stubserver-detalhe");
			t.setDaemon(true);
			return t;
		}).scheduleWithFixedDelay(() -> {
			try {
				historico.acompanha();
				livro.acompanha();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, 500, 500, TimeUnit.MILLISECONDS);
	}

	static DetalhePapel registra(StubServer s) {
		return new DetalhePapel(s);
	}

	private static Map<String, Object> sucesso(Object resultado) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("SUCCESS", true);
		r.put("RESULT", resultado);
		return r;
	}

	/** Members of the index with id idIndex (listed from the heaviest), weighted by a theoretical number of shares times their price now. */
	private Object composicao(String idIndex) {
		Mercado.Papel indice = mercado.papeis().stream().filter(p -> String.valueOf(p.id).equals(idIndex)).findFirst().orElse(null);
		List<Map<String, Object>> r = new ArrayList<>();
		if (indice == null) {
			return sucesso(r);
		}
		double total = 0;
		Map<Mercado.Papel, Double> pesos = new LinkedHashMap<>();
		synchronized (mercado) {
			List<String> membros = dados.composicoes.getOrDefault(indice.codigo, List.of());
			for (int i = 0; i < membros.size(); i++) {
				Mercado.Papel p = mercado.papel(membros.get(i));
				double acoes = Math.pow(membros.size() - i, 1.5) * (0.8 + 0.4 * new Random(p.codigo.hashCode()).nextDouble()) / p.fechamento;
				double peso = acoes * p.preco;
				pesos.put(p, peso);
				total += peso;
			}
		}
		for (Map.Entry<Mercado.Papel, Double> e : pesos.entrySet()) {
			Mercado.Papel p = e.getKey();
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("CDSTOCK", p.codigo);
			m.put("IDSTOCK", p.id);
			m.put("CDSEGMENT", p.segmento);
			m.put("CDSTATUSSTOCK", "A");
			m.put("IDMARKETSECTOR", 0);
			m.put("IDMARKETSECTORTYPE", 0);
			m.put("NMCOMPANY", p.nome.substring(0, p.nome.lastIndexOf(' ')));
			m.put("TPSPECIFICATION", p.nome.substring(p.nome.lastIndexOf(' ') + 1));
			m.put("PCCOMPOSITION", Historico.arredonda(e.getValue() * 100 / total));
			m.put("STANDARDLOT", p.lote);
			m.put("TICKSIZEDENOMINATOR", p.decimais);
			r.add(m);
		}
		r.sort(Comparator.comparingDouble(m -> -(Double) m.get("PCCOMPOSITION")));
		return sucesso(r);
	}

	/** The market note made now from the paper's quote. */
	private Noticia notaMercado(Mercado.Papel p) {
		Map<String, String> c = mercado.campos(p, false);
		double variacao = Double.parseDouble(c.get("variacao_dia"));
		Noticia n = new Noticia();
		n.id = NOTA_MERCADO + p.id;
		n.hora = new SimpleDateFormat("HHmmss").format(new Date());
		n.agencia = 1;
		n.papeis = List.of(p.codigo);
		n.titulo = String.format(BR, "%s opera em %s de %.2f%% a R$ %s", p.codigo, variacao < 0 ? "baixa" : "alta", Math.abs(variacao),
				real(p, c.get("preco_ultimo")));
		n.corpo = String.format("%s (%s) abriu a R$ %s, oscilou entre R$ %s e R$ %s e soma %s negócios.<br>Fechamento anterior: R$ %s.",
				p.codigo, p.nome, real(p, c.get("preco_abertura")), real(p, c.get("preco_minimo")), real(p, c.get("preco_maximo")),
				c.get("qtde_negocios"), real(p, c.get("precoDiaAnt")));
		return n;
	}

	private static String real(Mercado.Papel p, String preco) {
		return String.format(BR, "%,." + p.decimais + "f", Double.parseDouble(preco));
	}

	private Object noticias(Requisicao req) {
		String codigo = req.params.getOrDefault("cdStock", "");
		int pagina = Integer.parseInt(req.params.getOrDefault("page", "0")), tamanho = Integer.parseInt(req.params.getOrDefault("pageSize", "20"));
		List<Noticia> lista = new ArrayList<>();
		Mercado.Papel p = mercado.papel(codigo);
		if (p != null) {
			lista.add(notaMercado(p));
		}
		dados.noticias.stream().filter(n -> codigo.isEmpty() || n.papeis.contains(codigo)).forEach(lista::add);
		List<Map<String, Object>> r = new ArrayList<>();
		for (Noticia n : lista.subList(Math.min(lista.size(), pagina * tamanho), Math.min(lista.size(), (pagina + 1) * tamanho))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("IDNEWSAGENCY", n.agencia);
			m.put("IDNEWS", n.id);
			m.put("DTNEWS", Integer.valueOf(LocalDate.now().minusDays(n.dias).format(DateTimeFormatter.BASIC_ISO_DATE)));
			m.put("HRNEWS", n.hora);
			m.put("DSHEADLINE", n.titulo);
			r.add(m);
		}
		return sucesso(r);
	}

	private Object corpo(String idNews) {
		Noticia n = dados.noticias.stream().filter(x -> String.valueOf(x.id).equals(idNews)).findFirst().orElse(null);
		Mercado.Papel p = mercado.papeis().stream().filter(x -> String.valueOf(NOTA_MERCADO + x.id).equals(idNews)).findFirst().orElse(null);
		if (p != null) {
			n = notaMercado(p);
		}
		return n == null ? StubServer.falha("Notícia não encontrada") : sucesso(List.of(Map.of("DSBODY", n.corpo)));
	}

	/** Analysts' counts seeded by paper; targets around the price now, higher the more of them buy. */
	private Object consenso(String codigo) {
		Mercado.Papel p = mercado.papel(codigo);
		Map<String, Object> r = new LinkedHashMap<>();
		if (p == null || p.segmento != Mercado.SEGMENTO_ACAO) {
			r.put("success", false);
			return r;
		}
		Random a = new Random(codigo.hashCode() * 13L);
		int compraForte = a.nextInt(5), compra = a.nextInt(7), manter = a.nextInt(6), venda = a.nextInt(4), vendaForte = a.nextInt(3);
		int total = Math.max(1, compraForte + compra + manter + venda + vendaForte);
		double preco;
		synchronized (mercado) {
			preco = p.preco;
		}
		double mediana = preco * (1 + 0.25 * (compraForte + compra - venda - vendaForte) / total + 0.02 * a.nextGaussian());
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("symbol", codigo + ".SA");
		c.put("cd_currency", "BRL");
		c.put("qt_strong_buy", compraForte);
		c.put("qt_buy", compra);
		c.put("qt_maintain", manter);
		c.put("qt_sell", venda);
		c.put("qt_strong_sell", vendaForte);
		c.put("qt_total", total);
		c.put("vl_median", Historico.arredonda(mediana));
		c.put("vl_mean", Historico.arredonda(mediana * (1 + 0.01 * a.nextGaussian())));
		c.put("vl_high", Historico.arredonda(mediana * (1.15 + 0.1 * a.nextDouble())));
		c.put("vl_low", Historico.arredonda(mediana * (0.85 - 0.1 * a.nextDouble())));
		r.put("success", true);
		r.put("result", c);
		return r;
	}
}
