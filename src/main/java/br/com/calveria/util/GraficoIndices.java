/*
 * Draws a horizontal bar chart of each paper's variation, with a half-point ruler along the
 * bottom. atualizarGrafico stores the list and computes the ruler range, tick spacing and bar
 * height from the view's current size, then invalidates. onDraw draws the ruler first, recording
 * the x of the zero tick in posicaoPontoZero, and then draws every bar from that x. Both methods
 * read the variation through getVariacao, so the value shown depends on whether the trading
 * session has started.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;

/**
 * Grafico de barras horizontais com a variacao de cada papel,
 * desenhadas a partir do ponto zero de uma regua inferior.
 */
public class GraficoIndices extends RelativeLayout {
	
	/**
	 * Read once when the class loads; every pixel constant below is this scale times a dp amount,
	 * truncated to int.
	 */
	private static float dp = ValeMobiApplication.dp;
	private static final int alturaRegua = (int) (25.0 * dp);
	private static final int espacamentoLateral = (int) (35.0 * dp);
	private static final int espacamentoSuperior = (int) (5.0 * dp);
	private static final int larguraLegenda = (int) (55.0 * dp);
	private static final int alturaMarca = (int) (10.0 * dp);
	private double menorValor = 0;
	private double maiorValor = 0;
	private int qtdPontos;
	private int distanciaEntrePontos = 0;
	/**
	 * Set only while onDraw walks the ruler, so the ruler must be drawn before the bars that start
	 * here.
	 */
	private int posicaoPontoZero;
	private Paint paintGeral;
	private Paint paintBarra;
	private Paint paintContornoBarra;
	private int alturaBarra = 0;
	
	private ArrayList<PapeisVO> papeis;
	
	/**
	 * Construtor da classe
	 * 
	 * @param context
	 */
	public GraficoIndices (Context context) {
		super (context);
		start();
	}
	
	/**
	 * Construtor padrao da classe
	 * @param context
	 * @param atrib
	 */
	public GraficoIndices (Context context, AttributeSet atrib) {
		super(context, atrib);
		start();
	}
	
	/**
	 * Funcao de inicializacao
	 */
	private void start() {
		this.setWillNotDraw(false);		
		
		paintGeral = new Paint();
		paintGeral.setColor (Color.WHITE);
		paintGeral.setTextSize(9);
		
		paintBarra = new Paint();
		
		paintContornoBarra = new Paint();
		paintContornoBarra.setStyle(Paint.Style.STROKE);
		paintContornoBarra.setColor(Color.BLACK);
		paintContornoBarra.setStrokeWidth(1);
		
		papeis = new ArrayList<PapeisVO>();
		
	}
	
	protected void onDraw (Canvas canvas) {
		super.onDraw (canvas);
		
		/*
		 * Desenhando o eixo abcessas
		 */
		
		canvas.drawLine(espacamentoLateral/2, 							// Eixo X do ponto inicial
						getHeight() - alturaRegua, 								// Eixo Y do ponto inicial
				getWidth() - (espacamentoLateral/2), 			// Eixo X do ponto final
				getHeight() - alturaRegua,
				paintGeral);
		
		/*
		 * Desenhando eixo.
		 */
		double pontoAtual = menorValor;
		int contador = 0;
		paintGeral.setTextAlign(Paint.Align.CENTER); 


		// Each 0.5 step of value advances one distanciaEntrePontos in pixels. For example, a range
		// of -1 to 1.5 gives ticks at -1, -0.5, 0, 0.5, 1 and 1.5, with labels "-1.0", "0.0" and
		// "1.0".
		while (pontoAtual <= maiorValor) {
			int posicaoPontoAtual = espacamentoLateral + (int)(contador*distanciaEntrePontos);
			
			if (pontoAtual == 0) {
				posicaoPontoZero = posicaoPontoAtual;
			}
			
			float posicaoPontoAtualF = posicaoPontoAtual;
			
			// Whole values get a full-length mark and half values a half-length one; (int)p - p is
			// zero only for whole values.
			canvas.drawLine(posicaoPontoAtualF, getHeight() - alturaRegua, posicaoPontoAtualF, getHeight() - alturaRegua + ( ((int)pontoAtual - pontoAtual) == 0 ? alturaMarca : alturaMarca/2), paintGeral);
			
			if ( ((int)pontoAtual - pontoAtual) == 0) {
				canvas.drawText( String.valueOf(pontoAtual), posicaoPontoAtualF, getHeight() - alturaRegua + alturaMarca + (int)(9.0 * dp), paintGeral);
			}
			
			contador++;
			
			pontoAtual += 0.5;
		}
		
		for (int x=0;x<papeis.size();x++) {
			PapeisVO papel = papeis.get(x);
			
			// One unit of variation spans two ticks, hence the factor 2. For example, a variation
			// of 1.3 with 20 px between ticks gives a 52 px bar. Negative variations give a
			// negative length.
			int tam = (int)((double)getVariacao(papel) * (double)distanciaEntrePontos * 2.0);
			// A zero variation still gets a 1 px bar.
			if (tam == 0) {
				tam = 1;
			}
			
			// The 2 dp added to top leaves a gap between consecutive bars; bottom gets no offset.
			int top = (int)(espacamentoSuperior + (alturaBarra * x) + 2.0f * dp); 
			int bottom = espacamentoSuperior + (alturaBarra * x) + alturaBarra;
			LinearGradient shader = new LinearGradient(posicaoPontoZero, top, posicaoPontoZero, bottom, Color.rgb(63, 89, 115), Color.rgb(5,9,15), Shader.TileMode.CLAMP);
			paintBarra.setShader(shader);
			
			Rect retangulo = new Rect(posicaoPontoZero,
									  top,
									  posicaoPontoZero + tam,
									  bottom
									);
			canvas.drawRect(retangulo, paintBarra);
			canvas.drawRect(retangulo, paintContornoBarra);
			
			String x3 = "";
			// The label starts just past the bar's end: left-aligned for gains, right-aligned for
			// losses.
			if (getVariacao(papel) >= 0) {
				x3 = papel.codigoPapel + " (+" + getVariacao(papel) + "%)";
				paintGeral.setTextAlign(Paint.Align.LEFT);
			} else {
				x3 = papel.codigoPapel + " (" + getVariacao(papel) + "%)";
				paintGeral.setTextAlign(Paint.Align.RIGHT); 
			}
			
			// Pushes the label 3 dp further from the bar, in the direction the bar grows.
			tam += (int)(3 * dp) * (tam >= 0 ? 1 : -1);
			
			canvas.drawText(x3, // TEXTO
							tam + posicaoPontoZero,
							retangulo.exactCenterY() - ((paintGeral.descent() + paintGeral.ascent()) / 2), // centralizado verticalmente na barra
							paintGeral);
		}
		
	}
	
	/*
	 * @return Retorne o tamanho total da seção gráfica
	 */
	private int getLarguraGrafico() {
		return getWidth()-1 - espacamentoLateral;
	}
	
	/*
	 * Atualizando gráfico
	 */
	public void atualizarGrafico (ArrayList<PapeisVO> papeis) {
		// The list is assigned before the try. If any step throws, the list is replaced by an
		// empty one, and onDraw then draws the ruler only. For example, an empty list makes the
		// integer division by papeis.size() throw.
		this.papeis = papeis;
		
		try {
			menorValor = 0;
			maiorValor = 0;
			
			boolean contemZero = false;
			
			for (int x=0;x<papeis.size();x++) {
				Double variacao = getVariacao(papeis.get(x));
				
				menorValor = variacao < menorValor ? variacao : menorValor;
				maiorValor = variacao > maiorValor ? variacao : maiorValor;
				
				if (variacao == 0) {
					contemZero = true;
				}
			}
			
			/*
			 * Verificando tamanho máximo
			 */
			double tamanhoGrafico = (double) getLarguraGrafico();
			// Reserves label width on each side of zero that will hold bars.
			if (maiorValor > 0 || contemZero == true ) {
				tamanhoGrafico = tamanhoGrafico - larguraLegenda;
			}
			
			if (menorValor < 0) {
				tamanhoGrafico = tamanhoGrafico - larguraLegenda;
			}
			/*
			 * Encontrando margem do sei de legenda
			 */
			double margem = Math.abs(maiorValor) + Math.abs(menorValor);
			// Converts the label width from pixels into value units. For example, max 2 and min -1
			// with a 200 px plot and 55 px labels give margem 0.825, so max becomes 2.825, rounded
			// to 3.0, and min becomes -1.825, rounded to -2.0.
			margem = (margem * larguraLegenda) / tamanhoGrafico;
			
			/*
			 * Ajustando margem "in" da barra
			 */
			if (maiorValor > 0 || contemZero == true) {
				maiorValor = maiorValor + margem;
			}
			
			if (menorValor < 0) {
				menorValor -= margem;
			}
			
			maiorValor = getNumeroArredondado(maiorValor);
			menorValor = getNumeroArredondado(menorValor);
			
			// Counts two half-point steps per unit, plus one for the shared endpoint: 3 and -2
			// give 11 ticks.
			int qtdPontos1 = (int)(Math.abs(maiorValor)*2 + Math.abs(menorValor)*2);
			
			qtdPontos = qtdPontos1+1;
			
			distanciaEntrePontos = getLarguraGrafico() / qtdPontos;
			
			// The remaining height, after top spacing, ruler and 1 dp, is split evenly among the
			// papers.
			alturaBarra = getHeight() - espacamentoSuperior;
			alturaBarra -= alturaRegua;
			alturaBarra -= 1 * dp;
			
			alturaBarra = alturaBarra / papeis.size();
			
			// Sets a floor of 20 px per bar, but only when there are at most 8 papers.
			if (alturaBarra < 20 && papeis.size() <= 8) {
				alturaBarra = 20;
			}
			
			invalidate();
		} catch (Exception x) {
			this.papeis = new ArrayList<PapeisVO>();
		}
		
		invalidate();
	}
	
	
	/**
	 * Obtenção de um número arredondado para meio ponto
	 */
	private double getNumeroArredondado (double value) {
		
		// The cast truncates toward zero, and resto is the fractional part of the magnitude. The
		// result is rounded away from zero to the next half point: -1.2 gives -1.5 and 2.7 gives
		// 3.0.
		double valor = (int) value;
		double resto = Math.abs(value) - (int)Math.abs(value);
		
		if (resto > 0 && resto <= 0.5) {
			resto = 0.5;
		}
		else if (resto > 0.5) {
			resto = 1;
		}
		else {
			resto = 0;
		}
		
		resto = value < 0 ? -1 * resto : resto;
		
		
		return valor + resto;	
	}

	/*
	 * Retorna o valor de variação do papel
	 * 
	 * Se o pregão não estiver iniciado, será mostrando o valor de variação no fechamento do dia anterior.
	 */
	private Double getVariacao(PapeisVO papel) {
		if (ValeMobiApplication.pregaoIniciado()) {
			return papel.variacao_dia;
		}
		else {
			return papel.var_fech_anterior;
		}
	}
}
