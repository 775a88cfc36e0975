package br.com.calveria.dragndrop;

public interface RemoveListener {

	void onRemove(int which);

}
