/*
 * Holds and paints a free-standing, possibly multi-line text label centred on xPos/yPos. draw
 * measures the lines with the real font and caches width and height, which getOutline then uses
 * for the selection box and the hit test; before the first draw the outline falls back to 100 by
 * 100. select records the pointer point in lastX/lastY, and dragTo moves the label by the offset
 * from that point, so a drag needs a hit first. appendXml stores only the id, the escaped text and
 * the position.
 */
package com.zaldavan.geno;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class FloatText implements Drawable {

    int xPos;
    int yPos;
    int state;
    /**
     * Set by draw from font metrics and read by getOutline; getOutline replaces 0 with 100, and
     * draw never leaves less than 10.
     */
    int width;
    int height;
    String text;
    int margin = 5;
    Color color = Color.black;
    int id;
    /**
     * Last pointer point: set by select on a hit and by dragTo, and shifted by moveBy; getCenterX
     * and getCenterY return it rather than the label's position.
     */
    int lastX = 0;
    int lastY = 0;

    FloatText(int x, int y, int state, String text, int id) {
        super();
        setXPos(x);
        setYPos(y);
        setState(state);
        width = 0;
        height = 0;
        // The text is copied, so a null text throws NullPointerException here.
        this.text = new String(text);
        this.id = id;
    }

    FloatText(int x, int y, String text, int id) {
        super();
        this.xPos = x;
        this.yPos = y;
        state = 0;
        width = 0;
        height = 0;
        this.text = new String(text);
        this.id = id;
    }

    FloatText(String text, int id) {
        super();
        xPos = 0;
        yPos = 0;
        width = 0;
        height = 0;
        state = 0;
        this.text = new String(text);
        this.id = id;
    }

    FloatText(int id) {
        super();
        xPos = 100;
        yPos = 100;
        width = 0;
        height = 0;
        state = 0;
        // The default text is a fixed prefix followed by the id, round-tripped through the
        // platform default charset; if that throws, text stays null.
        String temp = null;
        try {
            temp = "標示文字" + id;
            this.text = new String(temp.getBytes());
        } catch (Exception e) {
        }
        this.id = id;
    }

    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    public void setXPos(int xPos) {
        this.xPos = xPos;
    }

    public void setYPos(int yPos) {
        this.yPos = yPos;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = new String(text);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdValue() {
        return getId();
    }

    /**
     * Moves by the offset from the last recorded point, then makes the new point the reference.
     * After a select hit at (50,50), dragTo(60,55) moves the label by (10,5), and the next call
     * measures from (60,55).
     */
    public void dragTo(int newX, int newY) {
        int dx, dy;

        dx = newX - lastX;
        dy = newY - lastY;
        xPos += dx;
        yPos += dy;

        // Now redefine the start x,y as the new x,y for next time.
        lastX = newX;
        lastY = newY;
    }

    /**
     * lastX/lastY shift along with the label, so the recorded pointer point keeps its place
     * relative to the text.
     */
    public void moveBy(int dx, int dy) {
        lastX += dx;
        lastY += dy;
        xPos += dx;
        yPos += dy;
    }

    /**
     * Estimates the text box from character counts times GenogramConfig.fontWidth rather than real
     * font metrics. It then unions that box with the outline and pads 20 pixels on every side.
     * E.g. "abc" with fontWidth 8 and fontAscent 12 gives a 24x12 box centred on the position.
     */
    public Rectangle getBounds() {

        GeneralPath polygon = getOutline();
        int start = 0;
        int i = 0;
        int lineCount = 1;
        String temp = null;
        int width = 0;
        int height = 0;
        // Lines are split on '\n'; every line after the first is taken from its newline onward,
        // and the widest line sets the width.
        int i2 = getText().indexOf('\n', start);
        if (i2 != -1) {
            temp = getText().substring(start, i2);
        } else {
            temp = getText();
        }
        width = temp.length() * GenogramConfig.fontWidth;
        while (i2 != -1) {
            i = i2;
            i2 = getText().indexOf('\n', i + 1);
            if (i2 != -1) {
                temp = getText().substring(i, i2);
            } else {
                temp = getText().substring(i);
            }
            if (temp.length() * GenogramConfig.fontWidth > width) {
                width = temp.length() * GenogramConfig.fontWidth;
            }
            lineCount++;
        }


        height = GenogramConfig.fontAscent * lineCount;

        // getOutline returns a new path on each call, so appending the text box here leaves no
        // state behind.
        polygon.append(new GeneralPath(new Rectangle2D.Double(getXPos() - width / 2, getYPos() - height / 2, width, height)), false);

        Rectangle r = new Rectangle((int) polygon.getBounds().getX() - 20,
                (int) polygon.getBounds().getY() - 20,
                (int) polygon.getBounds().getWidth() + 40,
                (int) polygon.getBounds().getHeight() + 40);
        return r;
    }

    public void draw(Graphics2D graphics) {
        FontMetrics fm = graphics.getFontMetrics();


        int fascent = fm.getAscent();

        int start = 0;
        int i = 0;
        int lineCount = 1;
        String temp = null;
        // The fields themselves are reset and rebuilt here, so each paint updates the box that
        // getOutline and select use.
        width = 0;
        height = 0;
        int i2 = getText().indexOf('\n', start);
        if (i2 != -1) {
            temp = getText().substring(start, i2);
        } else {
            temp = getText();
        }
        width = fm.stringWidth(temp);
        while (i2 != -1) {
            i = i2;
            i2 = getText().indexOf('\n', i + 1);
            if (i2 != -1) {
                temp = getText().substring(i, i2);
            } else {
                temp = getText().substring(i);
            }
            if (fm.stringWidth(temp) > width) {
                width = fm.stringWidth(temp);
            }
            lineCount++;
        }
        // Both sides are held to at least 10 pixels, so an empty text still has a selectable box,
        // and getOutline's fallback of 100 applies only before the first paint.
        if (width < 10) {
            width = 10;
        }

        height = fascent * lineCount;
        if (height < 10) {
            height = 10;
        }

        i = 0;
        start = 0;
        i = getText().indexOf('\n', start);
        if (i != -1) {
            temp = getText().substring(start, i);
        } else {
            temp = getText();
        }
        // Each line is centred on xPos, and the block is centred on yPos: line k (counting from 0)
        // has its baseline at yPos - height/2 + ascent*(k+1). With two lines and ascent 12, height
        // is 24 and the baselines fall at yPos and yPos + 12.
        int w = fm.stringWidth(temp) / 2;
        int h = height / 2;
        int linecount = 0;
        graphics.setColor(color);
        graphics.drawString(temp, getXPos() - w, getYPos() - h + fascent * (linecount + 1));

        start = i;
        while (start != -1) {
            i = getText().indexOf('\n', start + 1);
            if (i != -1) {
                temp = getText().substring(start, i);
            } else {
                temp = getText().substring(start);
            }
            w = fm.stringWidth(temp) / 2;
            linecount++;
            graphics.setColor(color);
            graphics.drawString(temp, getXPos() - w, getYPos() - h + fascent * (linecount + 1));
            start = i;
        }
        // State 1 draws a thin black box and state 99 a blue one of width 5, after which the
        // stroke goes back to width 1.
        if (getState() == 1) {
            GeneralPath outline = getOutline();
            graphics.setColor(GenogramConfig.blackColor);
            graphics.draw(outline);
        } else if (getState() == 99) {
            GeneralPath outline = getOutline();
            graphics.setColor(Color.blue);
            graphics.setStroke(new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            graphics.draw(outline);
            graphics.setStroke(new BasicStroke(1));
        }
        if ((GenogramConfig.displayFlags & 0x1000) > 0) {

            graphics.setColor(Color.cyan);
            graphics.setStroke(new BasicStroke(2.0F));
            graphics.draw(getOutline());
        }

    }

    /**
     * Hit test against the padded outline; a hit always records the point in lastX/lastY for
     * dragTo. Returns -1 on a miss and 1 when mode is 99, leaving the state unchanged.
     * Otherwise it returns this label's id after setting state 1.
     */
    public int select(int x, int y, int mode) {
        GeneralPath outline = getOutline();

        if (outline.contains(x, y)) { //inside
            lastX = x;
            lastY = y;
            if (mode == 99 &&
                    getState() == 99) {
                setState(99);
                return 1;
            } else if (mode == 99 &&
                    getState() != 99) {
                return 1;
            } else {
                int iRetValue = getId();
                setState(1);

                return iRetValue;
            }
        } else {
            return -1;
        }
    }

    public GeneralPath getOutline() {
        // A zero size, which holds before any paint, is replaced by 100 and written back into the
        // fields. The box adds the margin on every side: width 40 and height 24 at (100,100) give
        // x 75..125 and y 83..117.
        if (width == 0) {
            width = 100;
        }
        if (height == 0) {
            height = 100;
        }
        GeneralPath polygon = new GeneralPath();
        polygon.moveTo(xPos - width / 2 - margin, yPos - height / 2 - margin);
        polygon.lineTo(xPos + width / 2 + margin, yPos - height / 2 - margin);
        polygon.lineTo(xPos + width / 2 + margin, yPos + height / 2 + margin);
        polygon.lineTo(xPos - width / 2 - margin, yPos + height / 2 + margin);
        polygon.lineTo(xPos - width / 2 - margin, yPos - height / 2 - margin);
        return polygon;
    }

    public int getType() {
        return 6;
    }

    public void appendXml(StringBuffer buf) {
        try {
            buf.append("<FLOATTEXT>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<ID>");
            buf.append("" + id);
            buf.append("</ID>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<MEMO>");
            // & is escaped first so that the entities added by the later replacements are not
            // escaped again.
            buf.append(new String(text).replaceAll("&", "&amp;").
                    replaceAll("<", "&lt;").replaceAll(">", "&gt;").
                    replaceAll("\'", "&apos;").replaceAll("\"", "&quot;"));
            buf.append("</MEMO>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<XPOS>");
            buf.append("" + xPos);
            buf.append("</XPOS>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<YPOS>");
            buf.append("" + yPos);
            buf.append("</YPOS>");
            buf.append("\n");
            buf.append("</FLOATTEXT>");
            buf.append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vector getHandles() {
        // The single handle is the padded rectangle from getBounds.
        Vector vHandles = new Vector();
        vHandles.addElement(getBounds());
        return vHandles;
    }

    public int getCenterX() {
        return lastX;
    }

    public int getCenterY() {
        return lastY;
    }
}
