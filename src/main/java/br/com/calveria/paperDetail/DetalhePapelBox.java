/*
 * Base view for a collapsible detail box: tapping or long pressing the header hides or shows the
 * box below it, and subclasses are told through hook methods. init inflates the caller's layout,
 * finds the header, box and arrow, and starts minimized. previusExpandState remembers the state
 * before minimizing so that reopening restores it. The getters find the current paper from a
 * searched paper, a tablet's papelAtual, or the selected entry of the list chosen by the
 * isDynamic, isRadar and isResearch flags.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.vo.BasicListItemVO;
import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;

public class DetalhePapelBox extends LinearLayout {
	
	public int selectedIndex = 0;
	public int selectedList = 0;
	public static int NORMAL = 1;
	public static int MINIMIZADO = 0;
	/**
	 * Set to the prior state on each minimize and to MINIMIZADO on each restore, so the two state
	 * fields swap on every toggle.
	 */
	public int previusExpandState = NORMAL;
	public int currentExpandState = NORMAL;
	public boolean isDynamic = false;
	public boolean isRadar = false;
	public boolean isResearch = false;
	public boolean buscarPapel = false;
	
	public RelativeLayout header;
	public RelativeLayout box;
	private ImageView setaExpand;
	
	protected Handler handler;
	public PapeisVO papelAtual;
	public Context context;
	public LayoutInflater inflater;
	
	public DetalhePapelBox(Context context) {
		super(context);
		this.context = context;
	}
	
	public DetalhePapelBox(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
	}
	
	public DetalhePapelBox(Context context, AttributeSet set, int style) {
		super(context, set, style);
		this.context = context;
	}
	
	/**
	 * Empty hooks for subclasses. The toggles in init call onMinimize and onNormalize, while
	 * onMaximaze is not called in this class.
	 */
	protected void onMaximaze() {};
	protected void onMinimize() {};
	protected void onNormalize() {};

	/**
	 * The ids are looked up under this view, so viewRoot is expected to be this box or to sit
	 * inside it. The Handler is bound to the looper of the thread that calls init.
	 */
	public void init(int layoutLayoutId, ViewGroup viewRoot) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutLayoutId, viewRoot);

		handler = new Handler();
		header = (RelativeLayout) findViewById(R.id.header);
		box = (RelativeLayout) findViewById(R.id.box);
		setaExpand = (ImageView) findViewById(R.id.setaExpand);
		box.setVisibility(View.GONE);
		setaExpand.setImageResource(R.drawable.collapsed_item);
		// Starts minimized with the prior state remembered, NORMAL by default, so the first tap
		// opens the box in that state.
		previusExpandState = currentExpandState;
		currentExpandState = MINIMIZADO;
		header.setLongClickable(true);
		OnLongClickListener longListener = new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View element)
			{
				if(currentExpandState != MINIMIZADO)
				{
					element.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					box.setVisibility(View.GONE);
					setaExpand.setImageResource(R.drawable.collapsed_item);
					previusExpandState = currentExpandState;
					currentExpandState = MINIMIZADO;
					onMinimize();
				}
				else
				{
					element.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					box.setVisibility(View.VISIBLE);
					setaExpand.setImageResource(R.drawable.expanded_item);
					currentExpandState = previusExpandState;
					previusExpandState = MINIMIZADO;
					onNormalize();
				}
				return true;
			}
		};

		// Behaves the same as the long press listener; both use the same fields, so either gesture
		// undoes the other.
		OnClickListener clickListener = new OnClickListener()
		{
			@Override
			public void onClick(View element)
			{
				if(currentExpandState != MINIMIZADO)
				{
					element.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					box.setVisibility(View.GONE);
					setaExpand.setImageResource(R.drawable.collapsed_item);
					previusExpandState = currentExpandState;
					currentExpandState = MINIMIZADO;
					onMinimize();
				}
				else
				{
					element.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					box.setVisibility(View.VISIBLE);
					setaExpand.setImageResource(R.drawable.expanded_item);
					currentExpandState = previusExpandState;
					previusExpandState = MINIMIZADO;
					onNormalize();
				}
			}
		};
		
		header.setOnLongClickListener(longListener);
		header.setOnClickListener(clickListener); 
	}

	/**
	 * Unlike the lookup in DetalheIndice, exceptions from the application getters reach the caller
	 * here.
	 */
	protected BasicListVO getList() {
		if(isDynamic) {
			return ValeMobiApplication.getDynamicList();
		} else if (isRadar) {
			return ValeMobiApplication.getRadarList();
		} else if (isResearch) {
			return ((ValeMobiApplication)context.getApplicationContext()).getLResearchListVO();
		} else {
			return ValeMobiApplication.getStockList();
		}
	}

	/**
	 * Returns null when the list or its items are missing; selectedList is not range-checked.
	 */
	protected BasicListItemVO getCurrentList() {
		if(getList() != null) {
			if(getList().getItems() != null) {
				return (BasicListItemVO) getList().getItems().get(selectedList);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	protected ArrayList<PapeisVO> getListaPapeis() {
		if (getCurrentList() != null)
			return getCurrentList().getPapeis();
		else
			return null;
	}
	
	/**
	 * buscarPapel takes priority over both the tablet and the list lookups. On phones the lookup
	 * needs a loaded list and an in-range selectedIndex.
	 */
	protected PapeisVO getCurrentPapel() {
		if (buscarPapel)
			return ValeMobiApplication.papelBuscado;
		
		if (ValeMobiApplication.isTablet) {
			return papelAtual;
		} else {
			return getListaPapeis().get(selectedIndex);
		}
	}
}
