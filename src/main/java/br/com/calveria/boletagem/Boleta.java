package br.com.calveria.boletagem;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.Conta;
import br.com.calveria.util.Investidor;
import br.com.calveria.util.Investidores;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One tab of Boletagem. It shows the order form of the contract (VendaCampos) for the tab's tipo
 * and side, fills its investor, account and validity from the selectors, and sends it. Boletagem
 * hands it the papel and the Lightstreamer updates.
 */
public class Boleta extends Activity {

	/** TimeInForce sent for each position of the validity list. */
	private static final int[] CODIGOS_VALIDADE = { 0, 6, 1, 3, 4 };

	private VendaCampos venda;
	private Investidores investors;
	private ArrayList<Conta> contas;
	private Spinner wInvestidor, wConta, wValidade;
	private TextView ultimo, compra, vendaValor;
	private String[] nomesValidade;
	private String nomeData;
	private ArrayAdapter<String> adapterValidade;
	private String ultimoCodigo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int tipo = getIntent().getIntExtra("tipo", Boletagem.LIMITADA);
		int side = getIntent().getIntExtra("side", Boletagem.SIDE_COMPRA);
		boolean previusSelectedPapel = getIntent().getBooleanExtra("papel", false);

		switch (ValeMobiApplication.ID_CONTRATO) {
		case 2:
			venda = new VendaXP(this, tipo, side, previusSelectedPapel);
			break;
		case 7:
			venda = new VendaItau(this, tipo, side, previusSelectedPapel);
			break;
		case 8:
			venda = new VendaGuide(this, tipo, side, previusSelectedPapel);
			break;
		default:
			venda = new VendaCoin(this, tipo, side, previusSelectedPapel);
		}
		setContentView(venda);

		ultimo = (TextView) findViewById(R.id.ultimo);
		compra = (TextView) findViewById(R.id.compra);
		vendaValor = (TextView) findViewById(R.id.venda);
		wInvestidor = (Spinner) findViewById(R.id.investidor);
		wConta = (Spinner) findViewById(R.id.conta);
		wValidade = (Spinner) findViewById(R.id.validade);

		// A single investor is chosen directly; otherwise the first row asks for one.
		investors = new Investidores(getApplicationContext());
		if (investors.investorList.size() == 1) {
			venda.selectedInvestor = investors.investorList.get(0);
			wInvestidor.setVisibility(View.GONE);
		} else {
			List<String> nomes = new ArrayList<String>();
			nomes.add("Selecione um Investidor");
			for (Investidor investidor : investors.investorList) {
				nomes.add(investidor.nmInvestor);
			}
			wInvestidor.setAdapter(criaAdapter(nomes));
		}
		wInvestidor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				venda.selectedInvestor = position == 0 ? null : investors.investorList.get(position - 1);
				montaContas();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		wConta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				venda.selectedConta = position == 0 ? null : contas.get(position - 1);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		montaContas();

		nomesValidade = getResources().getStringArray(ValeMobiApplication.ID_CONTRATO == 7 ? R.array.validade_array_itau : R.array.validade_array);
		nomeData = nomesValidade[1];
		adapterValidade = criaAdapter(Arrays.asList(nomesValidade));
		wValidade.setAdapter(adapterValidade);
		wValidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The third validity of contract 7 cannot be chosen: the previous choice comes back.
				if (ValeMobiApplication.ID_CONTRATO == 7 && position == 2) {
					wValidade.setSelection(venda.selectedValidade == 6 ? 1 : 0);
					return;
				}
				if (CODIGOS_VALIDADE[position] == 6 && venda.selectedValidade == 6) {
					return;
				}
				venda.selectedValidade = CODIGOS_VALIDADE[position];
				venda.validadeValue = null;
				venda.validadeDate = null;
				if (venda.selectedValidade == 6) {
					showDialog(VendaCampos.DATE_DIALOG_ID);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		findViewById(R.id.enviar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (venda.validaEnvio()) {
					venda.enviaVenda();
				} else if (venda.vendaErrorMessage.length() > 0) {
					Toast.makeText(Boleta.this, venda.vendaErrorMessage, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private ArrayAdapter<String> criaAdapter(List<String> itens) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				ValeMobiApplication.ID_CONTRATO == 8 ? R.layout.spinner_item_boleta_text : android.R.layout.simple_list_item_1, itens);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * The accounts depend on the investor and on the papel's market (segment 9999 is BMF). A single
	 * account is chosen directly and the selector stays hidden.
	 */
	private void montaContas() {
		venda.selectedConta = null;
		wConta.setVisibility(View.GONE);
		PapeisVO papel = venda.getPapel();
		if (papel == null || venda.selectedInvestor == null) {
			return;
		}
		contas = papel.segmentoPapel != 9999 ? venda.selectedInvestor.bovespaAccounts : venda.selectedInvestor.bmfAccounts;
		if (contas.size() == 1) {
			venda.selectedConta = contas.get(0);
		} else {
			List<String> numeros = new ArrayList<String>();
			numeros.add("Selecione uma conta");
			for (Conta conta : contas) {
				numeros.add(String.valueOf(conta.accountNumber));
			}
			wConta.setAdapter(criaAdapter(numeros));
			wConta.setVisibility(View.VISIBLE);
		}
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			venda.validadeDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
			venda.validadeValue = new SimpleDateFormat("yyyyMMdd").format(venda.validadeDate);
			venda.validadeLabel = nomeData + " " + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
			nomesValidade[1] = venda.validadeLabel;
			adapterValidade.notifyDataSetChanged();
		}
	};

	/**
	 * DATE_DIALOG_ID picks the validity date, from tomorrow on; cancelling goes back to the day
	 * validity. VENDA_WAIT_DIALOG_ID stays up while the form's requests run.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case VendaCampos.DATE_DIALOG_ID:
			Calendar amanha = Calendar.getInstance();
			amanha.add(Calendar.DATE, 1);
			DatePickerDialog dpd = new DatePickerDialog(this, dateSetListener, amanha.get(Calendar.YEAR),
					amanha.get(Calendar.MONTH), amanha.get(Calendar.DAY_OF_MONTH));
			dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					wValidade.setSelection(0);
				}
			});
			return dpd;
		case VendaCampos.VENDA_WAIT_DIALOG_ID:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("Enviando boleta...");
			return dialog;
		}
		return null;
	}

	public void setLayoutPrincipal(RelativeLayout layoutPrincipal) {
		venda.setLayoutPrincipal(layoutPrincipal);
	}

	/**
	 * A null papel is ignored. The accounts are rebuilt only when the code changes, so a tab switch
	 * keeps the chosen account.
	 */
	public void setPapel(PapeisVO papel) {
		if (papel == null) {
			return;
		}
		boolean novo = venda.getPapel() == null || !papel.codigoPapel.equals(venda.getPapel().codigoPapel);
		venda.setPapel(papel);
		if (novo) {
			montaContas();
		}
	}

	public void setPapelFracionario(PapeisVO papelFracionario) {
		venda.setPapelFracionario(papelFracionario);
	}

	/**
	 * May come from the Lightstreamer thread. The first update of the main papel (item 1) for a new
	 * code fills the form; every update refreshes the last, buy and sell prices.
	 */
	public void updateLightstreamerItem(final int itemPos, String itemName, ItemUpdate update) {
		runOnUiThread(new Runnable() {
			public void run() {
				PapeisVO papel = venda.getPapel();
				if (papel == null) {
					return;
				}
				if (itemPos == 1 && !papel.codigoPapel.equals(ultimoCodigo)) {
					ultimoCodigo = papel.codigoPapel;
					venda.atualizaCampos();
				}
				ultimo.setText(papel.tickSizeFormated(papel.preco_ultimo));
				compra.setText(papel.tickSizeFormated(papel.compra_valor1));
				vendaValor.setText(papel.tickSizeFormated(papel.venda_valor1));
			}
		});
	}
}
