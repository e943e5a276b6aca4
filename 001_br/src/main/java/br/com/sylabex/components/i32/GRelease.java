/*
 * Holds a release number, month and year, read as three shorts from a binary stream. It draws
 * nothing, never intersects and has no XML form.
 */
package br.com.sylabex.components.i32;

import org.w3c.dom.Node;

public class GRelease extends RainierObject {
  public short releaseNumber;
  public short releaseMonth;
  public short releaseYear;

  /**
   * 6 equals three shorts of two bytes each, the three fields that read consumes.
   */
  public static short size() {
    return 6;
  }

  @Override
  public void draw(DrawContext dc, Rect clip) {}

  @Override
  short getID() {
    return 8;
  }

  @Override
  boolean intersect(Rect r) {
    return false;
  }

  @Override
  int getBottom() {
    return 0;
  }

  @Override
  public short read(LoadContext lc, short plen) {
    releaseNumber = lc.getShort();
    releaseMonth = lc.getShort();
    releaseYear = lc.getShort();
    return 1;
  }

  @Override
  public boolean read(XSource source, Node node) {
    return false;
  }
}
