/*
 * Lets the user browse analysis documents in two levels and open them as PDFs. The list first
 * shows document types; choosing one shows that type's subgroups, with the first one picked
 * automatically, and the grid shows the documents for the chosen type and subgroup. onStart resets
 * the screen and runs DocumentsTask, which calls getDocumentsAssinc on a background thread to fill
 * documentos and tipos, then binds tipos to the list. Tapping a document opens a copy in the
 * Download folder if it exists; otherwise PdfDownloader fetches it first. janelaAberta makes the
 * onStart that follows the viewer skip the reset.
 */
package br.com.calveria.menusTablet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.ViewValemobi;
import br.com.calveria.util.AnalisesItemAdapter;
import br.com.calveria.util.DocumentoAnalise;
import br.com.calveria.util.ValeLog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analises extends RelativeLayout implements ViewValemobi{

	//Serviços Analise
	private static final String URL_GET_DOCUMENTS = "Products/documentsrelation/DocumentsRelationService.cfc?method=getDocuments";
	private static final String URL_GET_PDF = "Products/documentsrelation/DocumentsRelationDownload.cfm?id_document=";
	
	/**
	 * Row position drawn highlighted by the rows that getListaAdapter builds; -1 highlights none.
	 * It is static, so every Analises instance shares it.
	 */
	private static int linhaSelecionada;

	private TextView tituloList;
	private TextView setaVoltar;
	private ListView listaAnalises;
	private GridView gridAnalises;
	private ProgressBar progressLista;
	private ProgressBar progressGrid;
	/**
	 * Set by openPdfFile just before the chooser starts. The next onStart clears it and skips the
	 * reset and reload, so coming back from the viewer keeps the current type, subgroup and grid.
	 */
	private boolean janelaAberta = false;
	/**
	 * Every document from the last fetch. tipos holds their distinct types in order of first
	 * appearance. Both are filled on the background thread and read by the click handlers.
	 */
	private List<DocumentoAnalise> documentos;
	private List<String> tipos;
	private List<String> subTipos;
	private List<DocumentoAnalise> documentosTipoSelecionado;
	/**
	 * False while the list shows tipos; true while it shows the subTipos of tipo.
	 */
	private Boolean subcategoria;
	private String tipo;
	private String subTipo;
	private ConnectionAdapter client;
	/**
	 * Attempt counter for getDocumentsAssinc, reset to 0 by DocumentsTask before each fetch.
	 */
	private int tentativas;
	
	private ArrayAdapter<String> adapterList;

	private Context context;
	
	private Activity activity;

	public Analises(Context context, Activity activity) {
		super(context);
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_analises, this);
		subcategoria = false;
		subTipos = new ArrayList<String>();
		this.listaAnalises = (ListView) findViewById(R.id.listaAnalises);
		this.listaAnalises.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The current adapter repaints with the tapped row highlighted. At the type level
				// that adapter is replaced straight after.
				linhaSelecionada = position;
				adapterList.notifyDataSetChanged();
				if (!subcategoria) {
					subcategoria = true;
					tipo = parent.getAdapter().getItem(position).toString();
					tituloList.setText(tipo);
					setaVoltar.setVisibility(VISIBLE);
					// Collects the chosen type's distinct subgroups in order of first appearance;
					// for example, documents of that type with subgroups X, Y, X give [X, Y].
					subTipos.clear();
					for (DocumentoAnalise doc : documentos) {
						if (doc.getTipo().equals(tipo) && !subTipos.contains(doc.getSubGrupo())) {
							subTipos.add(doc.getSubGrupo());
						}
					}
					adapterList = getListaAdapter(subTipos);
					listaAnalises.setAdapter(adapterList);
					gridAnalises.setAdapter(null);
					
					// Simulates a tap on row 0 of the new subgroup list. Because subcategoria is
					// now true, this runs the else branch, which highlights the first subgroup and
					// fills the grid with its documents.
					listaAnalises.performItemClick(
						listaAnalises,
						0,
						listaAnalises.getItemIdAtPosition(0));
				} else {
					subTipo = parent.getAdapter().getItem(position).toString();
					// Rebuilt on every subgroup tap, because grid taps look documents up in this
					// list by position.
					documentosTipoSelecionado = new ArrayList<DocumentoAnalise>();
					for (DocumentoAnalise doc : documentos) {
						if (doc.getTipo().equals(tipo) && doc.getSubGrupo().equals(subTipo)) {
							documentosTipoSelecionado.add(doc);
						}
					}
					AnalisesItemAdapter arrayAdapter = new AnalisesItemAdapter(context, documentosTipoSelecionado);
					gridAnalises.setAdapter(arrayAdapter);
				}
			}
		});

		//// fim onclick listview
		this.gridAnalises = (GridView) findViewById(R.id.gridAnalises);
		this.gridAnalises.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid's adapter was built from documentosTipoSelecionado, so the grid
				// position is used as an index into that list.
				DocumentoAnalise doc = documentosTipoSelecionado.get(position);
				// The local file name is the MD5 of name, date, type and description, so the same
				// metadata always maps to the same file. %032X gives 32 uppercase hex digits with
				// leading zeros kept, and BigInteger(1, …) reads the digest as positive.
				String plainText = doc.getNome() + doc.getData() + doc.getTipo() + doc.getNomeDs();
				MessageDigest m;
				try {
					m = MessageDigest.getInstance("MD5");
					m.update(plainText.getBytes());
					String hashedPass = String.format("%1$032X", new BigInteger(1, m.digest()));
					String root = Environment.getExternalStorageDirectory().toString();
					// The file has no extension. If it exists it is opened as is, with no new
					// download.
					File file = new File(root + "/Download/" + hashedPass);
					if (file.exists()) {
						openPdfFile(file);
					} else {
						Toast.makeText(context, "Baixando arquivo, aguarde.", Toast.LENGTH_LONG).show();
						PdfDownloader pdfDownloader = new PdfDownloader();
						// The hashed name goes to PdfDownloader as the second parameter, after the
						// relative download path.
						pdfDownloader.execute(URL_GET_PDF + documentosTipoSelecionado.get(position).getId(), hashedPass);
					}
				} catch (Exception e) {}
				
			}

		});
		this.progressLista = (ProgressBar) findViewById(R.id.progressLista);
		this.progressGrid = (ProgressBar) findViewById(R.id.progressGrid);
		this.setaVoltar = (TextView) findViewById(R.id.setaVoltar);
		this.tituloList = (TextView) findViewById(R.id.tituloListAnalises);
		this.setaVoltar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow returns to the type level with no row highlighted and an empty
				// grid.
				linhaSelecionada = -1;
				adapterList.notifyDataSetChanged();
				subcategoria = false;
				tituloList.setText("Análises");
				setaVoltar.setVisibility(GONE);
				gridAnalises.setAdapter(null);
				adapterList = getListaAdapter(tipos);
				listaAnalises.setAdapter(adapterList);
			}
		});
		// The screen starts with no row highlighted.
		linhaSelecionada = -1;
	}

	/**
	 * Each row is inflated fresh, with convertView ignored. Its background depends on whether the
	 * position equals linhaSelecionada, so calling notifyDataSetChanged after changing that field
	 * moves the highlight.
	 */
	private ArrayAdapter<String> getListaAdapter(final List<String> dados) {
		return new ArrayAdapter<String>(context, R.layout.list_analises, R.id.list_content, dados) {
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.list_analises, null);
				((TextView) view.findViewById(R.id.list_content)).setText(dados.get(position));
				if (position == linhaSelecionada) {
					view.setBackgroundColor(getResources().getColor(R.color.linhaAnaliseSelecionada));
				} else {
					view.setBackgroundColor(getResources().getColor(R.color.linhaAnalise));
				}
				return view;
			}

		};
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
		// Coming back from the PDF viewer: the flag is consumed and the current state is kept.
		if (janelaAberta) {
			janelaAberta = false;
		} else {
			linhaSelecionada = -1;
			subcategoria = false;
			tituloList.setText("Análises");
			setaVoltar.setVisibility(GONE);
			gridAnalises.setAdapter(null);
			listaAnalises.setAdapter(null);
			DocumentsTask documentosTask = new DocumentsTask();
			documentosTask.execute();
		}
	}

	@Override
	public void onStop() {
		
	}

	private class PdfDownloader extends AsyncTask<String,Void,File> {

		@Override
		protected File doInBackground(String... params) {
			File file = null;
			try {
				// The relative path is appended to BASE_URL_FOR_SERVICES. Any exception leaves
				// file null, which onPostExecute reports with a toast.
				file = client.getPdfFromUrl(ValeMobiApplication.BASE_URL_FOR_SERVICES + params[0],params[1]);
			} catch (Exception e) {}
			return file;
		}
		
		@Override
		protected void onPostExecute(File result) {
			// Download failed: nothing to open
			if (result != null) {
				openPdfFile(result);
			} else {
				Toast.makeText(context, "Erro ao baixar arquivo.", Toast.LENGTH_LONG).show();
			}
		}
	
	}

	private void openPdfFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FileProvider turns the file into a content URI under the authority package name plus
		// ".fileprovider". The chooser then lists apps that handle application/pdf.
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "application/pdf");
		// NO_HISTORY keeps the viewer off the back stack once the user leaves it; the grant lets
		// it read the file.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

		Intent donwActIntent = Intent.createChooser(intent, "Open File");
		try {
			// Set before the start attempt, so the flag stays set even if no activity is found.
			janelaAberta = true;
			getActivity().startActivity(donwActIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the list and grid behind progress bars while getDocumentsAssinc runs, then shows the
	 * list of types.
	 */
	public class DocumentsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressGrid.setVisibility(View.VISIBLE);
			progressLista.setVisibility(View.VISIBLE);
			listaAnalises.setVisibility(View.GONE);
			gridAnalises.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each fetch starts with a fresh attempt count for the retries in getDocumentsAssinc.
			tentativas = 0;
			getDocumentsAssinc();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressGrid.setVisibility(View.GONE);
			progressLista.setVisibility(View.GONE);
			listaAnalises.setVisibility(View.VISIBLE);
			gridAnalises.setVisibility(View.VISIBLE);
			// Binds the type level; onStart has already set subcategoria to false and cleared the
			// title.
			adapterList = getListaAdapter(tipos);
			listaAnalises.setAdapter(adapterList);

		}
	}

	/**
	 * Runs on the background thread. Both lists are replaced on each response, so SUCCESS false or
	 * an unreadable reply leaves them empty.
	 */
	public void getDocumentsAssinc() {
		if (client == null) {
			client = new ConnectionAdapter();
		}
		String response = client.sendGetWithCookies(URL_GET_DOCUMENTS);
		this.documentos = new ArrayList<DocumentoAnalise>();
		this.tipos = new ArrayList<String>();
		try {
			// A failed request gives null, which is refused like a reply that is not JSON.
			JSONObject json = new JSONObject(response == null ? "" : response);
			if (json.getBoolean("SUCCESS")) {
				JSONArray array = json.getJSONArray("RESULT");
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject dados = array.getJSONObject(i);
						DocumentoAnalise doc = new DocumentoAnalise();
						doc.setNome(dados.getString("nm_relation_document"));
						doc.setNomeDs(dados.getString("ds_relation_document"));
						doc.setUrl(dados.getString("url_relation_document"));
						// dt_reference must be eight digits (year, month, day). A parse failure,
						// like any missing field, skips only this entry through the inner catch.
						doc.setData(new SimpleDateFormat("yyyyMMdd").parse(dados.getString("dt_reference")));
						doc.setId(dados.getInt("id_relation_document"));
						doc.setTipo(dados.getString("ds_relation_document_type"));
						doc.setSubGrupo(dados.getString("ds_document_sub_type"));
						// A JSON null sub-type is read back by getString as the text "null"; such
						// documents are grouped under "Outros".
						if(doc.getSubGrupo().equals("null")) {
							doc.setSubGrupo("Outros");
						}
						this.documentos.add(doc);
						// A type is added the first time it appears, so tipos keeps server order
						// without duplicates.
						if (!this.tipos.contains(doc.getTipo())) {
							this.tipos.add(doc.getTipo());
						}
					} catch (Exception e) {
						ValeLog.d("Erro ao adicionar papel: ", "msg: " + e.getMessage());
					}
				}
			}
		} catch (JSONException e) {
			ValeLog.d("Erro ao buscar papeis: ", "msg: " + e.getMessage());
			// A response that is not valid JSON is retried after 500 ms, up to three times in all;
			// then the lists stay empty.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The retry runs on the same background thread and rebuilds both lists. The first
			// failure leaves tentativas at 1 and retries; the third makes it 3 and stops.
			if (++tentativas < 3) {
				getDocumentsAssinc();
			}
		}
	}

	public boolean janelaAberta() {
		return janelaAberta;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public Activity getActivity() {
		return activity;
	}

}
