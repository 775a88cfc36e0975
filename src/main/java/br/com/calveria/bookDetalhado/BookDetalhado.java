/*
 * A LinearLayout that implements PapelDDS but holds no state. The getters return null, the update,
 * setter and logout methods do nothing, and both constructors only pass the context to
 * LinearLayout.
 */
package br.com.calveria.bookDetalhado;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public class BookDetalhado extends LinearLayout implements PapelDDS {

	public BookDetalhado(Context context) {
		super(context);
	}

	public String[] getSubscribedItems() {
		return null;
	}

	public String getName() {
		return null;
	}

	public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate updateInfo) {
	}

	@Override
	public void setPapel(PapeisVO mPapel) {
	}

	@Override
	public void connectionClosedDueLogout() {
	}

	public PapeisVO getPapel() {
		return null;
	}

	/**
	 * The activity and both boolean flags are accepted and dropped, so this builds the same empty
	 * layout as the one-argument constructor.
	 */
	public BookDetalhado(Context context, Activity activity, boolean modoA, boolean modoB) {
		super(context);
	}

}
