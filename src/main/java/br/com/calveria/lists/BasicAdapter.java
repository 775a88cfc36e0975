package br.com.calveria.lists;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.util.CustomFragmentPagerAdapter;
import br.com.calveria.util.TitleProvider;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import java.util.HashMap;
import java.util.Map;

/**
 * Pager adapter with one page per list of getBaseList(). The base versions of getBaseList,
 * createTable and getPapel return null, so a subclass must supply them before the pager is used.
 */
public class BasicAdapter extends CustomFragmentPagerAdapter implements TitleProvider {
  //position of the paplet that should be updated
  protected int listPosition=0;

  //the dds connector responsible for managing the lightstreamer connection
  protected DDSConnector ddsConnector;

  //the object responsible for receiving bovespa stockTable updates
  protected StockTableListener stockTableBovespa;

  //the object responsible for receiving bmf stockTable updates
  protected StockTableListener stockTableBmf;

  //array with dds fields to be displayed on table (bovespa)
  public String[] fieldsBovespa;

  //array with dds fields to be displayed on table (bmf)
  public String[] fieldsBmf;

  //Activity currently used by the pager
  public Activity listActivity;

  public Handler handler;

  //key = page position; value = adapter
  public final HashMap<Integer, BasicListAdapter> itemMap = new HashMap<Integer, BasicListAdapter>();

  public BasicListAdapter adapter;

  public BasicAdapter(Context context, FragmentManager fm, int listPosition, Activity listActivity) {
    super(fm);
    this.listActivity = listActivity;
    this.listPosition = listPosition;
    this.ddsConnector = ValeMobiApplication.ddsConnector;
    handler = new Handler();
  }

  //getBasicList
  public BasicListVO getBaseList(){
    return null;
  }

  public void resumeConnecction(){

  }

  //used to pause lightstream listener
  public void onPause(){
    // Only tables that were actually subscribed are released. Either exchange table can be null
    // when the list has no items for that exchange.
    if(ddsConnector != null){
      if(stockTableBmf != null){
        ddsConnector.disconnect(stockTableBmf.tableKey, null);
      }

      if(stockTableBovespa != null){
        ddsConnector.disconnect(stockTableBovespa.tableKey, null);
      }

    }
  }

  public void createConnection(){

    // Clamps the page index to the last list, e.g. 5 lists with listPosition 7 gives 4.
    if(listPosition > (getBaseList().getItems().size()-1)){

      listPosition = getBaseList().getItems().size()-1;

    }

    // Any exception in the lookups and subscriptions below is only logged and not rethrown, so the
    // connection may be left partly set up.
    try{
      Object item = getBaseList().getItems().get(listPosition);

      if (getBaseList().getBovespaItemsString(listPosition).length > 0) {
        if (!"".equals(item.toString())) {
          adapter = itemMap.get(listPosition);
          if (adapter != null)
            adapter.notifyDataSetChanged();

          // Each call replaces the stored table reference, so onPause disconnects only the latest
          // table for each exchange.
          stockTableBovespa = ddsConnector.addSubscription(getBaseList().getBovespaItemsString(listPosition), fieldsBovespa);
        }
      }
      if (getBaseList().getBmfItemsString(listPosition).length > 0) {
        if (!"".equals(item.toString())) {
          adapter = itemMap.get(listPosition);
          if (adapter != null)
            adapter.notifyDataSetChanged();

          stockTableBmf = ddsConnector.addSubscription(getBaseList().getBmfItemsString(listPosition), fieldsBmf);
        }
      }

    }catch(Exception ex){
      ValeLog.e("Erro:", ex.getLocalizedMessage());
    }

  }

  @Override
  public int getCount() {
    // With no base list the pager reports zero pages.
    return getBaseList()!=null?getBaseList().getItemsSize():0;
  }

  public BasicListView createTable(int position) {
    return null;
  }

  public void onStatusChange(int status) {

  }
  @Override
  public String getTitle(int position) {
    return getBaseList()!=null?getBaseList().getTitle(position):"";
  }

  @Override
  public void notifyDataSetChanged() {
    // Refreshes the pager first, then every page's row adapter, so already created pages redraw
    // their rows.
    super.notifyDataSetChanged();
    for (Map.Entry<Integer, BasicListAdapter> adapter : itemMap.entrySet()) {
      adapter.getValue().notifyDataSetChanged();
    }
  }

  @Override
  public Fragment getItem(int position) {
    return createTable(position);
  }

  public void setPapel(PapeisVO papel) {

  }
  public PapeisVO getPapel() {
    return null;
  }

  public void onSwitched(int position) {

  }

  @Override
  public void intializeFragmentData(Fragment f, int listPosition){
    // Fragments whose view is not created yet are skipped. BasicListView also runs init itself in
    // onActivityCreated.
    if ( f.getView() != null) {
      BasicListView detailFragment = (BasicListView)f;
      // The fragment, the adapter and the map key all use the page's listPosition argument.
      detailFragment.listPosition = listPosition;
      //  intialize adapter
      adapter = new BasicListAdapter(listActivity, listPosition, this,"resultStockList");
      // Set before init, because ExpandTongle reaches the row views through list.
      adapter.list = detailFragment;
      // Replaces any earlier adapter stored for the same page.
      itemMap.put(listPosition,adapter);
      detailFragment.init();
    }
  }
}
