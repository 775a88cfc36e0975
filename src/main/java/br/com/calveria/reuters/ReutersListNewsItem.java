/*
 * Row view for one news headline. It inflates its layout into itself, colours the headline white
 * and the time with the app's main text colour, and displays a News passed to setNews. The text is
 * set by runnables posted to a Handler rather than directly.
 */
package br.com.calveria.reuters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.reuters.vo.News;

public class ReutersListNewsItem extends LinearLayout {

    private LayoutInflater inflater;
    private TextView txtHeaddline;
    private TextView txtHora;
    /**
     * Created with the view, so it posts to the looper of the thread that built the row, which is
     * the UI thread when built in getView.
     */
    public Handler handler = new Handler();
    private News news;

    class MessageRunnable implements Runnable {
        private TextView view;
        private String message;

        MessageRunnable(String msg, TextView view) {
            this.message = msg;
            this.view = view;
        }

        @Override
        public void run() {
            view.setText(message);
            view.invalidate();
        }
    }

    public ReutersListNewsItem(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reuters_list_news_item, this);
        this.txtHeaddline = (TextView) findViewById(R.id.txtReutersHeadline);
        this.txtHora = (TextView) findViewById(R.id.txtReutersHora);

        this.txtHeaddline.setTextColor(Color.rgb(255, 255, 255));
        this.txtHora.setTextColor(ValeMobiApplication.MAIN_TEXT_COLOR);
    }

    public void setNews(News news) {
        this.news = news;
        // A zero delay still defers the update to a later pass of the message loop. Runnables run
        // in posting order, so when a recycled row gets a new News, the last text posted is the
        // one shown.
        this.handler.postDelayed(new MessageRunnable(news.getDsHeadline(), this.txtHeaddline), 0);
        this.handler.postDelayed(new MessageRunnable(news.getDhNews(), this.txtHora), 0);
    }
}
