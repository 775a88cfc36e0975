/*
 * Shows the order book of one stock as a collapsible panel with three states: minimized (hidden),
 * normal (a compact five-level buy/sell grid filled from the stock object) and maximized (the full
 * book streamed through a COMMAND subscription). One of the init overloads must run first: it
 * inflates the layout, binds the views, wires the header tap and long-press handlers and registers
 * for order notifications. Stream updates arrive in updateLightstreamerItem and are posted to the
 * UI thread as MessageRunnable, which either refills the compact grid or applies an
 * ADD/UPDATE/DELETE to the two sorted row lists and redraws one table. Open-order counts flow from
 * updateOrdem into OrderRunnable, which shows or hides the buy and sell badges. Tapping a panel
 * opens the order ticket with side 1 for buy or 2 for sell.
 */
package br.com.calveria.paperDetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.boletagem.Boletagem;
import br.com.calveria.bookDetalhado.BookDetalhadoRow;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.OrdemDDS;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.ordens.Ordens;
import br.com.calveria.ordens.OrdersControl;
import br.com.calveria.util.TwoHundredPercentPB;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.BasicListItemVO;
import br.com.calveria.vo.OrdemVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DetalhePapelCompraVenda extends LinearLayout implements PapelDDS, OrdemDDS {

    public Context context;
    public LayoutInflater inflater;
    public TextView compraQtdeTitle, compraValorTitle, vendaQtdeTitle, vendaValorTitle, compraValor1, compraValor2,
            compraValor3, compraValor4, compraValor5, compraQtde1, compraQtde2, compraQtde3, compraQtde4, compraQtde5, vendaValor1,
            vendaValor2, vendaValor3, vendaValor4, vendaValor5, vendaQtde1, vendaQtde2, vendaQtde3, vendaQtde4, vendaQtde5,
            txtOrdensCompra, txtOrdensVenda;
    public RelativeLayout compraPainel, vendePainel, bookHeader;
    public LinearLayout bookBox;
    public TableRow legendaVender, legendaComprar;
    public TableLayout compraExpandido, vendeExpandido, compraCompacto, vendeCompacto;
    public static int MINIMIZADO = 0;
    public static int NORMAL = 1;
    public static int MAXIMIZADO = 2;
    /**
     * Holds MINIMIZADO, NORMAL or MAXIMIZADO and starts at NORMAL; MessageRunnable reads it at run
     * time to choose between refilling the compact grid and parsing a book update.
     */
    public int currentExpandState = 1;
    public ImageView setaExpandBook;
    public TextView book;
    /**
     * Copied from currentExpandState at construction, so it starts at NORMAL; a long-press on a
     * minimized book restores the panel to this state.
     */
    public int previusExpandState = currentExpandState;
    public DDSConnector ddsConnector;
    public OrdersControl ordensControl;
    public Handler handler;

    /**
     * Rows of the full book for each side; cancelDetalhe replaces both with empty lists, and
     * parseCommandDDS sorts them with BookCompare after every update.
     */
    public ArrayList<BookDetalhadoRow> vendaBookList = new ArrayList<BookDetalhadoRow>();
    public ArrayList<BookDetalhadoRow> compraBookList = new ArrayList<BookDetalhadoRow>();

    /**
     * Returned by addSubscription; its tableKey is what cancelDetalhe passes to disconnect.
     */
    public StockTableListener commandStockTableListener;

    /**
     * When non-null, getPapel returns this stock directly and the list indices are ignored.
     */
    public PapeisVO papelAtual = null;
    public Activity parentActivity;

    /**
     * Indices into the chosen list of lists (selectedList) and into that list's stocks
     * (selectedIndex), used by getPapel and passed to the order ticket.
     */
    public int selectedIndex = 0;
    public int selectedList = 0;
    /**
     * Pick the list source in getList; the first true flag in the order dynamic, radar, research
     * wins, and the stock list is used when all are false.
     */
    public final boolean isDynamic, isRadar, isResearch;
    /**
     * When non-null, comprar and vender hand the ticket to it instead of starting an activity; the
     * only assignment in this class is clearing it on detach.
     */
    public PaperDetail paperDetail = null;
    /**
     * Buying-pressure bar, looked up in initGerais by a view id that depends on ID_CONTRATO; its
     * progress is set by setCompactFields.
     */
    public TwoHundredPercentPB forcaCompra;


    /**
     * Only stores the flags and references; no view exists until init is called.
     */
    public DetalhePapelCompraVenda(Context context, Activity activity, boolean isDynamic, boolean isRadar, boolean isResearch) {
        super(context);

        this.isDynamic = isDynamic;
        this.isRadar = isRadar;
        this.isResearch = isResearch;
        this.context = context;
        this.parentActivity = activity;

    }

    /**
     * Same as the other constructor, with layout attributes passed to LinearLayout.
     */
    public DetalhePapelCompraVenda(Context context, AttributeSet attrs, Activity activity, boolean isDynamic, boolean isRadar, boolean isResearch) {
        super(context, attrs);
        this.isDynamic = isDynamic;
        this.isRadar = isRadar;
        this.isResearch = isResearch;
        this.context = context;
        this.parentActivity = activity;
    }

    /**
     * Leaves papelAtual null, so getPapel resolves the stock from selectedList and selectedIndex.
     */
    public void init(int selectedList, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.selectedList = selectedList;
        initGerais();
    }

    /**
     * Fixes the stock so getPapel never consults the shared lists.
     */
    public void init(PapeisVO papelAtual) {
        this.papelAtual = papelAtual;
        initGerais();
    }

    /**
     * Rebuilds the whole view tree. forcaCompra and handler are assigned here before anything uses
     * them: the click handlers and the posted MessageRunnable touch forcaCompra, and updateOrdem
     * posts to handler.
     */
    public void initGerais() {
        ddsConnector = ValeMobiApplication.ddsConnector;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing first lets init run again without stacking a second inflated layout inside this
        // view.
        removeAllViews();
        inflater.inflate(R.layout.detalhe_compra_vende, this);
        compraQtdeTitle = (TextView) findViewById(R.id.TextView13);
        compraValorTitle = (TextView) findViewById(R.id.TextView16);
        vendaQtdeTitle = (TextView) findViewById(R.id.textSenha);
        vendaValorTitle = (TextView) findViewById(R.id.textConta);

        compraQtdeTitle.setTextColor(ValeMobiApplication.BOOK_TEXT_BUY_COLOR);
        compraValorTitle.setTextColor(ValeMobiApplication.BOOK_TEXT_BUY_COLOR);
        vendaQtdeTitle.setTextColor(ValeMobiApplication.BOOK_TEXT_SELL_COLOR);
        vendaValorTitle.setTextColor(ValeMobiApplication.BOOK_TEXT_SELL_COLOR);

        compraQtde1 = (TextView) findViewById(R.id.compraQtde1);
        compraQtde2 = (TextView) findViewById(R.id.compraQtde2);
        compraQtde3 = (TextView) findViewById(R.id.compraQtde3);
        compraQtde4 = (TextView) findViewById(R.id.compraQtde4);
        compraQtde5 = (TextView) findViewById(R.id.compraQtde5);

        compraValor1 = (TextView) findViewById(R.id.compraValor1);
        compraValor2 = (TextView) findViewById(R.id.compraValor2);
        compraValor3 = (TextView) findViewById(R.id.compraValor3);
        compraValor4 = (TextView) findViewById(R.id.compraValor4);
        compraValor5 = (TextView) findViewById(R.id.compraValor5);

        vendaValor1 = (TextView) findViewById(R.id.vendaValor1);
        vendaValor2 = (TextView) findViewById(R.id.vendaValor2);
        vendaValor3 = (TextView) findViewById(R.id.vendaValor3);
        vendaValor4 = (TextView) findViewById(R.id.vendaValor4);
        vendaValor5 = (TextView) findViewById(R.id.vendaValor5);

        vendaQtde1 = (TextView) findViewById(R.id.vendaQtde1);
        vendaQtde2 = (TextView) findViewById(R.id.vendaQtde2);
        vendaQtde3 = (TextView) findViewById(R.id.vendaQtde3);
        vendaQtde4 = (TextView) findViewById(R.id.vendaQtde4);
        vendaQtde5 = (TextView) findViewById(R.id.vendaQtde5);

        legendaVender = (TableRow) findViewById(R.id.legendaVender);
        legendaComprar = (TableRow) findViewById(R.id.legendaComprar);

        txtOrdensCompra = (TextView) findViewById(R.id.txtOrdensCompra);
        txtOrdensVenda = (TextView) findViewById(R.id.txtOrdensVenda);

        compraPainel = (RelativeLayout) findViewById(R.id.compraPainel);
        vendePainel = (RelativeLayout) findViewById(R.id.vendePainel);

        compraPainel.setBackgroundColor(ValeMobiApplication.BOOK_BODY_BUY_COLOR);
        vendePainel.setBackgroundColor(ValeMobiApplication.BOOK_BODY_SELL_COLOR);

        book = (TextView) findViewById(R.id.book);
        bookHeader = (RelativeLayout) findViewById(R.id.bookHeader);

        bookBox = (LinearLayout) findViewById(R.id.bookBox);
        bookBox.setVisibility(View.VISIBLE);

        setaExpandBook = (ImageView) findViewById(R.id.setaExpandBook);
        vendeCompacto = (TableLayout) findViewById(R.id.vendeCompacto);
        vendeExpandido = (TableLayout) findViewById(R.id.vendeExpandido);
        compraCompacto = (TableLayout) findViewById(R.id.compraCompacto);
        compraExpandido = (TableLayout) findViewById(R.id.compraExpandido);

        setaExpandBook.setImageResource(R.drawable.expanded_item);


        // contrato 8 troca as cores do book
        if (ValeMobiApplication.ID_CONTRATO == 8) {
            compraPainel.setBackgroundColor(getResources().getColor(R.color.alphatrinta));
            vendePainel.setBackgroundColor(getResources().getColor(R.color.alphatrinta));

            compraQtdeTitle.setTextColor(getResources().getColor(R.color.guide_dark_gray));
            compraValorTitle.setTextColor(getResources().getColor(R.color.guide_dark_gray));
            vendaQtdeTitle.setTextColor(getResources().getColor(R.color.guide_dark_gray));
            vendaValorTitle.setTextColor(getResources().getColor(R.color.guide_dark_gray));
        }

        // A long-press toggles between minimized and whatever state came before it.
        bookHeader.setLongClickable(true);

        OnLongClickListener expandeBook = new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Restoring from minimized: for example, NORMAL then a long-press gives MINIMIZADO
                // with previus NORMAL, and a second long-press goes back to NORMAL and refills the
                // grid through a null-update MessageRunnable.
                if (currentExpandState == MINIMIZADO) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    bookBox.setVisibility(View.VISIBLE);
                    forcaCompra.setVisibility(View.VISIBLE);

                    setaExpandBook.setImageResource(R.drawable.expanded_item);

                    // A maximized book was unsubscribed when minimized, so setExpandFields must
                    // subscribe again; the rows reappear only as COMMAND updates arrive.
                    if (previusExpandState == MAXIMIZADO) {
                        vendeCompacto.setVisibility(View.GONE);
                        compraCompacto.setVisibility(View.GONE);
                        vendeExpandido.setVisibility(View.VISIBLE);
                        compraExpandido.setVisibility(View.VISIBLE);
                        setExpandFields();
                    } else {
                        vendeCompacto.setVisibility(View.VISIBLE);
                        compraCompacto.setVisibility(View.VISIBLE);
                        vendeExpandido.setVisibility(View.GONE);
                        compraExpandido.setVisibility(View.GONE);
                        post(new MessageRunnable(null));
                    }

                    currentExpandState = previusExpandState;

                    if (currentExpandState == MAXIMIZADO) {
                        book.setText("Book Completo");
                    } else {
                        book.setText("Book");
                    }

                    previusExpandState = MINIMIZADO; // MINIMIZA
                } else {
                    // Unsubscribing and clearing before hiding means no book updates are processed
                    // while the panel is minimized.
                    cancelDetalhe();
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    bookBox.setVisibility(View.GONE);
                    setaExpandBook.setImageResource(R.drawable.collapsed_item);
                    vendeCompacto.setVisibility(View.GONE);
                    compraCompacto.setVisibility(View.GONE);
                    vendeExpandido.setVisibility(View.GONE);
                    compraExpandido.setVisibility(View.GONE);
                    forcaCompra.setVisibility(View.GONE);

                    previusExpandState = currentExpandState;
                    currentExpandState = MINIMIZADO; // MINIMIZA
                    book.setText("Book");
                }
                return true;
            }
        };

        // A tap moves NORMAL to MAXIMIZADO; from any other state, including minimized, it goes to
        // NORMAL and shows the box again.
        OnClickListener expandBook = new OnClickListener() {

            @Override
            public void onClick(View v) {
                forcaCompra.setVisibility(View.VISIBLE);
                if (currentExpandState == NORMAL) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    previusExpandState = currentExpandState;
                    currentExpandState = MAXIMIZADO;

                    book.setText("Book Completo");

                    bookBox.setVisibility(View.VISIBLE);

                    vendeCompacto.setVisibility(View.GONE);
                    compraCompacto.setVisibility(View.GONE);
                    vendeExpandido.setVisibility(View.VISIBLE);
                    compraExpandido.setVisibility(View.VISIBLE);
                    setaExpandBook.setImageResource(R.drawable.expand_all);

                    // Subscribes to the full book; the expanded tables stay empty until the first
                    // COMMAND update is parsed.
                    setExpandFields();
                } else {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    // Drops the full-book subscription and its rows before returning to the
                    // compact grid.
                    cancelDetalhe();

                    previusExpandState = currentExpandState;
                    currentExpandState = NORMAL;
                    book.setText("Book");

                    bookBox.setVisibility(View.VISIBLE);

                    vendeCompacto.setVisibility(View.VISIBLE);
                    compraCompacto.setVisibility(View.VISIBLE);
                    vendeExpandido.setVisibility(View.GONE);
                    compraExpandido.setVisibility(View.GONE);

                    setaExpandBook.setImageResource(R.drawable.expanded_item);
                    // The null update reaches MessageRunnable, which sees NORMAL and fills the
                    // compact fields from the stock.
                    post(new MessageRunnable(null));
                }
            }


        };

        bookHeader.setOnLongClickListener(expandeBook);
        bookHeader.setOnClickListener(expandBook);

        // Picks which bar in the layout is used; the click handlers above read forcaCompra only
        // later, when the user taps, so assigning it after wiring them is enough.
        if (ValeMobiApplication.ID_CONTRATO == 2) {
            forcaCompra = (TwoHundredPercentPB) findViewById(R.id.forcaCompraXP);
        } else {
            forcaCompra = (TwoHundredPercentPB) findViewById(R.id.forcaCompra);
        }

        // The bar is drawn without its text.
        forcaCompra.showText = false;

        // Panel taps open the order ticket only when accounts exist and ID_CONTRATO is not 15.
        boolean hasAccounts = ValeMobiApplication.hasAccounts;

        if (ValeMobiApplication.ID_CONTRATO == 15) {
            hasAccounts = false;
        }

        // Adiciona OnClicks nos paineis caso tenha conta
        if (hasAccounts) {
            compraPainel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    comprar();
                }
            });
        }
        if (hasAccounts) {
            vendePainel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    vender();
                }
            });
        }


        // currentExpandState is not reset by init, so re-initialising a maximized view subscribes
        // again; otherwise the compact grid is filled on the next UI-thread pass.
        if (currentExpandState == MAXIMIZADO) {
            cancelDetalhe();
            setExpandFields();
        } else {
            post(new MessageRunnable(null));
        }

        // Created on the thread running init; updateOrdem posts its badge updates through it.
        handler = new Handler();
        ordensControl = ValeMobiApplication.ordensControl;

        // The count is shown once before registering, so the badges are correct even if no order
        // notification arrives.
        if (null != ordensControl) {
            // Setando notify de ordem
            updateOrdem();

            ordensControl.addReciver(this);
        }

        // Both badges open the orders screen through the view's context.
        txtOrdensCompra.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent(context, Ordens.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);

            }
        });


        txtOrdensVenda.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent(context, Ordens.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        });


    }

    /**
     * Side 1 is buy. The activity path passes the list indices so the ticket can find the same
     * stock.
     */
    private void comprar() {
        if (paperDetail != null) {
            paperDetail.abrirBoleta(1);
        } else if (null != parentActivity) {
            Intent it = new Intent(context, Boletagem.class);
            Bundle extras = new Bundle();

            extras.putBoolean("isDynamic", isDynamic);
            extras.putBoolean("isRadar", isRadar);
            extras.putInt("side", 1);
            extras.putInt("selectedList", selectedList);
            extras.putInt("selectedIndex", selectedIndex);
            extras.putBoolean("papel", true);

            it.putExtras(extras);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parentActivity.startActivity(it);
        }
    }

    /**
     * Side 2 is sell; unlike comprar, the "papel" extra is false when ID_CONTRATO is 7.
     */
    private void vender() {
        if (paperDetail != null) {
            paperDetail.abrirBoleta(2);
        } else if (null != parentActivity) {
            Intent it = new Intent(context, Boletagem.class);
            Bundle extras = new Bundle();

            extras.putBoolean("isDynamic", isDynamic);
            extras.putBoolean("isRadar", isRadar);
            extras.putInt("side", 2);
            extras.putInt("selectedList", selectedList);
            extras.putInt("selectedIndex", selectedIndex);

            if (ValeMobiApplication.ID_CONTRATO == 7) {
                extras.putBoolean("papel", false);

            } else {
                extras.putBoolean("papel", true);

            }

            it.putExtras(extras);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            parentActivity.startActivity(it);

        }
    }

    /**
     * Any single-order notification just recounts the open orders for the current stock.
     */
    @Override
    public void setOrdem(OrdemVO ordemVO) {
        updateOrdem();
    }

    /**
     * A list notification is handled the same way: the passed list is not read, the count is asked
     * again.
     */
    @Override
    public void setOrdemList(ArrayList<OrdemVO> arrayList) {
        updateOrdem();
    }


    /**
     * Atualiza o numero de ordens armazenadas para dado papel
     */
    public void updateOrdem() {
        Integer[] count = new Integer[2];

        // With ID_CONTRATO 8 nothing is counted or posted, so the badges keep their layout
        // visibility.
        if (ValeMobiApplication.ID_CONTRATO == 8)
            return;

        // Any exception here, such as a NullPointerException when getPapel returns null, falls
        // back to zero counts so both badges are hidden.
        try {
            count = ordensControl.getOpenOrdersForStock(getPapel().codigoPapel);

        } catch (Exception e) {
            count = new Integer[]{0, 0};
            ValeLog.e("Count Order: ", e.getMessage());

        } finally {
            // The finally block always posts, so the badge update runs on the handler's thread
            // even when this method is called from a stream callback.
            handler.postDelayed(new OrderRunnable(getPapel() != null ? getPapel().codigoPapel : "", count, txtOrdensCompra, txtOrdensVenda), 0);
        }
    }

    /**
     * cancela a conexao e limpa o book
     */
    public void cancelDetalhe() {
        // Only disconnects when a subscription was made; the fresh empty lists and emptied tables
        // leave nothing from the old book.
        if (ddsConnector != null && commandStockTableListener != null) {
            ddsConnector.disconnect(commandStockTableListener.tableKey, this);
        }
        this.vendaBookList = new ArrayList<BookDetalhadoRow>();
        this.compraBookList = new ArrayList<BookDetalhadoRow>();

        compraExpandido.removeAllViews();
        vendeExpandido.removeAllViews();
    }

    /**
     * faz o parse do COMMAND do DDS
     *
     * @param update
     */
    public void parseCommandDDS(ItemUpdate update) {
        // A null update, as posted after state changes, does nothing in maximized mode.
        if (update != null) {
            ValeLog.d("update", update.toString());
            // ItemUpdate positions are 1-based and follow the field arrays given in
            // setExpandFields, so 1 is key, 2 is command and 3 is sentido.
            String key = update.getValue(1);
            String command = update.getValue(2);
            ArrayList<BookDetalhadoRow> bookList = null;
            TableLayout tableLayout = null;
            String sentido = "A";

            // DELETE carries no side, so both lists are searched by key; sentido stays "A" unless
            // the key is found among sell rows. Breaking right after remove keeps the for-each
            // from iterating a modified list. An unknown key leaves tableLayout null, so no table
            // is redrawn.
            if (command.equals("DELETE")) {
                for (BookDetalhadoRow item : compraBookList) {
                    if (item.item.key.equals(key)) {
                        bookList = compraBookList;
                        tableLayout = compraExpandido;
                        bookList.remove(item);
                        break;
                    }
                }

                for (BookDetalhadoRow item : vendaBookList) {
                    if (item.item.key.equals(key)) {
                        bookList = vendaBookList;
                        tableLayout = vendeExpandido;
                        bookList.remove(item);
                        sentido = "V";
                        break;
                    }
                }
            } else {
                // For ADD and UPDATE the side comes from field 3: "A" goes to the buy list and
                // table, any other value to the sell side.
                sentido = update.getValue(3);

                if (update.getValue(3).equals("A")) {
                    bookList = compraBookList;
                    tableLayout = compraExpandido;
                } else {
                    bookList = vendaBookList;
                    tableLayout = vendeExpandido;
                }


                // UPDATE replaces the matching row with one built from the update. ADD appends a
                // row built from the update. Any other command changes
                // no row, but the lists are still sorted and the table redrawn.
                if (command.equals("UPDATE")) {
                    for (int i = 0; i < bookList.size(); i++) {
                        if (bookList.get(i).item.key.equals(key)) {
                            bookList.set(i, new BookDetalhadoRow(context, update, getPapel()));
                            break;
                        }
                    }
                } else if (command.equals("ADD")) {
                    bookList.add(new BookDetalhadoRow(context, update, getPapel()));
                }
            }

            // Both lists are re-sorted after every update; for example buy rows at 10.5 and 10.7
            // end up with 10.7 first.
            Collections.sort(compraBookList, new BookCompare());
            Collections.sort(vendaBookList, new BookCompare());

            // Only the side touched by this update is redrawn.
            updateBookList(bookList, tableLayout, sentido);

        }
    }


    /**
     * atualiza a tabela de book informada: coloca o cabecalho do sentido
     * ("A" para compra) e em seguida as linhas da lista
     *
     * @param list
     * @param tableLayout
     * @param sentido
     */
    public void updateBookList(ArrayList<BookDetalhadoRow> list, TableLayout tableLayout, String sentido) {

        // A null table, as after a DELETE of an unknown key, leaves the screen unchanged.
        if (tableLayout != null) {
            tableLayout.removeAllViews();
            // The first row is a header built from the side code; the data rows follow in the
            // list's sorted order.
            tableLayout.addView(new BookDetalhadoRow(context, sentido));
            for (BookDetalhadoRow row : list) {
                if (sentido.equals("A")) // Compra
                {
                    tableLayout.addView(row);
                } else
                {
                    tableLayout.addView(row);
                }
            }
        }
    }

    @Override
    public void updateLightstreamerItem(final int itemPos, final String itemName, final ItemUpdate update) {
        // Items whose name starts with "ORDEM.PAI" are order events and only refresh the badges;
        // every other update is handed to the UI thread.
        if (update.getItemName().startsWith("ORDEM.PAI")) {
            updateOrdem();
        } else {
            post(new MessageRunnable(update));
        }
    }


    /**
     * Plays the same wave animation on both panels.
     */
    public void animText() {
        Animation wave = AnimationUtils.loadAnimation(context, R.anim.wave_scale);
        vendePainel.startAnimation(wave);
        compraPainel.startAnimation(wave);
    }

    /**
     * preenche o modo collapse do book
     */
    public void setCompactFields() {
        // Each level's price text is formatted together with its quantity; with no stock every
        // field is blanked and the bar is set to 100.
        PapeisVO papel = getPapel();
        compraValor1.setText(papel != null ? papel.compraVendaValorFormated(papel.compra_valor1, papel.compra_qtde1) : "");
        compraValor2.setText(papel != null ? papel.compraVendaValorFormated(papel.compra_valor2, papel.compra_qtde2) : "");
        compraValor3.setText(papel != null ? papel.compraVendaValorFormated(papel.compra_valor3, papel.compra_qtde3) : "");
        compraValor4.setText(papel != null ? papel.compraVendaValorFormated(papel.compra_valor4, papel.compra_qtde4) : "");
        compraValor5.setText(papel != null ? papel.compraVendaValorFormated(papel.compra_valor5, papel.compra_qtde5) : "");

        compraQtde1.setText(papel != null ? PapeisVO.formataNumeroRealGrande(papel.compra_qtde1) : "");
        compraQtde2.setText(papel != null ? PapeisVO.formataNumeroRealGrande(papel.compra_qtde2) : "");
        compraQtde3.setText(papel != null ? PapeisVO.formataNumeroRealGrande(papel.compra_qtde3) : "");
        compraQtde4.setText(papel != null ? PapeisVO.formataNumeroRealGrande(papel.compra_qtde4) : "");
        compraQtde5.setText(papel != null ? PapeisVO.formataNumeroRealGrande(papel.compra_qtde5) : "");

        vendaValor1.setText(papel != null ? papel.compraVendaValorFormated(papel.venda_valor1, papel.venda_qtde1) : "");
        vendaValor2.setText(papel != null ? papel.compraVendaValorFormated(papel.venda_valor2, papel.venda_qtde2) : "");
        vendaValor3.setText(papel != null ? papel.compraVendaValorFormated(papel.venda_valor3, papel.venda_qtde3) : "");
        vendaValor4.setText(papel != null ? papel.compraVendaValorFormated(papel.venda_valor4, papel.venda_qtde4) : "");
        vendaValor5.setText(papel != null ? papel.compraVendaValorFormated(papel.venda_valor5, papel.venda_qtde5) : "");

        vendaQtde1.setText(papel != null ? PapeisVO.formataNumeroRealGrande(papel.venda_qtde1) : "");
        vendaQtde2.setText(papel != null ? PapeisVO.formataNumeroRealGrande(papel.venda_qtde2) : "");
        vendaQtde3.setText(papel != null ? PapeisVO.formataNumeroRealGrande(papel.venda_qtde3) : "");
        vendaQtde4.setText(papel != null ? PapeisVO.formataNumeroRealGrande(papel.venda_qtde4) : "");
        vendaQtde5.setText(papel != null ? PapeisVO.formataNumeroRealGrande(papel.venda_qtde5) : "");

        forcaCompra.setProgress(papel != null ? papel.getForcaCompraProgress() : 100);

        invalidate();
    }

    /**
     * conecta o Book
     */
    public void setExpandFields() {
        String[] item;
        String[] fields;
        // BMF stocks use a "BMF.BOOK=" item and add id_corretora_valemobi and posicao_original in
        // place of timestamp; both lists start with key, command and sentido, matching the
        // positions parseCommandDDS reads.
        if (getPapel().isBMF()) {
            item = new String[]{"BMF.BOOK=" + getPapel().codigoPapel};
            fields = new String[]{"key", "command", "sentido", "qtde", "preco", "nome_corretora", "mnemonic",
                    "id_corretora_valemobi", "id_unico", "posicao_original"};
        } else {
            item = new String[]{"BOOK=" + getPapel().codigoPapel};
            fields = new String[]{"key", "command", "sentido", "qtde", "preco", "nome_corretora", "mnemonic",
                    "timestamp", "id_unico"};
        }


        // Registers this view as receiver, then opens a COMMAND-mode subscription; the returned
        // listener is kept so cancelDetalhe can disconnect it.
        ddsConnector.addReciver(this);

        commandStockTableListener = ddsConnector.addSubscription(item, fields, "COMMAND", this, true);
    }

    @Override
    public String[] getSubscribedItems() {
        // Assumes a stock is available; a null from getPapel makes this throw.
        return new String[]{getPapel().getDDSItemName()};
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }


    @Override
    public PapeisVO getPapel() {
        // papelAtual wins; otherwise, for example, selectedList 0 and selectedIndex 3 give the
        // fourth stock of the first list. A missing list gives null, while an index past the end
        // makes ArrayList.get throw.
        if (papelAtual == null) {
            PapeisVO papel = null;
            ArrayList<PapeisVO> listaPapeis = getListaPapeis();
            if (listaPapeis != null) {
                papel = listaPapeis.get(this.selectedIndex);
            }
            return papel;
        } else {
            return papelAtual;
        }
    }

    /**
     * An IllegalStateException while reading the lists sends the app to login and this returns
     * null.
     */
    public BasicListVO getList() {
        BasicListVO lista = null;
        try {
            if (isDynamic) {
                lista = ValeMobiApplication.getDynamicList();
            } else if (isRadar) {
                lista = ValeMobiApplication.getRadarList();
            } else if (isResearch) {
                lista = ((ValeMobiApplication) context.getApplicationContext()).getLResearchListVO();
            } else {
                lista = ValeMobiApplication.getStockList();
            }
        } catch (IllegalStateException e) {
            ((ValeMobiApplication) context.getApplicationContext()).goToLogin(this.getClass().getSimpleName());
        }

        return lista;
    }

    public BasicListItemVO getCurrentList() {
        // Guards against a missing list, missing items or an out-of-range selectedList; in those
        // cases it logs and returns null.
        if (getList() != null && getList().getItems() != null && selectedList >= 0 && selectedList < getList().getItems().size()) {
            return (BasicListItemVO) getList().getItems().get(this.selectedList);
        }
        ValeLog.e("-------------------->>>", "getCurrentList ERROR");
        return null;
    }

    public ArrayList<PapeisVO> getListaPapeis() {
        ArrayList<PapeisVO> listaPapeis = null;
        BasicListItemVO cList = getCurrentList();
        if (cList != null) {
            listaPapeis = cList.getPapeis();
        }
        return listaPapeis;
    }

    /**
     * Drops the references to the hosting screens, stops order notifications and ends the book
     * subscription before the view is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        paperDetail = null;
        parentActivity = null;
        if (ordensControl != null) {
            ordensControl.removeReciver(this);
        }
        cancelDetalhe();
        super.onDetachedFromWindow();
    }

    /**
     * Detaching cancels the book, so a maximized book subscribes again when it is attached again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-subscribes only when maximized and a connector and stock exist; cancelDetalhe first
        // clears any leftover rows.
        if (currentExpandState == MAXIMIZADO && ddsConnector != null && getPapel() != null) {
            cancelDetalhe();
            setExpandFields();
        }
    }

    /**
     * Repeats the subscription of setExpandFields when maximized, without clearing the current
     * rows first; in other states it does nothing.
     */
    public void reconnectionDDS() {


        if (currentExpandState == MAXIMIZADO) {
            String[] item;
            String[] fields;
            if (getPapel().isBMF()) {
                item = new String[]{"BMF.BOOK=" + getPapel().codigoPapel};
                fields = new String[]{"key", "command", "sentido", "qtde", "preco", "nome_corretora", "mnemonic",
                        "id_corretora_valemobi", "id_unico", "posicao_original"};
            } else {
                item = new String[]{"BOOK=" + getPapel().codigoPapel};
                fields = new String[]{"key", "command", "sentido", "qtde", "preco", "nome_corretora", "mnemonic",
                        "timestamp", "id_unico"};
            }


            ddsConnector.addReciver(this);

            commandStockTableListener = ddsConnector.addSubscription(item, fields, "COMMAND", this, true);
        }
    }

    @Override
    public void connectionClosedDueLogout() {
        reconnectionDDS();
    }

    /**
     * Runs on the UI thread. It reads the state when it runs, not when posted, so an update posted
     * before a state change follows the new state, and in MINIMIZADO it is dropped.
     */
    class MessageRunnable implements Runnable {
        public ItemUpdate update;

        MessageRunnable(ItemUpdate arg1) {
            update = arg1;
        }

        @Override
        public void run() {
            if (currentExpandState == NORMAL) {
                setCompactFields();
            } else if (currentExpandState == MAXIMIZADO) {
                parseCommandDDS(update);
            }
        }
    }

    /**
     * Buy rows sort by descending price and sell rows by ascending price; equal prices fall back
     * to ascending id_unico, so buy rows at 10.5 with ids 7 and 3 end up with id 3 first. Only
     * arg0's side is checked, and any null price or id compares as equal.
     */
    private class BookCompare implements Comparator<BookDetalhadoRow> {

        @Override
        public int compare(BookDetalhadoRow arg0, BookDetalhadoRow arg1) {
            Double p0, p1, id0, id1;
            if (arg0.item.preco != null && arg0.item.id_unico != null && arg1.item.preco != null
                    && arg1.item.id_unico != null) {
                // The string fields are parsed as numbers, so a non-numeric price or id throws
                // NumberFormatException while sorting.
                p0 = Double.valueOf(arg0.item.preco);
                p1 = Double.valueOf(arg1.item.preco);
                id0 = Double.valueOf(arg0.item.id_unico);
                id1 = Double.valueOf(arg1.item.id_unico);
                // Compra
                if (arg0.item.sentido.equalsIgnoreCase("A")) {
                    if (p0.equals(p1)) {
                        return id0.compareTo(id1);
                    }
                    return p1.compareTo(p0); // Decrescente
                }
                // Venda
                else {
                    if (p0.equals(p1)) {
                        return id0.compareTo(id1);
                    }
                    return p0.compareTo(p1);
                }
            }
            return 0;
        }
    }

    @Override
    public OrdemVO getOrdem() {
        return null;
    }

    @Override
    public void setPapel(PapeisVO papel) {
    }

    /**
     * Applies a two-element count to the badges on the handler's thread: index 0 is buy orders and
     * index 1 is sell orders.
     */
    public class OrderRunnable implements Runnable {

        public String cdStock;
        public Integer[] count;
        public TextView viewCompra, viewVenda;

        public OrderRunnable(String cdPapel, Integer[] count, TextView view1, TextView view2) {
            this.cdStock = cdPapel;
            this.count = count;
            this.viewCompra = view1;
            this.viewVenda = view2;

            ValeLog.i(cdPapel, ": " + count);
        }

        @Override
        public void run() {
            Integer c = 0, v = 0;
            c = count[0];
            v = count[1];

            // visibilidade da compra
            if (c > 0) {
                viewCompra.setVisibility(View.VISIBLE);
                viewCompra.setText("  " + c + "  ");
            } else {
                viewCompra.setVisibility(View.GONE);
            }

            // visibilidade da venda
            if (v > 0) {
                viewVenda.setVisibility(View.VISIBLE);
                viewVenda.setText("  " + v + "  ");
            } else {
                viewVenda.setVisibility(View.GONE);
            }

            // fundo compra
            int colors[] = new int[]{ValeMobiApplication.BOOK_BODY_BUY_COLOR, ValeMobiApplication.BOOK_BODY_BUY_COLOR};
            GradientDrawable draw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            draw.setCornerRadius(10);
            draw.setStroke(2, Color.WHITE);
            draw.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            viewCompra.setBackgroundDrawable(draw);
            viewCompra.invalidate();

            // fundo venda
            colors = new int[]{ValeMobiApplication.BOOK_BODY_SELL_COLOR, ValeMobiApplication.BOOK_BODY_SELL_COLOR};
            draw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            draw.setCornerRadius(10);
            draw.setStroke(2, Color.WHITE);
            draw.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            viewVenda.setBackgroundDrawable(draw);
            viewVenda.invalidate();
        }
    }
}
