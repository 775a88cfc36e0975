// Stand-in for the broker backend's Products/pivotNews/PivotNewsService.cfc: news agencies, their news newest
// first (times relative to now) and each article's body, from noticias.json.
package br.com.calveria.stubserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Noticias {

	public static final String SERVICO = "pivotNews/PivotNewsService";

	static class Agencia {
		String id, nome;
	}

	static class Noticia {
		String id, agencia, titulo, corpo;
		int minutos;
	}

	static class Dados {
		List<Agencia> agencias;
		List<Noticia> noticias;
	}

	static void registra(StubServer s) {
		Dados d;
		try (Reader r = new InputStreamReader(Noticias.class.getResourceAsStream("/noticias.json"), StandardCharsets.UTF_8)) {
			d = StubServer.GSON.fromJson(r, Dados.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		s.registra(SERVICO, "getAgencies", true, (req, sessao) -> resposta(d.agencias.stream()
				.map(a -> Map.of("id_agency", a.id, "ds_agency", a.nome)).toList()));
		s.registra(SERVICO, "getNews", true, (req, sessao) -> {
			List<String> agencias = Arrays.asList(req.params.getOrDefault("id_agency", "").split(","));
			int limite = Integer.parseInt(req.params.getOrDefault("returncount", "200"));
			return resposta(d.noticias.stream().filter(n -> agencias.contains(n.agencia) || agencias.contains(""))
					.sorted(Comparator.comparingInt((Noticia n) -> n.minutos)).limit(limite).map(n -> linha(d, n)).toList());
		});
		s.registra(SERVICO, "getNewsBody", true, (req, sessao) -> {
			for (Noticia n : d.noticias) {
				if (n.id.equals(req.params.get("id_news")) && n.agencia.equals(req.params.get("id_agency"))) {
					return resposta(n.corpo);
				}
			}
			return Map.of("success", false, "message", "Notícia não encontrada.");
		});
	}

	private static Map<String, Object> linha(Dados d, Noticia n) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id_agency", n.agencia);
		m.put("dh_news", Avisos.data(new Date(System.currentTimeMillis() - n.minutos * 60000L)));
		m.put("id_news", n.id);
		m.put("ds_agency", d.agencias.stream().filter(a -> a.id.equals(n.agencia)).findFirst().map(a -> a.nome).orElse(""));
		m.put("ds_headline", n.titulo);
		return m;
	}

	static Map<String, Object> resposta(Object resultado) {
		return Map.of("success", true, "result", resultado);
	}
}
