/*
 * Shows, for the currently selected paper, three progress bars comparing traded volume against its
 * averages, plus a table of minimum price, maximum price and percent return over three periods.
 * init binds the views from the layout, reads the connector and installs a click toggle on the
 * table, so it must run before onNormalize. onNormalize subscribes the paper's DDS item with the
 * listed fields. Each update lands in updateLightstreamerItem, which refreshes the paper VO and
 * posts setFields to the handler to redraw. onMinimize and onDetachedFromWindow drop the
 * subscription, and changePaper re-subscribes only while the box is in the NORMAL state.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.util.GlowTextView;
import br.com.calveria.util.TwoHundredPercentPB;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public class DeltaVolumes extends DetalhePapelBox implements PapelDDS{

	private GlowTextView maxPeriodo1;
	private GlowTextView maxPeriodo2;
	private GlowTextView maxPeriodo3;
	private GlowTextView minPeriodo1;
	private GlowTextView minPeriodo2;
	private GlowTextView minPeriodo3;
	private TextView periodo1;
	private TextView periodo2;
	private TextView periodo3;
	private TextView rentPeriodo1;
	private TextView rentPeriodo2;
	private TextView rentPeriodo3;
	public TwoHundredPercentPB volumeDia;
	/**
	 * Stored in getDelta calls as the previous value but never read there; the bar itself holds
	 * what is drawn.
	 */
	private Double volumeDiaValue;
	public TwoHundredPercentPB horaAtual;
	private Double horaAtualValue;
	public TwoHundredPercentPB horaAcumulada;
	private Double horaAcumuladaValue;
	private TextView txtLblHist;
	private TextView txtLblMin;
	private TextView txtLblMax;
	private TextView txtLblRent;
	private DDSConnector ddsConnector;
	private StockTableListener stockTable;
	/**
	 * Single-slot array holding the DDS item name of the current paper; it is refilled on every
	 * onNormalize and is what getSubscribedItems returns.
	 */
	private String[] items = new String[1];
	public TableLayout tabela;
	/**
	 * When true the table shows the "this week/month/year" fields, and when false the rolling
	 * one-week/month/year fields; each table click flips it.
	 */
	private boolean showEstePeriodo = false;
	
	public DeltaVolumes(Context context) {
		super(context);
		this.context = context;
	}

	public DeltaVolumes(Context context, AttributeSet attr){
		super(context,attr);
		this.context = context;
	}
	
	public void init(){
		ddsConnector = ValeMobiApplication.ddsConnector;
		super.init(R.layout.delta_volumes, this);
		tabela = (TableLayout) findViewById(R.id.tabela);
		txtLblHist = (TextView) findViewById(R.id.textAncorCenter);
		txtLblMin = (TextView) findViewById(R.id.textConta);
		txtLblMax = (TextView) findViewById(R.id.textSenha);
		txtLblRent = (TextView) findViewById(R.id.textView4);
		periodo1 = (TextView) findViewById(R.id.periodo1);
		periodo2 = (TextView) findViewById(R.id.periodo2);
		periodo3 = (TextView) findViewById(R.id.periodo3);
		minPeriodo1 = (GlowTextView) findViewById(R.id.minPeriodo1);
		minPeriodo2 = (GlowTextView) findViewById(R.id.minPeriodo2);
		minPeriodo3 = (GlowTextView) findViewById(R.id.minPeriodo3);
		maxPeriodo1 = (GlowTextView) findViewById(R.id.maxPeriodo1);
		maxPeriodo2 = (GlowTextView) findViewById(R.id.maxPeriodo2);
		maxPeriodo3 = (GlowTextView) findViewById(R.id.maxPeriodo3);
		rentPeriodo1 = (GlowTextView) findViewById(R.id.rentPeriodo1);
		rentPeriodo2 = (GlowTextView) findViewById(R.id.rentPeriodo2);
		rentPeriodo3 = (GlowTextView) findViewById(R.id.rentPeriodo3);
		
		horaAtual = (TwoHundredPercentPB)findViewById(R.id.horaAtual);
		horaAcumulada = (TwoHundredPercentPB)findViewById(R.id.horaAcumulada);
		volumeDia = (TwoHundredPercentPB)findViewById(R.id.volumeDia);
		
		horaAtual.titulo = getResources().getText(R.string.horaatual_titulo).toString();
		horaAcumulada.titulo = getResources().getText(R.string.horaacumulada_titulo).toString();
		volumeDia.titulo = getResources().getText(R.string.volumedial_titulo).toString();
		
		tabela.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEstePeriodo = !showEstePeriodo;
				// Redraw goes through the handler rather than updating the views here, so it
				// shares the posting path used by live updates.
				handler.post(new setTabela());
			}
		});
	}
	
	@Override
	public void onNormalize() {
		items[0] = getCurrentPapel().getDDSItemName();
		ddsConnector.addReciver(this);
		String[] fields = new String[] {
				"volume_acumulado_uma_hora",
				"volume_medio_dia",
				"volume_medio_acumulado_uma_hora",
				"volume_uma_hora",
				"volume_medio_uma_hora", 
				"preco_minimo_semana",
				"preco_minimo_mes",
				"preco_minimo_ano",
				"preco_maximo_semana",
				"preco_maximo_mes",
				"preco_maximo_ano",
				"vl_fech_ant_mes",
				"vl_fech_ant_sem",
				"vl_fech_ant_ano",
				"preco_minimo_essa_semana",
				"preco_minimo_esse_mes",
				"preco_minimo_esse_ano",
				"preco_maximo_essa_semana",
				"preco_maximo_esse_mes",
				"preco_maximo_esse_ano",
				"vl_fech_ant_esse_mes",
				"vl_fech_ant_essa_sem",
				"vl_fech_ant_esse_ano"
				};
		// A non-null stockTable marks the box as subscribed; onMinimize relies on that.
		stockTable = ddsConnector.addSubscription(items, fields);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Unsubscribes before the view leaves the window so no further updates are posted for a
		// detached box.
		onMinimize();
		super.onDetachedFromWindow();
	}

	@Override
	public void onMinimize() {
		// The null check makes repeated calls harmless, since after the first call stockTable is
		// null and the disconnect is skipped.
		if(stockTable != null){
			ddsConnector.removeReciver(this);
			ddsConnector.disconnect(stockTable.tableKey, this);
			stockTable = null;
		}
	}

	public void changePaper() {
		// Outside NORMAL nothing is subscribed, so a paper change then only takes effect on the
		// next onNormalize.
		if(currentExpandState == NORMAL){
			onMinimize();
			onNormalize();
		}
	}
	
	/**
	 * Sets the bar to current volume as a percent of the average. For example, 150 against an
	 * average of 100 gives 150. A zero or negative average is replaced by infinity, so the ratio
	 * becomes 0 for any finite current value. A negative result is clamped to 0. valorAntigo plays
	 * no part in the result.
	 */
	private void getDelta(Double valorAtual, Double media, Double valorAntigo, TwoHundredPercentPB delta){
		if(media<=0)
			media = Double.POSITIVE_INFINITY;
		Double toPercent = (valorAtual/media)*100.0;
		
		if(toPercent<0.0){
			toPercent = 0.0;
		}
		delta.setProgress(toPercent);
	}
	
	private void updateTabela(){
		if(showEstePeriodo){
			periodo1.setText("Na Sem.");
			periodo2.setText("No Mês");
			periodo3.setText("No Ano");
			minPeriodo1.setText(getCurrentPapel().preco_minimo_essa_semana,getCurrentPapel().tick_size_denominator);
			minPeriodo2.setText(getCurrentPapel().preco_minimo_esse_mes,getCurrentPapel().tick_size_denominator);
			minPeriodo3.setText(getCurrentPapel().preco_minimo_esse_ano,getCurrentPapel().tick_size_denominator);
			maxPeriodo1.setText(getCurrentPapel().preco_maximo_essa_semana,getCurrentPapel().tick_size_denominator);
			maxPeriodo2.setText(getCurrentPapel().preco_maximo_esse_mes,getCurrentPapel().tick_size_denominator);
			maxPeriodo3.setText(getCurrentPapel().preco_maximo_esse_ano,getCurrentPapel().tick_size_denominator);
			
			// A last price of zero is replaced by 1 before the returns are computed.
			Double ultimo = getCurrentPapel().preco_ultimo.doubleValue() == 0.0 ? 1:getCurrentPapel().preco_ultimo;
			// Return is (last / previous close - 1) * 100. For example, last 11 against a close of
			// 10 gives 10, shown through tickSizeFormated with "%" appended.
			Double rent1Sem = ((ultimo/getCurrentPapel().vl_fech_ant_essa_sem)-1.0)*100.0;
			Double rent1Mes = ((ultimo/getCurrentPapel().vl_fech_ant_esse_mes)-1.0)*100.0;
			Double rent1Ano = ((ultimo/getCurrentPapel().vl_fech_ant_esse_ano)-1.0)*100.0;
			rentPeriodo1.setText(getCurrentPapel().tickSizeFormated(rent1Sem)+"%");
			rentPeriodo2.setText(getCurrentPapel().tickSizeFormated(rent1Mes)+"%");
			rentPeriodo3.setText(getCurrentPapel().tickSizeFormated(rent1Ano)+"%");
		}else{
			periodo1.setText("1 Sem.");
			periodo2.setText("1 Mês");
			periodo3.setText("1 Ano");
			minPeriodo1.setText(getCurrentPapel().preco_minimo_semana,getCurrentPapel().tick_size_denominator);
			minPeriodo2.setText(getCurrentPapel().preco_minimo_mes,getCurrentPapel().tick_size_denominator);
			minPeriodo3.setText(getCurrentPapel().preco_minimo_ano,getCurrentPapel().tick_size_denominator);
			maxPeriodo1.setText(getCurrentPapel().preco_maximo_semana,getCurrentPapel().tick_size_denominator);
			maxPeriodo2.setText(getCurrentPapel().preco_maximo_mes,getCurrentPapel().tick_size_denominator);
			maxPeriodo3.setText(getCurrentPapel().preco_maximo_ano,getCurrentPapel().tick_size_denominator);
			
			Double ultimo = getCurrentPapel().preco_ultimo.doubleValue() == 0.0 ? 1:getCurrentPapel().preco_ultimo;
			Double rent1Sem = ((ultimo/getCurrentPapel().vl_fech_ant_sem)-1.0)*100.0;
			Double rent1Mes = ((ultimo/getCurrentPapel().vl_fech_ant_mes)-1.0)*100.0;
			Double rent1Ano = ((ultimo/getCurrentPapel().vl_fech_ant_ano)-1.0)*100.0;
			rentPeriodo1.setText(getCurrentPapel().tickSizeFormated(rent1Sem)+"%");
			rentPeriodo2.setText(getCurrentPapel().tickSizeFormated(rent1Mes)+"%");
			rentPeriodo3.setText(getCurrentPapel().tickSizeFormated(rent1Ano)+"%");
		}
	}
	
	/**
	 * The day bar and the accumulated-hour bar both use volume_acumulado_uma_hora as the current
	 * value, measured against different averages.
	 */
	private void updateDeltas(){
		getDelta( getCurrentPapel().volume_acumulado_uma_hora, getCurrentPapel().volume_medio_dia, volumeDiaValue, volumeDia);
		getDelta( getCurrentPapel().volume_uma_hora, getCurrentPapel().volume_medio_uma_hora, horaAtualValue, horaAtual);
		getDelta( getCurrentPapel().volume_acumulado_uma_hora, getCurrentPapel().volume_medio_acumulado_uma_hora, horaAcumuladaValue, horaAcumulada);
	}

	@Override
	public void updateLightstreamerItem(int itemPos, String itemName,
			ItemUpdate update) {
		// The VO is updated first, because updateDeltas and updateTabela read every value back
		// from getCurrentPapel.
		getCurrentPapel().updateFromDDS(update);
		
		// Each min/max view is told whether this update is the initial snapshot or a live change
		// before the redraw is posted.
		minPeriodo1.isSnapshot = update.isSnapshot();
		minPeriodo2.isSnapshot = update.isSnapshot();
		minPeriodo3.isSnapshot = update.isSnapshot();
		
		maxPeriodo1.isSnapshot = update.isSnapshot();
		maxPeriodo2.isSnapshot = update.isSnapshot();
		maxPeriodo3.isSnapshot = update.isSnapshot();
		update();
		
	}
	
	public void update(){
		handler.post(new setFields());
	}
	
	class setTabela implements Runnable{
		@Override
		public void run() {
			// The state is checked when the runnable executes, not when it was posted, so a box
			// that left NORMAL in between is not redrawn.
			if(currentExpandState == NORMAL)
				updateTabela();
		}
	}
	
	class setFields implements Runnable{

		@Override
		public void run() {
			// Refreshes both the volume bars and the table, unlike setTabela, which only redraws
			// the table after a click.
			if(currentExpandState == NORMAL){
				updateDeltas();
				updateTabela();
			}
		}
		
	}
	@Override
	public String[] getSubscribedItems() {
		return items;
	}

	/**
	 * The remaining interface members are no-ops: getName and getPapel return null, and setPapel
	 * ignores its argument.
	 */
	@Override
	public void connectionClosedDueLogout() { }

	@Override
	public String getName() { return null; }

	@Override
	public PapeisVO getPapel() { return null; }

	@Override
	public void setPapel(PapeisVO autoCompleteItemDDS) { }
}
