/*
 * Holds one configuration menu entry; Menu picks the entry numbered 1 to show the current quality.
 */
package br.cdn.tv.br.stbnative.channel;

public class Configuration {
  public int number;
  public String name;
  public boolean subitem;
  public boolean click;

  Configuration(int number, String name, boolean subitem, boolean click) {
    this.number = number;
    this.name = name;
    this.subitem = subitem;
    this.click = click;
  }
}
