/*
 * A list row that shows a news item's time, date and headline and, when a finger lifts off it,
 * publishes that item to ValeMobiApplication.currentNewsBovespa and opens
 * DetalhesPapelNoticiasCompleta, which reads the item from there. setNews must run before a tap,
 * or the published item is null. Text updates are queued on a Handler bound to the thread that
 * built the row.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.NoticiasBovespaVO;

/**
 * DetalhesPapelNoticiasItem - Item que exibe uma noticia e abre o detalhe completo ao ser tocado.
 *
 */
public class DetalhesPapelNoticiasItem extends RelativeLayout 
{
	private LayoutInflater inflater;
	private TextView txtHoraNoticia;
	private TextView txtDataNoticia;
	private TextView txtTituloNoticia;
	private NoticiasBovespaVO news;
	
	
	/** Handler */
	public Handler handler;
	
	public DetalhesPapelNoticiasItem(Context context)
	{
		super(context);
		 
		// Bound to the looper of the constructing thread, normally the UI thread, so posted text
		// updates run there.
		handler = new Handler();

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		inflater = (LayoutInflater)context.getSystemService(infService);
		inflater.inflate(R.layout.detalhepapelnoticiaitem, this);
		
		txtHoraNoticia = (TextView)findViewById(R.id.txtHoraNoticia);
		txtDataNoticia = (TextView)findViewById(R.id.txtDataNoticia);
		txtTituloNoticia = (TextView)findViewById(R.id.txtTituloNoticia);
		
		int bgColorOuC = Color.rgb(43,38,40);
		int textColor2 = Color.rgb(43,38,40);
		
	}
	
	
	public void setNews(NoticiasBovespaVO vo)
	{
		this.news = vo;
		// A zero delay still queues the update, so the text appears on a later loop pass and not
		// inside this call.
		handler.postDelayed(new MessageRunnable(vo.getHora_noticia(), txtHoraNoticia), 0);
		handler.postDelayed(new MessageRunnable(vo.getData_noticia(), txtDataNoticia), 0);
		handler.postDelayed(new MessageRunnable(vo.getHeadline(), txtTituloNoticia), 0);
	}
	
	
	
	/**
	 * Returning true takes every touch from the child views, so the row as a whole handles the
	 * tap.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		
		// Only ACTION_UP opens the detail; DOWN and MOVE are logged and consumed. Returning true
		// for DOWN is what keeps the gesture coming so UP arrives.
		if(event.getAction()==MotionEvent.ACTION_UP)
		{	
			
			ValeLog.i("UP: ", event.toString());
			
			// Must be set before startActivity, because the new activity reads it in onCreate.
			ValeMobiApplication.currentNewsBovespa = news;
			Intent intNewsFull = new Intent (getContext(), DetalhesPapelNoticiasCompleta.class);
			// If the detail activity is already in the task, the activities above it are finished
			// and it comes to the top.
			intNewsFull.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			getContext().startActivity(intNewsFull);
		} else {
			ValeLog.i("Ignorar evento touch: ", event.toString());
		}
		
		
		return true;
	}
	
	
	/**
	 * Sets the text, then invalidates the view so it redraws.
	 */
	class MessageRunnable implements Runnable 
	{
		private String message;
		private TextView view;
		
		MessageRunnable (String message, TextView view)
		{
			this.message = message;
			this.view = view;
		}

		public void run()  
		{
			view.setText(message);
			view.invalidate();
		}
	}
}
