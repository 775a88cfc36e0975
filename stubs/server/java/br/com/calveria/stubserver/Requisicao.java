// Stand-in for the broker backend (tests only): one HTTP request as the stand-in server reads it.
package br.com.calveria.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Requisicao {

	public final String metodo;
	public final String caminho;
	public final String consulta;
	public final byte[] corpo;
	public final Map<String, String> params = new LinkedHashMap<>();
	final Map<String, List<String>> cabecalhos = new HashMap<>();
	final List<String> respostaCabecalhos = new ArrayList<>();

	Requisicao(String metodo, String alvo, Map<String, List<String>> cabecalhos, byte[] corpo) {
		this.metodo = metodo;
		this.corpo = corpo;
		this.cabecalhos.putAll(cabecalhos);
		int q = alvo.indexOf('?');
		caminho = decodifica(q < 0 ? alvo : alvo.substring(0, q), false).replaceAll("/{2,}", "/");
		consulta = q < 0 ? "" : alvo.substring(q + 1);
		leParams(consulta, params, false);
		String tipo = cabecalho("content-type");
		if (corpo.length > 0 && tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) {
			leParams(new String(corpo, StandardCharsets.ISO_8859_1), params, false);
		}
	}

	public String cabecalho(String nome) {
		List<String> v = cabecalhos.get(nome.toLowerCase());
		return v == null ? null : v.get(0);
	}

	/** Every value of the cookie, from every Cookie header ($Path/$Version skipped, quotes removed). */
	public List<String> cookies(String nome) {
		List<String> valores = new ArrayList<>();
		for (String linha : cabecalhos.getOrDefault("cookie", List.of())) {
			for (String par : linha.split("[;,]")) {
				int i = par.indexOf('=');
				if (i > 0 && par.substring(0, i).trim().equalsIgnoreCase(nome)) {
					valores.add(par.substring(i + 1).trim().replace("\"", ""));
				}
			}
		}
		return valores;
	}

	public void setCookie(String nome, String valor) {
		respostaCabecalhos.add("Set-Cookie: " + nome + "=" + valor + "; Path=/");
	}

	/** Splits on '&', each pair on the first '=' only; the first occurrence of a name wins. */
	static void leParams(String texto, Map<String, String> destino, boolean maisEspaco) {
		for (String par : texto.split("&")) {
			if (par.isEmpty()) {
				continue;
			}
			int i = par.indexOf('=');
			String nome = decodifica(i < 0 ? par : par.substring(0, i), maisEspaco);
			destino.putIfAbsent(nome, i < 0 ? "" : decodifica(par.substring(i + 1), maisEspaco));
		}
	}

	/** Percent-decodes UTF-8 tolerantly: a '%' not followed by two hex digits stays as it is. */
	static String decodifica(String texto, boolean maisEspaco) {
		byte[] b = texto.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			int h = i + 2 < b.length ? Character.digit(b[i + 1], 16) : -1;
			int l = h >= 0 ? Character.digit(b[i + 2], 16) : -1;
			if (b[i] == '%' && l >= 0) {
				out.write(h * 16 + l);
				i += 2;
			} else {
				out.write(maisEspaco && b[i] == '+' ? ' ' : b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
