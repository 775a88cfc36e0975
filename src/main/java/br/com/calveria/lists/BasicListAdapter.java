/*
 * Feeds one page of the stock lists to a ListView: each row shows one PapeisVO taken from
 * getBaseList() at basePosition and is drawn by getView into a recycled BasicListRow with its
 * ViewHolder. Removing a row changes the list, redraws, calls start() on the hosting activity
 * through StocksInterface and asks the parent BasicAdapter to renew its streaming subscriptions.
 * Each paper's expanded state is kept both on the PapeisVO and in a JSON array stored in obscured
 * shared preferences under the list-type key; ExpandTongle and setPapelExpandPreference rewrite
 * that array. All list data reaches this adapter through getBaseList().
 */
package br.com.calveria.lists;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.StocksInterface;
import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.TwoHundredPercentPB;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class BasicListAdapter extends BaseAdapter {
  /**
   * Caches a row's child views so a recycled row is refilled without repeated findViewById calls;
   * fields for views absent from the current layout stay null.
   */
  public static class ViewHolder{
    public LinearLayout cellBottomRow;
    public TextView papelIdView;
    public TextView papelNomeView;
    public TextView papeTimeLastUpdateView;
    public TextView papelPrecoView;
    public TextView papelPercentView; //Var.
    public TextView papelVomuleTradedValueView; // Volume
    public TextView papelBuyValueView;
    public TextView papelSellValueView;
    public TextView papelTradesValueView; // Negocios
    public TwoHundredPercentPB papelProgressBarView;
    public TwoHundredPercentPB papelProgressBarView2;
    public ImageView papelArrow;
    public TextView papelMaximo;
    public TextView papelMinimo;
    public ImageView expandimage;
    public TextView leftIndicator;
    public ImageView iconStatus;
    public TextView papelAbertura;
  }


  /**
   * Index of this adapter's list within getBaseList(); the same index selects this list's entry in
   * the stored JSON array.
   */
  public final int basePosition;

  public Activity listActivity;

  /**
   * Pager adapter that owns this adapter; the removeItem methods call its createConnection to
   * renew the subscriptions after the list changes.
   */
  private BasicAdapter parent;

  /**
   * Static, so it holds the key passed to the most recently constructed adapter;
   * setPapelExpandPreference has no instance and reads this one.
   */
  private static String listType;

  /**
   * This adapter's own key, which the constructor and ExpandTongle read and write.
   */
  private final String ownListType;

  /**
   * settings wraps the default preferences in ObscuredSharedPreferences; the editor is created
   * once and reused by ExpandTongle for every save.
   */
  private SharedPreferences settings;
  private SharedPreferences.Editor prefEditor;
  /**
   * Parsed copy of the stored list array; it stays null when the stored string is absent or is not
   * a JSON array.
   */
  private JSONArray jsonList;

  public BasicListVO getBaseList(){
    return null;
  }

  public int getBasePosition(){
    return this.basePosition;
  }

  @Override
  public String toString() {
    // Delegates to the base list, so the adapter prints as its list at basePosition.
    return getBaseList().toString(basePosition);
  }

  public BasicListView list = null;
  public HashMap<String, BasicListRow> itemMap;


  /**
   * Sets both the shared static key and this instance's own key to listType, then loads the stored
   * JSON.
   */
  public BasicListAdapter(Activity activity, int basePosition, BasicAdapter parent, String listType) {
    this.listType = listType;
    this.ownListType = listType;
    listActivity = activity;
    this.parent = parent;

    settings = new ObscuredSharedPreferences(listActivity, PreferenceManager.getDefaultSharedPreferences(listActivity ));
    prefEditor = settings.edit();

    // An absent preference yields the default empty string, which the JSONArray constructor
    // rejects; the exception is only logged and jsonList stays null.
    try{
      jsonList = new JSONArray(settings.getString(this.ownListType,""));
    }catch(JSONException e){
      ValeLog.e("BasicListAdapter", e.getMessage());
    }

    this.basePosition = basePosition;
  }

  @Override
  public int getCount() {
    // Row count is the number of papers in the list at basePosition.
    return getBaseList().getPapeisFromItem(basePosition).size();
  }

  @Override
  public Object getItem(int position) {
    return getBaseList().getPapeisFromItem(basePosition).get(position);
  }

  /**
   * Removes by row index, redraws, then calls start() on the parent's activity, which must
   * implement StocksInterface, and resubscribes through parent.createConnection(); the return
   * value is the base list's own removal result.
   */
  public boolean removeItem(int position){
    boolean result = getBaseList().removeItem(basePosition, position);
    notifyDataSetChanged();
    ((StocksInterface) parent.listActivity).start();
    parent.createConnection();
    return result;

  }

  /**
   * Same sequence as removal by index, but removes by PapeisVO and redraws once more after the
   * subscriptions are renewed.
   */
  public boolean removeItem(PapeisVO selection){
    boolean result = getBaseList().removeItem(basePosition, selection);
    notifyDataSetChanged();
    ((StocksInterface) parent.listActivity).start();
    parent.createConnection();
    notifyDataSetChanged();
    return result;

  }
  public String[] getIdPapelArray(){
    return getBaseList().getstockIdForItem(basePosition);
  }

  public String getListName(){
    return getBaseList().getTitle(basePosition);
  }

  public boolean getListInvisibility(){
    return getBaseList().getListInvisibility(basePosition);
  }

  public int getListId(){
    return getBaseList().getListaIdForItem(basePosition);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    BasicListRow row;
    ViewHolder holder;
    // A row is built and its child views looked up only when the ListView has nothing to recycle;
    // otherwise the holder stored in the row's tag is reused and the row gets a new Handler.
    if (convertView == null) {
      holder = new ViewHolder();
      row = new BasicListRow(listActivity,position, this.basePosition);
      row.position = position;
      holder.papelIdView           = (TextView) row.findViewById(R.id.paperId);
      holder.papeTimeLastUpdateView = (TextView) row.findViewById(R.id.paperTimeLastUpdate);
      holder.papelPercentView = (TextView) row.findViewById(R.id.paperPercent);
      holder.papelPrecoView = (TextView) row.findViewById(R.id.paperPreco);
      holder.papelBuyValueView = (TextView) row.findViewById(R.id.paperBuyValue);
      holder.papelSellValueView = (TextView) row.findViewById(R.id.paperSellValue);
      holder.papelTradesValueView = (TextView) row.findViewById(R.id.paperTradesValue);
      holder.papelVomuleTradedValueView = (TextView) row.findViewById(R.id.paperVolumeTradedValue);
      holder.papelArrow = (ImageView) row.findViewById(R.id.paperArrow);
      holder.papelProgressBarView = (TwoHundredPercentPB) row.findViewById(R.id.paperProgBar);
      holder.papelProgressBarView2 = (TwoHundredPercentPB) row.findViewById(R.id.paperProgBar2);
      holder.papelMinimo = (TextView) row.findViewById(R.id.paperMinimo);
      holder.papelMaximo = (TextView) row.findViewById(R.id.paperMaximo);
      // only in the tablet layout and, for iconStatus, the contract 8 and 15 layout
      holder.papelAbertura = (TextView) row.findViewById(R.id.paperAbertura);
      holder.iconStatus = (ImageView) row.findViewById(R.id.iconStatus);

      //views only present in the phone layout
      if(!ValeMobiApplication.isTablet){
        holder.papelNomeView = (TextView) row.findViewById(R.id.paperFullName);
        holder.expandimage = (ImageView) row.findViewById(R.id.expandimage);
        holder.cellBottomRow = (LinearLayout) row.findViewById(R.id.cellBottomRow);
      }
      row.setTag(holder);
    }
    else {
      row = (BasicListRow) convertView;
      row.position = position;
      row.handler = new Handler();
      holder = (ViewHolder) convertView.getTag();
    }
    // Rebinds the row to the paper at this position, since a recycled row may have shown a
    // different paper before.
    row.setPapelReference(position, basePosition);
    PapeisVO new_data = (PapeisVO) getBaseList().getPapeisFromItem(basePosition).get(position);
    // Update Views
    if(holder.papelMinimo!=null){
      holder.papelMinimo.setText(String.valueOf(new_data.preco_minimo));
    }
    if(holder.papelMaximo!=null){
      holder.papelMaximo.setText(String.valueOf(new_data.preco_maximo));
    }

    //PAPEL FULL NAME IS VISIBLE ONLY WHILE EXPANDED
    if(ValeMobiApplication.isTablet){
      holder.papelBuyValueView.setText(new_data.compraFormatedCompleta());
      holder.papelSellValueView.setText(new_data.vendaFormatedCompleta());
      // Abertura
      holder.papelAbertura.setText(String.valueOf(new_data.preco_abertura));
      holder.iconStatus.setImageResource(new_data.getIconStatus());
    }
    else{
      holder.papelBuyValueView.setText(new_data.compraFormated());
      holder.papelSellValueView.setText(new_data.vendaFormated());
      holder.papelNomeView.setText(new_data.nomePapel);
    }
    holder.papelIdView.setText(new_data.codigoPapel);
    holder.papeTimeLastUpdateView.setText(new_data.hora_ultimo);
    holder.papelPercentView.setText(new_data.variacao_diaFormated());
    holder.papelPrecoView.setText(new_data.precoFormated());
    holder.papelVomuleTradedValueView.setText(new_data.volumeFormated());
    holder.papelTradesValueView.setText(new_data.qtdeVolumeFormated());
    holder.papelArrow.setImageResource(new_data.getArrow());

    // For contracts 8 and 15 the arrow drawable picks the colors: red gives falling text and bar,
    // yellow falling text with a slightly-falling bar, green rising text and bar, blue rising text
    // with a slightly-rising bar; a zero change or any other arrow uses the default text color and
    // hides the bar.
    if(ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15){
      // LEFT INDICATOR COR
      holder.iconStatus.setImageResource(new_data.getIconStatus());
      // The indicator is looked up on every bind and made visible first, so a recycled row whose
      // bar was hidden before shows it again.
      holder.leftIndicator = (TextView) row.findViewById(R.id.leftIndicator);
      holder.leftIndicator.setVisibility(View.VISIBLE);
      if (new_data.variacao_dia.doubleValue() == 0){
        holder.papelPercentView.setTextColor(((ValeMobiApplication)listActivity.getApplication()).getResources().getColor(R.color.guide_papel_cor_padrao));
        holder.leftIndicator.setVisibility(View.INVISIBLE);

      }

      else if (new_data.getArrow() == R.drawable.seta_vermelho) {
        holder.papelPercentView.setTextColor(((ValeMobiApplication)listActivity.getApplication()).getResources().getColor(R.color.guide_papel_cor_descendo));
        holder.leftIndicator.setBackgroundColor(((ValeMobiApplication)listActivity.getApplication()).getResources().getColor(R.color.guide_papel_cor_descendo));
      }
      else if(new_data.getArrow()==R.drawable.seta_amarelo)
      {
        holder.papelPercentView.setTextColor(((ValeMobiApplication)listActivity.getApplication()).getResources().getColor(R.color.guide_papel_cor_descendo));
        holder.leftIndicator.setBackgroundColor(((ValeMobiApplication)listActivity.getApplication()).getResources().getColor(R.color.guide_papel_cor_descendo_pouco));
      }

      else if(new_data.getArrow()==R.drawable.seta_verde)
      {

        holder.papelPercentView.setTextColor(((ValeMobiApplication)listActivity.getApplication()).getResources().getColor(R.color.guide_papel_cor_subindo));
        holder.leftIndicator.setBackgroundColor(((ValeMobiApplication)listActivity.getApplication()).getResources().getColor(R.color.guide_papel_cor_subindo));
      }
      else if(new_data.getArrow()==R.drawable.seta_azul) {
        holder.papelPercentView.setTextColor(((ValeMobiApplication)listActivity.getApplication()).getResources().getColor(R.color.guide_papel_cor_subindo));
        holder.leftIndicator.setBackgroundColor(((ValeMobiApplication)listActivity.getApplication()).getResources().getColor(R.color.guide_papel_cor_subindo_pouco));
      }
      else{
        holder.papelPercentView.setTextColor(((ValeMobiApplication)listActivity.getApplication()).getResources().getColor(R.color.guide_papel_cor_padrao));
        holder.leftIndicator.setVisibility(View.INVISIBLE);
      }



    }

    // Progress values are truncated to int, so an index of 150.7 sets 150.
    holder.papelProgressBarView.setProgress((int)new_data.getDeltaVolumeIndice());
    holder.papelProgressBarView2.setProgress((int)new_data.getDeltaVolumeHoraIndice());
    // On phones the paper's expand flag decides whether the name, bottom row, time and both bars
    // are shown or removed from layout (GONE), and which expand icon is drawn.
    if(!ValeMobiApplication.isTablet){
      if(new_data.expand){
        holder.papelNomeView.setVisibility(View.VISIBLE);
        holder.cellBottomRow.setVisibility(View.VISIBLE);
        holder.papeTimeLastUpdateView.setVisibility(View.VISIBLE);
        holder.papelProgressBarView.setVisibility(View.VISIBLE);
        holder.papelProgressBarView2.setVisibility(View.VISIBLE);
        holder.expandimage.setImageResource(R.drawable.expanded_item);
      }
      else{
        holder.papelNomeView.setVisibility(View.GONE);
        holder.cellBottomRow.setVisibility(View.GONE);
        holder.papeTimeLastUpdateView.setVisibility(View.GONE);
        holder.papelProgressBarView.setVisibility(View.GONE);
        holder.papelProgressBarView2.setVisibility(View.GONE);
        holder.expandimage.setImageResource(R.drawable.collapsed_item);
      }
    }

    // The arrow keeps its space but is hidden when the day's change is exactly zero.
    holder.papelArrow.setVisibility( (new_data.variacao_dia.doubleValue() != 0)?(View.VISIBLE):(View.INVISIBLE));
    row.updateOrdem();
    return row;
  }

  /**
   * Empty here; receives a streaming update for one paper of the given list.
   */
  public void updateLightstreamerItem(int basePosition, String paperId, ItemUpdate updateInfo){}

  /**
   * True only when the list has at least one paper and every paper's expand flag is set; flags
   * true, false, true stop at the second paper and give false, and an empty list gives false.
   */
  public Boolean isAllExpanded (){
    boolean result = true;
    if(getBaseList().getPapeisFromItem(basePosition)!=null){
      //this should be if all items are expanded return true else return false
      for(int i=0;i<getBaseList().getPapeisFromItem(basePosition).size();i++){
        if(!((PapeisVO) getBaseList().getPapeisFromItem(basePosition).get(i)).expand){
          result = false;
          break;
        }
      }
    }
    if(getBaseList().getPapeisFromItem(basePosition).size()==0){
      return false;
    }


    return result;
  }

  /**
   * Toggles all rows together: if every paper is expanded they all collapse, otherwise they all
   * expand, so two of three expanded gives value true; each flag is set on its PapeisVO and
   * written at index 12 of that paper's entry in jsonList[basePosition][3], then the whole array
   * is saved.
   */
  public void ExpandTongle(int position){
    boolean value = !this.isAllExpanded();
    // Re-reads the stored array so flags saved by setPapelExpandPreference are kept; if parsing
    // fails, only the in-memory flags change and nothing is saved.
    try{
      jsonList = new JSONArray(settings.getString(this.ownListType,""));
    }catch(JSONException e){
      jsonList = null;
      ValeLog.e("BasicListAdapter", e.getMessage());
    }
    for(int i=0;i<getBaseList().getPapeisFromItem(basePosition).size();i++){
      notifyDataSetChanged();
      ((PapeisVO) getBaseList().getPapeisFromItem(basePosition).get(i)).expand = value;
      if(jsonList != null){
        try {
          JSONArray itemDetails = this.jsonList.getJSONArray(basePosition).getJSONArray(3);
          JSONArray papelFields = itemDetails.getJSONArray(i);
          papelFields.put(12, value);
          // getChildAt returns null for an index beyond the rows attached to the ListView, and
          // those are skipped.
          BasicListRow row = (BasicListRow)list.getListView().getChildAt(i);
          if(row!=null){
            row.updateOrdem();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    if(jsonList != null) {
      // commit() writes synchronously, so the saved array is in storage before the final redraw.
      this.prefEditor.putString(this.ownListType, jsonList.toString());
      this.prefEditor.commit();
    }
    this.notifyDataSetChanged();
  }

  /**
   * Sets one paper's expand flag directly in storage, following list[listIndex][3][index][12]
   * under the static listType key; an unparseable string or any missing level is logged and
   * nothing is written.
   */
  public static void setPapelExpandPreference(int listIndex, int index, boolean status, Context ctx){

    SharedPreferences sharedPref = new ObscuredSharedPreferences(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));

    SharedPreferences.Editor prefEditor = sharedPref.edit();

    String jsonStocksString = sharedPref.getString(BasicListAdapter.listType, "");

    try {
      JSONArray list = new JSONArray(jsonStocksString);

      JSONArray listData = list.getJSONArray(listIndex);

      JSONArray itemDetails = listData.getJSONArray(3);

      JSONArray papelFields = itemDetails.getJSONArray(index);
      papelFields.put(12, status);
      prefEditor.putString(BasicListAdapter.listType, list.toString());
      prefEditor.commit();
    } catch (JSONException e) {
      ValeLog.e("setPapelExpandPreference", e.getMessage());
    }
  }
}
