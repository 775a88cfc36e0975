/*
 * Contract to select a paper listing by list id and to trigger a save callback.
 */
package br.com.calveria.interfaces;

public interface ListagemDragNDrop {

    void selecionaPapelListagem(int listId);

    void callbackSalvar();

}
