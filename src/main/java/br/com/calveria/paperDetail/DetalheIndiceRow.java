/*
 * Shows one index member as a row of stock code, its share of the index and its contribution to
 * the index change. The parent DetalheIndice creates each row with the same PapeisVO it keeps in
 * its composition list and applies streamed updates to that object. It then calls
 * updateLightstreamerItem here, which only posts a fresh text refresh.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public class DetalheIndiceRow extends LinearLayout implements PapelDDS
{
	private PapeisVO papel;
	private TextView codText;
	private TextView particText;
	private TextView resultText;
	private Context context;
	
	/**
	 * Leaves the text views unset; init must run before setPapel or an update triggers the
	 * refresh.
	 */
	public DetalheIndiceRow(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public DetalheIndiceRow(Context context, PapeisVO papel)
	{
		super(context);
		this.context = context;
		this.init(papel);
	}
	
	private LayoutInflater inflater;

	public void init(PapeisVO p)
	{
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_composicao_indice, this);
		codText = (TextView) findViewById(R.id.codText);
		particText = (TextView) findViewById(R.id.particText);
		resultText = (TextView) findViewById(R.id.resultText);
		// Contracts 8 and 17 recolor all three cells, and 17 uses a different color resource than
		// 8.
		if(ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 17){
			int color = this.getResources().getColor(R.color.guide_light_gray);
			if(ValeMobiApplication.ID_CONTRATO == 17)
				color = this.getResources().getColor(R.color.branco);
			codText.setTextColor(color);
			particText.setTextColor(color);
			resultText.setTextColor(color);
		}
		setPapel(p);
	}

	@Override
	public void setPapel(PapeisVO papel)
	{
		this.papel = papel;
		// The text is set through a posted runnable, so the views are updated on the UI thread
		// wherever setPapel is called from.
		post(new MessageRunnable());
	}

	@Override
	public PapeisVO getPapel()
	{
		return papel;
	}

	/**
	 * Contribution is participacao times variacao_dia divided by 100, with nulls counted as zero;
	 * participacao 25 and variacao_dia -2 show -0.5%.
	 */
	class MessageRunnable implements Runnable
	{
		@Override
		public void run()
		{
			codText.setText(papel.codigoPapel);
			particText.setText(PapeisVO.numeroComDigitos(papel.participacao) + "%");
			Double var = papel.variacao_dia != null ? papel.variacao_dia : 0.0;  
			Double part =  papel.participacao != null ? papel.participacao : 0.0; 
			var = var/100.0;
			part = part/100.0;
			Double result = (part*var*100.0); 
			resultText.setText( PapeisVO.numeroComDigitos(result) + "%");
		}
	}

	@Override
	public void updateLightstreamerItem(int arg0, String arg1, ItemUpdate arg2)
	{
		// Re-posts the refresh with the same object, whose values the parent has already updated.
		setPapel(papel);
	}

	@Override
	public String[] getSubscribedItems()
	{
		return new String[] { papel.getDDSItemName() };
	}
	
	@Override
	public String	getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void connectionClosedDueLogout() {
		
	}
}
