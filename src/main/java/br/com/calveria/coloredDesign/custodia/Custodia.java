/*
 * Builds an investor's portfolio screen. It takes the first investor that has an entry in
 * bovespaAccounts and, on a background thread pool, fetches four or five things in parallel:
 * custody positions, a financial summary, a 30-day statement, fixed-income custody and, when
 * ID_CONTRATO is 8, transfer (TED) requests. It then shows them in one ListView with a pie chart.
 * Each task's onPostExecute stores its parsed result in an activity field and calls hideProgress,
 * which reveals the list and re-enables the controls only once the client and financial data (and
 * the transfers, when TED is on) are all present. Three tab buttons share one CustodiaAdapter
 * whose count, items and row views depend on which button is selected, and row 0 is always a
 * legend header. A parse failure re-runs the task after a delay that grows with a shared error
 * counter, and sale and transfer views laid over the box layout reload everything when they
 * finish.
 */
package br.com.calveria.coloredDesign.custodia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.coloredDesign.ColoredTabbar;
import br.com.calveria.coloredDesign.products.HorizontalScrollViewRow;
import br.com.calveria.coloredDesign.products.HorizontalScrollViewRowInterface;
import br.com.calveria.coloredDesign.transferencia.SolicitarTransferenciaInterface;
import br.com.calveria.coloredDesign.transferencia.SolicitarTransferenciaObj;
import br.com.calveria.coloredDesign.venda.VendaBonds;
import br.com.calveria.coloredDesign.venda.VendaFundos;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.CellCustodyInterface;
import br.com.calveria.util.BiometricCallback;
import br.com.calveria.util.BiometricUtils;
import br.com.calveria.util.Conta;
import br.com.calveria.util.FontFormatting;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.util.Investidor;
import br.com.calveria.util.Investidores;
import br.com.calveria.util.MapDialogFragment;
import br.com.calveria.util.SelecionarContaInterface;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.CustodyClientVO;
import br.com.calveria.vo.CustodyFinancialVO;
import br.com.calveria.vo.CustodyOpcoesFlexiveisVO;
import br.com.calveria.vo.CustodyPortfolioChartVO;
import br.com.calveria.vo.CustodyPortifolioBMFGoldVO;
import br.com.calveria.vo.CustodyPortifolioBMFVO;
import br.com.calveria.vo.CustodyPortifolioBovFixVO;
import br.com.calveria.vo.CustodyPortifolioBovTermVO;
import br.com.calveria.vo.CustodyPortifolioBovVO;
import br.com.calveria.vo.CustodyPortifolioFundoVO;
import br.com.calveria.vo.CustodyPortifolioRFVO;
import br.com.calveria.vo.CustomerTedVo;
import br.com.calveria.vo.FinanceClienteVO;
import br.com.calveria.vo.RendaFixaCustodyVO;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression covers the locale-less SimpleDateFormat that GetExtrato uses to format the
 * statement's date range.
 */
@SuppressLint("SimpleDateFormat")
public class Custodia extends ValemobiActivity implements	SelecionarContaInterface,
															HorizontalScrollViewRowInterface,
															SolicitarTransferenciaInterface, BiometricCallback {

	private Context context;
	private ListView mainListView;
	private ProgressBar progressBar;
	private TextView txtSaldoDisponivel;
	private TextView txtLimiteOperacional;
	private ColoredTabbar guideTab;
	private ColoredActionbar guideAction;
	private ConnectionAdapter httpRequest;
	private Button btnSelecionarConta;
	private Investidor currentInvestor;
	private Conta currentAccount;
	private Button btnExtrato;
	private Button btnCustodia;
	private RelativeLayout btnTransferenciaLayout;
	private Button btnTransferencia;
	/**
	 * Statement entries for the Extrato tab. The list is created once in onCreate, emptied by
	 * clearDatas and refilled by GetExtrato, so it is never null after onCreate.
	 */
	private List<FinanceClienteVO> extrato;
	private TextView txtSemConta;
	/**
	 * Set by the first back press; once it is true, the next back press logs out instead of
	 * warning.
	 */
	private boolean isSecondBackPress = false;
	private CustodyClientVO custodyClient;
	private CustodyFinancialVO custodyFinancial;
	private List<RendaFixaCustodyVO> rendaFixaCustodyVOList;
	/**
	 * Maps id_instrument to vl_certificate_now. GetFundosCustody fills it, and
	 * completeFundsCustody copies the values into the client's fund positions. It is null until
	 * that response has been parsed.
	 */
	private Map<String, String> fundosCustodyList;
	/**
	 * Null means the transfers have not loaded yet. checkTed relies on that null to keep the
	 * progress bar up while TED is on.
	 */
	private List<CustomerTedVo> transferencias;
	/**
	 * The activity itself, kept in a field so anonymous listeners and the adapter can hand it out
	 * as the transfer delegate and as the scroll delegate of each row.
	 */
	private Custodia interfaceDelegate;
	private SolicitarTransferenciaObj solicitarTransferencia;
	/**
	 * Shared by every fetch task. Each parse failure adds one, and each task sleeps errorCount
	 * seconds before its request, so after two failures every later fetch waits 2000 ms.
	 */
	private int errorCount;
	private PieChart grafico;
	/**
	 * Decides whether the transfer tab and its fetch exist at all. It is true only when
	 * ID_CONTRATO is 8.
	 */
	private boolean tedEnabled;
	/**
	 * Written by getCount and read by getItem and getView in the Extrato tab. It only holds the
	 * right value if getCount has run since the statement list last changed.
	 */
	private Boolean noDataJustHeader = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colored_layout_custodia);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Tints the account bar differently for the two client guide values; any other value keeps
		// the layout's own color.
		if (ValeMobiApplication.CLIENTE_GUIDE == ValeMobiApplication.clientesGuide.SICREDI) {
			((LinearLayout) findViewById(R.id.contasBar)).setBackgroundColor(Color.parseColor("#f2f2f2"));
		} else if (ValeMobiApplication.CLIENTE_GUIDE == ValeMobiApplication.clientesGuide.GUIDE) {
			((LinearLayout) findViewById(R.id.contasBar)).setBackgroundColor(Color.parseColor("#F2F4EF"));
		}

		progressBar = findViewById(R.id.progressBar);
		txtSaldoDisponivel = findViewById(R.id.txtSaldoDisponivel);
		txtLimiteOperacional = findViewById(R.id.txtLimiteOperacional);
		btnSelecionarConta = findViewById(R.id.btnSelecionarConta);
		mainListView = findViewById(R.id.mainListView);
		// The anonymous classes and the adapter use this for inflation and for building cells.
		context = this;
		interfaceDelegate = this;

		guideAction = findViewById(R.id.guide_action_bar);
		guideAction.titleNavigation.setText("Carteira");

		guideTab = findViewById(R.id.guideTabbar);
		guideTab.setActivity(this);
		guideTab.setVisibility(View.VISIBLE);

		btnCustodia = findViewById(R.id.btnCustodia);
		btnExtrato = findViewById(R.id.btnExtrato);
		btnTransferenciaLayout = findViewById(R.id.btnTransferenciaLayout);
		btnTransferencia = findViewById(R.id.btnTransferencia);
		txtSemConta = findViewById(R.id.txtSemConta);

		// Contract 8 turns on transfers and restyles the account and balance bar. The transfer tab
		// button only becomes visible in that case.
		tedEnabled = false;

		if (ValeMobiApplication.ID_CONTRATO==8) {
			tedEnabled = true;
			ajustesInterfaceGuide();
		}

		if (tedEnabled) {
			btnTransferenciaLayout.setVisibility(View.VISIBLE);
		}

		// Contract 15 only renames the first two tabs. It also strips bullets and bolds the
		// section titles in getView.
		if (ValeMobiApplication.ID_CONTRATO==15) {
			btnCustodia.setText("CARTEIRA");
			btnExtrato.setText("EXTRATO CC");
		}

		// The Custody tab starts selected, so the first getCount after loading counts portfolio
		// rows.
		btnCustodia.setSelected(true);

		// The three tab listeners do nothing if their tab is already selected. Otherwise they
		// clear all selections, select their own tab and tell the adapter to recount, which
		// switches the rows shown.
		btnCustodia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnCustodia.isSelected()) {
					unselectAllButtons();
					btnCustodia.setSelected(true);
					btnCustodia.setTextColor(ContextCompat.getColor(btnCustodia.getContext(),R.color.colored_products_selected_text));
					((BaseAdapter)mainListView.getAdapter()).notifyDataSetChanged();
				}
			}
		});

		btnExtrato.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnExtrato.isSelected()) {
					unselectAllButtons();
					btnExtrato.setSelected(true);
					btnExtrato.setTextColor(ContextCompat.getColor(btnExtrato.getContext(),R.color.colored_products_selected_text));
					((BaseAdapter)mainListView.getAdapter()).notifyDataSetChanged();
				}
			}
		});

		btnTransferencia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnTransferencia.isSelected()) {
					unselectAllButtons();
					btnTransferencia.setSelected(true);
					btnTransferencia.setTextColor(ContextCompat.getColor(btnTransferencia.getContext(),R.color.colored_products_selected_text));
					((BaseAdapter)mainListView.getAdapter()).notifyDataSetChanged();
				}

			}
		});

		// One adapter serves all three tabs, so it must be set before any fetch calls
		// notifyDataSetChanged through hideProgress.
		mainListView.setAdapter(new CustodiaAdapter());

		grafico = findViewById(R.id.grafico);
		// Makes the pie chart a static picture with no touch, legend, slice text or center text.
		// The legend is drawn by the adapter's header row instead.
		grafico.setTouchEnabled(false);
		grafico.setClickable(false);
		grafico.setLongClickable(false);
		grafico.setDescription("");
		grafico.getLegend().setEnabled(false);
		grafico.setDrawSliceText(false);
		grafico.setDrawCenterText(false);
		// A 35% hole with a transparent ring alpha of 0 gives a plain donut with no halo, and the
		// slices start at 315 degrees.
		grafico.setHoleRadius(35);
		grafico.setDrawSlicesUnderHole(false);
		grafico.setRotationAngle(315F);
		grafico.setTransparentCircleAlpha(0);


		// These lists and the connection are created before clearDatas, which calls clear() on
		// both lists and would throw on null fields.
		extrato = new ArrayList<>();
		rendaFixaCustodyVOList = new ArrayList<>();
		httpRequest = new ConnectionAdapter();

		clearDatas();

		// Lemos todos os investidores, e pegamos a primeira conta de bolsa como conta principal
		Investidores investidores = new Investidores(getApplicationContext());
		// Investors without any bovespa account are skipped. The first match wins, and its first
		// account becomes the current one.
		for (Investidor i : investidores.investorList) {
			if (i.bovespaAccounts.size() > 0) {
				currentInvestor = i;
				currentAccount = i.bovespaAccounts.get(0);
				break;
			}
		}

		// With no usable account, the screen only shows the no-account message. No account picker
		// listener is set and nothing is fetched.
		if (currentAccount == null || currentInvestor == null) {
			txtSemConta.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			// Captured for the listener, which passes the activity so the picked account comes
			// back through selecionarConta.
			Custodia interfaceConta = this;
			btnSelecionarConta.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentInvestor.createAccountDialogSelect(interfaceConta);
				}
			});
			downloadCustody();
		}

		// The reload button stays hidden until a load finishes or fails. It is turned back on by
		// hideProgress or by the SUCCESS-false branches.
		guideAction.btnRight.setVisibility(View.GONE);
		guideAction.btnRight.setText("");
		guideAction.btnRight.setBackground(ContextCompat.getDrawable(this,R.drawable.icon_reload));
		guideAction.btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadCustody();
			}
		});

		// The biometric offer appears only when both BiometricUtils checks pass.
		if (BiometricUtils.shouldAskForBiometricActivation(this)
				&& BiometricUtils.hasRequestLimitForBiometricAuthentication(this)) {
			showDialogAuthentication();
		}
	}

	/**
	 * Yes starts the PIN and biometric check with this activity as callback. No stores a false
	 * login preference. Both buttons dismiss the dialog.
	 */
	private void showDialogAuthentication() {
		showDialog(
				"Atencão",
				"Deseja ativar o login por biometria?",
				"Sim",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BiometricUtils.checkPinAndBiometricAthentication(Custodia.this, Custodia.this);
						dialog.dismiss();
					}
				},
				"Não",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BiometricUtils.saveLoginData(Custodia.this, false);
						dialog.dismiss();
					}
				});
	}

	/**
	 * Shows a two-button MapDialogFragment by adding it through a fragment transaction with the
	 * tag fragment_alert.
	 */
	public void showDialog(
			String title, String message,
			String positiveButtonTitle, DialogInterface.OnClickListener positiveButtonAction,
			String negativeButtonTitle, DialogInterface.OnClickListener negativeButtonAction) {

		// Skipped while the activity is finishing, since there would be no screen left for the
		// dialog to attach to.
		if (!isFinishing()) {
			FragmentManager fm = getSupportFragmentManager();
			MapDialogFragment alertDialog = MapDialogFragment.newInstance(
					title,
					message,
					positiveButtonTitle,
					positiveButtonAction,
					negativeButtonTitle,
					negativeButtonAction
			);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(alertDialog, "fragment_alert");
			// commitAllowingStateLoss lets the dialog be added even after the activity state was
			// saved, where a plain commit would throw.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Runs only for contract 8. It retitles and re-fonts the accounts label and hides the divider
	 * line. It also recolors the account button, the labels and the balance values.
	 */
	private void ajustesInterfaceGuide() {

		TextView labelContas = findViewById(R.id.lblSelecionarConta);
		FontFormatting.setTitleFont(labelContas);
		labelContas.setText("Contas");
		findViewById(R.id.linhaContas).setVisibility(View.GONE);

		// The GUIDE client gets dark-green account text and white balance text on a teal bar.
		// Every other client uses custodia_main_text_color throughout.
		if (ValeMobiApplication.clientesGuide.GUIDE==ValeMobiApplication.CLIENTE_GUIDE) {
			btnSelecionarConta.setTextColor(Color.parseColor("#163a3b"));
			labelContas.setTextColor(Color.parseColor("#163a3b"));
			((TextView)findViewById(R.id.lblSaldoDisponivel)).setTextColor(ContextCompat.getColor(this,R.color.branco));
			((TextView)findViewById(R.id.lblLimiteOperacional)).setTextColor(ContextCompat.getColor(this,R.color.branco));
			txtLimiteOperacional.setTextColor(ContextCompat.getColor(this,R.color.branco));
			txtSaldoDisponivel.setTextColor(ContextCompat.getColor(this,R.color.branco));
			findViewById(R.id.barraSaldo).setBackgroundColor(Color.parseColor("#0f8480"));
		} else {
			btnSelecionarConta.setTextColor(ContextCompat.getColor(this, R.color.branco));
			labelContas.setTextColor(ContextCompat.getColor(this, R.color.custodia_main_text_color));
			((TextView)findViewById(R.id.lblSaldoDisponivel)).setTextColor(ContextCompat.getColor(this, R.color.custodia_main_text_color));
			((TextView)findViewById(R.id.lblLimiteOperacional)).setTextColor(ContextCompat.getColor(this, R.color.custodia_main_text_color));
			txtLimiteOperacional.setTextColor(ContextCompat.getColor(this, R.color.custodia_main_text_color));
			txtSaldoDisponivel.setTextColor(ContextCompat.getColor(this, R.color.custodia_main_text_color));
		}
	}

	/**
	 * Called by the transfer view when a request completes: removes the overlay, then reloads all
	 * data so the new transfer and balances appear.
	 */
	@Override
	public void finalizarTransferencia() {
		cancelarTransferencia();
		downloadCustody();
	}

	/**
	 * Detaches the transfer overlay from the box layout and drops the reference. The next tap on
	 * btnExterna creates a fresh one.
	 */
	@Override
	public void cancelarTransferencia() {
		((RelativeLayout)findViewById(R.id.box)).removeView(solicitarTransferencia);
		solicitarTransferencia = null;
	}

	/**
	 * Resets all three tab buttons to unselected with the unselected text color. Each tab listener
	 * then selects its own button.
	 */
	private void unselectAllButtons() {
		btnExtrato.setTextColor(ContextCompat.getColor(this,R.color.colored_products_unselected_text));
		btnExtrato.setSelected(false);
		btnCustodia.setTextColor(ContextCompat.getColor(this,R.color.colored_products_unselected_text));
		btnCustodia.setSelected(false);
		btnTransferencia.setTextColor(ContextCompat.getColor(this,R.color.colored_products_unselected_text));
		btnTransferencia.setSelected(false);
	}

	/**
	 * Returns the screen to an empty state before each load. The list and chart are hidden and
	 * every fetched field is nulled or emptied, so hideProgress waits for fresh responses. The
	 * balances read R$ 0,00.
	 */
	private void clearDatas() {
		mainListView.setVisibility(View.GONE);
		grafico.clear();
		grafico.setVisibility(View.GONE);
		extrato.clear();
		rendaFixaCustodyVOList.clear();
		custodyClient = null;
		custodyFinancial = null;
		fundosCustodyList = null;
		transferencias = null;
		// Placeholders until setCustodyFinancial writes the real balance and limit.
		txtSaldoDisponivel.setText("R$ 0,00");
		txtLimiteOperacional.setText("R$ 0,00");
		btnSelecionarConta.setText("");
	}

	/**
	 * Starts a full reload for currentAccount, which must be non-null. Every caller runs only
	 * after an account was chosen.
	 */
	private void downloadCustody() {
		// The reload button, account picker and tabs stay disabled until hideProgress re-enables
		// them. This way a second reload or tab switch cannot start mid-load.
		guideAction.btnRight.setVisibility(View.GONE);
		btnSelecionarConta.setEnabled(false);
		btnCustodia.setEnabled(false);
		btnExtrato.setEnabled(false);
		btnTransferencia.setEnabled(false);

		// Clearing first means late results can only fill empty fields, and hideProgress sees
		// nulls until each new response arrives.
		clearDatas();
		progressBar.setVisibility(View.VISIBLE);
		// The account number is followed by a down-pointing triangle that marks the picker.
		btnSelecionarConta.setText(currentAccount.accountNumber + "    \u25BC");

		// On Honeycomb and later, plain execute() runs tasks one after another, so the thread pool
		// executor is used to run the fetches in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetCustodyCliente().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new GetCustodyFinancial().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new GetExtrato().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new GetRendaFixaCustody().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// The transfer fetch runs only with TED on. Otherwise transferencias stays null and
			// checkTed does not wait for it.
			if (tedEnabled)	{
				new GetTransferencias().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		} else {
			new GetCustodyCliente().execute();
			new GetCustodyFinancial().execute();
			new GetExtrato().execute();
			new GetRendaFixaCustody().execute();
			if (tedEnabled) {
				new GetTransferencias().execute();
			}
		}
	}

	/**
	 * Shows the withdrawable balance and the normal operating limit, both formatted by
	 * numeroComDigitos with an R$ prefix.
	 */
	private void setCustodyFinancial() {
		// Stores the withdrawable amount on the shared Conta object, which is the same object
		// passed to the sale views.
		currentAccount.saldoResgate = custodyFinancial.getVl_disponivel_saque();
		txtSaldoDisponivel.setText("R$ " + FormaterValues.numeroComDigitos(custodyFinancial.getVl_disponivel_saque()));
		txtLimiteOperacional.setText("R$ " + FormaterValues.numeroComDigitos(custodyFinancial.getVl_limite_normal()));
	}

	/**
	 * Builds the pie from the client's chart points. Each slice's value is its total, and its
	 * color is the point's color string parsed by Color.parseColor.
	 */
	private void setGraphData() {
		ArrayList<String> labels = new ArrayList<>();
		ArrayList<Entry> entries = new ArrayList<>();
		ArrayList<Integer> colors = new ArrayList<>();
		Float total;
		int cor;
		List<CustodyPortfolioChartVO> chartPoints = custodyClient.getChartPoints();
		// The loop walks the chart points from last to first. Labels and colors are therefore
		// appended in reverse, while each Entry keeps its list index as its x index.
		for (int posicao = chartPoints.size()-1; posicao >= 0; posicao--) {
			total = chartPoints.get(posicao).getTotal().floatValue();
			// Negative totals become 0 so the slice has no size. For example, totals of 100 and
			// -20 give slices of 100 and 0.
			if (total < 0) {
				total = 0f;
			}
			String sliceName = chartPoints.get(posicao).getSliceName();
			// parseColor throws on a malformed color string. Here that exception reaches the catch
			// in GetCustodyCliente.onPostExecute and re-runs that task.
			cor = Color.parseColor(chartPoints.get(posicao).getColor());
			entries.add(new Entry(total, posicao));

			labels.add(sliceName);
			colors.add(cor);
		}

		// The data set label is never shown, because the chart legend is disabled in onCreate.
		PieDataSet dataset = new PieDataSet(entries, "Election Results");
		dataset.setColors(colors);
		dataset.setDrawValues(false);
		PieData data = new PieData(labels, dataset);
		grafico.setData(data);
		grafico.invalidate();
	}

	/**
	 * Only makes the chart visible. The legend rows themselves are built in the adapter's header
	 * view.
	 */
	private void setGraphLegenda() {
		grafico.setVisibility(View.VISIBLE);
	}

	/**
	 * Reports whether the transfer data is ready: it is true when TED is off, or when TED is on
	 * and transferencias has been loaded.
	 */
	private boolean checkTed() {
		if (tedEnabled) {
			if (transferencias == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Acts as the join point of the parallel fetches. Every task calls it, but only the call that
	 * finds client, financial and (if needed) transfers all loaded reveals the list, redraws rows
	 * and re-enables the controls. The statement and fixed-income data are not waited for.
	 */
	private void hideProgress() {
		if (custodyClient == null || custodyFinancial == null || !checkTed()) {
			return;
		} else {
			progressBar.setVisibility(View.GONE);
			((BaseAdapter)mainListView.getAdapter()).notifyDataSetChanged();
			mainListView.setVisibility(View.VISIBLE);
			guideAction.btnRight.setVisibility(View.VISIBLE);
			btnSelecionarConta.setEnabled(true);
			btnCustodia.setEnabled(true);
			btnExtrato.setEnabled(true);
			btnTransferencia.setEnabled(true);
		}
	}

	/**
	 * Overwrites each fund position's current certificate value with the value that
	 * GetFundosCustody fetched for the same id_instrument. It does this only when both the client
	 * and the fund map are present, then tries hideProgress.
	 */
	private void completeFundsCustody() {
		if (custodyClient != null && fundosCustodyList != null) {
			List<CustodyPortifolioFundoVO> fundos = custodyClient.getPortifolioFundos();
			for (CustodyPortifolioFundoVO fundo : fundos) {
				// The map holds strings, so each value is parsed to double. For example, "1.2345"
				// becomes 1.2345.
				fundo.setVl_certificate_now(Double.parseDouble(fundosCustodyList.get(fundo.getId_instrument())));
			}
		}
		hideProgress();
	}

	@Override
	public Context getContext() { return context; }

	@Override
	public void selecionarConta(Conta currentAccount) {
		this.currentAccount = currentAccount;
		downloadCustody();
	}

	///////////////////////////////// AsyncTasks ///////////////////////////////////////


	private class GetCustodyCliente extends AsyncTask<Void, Void, Void> {

		/**
		 * Holds the raw response from doInBackground for onPostExecute to parse on the UI thread.
		 */
		private String retorno = "";

		@Override
		protected Void doInBackground(Void... params) {
			// This is the backoff: zero seconds on the first try, plus one second per parse
			// failure so far.
			try { Thread.sleep(errorCount * 1000); } catch (Exception ignored) { }

			String cd_cli_full = String.valueOf(currentAccount.accountNumber);
			// The last digit is treated as the check digit. For example, account 123456 is sent as
			// cod_cli 12345 and dig_cli 6.
			String cd_cli = cd_cli_full.substring(0, cd_cli_full.length() - 1);
			String dig_cli = cd_cli_full.substring(cd_cli_full.length() - 1);

			// The request path is relative; ConnectionAdapter sends it as a GET with the session
			// cookies.
			String url = "Products/custodia/CustodiaService.cfc?method=getCustodyClient&cod_cli=" + cd_cli;
			url += "&dig_cli=" + dig_cli;
			url += "&accountNumber=" + currentAccount.accountNumber + "&idInvestor=" + currentAccount.idInvestor + "&idBroker=" + currentAccount.idBroker;

			retorno = httpRequest.sendGetWithCookies(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void nada) {
			ValeLog.e("Ret Custody Client",retorno);
			try {
				JSONObject json = new JSONObject(retorno);
				// A response without SUCCESS true leaves custodyClient null, so the list stays
				// hidden and the reload button and account picker are offered again. Only a parse
				// exception retries.
				if (json.getBoolean("SUCCESS")) {
					// The client VO carries the portfolio lists and chart points. The chart is
					// drawn right away, while the list waits for hideProgress.
					custodyClient = new CustodyClientVO(json);
					setGraphData();
					setGraphLegenda();

					hideProgress();
				} else {
					progressBar.setVisibility(View.GONE);
					guideAction.btnRight.setVisibility(View.VISIBLE);
					btnSelecionarConta.setEnabled(true);
				}
			} catch (Exception e) {
				ValeLog.e("Erro Parser 1", e.getLocalizedMessage());
				errorCount++;
				// The retry uses plain execute(), not the thread pool executor that
				// downloadCustody uses, and its delay grows through errorCount.
				new GetCustodyCliente().execute();
			}

			// This runs after both success and failure. It only copies fund values when the fund
			// map is present, then calls hideProgress again.
			completeFundsCustody();
		}
	}

	private class GetCustodyFinancial extends AsyncTask<Void, Void, Void> {

		private String retorno = "";

		@Override
		protected Void doInBackground(Void... params) {
			try { Thread.sleep(errorCount * 1000); } catch (Exception ignored) { }

			// The summary request keys on account_number, id_investor and id_broker; the custody
			// request uses camelCase names instead.
			String url = "Products/custodia/CustodiaService.cfc?method=getResumoFinanceiro2";
			url += "&account_number=" + currentAccount.accountNumber + "&id_investor=" + currentAccount.idInvestor;
			url += "&id_broker=" + currentAccount.idBroker;

			retorno = httpRequest.sendGetWithCookies(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void nada) {
			ValeLog.e("Ret Custody Fin",retorno);
			try {
				JSONObject json = new JSONObject(retorno);
				if (json.getBoolean("SUCCESS")) {
					// The summary sits under RESULT. Storing it and writing the balances happen
					// before hideProgress so the revealed screen already shows the real values.
					custodyFinancial = new CustodyFinancialVO(json.getJSONObject("RESULT"));
					setCustodyFinancial();
					hideProgress();
				} else {
					progressBar.setVisibility(View.GONE);
					guideAction.btnRight.setVisibility(View.VISIBLE);
					btnSelecionarConta.setEnabled(true);
				}
			} catch (Exception e) {
				ValeLog.e("Erro Parser 2", e.getLocalizedMessage());
				errorCount++;
				// A failed parse retries the summary with the same growing delay as the other
				// fetches.
				new GetCustodyFinancial().execute();
			}
		}
	}

	private class GetExtrato extends AsyncTask<Void, Void, Void> {

		private String retorno = "";

		@Override
		protected Void doInBackground(Void... params) {
			try { Thread.sleep(errorCount * 1000); } catch (Exception ignored) { }

			String cd_cli_full = String.valueOf(currentAccount.accountNumber);
			String cd_cli = cd_cli_full.substring(0, cd_cli_full.length() - 1);

			// Dates are sent as yyyyMMdd. For example, the range might go from 20240101 to
			// 20240131.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date dataAtual = new Date();
			// Thirty days is 2,592,000,000 ms, which is more than an int can hold. Casting 1000 to
			// long makes the whole product long arithmetic.
			Date dataAntiga = new Date(dataAtual.getTime() - ((long)1000 * 60 * 60 * 24 * 30));

			String url = "Products/custodia/CustodiaService.cfc?method=getExtratoFinanceiro&cd_cliente=" + cd_cli;
			url += "&dt_inicial=" + formatter.format(dataAntiga) + "&dt_final=" + formatter.format(dataAtual);
			url += "&accountNumber=" + currentAccount.accountNumber + "&idInvestor=" + currentAccount.idInvestor + "&idBroker=" + currentAccount.idBroker;

			retorno = httpRequest.sendGetWithCookies(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void nada) {
			ValeLog.e("Ret Extrato", retorno);
			try {
				JSONObject tmp = new JSONObject(retorno);

				// The statement response is nested. Only when both the outer and inner success
				// flags are true is the list replaced. Otherwise it keeps what clearDatas left,
				// which is empty.
				if (tmp.getBoolean("success")) {
					JSONObject json = tmp.getJSONObject("result");
					if (json.getBoolean("success")) {
						JSONArray extratos = json.getJSONArray("result");
						// The list is cleared before refilling, so a retried or repeated response
						// cannot duplicate entries.
						extrato.clear();
						for (int i = 0; i < extratos.length(); i++) {
							FinanceClienteVO finance = new FinanceClienteVO(extratos.getJSONObject(i));
							extrato.add(finance);
						}
					}
				}
				// Runs even when a success flag is false, since the statement tab copes with an
				// empty list by showing a header-only placeholder row.
				hideProgress();
			} catch (Exception e) {
				ValeLog.e("Erro Parser 3", e.getLocalizedMessage());
				errorCount++;
				new GetExtrato().execute();
			}
		}
	}

	private class GetRendaFixaCustody extends AsyncTask<Void, Void, Void> {

		private String retorno = "";

		@Override
		protected Void doInBackground(Void... params) {
			try { Thread.sleep(errorCount * 1000); } catch (Exception ignored) { }

			String cd_cli_full = String.valueOf(currentAccount.accountNumber);
			String cd_cli = cd_cli_full.substring(0, cd_cli_full.length() - 1);
			String dig_cli = cd_cli_full.substring(cd_cli_full.length() - 1);

			String url = "Products/rendaFixa/RendaFixaService.cfc?method=getRendaFixaCustody&cod_cli=" + cd_cli;
			url += "&dig_cli=" + dig_cli;

			retorno = httpRequest.sendGetWithCookies(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void nada) {
			ValeLog.e("Ret RF",retorno);
			try {
				JSONObject json = new JSONObject(retorno);
				// hideProgress is called only on success, and a false flag leaves the fixed-income
				// list empty. Then no fixed-income row finds a match, and contract 8 keeps its
				// sell button hidden.
				if (json.getBoolean("success")) {
					JSONArray jsonRendaFixa = json.getJSONArray("result");
					rendaFixaCustodyVOList.clear();
					for (int i = 0; i < jsonRendaFixa.length(); i++) {
						rendaFixaCustodyVOList.add(new RendaFixaCustodyVO(jsonRendaFixa.getJSONObject(i)));
					}
					// The fixed-income list is only used to match sell buttons, so its arrival
					// does not change whether the list is revealed.
					hideProgress();
				}
			} catch (Exception e) {
				ValeLog.e("Erro Parser 4", e.getLocalizedMessage());
				errorCount++;
				new GetRendaFixaCustody().execute();
			}
		}
	}

	/**
	 * Fetches current certificate values for the account's funds by the full account number,
	 * without splitting off the digit. It fills fundosCustodyList for completeFundsCustody.
	 */
	private class GetFundosCustody extends AsyncTask<Void, Void, Void> {

		private String retorno = "";

		@Override
		protected Void doInBackground(Void... params) {
			try { Thread.sleep(errorCount * 1000); } catch (Exception ignored) { }

			// The account number is appended directly after the trailing account_number= of this
			// URL.
			String url = "Products/distFundos/DistFundosService.cfc?method=getCustomerFundCustodyValues&account_number=";

			String cd_cli_full = String.valueOf(currentAccount.accountNumber);
			url += cd_cli_full;

			retorno = httpRequest.sendGetWithCookies(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void nada) {
			ValeLog.e("Ret",retorno);
			try {
				JSONObject json = new JSONObject(retorno);
				if (json.getBoolean("success")) {
					JSONArray jsonRendaFixa = json.getJSONArray("result");

					// A new map replaces the old one, so values from an earlier account are never
					// mixed in.
					fundosCustodyList = new HashMap<>();
					for (int i = 0; i < jsonRendaFixa.length(); i++) {
						JSONObject fundoJson = jsonRendaFixa.getJSONObject(i);
						fundosCustodyList.put(fundoJson.getString("id_instrument"), fundoJson.getString("vl_certificate_now"));
					}

					hideProgress();
				}
			} catch (Exception e) {
				ValeLog.e("Erro Parser 5", e.getLocalizedMessage());
				errorCount++;
				new GetFundosCustody().execute();
			}

			// Like GetCustodyCliente, it always calls completeFundsCustody, so whichever of the
			// two finishes second applies the fund values.
			completeFundsCustody();
		}
	}

	// buscamos as transferências (TED) da conta
	private class GetTransferencias extends AsyncTask<Void, Void, Void> {

		/**
		 * Holds the raw TED response from the background thread for onPostExecute.
		 */
		String retorno = "";

		@Override
		protected Void doInBackground(Void... params) {
			try { Thread.sleep(errorCount * 1000); } catch (Exception ignored) { }
			String url = "Products/custodia/CustodiaService.cfc?method=getUserAccountTED&account=" + currentAccount.accountNumber;
			url += "&accountNumber=" + currentAccount.accountNumber + "&idInvestor=" + currentAccount.idInvestor + "&idBroker=" + currentAccount.idBroker;
			retorno = httpRequest.sendGetWithCookies(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void nada) {
			ValeLog.e("Ret teds",retorno);
			try {
				JSONObject json = new JSONObject(retorno);
				// The transfer list sits at RESULT.result. Each element becomes a CustomerTedVo.
				if (json.getBoolean("SUCCESS")) {
					JSONArray tedArray = json.getJSONObject("RESULT").getJSONArray("result");

					transferencias = new ArrayList<>();
					for (int i = 0; i < tedArray.length(); i++) {
						CustomerTedVo ted = new CustomerTedVo(tedArray.getJSONObject(i));
						transferencias.add(ted);
					}
					// The sort uses CustomerTedVo's own ordering, and getView relies on it. Rows
					// with the same header string end up next to each other, so only the first of
					// each run shows a title.
					Collections.sort(transferencias);
					hideProgress();
				} else {
					progressBar.setVisibility(View.GONE);
					guideAction.btnRight.setVisibility(View.VISIBLE);
					btnSelecionarConta.setEnabled(true);
				}
			} catch (Exception e) {
				ValeLog.e("Erro Parser 6", e.getLocalizedMessage());
				errorCount++;
				new GetTransferencias().execute();
			}
		}
	}

	///////////////////////////////// Celulas ///////////////////////////////////////

	@Override
	public void hasScrolled(HorizontalScrollViewRow horizontalScrollViewRow, Class<?> Celula, int x, int y) {
		// Keeps the horizontally scrolling rows of one cell type in step. When one row scrolls,
		// every other visible row of the same class is moved to the same x offset.
		CellCustodyInterface cell;
		for (int i = 0; i < mainListView.getChildCount(); i++) {
			try {
				// The header row is a plain layout, not a CellCustodyInterface, so its cast throws
				// and is silently skipped.
				cell = (CellCustodyInterface) mainListView.getChildAt(i);
				// The row that scrolled is left alone, so setting the others does not feed back
				// into it.
				if (cell != null && cell.getClass().equals(Celula) && cell.getHorizontalScrollView() != null && !cell.getHorizontalScrollView().equals(horizontalScrollViewRow)) {
					cell.setPosX(x);
					cell.getHorizontalScrollView().scrollTo(x, 0);
				}
			} catch (Exception ignored) { }
		}
	}

	/**
	 * Lays a bond sale view over the box layout for this fixed-income position. When the sale
	 * finishes, the whole screen reloads.
	 */
	private void iniciarVendaRF(RendaFixaCustodyVO rendaFixaCustodyVO) {
		((RelativeLayout)findViewById(R.id.box)).addView(new VendaBonds(context, rendaFixaCustodyVO, currentAccount, currentInvestor) {
			@Override
			public void onFinishOperation() {
				downloadCustody();
			}
		});
	}

	/**
	 * Lays a fund redemption view over the box layout, passing the fund's instrument id and name.
	 * When it finishes, the screen reloads.
	 */
	private void iniciarVendaFundos(CustodyPortifolioFundoVO custodyPortifolioFundoVO) {
		((RelativeLayout) findViewById(R.id.box)).addView(new VendaFundos(context, currentAccount, currentInvestor, custodyPortifolioFundoVO.getId_instrument(), custodyPortifolioFundoVO.getNome()) {
			@Override
			public void onFinishOperation() {
				downloadCustody();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in two steps. The first press shakes the box and shows a toast. The next
		// press logs out of the application and returns to login.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isSecondBackPress ) {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				findViewById(R.id.box).startAnimation(shake);
				Toast.makeText(Custodia.this, "Para sair da aplicação clique novamente em voltar", Toast.LENGTH_SHORT).show();

				// Returning false here skips super.onKeyDown for this first press.
				isSecondBackPress   = true;
				return false;
			} else {
				((ValeMobiApplication)getApplication()).logoutGeral();
				ValeMobiApplication.logoutAndGoToLogin(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBiometricAuthenticationNotSupported() {
		// The unsupported, internal-error and failed outcomes all store a false biometric login
		// preference. The other no-op callbacks leave it unchanged.
		BiometricUtils.saveLoginData(this, false);
	}

	@Override
	public void onBiometricAuthenticationNotAvailable() {

	}

	@Override
	public void onBiometricAuthenticationInternalError(String error) {
		BiometricUtils.saveLoginData(this, false);
	}

	@Override
	public void onAuthenticationFailed() {
		BiometricUtils.saveLoginData(this, false);
	}

	@Override
	public void onAuthenticationCancelled() {

	}

	@Override
	public void onAuthenticationSuccessful() {
		// Only a successful authentication stores the biometric login preference as true.
		BiometricUtils.saveLoginData(this, true);
	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {

	}

	@Override
	public void onSdkVersionNotSupported() {

	}

	@Override
	public void onBiometricAuthenticationPermissionNotGranted() {

	}

	///////////////////////////////// Adapter ///////////////////////////////////////

	private class CustodiaAdapter extends BaseAdapter {

		/**
		 * Every tab counts row 0 as the header. For the Custody tab, the count is 1 plus the BMF
		 * rows plus every client portfolio list. For example, with 2 stock, 1 BMF and 0 others the
		 * count is 1 + 1 + 2 = 4.
		 */
		@Override
		public int getCount() {
			int quantidade = 1;
			if (btnExtrato.isSelected()) {
				quantidade = extrato != null?extrato.size() + 1:1;
				// An empty statement gives quantidade 1, which then becomes 2: the header plus one
				// placeholder row, so the tab never shows only the legend.
				noDataJustHeader = (quantidade == 1)?true:false;
				if (noDataJustHeader)
					quantidade += 1;
			} else if (btnCustodia.isSelected()) {
				// A missing financial summary still contributes 1 for the header. A missing client
				// contributes 0, and any null client list counts as empty.
				quantidade = (custodyFinancial != null?1 + (custodyFinancial.getCustodia_bmf()		!= null?custodyFinancial.getCustodia_bmf().size()				: 0):1) +
								(custodyClient != null?   0 + (custodyClient.getPortifolioBov()			!= null?custodyClient.getPortifolioBov().size()					: 0) +
														      (custodyClient.getPortifolioBovFix()		!= null?custodyClient.getPortifolioBovFix().size()				: 0) +
														      (custodyClient.getPortifolioBovTerm()		!= null?custodyClient.getPortifolioBovTerm().size()				: 0) +
														      (custodyClient.getPortifolioFundos()		!= null?custodyClient.getPortifolioFundos().size()				: 0) +
														      (custodyClient.getPortifolioRF()	    	!= null?custodyClient.getPortifolioRF().size()					: 0) +
														      (custodyClient.getPortifolioGold()		!= null?custodyClient.getPortifolioGold().size()				: 0) +
														      (custodyClient.getPortifolioOF()	    	!= null?custodyClient.getPortifolioOF().size()					: 0):0);
			} else if (btnTransferencia.isSelected()) {
				// Transfers count as header plus one row per transfer, or just the header while
				// they are null.
				quantidade = (transferencias != null?1 + transferencias.size():1);
			}
			return quantidade;
		}

		@Override
		public Object getItem(int position) {
			// Row 0 is the legend header and has no item.
			if (position == 0)
				return null;
			if (btnExtrato.isSelected()) {
				// The placeholder row in an empty statement has no item either. getView builds its
				// cell from null and hides its background.
				if(noDataJustHeader)
					return null;
				return extrato.get(position - 1);
			} else if (btnCustodia.isSelected()) {
				// Shifts past the header, then finds the group by cumulative size in a fixed
				// order: stock, BMF, gold, term, fixed, funds, fixed income, flexible options. For
				// example, with 2 stock and 1 BMF, position 3 becomes 2, which is not below 2 but
				// is below 3, so it returns BMF item 2 - 2 = 0.
				position = position - 1;
				// This lookup calls size() on every list directly, unlike getCount, which guards
				// each list against null.
				if ((0 + custodyClient.getPortifolioBov().size()) > position) // Bolsa
					return custodyClient.getPortifolioBov().get(position - 0);
				else if ((0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size()) > position) // BMF
					return custodyFinancial.getCustodia_bmf().get(position - (0 + custodyClient.getPortifolioBov().size()));
				else if ((0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size()) > position) // Ouro
					return custodyClient.getPortifolioGold().get(position - (0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size()));
				else if ((0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size() + custodyClient.getPortifolioBovTerm().size()) > position) // Termo
					return custodyClient.getPortifolioBovTerm().get(position - (0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size()));
				else if ((0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size() + custodyClient.getPortifolioBovTerm().size() + custodyClient.getPortifolioBovFix().size()) > position) // Fix
					return custodyClient.getPortifolioBovFix().get(position - (0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size() + custodyClient.getPortifolioBovTerm().size()));
				else if ((0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size() + custodyClient.getPortifolioBovTerm().size() + custodyClient.getPortifolioBovFix().size() + custodyClient.getPortifolioFundos().size()) > position) // Fundos
					return custodyClient.getPortifolioFundos().get(position - (0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size() + custodyClient.getPortifolioBovTerm().size() + custodyClient.getPortifolioBovFix().size()));
				else if ((0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size() + custodyClient.getPortifolioBovTerm().size() + custodyClient.getPortifolioBovFix().size() + custodyClient.getPortifolioFundos().size() + custodyClient.getPortifolioRF().size()) > position) // RF
					return custodyClient.getPortifolioRF().get(position - (0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size() + custodyClient.getPortifolioBovTerm().size() + custodyClient.getPortifolioBovFix().size() + custodyClient.getPortifolioFundos().size()));
				else if ((0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size() + custodyClient.getPortifolioBovTerm().size() + custodyClient.getPortifolioBovFix().size() + custodyClient.getPortifolioFundos().size() + custodyClient.getPortifolioRF().size() + custodyClient.getPortifolioOF().size()) > position) // Opções flexíveis
					return custodyClient.getPortifolioOF().get(position - (0 + custodyClient.getPortifolioBov().size() + custodyFinancial.getCustodia_bmf().size() + custodyClient.getPortifolioGold().size() + custodyClient.getPortifolioBovTerm().size() + custodyClient.getPortifolioBovFix().size() + custodyClient.getPortifolioFundos().size() + custodyClient.getPortifolioRF().size()));
			} else if (btnTransferencia.isSelected()) {
				// Transfer rows map directly to the sorted list, offset by the header.
				return transferencias.get(position - 1);
			}
			return null;
		}

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int position) { return 0; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The header is inflated fresh on every call and never reused. It holds the TED
			// buttons and one legend cell per chart point plus a heading cell and a total cell.
			if (position == 0) {
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View legendaBar = inflater.inflate(R.layout.painel_legendas, parent, false);

				LinearLayout layoutLegendas = legendaBar.findViewById(R.id.layoutLegendas);

				// ajustes ted
				if (tedEnabled && btnTransferencia.isSelected()) {
					LinearLayout layoutAddTransferencia = legendaBar.findViewById(R.id.layoutTransferencias);
					layoutAddTransferencia.setVisibility(View.VISIBLE);

					Button btnExterna = legendaBar.findViewById(R.id.btnExterna);
					btnExterna.setSelected(true);

					btnExterna.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							RelativeLayout boxLayout = ((RelativeLayout) findViewById(R.id.box));
							solicitarTransferencia = new SolicitarTransferenciaObj(boxLayout.getContext());
							solicitarTransferencia.setDelegate(interfaceDelegate);
							boxLayout.addView(solicitarTransferencia);
							// The transfer view gets the current account, the investor and the
							// balance text exactly as shown, for example R$ 1.234,56.
							solicitarTransferencia.iniciarAplicacao(currentAccount, currentInvestor, txtSaldoDisponivel.getText().toString());
						}
					});
				}


				List<CustodyPortfolioChartVO> chartPoints = custodyClient.getChartPoints();
				double total_saldo = 0;

				// add item
				for (int i = -1; i < chartPoints.size() + 1; i++) {
					LinearLayout celulaLegenda = (LinearLayout) inflater.inflate(R.layout.cell_legenda_grafico_custodia, layoutLegendas,false);

					RelativeLayout iconLegenda = celulaLegenda.findViewById(R.id.iconLegenda);
					TextView txtPosicoes = celulaLegenda.findViewById(R.id.txtPosicoes);
					TextView txtCarteira = celulaLegenda.findViewById(R.id.txtCarteira);
					TextView txtSaldo = celulaLegenda.findViewById(R.id.txtSaldo);

					// The heading cell keeps the layout's own texts and only hides the swatch.
					if (i == -1) {
						iconLegenda.setVisibility(View.GONE);
					} else if (i < chartPoints.size()) {
						int cor = Color.parseColor(chartPoints.get(i).getColor());
						iconLegenda.setBackgroundColor(cor);
						txtCarteira.setTextColor(cor);
						txtPosicoes.setText(chartPoints.get(i).getSliceName());
						txtCarteira.setText(FormaterValues.getPercentValue(chartPoints.get(i).getCarteira()));
						txtSaldo.setText(FormaterValues.numeroComDigitos(chartPoints.get(i).getTotal()));
						total_saldo += chartPoints.get(i).getTotal();
					} else {
						iconLegenda.setVisibility(View.INVISIBLE);
						txtPosicoes.setText("Total");
						txtCarteira.setText("100%");
						txtSaldo.setText(FormaterValues.numeroComDigitos(total_saldo));
					}

					layoutLegendas.addView(celulaLegenda);
				}

				return legendaBar;

			} else {
				Object item = getItem(position);

				// Statement rows can reuse convertView only when it is a CellCustodyExtrato and
				// the item is exactly a FinanceClienteVO.
				if (btnExtrato.isSelected()) {
					CellCustodyExtrato cellExtrato = null;
					// The empty-statement placeholder is always a new cell, and its background is
					// hidden.
					if(noDataJustHeader == true){
						cellExtrato = new CellCustodyExtrato(context, (FinanceClienteVO) item);
						cellExtrato.layoutBackground.setVisibility(View.GONE);
					}else {
						FinanceClienteVO extrato = (FinanceClienteVO) item;
						// An unsettled entry with a positive credit or debit borrows the
						// settlement date of the nearest earlier settled entry. It looks from its
						// own row down to row 2, so the first entry at row 1 is never consulted.
						if ((extrato.getDt_liquidacao() == null || extrato.getDt_liquidacao() == 0) &&
								((extrato.getVl_credito() != null && extrato.getVl_credito() > 0) || (extrato.getVl_debito() != null && extrato.getVl_debito() > 0))) {
							// setDt_liquidacao changes the stored entry, so later binds of the
							// same row find the date already filled.
							for (int i = position; i > 1; i--) {
								FinanceClienteVO tmp = (FinanceClienteVO) getItem(i);
								if (tmp.getDt_liquidacao() != null && tmp.getDt_liquidacao() != 0) {
									extrato.setDt_liquidacao(tmp.getDt_liquidacao());
									break;
								}
							}
						}
						// Only the first statement row keeps its title, which gives the statement
						// one heading.
						if (convertView == null || !convertView.getClass().equals(CellCustodyExtrato.class) || !item.getClass().equals(FinanceClienteVO.class))
							cellExtrato = new CellCustodyExtrato(context, extrato);
						else {
							cellExtrato = (CellCustodyExtrato) convertView;
							cellExtrato.atualizarCelula(extrato);
						}
						// Rows after the first hide their title.
						if (position > 1) {
							cellExtrato.hideTitle();
						}
						cellExtrato.layoutBackground.setBackgroundColor(Color.WHITE);
					}
					return cellExtrato;

				} else if (btnCustodia.isSelected()) {
					CellCustodyInterface cellCustody = null;
					// A recycled cell is reused only if its class pairs with the item's VO class.
					// Otherwise a new cell of the matching type is created and wired as a scroll
					// delegate so hasScrolled can sync it.
					if (convertView == null || !(
							(convertView.getClass().equals(CellCustodyPortifolioBovFix.class)    && item.getClass().equals(CustodyPortifolioBovFixVO.class)) ||
							(convertView.getClass().equals(CellCustodyPortifolioBMF.class)       && item.getClass().equals(CustodyPortifolioBMFVO.class)) ||
							(convertView.getClass().equals(CellCustodyPortifolioBMFGold.class)   && item.getClass().equals(CustodyPortifolioBMFGoldVO.class)) ||
							(convertView.getClass().equals(CellCustodyPortifolioBov.class)       && item.getClass().equals(CustodyPortifolioBovVO.class)) ||
							(convertView.getClass().equals(CellCustodyPortifolioBovTerm.class)   && item.getClass().equals(CustodyPortifolioBovTermVO.class)) ||
							(convertView.getClass().equals(CellCustodyPortifolioFundo.class)     && item.getClass().equals(CustodyPortifolioFundoVO.class)) ||
							(convertView.getClass().equals(CellCustodyPortifolioRF.class)        && item.getClass().equals(CustodyPortifolioRFVO.class)) ||
							(convertView.getClass().equals(CellCustodyOpcoesFlexiveis.class)     && item.getClass().equals(CustodyOpcoesFlexiveisVO.class))))
					{
						if (item.getClass().equals(CustodyPortifolioBMFVO.class)) {
							cellCustody = new CellCustodyPortifolioBMF(context, item);
						} else if (item.getClass().equals(CustodyPortifolioBovFixVO.class)) {
							cellCustody = new CellCustodyPortifolioBovFix(context, item);
						} else if (item.getClass().equals(CustodyPortifolioBMFGoldVO.class)) {
							cellCustody = new CellCustodyPortifolioBMFGold(context, item);
						} else if (item.getClass().equals(CustodyPortifolioBovVO.class)) {
							cellCustody = new CellCustodyPortifolioBov(context, item);
						} else if (item.getClass().equals(CustodyPortifolioBovTermVO.class)) {
							cellCustody = new CellCustodyPortifolioBovTerm(context, item);
						} else if (item.getClass().equals(CustodyPortifolioFundoVO.class)) {
							cellCustody = new CellCustodyPortifolioFundo(context, item);
						} else if (item.getClass().equals(CustodyPortifolioRFVO.class)) {
							cellCustody = new CellCustodyPortifolioRF(context, item);
						} else if (item.getClass().equals(CustodyOpcoesFlexiveisVO.class)) {
							cellCustody = new CellCustodyOpcoesFlexiveis(context, item);
						}
						// Only newly created cells get the delegate. A reused cell already had it
						// set when it was created.
						cellCustody.getHorizontalScrollView().delegate = interfaceDelegate;
					} else {
						cellCustody = (CellCustodyInterface) convertView;
						cellCustody.atualizarCelula(item);
					}

					// Sell buttons exist only for contract 8: for fixed-income rows found in the
					// fixed-income custody list, and for funds that allow withdrawal.
					if (ValeMobiApplication.ID_CONTRATO==8) {
						// no contrato 8 exibimos o botão de venda conforme o ativo permita
						if (item.getClass().equals(CustodyPortifolioRFVO.class)) {
							final CustodyPortifolioRFVO rfvo = (CustodyPortifolioRFVO) item;
							final CellCustodyPortifolioRF rf = (CellCustodyPortifolioRF) cellCustody;

							// The button is hidden first because the cell may be recycled from a
							// row that showed it.
							rf.getBtnVender().setVisibility(View.INVISIBLE);
							for (final RendaFixaCustodyVO rfc : rendaFixaCustodyVOList) {
								if (rfvo.getId_instrument().equals(rfc.getId_instrument())) {
									// The button becomes visible only for an effected position
									// that is not of type TD and is repurchasable. The click
									// listener is attached on any matching id, even while the
									// button stays hidden.
									if (rfvo.getStatus().equals("Efetivado") && !rfvo.getType().equals("TD") && rfvo.getIs_repurchasable()) {
										rf.getBtnVender().setVisibility(View.VISIBLE);
									}
									// The sale receives the matching RendaFixaCustodyVO, not the
									// portfolio VO shown in the row.
									rf.getBtnVender().setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											iniciarVendaRF(rfc);
										}
									});
									break;
								}
							}
						} else if (item.getClass().equals(CustodyPortifolioFundoVO.class)) {
							final CustodyPortifolioFundoVO fundo =  (CustodyPortifolioFundoVO) item;
							// is_permited_withdraw equal to 1 shows the redeem button and makes it
							// clickable. Any other value hides it and makes it unclickable, which
							// also resets recycled cells.
							if (fundo.getIs_permited_withdraw()==1) {
								final CellCustodyPortifolioFundo fundo1 = (CellCustodyPortifolioFundo) cellCustody;
								fundo1.getBtnVender().setVisibility(View.VISIBLE);
								fundo1.getBtnVender().setClickable(true);
								fundo1.getBtnVender().setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										iniciarVendaFundos(fundo);
									}
								});
							} else {
								final CellCustodyPortifolioFundo fundo1 = (CellCustodyPortifolioFundo) cellCustody;
								fundo1.getBtnVender().setClickable(false);
								fundo1.getBtnVender().setVisibility(View.INVISIBLE);
							}
						}
					}
					// A title appears only at the start of each group: a row hides its title when
					// the row above holds the same VO class.
					if (position > 1 && getItem(position - 1).getClass().equals(item.getClass()))
						cellCustody.hideTitle();
					cellCustody.hideBackground();
					cellCustody.getTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_custody_session_background));

					// Contract 15 strips the "• " prefix from section titles and sets them in
					// bold.
					if (ValeMobiApplication.ID_CONTRATO==15) {
						cellCustody.getTitle().setText(cellCustody.getTitle().getText().toString().replace("• ",""));
						cellCustody.getTitle().setTypeface(null, Typeface.BOLD);
					}

					return (View)cellCustody;

				} else if (btnTransferencia.isSelected()) {
					CellCustodyTransferencia cellTransferencia = null;
					// Transfer rows reuse convertView only when it is already a
					// CellCustodyTransferencia.
					if (convertView != null && convertView.getClass().equals(CellCustodyTransferencia.class) && item.getClass().equals(CustomerTedVo.class)) {
						cellTransferencia = (CellCustodyTransferencia) convertView;
						cellTransferencia.atualizarCelula((CustomerTedVo) item);
					} else {
						cellTransferencia = new CellCustodyTransferencia(context, (CustomerTedVo) item);
					}
					// A title shows only when a row's header string differs from the row above, so
					// each run of equal headers after sorting gets a single title.
					if (position > 1) {
						CustomerTedVo tranIten = (CustomerTedVo) getItem(position - 1);
						if (((CustomerTedVo) item).getHeaderString().equals(tranIten.getHeaderString())) {
							cellTransferencia.hideTitle();
						}
					}
					cellTransferencia.getTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_custody_session_background));

					if (ValeMobiApplication.ID_CONTRATO==15) {
						cellTransferencia.getTitle().setText(cellTransferencia.getTitle().getText().toString().replace("• ",""));
						cellTransferencia.getTitle().setTypeface(null, Typeface.BOLD);
					}

					return cellTransferencia;
				}
			}
			// Reached only when no tab button is selected.
			return null;
		}

	}

}
