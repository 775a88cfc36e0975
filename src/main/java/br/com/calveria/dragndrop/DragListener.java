/*
 * Callbacks that DragNDropListView makes when a row's drag starts, moves and stops.
 */
package br.com.calveria.dragndrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {

	void onStartDrag(View itemView);

	void onDrag(int x, int y, ListView listView);

	void onStopDrag(View itemView);

}
