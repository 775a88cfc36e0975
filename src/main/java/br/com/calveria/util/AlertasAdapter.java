/*
 * Supplies alert rows to a list view from a list of AlertasBean items. getView reuses row views
 * through a ViewHolder and fills each row's texts. It formats the value through a shared PapeisVO
 * and the creation date as dd/MM/yy HH:mm, then colours the row by status code. The cancel button
 * calls clicarBotaoCancelar, which does nothing here, so a subclass supplies the action.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.vo.PapeisVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AlertasAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<AlertasBean> alertas;
	
	/**
	 * Static, so one instance serves every adapter; each constructor sets its
	 * tick_size_denominator to 2 before any value is formatted.
	 */
	private static PapeisVO papel = new PapeisVO();

	public AlertasAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		alertas = new ArrayList<AlertasBean>();
		papel.tick_size_denominator = 2;
	}

	public List<AlertasBean> getAlertas() {
		return alertas;
	}

	/**
	 * Stores the caller's list itself, and notifyDataSetChanged makes the list view redraw from
	 * it.
	 */
	public void setAlertas(List<AlertasBean> alertas) {
		this.alertas = alertas;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return alertas.size();
	}

	@Override
	public Object getItem(int position) {

		return alertas.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions, so an alert's id changes when the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {

		ViewHolder holder;

		// A null view means there is no recycled row. The holder is created once and stored in the
		// tag, so reused rows skip the findViewById lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.row_alerta, null);
			holder = new ViewHolder();

			holder.linha = (LinearLayout) view.findViewById(R.id.linhaAlerta);
			holder.codigoPapel = (TextView) view.findViewById(R.id.codigoPapel);
			holder.origem = (TextView) view.findViewById(R.id.origem);
			holder.situacao = (TextView) view.findViewById(R.id.situacao);
			holder.tipoAlerta = (TextView) view.findViewById(R.id.tipoAlerta);
			holder.condicao = (TextView) view.findViewById(R.id.condicao);
			holder.umaVez = (TextView) view.findViewById(R.id.umaVez);
			holder.valor = (TextView) view.findViewById(R.id.valor);
			holder.dataCriacao = (TextView) view.findViewById(R.id.dataCriacao);
			holder.botao = (Button) view.findViewById(R.id.botao);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.codigoPapel.setText(alertas.get(pos).getPapel());
		holder.origem.setText(alertas.get(pos).getOrigem());
		holder.situacao.setText(alertas.get(pos).getStatus());
		holder.tipoAlerta.setText(alertas.get(pos).getTipo());
		holder.umaVez.setText(alertas.get(pos).getUmaVez());
		holder.condicao.setText(alertas.get(pos).getCondicao());
		holder.valor.setText(papel.tickSizeFormated(alertas.get(pos).getValor()));
		// A new formatter is made on each call; SimpleDateFormat uses the device's default time
		// zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
		holder.dataCriacao.setText(sdf.format(alertas.get(pos).getDtCriacao()));
		// The listener is set on every bind, so a recycled row's button acts on the alert now at
		// pos, not on the one it showed before.
		holder.botao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clicarBotaoCancelar(alertas.get(pos));
			}
		});
		
		// ACTIVE rows are amber and keep the cancel button, COMPLETED rows are blue, and any other
		// code is red. Each branch sets both the button's visibility and the colour, because a
		// recycled row keeps whatever the previous item set.
		if(alertas.get(pos).getCodigoStatus().equals("ACTIVE")){ //ativos
			
			holder.linha.setBackgroundColor(Color.rgb(255, 192, 0));
			holder.botao.setVisibility(View.VISIBLE);
			
		}else{ //expirados ou concluídos
			
			holder.botao.setVisibility(View.GONE);
			
			if(alertas.get(pos).getCodigoStatus().equals("COMPLETED")){ //concluídos
				
				holder.linha.setBackgroundColor(Color.rgb(10, 78, 139));
				
			}else{ //expirados
				
				holder.linha.setBackgroundColor(Color.rgb(180, 0, 0));
				
			}
			
		}
		
		return view;
	}
	
	
	/**
	 * Does nothing here; override it to act on the alert whose cancel button was pressed.
	 */
	public void clicarBotaoCancelar(AlertasBean alerta){}
	
	class ViewHolder {
		private LinearLayout linha;
		private TextView codigoPapel;
		private TextView origem;
		private TextView situacao;
		private TextView tipoAlerta;
		private TextView condicao;
		private TextView umaVez;
		private TextView valor;
		private TextView dataCriacao;
		private Button botao;
	}
}
