// Stand-in for the QuickAction library's QuickAction (never published), in the customised form
// the app calls: a popup below the anchor with one button per action, the current one showing its
// selected icon. A click closes the popup and tells the listener.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

	private final Context context;
	private final LinearLayout trilha;
	private final PopupWindow janela;
	private final List<ActionItem> acoes = new ArrayList<>();
	private OnActionItemClickListener listener;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context) {
		this.context = context;
		trilha = new LinearLayout(context);
		janela = new PopupWindow(trilha, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		janela.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		janela.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem action) {
		final int pos = acoes.size();
		acoes.add(action);
		ImageView botao = new ImageView(context);
		botao.setContentDescription(action.title);
		botao.setImageDrawable(action.icon);
		botao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				janela.dismiss();
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, action.actionId);
			}
		});
		trilha.addView(botao);
	}

	/** Marks the action at pos as the current one before the popup is first shown. */
	public void setInitAction(int pos) {
		setCurrentAction(pos);
	}

	public void setCurrentAction(int pos) {
		for (int i = 0; i < acoes.size(); i++)
			((ImageView) trilha.getChildAt(i)).setImageDrawable(i == pos ? acoes.get(i).iconSelected : acoes.get(i).icon);
	}

	public ActionItem getActionItem(int pos) {
		return acoes.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		janela.showAsDropDown(anchor);
	}
}
