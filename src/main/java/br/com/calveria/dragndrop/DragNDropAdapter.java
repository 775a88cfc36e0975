package br.com.calveria.dragndrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;

/**
 * Rows of an editable list of papeis: the first layout of itemLayouts, with the code shown in the
 * first id of itemIDs. Drops and removals change mContent itself.
 */
public class DragNDropAdapter extends BaseAdapter implements DropListener, RemoveListener {

	private int[] mLayouts;
	private int[] mIds;
	private LayoutInflater mInflater;
	public ArrayList<PapeisVO> mContent;

	public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIDs, ArrayList<PapeisVO> content) {
		mInflater = LayoutInflater.from(context);
		mLayouts = itemLayouts;
		mIds = itemIDs;
		mContent = content;
	}

	@Override
	public int getCount() {
		return mContent.size();
	}

	@Override
	public PapeisVO getItem(int position) {
		return mContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : mInflater.inflate(mLayouts[0], parent, false);
		((TextView) row.findViewById(mIds[0])).setText(mContent.get(position).codigoPapel);
		return row;
	}

	/**
	 * Server ids of the papeis in list order, as sent in the stocks parameter.
	 */
	public String[] getContentID() {
		String[] ids = new String[mContent.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = mContent.get(i).codigoPapelServidor;
		}
		return ids;
	}

	public void onDrop(int from, int to) {
		mContent.add(to, mContent.remove(from));
		notifyDataSetChanged();
	}

	public void onRemove(int which) {
		mContent.remove(which);
		notifyDataSetChanged();
	}
}
