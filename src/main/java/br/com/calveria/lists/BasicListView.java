/*
 * Shows one stock list page as a ListFragment and opens the paper detail screen when a row is
 * tapped. onActivityCreated styles the ListView by contract and calls init, which installs the
 * adapter stored by setAdapter and the click listener; BasicAdapter.intializeFragmentData also
 * sets listPosition and calls init once the fragment has a view. Each tap gives haptic feedback
 * and goes to onClick, which hands the tap to onClickPersonalized when one is set.
 */
package br.com.calveria.lists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.paperDetail.PaperDetail;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.StockListItemVO;

public class BasicListView extends ListFragment{
  static final int VENDA_WAIT_DIALOG_ID = 1;

  public BasicListView(Context context) {this.context=context;}
  public BasicListView(){}
  protected BasicListAdapter adapter;

  protected Context context;

  /**
   * When non-null, replaces the default navigation to the detail screen.
   */
  public AdapterView.OnItemClickListener onClickPersonalized;

  protected AdapterView.OnItemClickListener createItemClickListener(){
    return new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        onClick(adapterView, v, i, l);
      }
    };
  }
  public void onClick(AdapterView<?> adapterView, View view, int i, long l) {
    if(onClickPersonalized!=null){
      onClickPersonalized.onItemClick(adapterView,view,i,l);
    }else{
      ValeLog.i("ADAPTER VIEW","item clicado = "+adapterView);
      ValeLog.i("VIEW","item clicado = "+view);
      ValeLog.i("I ","item clicado = "+i);
      ValeLog.i("LONG L","item clicado = "+l);
      ValeLog.i("LIST POSITION ","LIST POSITION = "+listPosition);
      try{
        StockListItemVO item;
        // The item is looked up in the application-wide stock list by this page's listPosition,
        // not through the adapter; a bad index or cast lands in the catch and is only logged.
        item = (StockListItemVO) ValeMobiApplication.getStockList().getItems().get(listPosition);

        ValeLog.d("itemclick", "indice do item clicado = " + i);

        if (!"".equals(item.toString())){
          // The detail screen receives the tapped row index and the list index so it can find the
          // same paper.
          Intent i_ = new Intent(getActivity(),PaperDetail.class);
          Bundle b = new Bundle();
          b.putInt("selectedIndex", i);
          b.putInt("listPosition", listPosition);

          i_.putExtras(b);
          i_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivity().startActivity(i_);
        } else {
          ValeLog.e("Invalid Paper", "Lista de papeis inválida");
        }
      }
      catch(Exception ex){
        ValeLog.e("May, cannot get the selected index ", ex.getLocalizedMessage());
      }
    }
  }

  public void setAdapter(BasicListAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Index of the list this page shows; BasicAdapter.intializeFragmentData sets it before calling
   * init.
   */
  public int listPosition;

  public String nmStockList;
  public int idStockList = 0;
  public String inVisibility;
  public boolean isEditable = false;

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Contract 8 removes the dividers and gets no context menu; every other contract registers the
    // list for a context menu and enables long clicks.
    if(ValeMobiApplication.ID_CONTRATO == 8){
      getListView().setDivider(null);
      getListView().setDividerHeight(0);
    }
    else{
      registerForContextMenu(getListView());
      getListView().setLongClickable(true);
    }
    getListView().setBackgroundDrawable(getResources().getDrawable(R.color.background_listview));
    // A zero cache color hint keeps the custom background visible while the list scrolls.
    getListView().setCacheColorHint(0);

    init();

  }

  public void init(){
    // Installs whatever adapter setAdapter last stored; init can run more than once, each time
    // setting a new click listener.
    setListAdapter(adapter);
    ListView list = getListView();
    list.setSelector(R.drawable.list_selector);
    list.setClickable(true);

    list.setOnItemClickListener(createItemClickListener());
  }

}
