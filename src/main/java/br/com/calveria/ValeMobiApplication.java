package br.com.calveria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import br.com.calveria.activities.Login;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.http.HttpRequestController;
import br.com.calveria.interfaces.ReceiverHoraCorretora;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.notification.NotificationControl;
import br.com.calveria.ordens.OrdersControl;
import br.com.calveria.ranking_compra_venda.RankingCompraVendaVO;
import br.com.calveria.research.vo.Researches;
import br.com.calveria.reuters.vo.News;
import br.com.calveria.reuters.vo.NewsAgency;
import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.CorretoraVO;
import br.com.calveria.vo.DynamicListVO;
import br.com.calveria.vo.NoticiasBovespaVO;
import br.com.calveria.vo.OrdensColor;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.PreferenciasVO;
import br.com.calveria.vo.RadarListVO;
import br.com.calveria.vo.ResearchListVO;
import br.com.calveria.vo.StockListVO;

import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Holds the session shared by every screen: settings, the lists and controls created at login,
 * the running screens, the inactivity timer and the background/foreground switch of the push.
 */
public class ValeMobiApplication extends Application implements LifecycleObserver {

	public enum clientesGuide { FATOR, SICREDI, GUIDE }

	/** Settings read in onCreate from res/values/settings.xml. */
	public static String BASE_URL_FOR_SERVICES;
	public static String BASE_URL_FOR_DDS;
	public static String BASE_URL_FOR_IMAGES;
	public static int ID_CONTRATO;
	public static int ID_CANAL;
	public static clientesGuide CLIENTE_GUIDE = clientesGuide.GUIDE;

	public static Context appContext;
	public static boolean isTablet;
	public static float dp;
	public static boolean isInForeground = true;
	public static boolean debugando = false;
	public static boolean boletaAberta;
	public static boolean isDynamicCommanding;

	public static DDSConnector ddsConnector;
	public static OrdersControl ordensControl;
	public static NotificationControl notificationControl;
	public static ArrayList<ValemobiScreen> runingActivity = new ArrayList<ValemobiScreen>();
	public static ArrayList<ReceiverHoraCorretora> itemsHoraCorretora = new ArrayList<ReceiverHoraCorretora>();

	public static boolean hasAccounts;
	public static String usuario;
	public static String nomeUsuario;
	public String senha;
	public HttpCookie CFID;
	public HttpCookie CFToken;
	public static PreferenciasVO pref;
	public static ArrayList<OrdensColor> ordensColors = new ArrayList<OrdensColor>();
	public static Date horarioAbertura;
	public static Date horarioFechamento;
	public static Date horarioServidor;

	/** Accent text, read on the dark news and ranking screens as on the light ones. */
	public static int MAIN_TEXT_COLOR = 0xFFF08A24;
	public static int BOOK_TEXT_BUY_COLOR = 0xFF1565C0;
	public static int BOOK_TEXT_SELL_COLOR = 0xFFC62828;
	/** Replaced at login by the user's buy/sell colours (PreferenciasVO). */
	public static int BOOK_BODY_BUY_COLOR = 0xFF213B4D;
	public static int BOOK_BODY_SELL_COLOR = 0xFFD99C0D;
	public static double ibov;

	/** Server period tokens, indexed by the charts' ID_ constants (0 = today ... 8 = five years). */
	public static String[] chartPeriodlist = {"today", "yesterday", "oneweek", "onemonth", "threemonth", "sixmonth", "oneyear", "twoyear", "fiveyear"};
	public static int chartPeriod = 0;
	public static int rankingPeriod = 0;

	public static PapeisVO currentPapelVO;
	public static PapeisVO papelBuscado;
	public static RankingCompraVendaVO currentRankingVO;
	public static HashMap<Integer, CorretoraVO> hashCorretoras;
	public static News currentNews;
	public static NoticiasBovespaVO currentNewsBovespa;
	public static List<NewsAgency> newsAgencies;
	public static ResearchListVO researchVO;
	public static Researches researches;

	private static StockListVO stockList;
	private static RadarListVO radarList;
	private static DynamicListVO dynamicList;
	/** From carregarSessao to doLogout; the lists outlive it for the screens still laid out until Login clears the task. */
	private static boolean emSessao;

	/** Idle time before the renew dialog, then time left to answer it. */
	private static final long TEMPO_SESSAO = 20 * 60 * 1000;
	private static final long TEMPO_RENOVACAO = 60 * 1000;
	private static Handler sessionHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		sessionHandler = new Handler(Looper.getMainLooper());

		BASE_URL_FOR_SERVICES = getString(R.string.base_url_for_services);
		BASE_URL_FOR_DDS = getString(R.string.base_url_for_dds);
		BASE_URL_FOR_IMAGES = getString(R.string.base_url_for_images);
		ID_CONTRATO = getResources().getInteger(R.integer.id_contrato);
		ID_CANAL = getResources().getInteger(R.integer.id_canal);

		isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
		dp = getResources().getDisplayMetrics().density;

		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	/**
	 * Runs after the resuming screen's onResume (which shows dialog 100000 while isInForeground is
	 * false), so resumeFromBackground removes that dialog and re-subscribes.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	void onMoveToForeground() {
		sessionHandler.post(new Runnable() {
			@Override
			public void run() {
				isInForeground = true;
				if (ddsConnector != null) {
					ddsConnector.logIn();
				}
				for (ValemobiScreen tela : new ArrayList<ValemobiScreen>(runingActivity)) {
					tela.resumeFromBackground();
				}
			}
		});
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	void onMoveToBackground() {
		isInForeground = false;
		if (ddsConnector != null) {
			ddsConnector.logOff();
		}
	}

	/**
	 * Builds the session state from the login answer that Login stored in the preferences.
	 */
	public void carregarSessao() {
		SharedPreferences prefs = new ObscuredSharedPreferences(this, PreferenceManager.getDefaultSharedPreferences(this));

		emSessao = true;
		// the device's clock until the status bar brings the server's (the ranking's periods count back from it)
		horarioServidor = new Date();
		stockList = new StockListVO(prefs.getString("resultStockList", ""));
		radarList = new RadarListVO(this);
		dynamicList = new DynamicListVO(this);

		pref = new PreferenciasVO(this);
		BOOK_BODY_BUY_COLOR = pref.corCompra;
		BOOK_BODY_SELL_COLOR = pref.corVenda;

		ordensColors = new ArrayList<OrdensColor>();
		try {
			hasAccounts = new JSONArray(prefs.getString("accounts", "")).length() > 0;

			JSONArray cores = new JSONArray(prefs.getString("resultOrdersTradeColors", ""));
			for (int i = 0; i < cores.length(); i++) {
				ordensColors.add(new OrdensColor(cores.getJSONArray(i)));
			}

			// tradeDay: [12] today yyyyMMdd, [9] opening and [7] closing HHmmss
			JSONArray tradeDay = new JSONArray(prefs.getString("tradeDay", ""));
			SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			horarioAbertura = formato.parse(tradeDay.getString(12) + tradeDay.getString(9));
			horarioFechamento = formato.parse(tradeDay.getString(12) + tradeDay.getString(7));
		} catch (Exception e) {
			ValeLog.e("carregarSessao", e.getMessage());
		}

		for (HttpCookie cookie : HttpRequestController.msCookieManager.getCookieStore().getCookies()) {
			if (cookie.getName().equalsIgnoreCase("CFID")) {
				CFID = cookie;
			} else if (cookie.getName().equalsIgnoreCase("CFTOKEN")) {
				CFToken = cookie;
			}
		}
	}

	/**
	 * Creates the push connection and the orders and notifications controls that are missing.
	 * They need a Looper, so a call from another thread is moved to the main thread.
	 */
	public void createControls() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			sessionHandler.post(new Runnable() {
				@Override
				public void run() {
					createControls();
				}
			});
			return;
		}
		if (!emSessao) {
			return;
		}
		if (ddsConnector == null) {
			ddsConnector = new DDSConnector(this, getClass().getSimpleName());
		}
		if (ordensControl == null) {
			ordensControl = new OrdersControl(this);
		}
		if (notificationControl == null) {
			notificationControl = new NotificationControl(this);
		}
	}

	public String getLoginVersion() {
		return br.com.dalberia.BuildConfig.VERSION_NAME;
	}

	/**
	 * The list getters throw IllegalStateException until a session loads them (a new process);
	 * every screen catches it to go back to Login.
	 */
	public static StockListVO getStockList() {
		if (stockList == null) {
			throw new IllegalStateException("Sessão não iniciada");
		}
		return stockList;
	}

	public static RadarListVO getRadarList() {
		if (radarList == null) {
			throw new IllegalStateException("Sessão não iniciada");
		}
		return radarList;
	}

	public static DynamicListVO getDynamicList() {
		if (dynamicList == null) {
			throw new IllegalStateException("Sessão não iniciada");
		}
		return dynamicList;
	}

	public ResearchListVO getLResearchListVO() {
		if (researchVO == null) {
			throw new IllegalStateException("Research não carregado");
		}
		return researchVO;
	}

	public static void addActivity(ValemobiScreen tela) {
		if (!runingActivity.contains(tela)) {
			runingActivity.add(tela);
		}
	}

	public static void removeActivity(ValemobiScreen tela) {
		runingActivity.remove(tela);
	}

	public static boolean pregaoIniciado() {
		return horarioAbertura != null && !new Date().before(horarioAbertura);
	}

	public static boolean pregaoEncerrado() {
		return horarioFechamento != null && new Date().after(horarioFechamento);
	}

	/* ----------------------------------------------------------------
	 * Session timer
	 * ----------------------------------------------------------------*/
	private static final Runnable avisoSessao = new Runnable() {
		@Override
		public void run() {
			for (ValemobiScreen tela : new ArrayList<ValemobiScreen>(runingActivity)) {
				tela.showRenewSessionDialog();
			}
			sessionHandler.postDelayed(fimSessao, TEMPO_RENOVACAO);
		}
	};

	private static final Runnable fimSessao = new Runnable() {
		@Override
		public void run() {
			if (runingActivity.isEmpty()) {
				((ValeMobiApplication) appContext).logoutGeral();
				return;
			}
			ValemobiScreen tela = runingActivity.get(0);
			try {
				tela.dismissRenewSessionDialog();
			} catch (IllegalArgumentException e) {
				// this screen never showed dialog 120
			}
			tela.showDisconnectDialog();
		}
	};

	public static void resetSessionTimer(String reason) {
		ValeLog.d("resetSessionTimer", reason);
		sessionHandler.removeCallbacks(avisoSessao);
		sessionHandler.removeCallbacks(fimSessao);
		if (emSessao) {
			sessionHandler.postDelayed(avisoSessao, TEMPO_SESSAO);
		}
	}

	/**
	 * Dialog 120 of the screens: answering it restarts the inactivity timer.
	 */
	public static AlertDialog getRenewSessionAlert(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Atenção")
				.setIcon(R.drawable.icon)
				.setCancelable(false)
				.setMessage("Sua sessão vai expirar por inatividade. Deseja continuar conectado?")
				.setPositiveButton("Continuar",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								resetSessionTimer("renovar sessão");
							}
						});
		return builder.create();
	}

	/* ----------------------------------------------------------------
	 * Logout and the way back to Login
	 * ----------------------------------------------------------------*/

	/**
	 * Ends the session on the server, then locally.
	 */
	public void logoutGeral() {
		new ConnectionAdapter().LogoffService("Products/authmobile/AuthenticationServiceMobile.cfc?method=doLogout&reason=logoutGeral");
		doLogout();
	}

	/**
	 * Local end of the session (the server was already told): stops the push and drops the
	 * controls. The lists stay, so a screen that lays out again before Login clears the task
	 * still finds the pages it showed; the next login replaces them.
	 */
	public void doLogout() {
		sessionHandler.removeCallbacks(avisoSessao);
		sessionHandler.removeCallbacks(fimSessao);
		if (ddsConnector != null) {
			ddsConnector.logOff();
		}
		ddsConnector = null;
		ordensControl = null;
		notificationControl = null;
		emSessao = false;
		researchVO = null;
		pref = null;
		runingActivity.clear();
	}

	public void goToLogin(String screenName) {
		ValeLog.i("goToLogin", screenName);
		abrirLogin(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	public static void goToLoginScreen() {
		abrirLogin(appContext, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	public static void goToLoginScreenCleaningAll(Context context) {
		abrirLogin(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	public static void logoutAndGoToLogin(Activity activity) {
		abrirLogin(activity, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	private static void abrirLogin(Context context, int flags) {
		Intent it = new Intent(context, Login.class);
		it.addFlags(flags);
		context.startActivity(it);
	}
}
