/*
 * Declares one method that supplies a title for a given position.
 */
package br.com.calveria.util;

public interface TitleProvider {
    String getTitle(int position);
}
