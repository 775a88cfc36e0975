/*
 * Array adapter for auto-complete fields whose filter never narrows the list: the typed text is
 * only logged, and the adapter keeps showing every string already added to it.
 */
package br.com.calveria.boletagem;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import br.com.calveria.util.ValeLog;

public class AutoCompleteAdapter<T> extends ArrayAdapter<String> implements Filterable {

    public AutoCompleteAdapter(final Context context, final int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public Filter getFilter() {
        ValeLog.i("getFilter", "  count: " + getCount());
        notifyDataSetChanged();
        return filter;
    }

    /**
     * performFiltering reports the current item count with no values, and publishResults just
     * refreshes, so matching rows are never computed.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            ValeLog.i("performFiltering", (constraint != null ? constraint.toString(): " ") + " count: " + getCount());
            final FilterResults filterResults = new FilterResults();
            filterResults.count = getCount();
            return filterResults;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            ValeLog.i("publishResults", (constraint != null ? constraint.toString(): " ") + " count: " + getCount());
            notifyDataSetChanged();
        }
    };
}
