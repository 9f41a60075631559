/*
 * Draws and maintains the connector from a parent couple or a single parent down to a sibling
 * group. It links a SpouseLine or a PersonNode at the top to a SiblingLine at the bottom,
 * registers itself on both ends when built, and clears those back-references in detach. Endpoints
 * are cached in the inherited x1..y2 fields but recomputed from the linked ends by every
 * coordinate getter, so drawing, hit tests and bounds follow the ends as they move. The line is
 * dashed when no sibling in the group is alive.
 */
package com.zaldavan.geno;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Vector;

public class ChildLine extends DiagramObject2 implements Drawable {

    /**
     * The linking constructors set only one of fromVertex and fromAnchor; updateEndpoints checks
     * fromVertex first, and with both null it leaves the cached endpoints untouched.
     */
    SpouseLine fromVertex;
    PersonNode fromAnchor;
    SiblingLine toJunction;

    /**
     * Registers this line as the couple's family and as the group's parent, then computes the
     * first endpoints; the spouse line's object id is passed up as the source id.
     */
    public ChildLine(SpouseLine from, SiblingLine to,
            int iState, int id) {
        super(3, from.getObjectId(), to.getObjectId(),
                iState, "", id);
        fromVertex = from;
        fromAnchor = null;
        toJunction = to;
        from.setFamily(this);
        to.setParent(this);
        updateEndpoints();
    }

    /**
     * Single-parent variant: the parent's person id, not an object id, is passed up as the source,
     * and the line registers as that node's child.
     */
    public ChildLine(PersonNode from, SiblingLine to,
            int iState, int id) {
        super(3,
                from.getPerson().getId(), to.getObjectId(),
                iState, "", id);
        fromVertex = null;
        fromAnchor = from;
        toJunction = to;
        from.setChild(this);
        to.setParent(this);
        updateEndpoints();
    }

    public ChildLine(
            SpouseLine from, SiblingLine to, int id) {
        super(3,
                from.getObjectId(), to.getObjectId(), 0, "", id);
        fromVertex = from;
        fromAnchor = null;
        toJunction = to;
        from.setFamily(this);
        to.setParent(this);
        updateEndpoints();
    }

    public ChildLine(PersonNode from, SiblingLine to, int id) {
        super(3,
                from.getPerson().getId(), to.getObjectId(), 0, "", id);
        fromVertex = null;
        fromAnchor = from;
        toJunction = to;
        from.setChild(this);
        to.setParent(this);
        updateEndpoints();
    }

    /**
     * Leaves all three links null, so updateEndpoints keeps the cached coordinates and detach has
     * nothing to unregister.
     */
    public ChildLine() {
        super(0, 0, 0, 0, "", 0);
    }

    /// Calculates the endpoints for the lines.
    public void updateEndpoints() {
        int u1, u2, v1, v2;
        int s1, s2, t1, t2;
        // Both extents are sorted first (u1<=u2 for the couple, v1<=v2 for the siblings), so the
        // overlap tests below do not depend on which way either line runs.
        if (fromVertex != null) {
            s1 = fromVertex.getX1();
            s2 = fromVertex.getX2();
            t1 = toJunction.getX1();
            t2 = toJunction.getX2();
            if (s1 > s2) {
                u1 = s2;
                u2 = s1;
            } else {
                u1 = s1;
                u2 = s2;
            }
            if (t1 > t2) {
                v1 = t2;
                v2 = t1;
            } else {
                v1 = t1;
                v2 = t2;
            }
            // A vertical drop is tried first: at the sibling midpoint if it lies over the couple's
            // span, else at the middle of the overlap of the two spans, else at the couple's
            // midpoint when the couple's span sits inside the siblings'. For couple 100..200 and
            // siblings 150..350 the midpoint 250 is outside, the third test holds, and x becomes
            // (150+200)/2 = 175.
            if ((v1 + v2) / 2 >= u1 && (v1 + v2) / 2 <= u2) {
                x1 = (v1 + v2) / 2;
                x2 = x1;
            } else if (u2 >= v2 && v2 >= u1 && u1 >= v1) {
                x1 = (v2 + u1) / 2;
                x2 = x1;
            } else if (v2 >= u2 && u2 >= v1 && v1 >= u1) {
                x1 = (v1 + u2) / 2;
                x2 = x1;
            } else if (v2 >= u2 && v2 >= u1 && u1 >= v1 && u2 >= v1) {
                x1 = (u1 + u2) / 2;
                x2 = x1;
            } else {
                x1 = (u1 + u2) / 2;
                x2 = (v1 + v2) / 2;
            }

            int t3, t4;
            t3 = fromVertex.getY1();
            t4 = fromVertex.getY2();
            // The start sits on the couple's line at x1, by the line equation; a vertical couple
            // line would divide by zero, so its vertical midpoint is used instead. For
            // (100,50)-(200,70) and x1 175, the slope is 0.2 and y1 is 35 + 30 = 65.
            if (u1 == u2) {
                y1 = (t3 + t4) / 2;
            } else {
                double slope = ((double) (t4 - t3)) / (s2 - s1);
                y1 = (int) (slope * x1 + (t3 - slope * s1));
            }
            y2 = toJunction.getY1();
        } else if (fromAnchor != null) {
            s1 = fromAnchor.getX();
            t1 = toJunction.getX1();
            t2 = toJunction.getX2();
            if (t1 > t2) {
                v1 = t2;
                v2 = t1;
            } else {
                v1 = t1;
                v2 = t2;
            }
            if (s1 <= v2 && s1 >= v1) {
                x1 = s1;
                x2 = x1;
            } else {
                x1 = s1;
                x2 = (t1 + t2) / 2;
            }

            y1 = fromAnchor.getY() + GenogramConfig.levelGap / 2;
            y2 = toJunction.getCenterY2();
        }

    }

    /// Gets the starting x-coordinate.
    public int getX1() {
        // Each getter recomputes all four endpoints, so a shift applied by moveBy lasts only while
        // no end is linked.
        updateEndpoints();
        return x1;
    }

    // Gets the starting y-coordinate.
    public int getY1() {
        updateEndpoints();
        return y1;
    }

    /// Gets the ending x-coordinate.
    public int getX2() {
        updateEndpoints();
        return x2;
    }

    /// Gets the ending y-coordinate.
    public int getY2() {
        updateEndpoints();
        return y2;
    }

    public SpouseLine getFromVertex() {
        return fromVertex;
    }

    public void setFromVertex(SpouseLine fromVertex) {
        this.fromVertex = fromVertex;
    }

    public PersonNode getFromAnchor() {
        return fromAnchor;
    }

    public void setFromAnchor(PersonNode fromAnchor) {
        this.fromAnchor = fromAnchor;
    }

    public SiblingLine getToJunction() {
        return toJunction;
    }

    public void setToJunction(SiblingLine toJunction) {
        this.toJunction = toJunction;
    }

    public void draw(Graphics2D graphics) {
        Color nColor = null;
        int nLine = 2;
        float dash[] = {5.0f};
        BasicStroke stroke;
        // Colour comes from the state (1 selection, 99 blue, anything else black); the width is 2
        // in every case.
        if (getState() == 1) {
            nColor = GenogramConfig.selectionColor;
            nLine = 2;
            graphics.setColor(nColor);
        } else if (getState() == 99) {
            nColor = GenogramConfig.blueColor;
            nLine = 2;
            graphics.setColor(nColor);
        } else {
            nColor = GenogramConfig.blackColor;
            nLine = 2;
            graphics.setColor(nColor);
        }

        // The line is dashed, 5 pixels on and 5 off, when none of the junction's siblings is
        // alive, which includes a junction with no siblings; one living sibling makes it solid.
        if (fromAnchor != null || fromVertex != null || toJunction != null) {
            boolean bDeceased = true;
            for (int i = 0; i < getToJunction().getSiblingCount(); i++) {
                if (getToJunction().getSibling(i).getPerson().isAlive()) {
                    bDeceased = false;
                    break;
                }
            }

            if (bDeceased == true) {
                stroke = new BasicStroke(nLine, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 5.0f, dash, 0F);
                graphics.setStroke(stroke);
            } else {
                graphics.setStroke(new BasicStroke(nLine));
            }
        } else {
            System.out.println("line138: this shouldnt happen");
        }

        graphics.drawLine(getX1(), getY1(), getX2(), getY2());

        // Resetting to width 0 keeps the thick or dashed stroke from carrying over to later
        // drawing on the same Graphics2D.
        graphics.setStroke(new BasicStroke(0.0F));

        // Display flag 0x1000 adds a cyan trace of the outline on top.
        if ((GenogramConfig.displayFlags & 0x1000) > 0) {

            graphics.setColor(Color.cyan);
            graphics.setStroke(new BasicStroke(2.0F));
            graphics.draw(getOutline());
        }

    }

    public Rectangle getBounds() {
        GeneralPath polygon;
        polygon = getOutline();
        // The outline's box is grown by 20 pixels on every side.
        Rectangle r = new Rectangle((int) polygon.getBounds().getX() - 20,
                (int) polygon.getBounds().getY() - 20,
                (int) polygon.getBounds().getWidth() + 40,
                (int) polygon.getBounds().getHeight() + 40);
        return r;
    }

    public int select(int x, int y, int bExternalTarget) {
        // The hit test uses an outline built with 10 rather than the 1 used by getOutline. A miss
        // deselects, unless the state is 99, and returns 0. A hit in mode 99 returns 1 without
        // changing the state; any other hit selects (state 1) and returns 1.
        GeneralPath outline = GeometryUtils.buildSegmentOutline(getX1(), getY1(),
                getX2(), getY2(), 10);
        if (!outline.contains(x, y)) {
            if (getState() != 99) {
                setState(0);
            }
            return 0;
        } else {
            if (bExternalTarget == 99
                    && getState() == 99) {
                setState(99);

                return 1;
            } else if (bExternalTarget == 99
                    && getState() != 99) {

                return 1;
            }
            setState(1);
            return 1;
        }
    }

    public GeneralPath getOutline() {
        return GeometryUtils.buildSegmentOutline(getX1(), getY1(), getX2(), getY2(), 1);
    }

    public void detach() {
        // Each linked end has its back-reference cleared before the field is dropped, and the null
        // checks let detach run more than once.
        if (getFromAnchor() != null)
        {
        	getFromAnchor().setChild(null);
        }
        setFromAnchor(null);
        if (getFromVertex() != null)
        {
        	getFromVertex().setFamily(null);
        }
        setFromVertex(null);
        if (getToJunction() != null)
        {
        	getToJunction().setParent(null);
        }
        setToJunction(null);
    }

    public int getType() {
        return 7;
    }

    public void moveBy(int dx, int dy) {
        x1 += dx;
        x2 += dx;
        y1 += dy;
        y2 += dy;
    }

    /**
     * Only the links present are written: CHILD is a sibling line's object id, PARENT a person id
     * and PARENTS a spouse line's object id. Positions are the cached fields, read without
     * updateEndpoints, so they hold the last computed values; an exception is printed and leaves a
     * partly written element in the buffer.
     */
    public void appendXml(StringBuffer buf) {
        try {
            buf.append("<CHILDRENLINEOBJECT>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<ID>");
            buf.append("" + getObjectId());
            buf.append("</ID>");
            buf.append("\n");
            if (getToJunction() != null) {
                buf.append("\t");
                buf.append("<CHILD>");
                buf.append("" + getToJunction().getObjectId());
                buf.append("</CHILD>");
                buf.append("\n");
            }
            if (getFromAnchor() != null) {
                buf.append("\t");
                buf.append("<PARENT>");
                buf.append("" + getFromAnchor().getPerson().getId());
                buf.append("</PARENT>");
                buf.append("\n");
            }
            if (getFromVertex() != null) {
                buf.append("\t");
                buf.append("<PARENTS>");
                buf.append("" + getFromVertex().getObjectId());
                buf.append("</PARENTS>");
                buf.append("\n");

            }

            buf.append("\t");
            buf.append("<X1POS>");
            buf.append("" + x1);
            buf.append("</X1POS>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<Y1POS>");
            buf.append("" + y1);
            buf.append("</Y1POS>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<X2POS>");
            buf.append("" + x2);
            buf.append("</X2POS>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<Y2POS>");
            buf.append("" + y2);
            buf.append("</Y2POS>");
            buf.append("\n");
            buf.append("</CHILDRENLINEOBJECT>");
            buf.append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCenterX() {
        return (getX1() + getX2()) / 2;
    }

    public int getCenterY() {
        return (getY1() + getY2()) / 2;
    }

    public Vector getHandles() {
        Vector vHandles = new Vector();
        vHandles.addElement(getBounds());
        return vHandles;
    }

    public int getIdValue() {
        return getObjectId();
    }
}
