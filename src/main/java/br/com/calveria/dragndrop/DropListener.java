package br.com.calveria.dragndrop;

public interface DropListener {

	void onDrop(int from, int to);

}
