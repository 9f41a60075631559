/*
 * Models one editable diagram shape: either an ellipse, kept as a bounding-box origin plus two
 * radii, or a polygon, kept as three parallel vectors holding points, point kinds and ratios.
 * Mouse input first goes through select, which hit-tests the handles and the outline, records the
 * mouse position and sets state. dragTo then reshapes the shape, or moveTo and moveBy shift it,
 * and each also moves the matching ends of attached RelationshipLine objects. attach and attachAt
 * put a line end on the outline (for a polygon by inserting a connector entry into the point
 * vectors), and detach and detachAll undo that link. draw paints the shape according to state and
 * creating, getBounds gives its padded extent, and appendXml writes it out as tagged text.
 */
package com.zaldavan.geno;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 *  DiagramObject.java
 *
 *  public class DiagramObject implements Drawable
 *
 *  Description: a diagram shape, either an ellipse or a polygon, with an id,
 *  a memo and a list of attached RelationshipLine objects.
 */

public class DiagramObject implements Drawable {
    /**
     * Side in pixels of the square handle drawn at each vertex or corner. Hit tests use handleSize
     * / 2, which is 4 after integer division, plus handleMargin, so the clickable box reaches 7
     * pixels each way from the point. That makes it about 14 pixels square, wider than the 9-pixel
     * box that is drawn.
     */
    int handleSize = 9;

    // whitespace between handle and line
    int handleMargin = 3;

    // handle background color
    Color handleFill = new Color(255, 255, 255, 255);

    // midpoint handle background color
    Color handleFaintFill = new Color(255, 255, 255, 50);

    // for highlighting the selected vertex
    Color selectedFill = new Color(203, 166, 255);

    /**
     * Opaque black used for outlines, handle borders, the rubber band and the point outlines drawn
     * while creating a polygon.
     */
    Color lineColor = new Color(0, 0, 0, 255);

    // midpoint handle outline
    Color handleOutline = new Color(0, 0, 0, 50);

    // shape background
    Color shapeFill = new Color(131, 133, 238, 128);
    /**
     * Colour of the memo rows drawn inside an ellipse.
     */
    Color textColor = new Color(0, 0, 0, 255);

    // outline of stuff
    BasicStroke outlineStroke = new BasicStroke(1.0f);
    /**
     * Restored after every temporary stroke change, so later drawing on the same Graphics2D goes
     * back to a 1-pixel solid line.
     */
    BasicStroke plainStroke = new BasicStroke(1.0f);

    // for dashed line
    float[] dashArray = {7.0f};
    /**
     * Dashes and gaps of 7 pixels with round caps; used only for the rubber band from the last
     * polygon point to the mouse.
     */
    BasicStroke dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 7.0f, dashArray, 0.0f);

    // outline color for state 98
    Color selectedColor = Color.red;

    // thick outline for state 98
    BasicStroke thickStroke = new BasicStroke(6);

    /**
     * Returned by getId and getIdValue and written as the ID element by appendXml.
     */
    int id;
    /**
     * Multi-line label: draw and getBounds split it at each '\n' into rows. The constructors and
     * setMemo copy it, and appendXml escapes it.
     */
    String memo;
    /**
     * Set by select and dragTo. draw shows the outline and handles for 1 and 2, a thick red
     * outline for 98 and a blue one for 99; 0 shows only the fill. select keeps 99 when the mouse
     * misses the shape.
     */
    int state;
    /**
     * RelationshipLine objects attached to this shape. attachAt adds at most one entry per line
     * object id, and detach removes by that id.
     */
    Vector relations;

    // 1 while creating a new polygon vertex by vertex
    int creating;

    // the current rubber band point (mouse pos.)
    int rubberX;
    /**
     * Together with rubberX this is the mouse point set by setRubberBand. A value of -1 in rubberX
     * means no rubber band is drawn.
     */
    int rubberY;

    // 0 = ellipse, 1 = polygon
    int type;

    // for circles, the upper left corner
    int originX;
    /**
     * For an ellipse, originX and originY are the corner that dragTo moves as a handle crosses the
     * opposite edge. getCenter and getOutline always add the radii to this corner.
     */
    int originY;

    // for a circle, half of the width
    int radiusX;

    // for a circle, half of the height
    int radiusY;

    // for circles, 1=top,left; 2=top,right; 3=bottom,right; 4=bottom,left
    int dragHandle;

    // vector of Points representing vertices
    Vector points;

    // connector info for this pt; 0=midpoint, 1=polygon vertex, >=2 connector
    Vector pointTypes;

    // if pointType>=2, then ratio is the ratio of total length at which to place point.
    Vector pointRatios;

    // index of selected polygon vertex point
    int selectedPoint;

    // debug guide points filled in while attaching a relationship line to a polygon
    Vector guidePoints = new Vector();
    /**
     * Mouse position recorded by select on a hit and updated by moveTo and moveBy. moveTo shifts
     * the shape by the difference from it, and getCenterX and getCenterY return it.
     */
    int lastX = 0;
    int lastY = 0;

    /**
     * DiagramObject(int id, String memo, int type)
     *
     * Initialize a shape Use type==0 for a circle, or type==1 for a polygon
     */
    DiagramObject(int id, String memo, int type) {
        this.id = id;
        // Copies the given memo. A null memo throws NullPointerException here, as the String copy
        // constructor requires a non-null argument.
        this.memo = new String(memo);
        // Every new shape starts inactive, so select must see a plain click (eventType 0) before
        // it will test the handles.
        setState(0);
        relations = new Vector();
        // Creation mode is off by default; a caller building a polygon point by point switches it
        // on with setCreating(1).
        creating = 0;
        rubberX = -1;
        rubberY = -1;
        this.type = type;

        // index of selected polygon vertex point
        selectedPoint = -1;

        // vector of Points representing vertices
        points = new Vector();

        // connector info for this pt; 0=midpoint, 1=polygon vertex, >=2 connector
        pointTypes = new Vector();

        // if pointType>=2, then ratio is the ratio of total length at which to place point.
        pointRatios = new Vector();
        // An ellipse has no size until setRadiusX, setRadiusY or a dragTo gives it one, so
        // getOutline yields an empty ellipse at the origin.
        originX = 0;
        originY = 0;
        radiusX = 0;
        radiusY = 0;
        dragHandle = 0;
    }

    /**
     * Builds the same initial state as the three-argument constructor, but with an empty memo.
     */
    DiagramObject(int id, int type) {
        this.id = id;
        // Starting with an empty memo rather than null keeps the memo's indexOf calls in
        // getBounds, draw and appendXml from failing.
        memo = new String("");
        setState(0);
        relations = new Vector();
        creating = 0;

        // index of selected polygon vertex point
        selectedPoint = -1;

        // vector of Points representing vertices
        points = new Vector();

        // connector info for this pt; 0=midpoint, 1=polygon vertex, >=2 connector
        pointTypes = new Vector();

        // if pointType>=2, then ratio is the ratio of total length at which to place point.
        pointRatios = new Vector();
        rubberX = -1;
        rubberY = -1;
        this.type = type;
        radiusX = 0;
        radiusY = 0;
        originX = 0;
        originY = 0;
        dragHandle = 0;
    }

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }

    /**
     * Copies only the vector itself; the Point objects inside are shared with the caller, so
     * dragTo and moveTo, which call setLocation on them, also change the caller's points. points,
     * pointTypes and pointRatios must be set to vectors of the same length with matching indices.
     */
    public void setPoints(Vector points) {
        this.points = new Vector(points);
    }

    public void setPointTypes(Vector pointTypes) {
        // Each entry is an Integer: 0 for a midpoint, 1 for a vertex, or 2 plus a RelationshipLine
        // object id for a connector.
        this.pointTypes = new Vector(pointTypes);
    }

    public void setPointRatios(Vector pointRatios) {
        // Each entry is a Double: -1 for midpoints and vertices, or, for a connector, its position
        // as a fraction of its edge's length.
        this.pointRatios = new Vector(pointRatios);
    }

    public Point getOrigin() {
        return new Point(originX, originY);
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    /**
     * Returns the shape kind (0 ellipse, 1 polygon), unlike getType, which returns 5 for every
     * shape.
     */
    public int getType2() {
        return (type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRadiusX() {
        return (radiusX);
    }

    public void setRadiusX(int radiusX) {
        // When radiusY has never been set, it takes the same value, so a single call gives a
        // circle. For example, setRadiusX(20) on a new shape gives radii 20 and 20, and a later
        // setRadiusX(30) leaves radiusY at 20.
        if (radiusY == 0) {
            radiusY = radiusX;
        }
        this.radiusX = radiusX;
    }

    public int getRadiusY() {
        return (radiusY);
    }

    public void setRadiusY(int radiusY) {
        this.radiusY = radiusY;
    }

    public int getId() {
        return (id);
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMemo() {
        return (memo);
    }

    public void setMemo(String memo) {
        // Stores a copy; a null memo throws NullPointerException.
        this.memo = new String(memo);
    }

    public int getCreating() {
        return (creating);
    }

    public void setCreating(int creating) {
        this.creating = creating;
    }

    public int getState() {
        return (state);
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * int addVertex(int, int) Add a vertex to the list of points. If the point is
     * inside an existing vertex box, then end creation mode and return 1 without
     * adding anything (because we are trying to re-drop the final vertex.)
     * Returns 0 if the point was added, -1 for a circle.
     */
    public int addVertex(int x, int y) {
        // Vertices only make sense for polygons; an ellipse returns -1 and is left unchanged.
        if (type == 0) return (-1);
        // Any existing entry, whether vertex, midpoint or connector, has a 14-pixel hit box. A
        // click inside it ends creation mode and returns 1 with nothing added. For example, with a
        // vertex at (100,100), a click at (105,96) closes the polygon.
        for (int i = 0; i < points.size(); i++) {
            Point pt = (Point) points.elementAt(i);
            int px = (int)pt.getX();
            int py = (int)pt.getY();
            GeneralPath cornerRectangle = new GeneralPath();
            cornerRectangle.moveTo(px - (handleSize / 2) - handleMargin, py - (handleSize / 2) - handleMargin);
            cornerRectangle.lineTo(px + (handleSize / 2) + handleMargin, py - (handleSize / 2) - handleMargin);
            cornerRectangle.lineTo(px + (handleSize / 2) + handleMargin, py + (handleSize / 2) + handleMargin);
            cornerRectangle.lineTo(px - (handleSize / 2) - handleMargin, py + (handleSize / 2) + handleMargin);
            cornerRectangle.lineTo(px - (handleSize / 2) - handleMargin, py - (handleSize / 2) - handleMargin);
            if (cornerRectangle.contains(x, y)) {
                creating = 0;
                return (1);
            }
        }

        // remove the closing midpoint left by the previous vertex
        if (points.size() > 5) {
            // A list with six or more entries ends with the closing midpoint between the last
            // vertex and vertex 0. It is dropped so that the new vertex can be appended and a
            // fresh closing midpoint added. For example, V0,M01,V1,M12,V2,M20 becomes
            // V0,M01,V1,M12,V2 before V3 is added.
            points.removeElementAt(points.size() - 1);
            pointTypes.removeElementAt(pointTypes.size() - 1);
            pointRatios.removeElementAt(pointRatios.size() - 1);
        }

        // add midpoint
        if (points.size() > 0) {
            Point pt = (Point) points.elementAt(points.size() - 1);
            int px = (int)pt.getX();
            int py = (int)pt.getY();
            // The midpoint uses integer division. For example, a last point at (10,10) and a new
            // vertex at (21,30) give a midpoint at (15,20).
            Point midpt = new Point((px + x) / 2, (py + y) / 2);
            points.addElement(midpt);
            pointTypes.addElement(new Integer(0));
            pointRatios.addElement(new Double(-1));
        }

        // add real vertex
        Point pt = new Point(x, y);
        points.addElement(pt);
        pointTypes.addElement(new Integer(1));
        pointRatios.addElement(new Double(-1));
        // A closing midpoint back to vertex 0 is added only once there are three vertices. Three
        // vertices and two midpoints make 5 entries, so the size first exceeds 4 there. With two
        // vertices the shape stays an open segment.
        if (points.size() > 4) {
            pt = (Point) points.elementAt(0);
            int px = (int)pt.getX();
            int py = (int)pt.getY();
            Point midpt = new Point((px + x) / 2, (py + y) / 2);
            points.addElement(midpt);
            pointTypes.addElement(new Integer(0));
            pointRatios.addElement(new Double(-1));
        }
        return (0);
    }

    /**
     * int select(int, int, int) given x,y coordinate pair and "eventType"
     * depending on mouse event, update the state of the shape. Returns -1 if
     * nothing hit, 1 for activated shape, 2 for handle selected, 98 for
     * active/selected.
     */
    public int select(int x, int y, int eventType) {
        // An eventType of 5 clears the state first, so the hit test below can then set 98 if the
        // point is inside, or leave the shape at 0 if it is outside.
        if (eventType == 5) setState(0);
        if (type == 1) {
            // Handles are only grabbed on a plain click (eventType 0) when the shape is already
            // active. Only vertices and midpoints (kinds 0 and 1) are tested, never connectors.
            // The first match in list order wins, and its index is stored in selectedPoint for
            // dragTo.
            if (eventType == 0 && getState() == 1) {
                GeneralPath cornerRectangle = new GeneralPath();
                for (int i = 0; i < points.size(); i++) {
                    Point pt = (Point) points.elementAt(i);
                    if (((Integer) pointTypes.elementAt(i)).intValue() <= 1) {
                        int px = (int)pt.getX();
                        int py = (int)pt.getY();
                        cornerRectangle = new GeneralPath();
                        cornerRectangle.moveTo(px - (handleSize / 2) - handleMargin, py - (handleSize / 2) - handleMargin);
                        cornerRectangle.lineTo(px + (handleSize / 2) + handleMargin, py - (handleSize / 2) - handleMargin);
                        cornerRectangle.lineTo(px + (handleSize / 2) + handleMargin, py + (handleSize / 2) + handleMargin);
                        cornerRectangle.lineTo(px - (handleSize / 2) - handleMargin, py + (handleSize / 2) + handleMargin);
                        cornerRectangle.lineTo(px - (handleSize / 2) - handleMargin, py - (handleSize / 2) - handleMargin);
                        if (cornerRectangle.contains(x, y)) {
                            selectedPoint = i;
                            setState(2);
                            return (2);
                        }
                    }
                }
                // A click in state 1 that misses every handle clears the selected vertex before
                // the outline test.
                selectedPoint = -1;
            }
            // A miss deactivates the shape unless it is in state 99, which outlives clicks
            // elsewhere.
            if (getOutline().contains(x, y) == false) {
                if (getState() != 99) setState(0);
                return (-1);
            }
            // Records the hit position so that a following moveTo measures its shift from here.
            lastX = x;
            lastY = y;
            // For eventType 99 both branches return 1 without changing the state; a hit alone is
            // reported.
            if (eventType == 99 && getState() == 99) {
                setState(99);
                return (1);
            } else if (eventType == 99 && getState() != 99) return (1);
            if (eventType == 5) {
                setState(98);
                return (98);
            }
            if (eventType == 0) {
                setState(1);
                return (1);
            }
        } else if (type == 0) {
            // The ellipse is handled the same way, except that its handles are the four corners of
            // its bounding box, in order: top-left, top-right, bottom-right, bottom-left.
            if (eventType == 0 && state == 1) {
                // check the four corner handles
                int px = originX;
                int py = originY;
                GeneralPath cornerRectangle = new GeneralPath();
                for (int i = 0; i < 4; i++) {
                    if (i == 0) {
                        px = originX;
                        py = originY;
                    } else if (i == 1) {
                        px = originX + (radiusX * 2);
                        py = originY;
                    } else if (i == 2) {
                        px = originX + (radiusX * 2);
                        py = originY + (radiusY * 2);
                    } else if (i == 3) {
                        px = originX;
                        py = originY + (radiusY * 2);
                    }
                    cornerRectangle.moveTo(px - (handleSize / 2) - handleMargin, py - (handleSize / 2) - handleMargin);
                    cornerRectangle.lineTo(px + (handleSize / 2) + handleMargin, py - (handleSize / 2) - handleMargin);
                    cornerRectangle.lineTo(px + (handleSize / 2) + handleMargin, py + (handleSize / 2) + handleMargin);
                    cornerRectangle.lineTo(px - (handleSize / 2) - handleMargin, py + (handleSize / 2) + handleMargin);
                    cornerRectangle.lineTo(px - (handleSize / 2) - handleMargin, py - (handleSize / 2) - handleMargin);
                    if (cornerRectangle.contains(x, y)) {
                        // Stores the handle as 1 to 4, matching the corner numbering dragTo uses.
                        dragHandle = i + 1;
                        setState(2);
                        return (2);
                    }
                }
            }
            if (getOutline().contains(x, y) == false) {
                if (getState() != 99) setState(0);
                return (-1);
            }
            lastX = x;
            lastY = y;
            if (eventType == 99 && getState() == 99) {
                setState(99);
                return (1);
            } else if (eventType == 99 && getState() != 99) return (1);
            if (eventType == 5) {
                setState(98);
                return (98);
            }
            if (eventType == 0) {
                setState(1);
                return (1);
            }
        }
        // Reached for a hit with any eventType other than 0, 5 or 99, or for a type other than 0
        // or 1; the state is unchanged.
        return (-1);
    }

    /**
     * int lastX, lastY Remember the mouse pos. of the last SELECT for drag ops.
     */
    public int getCenterX() {
        // Returns the mouse position from the last hit or move, not the geometric centre;
        // getCenter computes that.
        return (lastX);
    }

    public int getCenterY() {
        return (lastY);
    }

    /**
     * void dragTo(int x, int y, int dragFinish) Drag the selected handle to a new
     * position; dragFinish == 1 ends the drag
     */
    public void dragTo(int x, int y, int dragFinish) {
        if (type == 1) {
            // Requires selectedPoint to have been set by select. A value of -1 makes elementAt
            // throw ArrayIndexOutOfBoundsException. The point is moved in place, so the same Point
            // object in the vector now holds (x, y).
            Point pt = (Point) points.elementAt(selectedPoint);
            pt.setLocation(x, y);
            Point prevVertexPt = null;
            Point nextVertexPt = null;
            Point prevConnectorPt = null;
            Point nextConnectorPt = null;
            int prevConnectorIndex = 0;
            int nextConnectorIndex = 0;

            // mode 1 is a vertex, mode 2 is a mid-point
            int mode = 0;

            // find previous midpoint
            for (int i = selectedPoint - 1; i >= 0; i--) {
                // The nearest midpoint before the selected entry is the one on the edge that leads
                // into it.
                if (((Integer) pointTypes.elementAt(i)).intValue() == 0) {
                    prevVertexPt = (Point) points.elementAt(i);
                    break;
                }
            }
            // If no midpoint is found before the selected entry, the search wraps to the end of
            // the list, since the polygon is a ring. This covers vertex 0, whose incoming midpoint
            // is the closing one.
            if (prevVertexPt == null) {
                for (int i = points.size() - 1; i > selectedPoint; i--) {
                    if (((Integer) pointTypes.elementAt(i)).intValue() == 0) {
                        prevVertexPt = (Point) points.elementAt(i);
                        break;
                    }
                }
            }

            // find next midpoint
            for (int i = selectedPoint + 1; i < points.size(); i++) {
                if (((Integer) pointTypes.elementAt(i)).intValue() == 0) {
                    nextVertexPt = (Point) points.elementAt(i);
                    break;
                }
            }
            // The same wrap applies forward: a selected entry near the end of the list gets its
            // next midpoint from the start of the list.
            if (nextVertexPt == null) {
                for (int i = 0; i < selectedPoint; i++) {
                    if (((Integer) pointTypes.elementAt(i)).intValue() == 0) {
                        nextVertexPt = (Point) points.elementAt(i);
                        break;
                    }
                }
            }

            // find previous vertex
            for (int i = selectedPoint - 1; i >= 0; i--) {
                // prevConnectorPt and nextConnectorPt hold the neighbouring vertices (kind 1), and
                // their indices bound the connector scans below.
                if (((Integer) pointTypes.elementAt(i)).intValue() == 1) {
                    prevConnectorPt = (Point) points.elementAt(i);
                    prevConnectorIndex = i;
                    break;
                }
            }
            // If no vertex comes before the selected entry, the last vertex in the list is its
            // predecessor around the ring.
            if (prevConnectorPt == null) {
                for (int i = points.size() - 1; i > selectedPoint; i--) {
                    if (((Integer) pointTypes.elementAt(i)).intValue() == 1) {
                        prevConnectorPt = (Point) points.elementAt(i);
                        prevConnectorIndex = i;
                        break;
                    }
                }
            }

            // find next vertex
            for (int i = selectedPoint + 1; i < points.size(); i++) {
                if (((Integer) pointTypes.elementAt(i)).intValue() == 1) {
                    nextConnectorPt = (Point) points.elementAt(i);
                    nextConnectorIndex = i;
                    break;
                }
            }
            // If no vertex follows the selected entry, vertex 0 is its successor, which closes the
            // ring.
            if (nextConnectorPt == null) {
                for (int i = 0; i < selectedPoint; i++) {
                    if (((Integer) pointTypes.elementAt(i)).intValue() == 1) {
                        nextConnectorPt = (Point) points.elementAt(i);
                        nextConnectorIndex = i;
                        break;
                    }
                }
            }

            // we are moving a vertex; we must move surrounding midpoints
            if (((Integer)pointTypes.elementAt(selectedPoint)).intValue() == 1) {
                // Each neighbouring midpoint is re-centred between the moved vertex and the vertex
                // beyond it. For example, with the previous vertex at (0,0), a drag to (40,20) and
                // the next vertex at (80,0), the midpoints become (20,10) and (60,10).
                mode = 1;
                int prevX = (int)((prevConnectorPt.getX() + x) / 2);
                int prevY = (int)((prevConnectorPt.getY() + y) / 2);
                int nextX = (int)((nextConnectorPt.getX() + x) / 2);
                int nextY = (int)((nextConnectorPt.getY() + y) / 2);

                // update prev-midpoint
                prevVertexPt.setLocation(prevX, prevY);

                // update next-midpoint
                nextVertexPt.setLocation(nextX, nextY);
            }

            // moving a mid-point; on release it becomes a vertex with new midpoints on both sides
            else if (((Integer) pointTypes.elementAt(selectedPoint)).intValue() == 0) {
                // While the drag goes on, only the midpoint itself moves. On release it is
                // promoted to a vertex, and new midpoints are inserted on both sides.
                mode = 2;
                if (dragFinish == 1) {
                    int prevX = (int)((prevConnectorPt.getX() + x) / 2);
                    int prevY = (int)((prevConnectorPt.getY() + y) / 2);
                    int nextX = (int)((nextConnectorPt.getX() + x) / 2);
                    int nextY = (int)((nextConnectorPt.getY() + y) / 2);

                    // insert a new midpoint after this point
                    points.insertElementAt(new Point(nextX, nextY), selectedPoint + 1);
                    pointTypes.insertElementAt(new Integer(0), selectedPoint + 1);
                    pointRatios.insertElementAt(new Double(-1), selectedPoint + 1);

                    // turn this midpoint into a vertex point
                    pointTypes.setElementAt(new Integer(1), selectedPoint);

                    // create a new midpoint before this point
                    points.insertElementAt(new Point(prevX, prevY), selectedPoint);
                    pointTypes.insertElementAt(new Integer(0), selectedPoint);
                    pointRatios.insertElementAt(new Double(-1), selectedPoint);

                    // the points after the new vertex now stand two places on
                    if (prevConnectorIndex > selectedPoint) prevConnectorIndex = prevConnectorIndex + 2;
                    if (nextConnectorIndex > selectedPoint) nextConnectorIndex = nextConnectorIndex + 2;
                }
            }
            // update connectors between the previous vertex and this point
            double dist = 0;
            double prevDist = 0;
            double distOfPrevPoint = prevConnectorPt.distance(pt);
            // asin of the absolute rise over the length gives an angle from 0 to 90 degrees. The
            // comparisons below pick the sign of each offset from the relative position of the two
            // ends.
            double prevAngle = Math.asin(Math.abs(pt.getY() - prevConnectorPt.getY()) / distOfPrevPoint);
            int endPos = selectedPoint;
            // When the previous vertex comes after the selected entry in the list (the wrap case),
            // the scan runs from that vertex to the end of the list.
            if (selectedPoint < prevConnectorIndex) {
                endPos = points.size();
            }
            for (int i = prevConnectorIndex + 1; i < endPos; i++) {
                if (((Integer) pointTypes.elementAt(i)).intValue() >= 2) {
                    dist = ((Double) pointRatios.elementAt(i)).doubleValue();

                    // special mode in which existing percentages must be preserved: the first half
                    // of the edge is now a whole edge
                    if (mode==2)
                        dist=dist*2.0;
                    // The offsets are the ratio times the edge length, split by the angle. For
                    // example, a ratio of 0.5, an edge length of 100 and an angle of 30 degrees
                    // give xdist 43 and ydist 25 after truncation.
                    int xdist = (int)(dist * distOfPrevPoint * Math.cos(prevAngle));
                    int ydist = (int)(dist * distOfPrevPoint * Math.sin(prevAngle));
                    int newX = 0;
                    int newY = 0;
                    if (pt.getX() > prevConnectorPt.getX()) {
                        newX = ((int)prevConnectorPt.getX()) + xdist;
                    } else if (pt.getX() < prevConnectorPt.getX()) {
                        newX = ((int)prevConnectorPt.getX()) - xdist;
                    } else {
                        newX = (int)pt.getX();
                        newY = (int)(pt.getY() + (dist * distOfPrevPoint));
                    }
                    if (pt.getY() > prevConnectorPt.getY()) {
                        newY = (int)prevConnectorPt.getY() + ydist;
                    } else if (pt.getY() < prevConnectorPt.getY()) {
                        newY = (int)prevConnectorPt.getY() - ydist;
                    } else {
                        newY = (int)pt.getY();
                    }
                    // A new Point replaces the connector entry instead of moving the old one.
                    points.setElementAt(new Point(newX, newY), i);
                    // The rescaled ratio is only stored when a promoted midpoint is released;
                    // during the drag the stored ratio stays as it was, so each call rescales from
                    // the same value.
                    if (mode==2&&dragFinish==1)
                    {
                        pointRatios.setElementAt(new Double(dist), i);
                    }

                    // now, find relationship line that has this index as its object; then change the co-ordinate
                    int lineId = ((Integer) pointTypes.elementAt(i)).intValue() - 2;
                    for (int j = 0; j < relations.size(); j++) {
                        RelationshipLine rl = (RelationshipLine) relations.elementAt(j);

                        // object is for this relationship line
                        if (rl.getObjectId() == lineId) {
                            // first co-ordinate is here
                            if (rl.getStartConnector() == this) {
                                rl.setX1(newX);
                                rl.setY1(newY);
                            }

                            // second co-ordinate is here
                            else if (rl.getEndConnector() == this) {
                                rl.setX2(newX);
                                rl.setY2(newY);
                            }
                            break;
                        }
                    }
                }
            }

            // update connectors between this point and the next vertex
            double distOfNextPoint = nextConnectorPt.distance(pt);
            double nextAngle = Math.asin(Math.abs(pt.getY() - nextConnectorPt.getY()) / distOfNextPoint);
            // When the next vertex is earlier in the list (the wrap case), the scan runs from the
            // selected entry to the end of the list.
            if (selectedPoint > nextConnectorIndex) {
                endPos = points.size();
            } else {
                endPos = nextConnectorIndex;
            }
            for (int i = selectedPoint + 1; i < endPos; i++) {
                if (((Integer) pointTypes.elementAt(i)).intValue() >= 2) {
                    dist = ((Double) pointRatios.elementAt(i)).doubleValue();
                    // special mode in which existing percentages must be preserved
                    if (mode==2&&dist>0.5)
                        dist=(dist-0.5)*2.0;
                    int xdist = (int)(dist * distOfNextPoint * Math.cos(nextAngle));
                    int ydist = (int)(dist * distOfNextPoint * Math.sin(nextAngle));
                    int newX = 0;
                    int newY = 0;
                    if (nextConnectorPt.getX() > pt.getX()) {
                        newX = ((int)pt.getX()) + xdist;
                    } else if (nextConnectorPt.getX() < pt.getX()) {
                        newX = ((int)pt.getX()) - xdist;
                    } else {
                        newX = (int)pt.getX();
                        newY = ((int)(pt.getY() + (dist * distOfNextPoint)));
                    }
                    if (nextConnectorPt.getY() > pt.getY()) {
                        newY = (int)pt.getY() + ydist;
                    } else if (nextConnectorPt.getY() < pt.getY()) {
                        newY = (int)pt.getY() - ydist;
                    } else {
                        newY = (int)pt.getY();
                    }
                    points.setElementAt(new Point(newX, newY), i);
                    if (mode==2&&dragFinish==1)
                    {
                        pointRatios.setElementAt(new Double(dist), i);
                    }

                    // now, find relationship line that has this index as its object; then change the co-ordinate
                    int lineId = ((Integer) pointTypes.elementAt(i)).intValue() - 2;
                    for (int j = 0; j < relations.size(); j++) {
                        RelationshipLine rl = (RelationshipLine) relations.elementAt(j);

                        // object is for this relationship line
                        if (rl.getObjectId() == lineId) {
                            // first co-ordinate is here
                            if (rl.getStartConnector() == this) {
                                rl.setX1(newX);
                                rl.setY1(newY);
                            }

                            // second co-ordinate is here
                            else if (rl.getEndConnector() == this) {
                                rl.setX2(newX);
                                rl.setY2(newY);
                            }
                            break;
                        }
                    }
                }
            }
            // Releasing the drag clears the selection and returns the shape to state 1, so its
            // handles stay visible.
            if (dragFinish == 1) {
                selectedPoint = -1;
                setState(1);
            }
        } else if (type == 0) {
            if (dragHandle == 1) {
                // While the top-left handle stays left of the right edge, the right edge is kept
                // fixed and x is clamped to at least 2. For example, origin 100 and radiusX 50
                // (right edge 200) with x = 120 give radiusX 40 and origin 120, so the right edge
                // is still 200.
                if (x <= originX + (radiusX * 2)) {
                    if (x < 2) x = 2;
                    radiusX = ((radiusX * 2) - (x - originX)) / 2;
                    originX = x;
                } else if (x > originX + (radiusX * 2)) {
                    // Crossing the right edge moves the origin to the old right edge and turns the
                    // grip into the top-right handle; the width is updated on the next call.
                    originX = originX + (radiusX * 2);
                    dragHandle = 2;
                }
                // Above the top edge the height grows by the distance moved, between the edges it
                // shrinks, and below the bottom edge the grip flips to a bottom handle. It becomes
                // 3 if the x step already turned it into 2, otherwise 4.
                if (y < originY) {
                    if (y < 2) y = 2;
                    radiusY = ((radiusY * 2) + (originY - y)) / 2;
                    originY = y;
                } else if (y > originY && y < (originY + (radiusY * 2))) {
                    radiusY = ((radiusY * 2) - (y - originY)) / 2;
                    originY = y;
                } else if (y > originY + (radiusY * 2)) {
                    originY = originY + (radiusY * 2);
                    if (dragHandle == 2) dragHandle = 3;
                    else dragHandle = 4;
                }
            } else if (dragHandle == 2) {
                // The top-right handle sets the width from the fixed left edge. Moving left of the
                // origin makes x the new origin and turns the grip into handle 1; the vertical
                // part works as for handle 1.
                if (x > originX) radiusX = (x - originX) / 2;
                else if (x < originX) {
                    originX = x;
                    dragHandle = 1;
                }
                if (y < originY) {
                    if (y < 2) y = 2;
                    radiusY = ((radiusY * 2) + (originY - y)) / 2;
                    originY = y;
                } else if (y > originY && y < (originY + (radiusY * 2))) {
                    radiusY = ((radiusY * 2) - (y - originY)) / 2;
                    originY = y;
                } else if (y > originY + (radiusY * 2)) {
                    originY = originY + (radiusY * 2);
                    if (dragHandle == 1) dragHandle = 4;
                    else dragHandle = 3;
                }
            } else if (dragHandle == 3) {
                if (x > originX) radiusX = (x - originX) / 2;
                else if (x < originX) {
                    originX = x;
                    dragHandle = 4;
                }
                // The bottom-right handle measures both sizes from the fixed origin. Moving above
                // the origin makes y the new top and turns the grip into handle 1 or 2, depending
                // on the x step.
                if (y > originY) radiusY = (y - originY) / 2;
                else if (y < originY) {
                    originY = y;
                    if (dragHandle == 4) dragHandle = 1;
                    else dragHandle = 2;
                }
            } else if (dragHandle == 4) {
                // The bottom-left handle keeps the right edge fixed, as handle 1 does. Its height
                // is measured from the fixed top edge.
                if (x <= originX + (radiusX * 2)) {
                    if (x < 2) x = 2;
                    radiusX = ((radiusX * 2) - (x - originX)) / 2;
                    originX = x;
                } else if (x > originX + (radiusX * 2)) {
                    originX = originX + (radiusX * 2);
                    dragHandle = 3;
                }
                if (y > originY) radiusY = (y - originY) / 2;
                else if (y < originY) {
                    originY = y;
                    if (dragHandle == 3) dragHandle = 2;
                    else dragHandle = 1;
                }
            }
            // Release ends the resize; a following dragTo on an ellipse changes nothing until
            // select grabs a corner again.
            if (dragFinish == 1) {
                dragHandle = 0;
                setState(1);
            }
        }
        // Called for both shape kinds. For a polygon it does nothing, since the connector loops
        // above have already moved the line ends.
        updateConnections();
    }

    /**
     * Point getCenter() Return the center point of the shape
     */
    public Point getCenter() {
        // A polygon's centre is the plain average of every entry: vertices, midpoints and
        // connectors alike, not the centroid of its area. With no points, 0/0 in double is NaN and
        // the cast gives (0,0).
        if (type == 1) {
            int totalX = 0;
            int totalY = 0;
            for (int i = 0; i < points.size(); i++) {
                Point pt = (Point) points.elementAt(i);
                int px = (int)pt.getX();
                int py = (int)pt.getY();
                totalX += px;
                totalY += py;
            }
            int ctrX = (int)((double) totalX / points.size());
            int ctrY = (int)((double) totalY / points.size());
            Point ctr = new Point(ctrX, ctrY);
            return (ctr);
        } else if (type == 0) {
            // For an ellipse, the origin is the top-left corner of its bounding box, so origin
            // plus radii is its centre.
            Point ctr = new Point(originX + radiusX, originY + radiusY);
            return (ctr);
        }
        // Only types 0 and 1 have a centre; any other type returns null.
        return (null);
    }

    /**
     * void moveBy(int, int) Shift a relative amount left/right/up/down
     */
    public void moveBy(int dx, int dy) {
        // lastX and lastY shift too, so a following moveTo still measures from the same
        // mouse-relative position.
        lastX += dx;
        lastY += dy;
        if (type == 1) {
            for (int i = 0; i < points.size(); i++) {
                Point pt = (Point) points.elementAt(i);
                pt.setLocation(((int)pt.getX()) + dx, ((int)pt.getY()) + dy);
            }
        } else if (type == 0) {
            originX += dx;
            originY += dy;
        }

        // move any associated relationship line co-ordinate points to match
        for (int i = 0; i < relations.size(); i++) {
            RelationshipLine rl = (RelationshipLine) relations.elementAt(i);

            // update first set of co-ordinates
            if (rl.getStartConnector() == this) {
                int nx = rl.getX1();
                int ny = rl.getY1();
                rl.setX1(nx + dx);
                rl.setY1(ny + dy);
            }

            // update second set of co-ordinates
            else if (rl.getEndConnector() == this) {
                int nx = rl.getX2();
                int ny = rl.getY2();
                rl.setX2(nx + dx);
                rl.setY2(ny + dy);
            }
        }
    }

    /**
     * void moveTo(int, int) Move the object by the mouse movement since the last
     * remembered position
     */
    public void moveTo(int x, int y) {
        int dx = 0;
        int dy = 0;
        if (type == 1) {
            // The shift is the distance from the last recorded mouse position. For example, lastX
            // 50 and x 58 give dx 8, and lastX becomes 58 for the next call.
            dx = x - lastX;
            dy = y - lastY;
            lastX = x;
            lastY = y;

            // loop through points, apply needed shift
            for (int i = 0; i < points.size(); i++) {
                Point pt = (Point) points.elementAt(i);
                pt.setLocation(((int)pt.getX()) + dx, ((int)pt.getY()) + dy);
            }
        } else if (type == 0) {
            dx = x - lastX;
            dy = y - lastY;
            lastX = x;
            lastY = y;
            originX += dx;
            originY += dy;
        }

        // move any associated relationship line co-ordinate points to match
        for (int i = 0; i < relations.size(); i++) {
            RelationshipLine rl = (RelationshipLine) relations.elementAt(i);

            // update first set of co-ordinates
            if (rl.getStartConnector() == this) {
                int nx = rl.getX1();
                int ny = rl.getY1();
                rl.setX1(nx + dx);
                rl.setY1(ny + dy);
            }

            // update second set of co-ordinates
            else if (rl.getEndConnector() == this) {
                int nx = rl.getX2();
                int ny = rl.getY2();
                rl.setX2(nx + dx);
                rl.setY2(ny + dy);
            }
        }
    }

    /**
     * GeneralPath getOutline() Return a GeneralPath representing the outline. (Also see
     * "getBounds" which returns a rectangle)
     */
    public GeneralPath getOutline() {
        // A polygon's path follows its vertices and midpoints in list order. Midpoints lie on the
        // edges, so the shape looks the same as the path through the vertices alone. Connector
        // entries add no point, except that a connector as the last entry still closes the path.
        // While creating is 1 the path stays open. An empty list gives an empty path.
        GeneralPath outline = new GeneralPath();
        if (type == 1) {
            outline = new GeneralPath();
            for (int i = 0; i < points.size(); i++) {
                if (((Integer) pointTypes.elementAt(i)).intValue() > 1) {
                    if (i == points.size() - 1 && creating == 0) {
                        outline.lineTo((int)((Point) points.elementAt(0)).getX(), (int)((Point) points.elementAt(0)).getY());
                    }
                } else {
                    Point pt = (Point) points.elementAt(i);
                    int px = (int)pt.getX();
                    int py = (int)pt.getY();
                    if (i == 0) outline.moveTo(px, py);
                    else outline.lineTo(px, py);

                    // add one more line to closepoly
                    if (i == points.size() - 1 && creating == 0) outline.lineTo((int)((Point) points.elementAt(0)).getX(), (int)((Point) points.elementAt(0)).getY());
                }
            }
        } else if (type == 0) {
            // The ellipse fills the bounding box whose width and height are twice the radii.
            outline = new GeneralPath(new Ellipse2D.Float(originX, originY, radiusX * 2, radiusY * 2));
        }
        return (outline);
    }

    /**
     * Rectangle getBounds() Similar to the getOutline method, but return a rectangle that
     * forms a padded fit around the shape and, for a circle, its memo text.
     */
    public Rectangle getBounds() {
        // The text size is estimated from character counts, not measured. The width is the longest
        // row's length times GenogramConfig.fontWidth, and the height is the row count times
        // GenogramConfig.fontAscent.
        GeneralPath pathx = getOutline();
        int start = 0;
        int line = 1;
        int i = 0;
        String linex = null;
        int index = getMemo().indexOf('\n', start);
        if (index != -1) linex = getMemo().substring(start, index);
        else linex = getMemo();
        // Text width is estimated from the fixed GenogramConfig.fontWidth per character rather than
        // from real font metrics.
        int rowlen = linex.length() * GenogramConfig.fontWidth;
        while (index != -1) {
            start = index;
            index = getMemo().indexOf('\n', start + 1);
            if (index != -1) linex = getMemo().substring(start, index);
            else linex = getMemo().substring(start);
            if (linex.length() * GenogramConfig.fontWidth > rowlen) rowlen = linex.length() * GenogramConfig.fontWidth;
            line = line + 1;
        }
        int recwidth = rowlen;
        int recheight = GenogramConfig.fontAscent * line;
        // Only for an ellipse, a rectangle of the text block's size, centred on the ellipse
        // centre, is added to the path. A memo wider than the ellipse therefore widens the bounds.
        if (type == 0) pathx.append(new GeneralPath(new Rectangle2D.Double((int) (getOrigin().getX() + radiusX - (recwidth / 2)), (int) (getOrigin().getY() + radiusY - (recheight / 2)), recwidth, recheight)), false);
        // Pads the combined bounds by 20 pixels on every side. For example, outline bounds
        // (100,50,80,60) give (80,30,120,100).
        return (new Rectangle((int)pathx.getBounds().getX() - 20, (int)pathx.getBounds().getY() - 20, (int)pathx.getBounds().getWidth() + 40, (int)pathx.getBounds().getHeight() + 40));
    }

    /**
     * void draw(Graphics2D) Draw the outline with handles as appropriate
     */
    public void draw(Graphics2D g) {
        if (type == 1) {
            GeneralPath outline = getOutline();
            // While it is being created, a polygon shows vertex and midpoint handles, the open
            // outline and a dashed rubber band, but no fill.
            if (creating == 1) {
                g.setColor(lineColor);
                for (int i = 0; i < points.size(); i++) {
                    Point pt = (Point) points.elementAt(i);
                    int px = (int)pt.getX();
                    int py = (int)pt.getY();
                    if (((Integer) pointTypes.elementAt(i)).intValue() == 1) {
                        g.setColor(handleFill);
                        g.fillRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                        g.setColor(lineColor);
                        g.drawRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                    } else if (((Integer) pointTypes.elementAt(i)).intValue() == 0) {
                        g.setColor(handleFaintFill);
                        g.fillRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                        g.setColor(handleOutline);
                        g.drawRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                    }
                }
                g.draw(outline);
                // The rubber band runs from the most recently added point to the mouse position
                // from setRubberBand; it is skipped while rubberX is -1 or there are no points.
                if (rubberX != -1 && points.size() > 0) {
                    Point pt = (Point) points.elementAt(points.size() - 1);
                    int px = (int)pt.getX();
                    int py = (int)pt.getY();
                    g.setStroke(dashedStroke);
                    g.drawLine(px, py, rubberX, rubberY);
                    g.setStroke(plainStroke);
                }
            } else {
                // A finished polygon is always filled, and only the outline style depends on
                // state.
                g.setColor(shapeFill);
                g.fill(outline);
                // States 1 and 2 show the outline and every handle.
                if (getState() < 3 && getState() > 0) {
                    // draw outline
                    g.setColor(lineColor);
                    g.setStroke(outlineStroke);
                    g.draw(outline);
                    g.setStroke(plainStroke);
                    for (int i = 0; i < points.size(); i++) {
                        Point pt = (Point) points.elementAt(i);
                        int px = (int)pt.getX();
                        int py = (int)pt.getY();

                        // draw point identifier string... for debugging
                        g.setColor(Color.black);
                        // Bit 0x400 of GenogramConfig.displayFlags turns on point labels and red
                        // connector boxes. 0x800 shows guide points, and 0x1000 draws a cyan
                        // outline around any shape.
                        if ((GenogramConfig.displayFlags & 0x400) >0)
                            g.drawString("" + i + ":" + "(" + px + "," + py + ")", px, py);
                        // The grabbed handle gets a solid highlight without a border, whatever its
                        // kind.
                        if (selectedPoint == i) {
                            g.setColor(selectedFill);
                            g.fillRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                        } else if (((Integer) pointTypes.elementAt(i)).intValue() == 1) {
                            g.setColor(handleFill);
                            g.fillRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                            g.setColor(lineColor);
                            g.drawRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                        } else if (((Integer) pointTypes.elementAt(i)).intValue() == 0) {
                            g.setColor(handleFaintFill);
                            g.fillRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                            g.setColor(handleOutline);
                            g.drawRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                        } else if (((Integer) pointTypes.elementAt(i)).intValue() > 2 && (GenogramConfig.displayFlags & 0x400) >0) {
                            g.setColor(Color.red);
                            g.fillRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                            g.setColor(handleOutline);
                            g.drawRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                        }
                    }
                } else if (getState() == 98) {
                    g.setColor(selectedColor);
                    g.setStroke(thickStroke);
                    g.draw(outline);
                    g.setStroke(plainStroke);
                } else if (getState() == 99) {
                    g.setColor(Color.blue);
                    g.setStroke(new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    g.draw(outline);
                    g.setStroke(plainStroke);
                }

                // draw guidelines; debugging purpose
                if ((GenogramConfig.displayFlags & 0x800) >0) {
                    for (int i = 0; i < guidePoints.size(); i++) {
                        Point pt = (Point) guidePoints.elementAt(i);
                        int px = (int)pt.getX();
                        int py = (int)pt.getY();
                        g.setColor(Color.green);
                        g.fillRect(px - (handleSize / 2), py - (handleSize / 2), handleSize, handleSize);
                        g.setColor(Color.black);
                        g.drawString("" + i, px - (handleSize / 2), py - (handleSize / 2));
                    }
                }
            }
        }
        if (type == 0) {
            GeneralPath outline = getOutline();

            // fill the circle background
            g.setColor(shapeFill);
            // The fill is painted first, so the outline, handles and memo are drawn over it.
            g.fill(outline);

            // if active, draw outline of circle and 4 handles
            if (getState() < 3 && getState() > 0) {
                g.setStroke(outlineStroke);
                g.setColor(lineColor);
                g.draw(outline);
                g.setStroke(plainStroke);
                // The four corner handles sit at the bounding-box corners, in the same order that
                // select and dragTo number them. They are drawn 9 pixels square, smaller than the
                // hit box select uses.
                for (int i = 0; i < 4; i++) {
                    int px = 0;
                    int py = 0;
                    if (i == 0) {
                        px = originX;
                        py = originY;
                    } else if (i == 1) {
                        px = originX + (radiusX * 2);
                        py = originY;
                    } else if (i == 2) {
                        px = originX + (radiusX * 2);
                        py = originY + (radiusY * 2);
                    } else if (i == 3) {
                        px = originX;
                        py = originY + (radiusY * 2);
                    }
                    GeneralPath cornerRectangle = new GeneralPath();
                    cornerRectangle.moveTo(px - (handleSize / 2), py - (handleSize / 2));
                    cornerRectangle.lineTo(px + (handleSize / 2), py - (handleSize / 2));
                    cornerRectangle.lineTo(px + (handleSize / 2), py + (handleSize / 2));
                    cornerRectangle.lineTo(px - (handleSize / 2), py + (handleSize / 2));
                    cornerRectangle.lineTo(px - (handleSize / 2), py - (handleSize / 2));
                    g.setColor(handleFill);
                    g.fill(cornerRectangle);
                    g.setColor(lineColor);
                    g.draw(cornerRectangle);
                }
            } else if (getState() == 98) {
                g.setColor(selectedColor);
                g.setStroke(thickStroke);
                g.draw(outline);
                g.setStroke(plainStroke);
            } else if (getState() == 99) {
                g.setColor(Color.blue);
                g.setStroke(new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(outline);
                g.setStroke(plainStroke);
            }
            
            // draw text name of circle
            FontMetrics fm = g.getFontMetrics();
            // Unlike getBounds, placement here uses the real ascent from the current font.
            int baseline = fm.getAscent();

            // get number of lines of text
            int newlinepos = 0;
            int line = 1;
            int i = 0;
            int start = newlinepos;
            int index = getMemo().indexOf('\n', newlinepos);
            // The row count is the number of newlines plus one.
            while (index != -1) {
                newlinepos = index + 1;
                index = getMemo().indexOf('\n', newlinepos);
                line = line + 1;
            }

            // center the text block vertically in the circle
            int ypos = (radiusY - (baseline * line / 2));

            // For example, radiusY 40, an ascent of 12 and 3 rows give ypos 22, so the baselines
            // are 34, 46 and 58 pixels below originY.
            newlinepos = 0;
            line = 1;
            i = 0;
            start = newlinepos;
            String linex = null;
            index = getMemo().indexOf('\n', newlinepos);
            if (index != -1) linex = getMemo().substring(start, index);
            else linex = getMemo();
            // Each row is centred across the diameter. For example, radiusX 50 and a row 60 pixels
            // wide give xpos 20.
            int xpos = (radiusX * 2 - fm.stringWidth(linex)) / 2;
            g.setColor(textColor);
            g.drawString(linex, originX + xpos, originY + ypos + (baseline * line));
            while (index != -1) {
                start = index;
                index = getMemo().indexOf('\n', start + 1);
                // After the first line, each substring starts just past the newline.
                if (index != -1) linex = getMemo().substring(start + 1, index);
                else linex = getMemo().substring(start + 1);
                xpos = (radiusX * 2 - fm.stringWidth(linex)) / 2;
                line = line + 1;
                g.setColor(textColor);
                g.drawString(linex, originX + xpos, originY + ypos + (baseline * line));
            }
        }
        // With the debug flag set, either shape kind also gets a cyan outline over everything
        // else.
        if ((GenogramConfig.displayFlags & 0x1000)>0) {
            g.setColor(Color.cyan);
            g.setStroke(new BasicStroke(2.0f));
            g.draw(getOutline());
        }
    }

    /**
     * Given a relationship line, attach its start point (x1,y1) where the line
     * from its end point to the shape's center crosses the shape.
     */
    public void attach(RelationshipLine thisRelLine) {
        // Uses end 1, so the line's start point is the one moved onto this shape.
        attach(thisRelLine, 1);
    }

    /**
     * Attach a relationship line point to this DiagramObject at the point
     * where they would intersect if drawn straight.  The int param lineEnd is used:
     * Use 1 if you wish to update the line's x1,y1 point or 2 for the x2,y2 point.
     */
    public void attach(RelationshipLine thisRelLine, int lineEnd) {
        // Aims at the shape's centre as given by getCenter, which for a polygon is the average of
        // all its entries.
        attachAt((int)getCenter().getX(), (int)getCenter().getY(), thisRelLine, lineEnd);
    }

    /**
     * The end of the line given by lineEnd is placed where the segment from the line's other
     * end to (ox, oy) meets this shape's outline. Nothing happens when the other end of the line
     * is already connected to this object, so both ends of a line are never on the same shape.
     */
    public void attachAt(int ox, int oy, RelationshipLine thisRelLine, int lineEnd) {
        // A line never gets both ends on the same shape: if its other end is attached here
        // already, nothing happens.
        if (lineEnd == 1 && thisRelLine.getEndConnector() == this) return;
        if (lineEnd == 2 && thisRelLine.getStartConnector() == this) return;
        int p1x = 0;
        int p1y = 0;
        int p2x = 0;
        int p2y = 0;
        // p2 is the line's other end, which stays fixed. The moved end goes where the segment from
        // p2 to (ox, oy) meets the outline.
        if (lineEnd == 1) {
            p2x = thisRelLine.getX2();
            p2y = thisRelLine.getY2();
        } else if (lineEnd == 2) {
            p2x = thisRelLine.getX1();
            p2y = thisRelLine.getY1();
        }
        int p3x = ox;
        int p3y = oy;
        if (type == 0) {
            // The ellipse is given to GeometryUtils.intersectCircle by its centre and two radii.
            Point pt = GeometryUtils.intersectCircle(p2x, p2y, p3x, p3y, originX + radiusX, originY + radiusY, radiusX, radiusY);
            p1x = (int)pt.getX();
            p1y = (int)pt.getY();
        } else if (type == 1) {
            // guidePoints is replaced and passed in to be filled, so draw shows only this call's
            // guide points.
            guidePoints = new Vector();
            Vector polygonPoints = new Vector();
            for (int i = 0; i < points.size(); i++) {
                // Only vertices (kind 1) form the polygon passed in, so midpoints and connectors
                // do not affect the hit.
                if (((Integer) pointTypes.elementAt(i)).intValue() == 1) polygonPoints.addElement((Point) points.elementAt(i));
            }
            Vector intersection = GeometryUtils.nearestPolygonHit(p2x, p2y, p3x, p3y, polygonPoints, guidePoints);
            // The result holds the hit point and, as the loop below uses it, the ordinal of the
            // edge's starting vertex among the vertices.
            Point p = (Point) intersection.elementAt(0);
            Integer index = (Integer) intersection.elementAt(1);
            int start = -1;
            int count = -1;
            // Converts that vertex ordinal into a list index. For example, ordinal 2 in
            // V0,M01,V1,M12,V2,M20 gives start 4.
            for (int i = 0; i < points.size(); i++) {
                if (((Integer) pointTypes.elementAt(i)).intValue() == 1) count = count + 1;
                if (count == index.intValue()) {
                    start = i;
                    break;
                }
            }
            Point s = (Point) points.elementAt(start);
            // The stored ratio is the distance from the starting vertex to the hit, divided by the
            // edge length. If no later vertex is found before the end of the list, the edge closes
            // back to entry 0.
            double distOfPrevPoint = s.distance(p);
            double distOfNextPoint = -1.0d;
            for (int i = start + 1; i < points.size(); i++) {
                if (((Integer) pointTypes.elementAt(i)).intValue() == 1) {
                    distOfNextPoint = s.distance((Point) points.elementAt(i));
                    break;
                } else if (i == points.size() - 1) {
                    distOfNextPoint = s.distance((Point) points.elementAt(0));
                    break;
                }
            }
            // Any earlier connector for this line is removed first, so re-attaching moves it
            // instead of duplicating it. If it was before the starting vertex, start is moved back
            // by one to match.
            for (int i = 0; i < points.size(); i++) {
                if (((Integer) pointTypes.elementAt(i)).intValue() == 2 + thisRelLine.getObjectId()) {
                    points.removeElementAt(i);
                    pointTypes.removeElementAt(i);
                    pointRatios.removeElementAt(i);
                    if (i < start) start = start - 1;
                    break;
                }
            }
            p1x = (int)p.getX();
            p1y = (int)p.getY();
            // The connector is placed after the starting vertex, ordered by distance from it:
            // before the first entry farther away than the hit. If the next vertex comes first, it
            // goes before the entry just ahead of that vertex; otherwise it is appended. For
            // example, a hit 30 pixels along a 120-pixel edge stores ratio 0.25.
            for (int i = start + 1; i < points.size(); i++) {
                double d = s.distance((Point) points.elementAt(i));
                if (d > distOfPrevPoint) {
                    points.insertElementAt(new Point(p1x, p1y), i);
                    pointTypes.insertElementAt(new Integer(2 + thisRelLine.getObjectId()), i);
                    pointRatios.insertElementAt(new Double(distOfPrevPoint / distOfNextPoint), i);
                    break;
                } else if (((Integer) pointTypes.elementAt(i)).intValue() == 1) {
                    points.insertElementAt(new Point(p1x, p1y), i - 1);
                    pointTypes.insertElementAt(new Integer(2 + thisRelLine.getObjectId()), i - 1);
                    pointRatios.insertElementAt(new Double(distOfPrevPoint / distOfNextPoint), i - 1);
                    break;
                } else if (i == points.size() - 1) {
                    points.addElement(new Point(p1x, p1y));
                    pointTypes.addElement(new Integer(2 + thisRelLine.getObjectId()));
                    pointRatios.addElement(new Double(distOfPrevPoint / distOfNextPoint));
                    break;
                }
            }
        }

        // Writes the chosen end's coordinates and records this shape as that end's connector,
        // which dragTo, moveTo and updateConnections rely on.
        if (lineEnd == 1) {
            thisRelLine.setX1(p1x);
            thisRelLine.setY1(p1y);
            thisRelLine.setStartConnector(this);
        } else if (lineEnd == 2) {
            thisRelLine.setX2(p1x);
            thisRelLine.setY2(p1y);
            thisRelLine.setEndConnector(this);
        }
        // The line is added to relations once per object id, so a repeated attach only moves the
        // point.
        boolean dup = false;
        for (int i = 0; i < relations.size(); i++) {
            if (((RelationshipLine) relations.elementAt(i)).getObjectId() == thisRelLine.getObjectId()) {
                dup = true;
                break;
            }
        }
        if (dup != true) relations.addElement(thisRelLine);
    }

    /**
     * void detach(relLineX) Remove a relationship line from the list of things
     * attached, and for a polygon remove its connector point
     */
    public void detach(RelationshipLine relLineX) {
        // Removes the first attached line with the same object id. The line's own start and end
        // connector references are left as they are.
        for (int i = 0; i < relations.size(); i++) {
            if (((RelationshipLine) relations.elementAt(i)).getObjectId() == relLineX.getObjectId()) {
                relations.removeElementAt(i);
                break;
            }
        }
        if (type == 1) {
            // For a polygon, also removes the connector entry of kind 2 plus that id, so dragTo no
            // longer moves it.
            for (int i = 0; i < points.size(); i++) {
                if (((Integer) pointTypes.elementAt(i)).intValue() == 2 + relLineX.getObjectId()) {
                    points.removeElementAt(i);
                    pointTypes.removeElementAt(i);
                    pointRatios.removeElementAt(i);
                    break;
                }
            }
        }
    }

    /**
     * updateConnections() Move the attached line ends of a circle back onto its outline
     */
    public void updateConnections() {
        if (type == 1) {
            // polygon connector points are moved by dragTo
        } else if (type == 0) {
            // For each attached line, the end on this shape is projected back onto the ellipse
            // from the centre, so after a resize the line end lies on the new outline.
            int p2x = 0;
            int p2y = 0;
            for (int i = 0; i < relations.size(); i++) {
                RelationshipLine rl = (RelationshipLine) relations.elementAt(i);
                if (rl.getStartConnector() == this) {
                    p2x = rl.getX1();
                    p2y = rl.getY1();
                } else if (rl.getEndConnector() == this) {
                    p2x = rl.getX2();
                    p2y = rl.getY2();
                } else System.out.println("fuck off");
                // The centre is passed both as the far end of the segment and as the ellipse
                // centre, with the line's current end point as the near end.
                Point pt = GeometryUtils.intersectCircle(p2x, p2y, originX + radiusX, originY + radiusY, originX + radiusX, originY + radiusY, radiusX, radiusY);
                if (rl.getStartConnector() == this) {
                    rl.setX1((int)pt.getX());
                    rl.setY1((int)pt.getY());
                } else if (rl.getEndConnector() == this) {
                    rl.setX2((int)pt.getX());
                    rl.setY2((int)pt.getY());
                }
            }
        }
    }

    /**
     * void setRubberBand() Show a rubber band to the mouse position (used while
     * creating a polygon)
     */
    public void setRubberBand(int x, int y) {
        // Only stored here; draw shows the dashed band while creating is 1.
        rubberX = x;
        rubberY = y;
    }

    /**
     * void detachAll() Just remove this pointer from all relationship lines
     */
    public void detachAll() {
        // Only clears this shape from each line's start or end connector. The relations vector and
        // any polygon connector entries stay in place.
        for (int i = 0; i < relations.size(); i++) {
            RelationshipLine rl = (RelationshipLine) relations.elementAt(i);
            if (rl != null) {
                if (rl.getStartConnector() == this) rl.setStartConnector(null);
                // this object is the end connector
                else if (rl.getEndConnector() == this) rl.setEndConnector(null);
            }
        }
    }

    public int getType() {
        // Returns 5 for every DiagramObject, whatever its shape kind; getType2 returns the kind.
        return (5);
    }

    public void appendXml(StringBuffer buf) {
        try {
            // Writes one ECOOBJECT element with ID, TYPE and MEMO, then the attached line ids,
            // then either the ellipse geometry or the polygon point list.
            buf.append("<ECOOBJECT>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<ID>");
            buf.append(id + "");
            buf.append("</ID>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<TYPE>");
            buf.append(type + "");
            buf.append("</TYPE>");
            buf.append("\n");
            buf.append("\t");
            buf.append("<MEMO>");
            // The ampersand is replaced first, so the entities added by the later replacements are
            // not escaped a second time. None of these characters has a special meaning in the
            // regular expressions replaceAll takes.
            buf.append((new String(memo)).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;"));
            buf.append("</MEMO>");
            buf.append("\n");
            // The RELATIONSHIPS wrapper appears only when at least one line is attached, with one
            // RID for each entry.
            if (relations.size()>0)
            {
                buf.append("\t");
                buf.append("<RELATIONSHIPS>");
                buf.append("\n");
            }
            for (int i = 0; i < relations.size(); i++) {
                buf.append("\t\t");
                buf.append("<RID>");
                int lineId = ((RelationshipLine) relations.elementAt(i)).getObjectId();
                buf.append(lineId + "");
                buf.append("</RID>");
                buf.append("\n");
            }
            if (relations.size()>0)
            {
                buf.append("\t");
                buf.append("</RELATIONSHIPS>");
                buf.append("\n");
            }
            // WIDTH and HEIGHT hold the radii, not the full width and height.
            if (type == 0) {
                buf.append("\t");
                buf.append("<XPOS>");
                buf.append(originX + "");
                buf.append("</XPOS>");
                buf.append("\n");
                buf.append("\t");
                buf.append("<YPOS>");
                buf.append(originY + "");
                buf.append("</YPOS>");
                buf.append("\n");
                buf.append("\t");
                buf.append("<WIDTH>");
                buf.append(radiusX + "");
                buf.append("</WIDTH>");
                buf.append("\n");
                buf.append("\t");
                buf.append("<HEIGHT>");
                buf.append(radiusY + "");
                buf.append("</HEIGHT>");
                buf.append("\n");
            } else if (type == 1) {
                buf.append("\t");
                buf.append("<POINTS>");
                buf.append("\n");
                // Every entry is written in list order, including midpoints and connectors, with
                // its coordinates, kind and ratio. Non-connectors write a ratio of -1.0.
                for (int i = 0; i < points.size(); i++) {
                    int px = (int)((Point) points.elementAt(i)).getX();
                    int py = (int)((Point) points.elementAt(i)).getY();
                    int pt = ((Integer) pointTypes.elementAt(i)).intValue();
                    double pd = ((Double) pointRatios.elementAt(i)).doubleValue();
                    buf.append("\t\t");
                    buf.append("<POINT>");
                    buf.append("\n");
                    buf.append("\t\t\t");
                    buf.append("<POINTX>");
                    buf.append(px + "");
                    buf.append("</POINTX>");
                    buf.append("\n");
                    buf.append("\t\t\t");
                    buf.append("<POINTY>");
                    buf.append(py + "");
                    buf.append("</POINTY>");
                    buf.append("\n");
                    buf.append("\t\t\t");
                    buf.append("<POINTT>");
                    buf.append(pt + "");
                    buf.append("</POINTT>");
                    buf.append("\n");
                    buf.append("\t\t\t");
                    buf.append("<POINTD>");
                    buf.append(pd + "");
                    buf.append("</POINTD>");
                    buf.append("\n");
                    buf.append("\t\t");
                    buf.append("</POINT>");
                    buf.append("\n");
                }
                buf.append("\t");
                buf.append("</POINTS>");
                buf.append("\n");
            }

            buf.append("</ECOOBJECT>");
            buf.append("\n");
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public Vector getRelations() {
        // Returns the live vector, so changes made by the caller change this shape's attachments.
        return (relations);
    }

    public Vector getHandles() {
        // The first element is the padded bounds Rectangle from getBounds, followed by the handles
        // of each attached line in relations order.
        Vector v = new Vector();
        v.addElement(getBounds());
        for (int i = 0; i < relations.size(); i++) {
            v.addAll(((RelationshipLine) relations.elementAt(i)).getHandles());
        }
        return (v);
    }

    public int getIdValue() {
        // Same value as getId.
        return(getId());
    }
}
