package br.com.calveria.paperDetail;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.BotaoPeriodo;
import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;
import java.util.List;

/**
 * GraficoIntradayToolbox - Gerencia a exibicao do grafico de candlestick, com seletor de periodo.
 *
 */
public class GraficoIntradayToolbox extends RelativeLayout 
{
	/** Constante que indica o id do periodo "HOJE" */
	private static final int ID_HOJE =0;
	/** Constante que indica o id do periodo "1 DIA" */
	private static final int ID_ONTEM =1;
	/** Constante que indica o id do periodo "1 SEMANA" */
	private static final int ID_1_SEMANA =2;
	/** Constante que indica o id do periodo "1 MES" */
	private static final int ID_1_MES =3;
	/** Constante que indica o id do periodo "3 MESES" */
	private static final int ID_3_MESES =4;
	/** Constante que indica o id do periodo "6 MESES" */
	private static final int ID_6_MESES =5;
	/** Constante que indica o id do periodo "1 ANO" */
	private static final int ID_1_ANO =6;
	/** Constante que indica o id do periodo "2 ANOS" */
	private static final int ID_2_ANOS =7;
	/** Constante que indica o id do periodo "5 ANOS" */
	private static final int ID_5_ANOS =8;
	
	/** Menu contendo os botoes do seletor de periodo do grafico */
	private List<BotaoPeriodo> menu;
	private LinearLayout menuLayout;
	private DetalhePapelGrafIntraday grafico;
	private PapeisVO papelAtual;
	/** Objeto que executa tarefas na tread ui */
	private Handler handler;
	
	/**
	 * The constructor only inflates the layout. init must run before getGrafico, because grafico
	 * and handler are null until then.
	 */
	public GraficoIntradayToolbox(Context context)
	{
		super(context);
		
		menu = new ArrayList<BotaoPeriodo>();
	
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(infService);
		inflater.inflate(R.layout.grafico_intraday_toolbox, this);
	}
	
	/**
	 * Inicializa o componente visual
	 * @param papel O papel referente ao grafico a ser exibido
	 */
	public void init(PapeisVO papel)
	{
		this.papelAtual = papel;
		
		handler = new Handler();
		
		grafico = (DetalhePapelGrafIntraday) findViewById(R.id.grafIntraday);
		// Candlestick mode is set before grafico.init so that init already sees it.
		grafico.isCandleStick = true;
		grafico.init(papelAtual);
		
		//Inicializa o menu
		menuLayout = (LinearLayout) findViewById (R.id.menuPeriodoGrafIntraday);
		
		//Monta o menu
		menu.add(new BotaoPeriodo(ID_HOJE, "HJ"));
		menu.add(new BotaoPeriodo(ID_ONTEM, "1D"));
		menu.add(new BotaoPeriodo (ID_1_SEMANA, "1S"));
		menu.add(new BotaoPeriodo (ID_1_MES, "1M"));
		menu.add(new BotaoPeriodo (ID_3_MESES, "3M"));
		menu.add(new BotaoPeriodo (ID_6_MESES, "6M"));
		menu.add(new BotaoPeriodo (ID_1_ANO, "1A"));
		menu.add(new BotaoPeriodo (ID_2_ANOS, "2A"));
		menu.add(new BotaoPeriodo (ID_5_ANOS, "5A"));
		
		//Adiciona cada botao ao menu (tela)
		for(int i=0; i<menu.size(); i++)
		{
			//Monta o botao
			TextView txt = new TextView(menuLayout.getContext());
			
			txt.setText(menu.get(i).getText());
			// Weight 1 on every button splits the menu width equally, one ninth each.
			txt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
			txt.setGravity(Gravity.CENTER);
			
			// The anonymous listener needs a final copy of the loop index.
			final int i2 = i;
			
			//Trata evento de clique no botao
			txt.setOnClickListener(new View.OnClickListener() 
			{
				// chartPeriod is a global that the chart reads. It must be set before
				// grafico.getChart() below.
				public void onClick(final View v) 
				{
					//Define o periodo do grafico de acordo com o botao pressionado
					ValeMobiApplication.chartPeriod = menu.get(i2).getId();
					
					//Troca a fonte para refletir que este botao foi selecionado
					handler.post(new Runnable() 
					{
						public void run() 
						{
							//Altera a cor de todos os botoes para branco, exceto o botao pressionado
							for(int i=0; i<menu.size(); i++)
							{
								// Resets every button to white, so only one button shows the
								// selected colour.
								menu.get(i).getReferencia().setTextColor(Color.WHITE);
							}
							
							//Deixa o botao pressionado com uma cor diferente
							((TextView) v).setTextColor(getResources().getColor(R.color.menuSelecionado));
						}
					});
					
					//Requisita o re-desenho do grafico com os dados de acordo com o botao pressionado
					grafico.getChart();
				}
			});
			
			menu.get(i).setReferencia(txt);
			menuLayout.addView(txt);
		}
		
		// The global period is reset to today on every init. Each init call also appends another
		// nine buttons to menu and to the layout.
		ValeMobiApplication.chartPeriod = ID_HOJE;
		menu.get(0).getReferencia().setTextColor(getResources().getColor(R.color.menuSelecionado));
	}
	
	/**
	 * Atualiza o grafico
	 * @param papelTroca O papel referente ao grafico a ser exibido
	 */
	public void getGrafico (PapeisVO papelTroca) 
	{
		// Only the paper changes here. The chosen period in chartPeriod is kept.
		this.papelAtual = papelTroca;
		grafico.setPapel(papelAtual);
	}
}
