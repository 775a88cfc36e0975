/*
 * Shows a header and a tool area for the paper passed to setPapel. init must run first: it
 * inflates the layout, creates the Handler that UI updates are posted to, and wires four menu
 * buttons. Each button places one view type (GraficoIntradayToolbox, NoticiasToolbox,
 * GraficoAluguel or RankingCompraVendaTablet) in toolboxBox, reusing it when it is already there.
 * setPapel stores the paper and replays the selected button's click. ajustarCabecalho fills either
 * the auction or the normal header; for auctions it registers in
 * ValeMobiApplication.itemsHoraCorretora so updateHora can show the time left until opening.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.ReceiverHoraCorretora;
import br.com.calveria.paperDetail.GraficoAluguel;
import br.com.calveria.paperDetail.GraficoIntradayToolbox;
import br.com.calveria.paperDetail.NoticiasToolbox;
import br.com.calveria.ranking_compra_venda.RankingCompraVendaTablet;
import br.com.calveria.vo.PapeisVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetalheToolbox extends LinearLayout implements ReceiverHoraCorretora{
	
	
	private List<ImageView> botoesMenu;
	/**
	 * Button whose click setPapel replays to reload the tool area; null until the first setPapel.
	 */
	private ImageView botaoSelecionado = null;
	private RelativeLayout toolboxBox;
	private Button exportarGrafico;
	private RelativeLayout painelDetalhesPapel;
	
	private ImageView btnGrafico;
	private ImageView btnNoticias;
	private ImageView btnAluguel;
	private ImageView btnRanking;
	
	private PapeisVO papelAtual;
	
	public Button btnSelecionarPapel;
	private TextView txtNomePapel;
	private GlowTextView paperPreco;
	private GlowTextView paperPercent;
	private ImageView paperArrow;
    private Context context;
    private RelativeLayout painelDetalhesLeilao;
    private TextView txtQtde;
    private TextView txtNAtend;
    private TextView txtRestante;
    private TextView txtPreco;
    private TextView txtPercent;
    private ImageView imgArrow;
    /**
     * Created in init; the Runnables posted to it run on the thread that called init, in posting
     * order.
     */
    private Handler handler;
    private boolean emLeilao = false;
	
	public DetalheToolbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public DetalheToolbox(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Called with the broker clock as HH:mm:ss while this view is registered. Shows how long
	 * remains until hora_abert_program, or 00:00 once that time has passed.
	 */
	@Override
	public void updateHora(String hora) {
		SimpleDateFormat agora = new SimpleDateFormat("HH:mm:ss");
		Date hora_atual;
		
		SimpleDateFormat restante = new SimpleDateFormat("mm:ss");
		String tempoRestante = "";
		try {
			hora_atual = agora.parse(hora);
			
			Date hora_abertura = agora.parse(getPapelAtual().hora_abert_program);
			
			// Both times parse onto the same base day, so their millisecond values compare
			// directly. For 09:58:30 against 10:00:00 the gap is 90 000 ms, which the mm:ss
			// pattern renders as 01:30 under a whole-hour time-zone offset.
			if(hora_atual.getTime() > hora_abertura.getTime()){
				tempoRestante = "00:00";
			}
			else {
				Date formated = new Date(hora_abertura.getTime() - hora_atual.getTime());
				tempoRestante = restante.format(formated);
			}
		}
		catch (Exception e) {
		}
		
		// A parse failure or a missing paper leaves tempoRestante empty, which clears the label.
		final String tempoRestanteFinal = tempoRestante;
		
		// Posted so the label is set on the handler's thread rather than the caller's; init must
		// have run, or handler is null.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				txtRestante.setText(tempoRestanteFinal);
			}
		},0);
	}
	
	/**
	 * Must be called once before setPapel, ajustarCabecalho or updateHora, which all use the views
	 * or the handler bound here.
	 */
	public void init(){
		handler = new Handler();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detalhe_toolbox, this);
        toolboxBox = (RelativeLayout) this.findViewById(R.id.toolboxBox);
        this.btnSelecionarPapel = (Button) this.findViewById(R.id.btnSelecionarPapel);
        this.txtNomePapel = (TextView) this.findViewById(R.id.txtNomePapel);
        this.paperPreco = (GlowTextView) this.findViewById(R.id.paperPreco);
        this.paperPercent = (GlowTextView) this.findViewById(R.id.paperPercent);
        this.paperArrow = (ImageView) this.findViewById(R.id.paperArrow);
        this.txtQtde = (TextView) this.findViewById(R.id.txtQtdee);
        this.txtNAtend = (TextView) this.findViewById(R.id.txtNAtend);
        this.txtRestante = (TextView) this.findViewById(R.id.txtRestante);
        this.txtPreco = (TextView) this.findViewById(R.id.txtPreco);
        this.txtPercent = (TextView) this.findViewById(R.id.txtPercent);
        this.imgArrow = (ImageView) this.findViewById(R.id.imgArrow);
        this.painelDetalhesLeilao = (RelativeLayout) this.findViewById(R.id.painelDetalhesLeilao);
        this.painelDetalhesPapel = (RelativeLayout) this.findViewById(R.id.painelDetalhesPapel);
        
        exportarGrafico = (Button) this.findViewById(R.id.exportarGrafico);
        exportarGrafico.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ExportarGraficoTool(context, "corretora_cotacoes_", toolboxBox).exportarGrafico();
			}
		});
        
        // Kept in one list so unsetMenuToolbox can clear every button's highlight.
        botoesMenu = new ArrayList<ImageView>();
        botoesMenu.add(btnGrafico = (ImageView)this.findViewById(R.id.btnGrafico));
        botoesMenu.add(btnNoticias = (ImageView)this.findViewById(R.id.btnNoticias));
        botoesMenu.add(btnAluguel = (ImageView)this.findViewById(R.id.btnAluguel));
        botoesMenu.add(btnRanking = (ImageView)this.findViewById(R.id.btnRanking));
        
        // Each menu listener casts toolboxBox's first child to its own view type. If that view is
        // already shown, it is reused and reloaded. A ClassCastException sends control to the
        // catch, which clears the box, highlights this button and adds a new view.
        btnGrafico.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				botaoSelecionado = btnGrafico;
				
				try {
					// Here getGrafico is inside the try as well, so any failure while reloading
					// also rebuilds the chart; a new chart needs init before getGrafico.
					GraficoIntradayToolbox grafico = (GraficoIntradayToolbox)toolboxBox.getChildAt(0);
					
					grafico.getGrafico(getPapelAtual());
				}
				catch (Exception e) {
					unsetMenuToolbox();
					
					v.setBackgroundColor(getResources().getColor(R.color.list_detail_grafico_background_1));
					((ImageView)v).setImageResource(R.drawable.grafico_selecionado);
					
					GraficoIntradayToolbox grafico = new GraficoIntradayToolbox(toolboxBox.getContext());
					
					toolboxBox.addView(grafico);
					
					grafico.init(getPapelAtual());
					grafico.getGrafico(getPapelAtual());
					
					exportarGrafico.setVisibility(View.VISIBLE);
				}
			}
        });btnNoticias.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exportarGrafico.setVisibility(View.GONE);
				
				botaoSelecionado = btnNoticias;
				
				NoticiasToolbox noticias = null;
				try {
					noticias = (NoticiasToolbox)toolboxBox.getChildAt(0);
				}
				catch (Exception e) {
					unsetMenuToolbox();
					
					v.setBackgroundColor(getResources().getColor(R.color.list_detail_grafico_background_1));
					((ImageView)v).setImageResource(R.drawable.noticias_selecionado);
					
					noticias = new NoticiasToolbox(toolboxBox.getContext());
					
					toolboxBox.addView(noticias);
				}
				// The paper is assigned before onMinimize and onNormalize on both the reused and
				// the new view.
				noticias.noticias.papelAtual = papelAtual; 
				noticias.noticias.onMinimize();
				noticias.noticias.onNormalize();
			}
        });
        
        btnAluguel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				botaoSelecionado = btnAluguel;
				
				GraficoAluguel grafico = null;
				try {
					// Only the cast is guarded. A new GraficoAluguel also shows the export button,
					// and carregar then runs for either view.
					grafico = (GraficoAluguel)toolboxBox.getChildAt(0);
				}
				catch (Exception e) {
					unsetMenuToolbox();
					
					v.setBackgroundColor(getResources().getColor(R.color.list_detail_grafico_background_1));
					((ImageView)v).setImageResource(R.drawable.aluguel_selecionado);
					
					grafico = new GraficoAluguel(toolboxBox.getContext());
					
					toolboxBox.addView(grafico);
					exportarGrafico.setVisibility(View.VISIBLE);
				}
				
				grafico.carregar(papelAtual);
			}
        });
        
        btnRanking.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exportarGrafico.setVisibility(View.GONE);
				
				botaoSelecionado = btnRanking;
				
				RankingCompraVendaTablet ranking = null;
				
				try {
					ranking = (RankingCompraVendaTablet)toolboxBox.getChildAt(0);
				}
				catch (Exception e) {
					unsetMenuToolbox();
					
					v.setBackgroundColor(getResources().getColor(R.color.list_detail_grafico_background_1));
					((ImageView)v).setImageResource(R.drawable.ranking_selecionado);
					
					ranking = new RankingCompraVendaTablet(toolboxBox.getContext());
					
					toolboxBox.addView(ranking);
					exportarGrafico.setVisibility(View.GONE);
				}
				// selectedCdStock is set before changePaper on every click, for the reused and the
				// new view alike.
				ranking.selectedCdStock = getPapelAtual().codigoPapel;
				ranking.changePaper(getPapelAtual());
			}
		});
	}
	
	/**
	 * Resets the tool area to empty and every menu icon to its unselected drawable with a
	 * transparent background; the calling listener then highlights its own button.
	 */
	public void unsetMenuToolbox(){
		toolboxBox.removeAllViews();

		btnGrafico.setImageResource(R.drawable.grafico);
		btnNoticias.setImageResource(R.drawable.noticias);
		btnAluguel.setImageResource(R.drawable.aluguel);
		btnRanking.setImageResource(R.drawable.ranking);
		
		for(int i = 0; i < botoesMenu.size(); i++){
			botoesMenu.get(i).setBackgroundColor(Color.TRANSPARENT);
		}
	}
	/**
	 * papel must not be null; its code becomes the selector button's label.
	 */
	public void setPapel(PapeisVO papel){
		papelAtual = papel;
		btnSelecionarPapel.setText(papel.codigoPapel);
		
		// The chart is the default on the first call. It is also forced for segment 90, because
		// that segment hides the rental and ranking buttons below.
		if(botaoSelecionado == null || getPapelAtual().segmentoPapel == 90){
			botaoSelecionado = btnGrafico;
		}
		
		if(getPapelAtual().segmentoPapel == 90){
			btnAluguel.setVisibility(GONE);
			btnRanking.setVisibility(GONE);
		}
		else {
			btnAluguel.setVisibility(VISIBLE);
			btnRanking.setVisibility(VISIBLE);
		}
		
		// Replaying the click reloads the tool area for the new paper. For example, with
		// GraficoAluguel shown and a segment 90 paper, btnGrafico's listener fails to cast the
		// child and builds a new GraficoIntradayToolbox.
		botaoSelecionado.performClick();
	}

	/**
	 * Refreshes the header from getPapelAtual. The posted Runnables read the paper when they run,
	 * so a paper replaced by setPapel in between is the one displayed.
	 */
	public void ajustarCabecalho() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				txtNomePapel.setText(getPapelAtual().nomePapel);
			}
		}, 0);
		if(getPapelAtual().isLeilao()){
			// emLeilao keeps this registered at most once in itemsHoraCorretora and unregisters it
			// when the auction ends or the view is detached.
			if(!emLeilao){
				ValeMobiApplication.itemsHoraCorretora.add(this);
				emLeilao = true;
			}
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					painelDetalhesLeilao.setVisibility(VISIBLE);
				}
			}, 0);
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					painelDetalhesPapel.setVisibility(GONE);
				}
			}, 0);
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					txtQtde.setText(PapeisVO.formataNumeroRealGrande(getPapelAtual().qtde_leilao));
				}
			}, 0);
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					txtNAtend.setText(PapeisVO.formataNumeroRealGrande(getPapelAtual().qtde_leilao_nao_atendida) + " " + getPapelAtual().getSentidoLeilao());
				}
			}, 0);
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					txtPreco.setText(getPapelAtual().precoLeilaoFormated());
				}
			}, 0);
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A positive variation gets a leading + and the green arrow below; zero or
					// negative gets no sign and the red arrow.
					txtPercent.setText((getPapelAtual().variacao_leilao > 0? "+":"") + getPapelAtual().variacao_leilao + "%");
				}
			}, 0);
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					imgArrow.setImageResource(getPapelAtual().variacao_leilao > 0? R.drawable.seta_verde :R.drawable.seta_vermelho);
				}
			}, 0);
		}
		else {
			if(emLeilao){
				ValeMobiApplication.itemsHoraCorretora.remove(this);
				emLeilao = false;
			}
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					painelDetalhesLeilao.setVisibility(GONE);
				}
			}, 0);
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					painelDetalhesPapel.setVisibility(VISIBLE);
				}
			}, 0);
			
			// These two are set directly rather than through the handler, so they run on the
			// caller's thread.
			paperPreco.setText(getPapelAtual().preco_ultimo, getPapelAtual().precoFormated());
			paperPercent.setText(getPapelAtual().variacao_dia, getPapelAtual().variacao_diaFormated());
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					paperArrow.setImageResource(getPapelAtual().getArrow());
				}
			}, 0);
		}
	}

	/**
	 * Leaves the clock list with the screen. While the paper is still in auction, the next
	 * ajustarCabecalho adds this again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ValeMobiApplication.itemsHoraCorretora.remove(this);
		emLeilao = false;
	}

	/**
	 * Null until setPapel has been called.
	 */
	public PapeisVO getPapelAtual() {
		return papelAtual;
	}
}
