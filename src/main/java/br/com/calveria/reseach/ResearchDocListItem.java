/*
 * Row view for one research document: it inflates its layout, keeps the title, analyst and date
 * text views, and fills them from a ResearchDocuments value. Text is set through runnables posted
 * to a Handler, so each update lands later on the Handler's thread in post order, not during
 * setResearchDocs.
 */
package br.com.calveria.reseach;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.research.vo.ResearchDocuments;

public class ResearchDocListItem extends LinearLayout {
	private ResearchDocuments research_docs;
	/**
	 * Handler bound to the looper of the thread that builds the row, which is where the
	 * MessageRunnable updates run.
	 */
	public Handler handler = new Handler();
	private LayoutInflater inflater;
	private TextView researchTitle;
	private TextView researcDocTitle;
	private TextView researchName1;
	private TextView researchDate;

	public ResearchDocListItem(Context context) {
		super(context);

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.inflater.inflate(R.layout.research_list_item_docs, this);

		this.researcDocTitle = (TextView) this.findViewById(R.id.researcDocTitle);
		this.researchTitle = (TextView) this.findViewById(R.id.researchTitle);
		// researchTitle is hidden, though setResearchDocs still writes the title into it.
		this.researchTitle.setVisibility(View.GONE);
		this.researchDate = (TextView) this.findViewById(R.id.researchDate);
		this.researchName1 = (TextView) this.findViewById(R.id.researchName1);

		
	}

	public void setResearchDocs(ResearchDocuments research_docs) {
		this.research_docs = research_docs;
		this.handler.postDelayed(new MessageRunnable(research_docs.getTitle(),
				this.researcDocTitle), 0);
		this.handler.postDelayed(new MessageRunnable(research_docs.getTitle(),
				this.researchTitle), 0);
		this.handler.postDelayed(new MessageRunnable(formatDate(research_docs
				.getDhPublished()), this.researchDate), 0);
		this.handler.postDelayed(new MessageRunnable(research_docs.getNmMainAnalyst(),
				this.researchName1), 0);
		
	}

	
	
	class MessageRunnable implements Runnable {
		private String message;
		private TextView view;

		MessageRunnable(String message, TextView view) {
			this.message = message;
			this.view = view;
		}

		public void run() {
			view.setText(this.message);
			view.invalidate();
		}
	}

	/**
	 * Removes every 00:00:00 from the text, so X 00:00:00 becomes X followed by its space; text
	 * without it is returned unchanged, and a must be non-null.
	 */
	private String formatDate(String a) {
		String returnDate = null;
		if(a.contains("00:00:00")){
			returnDate = a.replaceAll("00:00:00", "");
		}else
			returnDate =a;
		return returnDate;
	}

	

	

}
