/*
 * Draws and hit-tests the line joining two spouses, stored as a DiagramObject2 of kind 0 whose
 * style picks solid, dashed and slashed variants. Each two-person constructor registers the line
 * with both PersonNodes through addSpouse. Every call to draw recomputes the endpoints from the
 * persons' positions and shapes, so moving a person moves the line. An optional ChildLine family
 * hangs off it; detach tears down both, and appendXml writes the line with the family's id.
 * Selection state lives in the inherited field: 0 unselected, 1 selected, 2 marker grabbed, and
 * 99, drawn blue and kept across misses.
 */
package com.zaldavan.geno;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Vector;

public class SpouseLine extends DiagramObject2 implements Drawable {
    /**
     * Half-width used by select to widen the segment into a clickable band; getOutline uses 1
     * instead.
     */
    int hitTolerance = 9;
    PersonNode spouse1;
    PersonNode spouse2;
    /**
     * Children's line drawn under this couple; null until setFamily is called.
     */
    ChildLine  family;

    SpouseLine(PersonNode s1, PersonNode s2, int lineType, int objId) {
        super(0, s1.getPerson().getId(), s2.getPerson().getId(), lineType, "", objId);
        this.spouse1 = s1;
        this.spouse2 = s2;
        // At this point the line is not yet in spouse1's list, so updateEndpoints applies no
        // vertical offset; draw recomputes the endpoints after registration.
        this.updateEndpoints();
        this.family = null;
        s1.addSpouse(this);
        s2.addSpouse(this);
    }

    /**
     * Same as the constructor above with style 0, a plain solid line.
     */
    SpouseLine(PersonNode s1, PersonNode s2, int objId) {
        super(0, s1.getPerson().getId(), s2.getPerson().getId(), 0, "", objId);
        this.spouse1 = s1;
        this.spouse2 = s2;
        this.updateEndpoints();
        this.family = null;
        s1.addSpouse(this);
        s2.addSpouse(this);
    }

    /**
     * Leaves both spouses null, so updateEndpoints returns early and the coordinates stay zero.
     */
    SpouseLine() {
        super(0, 0, 0, 0, "", 0);
    }

    public PersonNode getSpouse1() {
        return spouse1;
    }

    public void setSpouse1(PersonNode s1) {
        this.spouse1 = s1;
    }

    public PersonNode getSpouse2() {
        return spouse2;
    }

    public void setSpouse2(PersonNode s2) {
        this.spouse2 = s2;
    }

    public ChildLine getFamily() {
        return family;
    }

    public void setFamily(ChildLine cl) {
        this.family = cl;
    }

    public Rectangle getBounds() {
        GeneralPath gp = this.getOutline();
        gp.append(this.getMarkerPath(), false);
        // Union of the line outline and the marker, padded by 20 on every side; for path bounds
        // x=100, y=50, w=60, h=10 the result is (80, 30, 100, 50).
        return new Rectangle((int) gp.getBounds().getX() - 20, (int) gp.getBounds().getY() - 20, (int) gp.getBounds().getWidth() + 40, (int) gp.getBounds().getHeight() + 40);
    }

    public void draw(Graphics2D g) {
        // place both ends on the spouses' current shapes
        updateEndpoints();

        int strokeThickness = 1;
        // Every state uses a 2-pixel stroke; only the colour differs: selection colour for 1, blue
        // for 99, black otherwise.
        if (this.getState() == 1) {
            g.setColor(GenogramConfig.selectionColor);
            strokeThickness = 2; // Bold
        } else if (this.getState() == 99) {
            g.setColor(GenogramConfig.blueColor);
            strokeThickness = 2; // Bold
        } else {
            g.setColor(GenogramConfig.blackColor);
            strokeThickness = 2;
        }

        int x1 = this.getX1();
        int y1 = this.getY1();
        int x2 = this.getX2();
        int y2 = this.getY2();

        int style = this.getStyle();
        int diff = 5;

        // Length of the segment, truncated to int; from (0,0) to (30,40) it is 50. Each style
        // builds its path along the x axis from 0 to this length and then rotates it into place.
        int diagonal = (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

        double angleDeg;

        angleDeg = GeometryUtils.angleDegrees(x1, y1, x2, y2);

        // Styles outside 0 to 4 draw no line, only the marker and outline below.
        GeneralPath gp2 = new GeneralPath();
        if (style == 0) {
            // solid line
            gp2.moveTo(0, 0);
            gp2.lineTo(diagonal, 0);
            // The rotation and translation are undone in reverse order after drawing, so later
            // drawing with g is not left shifted or turned.
            g.translate(x1, y1);
            g.rotate(-Math.toRadians(angleDeg));

            Stroke s = new BasicStroke(strokeThickness);
            g.setStroke(s);
            g.draw(gp2);

            g.rotate(Math.toRadians(angleDeg));
            g.translate(-x1, -y1);
        } else if (style == 1) {
            // solid line with a single slash
            gp2.moveTo(0, 0);
            gp2.lineTo(diagonal, 0);
            // When both spouses list this same line first, the slash goes at the midpoint;
            // otherwise it sits 15 pixels back from the spouse2 end. With diagonal 100 the
            // midpoint slash runs from (55,-5) to (45,5).
            if (this.getSpouse1().getSpouses().elementAt(0) == this.getSpouse2().getSpouses().elementAt(0)) {
                gp2.moveTo((diagonal / 2) + diff, -diff);
                gp2.lineTo((diagonal / 2) - diff, diff);
            } else {
                gp2.moveTo(diagonal - 15 + diff, -diff);
                gp2.lineTo(diagonal - 15 - diff, diff);
            }

            g.translate(x1, y1);
            g.rotate(-Math.toRadians(angleDeg));

            Stroke s = new BasicStroke(strokeThickness);
            g.setStroke(s);
            g.draw(gp2);

            g.rotate(Math.toRadians(angleDeg));
            g.translate(-x1, -y1);
        } else if (style == 2) {
            // solid line with double slashes
            gp2.moveTo(0, 0);
            gp2.lineTo(diagonal, 0);
            if (this.getSpouse1().getSpouses().elementAt(0) == this.getSpouse2().getSpouses().elementAt(0)) {
                // Two parallel slashes, each 5 pixels wide, offset by 5 from each other.
                gp2.moveTo((diagonal / 2), -diff);
                gp2.lineTo((diagonal / 2) - diff, diff);
                gp2.moveTo((diagonal / 2) + diff, -diff);
                gp2.lineTo((diagonal / 2), diff);
            } else {
                gp2.moveTo(diagonal - 15, -diff);
                gp2.lineTo(diagonal - 15 - diff, diff);
                gp2.moveTo(diagonal - 15 + diff, -diff);
                gp2.lineTo(diagonal - 15, diff);
            }

            g.translate(x1, y1);
            g.rotate(-Math.toRadians(angleDeg));

            Stroke s = new BasicStroke(strokeThickness);
            g.setStroke(s);
            g.draw(gp2);

            g.rotate(Math.toRadians(angleDeg));
            g.translate(-x1, -y1);
        } else if (style == 3) {
            // dashed line
            gp2.moveTo(0, 0);
            gp2.lineTo(diagonal, 0);

            g.translate(x1, y1);
            g.rotate(-Math.toRadians(angleDeg));

            // A one-element dash array alternates 5 drawn and 5 blank units.
            float[] dash = {5};
            Stroke s = new BasicStroke(strokeThickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 5, dash, 0);
            g.setStroke(s);
            g.draw(gp2);

            g.rotate(Math.toRadians(angleDeg));
            g.translate(-x1, -y1);
        } else if (style == 4) {
            // dashed line with a single slash
            gp2.moveTo(0, 0);
            gp2.lineTo(diagonal, 0);
            if (this.getSpouse1().getSpouses().elementAt(0) == this.getSpouse2().getSpouses().elementAt(0)) {
                // This slash leans the other way from style 1's, running from (mid-5,-5) to
                // (mid+5,5).
                gp2.moveTo((diagonal / 2) - diff, -diff);
                gp2.lineTo((diagonal / 2) + diff, diff);
            } else {
                gp2.moveTo(diagonal - 15 - diff, -diff);
                gp2.lineTo(diagonal - 15 + diff, diff);
            }

            g.translate(x1, y1);
            g.rotate(-Math.toRadians(angleDeg));

            float[] dash = {5};
            Stroke s = new BasicStroke(strokeThickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 5, dash, 0);
            g.setStroke(s);
            g.draw(gp2);

            g.rotate(Math.toRadians(angleDeg));
            g.translate(-x1, -y1);
        }

        // Width 0 asks for the thinnest line the device can draw, used for the marker's edge.
        g.setStroke(new BasicStroke(0));
        // The marker under the line is shown only in state 1; select turns a click on it into
        // state 2.
        if (this.getState() == 1) {
            GeneralPath gp = this.getMarkerPath();
            g.setColor(GenogramConfig.selectionColor);
            g.fill(gp);
            g.setColor(GenogramConfig.blackColor);
            g.draw(gp);
        }

        // show the line's outline
        if ((GenogramConfig.displayFlags & 0x1000) > 0) {
            g.setColor(Color.cyan);

            Stroke s = new BasicStroke(2);
            g.setStroke(s);
            g.draw(this.getOutline());
        }
    }

    public GeneralPath getOutline() {
        // Width 1 here versus hitTolerance in select, so the drawn outline and the bounds are
        // thinner than the click area.
        return GeometryUtils.buildSegmentOutline(this.getX1(), this.getY1(), this.getX2(), this.getY2(), 1);
    }

    public GeneralPath getMarkerPath() {
        // A 10-pixel, downward-pointing five-sided marker centred under the line midpoint,
        // levelGap/3 below it. With midpoint (100,50) and levelGap 60 its points are (100,80),
        // (95,75), (95,70), (105,70), (105,75).
        int y = (this.getY1() + this.getY2()) / 2 + GenogramConfig.levelGap / 3;
        int rect = 10;
        GeneralPath aPolygon = new GeneralPath();

        aPolygon.moveTo((this.getX1() + this.getX2()) / 2, y + rect);
        aPolygon.lineTo((this.getX1() + this.getX2()) / 2 - rect / 2, y + rect/2);
        aPolygon.lineTo((this.getX1() + this.getX2()) / 2 - rect / 2, y);
        aPolygon.lineTo((this.getX1() + this.getX2()) / 2 + rect / 2, y);
        aPolygon.lineTo((this.getX1() + this.getX2()) / 2 + rect / 2, y + rect/2);
        aPolygon.lineTo((this.getX1() + this.getX2()) / 2, y + rect);
        return aPolygon;
    }

    /**
     * Places the endpoints on each node's shape, starting from the node centers (getX, getY).
     */
    public void updateEndpoints() {
        // A line from the no-argument constructor or after detach has no persons, so the stored
        // coordinates stay as they are.
        if (spouse1 == null || spouse2 == null)
            return;

        int h1 = spouse1.getY();
        int h2 = spouse2.getY();

        // spread several spouse lines of the same person vertically
        Vector sps = this.getSpouse1().getSpouses();
        for (int i = 0; i < sps.size(); i++) {
            if (sps.elementAt(i) == this) {
                // The i-th of k lines in spouse1's list sits at levelGap/(k+1)*(i+1) below the top
                // of the level band; with levelGap 60 and two lines, the first gets h = y - 10 and
                // the second h = y + 10. Both ends use the same offset, taken only from spouse1's
                // list.
                int temp = (int)((double) GenogramConfig.levelGap / (double) (sps.size() + 1) * (double) (i + 1));
                h1 = h1 - GenogramConfig.levelGap / 2 + temp;
                h2 = h2 - GenogramConfig.levelGap / 2 + temp;
                break;
            }
        }

        Point p1;
        // For sex 2 with pregnancy 0 the shape is an ellipse with radii cellSize/2 and levelGap/2.
        // Other nodes use the first hit on their outline polygon.
        if (this.spouse1.getPerson().getSex() == 2 && this.spouse1.getPerson().getPregnancy() == 0) {
            p1 = GeometryUtils.intersectCircle(spouse2.getX(), h2, spouse1.getX(), h1, spouse1.getX(), h1, GenogramConfig.cellSize / 2, GenogramConfig.levelGap / 2);
        } else {
            // Only the first element of the hit vector is used, so nearestPathHit must return at
            // least one point here.
            p1 = (Point) GeometryUtils.nearestPathHit(spouse2.getX(), h2, spouse1.getX(), h1, spouse1.getOutline(), null).elementAt(0);
        }
        super.setX1((int) p1.getX());
        super.setY1((int) p1.getY());

        Point p2;
        // Same choice for spouse2, with the roles of the two points swapped.
        if (this.spouse2.getPerson().getSex() == 2 && this.spouse2.getPerson().getPregnancy() == 0) {
            p2 = GeometryUtils.intersectCircle(spouse1.getX(), h1, spouse2.getX(), h2, spouse2.getX(), h2, GenogramConfig.cellSize / 2, GenogramConfig.levelGap / 2);
        } else {
            p2 = (Point) GeometryUtils.nearestPathHit(spouse1.getX(), h1, spouse2.getX(), h2, spouse2.getOutline(), null).elementAt(0);
        }
        super.setX2((int) p2.getX());
        super.setY2((int) p2.getY());
    }

    public void detach() {
        // References are cleared after removal, so a second call to detach finds nothing left to
        // undo.
        if (spouse1 != null) {
            spouse1.removeSpouse(this);
            spouse1 = null;
        }
        if (spouse2 != null) {
            spouse2.removeSpouse(this);
            spouse2 = null;
        }
        // The family line is detached along with the couple and the link cleared.
        if (this.getFamily() != null) {
            this.getFamily().detach();
            this.setFamily(null);
        }
    }

    public int getType() {
        return 2;
    }

    /**
     * Shifts only the stored endpoints; for a line attached to persons, the next draw recomputes
     * them through updateEndpoints, undoing the shift.
     */
    public void moveBy(int dx, int dy) {
        x1 += dx;
        x2 += dx;
        y1 += dy;
        y2 += dy;
    }

    public void appendXml(StringBuffer buff) {
        // B (spouse2) is written before A (spouse1), and CHILDREN appears only when a family is
        // set. If either spouse is null the exception is caught and printed, and buff keeps
        // whatever was already appended.
        try {
            buff.append("<SPOUSELINEOBJECT>");buff.append("\n");
            buff.append("\t");buff.append("<ID>");buff.append("" +  this.getObjectId());buff.append("</ID>");buff.append("\n");
            buff.append("\t");buff.append("<TYPE>");buff.append("" +  this.getStyle());buff.append("</TYPE>");buff.append("\n");
            if (this.getFamily() != null) {
                buff.append("\t");buff.append("<CHILDREN>");buff.append("" +  this.getFamily().getObjectId());buff.append("</CHILDREN>");buff.append("\n");
            }
            buff.append("\t");buff.append("<B>");buff.append("" +  this.spouse2.getPerson().getId());buff.append("</B>");buff.append("\n");
            buff.append("\t");buff.append("<A>");buff.append("" +  this.spouse1.getPerson().getId());buff.append("</A>");buff.append("\n");
            buff.append("\t");buff.append("<X1POS>");buff.append("" +  this.x1);buff.append("</X1POS>");buff.append("\n");
            buff.append("\t");buff.append("<Y1POS>");buff.append("" +  this.y1);buff.append("</Y1POS>");buff.append("\n");
            buff.append("\t");buff.append("<X2POS>");buff.append("" +  this.x2);buff.append("</X2POS>");buff.append("\n");
            buff.append("\t");buff.append("<Y2POS>");buff.append("" +  this.y2);buff.append("</Y2POS>");buff.append("\n");
            buff.append("</SPOUSELINEOBJECT>");buff.append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCenterX() {
        return (this.getX1() + this.getX2()) / 2;
    }

    public int getCenterY() {
        return (this.getY1() + this.getY2()) / 2;
    }

    // bounds of this line followed by the handles of the children's line, if any
    public Vector getHandles() {
        // The line's own bounds always come first, at index 0, followed by the family's handles.
        Vector handles = new Vector();
        handles.addElement(this.getBounds());
        if (this.getFamily() != null)
            handles.addAll(this.getFamily().getHandles());

        return handles;
    }

    public int getIdValue() {
        return this.getObjectId();
    }

    // returns 0 when missed, 1 when the line is hit, 2 when the marker of a selected line is hit
    public int select(int x, int y, int opt) {
        // The marker is tested only on an already selected line; a hit there moves it to state 2,
        // selected and to be moved.
        if (this.getState() == 1) {
            if (this.getMarkerPath().contains(x, y)) {
                this.setState(2);
                return 2;
            }
        }

        // Clicks within hitTolerance of the segment count as hits on the line.
        GeneralPath outline2 = GeometryUtils.buildSegmentOutline(this.getX1(), this.getY1(), this.getX2(), this.getY2(), hitTolerance);
        if (outline2.contains(x, y)) {
            // With opt 99 a hit never sets state 1: a line already in 99 stays there and any other
            // keeps its state. Without opt 99, any hit, including one on a state-2 line, gives
            // state 1.
            if (opt == 99 && this.getState() == 99) {
                this.setState(99);
            } else if (opt == 99 && this.getState() != 99) {
                // state left unchanged
            } else {
                this.setState(1);
            }

            return 1;
        } else {
            // a line in state 99 keeps its state
            if (this.getState() != 99)
                this.setState(0);
            return 0;
        }
    }
}
