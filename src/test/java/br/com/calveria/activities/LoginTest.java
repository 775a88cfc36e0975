package br.com.calveria.activities;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import br.com.calveria.Main;
import br.com.calveria.TesteApp;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.trade.StockListColored;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SES-01: from the launcher to the home screen. */
public class LoginTest extends TesteApp {

	@Test
	public void entraPeloMainEChegaNaTelaInicial() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Login login = abreProxima(main);
		foto(login, "login");

		((android.widget.EditText) login.findViewById(br.com.calveria.R.id.loginCpfCnpj)).setText("12345678909");
		((android.widget.EditText) login.findViewById(br.com.calveria.R.id.loginSenha)).setText("1234");
		login.login.performClick();
		espera(login::isFinishing);

		Activity home = abreProxima(login);
		assertTrue(home instanceof StockListColored);
		assertEquals(3, ValeMobiApplication.getStockList().getItemsSize());
		foto(home, "home-8");
	}
}
