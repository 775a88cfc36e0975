/*
 * Shows a tablet quotes screen: a pager of saved stock lists, detail panels for the selected
 * paper, and an edit mode where lists are built, renamed and saved. The host must call onCreate
 * first, which inflates the layout and wires the listeners, and then onStart, which builds the
 * list adapter and selects a paper. Selecting a paper rebuilds the detail panels and opens one DDS
 * subscription for it, and updateLightstreamerItem sends each matching update only to the panels
 * that are visible. The shared state is papelAtual, the live stockTable subscription, the static
 * currentPosition/currentItem pair and the janelaAberta flag, which is raised while the paper
 * search activity is open. Results from that activity come back through onActivityResult under
 * request codes 501, 502 and 504.
 */
package br.com.calveria.menusTablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.tablet.BuscarPapelPorNome;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.dragndrop.DragNDropListFragment;
import br.com.calveria.interfaces.ConsensusInterface;
import br.com.calveria.interfaces.ListagemDragNDrop;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.interfaces.StocksInterface;
import br.com.calveria.interfaces.ViewValemobi;
import br.com.calveria.lists.BasicListView;
import br.com.calveria.lists.StockAdapter;
import br.com.calveria.lists.StockListAdapter;
import br.com.calveria.lists.StockListView;
import br.com.calveria.paperDetail.DeltaVolumes;
import br.com.calveria.paperDetail.DetalhePapelBox;
import br.com.calveria.paperDetail.DetalhePapelCompraVenda;
import br.com.calveria.paperDetail.DetalhePapelGrafDireito;
import br.com.calveria.paperDetail.DetalhePapelQuantidade;
import br.com.calveria.reuters.vo.Consensus;
import br.com.calveria.util.BuscarSetorButton;
import br.com.calveria.util.DetalheToolbox;
import br.com.calveria.util.PainelIndices;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiFragmentActivity;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.StockListItemVO;

import com.lightstreamer.client.ItemUpdate;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit list receives this object through setListagem and calls back into callbackSalvar and
 * selecionaPapelListagem, while the DDS connector pushes updates through updateLightstreamerItem.
 */
public class Cotacoes extends RelativeLayout implements ViewValemobi, StocksInterface, ConsensusInterface, PapelDDS, ListagemDragNDrop{

	
	private Context context;
	private PainelIndices painelIndices;
	private PapeisVO papelAtual;
	private DDSConnector ddsConnector;
	private StockTableListener stockTable;
	/**
	 * Holds exactly one DDS item name, rewritten by receberAtualizacao for each new subscription.
	 */
	private String items[] = new String[1];
	private DetalhePapelCompraVenda bookPapel;
	private DetalhePapelQuantidade detalheQuantidade;
	private DetalhePapelGrafDireito detalheGrafDireito;
	private DeltaVolumes deltaVolumes;
	private DetalheToolbox detalheToolbox;
	
	private TextView nomeLista;
	private ViewPager minhaLista;
	private StockAdapter listaAdapter;
	
	private ImageView adicionarLista, editarLista, iconStatusPapel;
	private RelativeLayout menuCotacoes, menuEdit, painelLegenda;
	private EditText txtNomeLista;
	private TextView textStatusPapel;
	
	/**
	 * Static, so the values are shared by every instance and outlive the view; onStart resets
	 * currentPosition to 0 but leaves currentItem as it was, so the last row index carries over.
	 */
	private static int currentPosition,currentItem;
	private ArrayList<PapeisVO> listaPapeis;
	private CirclePageIndicator indicatorLista;
	private RelativeLayout detalhesCompraVenda;
	private ImageButton bookCompleto;
	private Button btnSalvarListagem, btnPapelNovo;
	private TextView nomeListaEdit; 
	private DragNDropListFragment pagerEdit;
	private int posicaoPapel;
	private  BuscarSetorButton btnPapeisSetor;
	private RelativeLayout carregandoEdit;
	
	/**
	 * Toggled by the bookCompleto button, and read by setBook to choose the button icon.
	 */
	private Boolean isBookCompleto = false;
	
	private Handler handler;
	
	/**
	 * Raised by setJanelaAberta just before the search activity launches; onStart clears it and
	 * skips its own reselection while it is set.
	 */
	private boolean janelaAberta = false;

	private ValemobiFragmentActivity activity;
	
	public Cotacoes(Context context) {
		super(context);
		this.context = context;
		
	}
	
	public Cotacoes(Context context, ValemobiFragmentActivity activity) {
		super(context);
		this.context = context;
		this.activity = activity;
		
	}
	
	@Override
	public void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_cotacoes, this);
		
		// Every visibility change that a callback makes goes through this handler, so the change
		// runs on the thread that called onCreate.
		handler = new Handler();
		
		nomeLista = (TextView) findViewById(R.id.nomeLista);
		nomeListaEdit = (TextView) findViewById(R.id.nomeListaEdit);
		txtNomeLista = (EditText) findViewById(R.id.txtNomeLista);
		minhaLista = (ViewPager) findViewById(R.id.pager);
		indicatorLista = (CirclePageIndicator) findViewById(R.id.viewflowindic);
		
		editarLista = (ImageView) findViewById(R.id.editarLista);
		adicionarLista = (ImageView) findViewById(R.id.adicionarLista);
		
		detalhesCompraVenda = (RelativeLayout) findViewById(R.id.detalheCompraVenda);
		iconStatusPapel = (ImageView) findViewById(R.id.iconStatusPapel);
		deltaVolumes  = (DeltaVolumes) findViewById(R.id.deltaVolumes);
		detalheQuantidade 	  = (DetalhePapelQuantidade) findViewById(R.id.detalheQuantidade);
		detalheGrafDireito 	  = (DetalhePapelGrafDireito) findViewById(R.id.detalheGrafDireito);
		detalheToolbox = (DetalheToolbox) findViewById(R.id.detalheToolbox);
		painelIndices = (PainelIndices) findViewById(R.id.painelGraficoIndices);
		textStatusPapel = (TextView) findViewById(R.id.textStatusPapel);
		
		bookCompleto = (ImageButton) findViewById(R.id.bookCompleto);

		/****************** EDIT *******************/
		
		menuEdit 		= (RelativeLayout) findViewById(R.id.menuEdit) ;
		pagerEdit 		= (DragNDropListFragment) findViewById(R.id.pagerEdit);
		carregandoEdit 	= (RelativeLayout) findViewById(R.id.carregandoEdit);
		painelLegenda 	= (RelativeLayout) findViewById(R.id.painelLegenda);
		menuCotacoes 	= (RelativeLayout) findViewById(R.id.menuCotacoes) ;
		
		btnSalvarListagem = (Button) findViewById(R.id.btnSalvarListagem);
		btnPapelNovo 	  = (Button) findViewById(R.id.btnPapelNovo);

		/*##############################################*/
		/*######    COMPONENTES DO DETALHE    ##########*/
		/*##############################################*/
		bookPapel = new DetalhePapelCompraVenda(detalhesCompraVenda.getContext(), getActivity(), false, false, false); 
		detalheQuantidade.init();
		detalheGrafDireito.init();
		isBookCompleto = false;
		bookCompleto.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				isBookCompleto = !isBookCompleto;
				// When the flag is true, setBook(NORMAL) leaves the book in its MAXIMIZADO state
				// with the expanded rows showing, which makes selecionarPapel hide every side
				// panel; when false, the book is compact and the side panels come back.
				if(isBookCompleto){
					setBook(DetalhePapelCompraVenda.NORMAL);
				}else{
					setBook(DetalhePapelCompraVenda.MAXIMIZADO);
					
				}
				// Reselecting the same paper rebuilds which panels are visible for the new book
				// state and restarts the subscription.
				selecionarPapel(getPapel());
			}
		});
		
		ddsConnector = ValeMobiApplication.ddsConnector;
		
		deltaVolumes.init();
		
		// Configures the volume panel so that only its box shows, with the header, hour and
		// daily-volume parts hidden.
		deltaVolumes.isDynamic = false;
		deltaVolumes.isRadar = false;
		deltaVolumes.isResearch = false;
		deltaVolumes.currentExpandState = DetalhePapelBox.NORMAL;
		deltaVolumes.previusExpandState = DetalhePapelBox.MINIMIZADO;
		deltaVolumes.header.setVisibility(GONE);
		deltaVolumes.horaAtual.setVisibility(GONE);
		deltaVolumes.horaAcumulada.setVisibility(GONE);
		deltaVolumes.volumeDia.setVisibility(GONE);
		deltaVolumes.box.setVisibility(VISIBLE);
		editarLista.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editarListagem();
				
			}
		});
		
		adicionarLista.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adicionarListagem();

			}
		});
		
		// Registers this object as the edit list's listener, so the list's save and row-selection
		// events reach callbackSalvar and selecionaPapelListagem.
		pagerEdit.setListagem(this);
		
		btnPapelNovo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adicionarNovoPapel();
				
			}
		});
		
		btnSalvarListagem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

                // Takes focus off the name field and closes the soft keyboard before the list is
                // checked.
                txtNomeLista.clearFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtNomeLista.getWindowToken(), 0);

				// If the edit list holds no papers, nothing is saved and the editor simply closes.
				if(pagerEdit.content.size() > 0){
					// A name made only of blanks counts as empty, so "   " is rejected and focus
					// goes back to the name field.
					if(txtNomeLista.getText().toString().trim().length() == 0){
						Toast.makeText(getActivity().getApplicationContext(),"Preencha um nome para a lista.", Toast.LENGTH_LONG).show();
						txtNomeLista.requestFocus();
						return;
					}
					// Swaps the edit list for the loading panel while the list is being saved;
					// hideEdicaoListagem hides the loading panel again.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							carregandoEdit.setVisibility(View.VISIBLE);
							pagerEdit.setVisibility(View.GONE);
						}
					});
					
					pagerEdit.salvarListagem(txtNomeLista.getText().toString());
					
					// A new list has no page until callbackSalvar moves the pager to it.
					if(pagerEdit.listPosition == -1){
						// Resets the row index so that the next selection on the new list picks
						// its first paper.
						currentItem = 0;
					} else {
						// When an existing list is edited, the pager stays on that list and the
						// adapter is told to refresh it.
						minhaLista.setCurrentItem(currentPosition);
						listaAdapter.onSwitched(currentPosition);
					}
					
					nomeLista.setText(txtNomeLista.getText().toString());
					listaAdapter.notifyDataSetChanged();
					
					resetaFoco();
				}else{
					
					hideEdicaoListagem();
				}
				
				
			}
		});
		
		// Choosing a sub-sector replaces the whole edit list with that sector's papers and puts
		// the sub-sector name in the name field.
		btnPapeisSetor = new BuscarSetorButton(context,"Incluir Pap\u00e9is por Setor") {

			@Override
			public void onSelecionarSubSetor(List<PapeisVO> papeis,final String nomeSubSetor) {
				ArrayList<PapeisVO> lista = new ArrayList<PapeisVO>();
				for (PapeisVO papel : papeis) {
					lista.add(papel);
				}
				pagerEdit.trocarLista(lista);
				
				// Any exception thrown while posting the name change is discarded.
				try {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							txtNomeLista.setText(nomeSubSetor);
						}
					});
				} catch (Exception e) {
				}
				
			}
		};
		// Sizes are multiplied by ValeMobiApplication.dp before the int cast; for example, 35 at a
		// factor of 2.0 gives 70 pixels.
		btnPapeisSetor.setHeight((int) (35 * ValeMobiApplication.dp));
		btnPapeisSetor.setBackgroundDrawable(getResources().getDrawable(R.drawable.vale_blue_button));
		btnPapeisSetor.setTextAppearance(context, R.style.ButtonText);
		btnPapeisSetor.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
		btnPapeisSetor.setPadding(
				(int)(5*ValeMobiApplication.dp), 
				(int)(5*ValeMobiApplication.dp), 
				(int)(5*ValeMobiApplication.dp), 
				(int)(5*ValeMobiApplication.dp));
		btnPapeisSetor.setWidth((int)(180 * ValeMobiApplication.dp));
		btnPapeisSetor.invalidate();
		
		RelativeLayout espacadorBtnSetor = (RelativeLayout) findViewById(R.id.espacadorBtnSetor);
		espacadorBtnSetor.addView(btnPapeisSetor);
		
		detalheToolbox.init();
		// Opens the paper search with request code 504, and onActivityResult then selects the
		// paper that was found; papelAtual must already be set, because its code is passed to the
		// search.
		detalheToolbox.btnSelecionarPapel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Stops the live subscription and raises the flag, so that onStart does not
				// reselect the paper when the screen comes back.
				setJanelaAberta();

				Intent i = new Intent(getActivity().getApplicationContext(), BuscarPapelPorNome.class);
				Bundle extras = new Bundle();
				extras.putString("papelAtual", papelAtual.codigoPapel);
				i.putExtras(extras);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivityForResult(i, 504);
				
			}
		});
	}
	
	@Override
	public void onStart() {
		// Every start returns the pager to the first list.
		currentPosition = 0;
		// A new adapter is built on each start, with one page per saved list.
		listaAdapter = new StockAdapter(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager(), currentPosition, getActivity() ) {
			@Override
			public BasicListView createTable(final int tablePosition) {
				// A row click passes the page's list position and the row index to
				// selecionarPapel, which clamps the index.
				BasicListView table = StockListView.newInstance(this.listActivity, new AdapterView.OnItemClickListener() {
					@Override
					 public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
						// listPosition is the adapter's own field
						Cotacoes.this.selecionarPapel(listPosition, position);
						ValeLog.i("SELECIONANDO UM PAPEL 2", "----------------------");
					}
				});
				table.listPosition = tablePosition;
				adapter =new StockListAdapter(this.listActivity, tablePosition, this, "resultStockList");
				table.setAdapter(adapter);
				adapter.list = table;
				// Stores each page's list adapter in itemMap under its page position.
				this.itemMap.put(tablePosition, adapter);
				
				return table;
			}
			
		};
		minhaLista.setAdapter(listaAdapter);
		nomeLista.setText(listaAdapter.getTitle(currentPosition));
		
		// The listener is attached to the indicator and not to the pager, because the
		// CirclePageIndicator library takes over the pager's page listener once setViewPager is
		// called and passes page changes on from there.
		indicatorLista.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				currentPosition = pos;
				// Changing page updates the shared list position and title, and tells the adapter
				// which page is now current.
				nomeLista.setText(listaAdapter.getTitle(currentPosition));
				listaAdapter.onSwitched(currentPosition);
			}
		});
		
		minhaLista.setCurrentItem(currentPosition);
		indicatorLista.setViewPager(minhaLista);
		indicatorLista.setFillColor( getResources().getColor(R.color.indicator_setFillColor));
		indicatorLista.setStrokeColor( getResources().getColor(R.color.indicator_setStrokeColor));
		indicatorLista.setCurrentItem(currentPosition);
		
		// Opens the adapter's connection, then asks for the pages to be redrawn.
		listaAdapter.createConnection();
		listaAdapter.notifyDataSetChanged();
		
		// On return from the search activity, the reselection here is skipped; the result path in
		// onActivityResult subscribes again instead.
		if(janelaAberta) {
			janelaAberta = false;
		} else {
			// On the first start no paper is set yet, so the paper is taken from list
			// currentPosition at row currentItem.
			if(getPapel() == null) {
				selecionarPapel(currentPosition, currentItem);
			} else {
				selecionarPapel(getPapel());
			}
		}
		
	}
	
	/**
	 * The final book state comes only from tamanho, through the branch at the end: MAXIMIZADO
	 * gives a current state of NORMAL with compact rows, and any other value gives MAXIMIZADO with
	 * expanded rows.
	 */
	private void setBook(final int tamanho) {
		if(bookPapel.currentExpandState == DetalhePapelCompraVenda.NORMAL){
			bookPapel.currentExpandState = DetalhePapelCompraVenda.MAXIMIZADO;
			bookPapel.previusExpandState = DetalhePapelCompraVenda.NORMAL;
		}else{
			bookPapel.currentExpandState = DetalhePapelCompraVenda.NORMAL;
			bookPapel.previusExpandState = DetalhePapelCompraVenda.MAXIMIZADO;
		}
		// Callers change isBookCompleto before calling this method, so the icon always matches the
		// new flag value.
		if(isBookCompleto){
			bookCompleto.setImageResource(R.drawable.book_completo_selecionado);
		}else{
			bookCompleto.setImageResource(R.drawable.book_completo);
		}
		
		if(tamanho == DetalhePapelCompraVenda.MAXIMIZADO){
			bookPapel.currentExpandState = DetalhePapelCompraVenda.NORMAL;
			bookPapel.previusExpandState = DetalhePapelCompraVenda.MAXIMIZADO;
			bookPapel.vendeCompacto.setVisibility(View.VISIBLE);
			bookPapel.vendeExpandido.setVisibility(View.GONE);
			bookPapel.compraCompacto.setVisibility(View.VISIBLE);
			bookPapel.compraExpandido.setVisibility(View.GONE);
		}else{
			bookPapel.currentExpandState = DetalhePapelCompraVenda.MAXIMIZADO;
			bookPapel.previusExpandState = DetalhePapelCompraVenda.NORMAL;
			bookPapel.vendeCompacto.setVisibility(View.GONE);
			bookPapel.vendeExpandido.setVisibility(View.VISIBLE);
			bookPapel.compraCompacto.setVisibility(View.GONE);
			bookPapel.compraExpandido.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onStop() {
		
	}
	
	@Override
	public void onPause() {
		// Stops the adapter's feed, this screen's own paper subscription and the indices panel, so
		// nothing keeps receiving data while the screen is paused.
		listaAdapter.onPause();
		pararAtualizacao();
		painelIndices.pararReceberIndices();
	}

	@Override
	public void callbackSalvar() {
		// Redraws the pages first, so that a newly saved list exists as a page before the pager is
		// moved to it.
		listaAdapter.notifyDataSetChanged();
		// A new list is in the stock list only now, as its last page.
		if(pagerEdit.listPosition == -1){
			// The new list is the last item, so with 4 lists the pager moves to index 3.
			minhaLista.setCurrentItem(ValeMobiApplication.getStockList().getItemsSize() - 1);
		}
		// Reselects using the static list position and row index; for a new list the save handler
		// has already set the row index to 0.
		selecionarPapel(currentPosition, currentItem);	
		hideEdicaoListagem();
		
	}
	
	
	
	/********************************************************************************/
	/******************TRECHO DE EDICAO DE LISTAGEM ******************/
	
	
	public void adicionarListagem() {
		
		// A position of -1 tells the edit list to start a new, empty list.
		showEdicaoListagem("Nova lista");
		
		pagerEdit.showListagem(-1);
		
		
	}
	
	/**
	 * Loads the current page's list into the editor, with its title as the starting name.
	 */
	public void editarListagem() {

		showEdicaoListagem(listaAdapter.getTitle(currentPosition));
		pagerEdit.showListagem(currentPosition);
		
		
		
	}
	
	
	/**
	 * Works like adicionarListagem, only with a different default name.
	 */
	public void novaListagem(){
		showEdicaoListagem("Nova listagem");
				
		pagerEdit.showListagem(-1);
		
	}
	
	
	/**
	 * Fills both the header and the name field, and puts the cursor after the last character so
	 * that typing adds to the name.
	 */
	public void showEdicaoListagem(final String nomeListagem){
		
		nomeListaEdit.setText(nomeListagem);
		txtNomeLista.setText(nomeListagem);
		
		txtNomeLista.setSelection(txtNomeLista.getText().toString().length());
		// Shows the edit menu and edit list, and hides the legend, the quotes menu and the list
		// pager.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				menuEdit.setVisibility(View.VISIBLE);
				pagerEdit.setVisibility(View.VISIBLE);
				painelLegenda.setVisibility(View.GONE);
				menuCotacoes.setVisibility(View.GONE);
				minhaLista.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * Reverses showEdicaoListagem and also hides the loading panel left on screen by a save.
	 */
	public void hideEdicaoListagem(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				menuEdit.setVisibility(View.GONE);
				pagerEdit.setVisibility(View.GONE);
				carregandoEdit.setVisibility(View.GONE);
				painelLegenda.setVisibility(View.VISIBLE);
				menuCotacoes.setVisibility(View.VISIBLE);
				minhaLista.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Seleciona o papel da listagem indicada; a posicao e limitada ao ultimo papel da lista.
	 * 
	 * @param listPosition
	 * @param position
	 */
	public void selecionarPapel(int listPosition, int position) {
		// Stores the pair in the static fields, so that onStart and callbackSalvar can select the
		// same paper again later.
		currentPosition = listPosition;
		currentItem = position;
		// listPosition must be a valid index in the application's stock list, and the list there
		// must not be empty.
		List<PapeisVO> papeis = ((StockListItemVO)ValeMobiApplication.getStockList().getItems().get(listPosition)).getPapeis();
		// The cast requires that getPapeis returns an ArrayList.
		listaPapeis = (ArrayList<PapeisVO>) papeis;
		// The index is clamped to the last paper; for a list of 3 papers, position 5 becomes 2.
		int posicao = position > listaPapeis.size()-1 ? listaPapeis.size()-1 : position;
		selecionarPapel(listaPapeis.get(posicao));
	}




	
	public void selecionarPapel(PapeisVO papel){
		// Also published in ValeMobiApplication.currentPapelVO.
		this.papelAtual = papel;
		ValeMobiApplication.currentPapelVO = papel;

		bookPapel.init(papelAtual);

		// The book is removed here and re-added below only in the non-90 branch, because a view
		// can have only one parent.
		detalhesCompraVenda.removeAllViews();

		// When segmentoPapel is 90, the book area is hidden and the quantity panel is dropped,
		// while the right-hand chart, the volume panel and the indices panel are shown.
		if(papelAtual.segmentoPapel == 90){
			detalhesCompraVenda.setVisibility(View.GONE);
			isBookCompleto = false;
			// Resets the book toggle to off; setBook(MAXIMIZADO) leaves the book in its NORMAL
			// state with compact rows.
			setBook(DetalhePapelCompraVenda.MAXIMIZADO);

			detalheQuantidade.setVisibility(View.GONE);
			detalheGrafDireito.setVisibility(View.VISIBLE);
			detalheGrafDireito.setPapel(papelAtual);
			deltaVolumes.setVisibility(View.VISIBLE);
			deltaVolumes.papelAtual = papelAtual;

			painelIndices.setVisibility(View.VISIBLE);
			
			// The indices selection is posted to the panel's queue and so runs after the
			// visibility change above.
			painelIndices.post(new Runnable() {
				@Override
				public void run() {
					painelIndices.selecionarPapel();
				}
			});
		}else{
			detalhesCompraVenda.addView(bookPapel);
			bookPapel.forcaCompra.setVisibility(View.GONE);
			bookPapel.bookHeader.setVisibility(View.GONE);
			bookPapel.legendaComprar.setVisibility(View.GONE);
			bookPapel.legendaVender.setVisibility(View.GONE);
			bookPapel.txtOrdensCompra.setVisibility(View.GONE);
			bookPapel.txtOrdensVenda.setVisibility(View.GONE);

			// With the book expanded, only the book is visible and the indices panel stops its
			// feed.
			if(bookPapel.currentExpandState == DetalhePapelCompraVenda.MAXIMIZADO){

				detalhesCompraVenda.setVisibility(View.VISIBLE);

				detalheGrafDireito.setVisibility(View.GONE);
				deltaVolumes.setVisibility(View.GONE);
				detalheQuantidade.setVisibility(View.GONE);
				painelIndices.setVisibility(View.GONE);
				painelIndices.pararReceberIndices();

			}else{
				// With the book compact, the book is shown together with the quantity, chart and
				// volume panels, each of which is given the new paper.
				detalhesCompraVenda.setVisibility(View.VISIBLE);

				painelIndices.setVisibility(View.GONE);
				painelIndices.pararReceberIndices();

				detalheQuantidade.setVisibility(View.VISIBLE);
				detalheQuantidade.setPapel(papelAtual);
				detalheGrafDireito.setVisibility(View.VISIBLE);
				detalheGrafDireito.setPapel(papelAtual);
				deltaVolumes.setVisibility(View.VISIBLE);
				deltaVolumes.papelAtual = papelAtual;
			}

		}
		
		detalheToolbox.setPapel(papelAtual);
		// The subscription is opened last, after every visible panel already holds the new paper.
		receberAtualizacao();
	}
	
	@Override
	public PapeisVO getPapel() {
		return papelAtual;
	}
	
	public void receberAtualizacao(){
		// Closes any earlier subscription, so that only one paper is streamed at a time; getPapel
		// must not be null here.
		pararAtualizacao();
		items[0] = getPapel().getDDSItemName();

	    // updateLightstreamerItem checks field names against this list, so any field that it tests
	    // must also appear here.
	    final String[] fields = new String[] {
	    		"nome",
	    		// DADOS
	    		"preco_minimo",
	    		"preco_ultimo",
	    		"preco_medio",
	    		"preco_maximo",
	    		"qtde_negocios",
	    		"qtde_papel_negociado",
	    		"volume_medio_dia",
	    		"qtde_ultimo",
	    		"hora_ultimo",
	    		"volume",
	    		// DETALHES DADOS
	    		"qtTitulos",
	    		"lotePadrao",
	    		"cdISIN",
	    		// FECHAMENTO
	    		"situacao",
	    		"negociacao", 
	    		"variacao_dia",
	    		"precoDiaAnt",
	    		// LEILAO
	    		"preco_leilao", 
	    		"variacao_leilao",
	    		"qtde_leilao",
	    		"qtde_leilao_nao_atendida",
	    		"sentido_leilao_nao_atendida",
	    		// FECHAMENTO - Hora Abertura Programada
	    		"hora_abert_program",
	    		// FECHAMENTO - Volume da Hora
	    		"volume_acumulado_uma_hora", // acumulado
	    		"volume_medio_acumulado_uma_hora", // vol. médio acumulado
	    		"volume_uma_hora", // atual
	    		"volume_medio_uma_hora", // vol. médio atual
	    		// FECHAMENTO - Preco
	    		"preco_minimo_semana",
	    		"preco_minimo_mes",
	    		"preco_minimo_ano",
	    		"preco_maximo_semana",
	    		"preco_maximo_mes",
	    		"preco_maximo_ano",
	    		// FECHAMENTO - Ultima Variacao
	    		"vl_fech_ant_mes",
	    		"vl_fech_ant_sem",
	    		"vl_fech_ant_ano",
	    		// FECHAMENTO - Preco Atual
	    		"preco_minimo_essa_semana",
	    		"preco_minimo_esse_mes",
	    		"preco_minimo_esse_ano",
	    		"preco_maximo_essa_semana",
	    		"preco_maximo_esse_mes",
	    		"preco_maximo_esse_ano",
	    		// FECHAMENTO - Variacao Atual
	    		"vl_fech_ant_esse_mes",
	    		"vl_fech_ant_essa_sem",
	    		"vl_fech_ant_esse_ano",
	    		// BOOK_OFERTAS
	    		"compra_valor1", "compra_valor2", "compra_valor3", "compra_valor4", "compra_valor5",
	    		"compra_qtde1", "compra_qtde2", "compra_qtde3", "compra_qtde4", "compra_qtde5",
	    		"venda_valor1", "venda_valor2", "venda_valor3", "venda_valor4", "venda_valor5",
	    		"venda_qtde1", "venda_qtde2", "venda_qtde3", "venda_qtde4", "venda_qtde5"
	      };
	    // The receiver is registered before the subscription opens; the returned table is kept so
	    // that pararAtualizacao can close it by tableKey.
	    ddsConnector.addReciver(Cotacoes.this);
	    stockTable = ddsConnector.addSubscription(items, fields);
	}
	
	/**
	 * Does nothing when there is no open subscription, so a second call is harmless, and it clears
	 * stockTable so that repeated calls do nothing.
	 */
	public void pararAtualizacao(){
		if(stockTable != null){
			ddsConnector.removeReciver(Cotacoes.this);
			ddsConnector.disconnect(stockTable.tableKey, Cotacoes.this);
			stockTable = null;
		}
	    
	}

	@Override
	public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate update) {
		// Drops updates for any item other than the current paper; a matching update is first
		// copied into the paper object and then sent to each visible panel whose fields changed.
		if(getPapel().getDDSItemName().equals(update.getItemName())){
			((PapeisVO) getPapel()).updateFromDDS(update);

			// A snapshot always refreshes the panel; after that, only a change in one of the
			// listed volume or price fields triggers a refresh.
			if(deltaVolumes.getVisibility() == View.VISIBLE) {
				/**
				 * Hora Fechamento - Volume, preco do ultimo fechamento e preco atual
				 */
				if(update.isSnapshot() || 
						update.isValueChanged("volume_acumulado_uma_hora") ||
						update.isValueChanged("volume_medio_dia") ||
						update.isValueChanged("volume_medio_acumulado_uma_hora") ||
						update.isValueChanged("volume_uma_hora") ||
						update.isValueChanged("volume_medio_uma_hora") ||
						update.isValueChanged("preco_minimo_semana") ||
						update.isValueChanged("preco_minimo_mes") ||
						update.isValueChanged("preco_minimo_ano") ||
						update.isValueChanged("preco_maximo_semana") ||
						update.isValueChanged("preco_maximo_mes") ||
						update.isValueChanged("preco_maximo_ano") ||
						update.isValueChanged("vl_fech_ant_mes") ||
						update.isValueChanged("vl_fech_ant_sem") ||
						update.isValueChanged("vl_fech_ant_ano") ||
						update.isValueChanged("preco_minimo_essa_semana") ||
						update.isValueChanged("preco_minimo_esse_mes") ||
						update.isValueChanged("preco_minimo_esse_ano") ||
						update.isValueChanged("preco_maximo_essa_semana") ||
						update.isValueChanged("preco_maximo_esse_mes") ||
						update.isValueChanged("preco_maximo_esse_ano") ||
						update.isValueChanged("vl_fech_ant_esse_mes") ||
						update.isValueChanged("vl_fech_ant_essa_sem") ||
						update.isValueChanged("vl_fech_ant_esse_ano")) {
					
					// Any exception from a panel refresh is discarded, so one failing panel does
					// not stop the others from updating.
					try {
						deltaVolumes.update();
					} catch (Exception e) {}
					
				}
			}
			
			if(detalheGrafDireito.getVisibility() == View.VISIBLE) {
				if(update.isSnapshot() || 
						update.isValueChanged("qtde_negocios") ||
						update.isValueChanged("qtde_papel_negociado") ||
						update.isValueChanged("volume_medio_dia") ||
						update.isValueChanged("qtde_ultimo") ||
						update.isValueChanged("hora_ultimo") ||
						update.isValueChanged("volume") ||
						update.isValueChanged("preco_minimo") ||
						update.isValueChanged("preco_ultimo") ||
						update.isValueChanged("preco_medio") ||
						update.isValueChanged("preco_maximo") ) {
					
					try {
						detalheGrafDireito.atualizar(update);
					} catch (Exception e) {}
					
				}
			}
			
			
			if(detalheQuantidade.getVisibility() == View.VISIBLE) {
				if(update.isSnapshot() || 
						update.isValueChanged("qtTitulos") ||
						update.isValueChanged("lotePadrao") ||
						update.isValueChanged("cdISIN")) { 
					
					try {
						detalheQuantidade.atualizarDados();
					} catch (Exception e) {}
				}
			}
			
			/**
			 * Fechamento e LEILÃO 
			 */
			try {
				// Copies the auction fields into the paper one at a time, each with its own catch,
				// and then redraws the toolbox header.
				if(update.isSnapshot() || 
						update.isValueChanged("preco_ultimo") ||
						update.isValueChanged("variacao_dia") ||
						update.isValueChanged("precoDiaAnt") ||
						update.isValueChanged("preco_leilao") ||
						update.isValueChanged("variacao_leilao") ||
						update.isValueChanged("qtde_leilao") ||
						update.isValueChanged("qtde_leilao_nao_atendida") ||
						update.isValueChanged("sentido_leilao_nao_atendida") ||
						update.isValueChanged("hora_abert_program")){
					
					try {
						((PapeisVO) getPapel()).preco_leilao = ((PapeisVO) getPapel()).updateField(((PapeisVO) getPapel()).preco_leilao, "preco_leilao", update);
					} catch (Exception e) {}
					
					try {
						((PapeisVO) getPapel()).variacao_leilao = ((PapeisVO) getPapel()).updateField(((PapeisVO) getPapel()).variacao_leilao, "variacao_leilao", update);
					} catch (Exception e) {}
					
					try {
						((PapeisVO) getPapel()).qtde_leilao = ((PapeisVO) getPapel()).updateField(((PapeisVO) getPapel()).qtde_leilao, "qtde_leilao", update);
					} catch (Exception e) {}
					
					try {
						((PapeisVO) getPapel()).qtde_leilao_nao_atendida = ((PapeisVO) getPapel()).updateField(((PapeisVO) getPapel()).qtde_leilao_nao_atendida, "qtde_leilao_nao_atendida", update);
					} catch (Exception e) {}
					
					try {
						((PapeisVO) getPapel()).sentido_leilao_nao_atendida = ((PapeisVO) getPapel()).updateField(((PapeisVO) getPapel()).sentido_leilao_nao_atendida, "sentido_leilao_nao_atendida", update);
					} catch (Exception e) {}
					
					detalheToolbox.ajustarCabecalho();
				}
				
			} catch (Exception e) {}
			
			/**
			 * Situacao Papel 
			 */
			if(update.isSnapshot() ||
					update.isValueChanged("situacao") ||
					update.isValueChanged("negociacao")) { 
				
				try {
					// A delay of 0 still queues both changes on the handler's thread, rather than
					// running them on the thread that delivered the update.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							iconStatusPapel.setImageResource((getPapel()).getIconStatus());
						}
					}, 0);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							textStatusPapel.setText((getPapel()).getStatus());
						}
					}, 0);
				} catch (Exception e) { }
			}
			
			// The book is passed updates only while its current state is NORMAL, which is its
			// compact layout.
			if(bookPapel!=null && bookPapel.currentExpandState == DetalhePapelCompraVenda.NORMAL){
				bookPapel.updateLightstreamerItem(itemPos, itemName, update);
			}
		}
		
	}

	
	@Override
	public String[] getSubscribedItems() {
		// Built from papelAtual, so a paper must be selected before this is called.
		return new String[] {papelAtual.getDDSItemName()};
	}
	
	
	@Override
	public void setPapel(PapeisVO papel) {
		
	}
	
	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}
	
	@Override
	public void showConsensus(Consensus c) {

		
	}
	
	@Override
	public void selecionaPapelListagem(int position){
		// Stores the row, so that a 501 result can replace the paper in that same row.
		posicaoPapel = position;

		setJanelaAberta();

		Intent i = new Intent(getActivity().getApplicationContext(), BuscarPapelPorNome.class);
		Bundle extras = new Bundle();
		// Sends the current code of the row to the search, so that the search can start from it.
		extras.putString("papelAtual", pagerEdit.content.get(position).codigoPapel);
		i.putExtras(extras);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivityForResult(i, 501);

	}
	
	public void adicionarNovoPapel(){

		setJanelaAberta();

		Intent i = new Intent(getActivity().getApplicationContext(), BuscarPapelPorNome.class);
		Bundle extras = new Bundle();
		extras.putString("papelAtual", "");
		i.putExtras(extras);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// An empty code means no paper is preselected; a 502 result adds the found paper to the
		// edit list.
		getActivity().startActivityForResult(i, 502);

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search only restores the subscription that setJanelaAberta had stopped.
		if(resultCode == Activity.RESULT_CANCELED){
			receberAtualizacao();
			return;
		}

		if(requestCode == 501 || requestCode == 502) {
			receberAtualizacao();
			// Before the list changes, the found paper is checked against the edit list, and a
			// duplicate only shows a warning.
			if(pagerEdit.papelJaExiste(ValeMobiApplication.papelBuscado)){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle("Aten\u00e7\u00e3o!")
				.setMessage("Este papel j\u00e1 existe na lista!")
				.setPositiveButton("Fechar", null);
				alertDialog.create().show();
			} else if(requestCode == 501 && resultCode == Activity.RESULT_OK) {
				pagerEdit.trocarPapel(posicaoPapel, ValeMobiApplication.papelBuscado);
			} else if(requestCode == 502 && resultCode == Activity.RESULT_OK) {
				pagerEdit.adicionarPapel(ValeMobiApplication.papelBuscado);
			}
		} else if(requestCode == 504 && resultCode == Activity.RESULT_OK ){
			// Selecting the found paper also subscribes to it again through receberAtualizacao.
			selecionarPapel(ValeMobiApplication.papelBuscado);
		}
	}
	
	/**
	 * Gives focus to the edit icon, so that the name field loses it after a save.
	 */
	public void resetaFoco(){
		editarLista.setFocusableInTouchMode(true);
		editarLista.setFocusable(true);
		editarLista.requestFocus();
	}
	
	@Override
	public void connectionClosedDueLogout(){}

	public ValemobiFragmentActivity getActivity() {
		return this.activity;
	}

	@Override
	public boolean janelaAberta() {
		return this.janelaAberta;
	}

	/**
	 * Stops the subscription as well as raising the flag, so that no feed runs while the search
	 * activity covers the screen.
	 */
	public void setJanelaAberta() {
		this.janelaAberta = true;
		pararAtualizacao();
	}

	@Override
	public void start() {}

}
