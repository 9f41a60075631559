/*
 * Models and draws the horizontal line that joins a group of siblings, with a drop line from it to
 * each sibling's symbol. Siblings are kept in a Vector of PedigreeNode wrappers, elder first, and
 * are also chained to each other: a node's parent/child links hold its elder/younger sibling, and
 * its sibling/spouse links hold its elder/younger twin. The line's horizontal extent is computed
 * on demand from the siblings' x positions, with each twin group collapsed to its average x, while
 * its height is stored. updatePoints applies the same grouping to build one attachment point per
 * sibling, index for index with siblings, and draw, select and getOutline read those points.
 * insertSibling and removeSibling rewire the chain and then rebuild the points, and removing the
 * last sibling also unhooks the parent ChildLine.
 */
package com.zaldavan.geno;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Vector;

/**
 * Each sibling's PersonNode holds a back-reference to its line through setSibling, which the
 * constructors, insertSibling and detach set or clear.
 */
public class SiblingLine extends DiagramObject2 implements Drawable
{
  /**
   * Side length in pixels of the square handles at both ends; draw and select halve it with
   * integer division, so 7 gives a half-size of 3.
   */
  public static int handleSize = 7;
  /**
   * Extra pixels around each handle when hit-testing, so with handleSize 7 the clickable square
   * reaches 6 pixels either side of the end point.
   */
  public static int margin = 3;

  // list of sibling nodes that appear on diagram
  // the nodes are also chained to each other as elder/younger and twins
  Vector siblings;

  // parent line that appears above this sibling line
  ChildLine parent;

  // points on the line where each sibling's drop line attaches
  Vector points;

  /**
   * Only stored and returned by setMode/getMode; nothing in this class reads it.
   */
  int mode = 0;


  /**
   * Builds a line for two siblings, with the second chained as the younger sibling of the first,
   * not as a twin; sibling2 may be null. The stored coordinates start at sibling1's x and
   * levelGap*4 above it.
   */
  SiblingLine(PersonNode sibling1, PersonNode sibling2, ChildLine parent, int style, int id)
  {
    super(1, parent.getObjectId(), sibling1.getPerson().getId(), style, "", id);

    super.setX1(sibling1.getX());
    super.setX2(sibling1.getX());
    // Goes through the superclass setter because this class's setY1 calls updatePoints, which
    // walks siblings before that vector has been created.
    super.setY1(sibling1.getY() - (GenogramConfig.levelGap*4));
    super.setY2(sibling1.getY() - (GenogramConfig.levelGap*4));

    this.setParent(parent);

    siblings = new Vector();

    PedigreeNode sibling = new PedigreeNode(sibling1);
    sibling1.setSibling(this);
    siblings.addElement(sibling);

    if (sibling2 != null)
    {
      PedigreeNode twinSibling = new PedigreeNode(sibling2);
      sibling2.setSibling(this);
      sibling.setChild(twinSibling);
      twinSibling.setParent(sibling);
      siblings.addElement(twinSibling);
    }

    points = new Vector();
  }

  /**
   * Starts a line for one sibling under parent with the given style; with a parent set, draw shows
   * it even while this is the only sibling.
   */
  SiblingLine(PersonNode twinSibling, ChildLine parent, int style, int id)
  {
    super(1, parent.getObjectId(), twinSibling.getPerson().getId(), style, "", id);

    super.setX1(twinSibling.getX());
    super.setY1(twinSibling.getY() - (GenogramConfig.levelGap*4));
    super.setX2(twinSibling.getX());
    super.setY2(twinSibling.getY() - (GenogramConfig.levelGap*4));

    siblings = new Vector();

    this.parent = parent;

    PedigreeNode sibling = new PedigreeNode(twinSibling);
    twinSibling.setSibling(this);
    siblings.addElement(sibling);

    points = new Vector();
  }

  /**
   * Same as the previous constructor, with style 0.
   */
  SiblingLine(PersonNode twinSibling, ChildLine parent, int id)
  {
    super(1, parent.getObjectId(), twinSibling.getPerson().getId(), 0, "", id);

    super.setX1(twinSibling.getX());
    super.setY1(twinSibling.getY() - (GenogramConfig.levelGap*4));
    super.setX2(twinSibling.getX());
    super.setY2(twinSibling.getY() - (GenogramConfig.levelGap*4));

    siblings = new Vector();

    this.parent = parent;

    PedigreeNode sibling = new PedigreeNode(twinSibling);
    twinSibling.setSibling(this);
    siblings.addElement(sibling);

    points = new Vector();
  }

  /**
   * Line with no parent ChildLine, recorded with 0 as the parent id; while it holds only this
   * sibling, draw skips it.
   */
  SiblingLine(PersonNode sibling1, int id)
  {
    super(1, 0, sibling1.getPerson().getId(), 0, "", id);

    super.setX1(sibling1.getX());
    super.setX2(sibling1.getX());
    super.setY1(sibling1.getY() - (GenogramConfig.levelGap*4));
    super.setY2(sibling1.getY() - (GenogramConfig.levelGap*4));

    this.setParent(null);

    PedigreeNode sibling = new PedigreeNode(sibling1);
    sibling1.setSibling(this);
    siblings = new Vector();
    siblings.addElement(sibling);

    points = new Vector();
  }

  /**
   * Leaves siblings and points null, so setSiblings and then updatePoints must run before any
   * method that walks either list.
   */
  SiblingLine()
  {
    super(0, 0, 0, 0, "", 0);
  }

  /**
   * Sets the height from the first sibling only, as y - levelGap/2 - columnGap; for example, a
   * sibling at y 300 with levelGap 40 and columnGap 10 gives 270. The superclass setters skip
   * updatePoints, and an empty siblings vector makes elementAt(0) throw.
   */
  public void adjustToSibling()
  {
    int siblingY = getSibling(0).getY();

    super.setY1(siblingY - (GenogramConfig.levelGap/2) - GenogramConfig.columnGap);
    super.setY2(siblingY - (GenogramConfig.levelGap/2) - GenogramConfig.columnGap);
  }

  /**
   * x is ignored because the horizontal extent comes from the siblings. The final updatePoints is
   * needed because setY1/setY2 rebuild the points before they store the new y.
   */
  public void setPosition(int x, int y)
  {
    this.setY1(y);
    this.setY2(y);
    this.updatePoints();
  }

  /**
   * Rebuilds points only when y actually changes, and does so before the new value is stored, so
   * the points carry the old y until a later updatePoints, such as the ones setPosition and moveBy
   * make.
   */
  public void setY1(int y)
  {
    if (this.getY1() != y)
    {
      this.updatePoints();
    }
    super.setY1(y);
  }

  public void setY2(int y)
  {
    if (this.getY2() != y)
    {
      this.updatePoints();
    }
    super.setY2(y);
  }

  /**
   * Returns the leftmost attachment x and ignores the stored x1. A single sibling counts at its
   * own x. A twin group counts once at its members' average x: the sum builds up while nodes have
   * a younger twin and closes at the member that has only an elder twin. For example, twins at 100
   * and 140 plus a single at 60 give min(120, 60) = 60. Returns -1 when there are no siblings.
   */
  public int getX1()
  {
    int x1 = -1;
    int twinxsum = 0;
    int twinxcount = 0;
    int twinxaverage = 0;

    for (int i=0; i<siblings.size(); i++)
    {
      if (((PedigreeNode)siblings.elementAt(i)).getSpouse() != null)
      {
        twinxcount++;
        twinxsum = twinxsum + ((PedigreeNode)siblings.elementAt(i)).getPerson().getX();
      }
      else if (((PedigreeNode)siblings.elementAt(i)).getSibling() != null)
      {
        twinxcount++;
        twinxsum = twinxsum + ((PedigreeNode)siblings.elementAt(i)).getPerson().getX();
        // Integer division, so twins at 100 and 141 average to 120.
        twinxaverage = twinxsum / twinxcount;
        twinxcount = 0;
        twinxsum = 0;

        // -1 means no candidate has been taken yet, so the first group or single always becomes
        // the starting value.
        if (x1 == -1)
        {
          x1 = twinxaverage;
        }

        if (twinxaverage < x1)
        {
          x1 = twinxaverage;
        }
      }
      else
      {
        if (x1 == -1)
        {
          x1 = ((PedigreeNode)siblings.elementAt(i)).getPerson().getX();
        }

        if (((PedigreeNode)siblings.elementAt(i)).getPerson().getX() < x1)
        {
          x1 = ((PedigreeNode)siblings.elementAt(i)).getPerson().getX();
        }
      }
    }

    return x1;
  }

  /**
   * Mirror of getX1 that returns the rightmost attachment x; in getX1's example the twins' 120
   * beats the single's 60. Also returns -1 with no siblings.
   */
  public int getX2()
  {
    int x2 = -1;
    int twinxsum = 0;
    int twinxcount = 0;

    for (int i=0; i<siblings.size(); i++)
    {
      if (((PedigreeNode)siblings.elementAt(i)).getSpouse() != null)
      {
        twinxcount++;
        twinxsum = twinxsum + ((PedigreeNode)siblings.elementAt(i)).getPerson().getX();
      }
      else if (((PedigreeNode)siblings.elementAt(i)).getSibling() != null)
      {
        twinxcount++;
        twinxsum = twinxsum + ((PedigreeNode)siblings.elementAt(i)).getPerson().getX();
        int twinxaverage = twinxsum / twinxcount;
        twinxcount = 0;
        twinxsum = 0;

        if (x2 == -1)
        {
          x2 = twinxaverage;
        }

        if (twinxaverage > x2)
        {
          x2 = twinxaverage;
        }
      }
      else
      {
        if (x2 == -1)
        {
          x2 = ((PedigreeNode)siblings.elementAt(i)).getPerson().getX();
        }

        if (((PedigreeNode)siblings.elementAt(i)).getPerson().getX() > x2)
        {
          x2 = ((PedigreeNode)siblings.elementAt(i)).getPerson().getX();
        }
      }
    }

    return x2;
  }

  /**
   * Same midpoint as getCenterX, with both endpoints recomputed from the siblings on every call.
   */
  public int getCenterX2()
  {
    return (this.getX1() + this.getX2()) / 2;
  }

  public int getCenterY2()
  {
    return (this.getY1() + this.getY2()) / 2;
  }

  /**
   * Midpoint of the computed extents, truncated: x1 60 and x2 121 give 90.
   */
  public int getCenterX()
  {
    return (this.getX1() + this.getX2()) / 2;
  }

  public int getCenterY()
  {
    return (this.getY1() + this.getY2()) / 2;
  }

  /**
   * Removes the node whose PersonNode is the very same object as sibling, then splices the chain
   * so that the node's predecessor (elder sibling or elder twin) links to its successor (younger
   * sibling or younger twin). Does nothing if no node matches.
   */
  public void removeSibling(PersonNode sibling)
  {
    int siblingPos = -1;
    PedigreeNode removeSibling = null;

    // find the node of the sibling to remove
    for (int i=0; i<siblings.size(); i++)
    {
      if (((PedigreeNode)siblings.elementAt(i)).getPerson() == sibling)
      {
        siblingPos = i;
        removeSibling = (PedigreeNode)siblings.elementAt(i);

        // bind parent and child components
        if (removeSibling.getParent() != null)
        {
          if (removeSibling.getChild() != null)
          {
            removeSibling.getParent().setChild(removeSibling.getChild());
          }
          else if (removeSibling.getSpouse() != null)
          {
            removeSibling.getParent().setChild(removeSibling.getSpouse());
          }
        }
        else if (removeSibling.getSibling() != null)
        {
          if (removeSibling.getChild() != null)
          {
            removeSibling.getSibling().setChild(removeSibling.getChild());
            removeSibling.getSibling().setSpouse(null);
          }
          else if (removeSibling.getSpouse() != null)
          {
            removeSibling.getSibling().setSpouse(removeSibling.getSpouse());
            removeSibling.getSibling().setChild(null);
          }
        }
        else
        {
          if (removeSibling.getChild() != null)
          {
            removeSibling.getChild().setParent(null);
            removeSibling.getChild().setSibling(null);
          }
          else if (removeSibling.getSpouse() != null)
          {
            removeSibling.getSpouse().setParent(null);
            removeSibling.getSpouse().setSibling(null);
          }
        }

        // bind sibling and spouse components
        if (removeSibling.getChild() != null)
        {
          if (removeSibling.getParent() != null)
          {
            removeSibling.getChild().setParent(removeSibling.getParent());
          }
          if (removeSibling.getSibling() != null)
          {
            removeSibling.getChild().setParent(removeSibling.getSibling());
          }
        }
        else if (removeSibling.getSpouse() != null)
        {
          if (removeSibling.getParent() != null)
          {
            removeSibling.getSpouse().setParent(removeSibling.getParent());
            removeSibling.getSpouse().setSibling(null);
          }
          if (removeSibling.getSibling() != null)
          {
            removeSibling.getSpouse().setSibling(removeSibling.getSibling());
            removeSibling.getSpouse().setParent(null);
          }
        }
        else
        {
          if (removeSibling.getParent() != null)
          {
            removeSibling.getParent().setChild(null);
            removeSibling.getParent().setSpouse(null);
          }
          if (removeSibling.getSibling() != null)
          {
            removeSibling.getSibling().setChild(null);
            removeSibling.getSibling().setSpouse(null);
          }
        }

        break;
      }

    }

    if (siblingPos > -1)
    {
      siblings.removeElementAt(siblingPos);

      // Rebuilt so the points stay index-aligned with the shortened siblings vector.
      this.updatePoints();

      // With no siblings left, the parent ChildLine is cut loose on both sides: its anchor forgets
      // the child, its vertex forgets the family, and this line forgets the parent.
      if ((siblings.size() == 0) && (parent != null))
      {
        if (parent.getFromAnchor() != null)
        {
          parent.getFromAnchor().setChild(null);
        }
        if (parent.getFromVertex() != null)
        {
          parent.getFromVertex().setFamily(null);
        }
        parent.setFromAnchor(null);
        parent.setFromVertex(null);
        parent.setToJunction(null);
        parent = null;
      }

    }

  }

  /**
   * Adds sibling next to anchor. A null anchor appends it after the last node as a younger
   * sibling. Position 0 places it after the anchor's whole twin group as the next younger sibling.
   * Any other position makes it a younger twin directly after the anchor. The person is pointed at
   * this line before the anchor is looked up, so it keeps that reference even when nothing is
   * inserted.
   */
  public void insertSibling(PersonNode anchor, PersonNode sibling, int position)
  {
    PedigreeNode insertSibling = new PedigreeNode(sibling);
    sibling.setSibling(this);

    // Needs a non-empty siblings vector, because siblings.size()-1 is -1 on an empty one and
    // elementAt(-1) throws.
    if (anchor == null)
    {
      PedigreeNode prevNode = (PedigreeNode)siblings.elementAt(siblings.size()-1);
      prevNode.setChild(insertSibling);
      insertSibling.setParent(prevNode);

      siblings.addElement(insertSibling);
      updatePoints();
      return;
    }

    // find the node of the anchor sibling
    int siblingPos = -1;
    PedigreeNode familyAnchor = null;

    for (int i=0; i<siblings.size(); i++)
    {
      if (((PedigreeNode)siblings.elementAt(i)).getPerson() == anchor)
      {
        siblingPos = i;
        familyAnchor = (PedigreeNode)siblings.elementAt(i);
        break;
      }
    }

    if (siblingPos == -1)
    {
      // error occured if no sibling is matched and sibling vector is not empty
      // ie. size > 0

      // otherwise if sibling vector is empty then add sibling as the first node
      if (siblings.isEmpty() == true)
      {
        siblings.addElement(insertSibling);
      }
      else
      {
        System.out.println("SiblingLineObject error 1");
      }
    }
    else // anchor found
    {
      if (position == 0)
      {
        // insert as the next younger sibling after the anchor's twins
        while (familyAnchor.getSpouse() != null)
        {
          familyAnchor = familyAnchor.getSpouse();
          siblingPos++;
        }

        // The new node inherits the last twin's younger sibling; the younger-twin link copied next
        // is always null, because the loop stopped on a node without one.
        insertSibling.setChild(familyAnchor.getChild());
        insertSibling.setSpouse(familyAnchor.getSpouse());

        if (insertSibling.getChild() != null)
        {
          insertSibling.getChild().setParent(insertSibling);
        }

        if (insertSibling.getSpouse() != null)
        {
          insertSibling.getSpouse().setSibling(insertSibling);
        }

        familyAnchor.setChild(insertSibling);
        familyAnchor.setSpouse(null);

        insertSibling.setParent(familyAnchor);
        insertSibling.setSibling(null);

        siblings.insertElementAt(insertSibling, siblingPos+1);
      }
      else // insert as a younger twin of the anchor
      {
        // The new twin takes over the anchor's younger sibling and any younger twin, so an
        // existing younger twin now follows the new node, and the younger-sibling link stays on
        // the group's last member.
        insertSibling.setChild(familyAnchor.getChild());
        insertSibling.setSpouse(familyAnchor.getSpouse());

        if (insertSibling.getChild() != null)
        {
          insertSibling.getChild().setParent(insertSibling);
        }

        if (insertSibling.getSpouse() != null)
        {
          insertSibling.getSpouse().setSibling(insertSibling);
        }

        familyAnchor.setChild(null);
        familyAnchor.setSpouse(insertSibling);

        // A younger twin never holds an elder-sibling link; that link stays on the first member of
        // the group.
        insertSibling.setParent(null);
        insertSibling.setSibling(familyAnchor);

        siblings.insertElementAt(insertSibling, siblingPos+1);
      }

    }

    updatePoints();
  }

  public int getSiblingCount()
  {
    return siblings.size();
  }

  /**
   * The index is the vector position, elder first; an out-of-range index makes elementAt throw.
   */
  public PersonNode getSibling(int siblingNumber)
  {
    return ((PedigreeNode)siblings.elementAt(siblingNumber)).getPerson();
  }

  /**
   * Returns the live vector, so changes the caller makes act on this line directly and do not
   * rebuild points.
   */
  public Vector getSiblings()
  {
    return siblings;
  }

  /**
   * Copies the element references into a new vector. It neither rebuilds points nor sets the
   * persons' back-references, and every element must be a PedigreeNode for the casts used
   * elsewhere.
   */
  public void setSiblings( Vector siblings )
  {
    this.siblings = new Vector(siblings);
  }

  public ChildLine getParent()
  {
    return parent;
  }

  public void setParent(ChildLine parent)
  {
    this.parent = parent;
  }

  /**
   * Pads the outline's bounds by 20 pixels on every side; for example, outline bounds (50, 100,
   * 70, 2) become (30, 80, 110, 42).
   */
  public Rectangle getBounds()
  {
    GeneralPath outline = getOutline();

    int x = (int)outline.getBounds().getX()-20;
    int y = (int)outline.getBounds().getY()-20;
    int w = (int)outline.getBounds().getWidth()+40;
    int h = (int)outline.getBounds().getHeight()+40;

    return new Rectangle(x, y, w, h);
  }

  /**
   * Draws the sibling line, one drop line per sibling and, when selected, the end handles; the
   * line's ends are recomputed from the siblings each time.
   */
  public void draw( Graphics2D g )
  {
    // a lone sibling without a parent line is not drawn
      if (siblings.size() == 1 && this.getParent() == null)
        return;

      // A single-entry dash array alternates 5 pixels drawn and 5 skipped; every dashed stroke
      // below reuses it. The thickness is 2 in every state, and only the colour varies with the
      // state.
      float[] dash = { 5.0f };
      int strokeCapStyle = 0;
      int thickness;


      /* set colour and thickness by state */
      switch( this.getState() )
      {
        case 1:
        case 2: // start handle
        case 3: // end handle
          thickness = 2;
          g.setColor(GenogramConfig.selectionColor);
          break;
        case 99: // on exit highlight
          thickness = 2;
          g.setColor(GenogramConfig.blueColor);
          break;
        default:
            thickness = 2;
            g.setColor(GenogramConfig.blackColor);
          break;
      }


      // dashed when the parent line starts at an anchor node, otherwise solid
      if (this.getParent() != null)
      {
         if (this.getParent().getFromAnchor() != null)
         {
           g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 5.0f, dash, 0.0f));
         }
         else
         {
           g.setStroke(new BasicStroke(thickness));
         }
      }
      else
      {
           g.setStroke(new BasicStroke(thickness));
      }

      // the sibling line is also dashed if every sibling is adopted
      boolean allAdopted = true;
      // With no siblings allAdopted stays true, which gives a dashed stroke.
      for (int i=0; i<this.getSiblingCount(); i++)
      {
        if (this.getSibling(i).getPerson().isAdopted() == false)
        {
          allAdopted = false;
          break;
        }
      }
      // Combined with the block above, the line is dashed when every sibling is adopted or the
      // parent line starts at an anchor node, and solid otherwise.
      if (allAdopted == true)
      {
        g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 5.0f, dash, 0.0f));
      }
      else if (this.getParent() == null || this.getParent().getFromAnchor() == null)
      {
        g.setStroke(new BasicStroke(thickness));
      }



      // draw the sibling line
      g. drawLine( this.getX1(), this.getY1(), this.getX2(), this.getY2() );


      // draw a drop line to each sibling
      if (points.size() == 0)
        this.updatePoints();

      // Relies on points having an entry for each sibling index. Each sibling sets its own stroke,
      // so only adopted siblings get dashed drop lines.
      for (int i=0; i<siblings.size(); i++)
      {
        PersonNode sibling = ((PedigreeNode)siblings.elementAt(i)).getPerson();
        Point point = (Point)points.elementAt(i);

        // dashed drop line for an adopted sibling
        if (this.getSibling(i).getPerson().isAdopted())
        {
          g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 5.0f, dash, 0.0f));
        }
        else
        {
          g.setStroke(new BasicStroke(thickness));
        }
        // The drop line starts levelGap/2 from the sibling's centre on the side facing the line:
        // above the sibling when the line is higher on screen, below it otherwise.
        if (sibling.getY() > point.getY())
        {
          g.drawLine( sibling.getX(), sibling.getY() - GenogramConfig.levelGap/2,
                                             (int)point.getX(), (int)point.getY());
        }
        else
        {
          g.drawLine( sibling.getX(), sibling.getY() + GenogramConfig.levelGap/2,
                                             (int)point.getX(), (int)point.getY());
        }
      }

      // reset the stroke
      g.setStroke(new BasicStroke(0));

      // if object is selected, draw handles at the ends
      if (this.getState() == 1 ||
          this.getState() == 2 ||
          this.getState() == 3)
      {
        // White squares with a black border are centred on each end; with handleSize 7 a square
        // spans from x-3 to x+4.
        g.setColor(Color.white);
        g.fillRect(this.getX1()-(handleSize/2), this.getY1() - (handleSize/2), handleSize, handleSize);
        g.fillRect(this.getX2()-(handleSize/2), this.getY2() - (handleSize/2), handleSize, handleSize);
        g.setColor(Color.black);
        g.drawRect(this.getX1()-(handleSize/2), this.getY1() - (handleSize/2), handleSize, handleSize);
        g.drawRect(this.getX2()-(handleSize/2), this.getY2() - (handleSize/2), handleSize, handleSize);
      }

      // reset the stroke
      g.setStroke(new BasicStroke(0));

      // When bit 0x1000 of displayFlags is set, the outline used for the bounds is also drawn in
      // cyan.
      if ((GenogramConfig.displayFlags & 0x1000) > 0)
      {
        g.setColor(Color.cyan);
        g.setStroke(new BasicStroke(2));
        g.draw(this.getOutline());
      }


  }

  /**
   * Hit-tests a point and updates the selection state. Returns 2 or 3 for the start or end handle
   * of an already selected line, 1 for a drop line or the line itself, and 0 for a miss. A c of 99
   * is a hover query: it keeps state 99 if that is already set, and otherwise reports the hit
   * without changing state. Any other c selects with state 1.
   */
  public int select(int x, int y, int c)
  {
    // check to see if object is selected, if already selected then
    // check to see if it is a handle that was selected

    if (this.getState() > 0 && this.getState() != 99)
    {
      int pixelX = 0;
      int pixelY = 0;

      // Handles are tested only when the line is selected rather than just highlighted; i values 0
      // and 1 map to states 2 and 3.
      for (int i=0; i<2; i++)
      {
        if (i == 0)
        {
          pixelX = this.getX1();
          pixelY = this.getY1();
        }
        else if (i == 1)
        {
          pixelX = this.getX2();
          pixelY = this.getY2();
        }

        // A square of half-size handleSize/2 + margin around the end, which is 6 pixels each way
        // with the defaults.
        GeneralPath bounds = new GeneralPath();
        bounds.moveTo(pixelX - (handleSize/2) - margin, pixelY - (handleSize/2) - margin);
        bounds.lineTo(pixelX + (handleSize/2) + margin, pixelY - (handleSize/2) - margin);
        bounds.lineTo(pixelX + (handleSize/2) + margin, pixelY + (handleSize/2) + margin);
        bounds.lineTo(pixelX - (handleSize/2) - margin, pixelY + (handleSize/2) + margin);
        bounds.lineTo(pixelX - (handleSize/2) - margin, pixelY - (handleSize/2) - margin);
        if (bounds.contains(x, y) == true)
        {
          this.setState(i + 2);
          return i + 2;
        }
      }
    }

    // Clicks are tested against segment outlines built with this tolerance, which is wider than
    // the 1 that getOutline passes.
    int hitTolerance = 10;
    // check each sibling's drop line
    if (points.size() == 0)
        this.updatePoints();

      for (int i=0; i<siblings.size(); i++)
    {
      PersonNode sibling = ((PedigreeNode)siblings.elementAt(i)).getPerson();
      Point point = (Point)points.elementAt(i);

      GeneralPath b = new GeneralPath();
      if (sibling.getY() > point.getY())
      {
        b = GeometryUtils.buildSegmentOutline(sibling.getX(), sibling.getY() - GenogramConfig.levelGap/2,
                                             (int)point.getX(), (int)point.getY(),
                                             hitTolerance);
      }
      else
      {
        b = GeometryUtils.buildSegmentOutline(sibling.getX(), sibling.getY() + GenogramConfig.levelGap/2,
                                             (int)point.getX(), (int)point.getY(),
                                             hitTolerance);
      }
    
      if (b.contains(x, y) == true)
      {
        // if highlight
        if (c == 99 && this.getState() == 99)
        {
          this.setState(99);
        }
        else if (c == 99 && this.getState() != 99)
        {
          return 1;
        }
        else
          this.setState(1);
        return 1;
      }

    }

    // check the sibling line itself
    if (GeometryUtils.buildSegmentOutline(this.getX1(), this.getY1(), this.getX2(), this.getY2(), hitTolerance).contains(x, y) == true)
    {
      // if highlight
      if (c == 99 && this.getState() == 99)
      {
        this.setState(99);
      }
      else if (c == 99 && this.getState() != 99)
      {
        return 1;
      }
      else
        this.setState(1);
      return 1;
    }
    else
    {
      // A miss clears a selection but leaves a highlight in place.
      if (this.getState() != 99)
        this.setState(0);
      return 0;
    }
  }

  /**
   * Builds the shape used for the bounds and the cyan overlay: a thin outline around each drop
   * line plus one around the main line, appended without joining them. It rebuilds points first,
   * so it follows the current positions even after setY1 has left them stale.
   */
  public GeneralPath getOutline()
  {
    GeneralPath b = new GeneralPath();

    this.updatePoints();

    int hitTolerance = 1;

    for (int i=0; i<siblings.size(); i++)
    {
      PersonNode sibling = ((PedigreeNode)siblings.elementAt(i)).getPerson();
      Point point = (Point)points.elementAt(i);

      GeneralPath childOutline = new GeneralPath();
      if (sibling.getY() > point.getY())
      {
        childOutline = GeometryUtils.buildSegmentOutline(sibling.getX(), sibling.getY() - GenogramConfig.levelGap/2,
                                                          (int)point.getX(), (int)point.getY(), hitTolerance);
      }
      else
      {
        childOutline = GeometryUtils.buildSegmentOutline(sibling.getX(), sibling.getY() + GenogramConfig.levelGap/2,
                                                          (int)point.getX(), (int)point.getY(), hitTolerance);
      }
      b.append(childOutline, false);
    }

    GeneralPath siblingOutline = GeometryUtils.buildSegmentOutline(this.getX1(), this.getY1(), this.getX2(), this.getY2(), hitTolerance);
    b.append(siblingOutline, false);

    return b;
  }

  /**
   * Rebuilds points with one Point per sibling at the current getY1(), index-aligned with
   * siblings. A single sibling gets its own x, and every member of a twin group gets the group's
   * average x, so twins meet at one spot. A group's points are added only when its closing member
   * (elder twin, no younger twin) is reached, so points matches siblings in length only when every
   * group closes that way.
   */
  public void updatePoints()
  {
    points = new Vector();

    int sibx1 = -1;
    int sibx2 = 0;
    int twinxsum = 0;
    int twinxcount = 0;
    int twinxaverage = 0;

    for (int i=0; i<siblings.size(); i++)
    {
      if (((PedigreeNode)siblings.elementAt(i)).getSpouse() != null)
      {
        if (sibx1 == -1)
        {
          // sibx1 records the vector index where the current twin group began.
          sibx1 = i;
        }
        twinxcount++;
        twinxsum = twinxsum + ((PedigreeNode)siblings.elementAt(i)).getPerson().getX();
      }
      else if (((PedigreeNode)siblings.elementAt(i)).getSibling() != null)
      {
        twinxcount++;
        twinxsum = twinxsum + ((PedigreeNode)siblings.elementAt(i)).getPerson().getX();
        twinxaverage = twinxsum / twinxcount;

        // all twins of a group share one point at their average x
        sibx2 = i;
        // For example, twins at indexes 2 and 3 with x 100 and 140 get two points, both at x 120.
        for (int c=sibx1; c<=sibx2; c++)
        {
          points.addElement(new Point(twinxaverage, this.getY1()));
        }

        sibx1 = -1;
        sibx2 = 0;
        twinxcount = 0;
        twinxsum = 0;
      }
      else
      {
        points.addElement(new Point(this.getSibling(i).getX(), this.getY1()));
      }

    }
  }

  /**
   * x is ignored, as in setPosition, and only the height moves. Points are rebuilt last because
   * setY1/setY2 rebuild them before storing the new y.
   */
  public void moveBy(int x, int y)
  {
    this.setY1(this.getY1()+y);
    this.setY2(this.getY2()+y);

    this.updatePoints();
  }

  /**
   * Clears each person's reference to this line, empties the list, then detaches the parent
   * ChildLine and drops it.
   */
  public void detach()
  {
    for (int i=0; i<siblings.size(); i++)
    {
      ((PedigreeNode)siblings.elementAt(i)).getPerson().setSibling(null);
    }
    siblings = new Vector();

    if (getParent() != null)
    {
      this.getParent().detach();
      this.parent = null;
    }
  }

  public int getType() {
      return 3;
  }

  public void setMode(int mode) {
      this.mode=mode;
  }

  public int getMode() {
      return mode;
  }

  /**
   * Writes one element into the caller's buffer; any exception is printed, and whatever was
   * appended before it stays in the buffer.
   */
  public void appendXml(StringBuffer xmlBuffer)
  {
    // appends the xml for this sibling line to the buffer
    // it always has the id, the siblings and the x1, y1, x2, y2 coords
    // the parent id is written only when there is a parent line
    try
    {
      xmlBuffer.append("<SIBLINGLINEOBJECT>");
        xmlBuffer.append("\n");

        xmlBuffer.append("\t");
          xmlBuffer.append("<ID>");
          xmlBuffer.append(""+this.getObjectId());
          xmlBuffer.append("</ID>");
          xmlBuffer.append("\n");

        if (getParent() != null)
        {
          xmlBuffer.append("\t");
          xmlBuffer.append("<PARENT>");
          xmlBuffer.append(""+this.getParent().getObjectId());
          xmlBuffer.append("</PARENT>");
          xmlBuffer.append("\n");
        }

        xmlBuffer.append("\t");
          xmlBuffer.append("<SIBLINGS>");
          xmlBuffer.append("\n");

          for (int i=0; i<siblings.size(); i++)
          {
            // one entry per sibling
            xmlBuffer.append("\t\t");
              xmlBuffer.append("<SIBLING>");
              xmlBuffer.append("\n");

              // Each link is written as the linked person's id, or as an empty element when the
              // link is null. ELDER, YOUNGER, TWINELDER and TWINYOUNGER come from the parent,
              // child, sibling and spouse links.
              PedigreeNode sib = (PedigreeNode)siblings.elementAt(i);

              // id of this sibling
              xmlBuffer.append("\t\t\t");
                xmlBuffer.append("<SELF>");
                if (sib.getPerson() != null)
                  xmlBuffer.append(""+sib.getPerson().getPerson().getId());
                else
                  xmlBuffer.append("");
                xmlBuffer.append("</SELF>");
                xmlBuffer.append("\n");

              // id of the elder sibling
              xmlBuffer.append("\t\t\t");
                xmlBuffer.append("<ELDER>");
                if (sib.getParent() != null)
                  xmlBuffer.append(""+sib.getParent().getPerson().getPerson().getId());
                else
                  xmlBuffer.append("");
                xmlBuffer.append("</ELDER>");
                xmlBuffer.append("\n");

              // id of the younger sibling
              xmlBuffer.append("\t\t\t");
                xmlBuffer.append("<YOUNGER>");
                if (sib.getChild() != null)
                  xmlBuffer.append(""+sib.getChild().getPerson().getPerson().getId());
                else
                  xmlBuffer.append("");
                xmlBuffer.append("</YOUNGER>");
                xmlBuffer.append("\n");

              // id of the elder twin
              xmlBuffer.append("\t\t\t");
                xmlBuffer.append("<TWINELDER>");
                if (sib.getSibling() != null)
                  xmlBuffer.append(""+sib.getSibling().getPerson().getPerson().getId());
                else
                  xmlBuffer.append("");
                xmlBuffer.append("</TWINELDER>");
                xmlBuffer.append("\n");

              // id of the younger twin
              xmlBuffer.append("\t\t\t");
                xmlBuffer.append("<TWINYOUNGER>");
                if (sib.getSpouse() != null)
                  xmlBuffer.append(""+sib.getSpouse().getPerson().getPerson().getId());
                else
                  xmlBuffer.append("");
                xmlBuffer.append("</TWINYOUNGER>");
                xmlBuffer.append("\n");

              xmlBuffer.append("\t\t");
              xmlBuffer.append("</SIBLING>");
              xmlBuffer.append("\n");
          }

          xmlBuffer.append("\t");
          xmlBuffer.append("</SIBLINGS>");
          xmlBuffer.append("\n");

        // x1 pos of line
        xmlBuffer.append("\t");
          // These are the stored coordinate values rather than the extents getX1()/getX2() compute
          // from the siblings at draw time.
          xmlBuffer.append("<X1POS>");
          xmlBuffer.append(""+x1);
          xmlBuffer.append("</X1POS>");
          xmlBuffer.append("\n");

        // y1 pos of line
        xmlBuffer.append("\t");
          xmlBuffer.append("<Y1POS>");
          xmlBuffer.append(""+y1);
          xmlBuffer.append("</Y1POS>");
          xmlBuffer.append("\n");

        // x2 pos of line
        xmlBuffer.append("\t");
          xmlBuffer.append("<X2POS>");
          xmlBuffer.append(""+x2);
          xmlBuffer.append("</X2POS>");
          xmlBuffer.append("\n");

        // y2 pos of line
        xmlBuffer.append("\t");
          xmlBuffer.append("<Y2POS>");
          xmlBuffer.append(""+y2);
          xmlBuffer.append("</Y2POS>");
          xmlBuffer.append("\n");

      xmlBuffer.append("</SIBLINGLINEOBJECT>");
      xmlBuffer.append("\n");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The first handle is this line's padded bounds, followed by whatever handles the parent
   * ChildLine reports.
   */
  public Vector getHandles()
  {
    Vector handles = new Vector();

    handles.addElement(this.getBounds());
    if (this.getParent() != null)
      handles.addAll(this.getParent().getHandles());

    return handles;
  }

    public int getIdValue() {
        return getObjectId();
    }

}
