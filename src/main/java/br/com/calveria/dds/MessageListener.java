/*
 * Declares an empty public class that holds no fields, methods or state.
 */
package br.com.calveria.dds;

public class MessageListener {
}
