// Stand-in for the broker backend's Products/authmobile/AuthenticationServiceMobile.cfc: doLogin (with the
// positional-array payload the app stores), acceptTermUse and doLogout.
package br.com.calveria.stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Autenticacao {

	public static final String SERVICO = "authmobile/AuthenticationServiceMobile";
	private static final String INVALIDO = "Usuário ou senha inválidos.";

	static void registra(StubServer s) {
		s.registra(SERVICO, "doLogin", false, (req, sessao) -> login(s, req));
		s.registra(SERVICO, "acceptTermUse", false, (req, sessao) -> {
			Estado.Cliente c = s.estado.cliente(req.params.get("username"), req.params.get("password"));
			if (c == null) {
				return StubServer.falha(INVALIDO);
			}
			c.termoAceito = true;
			return Map.of("SUCCESS", true);
		});
		s.registra(SERVICO, "doLogout", true, (req, sessao) -> {
			s.estado.fechaSessao(sessao);
			return Map.of("SUCCESS", true);
		});
	}

	private static Object login(StubServer s, Requisicao req) {
		Estado.Cliente c = s.estado.cliente(req.params.get("username"), req.params.get("password"));
		if (c == null) {
			return StubServer.falha(INVALIDO);
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("SUCCESS", true);
		r.put("TERMUSEACCEPTED", c.termoAceito);
		if (!c.termoAceito) {
			return r;
		}
		Estado.Sessao sessao = s.estado.abreSessao(c);
		req.setCookie("CFID", String.valueOf(sessao.cfid));
		req.setCookie("CFTOKEN", sessao.token);
		Estado.Dados d = s.estado.dados;
		Map<String, Object> res = new LinkedHashMap<>();
		res.put("NMUSER", c.nome);
		res.put("RESULTLOGIN", Arrays.asList(req.params.get("idContract"), req.params.get("channel"), c.usuario, c.userId, c.nome,
				null, null, null, sessao.token));
		List<Object> listas = new ArrayList<>(), radar = new ArrayList<>(), relatorios = new ArrayList<>(), contas = new ArrayList<>();
		for (Estado.Lista l : d.listas) {
			listas.add(Arrays.asList(l.id, l.visivel ? 1 : 0, l.nome, papeis(s.mercado, l.papeis)));
		}
		for (Estado.Lista l : d.radar) {
			radar.add(Arrays.asList(l.setor, "y", l.nome, l.id, l.indice, l.visivel, l.nome, papeis(s.mercado, l.papeis)));
		}
		for (Estado.Relatorio rel : d.relatorios) {
			relatorios.add(Arrays.asList(rel.nome, rel.id, rel.visivel, rel.feed));
		}
		for (Estado.Conta k : d.contas) {
			contas.add(Arrays.asList(k.numero, k.tipo, k.bolsas, k.idCorretora, k.idInvestidor, k.idTitular, k.corretora, k.investidor,
					k.titular, k.orsId));
		}
		res.put("RESULTSTOCKLIST", listas);
		res.put("RESULTRADAR", radar);
		res.put("RESULTREPORT", relatorios);
		res.put("RESULTPREFERENCES", d.preferencias);
		res.put("RESULTORDERSTRADECOLORS", d.coresOrdens);
		res.put("ACCOUNTS", contas);
		res.put("TRADEDAY", pregao(d.pregao));
		r.put("RESULT", res);
		return r;
	}

	/** Papers of a list as [segment, status, code, idInstrument, name, "", idStock, …, expand@12]. */
	static List<Object> papeis(Mercado m, List<String> codigos) {
		List<Object> r = new ArrayList<>();
		for (String codigo : codigos) {
			Mercado.Papel p = m.papel(codigo);
			if (p != null) {
				r.add(Arrays.asList(p.segmento, p.segmento == Mercado.SEGMENTO_BMF ? "M" : "A", p.codigo, p.idInstrumento, p.nome, "",
						p.id, null, null, null, null, null, false));
			}
		}
		return r;
	}

	/** [7]/[8] close and [9]/[11] open HHmmss of today/the previous session, [12] today, [14] previous trading date. */
	static List<Object> pregao(Estado.Pregao p) {
		LocalDate hoje = LocalDate.now(), anterior = hoje.minusDays(1);
		while (anterior.getDayOfWeek() == DayOfWeek.SATURDAY || anterior.getDayOfWeek() == DayOfWeek.SUNDAY) {
			anterior = anterior.minusDays(1);
		}
		DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
		return Arrays.asList(null, null, null, null, null, null, null, p.fechamento, p.fechamento, p.abertura, null, p.abertura,
				hoje.format(f), null, anterior.format(f));
	}
}
