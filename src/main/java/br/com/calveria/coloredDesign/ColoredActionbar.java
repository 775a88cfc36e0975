/*
 * A custom top bar that inflates its layout into itself and exposes the buttons, logo, title views
 * and content areas as public fields for the hosting screen to configure. Each constructor stores
 * the context and then runs the same setup. The left button finishes whatever activity the host
 * has placed in fatherActivity. Title fonts are applied when the bar is inflated and again when it
 * is attached to a window. The main title is shown only for contract 8.
 */
package br.com.calveria.coloredDesign;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.FontFormatting;

public class ColoredActionbar extends RelativeLayout{

	private Context context;
	
	public Button btnLeft;
	public Button btnRight;
	public Button btnRightSecond;
	public ImageView logo;
	public RelativeLayout mainLayout;
	public RelativeLayout navigationbarContent;
	public TextView titleNavigation;
	public TextView subtitleNavigation;
	
	public ColoredActionbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		createGuideNavigationbar();
	}

	public ColoredActionbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		createGuideNavigationbar();
	}

	public ColoredActionbar(Context context) {
		super(context);
		this.context = context;
		
		createGuideNavigationbar();
	}
	/**
	 * Fonts are applied again here, so the title views keep the title font when the bar is
	 * attached, even if it was inflated before FontFormatting could set it.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setFontsTitle();
	}
	
	
	public void setFontsTitle(){
		FontFormatting.setTitleFont(titleNavigation);
		FontFormatting.setTitleFont(subtitleNavigation);
	}
	
	/**
	 * Assigned by the host after construction; while it is null the left button ignores clicks.
	 */
	public Activity fatherActivity;
	
	private void createGuideNavigationbar(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.colored_actionbar, this);
		
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		titleNavigation = (TextView) findViewById(R.id.title_navigation);
		subtitleNavigation  = (TextView) findViewById(R.id.subtitle_navigation);
		setFontsTitle();
		
		
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRightSecond = (Button) findViewById(R.id.btnRightSecond);
		logo = (ImageView) findViewById(R.id.logo_colored);
		navigationbarContent = (RelativeLayout) findViewById(R.id.navigationbarContent);
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		       if(fatherActivity != null) {
		    	   fatherActivity.finish();
		       }
		    }
		});
		
		// Only the main title is hidden for other contracts; the subtitle stays visible.
		if(ValeMobiApplication.ID_CONTRATO != 8){
			titleNavigation.setVisibility(View.GONE);
		}
		
	}
}
