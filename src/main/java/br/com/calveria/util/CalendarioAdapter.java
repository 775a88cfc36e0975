/*
 * Adapter that shows a list of EventoCalendario rows, each with the event title and with a date as
 * dd/MM/yy and a time as HH:mm, both taken from the same getDataHora value. Rows are inflated from
 * row_calendario once, and their text views are kept in a ViewHolder tag so recycled views skip
 * the lookups.
 */
package br.com.calveria.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.calveria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CalendarioAdapter extends BaseAdapter {
	private List<EventoCalendario> eventos;
	private LayoutInflater inflater;
	
	public CalendarioAdapter(Context c){
		this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		eventos = new ArrayList<EventoCalendario>();
	}

	/**
	 * Returns the held list itself; changes made through it need notifyDataSetChanged before the
	 * list view shows them.
	 */
	public List<EventoCalendario> getEventos() {
		return eventos;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, then refreshes the view.
	 */
	public void setEventos(List<EventoCalendario> eventos) {
		this.eventos = eventos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return eventos.size();
	}

	@Override
	public Object getItem(int position) {
		return eventos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		
		// O Holder guarda os componentes do nosso layout para reaproveitar a view
		if (view == null) {
			view = inflater.inflate(R.layout.row_calendario, null);
			
			holder = new ViewHolder();
			holder.itemData = (TextView) view.findViewById(R.id.itemData);
			holder.itemHora = (TextView) view.findViewById(R.id.itemHora);
			holder.itemEvento = (TextView) view.findViewById(R.id.itemEevento);
			view.setTag(holder);
			
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.itemEvento.setText(this.eventos.get(position).getTitulo());
		// Both formats are created on each bind and use the device's default locale and time zone.
		SimpleDateFormat sdfData = new SimpleDateFormat("dd/MM/yy");
		SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm");
		
		holder.itemData.setText(sdfData.format(eventos.get(position).getDataHora()));
		holder.itemHora.setText(sdfHora.format(eventos.get(position).getDataHora()));
		return view;
	}

	
	class ViewHolder {
		private TextView itemData;
		private TextView itemHora;
		private TextView itemEvento;
	}

}
