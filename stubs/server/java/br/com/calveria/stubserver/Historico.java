// Stand-in for the broker backend's price history: Products/chart/ChartService.cfc getIntradayDataPointsWithJson and
// Products/loanBalance/LoanBalanceService.cfc getLoanBalanceWithJson. Past sessions are a seeded walk ending at each
// paper's previous closes; today's session follows Mercado's live quote every second. Also feeds the period highs/lows
// and hourly volumes of the quote items.
package br.com.calveria.stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Historico {

	static final int DIAS = 1300, BARRAS_DIA = 84;
	private static final DateTimeFormatter DATA = DateTimeFormatter.BASIC_ISO_DATE, MINUTO = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
	private static final Map<String, Integer> PERIODOS = Map.of("threemonth", 63, "sixmonth", 126, "oneyear", 252, "twoyear", 504,
			"fiveyear", 1260);

	/** One bar: a session (hora null) or part of one. */
	static class Barra {
		LocalDate data;
		LocalDateTime hora;
		double abertura, maximo, minimo, fechamento, volume;
		long qtde, negocios;

		Barra copia() {
			Barra b = new Barra();
			b.data = data;
			b.hora = hora;
			b.abertura = abertura;
			b.maximo = maximo;
			b.minimo = minimo;
			b.fechamento = fechamento;
			b.volume = volume;
			b.qtde = qtde;
			b.negocios = negocios;
			return b;
		}

		void junta(Barra b) {
			maximo = Math.max(maximo, b.maximo);
			minimo = Math.min(minimo, b.minimo);
			fechamento = b.fechamento;
			volume += b.volume;
			qtde += b.qtde;
			negocios += b.negocios;
		}
	}

	/** Today's 5-minute bars of a paper and the totals they already hold. */
	private static class Hoje {
		final LocalDate data;
		final List<Barra> barras;
		long qtde, negocios;
		double volume;

		Hoje(LocalDate data, List<Barra> barras) {
			this.data = data;
			this.barras = barras;
		}
	}

	private final Mercado mercado;
	private final LocalTime abertura, fechamento;
	private final Map<String, List<Barra>> diarios = new HashMap<>();
	private final Map<String, Hoje> hoje = new HashMap<>();

	Historico(StubServer s) {
		mercado = s.mercado;
		DateTimeFormatter hms = DateTimeFormatter.ofPattern("HHmmss");
		abertura = LocalTime.parse(s.estado.dados.pregao.abertura, hms);
		fechamento = LocalTime.parse(s.estado.dados.pregao.fechamento, hms);
		s.registra("chart/ChartService", "getIntradayDataPointsWithJson", true, (req, sessao) -> grafico(req));
		s.registra("loanBalance/LoanBalanceService", "getLoanBalanceWithJson", true, (req, sessao) -> aluguel(req));
	}

	static LocalDate anterior(LocalDate d) {
		do {
			d = d.minusDays(1);
		} while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY);
		return d;
	}

	/** Past sessions of the paper, oldest first, the last one closing at its previous close. */
	List<Barra> diarios(Mercado.Papel p) {
		synchronized (mercado) {
			return diarios.computeIfAbsent(p.codigo, c -> gera(p));
		}
	}

	private List<Barra> gera(Mercado.Papel p) {
		Random r = new Random(p.codigo.hashCode() * 31L + 7);
		double sigma = p.segmento == Mercado.SEGMENTO_ACAO ? 0.018 : 0.012;
		double[] c = new double[DIAS];
		c[DIAS - 1] = p.fechamento;
		c[DIAS - 2] = p.fechamentoAnt;
		for (int i = DIAS - 3; i >= 0; i--) {
			c[i] = Math.max(p.tick(), p.arredonda(c[i + 1] / (1 + r.nextGaussian() * sigma)));
		}
		LocalDate[] datas = new LocalDate[DIAS];
		datas[DIAS - 1] = anterior(LocalDate.now());
		for (int i = DIAS - 2; i >= 0; i--) {
			datas[i] = anterior(datas[i + 1]);
		}
		long base = Math.max(p.lote, p.quantidade);
		List<Barra> lista = new ArrayList<>(DIAS);
		for (int i = 0; i < DIAS; i++) {
			Barra b = new Barra();
			b.data = datas[i];
			b.fechamento = c[i];
			b.abertura = p.arredonda((i == 0 ? c[0] : c[i - 1]) * (1 + r.nextGaussian() * sigma / 3));
			b.maximo = p.arredonda(Math.max(b.abertura, b.fechamento) * (1 + Math.abs(r.nextGaussian()) * sigma / 2));
			b.minimo = p.arredonda(Math.min(b.abertura, b.fechamento) * (1 - Math.abs(r.nextGaussian()) * sigma / 2));
			b.qtde = Math.max(p.lote, Math.round(base * (0.5 + r.nextDouble()) / p.lote) * p.lote);
			b.volume = b.qtde * (b.maximo + b.minimo + b.fechamento) / 3 * p.multiplicador;
			b.negocios = Math.max(1, b.qtde / p.lote / (1 + r.nextInt(6)));
			lista.add(b);
		}
		return lista;
	}

	/** Today's session so far as one bar. */
	Barra diaHoje(Mercado.Papel p) {
		synchronized (mercado) {
			Barra b = new Barra();
			b.data = LocalDate.now();
			b.abertura = p.abertura;
			b.maximo = p.maximo;
			b.minimo = p.minimo;
			b.fechamento = p.preco;
			b.qtde = p.quantidade;
			b.volume = p.volume;
			b.negocios = p.negocios;
			return b;
		}
	}

	/** Sessions from oldest to today, the last n of them. */
	List<Barra> sessoes(Mercado.Papel p, int n) {
		List<Barra> d = diarios(p);
		List<Barra> r = new ArrayList<>();
		d.subList(Math.max(0, d.size() - n + 1), d.size()).forEach(b -> r.add(b.copia()));
		r.add(diaHoje(p));
		return r;
	}

	/** The bar index of a time in the session; out of trading hours the whole session has passed. */
	private int slot(LocalTime t) {
		long m = ChronoUnit.MINUTES.between(abertura, t);
		return m < 0 || t.isAfter(fechamento) ? BARRAS_DIA - 1 : (int) Math.min(BARRAS_DIA - 1, m / 5);
	}

	/** Splits a session into n bars going from its open to its close and touching its high and low. */
	private List<Barra> intradia(Mercado.Papel p, Barra dia, int n, int minutos, Random r) {
		double[] x = new double[n];
		int iMax = r.nextInt(n), iMin = r.nextInt(n);
		if (iMin == iMax) {
			iMin = (iMax + n / 2) % n;
		}
		int[] ancoras = {-1, iMax, iMin, n - 1};
		double[] valores = {dia.abertura, dia.maximo, dia.minimo, dia.fechamento};
		Integer[] ordem = {0, 1, 2, 3};
		Arrays.sort(ordem, (a, b) -> Integer.compare(ancoras[a], ancoras[b]));
		for (int k = 0; k < 3; k++) {
			int i0 = ancoras[ordem[k]], i1 = ancoras[ordem[k + 1]];
			double v0 = valores[ordem[k]], v1 = valores[ordem[k + 1]];
			for (int i = Math.max(0, i0 + 1); i <= i1; i++) {
				double t = (double) (i - i0) / Math.max(1, i1 - i0);
				double ruido = r.nextGaussian() * 0.2 * (dia.maximo - dia.minimo) * Math.sin(Math.PI * t);
				x[i] = i == i1 ? v1 : Math.max(dia.minimo, Math.min(dia.maximo, v0 + (v1 - v0) * t + ruido));
			}
		}
		if (iMax == n - 1 || iMin == n - 1) {
			x[n - 1] = dia.fechamento;
		}
		double[] peso = new double[n];
		double soma = 0;
		for (int i = 0; i < n; i++) {
			double u = (i + 0.5) / n - 0.5;
			peso[i] = (0.5 + 4 * u * u) * (0.6 + 0.8 * r.nextDouble());
			soma += peso[i];
		}
		List<Barra> barras = new ArrayList<>(n);
		long qtdeResto = dia.qtde, negociosResto = dia.negocios;
		double volumeResto = dia.volume;
		LocalDateTime inicio = dia.data.atTime(abertura);
		for (int i = 0; i < n; i++) {
			Barra b = new Barra();
			b.data = dia.data;
			b.hora = inicio.plusMinutes((long) i * minutos);
			b.abertura = i == 0 ? dia.abertura : x[i - 1];
			b.fechamento = p.arredonda(x[i]);
			b.maximo = i == iMax ? dia.maximo : p.arredonda(Math.min(dia.maximo, Math.max(b.abertura, b.fechamento) + p.tick() * r.nextInt(3)));
			b.minimo = i == iMin ? dia.minimo : p.arredonda(Math.max(dia.minimo, Math.min(b.abertura, b.fechamento) - p.tick() * r.nextInt(3)));
			boolean ultima = i == n - 1;
			b.qtde = ultima ? qtdeResto : Math.min(qtdeResto, Math.round(dia.qtde * peso[i] / soma / p.lote) * p.lote);
			b.negocios = ultima ? negociosResto : Math.min(negociosResto, Math.round(dia.negocios * peso[i] / soma));
			b.volume = ultima ? volumeResto : Math.min(volumeResto, dia.volume * peso[i] / soma);
			qtdeResto -= b.qtde;
			negociosResto -= b.negocios;
			volumeResto -= b.volume;
			barras.add(b);
		}
		return barras;
	}

	/** Bars of a past session, seeded by paper and date. */
	private List<Barra> intradia(Mercado.Papel p, Barra dia, int n, int minutos) {
		return intradia(p, dia, n, minutos, new Random(p.codigo.hashCode() * 31L + dia.data.toEpochDay()));
	}

	/** Today's 5-minute bars up to now, made once and then kept in step with the quote. */
	List<Barra> intradiaHoje(Mercado.Papel p) {
		synchronized (mercado) {
			LocalDate data = LocalDate.now();
			Hoje h = hoje.get(p.codigo);
			if (h == null || !h.data.equals(data)) {
				Barra dia = diaHoje(p);
				h = new Hoje(data, new ArrayList<>(intradia(p, dia, slot(LocalTime.now()) + 1, 5)));
				h.qtde = dia.qtde;
				h.volume = dia.volume;
				h.negocios = dia.negocios;
				hoje.put(p.codigo, h);
			}
			acompanha(p, h);
			List<Barra> r = new ArrayList<>();
			h.barras.forEach(b -> r.add(b.copia()));
			return r;
		}
	}

	/** Adds the trades done since the last look to the current bar, opening the bars of the time passed. */
	private void acompanha(Mercado.Papel p, Hoje h) {
		int agora = slot(LocalTime.now());
		Barra ultima = h.barras.get(h.barras.size() - 1);
		while (h.barras.size() <= agora) {
			Barra b = new Barra();
			b.data = h.data;
			b.hora = ultima.hora.plusMinutes(5);
			b.abertura = b.maximo = b.minimo = b.fechamento = ultima.fechamento;
			h.barras.add(b);
			ultima = b;
		}
		ultima.fechamento = p.preco;
		ultima.maximo = Math.max(ultima.maximo, p.preco);
		ultima.minimo = Math.min(ultima.minimo, p.preco);
		ultima.qtde += p.quantidade - h.qtde;
		ultima.volume += p.volume - h.volume;
		ultima.negocios += p.negocios - h.negocios;
		h.qtde = p.quantidade;
		h.volume = p.volume;
		h.negocios = p.negocios;
	}

	/** Follows every paper whose intraday bars were asked for. */
	void acompanha() {
		synchronized (mercado) {
			for (String codigo : hoje.keySet()) {
				intradiaHoje(mercado.papel(codigo));
			}
		}
	}

	private Object grafico(Requisicao req) {
		Mercado.Papel p = mercado.papel(req.params.getOrDefault("code", ""));
		String periodo = req.params.getOrDefault("period", "");
		if (p == null) {
			return List.of(List.of(), false);
		}
		List<Barra> barras;
		boolean hora = true;
		switch (periodo) {
		case "today":
			barras = intradiaHoje(p);
			break;
		case "yesterday":
			List<Barra> d = diarios(p);
			barras = intradia(p, d.get(d.size() - 1), BARRAS_DIA, 5);
			break;
		case "oneweek":
			barras = new ArrayList<>();
			for (Barra dia : sessoes(p, 5).subList(0, 4)) {
				barras.addAll(intradia(p, dia, BARRAS_DIA / 6, 30));
			}
			barras.addAll(agrupa(intradiaHoje(p), 6));
			break;
		case "onemonth":
			barras = sessoes(p, 21);
			barras.forEach(b -> b.hora = b.data.atTime(fechamento));
			break;
		default:
			Integer n = PERIODOS.get(periodo);
			if (n == null) {
				return List.of(List.of(), false);
			}
			barras = sessoes(p, n);
			hora = false;
			if ("oneweek".equals(req.params.get("tbBar"))) {
				barras = semanas(barras);
			}
		}
		List<Object> linhas = new ArrayList<>();
		for (int i = barras.size() - 1; i >= 0; i--) {
			Barra b = barras.get(i);
			String id = hora ? b.hora.format(MINUTO) : b.data.format(DATA);
			linhas.add(Arrays.asList(p.codigo, id, null, b.qtde, null, null, null, preco(p, b.fechamento), preco(p, b.maximo), preco(p, b.minimo), preco(p, b.abertura),
					Math.min(Math.round(b.volume), Integer.MAX_VALUE)));
		}
		return List.of(linhas, true);
	}

	/** Joins every n bars in one. */
	private static List<Barra> agrupa(List<Barra> barras, int n) {
		List<Barra> r = new ArrayList<>();
		for (int i = 0; i < barras.size(); i++) {
			if (i % n == 0) {
				r.add(barras.get(i).copia());
			} else {
				r.get(r.size() - 1).junta(barras.get(i));
			}
		}
		return r;
	}

	/** Joins the sessions of each week, named by the week's last session. */
	private static List<Barra> semanas(List<Barra> dias) {
		List<Barra> r = new ArrayList<>();
		for (Barra b : dias) {
			Barra ultima = r.isEmpty() ? null : r.get(r.size() - 1);
			if (ultima != null && ChronoUnit.DAYS.between(ultima.data.with(DayOfWeek.MONDAY), b.data.with(DayOfWeek.MONDAY)) == 0) {
				ultima.junta(b);
				ultima.data = b.data;
			} else {
				r.add(b.copia());
			}
		}
		return r;
	}

	/** Rows [area, ibov, stock]: shares on loan and their rates, and the daily closes of IBOV and of the paper. */
	private Object aluguel(Requisicao req) {
		Mercado.Papel p = mercado.papel(req.params.getOrDefault("cdStock", "")), ibov = mercado.papel("IBOV");
		String periodo = req.params.getOrDefault("period", "");
		Integer n = periodo.equals("onemonth") ? Integer.valueOf(21) : PERIODOS.get(periodo);
		if (p == null || n == null) {
			return List.of(List.of(), List.of(), List.of());
		}
		List<Barra> dias = sessoes(p, n), indice = sessoes(ibov, n);
		List<Object> area = new ArrayList<>(), linhaIbov = new ArrayList<>(), linhaPapel = new ArrayList<>();
		Random r = new Random(p.codigo.hashCode());
		double doador = 0.5 + r.nextDouble() * 2, alugado = 8 + r.nextInt(20);
		long media = Math.round(dias.stream().mapToLong(b -> b.qtde).average().orElse(0));
		for (int i = 0; i < dias.size(); i++) {
			Barra b = dias.get(i), ib = indice.get(i);
			String data = b.data.format(DATA);
			Random dia = new Random(p.codigo.hashCode() * 31L + b.data.toEpochDay());
			long emprestadas = Math.round(media * (alugado + dia.nextGaussian()) / p.lote) * p.lote;
			double taxa = Math.max(0.1, doador + dia.nextGaussian() * 0.1);
			area.add(Arrays.asList(p.codigo, data, arredonda(taxa), arredonda(taxa * 1.3), null, emprestadas, media,
					arredonda(emprestadas * b.fechamento)));
			linhaIbov.add(Arrays.asList(data, variacao(ib, indice.get(0)), preco(ibov, ib.fechamento)));
			linhaPapel.add(Arrays.asList(data, variacao(b, dias.get(0)), preco(p, b.fechamento)));
		}
		return List.of(area, linhaIbov, linhaPapel);
	}

	private static double variacao(Barra b, Barra primeira) {
		return arredonda((b.fechamento / primeira.fechamento - 1) * 100);
	}

	static double arredonda(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static double preco(Mercado.Papel p, double v) {
		double escala = Math.pow(10, p.decimais);
		return Math.round(v * escala) / escala;
	}

	/** Period highs and lows, the closes they are measured from and the hourly volumes, added to the quote fields. */
	void campos(Mercado.Papel p, Map<String, String> c) {
		List<Barra> d = diarios(p);
		Barra hj = diaHoje(p);
		LocalDate data = hj.data;
		faixa(p, c, "semana", "sem", d, d.size() - 4, hj);
		faixa(p, c, "mes", "mes", d, d.size() - 20, hj);
		faixa(p, c, "ano", "ano", d, d.size() - 251, hj);
		faixa(p, c, "essa_semana", "essa_sem", d, inicio(d, data.with(DayOfWeek.MONDAY)), hj);
		faixa(p, c, "esse_mes", "esse_mes", d, inicio(d, data.withDayOfMonth(1)), hj);
		faixa(p, c, "esse_ano", "esse_ano", d, inicio(d, data.withDayOfYear(1)), hj);
		double medio = 0;
		for (Barra b : d.subList(d.size() - 21, d.size())) {
			medio += b.volume / 21;
		}
		List<Barra> barras = intradiaHoje(p);
		double ultimaHora = 0;
		for (Barra b : barras.subList(Math.max(0, barras.size() - 12), barras.size())) {
			ultimaHora += b.volume;
		}
		c.put("volume_medio_dia", String.format(Locale.US, "%.2f", medio));
		c.put("volume_acumulado_uma_hora", String.format(Locale.US, "%.2f", hj.volume));
		c.put("volume_medio_acumulado_uma_hora", String.format(Locale.US, "%.2f", medio * barras.size() / BARRAS_DIA));
		c.put("volume_uma_hora", String.format(Locale.US, "%.2f", ultimaHora));
		c.put("volume_medio_uma_hora", String.format(Locale.US, "%.2f", medio * 12 / BARRAS_DIA));
	}

	/** Index of the first past session on or after the date. */
	private static int inicio(List<Barra> d, LocalDate desde) {
		int i = d.size();
		while (i > 0 && !d.get(i - 1).data.isBefore(desde)) {
			i--;
		}
		return i;
	}

	/** Low and high from past session i to today, and the close before session i. */
	private static void faixa(Mercado.Papel p, Map<String, String> c, String nome, String fech, List<Barra> d, int i, Barra hj) {
		double min = hj.minimo, max = hj.maximo;
		for (Barra b : d.subList(i, d.size())) {
			min = Math.min(min, b.minimo);
			max = Math.max(max, b.maximo);
		}
		String f = "%." + p.decimais + "f";
		c.put("preco_minimo_" + nome, String.format(Locale.US, f, min));
		c.put("preco_maximo_" + nome, String.format(Locale.US, f, max));
		c.put("vl_fech_ant_" + fech, String.format(Locale.US, f, d.get(i - 1).fechamento));
	}
}
