/*
 * Shows the buy and sell side of the order book for one security in a tablet panel. In compact
 * mode, an update from the DDS connector whose item name matches the security's code refreshes
 * five fixed buy and sell rows, reading quantities and prices from papelAtual's fields. In
 * maximized mode, conectar also opens a COMMAND subscription whose ADD, UPDATE and DELETE messages
 * maintain compraBookList and vendaBookList. Those lists are sorted and redrawn into the expanded
 * tables no more than about once per second. Callers run init first, then atualizarPapel and
 * mudarTipo before conectar, and desconectar to clear the lists and drop the receiver and any
 * subscription.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.bookDetalhado.BookDetalhadoRow;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.util.TwoHundredPercentPB;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Implements PapelDDS so the connector can push updates through updateLightstreamerItem and ask
 * for the item name through getSubscribedItems and getName.
 */
public class DetalhePapelCompraVendaTablet extends LinearLayout implements PapelDDS{

	/**
	 * The only constructor shown sets this flag and the next two to false.
	 */
	public final boolean isDynamic;
	public final boolean isResearch;
	public final boolean isRadar;
	
	//Atributos
	public Context context;
	public DDSConnector ddsConnector;
	public PapeisVO papelAtual;
	
	/**
	 * Chooses between the five compact rows and the full detailed book; mudarTipo writes it, while
	 * conectar and updateLightstreamerItem read it.
	 */
	public boolean MAXIMIZADO = false;
	
	//Normal
	public ImageView setaExpandBook;
	public TwoHundredPercentPB forcaCompra;
	public RelativeLayout compraPainel;
	public TextView compraValor1, compraValor2, compraValor3, compraValor4, compraValor5;
	public TextView compraQtde1, compraQtde2, compraQtde3, compraQtde4, compraQtde5;
	public TextView compraQtdeTitle, compraValorTitle;
	
	public RelativeLayout vendePainel;
	public TextView vendaValor1, vendaValor2, vendaValor3, vendaValor4, vendaValor5;
	public TextView vendaQtde1, vendaQtde2, vendaQtde3, vendaQtde4, vendaQtde5;
	public TextView vendaQtdeTitle, vendaValorTitle;
	public TableRow legendaVender, legendaComprar;
	public LinearLayout bookBox;
	public RelativeLayout bookHeader;
	public TextView book;
	
	//Dynamic
	public TextView txtOrdensCompra, txtOrdensVenda;
	public TableLayout compraCompacto, compraExpandido, vendeCompacto, vendeExpandido;
	
	//Handler
	public Handler handler;
	
	// ---------BOOK LIGHT STREAMER---------
	public ArrayList<BookDetalhadoRow> vendaBookList = new ArrayList<BookDetalhadoRow>();
	/**
	 * Detailed book rows for each side, kept in arrival order by parseCommandDDS and sorted only
	 * when a redraw runs; desconectar replaces both with new empty lists.
	 */
	public ArrayList<BookDetalhadoRow> compraBookList = new ArrayList<BookDetalhadoRow>();
	/**
	 * Handle of the book subscription, whose tableKey desconectar uses to close it; null while no
	 * book subscription is open.
	 */
	public StockTableListener stockTable;
	/**
	 * Time of the last book redraw; init sets it to Date(0), which parseCommandDDS treats as
	 * "never redrawn".
	 */
	private Date ultimaAtualizacao;
	/**
	 * True while a redraw is posted but has not run yet, so a burst of updates shares a single
	 * redraw.
	 */
	private boolean redesenhoPendente;
	public LayoutInflater inflater;
	
	/**
	 * Carries one update onto the view's message queue through post, so parseCommandDDS runs on
	 * the UI thread that owns the lists and tables.
	 */
	class MessageRunnable implements Runnable{
		public ItemUpdate update;
		
		MessageRunnable(ItemUpdate update){
			this.update = update;
		}
		
		@Override
		public void run() {
			parseCommandDDS(update);
		}	
	}
	
	/**
	 * Does not inflate anything; init must be called before any other method touches the widgets.
	 */
	public DetalhePapelCompraVendaTablet(Context context) {
		super(context);
		isDynamic = false;
		isRadar = false;
		isResearch = false;
		this.context = context;
	}
	
	/**
	 * Inflates the layout into this view, binds every widget, applies the buy and sell colours and
	 * creates the Handler. new Handler() binds to the looper of the calling thread, so this has to
	 * run on the UI thread.
	 */
	public void init() {
		ddsConnector = ValeMobiApplication.ddsConnector;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.detalhe_compra_vende, this);
		
		compraQtdeTitle = (TextView) findViewById(R.id.TextView13);
		compraValorTitle = (TextView) findViewById(R.id.TextView16);			
		vendaQtdeTitle = (TextView) findViewById(R.id.textSenha);
		vendaValorTitle = (TextView) findViewById(R.id.textConta);
		txtOrdensVenda = (TextView) findViewById(R.id.txtOrdensVenda);
		txtOrdensCompra = (TextView) findViewById(R.id.txtOrdensCompra);	
		compraQtdeTitle.setTextColor(ValeMobiApplication.BOOK_TEXT_BUY_COLOR);
		compraValorTitle.setTextColor(ValeMobiApplication.BOOK_TEXT_BUY_COLOR);
		vendaQtdeTitle.setTextColor(ValeMobiApplication.BOOK_TEXT_SELL_COLOR);
		vendaValorTitle.setTextColor(ValeMobiApplication.BOOK_TEXT_SELL_COLOR);
		
		compraQtde1 = (TextView) findViewById(R.id.compraQtde1);
		compraQtde2 = (TextView) findViewById(R.id.compraQtde2);
		compraQtde3 = (TextView) findViewById(R.id.compraQtde3);
		compraQtde4 = (TextView) findViewById(R.id.compraQtde4);
		compraQtde5 = (TextView) findViewById(R.id.compraQtde5);
		compraValor1 = (TextView) findViewById(R.id.compraValor1);
		compraValor2 = (TextView) findViewById(R.id.compraValor2);
		compraValor3 = (TextView) findViewById(R.id.compraValor3);
		compraValor4 = (TextView) findViewById(R.id.compraValor4);
		compraValor5 = (TextView) findViewById(R.id.compraValor5);
		vendaValor1 = (TextView) findViewById(R.id.vendaValor1);
		vendaValor2 = (TextView) findViewById(R.id.vendaValor2);
		vendaValor3 = (TextView) findViewById(R.id.vendaValor3);
		vendaValor4 = (TextView) findViewById(R.id.vendaValor4);
		vendaValor5 = (TextView) findViewById(R.id.vendaValor5);
		vendaQtde1 = (TextView) findViewById(R.id.vendaQtde1);
		vendaQtde2 = (TextView) findViewById(R.id.vendaQtde2);
		vendaQtde3 = (TextView) findViewById(R.id.vendaQtde3);
		vendaQtde4 = (TextView) findViewById(R.id.vendaQtde4);
		vendaQtde5 = (TextView) findViewById(R.id.vendaQtde5);
		legendaVender = (TableRow) findViewById(R.id.legendaVender);
		legendaComprar = (TableRow) findViewById(R.id.legendaComprar);
		compraPainel = (RelativeLayout) findViewById(R.id.compraPainel);
		forcaCompra = (TwoHundredPercentPB) findViewById(R.id.forcaCompra);
		vendePainel = (RelativeLayout) findViewById(R.id.vendePainel);
		compraPainel.setBackgroundColor(ValeMobiApplication.BOOK_BODY_BUY_COLOR);
		vendePainel.setBackgroundColor(ValeMobiApplication.BOOK_BODY_SELL_COLOR);
		book = (TextView) findViewById(R.id.book);
		
		bookHeader = (RelativeLayout) findViewById(R.id.bookHeader); 
		bookBox = (LinearLayout) findViewById(R.id.bookBox);
		bookBox.setVisibility(View.VISIBLE);		
		

		//Book
		setaExpandBook = (ImageView) findViewById(R.id.setaExpandBook);
		vendeCompacto = (TableLayout) findViewById(R.id.vendeCompacto); 
		vendeExpandido = (TableLayout) findViewById(R.id.vendeExpandido);
		compraCompacto = (TableLayout) findViewById(R.id.compraCompacto);
		compraExpandido = (TableLayout) findViewById(R.id.compraExpandido); 
		setaExpandBook.setImageResource(R.drawable.expanded_item);
		
		handler = new Handler();
		ultimaAtualizacao = new Date(0);
	}
	
	public void atualizarPapel(PapeisVO papel){
		papelAtual = papel;
	}
	
	/**
	 * Needs papelAtual set through atualizarPapel, and does nothing for securities in segment 90.
	 * The receiver is registered in every other case, but the book subscription is opened only
	 * when MAXIMIZADO is already true.
	 */
	public void conectar(){		
		if(papelAtual.segmentoPapel == 90)
			return;
		
		//Realiza chamadas de conexão + troca dados com dds
		ddsConnector.addReciver(this);
		if (MAXIMIZADO) {
			String[] bookItems;
			String[] bookFields;
			// Both field lists start with key, command and sentido, because parseCommandDDS reads
			// those values by their 1-based positions 1, 2 and 3.
			if(!getPapel().isBMF()){
				bookItems = new String[]{"BOOK="+getPapel().codigoPapel};
				bookFields =  new String[]{"key", "command", "sentido", "qtde", "preco", "nome_corretora", "mnemonic", "timestamp"};
			}else{
				bookItems = new String[]{"BMF.BOOK="+getPapel().codigoPapel};
				bookFields =  new String[]{"key", "command", "sentido", "qtde", "preco", "nome_corretora", "mnemonic", "id_corretora_valemobi", "id_unico","posicao_original"};
			}
			// Opened in COMMAND mode so each message adds, updates or deletes one row by key; the
			// handle is kept for desconectar.
			stockTable = ddsConnector.addSubscription(bookItems, bookFields, "COMMAND", this,true);
		}		
	}
	
	public void desconectar(){	
		vendaBookList = new ArrayList<BookDetalhadoRow>();
		compraBookList = new ArrayList<BookDetalhadoRow>();
		vendeExpandido.removeAllViews();
		compraExpandido.removeAllViews();
		// The receiver is always removed; the subscription is closed only when a book
		// subscription exists.
		ddsConnector.removeReciver(this);
		if(stockTable!=null){
			ddsConnector.disconnect(stockTable.tableKey, this);
			stockTable = null;
		}
	}
	
	/**
	 * Only swaps which tables are visible. Turning this on after conectar does not open the book
	 * subscription, because that happens only inside conectar.
	 */
	public void mudarTipo(boolean novoTipo){
		MAXIMIZADO = novoTipo;
		if (MAXIMIZADO){
			vendeCompacto.setVisibility(View.GONE);
			vendeExpandido.setVisibility(View.VISIBLE);
			compraCompacto.setVisibility(View.GONE);
			compraExpandido.setVisibility(View.VISIBLE);			
		}else{
			vendeCompacto.setVisibility(View.VISIBLE);
			vendeExpandido.setVisibility(View.GONE);
			compraCompacto.setVisibility(View.VISIBLE);		
			compraExpandido.setVisibility(View.GONE);
		}
	}
		
	/**
	 * In maximized mode every update is handed to parseCommandDDS on the UI thread, whatever its
	 * item name. Otherwise, only updates whose item name equals the current code are kept, and
	 * they trigger a redraw of the twenty compact cells. Any exception thrown in this block,
	 * including one from the code check when papelAtual is null, is caught and dropped.
	 */
	@Override
	public void updateLightstreamerItem(int itemPos, String itemName,
			ItemUpdate update) {
		if(MAXIMIZADO){ //Book Messages
			post(new MessageRunnable(update));
			return;
		}else if(itemName == null || itemName.equals("")){
			return;
		}
		
		try{
		if(!papelAtual.codigoPapel.equals(itemName)){
			return;
		}
		
		//Compra
		handler.postDelayed(new Runnable() {
			public void run() {
				compraQtde1.setText(papelAtual != null ? 
						PapeisVO.formataNumeroRealGrande(papelAtual.compra_qtde1) : "");				
			}
		}, 0);			
				
		handler.postDelayed(new Runnable() {
			public void run() {				
				compraQtde2.setText(papelAtual != null ? 
						PapeisVO.formataNumeroRealGrande(papelAtual.compra_qtde2) : "");											
			}
		}, 0);			
				
		handler.postDelayed(new Runnable() {
			public void run() {				
				compraQtde3.setText(papelAtual != null ? 
						PapeisVO.formataNumeroRealGrande(papelAtual.compra_qtde3) : "");								
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {				
				compraQtde4.setText(papelAtual != null ? 
						PapeisVO.formataNumeroRealGrande(papelAtual.compra_qtde4) : "");								
			}
		}, 0);
		
		handler.postDelayed(new Runnable() {
			public void run() {				
				compraQtde5.setText(papelAtual != null ?
						PapeisVO.formataNumeroRealGrande(papelAtual.compra_qtde5) : "");								
			}
		}, 0);								
				
		// Prices are formatted by compraVendaValorFormated together with the quantity of the same
		// level, for example compra_valor1 with compra_qtde1.
		handler.postDelayed(new Runnable() {
			public void run() {							
				compraValor1.setText(papelAtual != null ? 
						papelAtual.compraVendaValorFormated(papelAtual.compra_valor1, papelAtual.compra_qtde1) : "");
			}
		}, 0);
			
		handler.postDelayed(new Runnable() {
			public void run() {						
				compraValor2.setText(papelAtual != null ? 
						papelAtual.compraVendaValorFormated(papelAtual.compra_valor2, papelAtual.compra_qtde2) : "");
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {						
				compraValor3.setText(papelAtual != null ? 
						papelAtual.compraVendaValorFormated(papelAtual.compra_valor3, papelAtual.compra_qtde3) : "");
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {						
				compraValor4.setText(papelAtual != null ? 
						papelAtual.compraVendaValorFormated(papelAtual.compra_valor4, papelAtual.compra_qtde4) : "");
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {						
				compraValor5.setText(papelAtual != null ? 
						papelAtual.compraVendaValorFormated(papelAtual.compra_valor5, papelAtual.compra_qtde5) : "");
			}
		}, 0);		

		//Venda
		handler.postDelayed(new Runnable() {
			public void run() {				
				vendaQtde1.setText(papelAtual != null ? 
						PapeisVO.formataNumeroRealGrande(papelAtual.venda_qtde1) : "");								
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {				
				vendaQtde2.setText(papelAtual != null ? 
						PapeisVO.formataNumeroRealGrande(papelAtual.venda_qtde2) : "");								
			}
		}, 0);				
	
		handler.postDelayed(new Runnable() {
			public void run() {				
				vendaQtde3.setText(papelAtual != null ? 
						PapeisVO.formataNumeroRealGrande(papelAtual.venda_qtde3) : "");								
			}
		}, 0);		

		handler.postDelayed(new Runnable() {
			public void run() {				
				vendaQtde4.setText(papelAtual != null ? 
						PapeisVO.formataNumeroRealGrande(papelAtual.venda_qtde4) : "");								
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {				
				vendaQtde5.setText(papelAtual != null ? 
						PapeisVO.formataNumeroRealGrande(papelAtual.venda_qtde5) : ""); 								
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {							
				vendaValor1.setText(papelAtual != null ? 
						papelAtual.compraVendaValorFormated(papelAtual.venda_valor1, papelAtual.venda_qtde1) : "");
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {						
				vendaValor2.setText(papelAtual != null ? 
						papelAtual.compraVendaValorFormated(papelAtual.venda_valor2, papelAtual.venda_qtde2) : "");
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {						
				vendaValor3.setText(papelAtual!=null ? 
						papelAtual.compraVendaValorFormated(papelAtual.venda_valor3, papelAtual.venda_qtde3) : "");
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {						
				vendaValor4.setText(papelAtual != null ? 
						papelAtual.compraVendaValorFormated(papelAtual.venda_valor4, papelAtual.venda_qtde4) : "");
			}
		}, 0);		
		
		handler.postDelayed(new Runnable() {
			public void run() {						
				vendaValor5.setText(papelAtual != null ? 
						papelAtual.compraVendaValorFormated(papelAtual.venda_valor5, papelAtual.venda_qtde5) : "");
			}
		}, 0);		
		}catch(Exception e){
		}
	}
	
	/**
	 * Must run on the UI thread, since it changes the lists that the redraw runnable sorts and
	 * adds to the tables.
	 */
	public void parseCommandDDS(ItemUpdate update) {
				if (update != null) {
					ValeLog.e("update", update.toString());
					boolean novaOfertaAgregada = true;
					String updatedKey = update.getValue(1);
					String command = update.getValue(2);
					ArrayList<BookDetalhadoRow> bookList = null;
					
					// A DELETE carries no usable side, so the key is searched in the buy list
					// first and then in the sell list; novaOfertaAgregada turns false once a row
					// is found, which skips the second search.
					if (command.equals("DELETE")) {
						// procura a linha a ser deletada em cada lista.
						for (BookDetalhadoRow bRow : compraBookList) { 
							if (bRow.item.key.equals(updatedKey)) {
								// The break right after remove stops the iteration before the
								// ArrayList iterator can throw ConcurrentModificationException.
								compraBookList.remove(bRow);
								novaOfertaAgregada = false;
								break;
							}
						}
						
						if (novaOfertaAgregada) {
							for (BookDetalhadoRow bRow : vendaBookList) { 
								if (bRow.item.key.equals(updatedKey)) {
									vendaBookList.remove(bRow);
									novaOfertaAgregada = false;
									break;
								}
							}
						}
					} else { // se não for delete, descobre o sentido e faz o resto
						// descobre se a oferta é de compra ou de venda
						String sentido = update.getValue(3);
						
						// Side "A" goes to the buy list, and any other value goes to the sell
						// list; for example "V" lands in vendaBookList.
						if (update.getValue(3).equals("A"))
							bookList = compraBookList;
						else
							bookList = vendaBookList;
						// An UPDATE whose key is in neither list is ignored rather than added.
						if (command.equals("UPDATE")) {
							// procura a linha a ser atualizada em sua respectiva lista
							for (BookDetalhadoRow bRow : bookList) {
								if (bRow.item.key.equals(updatedKey)) {
									// An UPDATE replaces the existing row with one built from the
									// current values of the update.
									bookList.set(bookList.indexOf(bRow), new BookDetalhadoRow(context, update, getPapel()));
									break;
								}
							}
						} else if (command.equals("ADD")) {
								// ADD appends without checking the key, so the position in the
								// list depends on arrival order until the next sort.
								bookList.add(new BookDetalhadoRow(context, update, getPapel()));
						}
					}
					Date now = new Date();
					if (ultimaAtualizacao.getTime() == 0) 
						ultimaAtualizacao = new Date(now.getTime()-900);

					// A redraw is scheduled for when 1000 ms have passed since the last one, and at
					// most one is pending at a time. Example: first update at t=10000 sets the
					// mark to 9100, so the redraw runs at about t=10100 and the mark becomes that time.
					if (!redesenhoPendente) {
						redesenhoPendente = true;
						// If more than 1000 ms have passed since the last redraw, this is negative
						// and Math.max makes it 0. Example: last redraw at t=5000 and an update at
						// t=7000 give -1000, so the redraw is posted with no delay.
						long espera = 1000 - (now.getTime()-ultimaAtualizacao.getTime());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The flag is cleared first, so an update arriving after this
								// point schedules the next redraw.
								redesenhoPendente = false;
								ultimaAtualizacao = new Date();
								Collections.sort(compraBookList,new BookCompare());
								Collections.sort(vendaBookList,new BookCompare());
								updateBookList(compraBookList, compraExpandido, "A");
								updateBookList(vendaBookList,vendeExpandido,"V");
							}
						}, Math.max(espera, 0));
					}  
					
				}
	}
				
	/**
	 * Rebuilds a table from scratch: a header row made from the side code, then every row view in
	 * list order. The same row objects are added on every redraw, and removeAllViews detaches them
	 * first so addView does not reject them for already having a parent.
	 */
	public void updateBookList(ArrayList<BookDetalhadoRow> bookList, TableLayout background, String sentido) {
		if (background != null) {
			background.removeAllViews();
			background.addView(new BookDetalhadoRow(this.context, sentido));
			for (BookDetalhadoRow bRow : bookList)
				background.addView(bRow);
		}
	}
	
	/**
	 * Buy rows ("A") go highest price first and sell rows lowest price first. Ties are broken by
	 * timestamp for non-BMF securities, and by posicao_original and then id_unico for BMF. Values
	 * are parsed as doubles. The side and market are taken from row a only, and the method returns
	 * 0 when any field it needs is null. Example: buy prices 10.5 and 10.7 give
	 * precoB.compareTo(precoA) > 0 for a=10.5, so 10.7 sorts first.
	 */
	private class BookCompare implements Comparator<BookDetalhadoRow>{

		@Override
		public int compare(BookDetalhadoRow a, BookDetalhadoRow b){		
			
						
			if(!a.item.papel.isBMF()){
				if (a.item.preco == null ||  a.item.timestamp == null 
						|| b.item.preco == null || b.item.timestamp == null ) return 0;
				Double precoA = Double.valueOf(a.item.preco);
				Double precoB= Double.valueOf(b.item.preco);
				Double posicaoA= Double.valueOf(a.item.timestamp);
				Double posicaoB= Double.valueOf(b.item.timestamp);
				if(a.item.sentido.equalsIgnoreCase("A")){
					if(precoA.equals(precoB)){
						return posicaoA.compareTo(posicaoB);
					}else{
						return precoB.compareTo(precoA);
					}
				}else{
					if (precoA.equals(precoB)){
						return posicaoA.compareTo(posicaoB);
					}else{
						return precoA.compareTo(precoB);
					}
				}	
				
			}else{
				if (a.item.preco == null || a.item.posicao_original == null || a.item.id_unico == null
						|| b.item.preco == null || b.item.posicao_original == null || b.item.id_unico == null  ) return 0;
				Double precoA = Double.valueOf(a.item.preco);
				Double precoB= Double.valueOf(b.item.preco);
				Double posicaoA= Double.valueOf(a.item.posicao_original);
				Double posicaoB= Double.valueOf(b.item.posicao_original);
				Double idunico_aDouble = Double.valueOf(a.item.id_unico);
				Double idunico_bDouble = Double.valueOf(b.item.id_unico);
				if(a.item.sentido.equalsIgnoreCase("A")){
					if(precoA.equals(precoB)){
						if(posicaoA.equals(posicaoB)){
							return idunico_aDouble.compareTo(idunico_bDouble);
						}else{
							return posicaoA.compareTo(posicaoB);
						}						
					}else{
						return precoB.compareTo(precoA);
					}
				}else{
					if (precoA.equals(precoB)){
						if(posicaoA.equals(posicaoB)){
							return idunico_aDouble.compareTo(idunico_bDouble);
						}else{
							return posicaoA.compareTo(posicaoB);
						}						
					}else{
						return precoA.compareTo(precoB);
					}
				}
			}		
		}
	}

	/**
	 * Returns the single DDS item of the current security, so papelAtual must already be set.
	 */
	@Override
	public String[] getSubscribedItems() {
		return new String[] {getPapel().getDDSItemName() };
	}

	/**
	 * Empty; the security is set only through atualizarPapel.
	 */
	@Override
	public void setPapel(PapeisVO papel) {

	}

	@Override
	public PapeisVO getPapel() {
		return papelAtual;
	}

	@Override
	public void connectionClosedDueLogout() {}

	/**
	 * Uses the same DDS item name as getSubscribedItems.
	 */
	@Override
	public String getName() {
		return papelAtual.getDDSItemName();
	}
}
