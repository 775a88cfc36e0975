/*
 * Shows one streamed list row: the row is tied to an item by two indices, selectedList and
 * selectedIndex, and reads its current PapeisVO fresh from the application's lists on each call.
 * The two-argument constructor picks a layout by tablet flag and ID_CONTRATO, registers with the
 * DDS connector and the orders control, and wires the click handlers. Streaming updates enter
 * through updateLightstreamerItem and editPapel, which post MessageRunnable tasks to the handler
 * for each changed field. updateCellColor flashes a field and schedules a reset after 800 ms,
 * which is tracked in fadeMap so a newer flash cancels the older reset. Order events go through
 * updateOrdem to OrderRunnable, which paints the open-order badge, and onDetachedFromWindow undoes
 * both registrations.
 */
package br.com.calveria.lists;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.smartphone.StockList;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.OrdemDDS;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.ordens.Ordens;
import br.com.calveria.ordens.OrdersControl;
import br.com.calveria.util.GoneAnimation;
import br.com.calveria.util.TwoHundredPercentPB;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.BasicListItemVO;
import br.com.calveria.vo.OrdemVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements both receiver interfaces so one row can register with DDSConnector for quotes and
 * with OrdersControl for order counts; no item data is cached here, everything goes through
 * getCurrentPapel.
 */
public class BasicListRow extends LinearLayout implements PapelDDS, OrdemDDS {
	public String itemName;
	/**
	 * Row position passed, together with StockList.currentPosition, to
	 * BasicListAdapter.setPapelExpandPreference when the expand state toggles.
	 */
	public int position;
	/**
	 * Created only by the two-argument constructor on the constructing thread; every view change
	 * triggered by a streaming update is posted through it rather than applied directly.
	 */
	public Handler handler;
	/**
	 * Index into the current list's papeis, clamped and written back by getCurrentPapel when the
	 * list shrinks.
	 */
	protected int selectedIndex = 0;
	/**
	 * Index into getList().getItems(); getCurrentList clamps it on read but never writes the
	 * clamped value back.
	 */
	protected int selectedList = 0;
	/**
	 * These two flags choose the source in getList: isDynamic is checked first, then isRadar, and
	 * with both false the stock list is used.
	 */
	protected boolean isDynamic = false;
	protected boolean isRadar = false;

	protected TextView txtViewCountOrder;
	protected TextView papelIdView;
	protected ImageView papelArrow;
	protected TwoHundredPercentPB papelProgressBarView;
	protected TwoHundredPercentPB papelProgressBarView2;
	protected TextView papelPrecoView;
	protected TextView papelPercentView;
	protected TextView papeTimeLastUpdateView;
	protected TextView papelSellValueView;
	protected TextView papelBuyValueView;
	protected LinearLayout row;
	protected RelativeLayout linha;
	protected ImageView iconStatus;

	protected TextView papelNomeView;
	protected TextView papelAbertura;
	protected TextView papelVomuleTradedValueView;
	protected TextView papelTradesValueView;
	protected TextView papelMaximo;
	protected TextView papelMinimo;
	protected ImageView expandimage;
	protected LinearLayout cellBottomRow;

	/**
	 * Per view, the most recent pending colour-reset task, so a new flash can disable the older
	 * reset before queuing its own.
	 */
	public HashMap<View, ColorRunnable> fadeMap;

	private LayoutInflater inflater;
	private OrdersControl ordensControl;
	private DDSConnector ddsConnector;
	private Context context;
	/**
	 * Last update received; stored before editPapel runs.
	 */
	protected ItemUpdate currentUpdate;

	/**
	 * Inflates nothing and registers nothing; handler, fadeMap and every view field stay null.
	 */
	public BasicListRow(Context context) {
		super(context);
	}

	/**
	 * Order matters here: ordensControl, handler and txtViewCountOrder must all be set before
	 * updateOrdem at the end of the badge setup, because it queries the control and posts into the
	 * handler.
	 */
	public BasicListRow(Context context, int index, int list) {
		super(context);
		this.ordensControl = ValeMobiApplication.ordensControl;
		this.selectedIndex = index;
		this.selectedList = list;
		this.context = context;
		this.ddsConnector = ValeMobiApplication.ddsConnector;
		// Paired with removeReciver in onDetachedFromWindow.
		this.ddsConnector.addReciver(this);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Tablets always get the tablet layout whatever ID_CONTRATO is; on phones, 8 and 15 share
		// the guide layout and 15 also hides the separator and left indicator.
		if (ValeMobiApplication.isTablet) {
			inflater.inflate(R.layout.cellistapapeisnova_tablet, this);
		} else {
			if (ValeMobiApplication.ID_CONTRATO == 8)
				inflater.inflate(R.layout.cellistapapeisguide, this);
			else if (ValeMobiApplication.ID_CONTRATO == 15) {
				inflater.inflate(R.layout.cellistapapeisguide, this);
				TextView separadorGUIDE = (TextView) findViewById(R.id.txtSeparador);
				separadorGUIDE.setVisibility(View.INVISIBLE);
				TextView indicadorVerticalGuide = (TextView) findViewById(R.id.leftIndicator);
				indicadorVerticalGuide.setVisibility(View.INVISIBLE);
			} else
				inflater.inflate(R.layout.cellistapapeisnova, this);
		}

		this.handler = new Handler();
		this.fadeMap = new HashMap<View, ColorRunnable>();

		// Alias of this row, used as the target view of the row-level GoneAnimation in the expand
		// listener.
		row = this;

		txtViewCountOrder = (TextView) findViewById(R.id.txtViewCountOrder);

		// Tapping the order badge opens the Ordens activity.
		txtViewCountOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				Intent intent = new Intent(BasicListRow.this.context, Ordens.class);
				BasicListRow.this.context.startActivity(intent);
			}
		});

		// Registration that makes setOrdem and setOrdemList refresh the badge.
		ordensControl.addReciver(this);
		txtViewCountOrder.setBackgroundResource(R.drawable.tags_rounded_corners);
		// The count is read now but painted only when the handler runs the posted OrderRunnable.
		updateOrdem();

		papelIdView = (TextView) findViewById(R.id.paperId);
		papelPrecoView = (TextView) findViewById(R.id.paperPreco);
		papelPercentView = (TextView) findViewById(R.id.paperPercent);
		papelArrow = (ImageView) findViewById(R.id.paperArrow);
		papeTimeLastUpdateView = (TextView) findViewById(R.id.paperTimeLastUpdate);
		papelTradesValueView = (TextView) findViewById(R.id.paperTradesValue);
		papelVomuleTradedValueView = (TextView) findViewById(R.id.paperVolumeTradedValue);
		papelProgressBarView = (TwoHundredPercentPB) findViewById(R.id.paperProgBar);
		papelProgressBarView2 = (TwoHundredPercentPB) findViewById(R.id.paperProgBar2);
		papelBuyValueView = (TextView) findViewById(R.id.paperBuyValue);
		papelSellValueView = (TextView) findViewById(R.id.paperSellValue);
		linha = (RelativeLayout) findViewById(R.id.relativeLayout1);
		// When ID_CONTRATO is 8 or 15 these are looked up here; on a tablet the block below looks
		// up the same ids again.
		if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15) {
			iconStatus = (ImageView) findViewById(R.id.iconStatus);
			papelMinimo = (TextView) findViewById(R.id.paperMinimo);
			papelMaximo = (TextView) findViewById(R.id.paperMaximo);
		}

		// Tablets bind opening, minimum, maximum and status views; phones bind the expand arrow,
		// full name and bottom row instead.
		if (ValeMobiApplication.isTablet) {
			papelAbertura = (TextView) findViewById(R.id.paperAbertura);
			papelMinimo = (TextView) findViewById(R.id.paperMinimo);
			papelMaximo = (TextView) findViewById(R.id.paperMaximo);
			iconStatus = (ImageView) findViewById(R.id.iconStatus);

		} else {
			expandimage = (ImageView) findViewById(R.id.expandimage);
			papelNomeView = (TextView) findViewById(R.id.paperFullName);
			cellBottomRow = (LinearLayout) findViewById(R.id.cellBottomRow);

			// Toggles the expand flag stored on the current PapeisVO: collapsing runs
			// GoneAnimation from 1.0F to 0.0F with a true flag on the five detail views, while
			// expanding makes them VISIBLE first, because Android does not draw an animation on a
			// view that is not visible.
			OnClickListener expandListner = new OnClickListener() {
				@Override
				public void onClick(View v) {
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					if (getCurrentPapel().expand) {
						getCurrentPapel().expand = false;
						papelNomeView.startAnimation(new GoneAnimation(1.0F, 1.0F, 1.0F, 0.0F, 200, papelNomeView, true));
						cellBottomRow.startAnimation(new GoneAnimation(1.0F, 1.0F, 1.0F, 0.0F, 200, cellBottomRow, true));
						papeTimeLastUpdateView.startAnimation(new GoneAnimation(1.0F, 1.0F, 1.0F, 0.0F, 200, papeTimeLastUpdateView, true));
						papelProgressBarView.startAnimation(new GoneAnimation(1.0F, 1.0F, 1.0F, 0.0F, 200, papelProgressBarView, true));
						papelProgressBarView2.startAnimation(new GoneAnimation(1.0F, 1.0F, 1.0F, 0.0F, 200, papelProgressBarView2, true));
						BasicListRow.this.startAnimation(new GoneAnimation(1.0F, 1.0F, 1.0F, 0.0F, 200, row, false));
						BasicListRow.this.expandimage.setImageResource(R.drawable.collapsed_item);
					} else {
						getCurrentPapel().expand = true;

						papelNomeView.setVisibility(View.VISIBLE);
						cellBottomRow.setVisibility(View.VISIBLE);
						papeTimeLastUpdateView.setVisibility(View.VISIBLE);
						papelProgressBarView.setVisibility(View.VISIBLE);
						papelProgressBarView2.setVisibility(View.VISIBLE);
						BasicListRow.this.invalidate();

						papelNomeView.startAnimation(new GoneAnimation(1.0F, 1.0F, 0.0F, 1.0F, 200, papelNomeView, false));
						cellBottomRow.startAnimation(new GoneAnimation(1.0F, 1.0F, 0.0F, 1.0F, 200, cellBottomRow, false));
						papeTimeLastUpdateView.startAnimation(new GoneAnimation(1.0F, 1.0F, 0.0F, 1.0F, 200, papeTimeLastUpdateView, false));
						papelProgressBarView.startAnimation(new GoneAnimation(1.0F, 1.0F, 0.0F, 1.0F, 200, papelProgressBarView, false));
						papelProgressBarView2.startAnimation(new GoneAnimation(1.0F, 1.0F, 0.0F, 1.0F, 200, papelProgressBarView2, false));
						BasicListRow.this.startAnimation(new GoneAnimation(1.0F, 1.0F, 1.0F, 0.0F, 200, row, false));
						BasicListRow.this.expandimage.setImageResource(R.drawable.expanded_item);
					}

					// Saves the new flag under the current list position and this row's position.
					BasicListAdapter.setPapelExpandPreference(StockList.currentPosition, BasicListRow.this.position, getCurrentPapel().expand, context);
					BasicListRow.this.invalidate();
				}
			};
			// Only layouts other than 8 and 15 get the listener, so on those layouts the views are
			// bound but tapping them does nothing.
			if (ValeMobiApplication.ID_CONTRATO != 8 && ValeMobiApplication.ID_CONTRATO != 15) {
				papelIdView.setOnClickListener(expandListner);
				expandimage.setOnClickListener(expandListner);
			}
		}

	}

	/**
	 * Both order callbacks ignore their argument and recount from OrdersControl.
	 */
	@Override
	public void setOrdem(OrdemVO ordem) {
		updateOrdem();
	}

	@Override
	public void setOrdemList(ArrayList<OrdemVO> ordens) {
		updateOrdem();
	}

	/**
	 * Returns the code of the current item, or that of a fresh PapeisVO when the list is empty.
	 */
	@Override
	public String toString() {
		return getCurrentPapel().codigoPapel;
	}

	/**
	 * Handles an update only when its item name equals the current item's DDS name; otherwise
	 * names starting with ORDEM.PAI refresh the badge. Every text comes from tmpPapel's fields and
	 * formatters rather than from the update, and each field has its own try so one failure does
	 * not skip the rest.
	 */
	private void editPapel(ItemUpdate itemUpadte) {
		PapeisVO tmpPapel = getCurrentPapel();
		if (tmpPapel.getDDSItemName().equals(itemUpadte.getItemName()) && tmpPapel != null) {
			// editando linha do papel selecionado
			try {
				if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15) {
				} else {
					// On tablets the row that matches ValeMobiApplication.currentPapelVO gets the
					// black selector; every other row gets the normal selector.
					if (ValeMobiApplication.isTablet && tmpPapel.codigoPapelServidor.equals(ValeMobiApplication.currentPapelVO.codigoPapelServidor)) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								BasicListRow.this.linha.setBackgroundDrawable(BasicListRow.this.getResources().getDrawable(R.drawable.list_selector_black));
							}
						}, 0L);
					} else {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								BasicListRow.this.linha.setBackgroundDrawable(BasicListRow.this.getResources().getDrawable(R.drawable.list_selector));
							}
						}, 0L);
					}
				}
			} catch (Exception e1) {
			}

			try {
				// A delta of 0.0 still flashes, but with the neutral book colours.
				if (itemUpadte.isValueChanged("hora_ultimo")) {
					handler.postDelayed(this.new MessageRunnable(tmpPapel.hora_ultimo, papeTimeLastUpdateView), 0L);
					updateCellColor(papeTimeLastUpdateView, 0.0);
				}
			} catch (Exception e) {
			}

			try {
				if (itemUpadte.isValueChanged("volume")) {
					handler.postDelayed(this.new MessageRunnable(tmpPapel.volumeFormated(), papelVomuleTradedValueView), 0);

					// Flashes only when the text currently shown differs from the new formatted
					// volume.
					if (!papelVomuleTradedValueView.getText().toString().equals(tmpPapel.volumeFormated()))
						updateCellColor(papelVomuleTradedValueView, 0.0);
				}
			} catch (Exception e) {
			}

			try {
				// A change in either the first buy price or the first buy quantity redraws the buy
				// text; tablets use the complete format.
				if (itemUpadte.isValueChanged("compra_valor1") || itemUpadte.isValueChanged("compra_qtde1")) {
					if (ValeMobiApplication.isTablet)
						handler.postDelayed(this.new MessageRunnable(tmpPapel.compraFormatedCompleta(), papelBuyValueView), 0L);
					else
						handler.postDelayed(this.new MessageRunnable(tmpPapel.compraFormated(), papelBuyValueView), 0L);
				}
			} catch (Exception e) {
			}
			try {
				if (itemUpadte.isValueChanged("venda_valor1") || itemUpadte.isValueChanged("venda_qtde1")) {
					if (ValeMobiApplication.isTablet)
						handler.postDelayed(this.new MessageRunnable(tmpPapel.vendaFormatedCompleta(), papelSellValueView), 0L);
					else
						handler.postDelayed(this.new MessageRunnable(tmpPapel.vendaFormated(), papelSellValueView), 0L);
				}
			} catch (Exception e) {
			}
			try {
				if (itemUpadte.isValueChanged("qtde_negocios")) {
					handler.postDelayed(this.new MessageRunnable(tmpPapel.qtdeVolumeFormated(), papelTradesValueView), 0L);
					updateCellColor(papelTradesValueView, 0.0);
				}
			} catch (Exception e) {
			}
			try {
				if (itemUpadte.isValueChanged("variacao_dia")) {
					handler.postDelayed(this.new MessageRunnable(tmpPapel.variacao_diaFormated(), papelPercentView), 0L);
					// An old value of 0.0 is treated as unset and seeded with the current value.
					// For example, with old 1.5 and an update value of "2.0", the delta is 0.5 and
					// the rise colours flash; afterwards old becomes the current variacao_dia.
					if (tmpPapel.oldVariacao_dia == 0.0)
						tmpPapel.oldVariacao_dia = tmpPapel.variacao_dia;
					changeRedBlueFieldValue("variacao_dia", papelPercentView, itemUpadte, tmpPapel.oldVariacao_dia);
					tmpPapel.oldVariacao_dia = tmpPapel.variacao_dia;
				}
			} catch (Exception e) {
			}
			try {
				if (itemUpadte.isValueChanged("preco_ultimo")) {
					// Same seeding and delta rule as variacao_dia, applied to the last price.
					handler.postDelayed(this.new MessageRunnable(tmpPapel.precoFormated(), papelPrecoView), 0L);
					if (tmpPapel.oldPreco_ultimo == 0.0)
						tmpPapel.oldPreco_ultimo = tmpPapel.preco_ultimo;
					changeRedBlueFieldValue("preco_ultimo", papelPrecoView, itemUpadte, tmpPapel.oldPreco_ultimo);
					tmpPapel.oldPreco_ultimo = tmpPapel.preco_ultimo;
				}
			} catch (Exception e) {
			}
			// Phones refresh the full name; tablets refresh opening, minimum and maximum as raw
			// String.valueOf doubles, plus the status icon.
			if (!ValeMobiApplication.isTablet) {
				try {
					if (itemUpadte.isValueChanged("nome")) {
						handler.postDelayed(this.new MessageRunnable(tmpPapel.nomePapel, papelNomeView), 0L);
					}
				} catch (Exception e) {
				}
			} else {
				try {
					if (itemUpadte.isValueChanged("preco_abertura")) {
						handler.postDelayed(this.new MessageRunnable(String.valueOf(tmpPapel.preco_abertura), papelAbertura), 0L);
					}
				} catch (Exception e) {
				}
				try {
					if (itemUpadte.isValueChanged("preco_minimo")) {
						handler.postDelayed(this.new MessageRunnable(String.valueOf(tmpPapel.preco_minimo), papelMinimo), 0L);
					}
				} catch (Exception e) {
				}
				try {
					if (itemUpadte.isValueChanged("preco_maximo")) {
						handler.postDelayed(this.new MessageRunnable(String.valueOf(tmpPapel.preco_maximo), papelMaximo), 0L);
					}
				} catch (Exception e) {
				}
				// The status icon depends on situacao, negociacao or volume, so a change in any of
				// the three refreshes it.
				if (itemUpadte.isValueChanged("situacao") || itemUpadte.isValueChanged("negociacao") || itemUpadte.isValueChanged("volume")) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								iconStatus.setImageResource(tmpPapel.getIconStatus());
							} catch (Exception e) {
							}
						}
					});
				}
			}

			// Runs on every matching update whatever fields changed: the arrow is hidden when
			// variacao_dia is exactly 0.0, and both progress bars take their indices truncated to
			// int.
			try {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (tmpPapel.variacao_dia == 0.0)
							papelArrow.setVisibility(View.INVISIBLE);
						else {
							papelArrow.setVisibility(View.VISIBLE);
							papelArrow.setImageResource(tmpPapel.getArrow());
						}
						papelProgressBarView.setProgress((int) tmpPapel.getDeltaVolumeIndice());
						papelProgressBarView2.setProgress((int) tmpPapel.getDeltaVolumeHoraIndice());
					}
				}, 0L);
			} catch (Exception e1) {
			}

			// GUIDE
			if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15) {
				// Layouts for 8 and 15 also refresh minimum and maximum, then recolour through
				// updateGuideFields on the handler.
				try {
					if (itemUpadte.isValueChanged("preco_minimo")) {
						handler.postDelayed(this.new MessageRunnable(String.valueOf(tmpPapel.preco_minimo), papelMinimo), 0L);
					}
				} catch (Exception e) {
				}
				try {
					if (itemUpadte.isValueChanged("preco_maximo")) {
						handler.postDelayed(this.new MessageRunnable(String.valueOf(tmpPapel.preco_maximo), papelMaximo), 0L);
					}
				} catch (Exception e) {
				}

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateGuideFields();
					}
				}, 0L);
			}
		} else if (itemUpadte.getItemName().startsWith("ORDEM.PAI")) {
			// Reached only when the update is not for this row's own item.
			updateOrdem();
		}
	}

	/**
	 * Maps the current arrow drawable to the percent text colour and the left indicator colour.
	 * Zero variation or an unknown arrow hides the indicator. On 15 it is first set INVISIBLE, and
	 * the colour branches only change its background, so it stays hidden there.
	 */
	public void updateGuideFields() {
		iconStatus.setImageResource(this.getCurrentPapel().getIconStatus());
		TextView indicadorVerticalGuide = (TextView) findViewById(R.id.leftIndicator);

		if (ValeMobiApplication.ID_CONTRATO == 8)
			indicadorVerticalGuide.setVisibility(View.VISIBLE);
		else
			indicadorVerticalGuide.setVisibility(View.INVISIBLE);

		int currenArrow = this.getCurrentPapel().getArrow();
		if (this.getCurrentPapel().variacao_dia == 0.0) {
			papelPercentView.setTextColor(getResources().getColor(R.color.guide_papel_cor_padrao));
			indicadorVerticalGuide.setVisibility(View.INVISIBLE);
		} else if (currenArrow == R.drawable.seta_vermelho) {
			papelPercentView.setTextColor(getResources().getColor(R.color.guide_papel_cor_descendo));
			indicadorVerticalGuide.setBackgroundColor(getResources().getColor(R.color.guide_papel_cor_descendo));
		} else if (currenArrow == R.drawable.seta_amarelo) {
			papelPercentView.setTextColor(getResources().getColor(R.color.guide_papel_cor_descendo));
			indicadorVerticalGuide.setBackgroundColor(getResources().getColor(R.color.guide_papel_cor_descendo_pouco));
		} else if (currenArrow == R.drawable.seta_verde) {
			papelPercentView.setTextColor(getResources().getColor(R.color.guide_papel_cor_subindo));
			indicadorVerticalGuide.setBackgroundColor(getResources().getColor(R.color.guide_papel_cor_subindo));
		} else if (currenArrow == R.drawable.seta_azul) {
			papelPercentView.setTextColor(getResources().getColor(R.color.guide_papel_cor_subindo));
			indicadorVerticalGuide.setBackgroundColor(getResources().getColor(R.color.guide_papel_cor_subindo_pouco));
		} else {
			papelPercentView.setTextColor(getResources().getColor(R.color.guide_papel_cor_padrao));
			indicadorVerticalGuide.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Builds a two-slot count, buy first then sell. If the query throws, both slots become 0 and
	 * the error is logged. The finally block still posts the badge task, except when ID_CONTRATO
	 * is 8 or 15.
	 */
	public void updateOrdem() {
		// Preallocated so the catch block has slots to zero; on success it is replaced by the
		// returned array.
		Integer[] count = new Integer[2];
		try {
			count = ordensControl.getOpenOrdersForStock(this.getCurrentPapel().codigoPapel);
		} catch (Exception ex) {
			count[0] = 0;
			count[1] = 0;
			ValeLog.e("Count Order: ", ex.getMessage());
		} finally {
			if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15) {
			} else
				handler.postDelayed(new OrderRunnable(this.getCurrentPapel().codigoPapel, count, txtViewCountOrder), 0);
		}
	}

	/**
	 * Paints the badge from the buy and sell counts; it must run on the handler because it touches
	 * views.
	 */
	public class OrderRunnable implements Runnable {
		private Integer[] count;
		private TextView view;
		private String cdStock;

		public OrderRunnable(String cdStock, Integer[] count, TextView view) {
			this.cdStock = cdStock;
			this.count = count;
			this.view = view;
		}

		@Override
		public void run() {
			int colors[] = new int[2];
			GradientDrawable gd;

			Integer countBuy = count[0];
			Integer countSell = count[1];

			// For example, 2 buys and 1 sell show " 3 " over a buy-to-sell gradient; 2 buys and 0
			// sells give a solid buy colour; 0 and 0 hide the badge with both colours 0.
			Integer openOrdersCount = countBuy + countSell;

			if (openOrdersCount > 0) {
				view.setVisibility(View.VISIBLE);
				view.setText(" " + openOrdersCount + " ");
			} else {
				view.setVisibility(View.GONE);
			}

			if (countBuy > 0 & countSell > 0) {
				colors[0] = ValeMobiApplication.BOOK_BODY_BUY_COLOR;
				colors[1] = ValeMobiApplication.BOOK_BODY_SELL_COLOR;
			} else if (countBuy > 0) {
				colors[0] = ValeMobiApplication.BOOK_BODY_BUY_COLOR;
				colors[1] = ValeMobiApplication.BOOK_BODY_BUY_COLOR;
			} else if (countSell > 0) {
				colors[0] = ValeMobiApplication.BOOK_BODY_SELL_COLOR;
				colors[1] = ValeMobiApplication.BOOK_BODY_SELL_COLOR;
			} else {
				colors[0] = 0;
				colors[1] = 0;
			}

			// Rounded 10f corners with a 2-pixel stroke in book_text replace the resource
			// background set in the constructor.
			gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
			gd.setCornerRadius(10f);
			gd.setStroke(2, BasicListRow.this.getResources().getColor(R.color.book_text));
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			view.setBackgroundDrawable(gd);
			view.invalidate();

		}
	}

	/**
	 * Sets one text on the handler thread; views missing from the inflated layout stay null in the
	 * constructor, and the null check skips them.
	 */
	public class MessageRunnable implements Runnable {
		private String message = "";
		private TextView view;

		public MessageRunnable(String msg, TextView view) {
			this.message = msg;
			this.view = view;
		}

		@Override
		public void run() {
			if (view != null) {
				view.setText(message);
				view.invalidate();
			}
		}

	}

	/**
	 * Applies a background and text colour; once invalidate has cleared the valid flag, a queued
	 * instance does nothing when it runs.
	 */
	private class ColorRunnable implements Runnable {
		private int colorBG;
		private int colorTX;
		private boolean valid = true;
		private View view;

		ColorRunnable(int cBG, int cTX, View view) {
			this.colorBG = cBG;
			this.colorTX = cTX;
			this.view = view;
		}

		@Override
		public void run() {
			if (valid && view != null) {
				view.setBackgroundColor(colorBG);
				// When ID_CONTRATO is 8 or 15 only the background changes, so the text colour set
				// by updateGuideFields is kept.
				if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15) {
				} else
					((TextView) view).setTextColor(colorTX);
			}
		}

		/**
		 * Does not remove the task from the handler queue; it only turns run into a no-op.
		 */
		public void invalidate() {
			this.valid = false;
		}
	}

	/**
	 * Undoes the two addReciver calls made in the constructor.
	 */
	@Override
	protected void onDetachedFromWindow() {
		ddsConnector.removeReciver(this);
		ordensControl.removeReciver(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Snapshot updates never flash. Otherwise the delta is the parsed new value minus valorAntigo,
	 * and an unparsable value gives 0.0, which still flashes neutral colours.
	 */
	protected void changeRedBlueFieldValue(String field, TextView componenteView, ItemUpdate itemUpdate, Double valorAntigo) {
		String value = itemUpdate.getValue(field);
		// Se esta e a primeira vez que o campo recebe um valor, não há atualizar
		// a cor
		if (!itemUpdate.isSnapshot()) {
			double delta = 0.0;

			try {
				delta = Double.parseDouble(value) - valorAntigo;
			} catch (NumberFormatException e) {
				delta = 0.0;
			}
			updateCellColor(componenteView, delta);
		}
	}

	/**
	 * Picks colours by the sign of delta and posts them at once, then disables the pending reset
	 * for this view and queues a new one 800 ms later. For example, flashes at 0 ms and 300 ms
	 * leave the colour on until 1100 ms.
	 */
	protected void updateCellColor(View view, double delta) {
		int cBG = this.getResources().getColor(R.color.book_bg_price);
		int cTX = this.getResources().getColor(R.color.book_tx_price);

		if (delta > 0.0) {
			cBG = Color.parseColor("#22008B00");
			cTX = Color.parseColor("#008B00");
		} else if (delta < 0.0) {
			cBG = Color.parseColor("#22CC0000");
			cTX = Color.parseColor("#CC0000");
		}

		handler.post(new ColorRunnable(cBG, cTX, view));
		if (fadeMap.containsKey(view)) {
			fadeMap.get(view).invalidate();
		}
		// The reset clears the background to 0 and restores book_text; for 8 and 15 the guide
		// default colour is passed, although ColorRunnable skips text colour for those.
		ColorRunnable botCell = new ColorRunnable(0, this.getResources().getColor(R.color.book_text), view);
		if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15) {
			botCell = new ColorRunnable(0, this.getResources().getColor(R.color.guide_papel_cor_padrao), view);
		}
		fadeMap.put(view, botCell);

		handler.postDelayed(botCell, 800);
	}

	/**
	 * Rebinds the row to another item; subscriptions and the badge are not refreshed here, and
	 * later calls read the new indices.
	 */
	public void setPapelReference(int index, int list) {
		this.selectedIndex = index;
		this.selectedList = list;
	}

	@Override
	public PapeisVO getPapel() {
		return getCurrentPapel();
	}

	/**
	 * itemPos and itemName are ignored; editPapel matches on the update's own item name.
	 */
	@Override
	public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate itemUpadte2) {
		this.currentUpdate = itemUpadte2;
		editPapel(itemUpadte2);

	}

	@Override
	public String[] getSubscribedItems() {
		// Computed at call time from the current indices, so it follows setPapelReference.
		return new String[] { getCurrentPapel().getDDSItemName() };
	}

	@Override
	public String getName() {
		return getClass().getSimpleName() + " " + getCurrentPapel().codigoPapel;
	}

	/**
	 * Any IllegalStateException from the application sends the user to login and ends in null.
	 */
	public BasicListVO getList() {
		if (isDynamic) {
			try {
				return ValeMobiApplication.getDynamicList();
			} catch (IllegalStateException e) {
				((ValeMobiApplication) context.getApplicationContext()).goToLogin(this.getClass().getSimpleName());
			}
		} else if (isRadar) {
			try {
				return ValeMobiApplication.getRadarList();
			} catch (IllegalStateException e) {
				((ValeMobiApplication) context.getApplicationContext()).goToLogin(this.getClass().getSimpleName());
			}
		} else {
			try {
				return ValeMobiApplication.getStockList();
			} catch (IllegalStateException e) {
				((ValeMobiApplication) context.getApplicationContext()).goToLogin(this.getClass().getSimpleName());
			}
		}
		return null;
	}

	/**
	 * Clamps selectedList to the last list; for example, selectedList 5 with 3 lists reads index
	 * 2.
	 */
	private BasicListItemVO getCurrentList() {
		if (getList() != null && getList().getItems() != null)
			return (BasicListItemVO) getList().getItems().get((selectedList > getList().getItems().size() - 1 ? getList().getItems().size() - 1 : selectedList));
		else
			return null;
	}

	private ArrayList<PapeisVO> getListaPapeis() {
		if (getCurrentList() != null)
			return getCurrentList().getPapeis();
		else
			return null;
	}

	/**
	 * Clamps and stores selectedIndex: with 4 items, index 4 or 7 becomes 3. A missing or empty
	 * list returns a new, unstored PapeisVO.
	 */
	protected PapeisVO getCurrentPapel() {
		if (getListaPapeis() != null && !getListaPapeis().isEmpty()) {
			if (selectedIndex == getListaPapeis().size()) {
				selectedIndex--;
			} else if (selectedIndex > getListaPapeis().size()) {
				selectedIndex = getListaPapeis().size() - 1;
			}
			return getListaPapeis().get(selectedIndex);
		}
		return new PapeisVO();
	}

	/**
	 * This row supplies no order of its own; setPapel ignores its argument, since the item comes
	 * only from the indices.
	 */
	@Override
	public OrdemVO getOrdem() {
		return null;
	}

	@Override
	public void setPapel(PapeisVO papel) {

	}

	/**
	 * Only logs; the registrations stay until the row detaches.
	 */
	@Override
	public void connectionClosedDueLogout() {
		ValeLog.i("5 - CONNECTION CLOSED BASICLISTROW ------->", "5");
	}
}
