/*
 * Wraps reads by taking the index modulo size; an empty list throws ArithmeticException.
 */
package br.cdn.tv.br.stbnative.channel;

import java.util.ArrayList;

class CircularList<E> extends ArrayList<E> {
  @Override
  public E get(int index) {
    return super.get(index % size());
  }
}
