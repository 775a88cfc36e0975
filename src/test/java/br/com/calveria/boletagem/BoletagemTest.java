/*
 * Tests the order ticket opened by abreBoleta after login. It covers a plain limit order, the
 * form's own checks, the warnings on price, limit and investor profile, the split of an off-lot
 * quantity, the risk acknowledgement for a future, and a market order. Each test fills the form
 * and answers dialogs, then reads the orders the GatewayOrdens stub stored. envia accepts only the
 * first dialog, so tests answer any later warning themselves.
 */
package br.com.calveria.boletagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import br.com.calveria.R;
import br.com.calveria.stubserver.GatewayOrdens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Contract 8: the ticket opened by the "C" button of Ordens, the paper searched and an order sent. */
public class BoletagemTest extends TesteBoleta {

	@Test
	public void enviaOrdemLimitadaPelaBusca() throws Exception {
		Boleta boleta = escolhe(abreBoleta(entrar()), "PETR4");
		investidor(boleta, 1);
		foto(boleta, "boleta-limitada");
		preenche(boleta, "300", null);
		boleta.findViewById(R.id.enviar).performClick();
		// The confirmation dialog must repeat the quantity before the order is accepted.
		assertTrue(ultimoDialogo(), ultimoDialogo().contains("Quantidade: 300"));
		responde(DialogInterface.BUTTON_POSITIVE);
		espera(() -> ultimoDialogo().equals("Ordem enviada"));
		GatewayOrdens.Ordem o = ultima();
		assertEquals("PETR4", o.papel);
		assertEquals(300, o.qtde);
		assertEquals(123457, o.conta);
		// This limit order is stored as PEND, while the one in mercadoLimitadaExecutaNaHora is
		// stored as EXEC.
		assertEquals("PEND", o.status);
	}

	/**
	 * Reads the last stored order; callers use it only after the success dialog, so it is the one
	 * they sent.
	 */
	private static GatewayOrdens.Ordem ultima() {
		return GatewayOrdens.de(servidor).ordens.get(GatewayOrdens.de(servidor).ordens.size() - 1);
	}

	/**
	 * A null price leaves the price field untouched, while an empty string clears it.
	 */
	private static void preenche(Boleta boleta, String qtde, String preco) {
		((EditText) boleta.findViewById(R.id.qtde)).setText(qtde);
		if (preco != null)
			((EditText) boleta.findViewById(R.id.preco)).setText(preco);
	}

	/**
	 * Clicks send and accepts one dialog; any warning that follows is answered by the caller.
	 */
	private static void envia(Boleta boleta) {
		boleta.findViewById(R.id.enviar).performClick();
		responde(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void conferenciasDoFormularioEAvisosDoServidor() throws Exception {
		Boleta boleta = abreBoleta(entrar());
		// With nothing chosen, the first check to fail is the paper.
		boleta.findViewById(R.id.enviar).performClick();
		assertEquals("Selecione o papel", ShadowToast.getTextOfLatestToast());
		escolhe(boleta, "PETR4");
		preenche(boleta, "", "");
		boleta.findViewById(R.id.enviar).performClick();
		String erro = ShadowToast.getTextOfLatestToast();
		// No investor and an empty quantity are reported together in one toast.
		assertTrue(erro, erro.contains("Selecione um Investidor") && erro.contains("Quantidade informada inválida"));

		investidor(boleta, 1);
		// 0 passes the empty check but fails the greater-than-zero one, and the empty price is
		// reported in the same toast.
		preenche(boleta, "0", "");
		boleta.findViewById(R.id.enviar).performClick();
		erro = ShadowToast.getTextOfLatestToast();
		assertTrue(erro, erro.contains("Quantidade tem que ser maior que 0") && erro.contains("Preço é de preenchimento obrigatório!"));

		((Spinner) boleta.findViewById(R.id.validade)).setSelection(1);
		// Idling runs the spinner listener before sending; validity 1 is then refused with a
		// toast, and the test goes back to 0.
		ShadowLooper.idleMainLooper();
		preenche(boleta, "100", "31.00");
		boleta.findViewById(R.id.enviar).performClick();
		assertEquals("Validade da ordem inválida, selecione outra validade", ShadowToast.getTextOfLatestToast());
		((Spinner) boleta.findViewById(R.id.validade)).setSelection(0);
		ShadowLooper.idleMainLooper();

		// The end check expects exactly two new orders: the 60.00 one and the 40000 one.
		int antes = GatewayOrdens.de(servidor).ordens.size();
		preenche(boleta, "100", "60.00");
		envia(boleta);
		// At 60.00 a warning asks whether to send anyway, and accepting it stores the order at
		// that price.
		espera(() -> ultimoDialogo().contains("Deseja enviar a ordem mesmo assim?"));
		responde(DialogInterface.BUTTON_POSITIVE);
		espera(() -> ultimoDialogo().equals("Ordem enviada"));
		assertEquals(60.0, ultima().preco, 0.001);

		// 40000 at 31.00 passes the limit, and a Conservador profile warning follows; accepting
		// both stores the order and sets tcqAssinado.
		preenche(boleta, "40000", "31.00");
		envia(boleta);
		espera(() -> ultimoDialogo().contains("ultrapassa o limite"));
		responde(DialogInterface.BUTTON_POSITIVE);
		espera(() -> ultimoDialogo().contains("Seu perfil de investidor: Conservador"));
		responde(DialogInterface.BUTTON_POSITIVE);
		espera(() -> ultimoDialogo().equals("Ordem enviada"));
		assertEquals(40000, ultima().qtde);
		assertTrue(GatewayOrdens.de(servidor).perfil.tcqAssinado);
		assertEquals(antes + 2, GatewayOrdens.de(servidor).ordens.size());
	}

	@Test
	public void quantidadeForaDoLoteViraDuasOrdens() throws Exception {
		Boleta boleta = escolhe(abreBoleta(entrar()), "VALE3");
		investidor(boleta, 1);
		int antes = GatewayOrdens.de(servidor).ordens.size();
		// 250 becomes 200 of VALE3 and 50 of VALE3F; a set compares them, so their stored order
		// does not matter.
		preenche(boleta, "250", null);
		envia(boleta);
		espera(() -> ultimoDialogo().equals("Ordem enviada"));
		List<GatewayOrdens.Ordem> ordens = GatewayOrdens.de(servidor).ordens;
		assertEquals(antes + 2, ordens.size());
		assertEquals(Set.of("VALE3:200", "VALE3F:50"), Set.of(ordens.get(antes).papel + ":" + ordens.get(antes).qtde,
				ordens.get(antes + 1).papel + ":" + ordens.get(antes + 1).qtde));
	}

	@Test
	public void futuroPedeCienciaDeRisco() throws Exception {
		// WINZ26 makes the risk acknowledgement panel appear before the order goes out.
		Boleta boleta = escolhe(abreBoleta(entrar()), "WINZ26");
		investidor(boleta, 1);
		preenche(boleta, "1", null);
		envia(boleta);
		espera(() -> boletagem.findViewById(R.id.layoutCienciaRisco) != null
				&& boletagem.findViewById(R.id.layoutCienciaRisco).getVisibility() == View.VISIBLE);
		ImageView imagem = boletagem.findViewById(R.id.imgPerfil);
		// The profile image must hold a real bitmap, not another kind of drawable.
		assertTrue(imagem.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) imagem.getDrawable()).getBitmap() != null);
		assertEquals("Assumo os riscos envolvidos com o produto Contratos Futuros e desejo efetuar a operação.",
				((TextView) boletagem.findViewById(R.id.txtCienciaRiscoSecurityType)).getText().toString());
		foto(boletagem, "ciencia-risco");
		// Answering yes to the risk text leads to one more dialog, accepted next.
		boletagem.findViewById(R.id.btnCienciaRiscoSim).performClick();
		responde(DialogInterface.BUTTON_POSITIVE);
		espera(() -> ultimoDialogo().equals("Ordem enviada"));
		assertEquals("WINZ26", ultima().papel);
	}

	@Test
	public void mercadoLimitadaExecutaNaHora() throws Exception {
		Boleta limitada = escolhe(abreBoleta(entrar()), "ABEV3");
		// The form is fetched by its tab title; the btnMercado click and the wait on its ultimo
		// field make sure it has a quote before filling.
		Boleta mercado = aba(boletagem, "Mercado Limitada");
		boletagem.findViewById(R.id.btnMercado).performClick();
		espera(() -> ((TextView) mercado.findViewById(R.id.ultimo)).getText().length() > 0);
		foto(boletagem, "boletagem");
		// Investor 2 must give account 765439, checked below, while investor 1 gives 123457.
		investidor(mercado, 2);
		preenche(mercado, "100", null);
		envia(mercado);
		espera(() -> ultimoDialogo().equals("Ordem enviada"));
		// Type K with status EXEC means the order was executed as soon as it was sent.
		assertEquals("K", ultima().tipo);
		assertEquals("EXEC", ultima().status);
		assertEquals(765439, ultima().conta);
	}
}
