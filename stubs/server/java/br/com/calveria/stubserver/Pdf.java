// Stand-in helper for the broker backend's document downloads: builds a one-page PDF with a title and lines of text.
package br.com.calveria.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Pdf {

	public static byte[] documento(String titulo, String... linhas) {
		StringBuilder texto = new StringBuilder("BT /F1 16 Tf 50 790 Td (" + escapa(titulo) + ") Tj /F1 11 Tf");
		for (String linha : linhas) {
			texto.append(" 0 -22 Td (").append(escapa(linha)).append(") Tj");
		}
		String conteudo = texto.append(" ET").toString();
		String[] objetos = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + conteudo.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + conteudo + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> posicoes = new ArrayList<>();
		out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		for (int i = 0; i < objetos.length; i++) {
			posicoes.add(out.size());
			out.writeBytes(((i + 1) + " 0 obj\n" + objetos[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		StringBuilder xref = new StringBuilder("xref\n0 " + (objetos.length + 1) + "\n0000000000 65535 f \n");
		posicoes.forEach(p -> xref.append(String.format("%010d 00000 n \n", p)));
		int inicio = out.size();
		out.writeBytes((xref + "trailer\n<< /Size " + (objetos.length + 1) + " /Root 1 0 R >>\nstartxref\n" + inicio + "\n%%EOF\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}

	private static String escapa(String s) {
		return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}
}
