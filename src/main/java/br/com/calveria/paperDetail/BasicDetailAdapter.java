/*
 * Pager adapter that shows one DetalhePapelTop page per paper of a single BasicListVO item, chosen
 * by listPosition. Pages are built on demand and added to the pager. Streamed updates are
 * forwarded to the child page whose paper code matches the paper at currentPosition. Callers set
 * the public fields pager, currentPosition, paperDetail and consensusInterface. pager must be set
 * before getCurrentView or updateLightstreamerItem runs, and the other two before pages are
 * created so that pages receive them.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.ConsensusInterface;
import br.com.calveria.util.TitleProvider;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public class BasicDetailAdapter extends PagerAdapter implements TitleProvider{
	
	public Context context;
	/**
	 * Index of the item in list whose papers make up the pages; every page position indexes those
	 * papers.
	 */
	public int listPosition = 0;
	public ConsensusInterface consensusInterface;
	/**
	 * Index of the page shown; this class only reads it.
	 */
	public int currentPosition;
	public PaperDetail paperDetail;
	
	public BasicListVO list;
	
	public ViewPager pager;
	public String[] fieldsBovespa;
	public String[] fieldsBfm;
	

	public BasicDetailAdapter(Context context, BasicListVO list,
			int listPosition) {
		super();
		this.context = context;
		this.list = list;
		this.listPosition = listPosition;
	}
	
	/**
	 * Matches children by paper code, not by child index: pages are inserted at child index 0 and
	 * the pager keeps only some pages as children. Returns null when the current paper has no
	 * child.
	 */
	public DetalhePapelTop getCurrentView(){
		DetalhePapelTop growingView = null;
		for (int i = 0; i < pager.getChildCount(); i++){
			if (((DetalhePapelTop)pager.getChildAt(i)).papel.codigoPapel.equals(getPapel().codigoPapel)){
				growingView = (DetalhePapelTop)pager.getChildAt(i);
				break;
			}
		}
		return growingView;
	}
	
	public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate update){
		// A null from getCurrentView makes this call throw.
		getCurrentView().updateLightstreamerItem(itemPos, itemName, update);
	}
	
	
	public PapeisVO getPapel(){
		return getPapel(currentPosition);
	}
	
	public PapeisVO getPapel(int position){
		return (PapeisVO) list.getPapeisFromItem(listPosition).get(position);
	}
	
	@Override
	public void startUpdate(View paramView) {
		
	}
	
	@Override
	public int getCount() {
		// Any failure while reading the papers, such as a null list, gives zero pages.
		try{
			return list.getPapeisFromItem(listPosition).size();
		} catch(Exception e){
			return 0;
		}
	}

	@Override
	public String getTitle(int position) {
		// Titles come from list by page position, not from the papers of listPosition.
		return list.getTitle(position);
	}
	

	@Override
	public Object instantiateItem(View collection, int position) {
		DetalhePapelTop dpt = new DetalhePapelTop(context, getPapel(position), consensusInterface);
		dpt.paperDetail = paperDetail;
		
		((ViewPager) collection).addView(dpt, 0);
        return  dpt;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {

	     ((ViewPager) collection).removeView((LinearLayout) view);
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// The object returned by instantiateItem is the page view itself, so identity decides the
		// match.
		return v == ((LinearLayout) obj);
	}
	
	

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState has nothing to read back.
		return null;
	}

	@Override
	public void restoreState(Parcelable p, ClassLoader c) {
		
	}

	@Override
	public void finishUpdate(View paramView) {
		
	}
	
	public void onStatusChange(int status){
		//do nothing;
	}
	
}
