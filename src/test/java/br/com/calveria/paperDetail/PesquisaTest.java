/*
 * Checks the research recommendation in the detail header of contract 12 and the documents reached
 * from its PDF button. It also checks that ABEV3 and the IBOV index show no recommendation and
 * hide that button. The documents screen is built directly from the intent the button starts.
 */
package br.com.calveria.paperDetail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import br.com.calveria.R;
import br.com.calveria.reseach.ResearchDocList;

import static org.junit.Assert.assertEquals;

/** The research rating on the contract-12 detail and the paper's documents. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PesquisaTest extends TesteDetalhe {

	@Override
	protected int contrato() {
		// Overrides TesteApp's contrato so that every test in the class runs against contract 12.
		return 12;
	}

	@Test
	public void recomendacaoDoPapelESeusDocumentos() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		assertEquals("PETR4", d.toolbarTitle.getText().toString());
		TextView alvo = topo(d, "PETR4").findViewById(R.id.papelCodigo);
		// The header fills papelCodigo with the target price once the research arrives, so the
		// wait looks for the "Preço Alvo" prefix before comparing the exact text.
		espera(() -> alvo.getText().toString().startsWith("Preço Alvo"));
		assertEquals("Preço Alvo: R$42.00", alvo.getText().toString());
		assertEquals("Atual: Compra  / Anterior: Neutro", ((TextView) topo(d, "PETR4").findViewById(R.id.papelCdStock)).getText().toString());
		foto(d, "pesquisa");

		topo(d, "PETR4").imgBtnPdf.performClick();
		// The intent is read from the application's shadow, not from the detail activity's shadow.
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(77, i.getIntExtra("idCompany", 0));
		// Robolectric does not start the next activity on its own, so ResearchDocList is built
		// from the captured intent, which carries idCompany 77.
		ResearchDocList documentos = Robolectric.buildActivity(ResearchDocList.class, i).setup().get();
		// The document ListView is the first child of the researchlistdocs container.
		ListView lista = (ListView) ((ViewGroup) documentos.findViewById(R.id.researchlistdocs)).getChildAt(0);
		espera(() -> lista.getCount() == 2);
	}

	@Test
	public void papelSemAlvoOuSemCoberturaNaoTemRecomendacaoNemDocumentos() throws Exception {
		for (String codigo : new String[] {"ABEV3", "IBOV"}) {
			PaperDetail d = abreDetalhe(codigo);
			TextView alvo = topo(d, codigo).findViewById(R.id.papelCodigo);
			espera(() -> "Sem recomendação.".contentEquals(alvo.getText()));
			assertEquals(View.INVISIBLE, topo(d, codigo).imgBtnPdf.getVisibility());
			// Called at the end of each pass, before the next code's detail is opened.
			fechaTelas();
		}
	}
}
