// Stand-in for the broker backend's research: Products/consensobtg/ConsensoBTGService.cfc (coverage with targets
// and ratings over the market's prices, documents per company), the document download ConsensoBTGDownload.cfm,
// and the broker reports page Products/itau/research.cfm with its report downloads, from pesquisas.json.
package br.com.calveria.stubserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Pesquisas {

	public static final String SERVICO = "consensobtg/ConsensoBTGService";
	private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	static class Consenso {
		String papel, nome, recomendacao, anterior;
		int empresa;
		double alvo;
	}

	static class Documento {
		String titulo, analista, nome;
		int id, empresa, dias;
	}

	static class Relatorio {
		String titulo, resumo;
		int id, dias;
	}

	static class Dados {
		List<Consenso> consenso;
		List<Documento> documentos;
		List<Relatorio> relatorios;
	}

	static void registra(StubServer s) {
		Dados d;
		try (Reader r = new InputStreamReader(Pesquisas.class.getResourceAsStream("/pesquisas.json"), StandardCharsets.UTF_8)) {
			d = StubServer.GSON.fromJson(r, Dados.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		s.registra(SERVICO, "getConsenso", true, (req, sessao) -> Noticias.resposta(d.consenso.stream()
				.filter(c -> req.params.get("cd_stock") == null || c.papel.equalsIgnoreCase(req.params.get("cd_stock")))
				.map(c -> consenso(s.mercado, d, c)).toList()));
		s.registra(SERVICO, "getBTGResearchDocs", true, (req, sessao) -> Noticias.resposta(d.documentos.stream()
				.filter(doc -> String.valueOf(doc.empresa).equals(req.params.get("idCompany"))).map(doc -> documento(d, doc)).toList()));
		s.registraPagina("/Products/consensobtg/ConsensoBTGDownload.cfm", (req, sessao) -> {
			Documento doc = d.documentos.stream().filter(x -> String.valueOf(x.id).equals(req.params.get("id_document"))).findFirst()
					.orElse(null);
			if (sessao == null || doc == null) {
				return sessao == null ? "Sessão expirada." : "Documento não encontrado.";
			}
			return Pdf.documento(doc.titulo, "Analista: " + doc.analista, "Publicado em " + data(doc.dias), nomeEmpresa(d, doc.empresa));
		});
		s.registraPagina("/Products/itau/research.cfm", (req, sessao) -> sessao == null ? "<html><body>Sessão expirada.</body></html>"
				: pagina(d.relatorios));
		s.registraPagina("/Products/itau/research_download.cfm", (req, sessao) -> {
			Relatorio rel = d.relatorios.stream().filter(x -> String.valueOf(x.id).equals(req.params.get("id_report"))).findFirst()
					.orElse(null);
			if (sessao == null || rel == null) {
				return sessao == null ? "Sessão expirada." : "Relatório não encontrado.";
			}
			return Pdf.documento(rel.titulo, rel.resumo, "Publicado em " + data(rel.dias));
		});
	}

	private static Map<String, Object> consenso(Mercado m, Dados d, Consenso c) {
		Mercado.Papel p = m.papel(c.papel);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id_stock", p.id);
		r.put("id_company", c.empresa);
		r.put("cd_stock", c.papel);
		r.put("currency", "BRL");
		r.put("vl_12_month_target", c.alvo);
		r.put("ds_rating", c.recomendacao);
		r.put("tx_previous_rating", c.anterior);
		r.put("nm_stock", c.nome);
		r.put("vl_previous_close", p.fechamento);
		r.put("pc_variation", c.alvo == 0 ? 0 : Math.round((c.alvo / p.fechamento - 1) * 10000) / 100.0);
		return r;
	}

	private static Map<String, Object> documento(Dados d, Documento doc) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("nm_main_analyst", doc.analista);
		r.put("dh_published", data(doc.dias) + " 00:00:00");
		r.put("nm_company", nomeEmpresa(d, doc.empresa));
		r.put("nm_document", doc.nome);
		r.put("id_document", doc.id);
		r.put("title", doc.titulo);
		return r;
	}

	private static String nomeEmpresa(Dados d, int empresa) {
		return d.consenso.stream().filter(c -> c.empresa == empresa).map(c -> c.nome).findFirst().orElse("");
	}

	private static String pagina(List<Relatorio> relatorios) {
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body style=\"font-family:sans-serif\"><h2>Relatórios</h2>");
		for (Relatorio r : relatorios) {
			h.append("<p><a href=\"research_download.cfm?id_report=").append(r.id).append("\">").append(r.titulo).append("</a><br/><small>")
					.append(data(r.dias)).append(" - ").append(r.resumo).append("</small></p>");
		}
		return h.append("</body></html>").toString();
	}

	private static String data(int dias) {
		return LocalDate.now().minusDays(dias).format(DATA);
	}
}
