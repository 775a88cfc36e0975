/*
 * Loads the sector list from SetoresMercadoXmlExterno when constructed and flattens it for a
 * dialog list. Each sector becomes a header entry, a SubSetor holding only nomeSetor, followed by
 * its sub-sectors. getView tells headers from rows by whether nomeSetor is null: headers use theme
 * colors, rows white with black text.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;

import java.util.ArrayList;
import java.util.List;

public class SetoresDialogAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	
	private SetoresMercadoXmlExterno setores;
		
	private List<SubSetor> subSetores;
	
	/**
	 * Loading runs on the calling thread when the adapter is constructed.
	 */
	public SetoresDialogAdapter(Context context) {		
		this.context = context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setores = new SetoresMercadoXmlExterno(context);
		
		setores.carregar();
		
		subSetores = new ArrayList<SubSetor>();
		
		for (Setor setor : setores.getSetores()) {
			
			// Header marker; for sectors A(a1, a2) and B(b1) the flat list is [A, a1, a2, B, b1],
			// so getCount is 5.
			SubSetor subSetor = new SubSetor();
			
			subSetor.setNomeSetor(setor.getNomeSetor());
			
			subSetores.add(subSetor);
			
			// Sub-sectors must have a null nomeSetor, or getView would style them as headers.
			for (SubSetor sub : setor.getSubSetores()) {
				subSetores.add(sub);
			}
		}
	}
	
	@Override
	public int getCount() {
		return subSetores.size();
	}

	@Override
	public SubSetor getItem(int position) {
		return subSetores.get(position);
	}

	/**
	 * Ids are positions, so they shift if the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new row is inflated only when none is recycled; the holder stored in the tag saves
		// repeated findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_dialog_setores, null);
			holder = new ViewHolder();

			holder.linhaDialog = (RelativeLayout) convertView.findViewById(R.id.linhaDialog);
			holder.nomeDialog = (TextView) convertView.findViewById(R.id.nomeDialog);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set background and text color, so a recycled view never keeps the other
		// style.
		if (subSetores.get(position).getNomeSetor() == null) {
			holder.nomeDialog.setText(subSetores.get(position).getNomeSubSetor());
			holder.linhaDialog.setBackgroundColor(Color.WHITE);
			holder.nomeDialog.setTextColor(Color.BLACK);
		} else {
			holder.nomeDialog.setText(subSetores.get(position).getNomeSetor());
			holder.linhaDialog.setBackgroundColor(context.getResources().getColor(R.color.fundoTituloSetor));
			holder.nomeDialog.setTextColor(context.getResources().getColor(R.color.textoTituloSetor));
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's views in the row's tag for reuse.
	 */
	class ViewHolder {
		
		private RelativeLayout linhaDialog;
		
		private TextView nomeDialog;
	}
}
