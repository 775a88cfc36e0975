/*
 * Runs an Android screen that pages through the user's stock lists with a view pager and a page
 * indicator. The pager, indicator, adapter, currentPosition and layoutMenu it uses come from
 * ValemobiList. The action bar gets edit, reorder and expand/collapse buttons, and tapping the
 * toolbar title opens a dialog that either jumps to a page or opens the radar or indicator
 * screens. currentPosition is shared state read by the buttons, the dialog and the inner
 * ExpandTongle, and it is clamped to the list count after onStart and after returning from list
 * editing.
 */
package br.com.calveria.activities.smartphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.trade.ListaPortifolios;
import br.com.calveria.dynamicList.DynamicList;
import br.com.calveria.lists.AddPapel;
import br.com.calveria.lists.StockAdapter;
import br.com.calveria.radar.RadarList;
import br.com.calveria.util.ExpandableDialogList;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiList;

public class StockList extends ValemobiList {

	/**
	 * Set by the first back press and cleared by a delayed task five seconds later, so only a
	 * second press inside that window leaves the screen.
	 */
	private boolean isSecondBackPress = false;
	/**
	 * Static and replaced on every onCreate, so the newest instance owns it; onDestroy checks the
	 * context so an older instance being destroyed cannot clear a newer instance's button.
	 */
	public static ExpandTongle expandButton;

	@Override
	public void updateActionBar () {
		// Re-reads the expansion state of the current page into the toggle icon, then invalidates
		// the menu layout so the new icon is drawn.
		expandButton.setIsAllExpanded();
		layoutMenu.invalidate();
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Built with currentPosition as it is at creation, so the adapter starts on the page last
		// selected.
		adapter = new StockAdapter(getApplicationContext(), getSupportFragmentManager(), currentPosition, this);

		indicator.setOnPageChangeListener(new MyPageChangeListener());
		// Must exist before the buttons are added below and before onStart's delayed task, because
		// updateActionBar dereferences it with no null check.
		expandButton = new ExpandTongle(this);
		// contract 13 only gets the reorder button
		if (ValeMobiApplication.ID_CONTRATO == 13) {
			layoutMenu.addView(reordenarLista(this));
		} else {
			layoutMenu.addView(editListas(this));
			layoutMenu.addView(reordenarLista(this));
			layoutMenu.addView(expandButton.getButton());
		}
	}

	@Override
	protected void onStop () {
		super.onStop();
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		if (expandButton != null && expandButton.context == this) {
			expandButton = null;
		}
	}

	@Override
	public void start () {
		indicator.setBackgroundColor(-13949400);
		toolbarTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				showDialog(10);
			}
		});

		// onStop drops the shared adapter: a screen coming back builds it again
		if (adapter == null)
			adapter = new StockAdapter(getApplicationContext(), getSupportFragmentManager(), currentPosition, this);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setBackgroundColor(getResources().getColor(R.color.indicator_setBackgroundColor));
		indicator.setFillColor(getResources().getColor(R.color.indicator_setFillColor));
		indicator.setStrokeColor(getResources().getColor(R.color.indicator_setStrokeColor));

		// The pager already shows page 0 after setAdapter, so it only needs moving for a non-zero
		// position.
		if (currentPosition != 0) {
			pager.setCurrentItem(currentPosition);
		}
		// A failed title lookup leaves the title blank and logs the message rather than stopping
		// start.
		try {
			toolbarTitle.setText(adapter.getTitle(currentPosition));
		}
		catch (Exception e) {
			String message = e.getLocalizedMessage();
			toolbarTitle.setText("");

			ValeLog.e("Erro", message);
		}
	}

	@Override
	protected void onStart () {
		super.onStart();

		// Runs 200 ms later and only repairs currentPosition when it points past the last list.
		// For example, with 5 lists and position 5 it becomes 4, and the pager, connection and
		// adapter are refreshed. The action bar icon is updated in every case.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run () {
				if (currentPosition >= adapter.getBaseList().getItemsSize()) {
					currentPosition = adapter.getBaseList().getItemsSize() - 1;
					pager.setCurrentItem(currentPosition);
					adapter.createConnection();
					adapter.notifyDataSetChanged();
				}
				updateActionBar();
			}
		}, 200);
	}

	private ImageButton addPaper (Context context) {
		ImageButton btn = MenuActionBarGenerate.getButton(context, R.drawable.btn_add, new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				Intent newActivity = new Intent(v.getContext(), AddPapel.class);
				Bundle bundle = new Bundle();
				bundle.putInt("currentPosition", currentPosition);
				bundle.putBoolean("isAddInStockList", true);
				newActivity.putExtras(bundle);
				newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newActivity);
			}
		});
		return btn;
	}

	private ImageButton editListas (Context context) {
		ImageButton btn = MenuActionBarGenerate.getButton(context, R.drawable.btn_editar, new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				final Intent newActivity = new Intent(v.getContext(), ListaPortifolios.class);
				newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 3 is the one onActivityResult handles to reposition the pager after
				// lists are edited.
				startActivityForResult(newActivity, 3);
			}
		});
		return btn;
	}

	private ImageButton reordenarLista (Context context) {
		ImageButton btn = MenuActionBarGenerate.getButton(context, R.drawable.btn_reordenar, new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				// Reordering needs at least one list, otherwise a toast is shown. With exactly one
				// list the index sent is always 0, whatever currentPosition holds.
				if (ValeMobiApplication.getStockList().getItems().size() > 0) {
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					final Intent newActivity = new Intent(getApplicationContext(), DragNDropListActivity.class);
					Bundle bundle = new Bundle();
					if (ValeMobiApplication.getStockList().getItems().size() == 1) {
						bundle.putInt("listPosition", 0);
					} else {
						bundle.putInt("listPosition", currentPosition);
					}
					newActivity.putExtras(bundle);
					newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(newActivity);
				} else {
					Toast.makeText(getApplicationContext(), "Nenhuma lista selecionada.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return btn;
	}

	@Override
	protected Dialog onCreateDialog (int id) {
		switch (id) {
			case 10:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

				builder1.setTitle("Selecione");
				final ExpandableListView v = new ExpandableListView(this);
				v.setAdapter(new ExpandableDialogList(this));

				// Opens the first three groups so every choice is visible without tapping a group
				// header.
				v.expandGroup(0);
				v.expandGroup(1);
				v.expandGroup(2);

				v.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick (ExpandableListView parent, View view, int groupPosition,
						int childPosition, long id) {
						// The tapped child index becomes currentPosition for every group,
						// including the radar and indicator cases, where it is also passed on as
						// the extra.
						Bundle bundle = new Bundle();
						bundle.putInt("currentPosition", childPosition);
						currentPosition = childPosition;
						switch (groupPosition) {
							case 0:
								// Group 0 only moves the pager; groups 1 and 2 start other screens
								// with the same index.
								pager.setCurrentItem(childPosition);
								removeDialog(10);
								break;
							case 1:

								pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
								final Intent newActivity = new Intent(pager.getContext(), RadarList.class);
								newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								newActivity.putExtras(bundle);
								startActivity(newActivity);
								removeDialog(10);
								break;
							case 2:

								pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
								final Intent newDynamic = new Intent(pager.getContext(), DynamicList.class);
								newDynamic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								newDynamic.putExtras(bundle);
								startActivity(newDynamic);
								removeDialog(10);
								break;
						}
						return false;
					}
				});
				builder1.setView(v);
				return builder1.create();

			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem addItem = menu.add(0, 1, 0, "Indicadores");
		addItem.setIcon(R.drawable.indicadores);
		addItem.setShortcut('0', 'a');

		// Radar is left out for contract 13, which matches the reduced toolbar built in onCreate.
		if (ValeMobiApplication.ID_CONTRATO != 13) {
			MenuItem search_item = menu.add(0, 2, 0, "Radar");
			search_item.setIcon(R.drawable.radar);
			search_item.setShortcut('1', 'r');
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		super.onOptionsItemSelected(item);
		// Menu entries always open their screen at position 0, unlike the title dialog, which
		// passes the tapped child index.
		Bundle bundle = new Bundle();
		bundle.putInt("currentPosition", 0);
		switch (item.getItemId()) {
			case 1: // indicadores

				pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				final Intent newActivity = new Intent(pager.getContext(), DynamicList.class);
				newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newActivity.putExtras(bundle);
				startActivity(newActivity);
				break;
			case 2: // radar

				pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				final Intent newSearchActivity = new Intent(pager.getContext(), RadarList.class);
				newSearchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newSearchActivity.putExtras(bundle);
				startActivity(newSearchActivity);
				break;
		}

		return false;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, final Intent data) {
		if (requestCode == 3) {
			// Runs 200 ms after returning from list editing. A returned "position" extra overrides
			// currentPosition; Bundle.getInt gives 0 when extras exist without that key.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run () {

					int tempPosition = currentPosition;

					if (data != null && data.getExtras() != null) {
						tempPosition = data.getExtras().getInt("position");
					}

					// Clamps to the last index. For example, a returned 7 with 3 lists becomes 2,
					// before the pager moves and the adapter reconnects and refreshes.
					if (tempPosition >= adapter.getBaseList().getItemsSize()) {
						tempPosition = adapter.getBaseList().getItemsSize() - 1;
					}
					currentPosition = tempPosition;
					pager.setCurrentItem(currentPosition);
					adapter.createConnection();
					adapter.notifyDataSetChanged();
				}
			}, 200);
		}
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press shakes the box view, shows a toast, and returns false without
			// calling super, so the screen stays open.
			if (!isSecondBackPress) {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				View v = findViewById(R.id.box);
				v.startAnimation(shake);
				Toast.makeText(StockList.this, "Para sair da aplicação clique novamente em voltar",
					Toast.LENGTH_SHORT).show();
				isSecondBackPress = true;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run () {
						isSecondBackPress = false;
					}
				}, 5000);
				return false;
			} else {
				// A second press within five seconds finishes this screen and sends the app back
				// to the login screen, then still falls through to super.onKeyDown.
				finish();
				ValeMobiApplication.goToLoginScreenCleaningAll(getBaseContext());
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Wraps the expand/collapse action bar button. isAllExpanded mirrors the state of the page at
	 * currentPosition, and it is read from the adapter's itemMap rather than toggled locally.
	 */
	public class ExpandTongle {

		private Context context;
		private ImageButton btn;
		private boolean isAllExpanded = false;

		ExpandTongle (Context context) {
			this.context = context;
			btn = MenuActionBarGenerate.getButton(context, getDrawable(), new View.OnClickListener() {

				@Override
				public void onClick (View v) {
					performAction(v);

				}
			});
		}

		/**
		 * Refreshes the icon from the current state before handing the button out, so a stale icon
		 * is never added to the menu.
		 */
		public ImageButton getButton () {
			btn.setImageDrawable(MenuActionBarGenerate.getDrawable(context, getDrawable()));
			return btn;
		}

		public void setContext (Context context) {
			this.context = context;
		}

		/**
		 * The icon shows what a press will do next: collapse when everything is expanded, expand
		 * otherwise.
		 */
		public int getDrawable () {
			if (isAllExpanded) { // colapsar
				return R.drawable.btn_collapse;
			} else {
				return R.drawable.btn_expand;
			}
		}

		public void setIsAllExpanded () {
			// If the current page has no entry in itemMap yet, the previous state is kept, but the
			// icon is still redrawn.
			if (adapter.itemMap.get(currentPosition) != null) {
				this.isAllExpanded = adapter.itemMap.get(currentPosition).isAllExpanded();
			}
			btn.setImageDrawable(MenuActionBarGenerate.getDrawable(context, getDrawable()));
		}

		public void performAction (View v) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// Toggling is delegated to the page at currentPosition. updateActionBar then reads its
			// new state back, so the icon follows the page rather than a local flag.
			if (adapter != null && adapter.itemMap != null && adapter.itemMap.get(currentPosition) != null) {
				adapter.itemMap.get(currentPosition).ExpandTongle(currentPosition);
				updateActionBar();
			}
		}

	}

}
