/*
 * Under contract 12 the reports button opens ResearchList instead of the WebView page. The tests
 * check the seven covered companies and the filter by code, then a company's documents and the PDF
 * of one of them. Row views are built straight from the list adapters through linha, not taken
 * from what the list has laid out.
 */
package br.com.calveria.reseach;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.TesteApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** NWS-05 and NWS-06: "Reseach" of contract 12, the coverage list, a company's documents and one PDF. */
public class ResearchListTest extends TesteApp {

	@Override
	protected int contrato() {
		// Overrides TesteApp's contrato so that every test here runs against contract 12.
		return 12;
	}

	/**
	 * The ListView is taken as the last child of the container with that id.
	 */
	private static ListView lista(android.app.Activity tela, int id) {
		return (ListView) ((ViewGroup) tela.findViewById(id)).getChildAt(((ViewGroup) tela.findViewById(id)).getChildCount() - 1);
	}

	private static String texto(View linha, int id) {
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a new row from the adapter with no view to recycle, then runs pending main-looper
	 * work so the row's text is filled before it is read. The view is not attached to the list.
	 */
	private static View linha(ListView lista, int posicao) {
		View v = lista.getAdapter().getView(posicao, null, lista);
		ShadowLooper.idleMainLooper();
		return v;
	}

	private ResearchList abreCobertura() {
		Main main = (Main) entrar();
		main.findViewById(R.id.imgBtnRelatorios).performClick();
		ResearchList tela = abreProxima(main);
		// Coverage is ready once the list holds seven companies.
		espera(() -> lista(tela, R.id.researchlist).getCount() == 7);
		return tela;
	}

	@Test
	public void coberturaDocumentosDaEmpresaEPdf() throws Exception {
		ResearchList tela = abreCobertura();
		foto(tela, "research-lista");
		ListView lista = lista(tela, R.id.researchlist);
		View petrobras = linha(lista, 0);
		assertEquals("Petrobras Compra", texto(petrobras, R.id.researchName));
		assertEquals("R$31.45", texto(petrobras, R.id.research_vl_previous_close));
		assertEquals("R$42.00", texto(petrobras, R.id.research_vl_month_target));
		// Matches (42.00 − 31.45) / 31.45 = 33.545…%, shown as +33.55%.
		assertEquals("+33.55%", texto(petrobras, R.id.research_pc_variation));

		lista.performItemClick(petrobras, 0, 0);
		ResearchDocList documentos = abreProxima(tela);
		ListView docs = lista(documentos, R.id.researchlistdocs);
		espera(() -> docs.getCount() == 2);
		foto(documentos, "research-documentos");
		View primeiro = linha(docs, 0);
		assertEquals("Petrobras: plano de investimentos reforça tese", texto(primeiro, R.id.researcDocTitle));
		assertEquals("Carla Nunes", texto(primeiro, R.id.researchName1));

		docs.performItemClick(primeiro, 0, 0);
		espera(() -> Shadows.shadowOf(documentos).peekNextStartedActivity() != null);
		Intent visualizar = Shadows.shadowOf(documentos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", visualizar.getType());
		String pdf = new String(lePdf(visualizar.getData()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF") && pdf.contains("Petrobras: plano de investimentos refor\u00e7a tese"));
	}

	@Test
	public void buscaFiltraPeloCodigoRecomendacoesTraduzidasEEmpresaSemDocumentos() throws Exception {
		ResearchList tela = abreCobertura();
		ListView lista = lista(tela, R.id.researchlist);
		EditText busca = tela.findViewById(R.id.searchCod);
		busca.setText("bbd");
		// The filter is applied on setText with no wait, and "bbd" leaves only Bradesco.
		assertEquals(1, lista.getCount());
		View bradesco = linha(lista, 0);
		assertEquals("Bradesco Venda", texto(bradesco, R.id.researchName));
		assertEquals("-10.37%", texto(bradesco, R.id.research_pc_variation));
		busca.setText("");
		// Clearing the text brings back all seven companies, with Ambev last.
		assertEquals(7, lista.getCount());
		assertEquals("Ambev Neutro", texto(linha(lista, 6), R.id.researchName));
		// Ambev has no arrow, and opening it still starts ResearchDocList.
		assertEquals(View.INVISIBLE, linha(lista, 6).findViewById(R.id.researchArrow).getVisibility());

		lista.performItemClick(linha(lista, 6), 6, 6);
		ResearchDocList documentos = abreProxima(tela);
		// The documents screen counts as loaded once its latest dialog is no longer showing; the
		// list must then be empty.
		espera(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, lista(documentos, R.id.researchlistdocs).getCount());
	}
}
