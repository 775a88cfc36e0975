/*
 * Shows a list of analysis documents, each row with a name, a short date and a thumbnail fetched
 * over HTTP. getView reuses rows through a ViewHolder stored as the view tag, and starts an
 * ImageDownloader whenever a row is bound to a document whose image is not yet loaded. The
 * holder's id is shared between getView and the download task. A result is applied only if the row
 * still shows the same document when the task finishes.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.http.ConnectionAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class AnalisesItemAdapter extends BaseAdapter {

    /**
     * One HTTP client created with the adapter and shared by every ImageDownloader it starts.
     */
    private ConnectionAdapter client;
    private LayoutInflater inflater;
    private List<DocumentoAnalise> documentos;
    /**
     * The document id is appended directly after the equals sign to form the request path.
     */
    private final static String URL_DOWNLOAD_IMAGE = "Products/documentsrelation/DocumentsRelationImageDownload.cfm?id_document=";
    private Context context;

    public AnalisesItemAdapter(Context context, List<DocumentoAnalise> documentos){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.documentos = documentos;
        client = new ConnectionAdapter();
    }

    @Override
    public int getCount() {
        return documentos.size();
    }

    @Override
    public Object getItem(int position) {
        return documentos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change if the list is reordered.
        return position;
    }

    /**
     * Per-row state: the cached child views, the id of the document the row currently shows, the
     * bitmap applied to it, and a flag set once a download is started or completed for that id.
     */
    class ViewHolder{
        private ImageView imagemDoArquivo;
        private TextView nomeDoArquivo;
        private TextView dataDoArquivo;
        private boolean baixado;
        private int id;
        private Bitmap bitmap;

        private ViewHolder(){
            baixado = false;
        }

    }
    /**
     * Takes the document id at creation, separately from the holder, so that onPostExecute can
     * detect that a recycled row has moved on to another document.
     */
    private class ImageDownloader extends AsyncTask<ViewHolder,Void,ViewHolder> {

        private final int id;
        private Bitmap bitmap;

        private ImageDownloader(int id) {
            this.id = id;
        }

        @Override
        protected ViewHolder doInBackground(ViewHolder ... holders) {

            ViewHolder holder = holders[0];
            try {
                // A failed request leaves bitmap null, which onPostExecute treats as nothing to
                // show.
                bitmap = client.sendGetBitmap(URL_DOWNLOAD_IMAGE + id);
            } catch (Exception ex) {
                // download failure leaves the row without an image
            }
            return holder;
        }

        @Override
        protected void onPostExecute(ViewHolder holder) {

            // Example: a row showing document 7 is recycled for document 12 while the download for
            // 7 is still running. When the download for 7 completes, holder.id is 12, so the stale
            // image is dropped.
            if (holder.id != id) {
                return;
            }
            holder.bitmap = bitmap;
            if (holder.bitmap != null) {
                holder.imagemDoArquivo.setImageBitmap(holder.bitmap);
                holder.baixado = true;
            }

        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View v = convertView;
        ViewHolder holder;

        if(convertView == null){
            v = inflater.inflate(R.layout.row_grid_analises, null);
            holder = new ViewHolder();
            holder.imagemDoArquivo = (ImageView) v.findViewById(R.id.imagemDoArquivo);
            holder.nomeDoArquivo = (TextView) v.findViewById(R.id.nomeDoArquivo);
            holder.dataDoArquivo = (TextView) v.findViewById(R.id.dataDoArquivo);
            v.setTag(holder);
        }else{
            holder = (ViewHolder)v.getTag();
        }

        holder.nomeDoArquivo.setText(documentos.get(position).getNome());
        SimpleDateFormat date = new SimpleDateFormat("dd/MM/yy");
        holder.dataDoArquivo.setText(date.format(documentos.get(position).getData()));
        int novoId = documentos.get(position).getId();
        // When a recycled row is rebound to a different document, the old image and flag are
        // cleared so that the old thumbnail is not shown on the new item.
        if (holder.id != novoId) {
            holder.baixado = false;
            if (holder.bitmap != null) {
                holder.imagemDoArquivo.setImageDrawable(null);
            }
            holder.bitmap = null;
        }
        holder.id = novoId;
        if (!holder.baixado && holder.bitmap==null) {
            // The flag is set before the task starts, so later getView calls for the same row and
            // id do not start a second download.
            holder.baixado = true;
            new ImageDownloader(holder.id).execute(holder);
        }

        return v;
    }
}
