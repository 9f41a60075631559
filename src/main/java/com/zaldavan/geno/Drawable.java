/*
 * Contract met by every element on the genogram canvas: painting, moving, bounds and hit-test
 * outline, selection state, centre, type and id, XML export and handle rectangles.
 */
package com.zaldavan.geno;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Vector;

public interface Drawable {
  public void draw(Graphics2D graphics);
  public void moveBy(int dx, int dy);
  public Rectangle getBounds();
  public GeneralPath getOutline();
  public int select(int x, int y, int bExternalTarget);
  public void setState(int state);
  public int getState();
  public int getCenterX();
  public int getCenterY();
  public int getType();
  public int getIdValue();
  public void appendXml(StringBuffer buf);
  public Vector getHandles();
}
