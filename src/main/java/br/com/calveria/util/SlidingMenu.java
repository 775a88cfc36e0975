package br.com.calveria.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.smartphone.StockList;
import br.com.calveria.custody.Custody;
import br.com.calveria.interfaces.NotificationDDS;
import br.com.calveria.notification.Notification;
import br.com.calveria.notification.NotificationControl;
import br.com.calveria.ordens.Ordens;
import br.com.calveria.reportsItau.ResearchItau;
import br.com.calveria.reseach.ResearchList;
import br.com.calveria.reuters.ReutersListNews;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer content listing the app sections. It implements NotificationDDS so the unread badge on
 * the Avisos row can be updated.
 */
public class SlidingMenu extends RelativeLayout implements NotificationDDS {

	private Context context;
	private ListView listView;
	private LayoutInflater inflater;
	private NotificationControl notificationControl;
	private TextView unreadCount;
	private DrawerLayout drawerLayout;
	public SlidingMenu(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sliding_menu, this);

		listView = (ListView) findViewById(R.id.listView);
		// May be null; the attach and detach handlers check for that.
		notificationControl = ValeMobiApplication.notificationControl;
		SlidingMenuAdapter slidingMenuAdapter = new SlidingMenuAdapter();
		listView.setAdapter(slidingMenuAdapter);
	}
	
	private void closeDrawers(){
		if(drawerLayout != null){
			drawerLayout.closeDrawers();
		}
	}

	/**
	 * One menu entry: its label, an icon resolved once from the resource id, and its action.
	 */
	public class SlidingMenuItem {
		private String nome;
		private Drawable icon;
		private OnClickListener onClickListener;

		public SlidingMenuItem(String nome, Integer icon,
				OnClickListener onClickListener) {
			this.nome = nome;
			this.icon = ResourcesCompat.getDrawable(getResources(), icon, null);
			this.onClickListener = onClickListener;
		}

		public String getNome() {
			return nome;
		}

		public Drawable getIcon() {
			return icon;
		}

		public OnClickListener getOnClickListener() {
			return onClickListener;
		}
	}

	public class SlidingMenuAdapter extends BaseAdapter {

		private List<SlidingMenuItem> items = new ArrayList<SlidingMenuItem>();

		/**
		 * Entries are built once, when the adapter is created, from the ValeMobiApplication flags
		 * at that moment. Later changes to those flags do not alter the list.
		 */
		public SlidingMenuAdapter() {
			items.add(new SlidingMenuItem("Listas",
					R.drawable.menu_listas,
					new OnClickListener() {
						public void onClick(View v) {
							v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							Intent it = new Intent(context,
									StockList.class);
							// FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context.
							// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance and finishes the
							// activities above it.
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(it);
						}
					}));

			items.add(new SlidingMenuItem("Avisos",
					 R.drawable.btn_notificacao, 
					new OnClickListener() {
						public void onClick(View v) {
							v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							Intent it = new Intent(context,
									Notification.class);
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(it);
						}
					}));
			// menu entries depend on the contract id
			if (ValeMobiApplication.hasAccounts
					&& ValeMobiApplication.ID_CONTRATO != 12) {
				items.add(new SlidingMenuItem("Ordens",
						R.drawable.menu_ordens,
						new OnClickListener() {
							public void onClick(View v) {
								v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
								Intent it = new Intent(context,
										Ordens.class);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(it);
							}
						}));
			}
			if (ValeMobiApplication.ID_CONTRATO == 5
					|| ValeMobiApplication.ID_CONTRATO == 7) {
				items.add(new SlidingMenuItem("Posição",
						R.drawable.menu_posicao,
						new OnClickListener() {
							public void onClick(View v) {
								v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
								Intent it = new Intent(context,
										Custody.class);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(it);
							}
						}));
			}
			if (ValeMobiApplication.ID_CONTRATO == 7) {
				items.add(new SlidingMenuItem("Relatórios",
						R.drawable.menu_relatorios,
						new OnClickListener() {
							public void onClick(View v) {
								v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
								Intent it = new Intent(context,
										ResearchItau.class);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(it);
							}
						}));
				items.add(new SlidingMenuItem("Notícias Reuters", R.drawable.menu_reuters_flat, new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						Intent it = new Intent(context,
								ReutersListNews.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(it);
					}
				}));
			}

			if (ValeMobiApplication.ID_CONTRATO == 12) {
				items.add(new SlidingMenuItem("Reseach", R.drawable.menu_relatorios, new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						Intent it = new Intent(context, ResearchList.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(it);
					}
				}));

			}

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SlidingMenuItem getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			// A new row is inflated on every call; the recycled view is never reused.
			RelativeLayout view2 = (RelativeLayout) inflater.inflate(
					R.layout.sliding_menu_item, viewGroup, false);

			TextView nome = (TextView) view2.findViewById(R.id.menuItemText);
			ImageView icon = (ImageView) view2.findViewById(R.id.menuItemIcon);

			final SlidingMenuItem item = getItem(pos);
			// unreadCount always points at the most recently bound Avisos row. Hiding it here
			// before rebinding means a stale row does not keep showing the badge.
			if(unreadCount != null){
				unreadCount.setVisibility(View.GONE);
			}
			
			// the "Avisos" entry shows the unread notifications badge
			if(item.getNome() == "Avisos"){
				unreadCount = (TextView) view2.findViewById(R.id.unreadCount);
				GradientDrawable gradientDrawableAlert = new GradientDrawable(
						GradientDrawable.Orientation.LEFT_RIGHT,
						new int[] { Color.RED, Color.RED });
				gradientDrawableAlert.setCornerRadius(10.0F);
				
				gradientDrawableAlert.setStroke(2, Color.BLACK);
				gradientDrawableAlert.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				unreadCount.setBackground(gradientDrawableAlert);
				unreadCount.invalidate();
			}
			
			nome.setText(item.getNome());
			icon.setImageDrawable(item.getIcon());

			view2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The drawer starts closing first, and the entry's action runs 150 ms later.
					closeDrawers();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							item.getOnClickListener().onClick(v);
						}
					}, 150);
				}
			});

			return view2;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		ValeLog.i("Attachando menu", "Inicio");
		super.onAttachedToWindow();
		// Receives notification updates only while attached, and asks for the current unread count
		// right away.
		if (notificationControl != null) {
			notificationControl.addReciver(this);
			notificationControl.getUnreadNotifications();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		ValeLog.i("Desatachando menu", "Fim");

		super.onDetachedFromWindow();
		if (notificationControl != null)
			notificationControl.removeReciver(this);
	}

	@Override
	public void updateNotifications() {
		// Does nothing until an Avisos row has been bound.
		if (unreadCount != null) {
			unreadCount.setTextColor(Color.WHITE);
			// The count is padded with two spaces on each side. A count of zero makes the badge
			// INVISIBLE, so it keeps its layout space.
			unreadCount.setText("  "
					+ notificationControl.getUnreadCount().toString() + "  ");
			unreadCount
					.setVisibility(notificationControl.getUnreadCount() > 0 ? View.VISIBLE
							: View.INVISIBLE);

		}
	}
	@Override
	public void updateLightstreamerItem(int position, String item,
			ItemUpdate iu) {

	}
	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}
	/**
	 * Optional. Without it, entries still run their action after the delay, but no drawer is
	 * closed.
	 */
	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}
}
