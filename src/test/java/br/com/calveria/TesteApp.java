package br.com.calveria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import br.com.calveria.activities.Login;
import br.com.calveria.stubserver.Estado;
import br.com.calveria.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Base of the tests: the stand-in server in this process, the settings pointed at it, login and screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TesteApp {

	protected static StubServer servidor;
	/** The screens this test showed, taken off the window manager after it. */
	protected final java.util.List<Activity> telas = new java.util.ArrayList<>();
	private String listas;

	@BeforeClass
	public static void sobeServidor() throws Exception {
		if (servidor == null)
			servidor = StubServer.start(0);
	}

	@Before
	public void apontaParaServidor() throws Exception {
		ValeMobiApplication.BASE_URL_FOR_SERVICES = "http://127.0.0.1:" + servidor.port() + "/";
		ValeMobiApplication.BASE_URL_FOR_DDS = "http://127.0.0.1:" + servidor.port();
		ValeMobiApplication.BASE_URL_FOR_IMAGES = ValeMobiApplication.BASE_URL_FOR_SERVICES;
		ValeMobiApplication.ID_CONTRATO = contrato();
		servidor.estado.dados.cliente.termoAceito = true;
		listas = new Gson().toJson(new Estado.Lista[][] {servidor.estado.dados.listas.toArray(new Estado.Lista[0]), servidor.estado.dados.radar.toArray(new Estado.Lista[0])});
		// a new process: no session, and no lists, left by an earlier test
		((ValeMobiApplication) RuntimeEnvironment.getApplication()).doLogout();
		for (String lista : new String[] {"stockList", "radarList", "dynamicList"}) {
			java.lang.reflect.Field campo = ValeMobiApplication.class.getDeclaredField(lista);
			campo.setAccessible(true);
			campo.set(null, null);
		}
		// nor the file roots FileProvider found under an earlier test's storage folder
		java.lang.reflect.Field raizes = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		raizes.setAccessible(true);
		((java.util.Map<?, ?>) raizes.get(null)).clear();
	}

	/** Points the app's services at a port where nothing listens, as when the network is down. */
	protected static void servicosForaDoAr() throws java.io.IOException {
		try (java.net.ServerSocket livre = new java.net.ServerSocket(0)) {
			ValeMobiApplication.BASE_URL_FOR_SERVICES = "http://127.0.0.1:" + livre.getLocalPort() + "/";
		}
	}

	/** Points the app's services back at the stand-in server. */
	protected static void servicosDeVolta() {
		ValeMobiApplication.BASE_URL_FOR_SERVICES = "http://127.0.0.1:" + servidor.port() + "/";
	}

	/** Reads, as another app would, the PDF handed on to a viewer: through a content URI, since a file URI cannot leave the app. */
	protected static byte[] lePdf(android.net.Uri uri) throws java.io.IOException {
		assertEquals("content", uri.getScheme());
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	/** Takes the screens of this test off the window manager, so a later test's layout pass does not reach them. */
	@After
	public void fechaTelas() {
		for (Activity tela : telas) {
			View raiz = tela.getWindow().getDecorView();
			if (raiz.isAttachedToWindow())
				tela.getWindowManager().removeViewImmediate(raiz);
		}
	}

	/** Gives the customer back the stock and radar lists the test found. */
	@After
	public void devolveListas() {
		Estado.Lista[][] antes = new Gson().fromJson(listas, Estado.Lista[][].class);
		synchronized (servidor.estado.dados) {
			servidor.estado.dados.listas.clear();
			servidor.estado.dados.listas.addAll(java.util.Arrays.asList(antes[0]));
			servidor.estado.dados.radar.clear();
			servidor.estado.dados.radar.addAll(java.util.Arrays.asList(antes[1]));
		}
	}

	/** The contract whose screens the test reaches. */
	protected int contrato() {
		return 8;
	}

	/** Opens Login, types the credentials and taps Entrar. */
	protected Login digitaLogin(String usuario, String senha) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		telas.add(login);
		((EditText) login.findViewById(R.id.loginCpfCnpj)).setText(usuario);
		((EditText) login.findViewById(R.id.loginSenha)).setText(senha);
		login.login.performClick();
		return login;
	}

	/** Logs in as the demo customer and returns the home screen Login opened. */
	protected Activity entrar() {
		Login login = digitaLogin("12345678909", "1234");
		espera(login::isFinishing);
		return abreProxima(login);
	}

	/** Builds the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T abreProxima(Activity origem) {
		android.content.Intent intent = Shadows.shadowOf(origem).getNextStartedActivity();
		try {
			Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return constroi(classe, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Builds and shows an activity with the given intent. */
	protected <T extends Activity> T constroi(Class<T> classe, android.content.Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(classe, intent).setup();
		telas.add(controller.get());
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Runs the main looper until the condition holds (background work runs on real threads). */
	protected static void espera(BooleanSupplier condicao) {
		long fim = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < fim) {
			ShadowLooper.idleMainLooper();
			if (condicao.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
		assertTrue("condição não alcançada a tempo", condicao.getAsBoolean());
	}

	/** Saves a picture of the screen in target/telas/<nome>.png. */
	protected static void foto(Activity tela, String nome) throws Exception {
		ShadowLooper.idleMainLooper();
		View raiz = tela.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(bitmap));
		File pasta = new File("target/telas");
		pasta.mkdirs();
		try (FileOutputStream saida = new FileOutputStream(new File(pasta, nome + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
	}
}
