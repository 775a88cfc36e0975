// Stand-in for TSnackbar (com.androidadvance:topsnackbar, not served by the registry): a message
// bar added at the top of the given parent, with an optional action, until dismissed or its
// duration (in ms) ends. Only one bar shows at a time.
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TSnackbar {

	public static final int LENGTH_INDEFINITE = -2;

	private static TSnackbar atual;

	private final ViewGroup parent;
	private final LinearLayout view;
	private final TextView acao;
	private final int duration;

	private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
		this.parent = parent;
		this.duration = duration;
		int margem = (int) (12 * parent.getResources().getDisplayMetrics().density);
		view = new LinearLayout(parent.getContext());
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(margem, margem, margem, margem);
		view.setBackgroundColor(0xFF323232);
		TextView texto = new TextView(parent.getContext());
		texto.setId(R.id.snackbar_text);
		texto.setTextColor(Color.WHITE);
		texto.setMaxLines(2);
		texto.setText(text);
		view.addView(texto, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		acao = new TextView(parent.getContext());
		acao.setPadding(margem, 0, 0, 0);
		acao.setVisibility(View.GONE);
		view.addView(acao);
	}

	/**
	 * In this stub the given view itself must be a ViewGroup and becomes the parent. TSnackbar
	 * instead walks up from the view to find a suitable parent.
	 */
	public static TSnackbar make(View view, CharSequence text, int duration) {
		return new TSnackbar((ViewGroup) view, text, duration);
	}

	public TSnackbar setActionTextColor(int color) {
		acao.setTextColor(color);
		return this;
	}

	public TSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
		acao.setText(text);
		acao.setVisibility(View.VISIBLE);
		acao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dismiss();
			}
		});
		return this;
	}

	public View getView() {
		return view;
	}

	public void show() {
		if (atual != null)
			atual.dismiss();
		atual = this;
		parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (duration > 0)
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, duration);
	}

	public void dismiss() {
		parent.removeView(view);
		if (atual == this)
			atual = null;
	}
}
