/*
 * Models one genogram relationship line: a segment from (x1,y1) to (x2,y2) whose two ends may each
 * be tied to a PersonNode, a DiagramObject connector, or nothing, and whose style number picks the
 * pattern that draw paints. select hit-tests a press, sets the selection state (0 none, 1 line
 * body, 2 or 3 an end handle, with 99 kept as is) and records the press point in lastX/lastY. drag
 * uses that point to move the line in pointer steps, but only while all four ends are empty. draw
 * refreshes the inherited x1..y2 fields, builds each pattern along the x axis and rotates it onto
 * the line, then paints handles for the state and the memo text. getBounds gives a repaint area
 * covering the line and its text, and appendXml writes the style, memo, ends and last refreshed
 * coordinates.
 */
package com.zaldavan.geno;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.Vector;

/**
 * A connector whose two ends are each held by either a PersonNode or a DiagramObject, never
 * both at once; the type picks the pattern drawn along it.
 */
public class RelationshipLine extends DiagramObject2 implements Drawable {
  /**
   * Shared by every line: symbolSize is passed to GeometryUtils.buildSegmentOutline for the hit
   * outline and sets the height of the zigzags, bars and circles; the strand offsets derive from
   * it by integer division.
   */
  public static int symbolSize = 10;
  public static int strokeWidth = 2;
  /**
   * Handles are drawn as handleSize squares; select widens each hit square by handleMargin on
   * every side, so with 9 and 4 the target reaches 8 px (handleSize/2 is 4, plus 4) each way from
   * the end point.
   */
  public static int handleSize = 9;
  public static int handleMargin = 4;
  /**
   * Distance from each end over which the offset strands of the double, triple and style 8, 10 and
   * 13 patterns slope back onto the end point.
   */
  public static int endInset = 10;

  /**
   * lineColor paints the plain, double and triple strands and the memo text; markerColor is used
   * by styles 6, 11 and 12, zigzagColor by 7 to 10 and 93, doubleZigzagColor by 13. All four start
   * as the same colour.
   */
  public Color lineColor = new Color(0x0A , 0x00 , 0xBD);
  public Color zigzagColor = new Color(0x0A , 0x00 , 0xBD);
  public Color markerColor = new Color(0x0A , 0x00 , 0xBD);
  public Color doubleZigzagColor = new Color(0x0A , 0x00 , 0xBD);

  //Three states for a connector line selection or marking it for delete.
  Color handleColor = Color.white;
  /**
   * Fill for the end handle that select picked: the start in state 2, the end in state 3.
   */
  Color markedHandleColor = Color.red;

  int offsetX = 0;
  int offsetY = 0;

  PersonNode startNode;
  PersonNode endNode;
  DiagramObject startConnector;
  DiagramObject endConnector;
  /**
   * Pointer position of the last press that select found on the line, or 0 before any; drag
   * measures its step from it and getCenterX/getCenterY return it.
   */
  int lastX = 0;
  int lastY = 0;

  RelationshipLine(PersonNode start,PersonNode end,int id,int type)
  {
    super(2,
              start.getPerson().getId(),
              end.getPerson().getId(),
              type,"",id);
    // Endpoints are copied from the two nodes' positions once here; this class does not update
    // them when a node moves.
    super.setX1(start.getX());
    super.setY1(start.getY());
    super.setX2(end.getX());
    super.setY2(end.getY());

    // If start and end are the same node, setEndNode refuses it and the end stays empty.
    setStartNode(start);
    setEndNode(end);
    // Both connectors are still null here, so these calls change nothing and never run the style
    // switch in setStartConnector; the given type is kept even when it is below 89.
    setStartConnector(null);
    setEndConnector(null);
  }

  /**
   * Start tied to a person, end left free 200 px to the right at the same height; 0 is passed
   * where the other constructor passes the end person's id.
   */
  RelationshipLine(PersonNode start,int id,int type)
  {
    super(2,
              start.getPerson().getId(),
              0,
              type,"",id);
    super.setX1(start.getX());
    super.setY1(start.getY());
    super.setX2(start.getX() + 200);
    super.setY2(start.getY());

    setStartNode(start);
    setEndNode(null);
    setStartConnector(null);
    setEndConnector(null);
  }

  /**
   * Free line with no ends attached, laid from (100,100) to (300,100), so drag and moveBy can move
   * it right away.
   */
  RelationshipLine(int id,int type)
  {
    super(2,
              0,
              0,
              type,"",id);
    super.setX1(100);
    super.setY1(100);
    super.setX2(300);
    super.setY2(100);

    setStartNode(null);
    setEndNode(null);
    setStartConnector(null);
    setEndConnector(null);
  }

  /**
   * Same free 200 px line as the constructor above, with object id 0.
   */
  RelationshipLine(int type)
  {
    super(2,
              0,
              0,
              type,"",0);
    super.setX1(100);
    super.setY1(100);
    super.setX2(300);
    super.setY2(100);

    setStartNode(null);
    setEndNode(null);
    setStartConnector(null);
    setEndConnector(null);
  }

  /**
   * Returns the part hit at (x,y): 2 or 3 for the start or end handle, 1 for the line body, 0 for
   * a miss, and stores the same value as state except in mark mode. The state argument only
   * matters when it is 99.
   */
  public int select(int x,int y,int state)
  {
    // Refreshes the inherited coordinate fields, which draw, getBounds and appendXml also read.
    x1 = getX1();
    y1 = getY1();
    x2 = getX2();
    y2 = getY2();

    // Handles are hit-tested only when the line already has a non-zero state, so an unselected
    // line only ever answers 0 or 1.
    if (getState()>0)
    {
      int handleX = 0;
      int handleY = 0;
      GeneralPath gp = new GeneralPath();

      // Check the two end handles first
      for (int i=0;i<2; i++)
      {
        // The start handle is tried before the end, so where the two squares overlap on a short
        // line the start wins.
        if (i==0){handleX=x1;handleY=y1;}
        else if (i==1)
        {
          handleX=x2;handleY=y2;
        }
        GeneralPath p = new GeneralPath();
        // Closed square traced corner to corner, reaching handleMargin beyond the drawn handle.
        p.moveTo(handleX-handleSize/2-handleMargin,handleY-handleSize/2-handleMargin);
        p.lineTo(handleX+handleSize/2+handleMargin,handleY-handleSize/2-handleMargin);
        p.lineTo(handleX+handleSize/2+handleMargin,handleY+handleSize/2+handleMargin);
        p.lineTo(handleX-handleSize/2-handleMargin,handleY+handleSize/2+handleMargin);
        p.lineTo(handleX-handleSize/2-handleMargin,handleY-handleSize/2-handleMargin);
        if ( p.contains(x,y))
        {
          setState(i+2);
          return i+2;
        }
      }

    }
    // A miss clears the selection but leaves a 99 mark untouched.
    if (!(GeometryUtils.buildSegmentOutline(x1,y1,x2,y2,symbolSize).contains(x,y)))
    {
      if (getState()!=99)
        setState(0);
      return 0;
    }
    else
    {
      // Recorded before the state choice, so drag has a base point after every body hit, including
      // in mark mode.
      lastX = x;
      lastY = y;

      // State 99 is kept while a marked line is hit in mode 99
      if (state == 99 && getState() ==  99)
      {
        // In mark mode a hit never sets 1: a marked line stays 99 and an unmarked one keeps
        // whatever state it had, yet 1 is still returned.
        setState(99);
        return 1;
      }
      else if (state == 99 && getState() !=  99 )
        return 1;
      else
        setState(1);
      return 1;
    }
  }

  /**
   * The same outline select tests against; draw paints it in cyan when the display flag is set.
   */
  public GeneralPath getOutline()
  {
    return GeometryUtils.buildSegmentOutline(getX1(),getY1(),getX2(),getY2(),symbolSize);
  }
  /**
   * Moves both endpoints by the pointer step since the last call, and any attached end makes it do
   * nothing. Example: lastX 50 and x 58 shift x1 and x2 by 8 and set lastX to 58, so the next call
   * measures from 58.
   */
  public void drag(int x,int y){
    if (startNode == null && endNode == null && startConnector == null && endConnector == null)
    {
      int x_movement = 0;
      int y_movement = 0;

      x_movement = x - lastX;
      y_movement = y - lastY;

      // Moving the base point here stops later calls from re-applying the whole distance since the
      // press.
      lastX = x;
      lastY = y;

      setX1(getX1() + x_movement);
      setY1(getY1() + y_movement);
      setX2(getX2() + x_movement);
      setY2(getY2() + y_movement);
    }
  }

  /**
   * Shifts a free line by a fixed offset; lastX/lastY shift with it, so a later drag step is still
   * measured against the moved line.
   */
  public void moveBy(int x,int y){
    if (startNode == null && endNode == null && startConnector == null && endConnector == null)
    {
      lastX = lastX + x;
      lastY = lastY + y;

      setX1(getX1() + x);
      setY1(getY1() + y);
      setX2(getX2() + x);
      setY2(getY2() + y);
    }
  }

  public PersonNode getStartNode(){
    return startNode;
  }
  /**
   * Passing null unregisters this line from the old node. A node already holding the end is
   * refused, so one node never holds both ends. Setting a node drops the start connector, because
   * an end holds one or the other.
   */
  public void setStartNode(PersonNode node)
  {
    // Only a null argument calls detachLink; replacing one node with another leaves the old node
    // untouched here.
    if (node == null && startNode !=null)
      startNode.detachLink(this);
    // The refusal returns before any field changes, so the old start node and connector are kept.
    if (endNode!=null && endNode==node)
      return;
    // The connector field is simply cleared; its detach is not called.
    if (node != null)
      startConnector = null;
    startNode = node;
  }

  public PersonNode getEndNode(){
    return endNode;
  }
  /**
   * Mirror of setStartNode for the end: null detaches the old end node, the start node is refused,
   * and a non-null node clears endConnector.
   */
  public void setEndNode(PersonNode node)
  {
    if (node == null && endNode !=null)
      endNode.detachLink(this);
    if (startNode!=null && startNode==node)
      return;
    if (node != null)
      endConnector = null;
    endNode = node;
  }

  public DiagramObject getStartConnector(){
    return startConnector;
  }
  /**
   * Follows the same rules as setStartNode. Attaching a connector turns any type below 89 into 90,
   * which draws as a plain line.
   */
  public void setStartConnector(DiagramObject connector)
  {
    if (connector == null && startConnector !=null)
      startConnector.detach(this);
    // A connector already holding the end is refused with no change, which keeps the two ends on
    // different objects.
    if (endConnector!=null && connector==endConnector)
      return;
    // startNode is cleared without detachLink being called on it.
    if (connector != null)
      startNode = null;
    startConnector = connector;

    // Styles 89 and up pass through unchanged; for example style 7 becomes 90 and loses its
    // zigzag, while 93 keeps it.
    if (startConnector!=null && getStyle() < 89)
      setStyle(90);
  }
  public DiagramObject getEndConnector(){
    return endConnector;
  }
  /**
   * Mirror of setStartConnector for the end, including the switch to style 90.
   */
  public void setEndConnector(DiagramObject connector)
  {
    if (connector == null && endConnector !=null)
      endConnector.detach(this);
    if (startConnector != null && connector==startConnector)
      return;
    if (connector != null)
      endNode = null;
    endConnector = connector;
    if (endConnector!=null && getStyle() < 89)
      setStyle(90);
  }

  /**
   * The repaint area is the line's hit band joined with a band for the memo text, padded by 15 px
   * on every side. getText() must not be null.
   */
  public Rectangle getBounds()
  {
    GeneralPath gp = getOutline();
    int lineCount = 1;
    String s = null;
    String piece = null;
    // Index of the first newline, or -1 for single-line text; an empty memo gives one line of
    // width 0.
    int i = getText().indexOf('\n',0);
    int start = 0;

    if (i != -1 )
      s = getText().substring(start,i);
    else
      s = getText();
    // Text width is estimated as character count times GenogramConfig.fontWidth, not measured with
    // the real font.
    int maxLen = s.length()*GenogramConfig.fontWidth;

    // Each later piece starts at the newline itself, so it counts one extra character. For "ab",
    // newline, "cde" the first piece has 2 characters, the loop takes the newline plus "cde" (4
    // characters) and ends with lineCount 2, so the widest is 4*fontWidth.
    while (i != -1)
    {
      start = i;
      i = getText().indexOf('\n',i+1);
      if (i != -1)
        piece = getText().substring(start,i);
      else
        piece = getText().substring(start);
      int pieceWidth = piece.length()*GenogramConfig.fontWidth;
      if (pieceWidth > maxLen)
        maxLen =pieceWidth;
      lineCount++;
    }

    double widthOfTextBox = maxLen;
    // Height grows by one font ascent per line.
    double heightOfTextBox = (double) GenogramConfig.fontAscent * lineCount;

    // Lay the text box along the line, centred on the line's mid point
    int length=0;
    x1 = getX1();
    y1 = getY1();
    x2 = getX2();
    y2 = getY2();
    length = (int)Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
    double angle = GeometryUtils.angleDegrees(x1,y1,x2,y2);

    // The mid point is computed in double so an odd sum is not truncated before halving.
    double xM = ((double) x1+x2)/2.0;
    double yM = ((double) y1+y2)/2.0;

    double yT = 0;
    double xT = 0;
    // The text band runs from the mid point minus (xT,yT) to the mid point plus (xT,yT), the
    // estimated width turned by angle, so it spans twice that width; at angle 0 with width 40 it
    // covers xM-40 to xM+40.
    yT=widthOfTextBox*Math.sin(Math.toRadians(angle));
    xT=widthOfTextBox*Math.cos(Math.toRadians(angle));

    int xNew=(int)(xM-xT);
    int yNew=(int)(yM-yT);
    int xNew1=(int)(xM+xT);
    int yNew1=(int)(yM+yT);
    // Band thickness is the text height plus symbolSize.
    int yDiff=(int)(heightOfTextBox+symbolSize);


    // Appended without connecting, so the bounds cover both the line outline and the text band.
    gp.append(GeometryUtils.buildSegmentOutline(xNew,yNew,xNew1,yNew1,yDiff),false);
    // Margin of 15 px on each side, so width and height each grow by 30.
    return new Rectangle((int) gp.getBounds().getX()-15, (int) gp.getBounds().getY()-15, (int)gp.getBounds().getWidth()+30,(int) gp.getBounds().getHeight()+30);
  }

  /**
   * Paints the pattern for the style, then the handles for the state, then the memo; state 99
   * turns the pattern blue. A style with no branch below draws no pattern but still gets its
   * handles and text.
   */
  public void draw(Graphics2D g)
  {
    // Compute line dimension and draw line
    x1 = getX1();
    y1 = getY1();
    x2 = getX2();
    y2 = getY2();
    int type = getStyle();

    // Length is truncated to int; every pattern is laid out on 0..length of the x axis.
    int length = (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    double  angle = GeometryUtils.angleDegrees(x1,y1,x2,y2);

    // Paths are built along the x axis from (0,0), then rotated onto the line.
    // Types 90 and up are used once the line is attached to a connector.
    GeneralPath gp = new GeneralPath();

    // Solid default stroke; the dashed styles replace it, and the text step at the end sets width
    // 0.
    g.setStroke(new BasicStroke(strokeWidth));

    // Every branch translates to the start point, rotates by minus the angle, draws, then undoes
    // the rotation and the translation in reverse order; skipping either undo would shift later
    // branches, the handles and the text.
    if (type == 0 || type == 90) {
      if (getState() != 99)
          g.setColor(lineColor);
      else
          g.setColor(Color.blue);
      gp.moveTo(0,0);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    // Two strands at plus and minus symbolSize/4 (integer 2 for 10), sloping to the axis over
    // endInset at each end.
    if (type == 1 || type == 91) {

      if (getState() != 99)
        g.setColor(lineColor);
      else
        g.setColor(Color.blue);
      gp.moveTo(0,0);
      gp.lineTo(endInset,-symbolSize/4);
      gp.lineTo(length -endInset,-symbolSize/4);
      gp.lineTo(length,0);

      gp.moveTo(0,0);
      gp.lineTo(endInset,symbolSize/4);
      gp.lineTo(length -endInset,symbolSize/4);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    // symbolSize/9*4 divides first, so 10 gives 1*4 = 4 px offsets for the outer strands, with a
    // centre strand along the axis.
    if (type == 2 || type == 92) {
      if (getState() != 99)
        g.setColor(lineColor);
      else
        g.setColor(Color.blue);
      gp.moveTo(0,0);
      gp.lineTo(endInset,-symbolSize/9*4);
      gp.lineTo(length -endInset,-symbolSize/9*4);
      gp.lineTo(length,0);

      gp.moveTo(0,0);
      gp.lineTo(length,0);

      gp.moveTo(0,0);
      gp.lineTo(endInset,symbolSize/9*4);
      gp.lineTo(length -endInset,symbolSize/9*4);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    // Style 3 is the plain line with a 5-unit dash; styles 4 and 5 dash the double and triple
    // patterns.
    if (type == 3)
    {
      float dash1[] = {5.0f};
      g.setStroke(new BasicStroke(strokeWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,5.0f,dash1,0.0f));
      if (getState() != 99)
        g.setColor(lineColor);
      else
        g.setColor(Color.blue);
      gp.moveTo(0,0);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    if (type == 4)
    {
      if (getState() != 99)
        g.setColor(lineColor);
      else
        g.setColor(Color.blue);

      // Dash of 3 units here, against 5 for styles 3, 5 and 6.
      float dash1[] = {3.0f};
      g.setStroke(new BasicStroke(strokeWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,5.0f,dash1,0.0f));

      gp.moveTo(0,0);
      gp.lineTo(endInset,-symbolSize/4);
      gp.lineTo(length -endInset,-symbolSize/4);
      gp.lineTo(length,0);

      gp.moveTo(0,0);
      gp.lineTo(endInset,symbolSize/4);
      gp.lineTo(length -endInset,symbolSize/4);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    if (type == 5)
    {

      if (getState() != 99)
        g.setColor(lineColor);
      else
        g.setColor(Color.blue);

      float dash1[] = {5.0f};
      g.setStroke(new BasicStroke(strokeWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,5.0f,dash1,0.0f));

      gp.moveTo(0,0);
      gp.lineTo(endInset,-symbolSize/9*4);
      gp.lineTo(length -endInset,-symbolSize/9*4);
      gp.lineTo(length,0);

      gp.moveTo(0,0);
      gp.lineTo(length,0);

      gp.moveTo(0,0);
      gp.lineTo(endInset,symbolSize/9*4);
      gp.lineTo(length -endInset,symbolSize/9*4);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    // Dashed axis line with two solid bars across its middle.
    if (type == 6)
    {

      if (getState() != 99)
        g.setColor(markerColor);
      else
        g.setColor(Color.blue);

      float dash1[] = {5.0f};
      g.setStroke(new BasicStroke(strokeWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,5.0f,dash1,0.0f));

      gp.moveTo(0,0);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
      //Now draw the vertical lines (the two)
      g.setStroke(new BasicStroke(strokeWidth));

      gp = new GeneralPath();
      // Bars are symbolSize apart and centred: length 100 puts them at 45 and 55, each reaching
      // symbolSize above and below the axis.
      int xNew = (length-symbolSize)/2;
      gp.moveTo(xNew,symbolSize);gp.lineTo(xNew,-symbolSize);
      gp.moveTo(xNew+symbolSize,symbolSize);gp.lineTo(xNew+symbolSize,-symbolSize);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    // Style 7 and its connector form 93 draw the single centred zigzag worked out below.
    if (type == 7 || type == 93)
    {

      if (getState() != 99)
        g.setColor(zigzagColor);
      else
        g.setColor(Color.blue);
      gp.moveTo(0,0);

      // c is the horizontal step of a 30-degree zigzag: (int)(10*tan 30) = 5. The zigzag spans 4c
      // and is centred. A length of 100 gives run 40, a peak at 45, a trough at 55 and a return to
      // the axis at 60.
      int c = (int)(symbolSize*Math.tan(Math.toRadians(30)));
      int run = (int)((length-4.0*c)/2.0);

      gp.lineTo(run,0);
      gp.lineTo(run+c,-symbolSize);
      gp.lineTo(run+3*c,symbolSize);
      gp.lineTo(run+4*c,0);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    // Style 8 is the style 7 zigzag plus two lineColor strands at plus and minus symbolSize/3,
    // which is 3 px for 10.
    if (type == 8)
    {

      if (getState() != 99)
        g.setColor(zigzagColor);
      else
        g.setColor(Color.blue);

      gp.moveTo(0,0);

      int c = (int)(symbolSize*Math.tan(Math.toRadians(30)));
      int run = (int) ((length-4.0*c)/2.0);
      gp.lineTo(run,0);
      gp.lineTo(run+c,-symbolSize);
      gp.lineTo(run+3*c,symbolSize);
      gp.lineTo(run+4*c,0);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
      gp = new GeneralPath();

      //Now draw a solid line
      if (getState() != 99)
        g.setColor(lineColor);
      else
        g.setColor(Color.blue);
      gp.moveTo(0,0);
      gp.lineTo(endInset,-symbolSize/3);
      gp.lineTo(length -endInset,-symbolSize/3);
      gp.lineTo(length,0);

      gp.moveTo(0,0);
      gp.lineTo(endInset,symbolSize/3);
      gp.lineTo(length -endInset,symbolSize/3);
      gp.lineTo(length,0);

      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    else if (type == 9)
    {

      if (getState() != 99)
        g.setColor(zigzagColor);
      else
        g.setColor(Color.blue);
      gp.moveTo(0,0);

      int c = (int)(symbolSize*Math.tan(Math.toRadians(30)));
      // Two zigzags split the line into three equal straight runs. A length of 100 with c 5 gives
      // run 20 and zigzags at 20..40 and 60..80.
      int run = (int) ((length-8.0*c)/3.0);
      gp.moveTo(0,0);
      gp.lineTo(run,0);
      gp.lineTo(run+c,-symbolSize);
      gp.lineTo(run+3*c,symbolSize);
      gp.lineTo(run+4*c,0);

      gp.lineTo(run+4*c+run,0);
      gp.lineTo(run+4*c+run+c,-symbolSize);
      gp.lineTo(run+4*c+run+3*c,symbolSize);
      gp.lineTo(run+4*c+run+4*c,0);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }
    else if (type == 10)
    {

      // Style 10 is style 9's two zigzags plus the two strands of style 8.
      if (getState() != 99)
        g.setColor(zigzagColor);
      else
        g.setColor(Color.blue);
      gp.moveTo(0,0);

      int c = (int)(symbolSize*Math.tan(Math.toRadians(30)));
      int run = (int) ((length-8.0*c)/3.0);
      gp.moveTo(0,0);
      gp.lineTo(run,0);
      gp.lineTo(run+c,-symbolSize);
      gp.lineTo(run+3*c,symbolSize);
      gp.lineTo(run+4*c,0);

      gp.lineTo(run+4*c+run,0);
      gp.lineTo(run+4*c+run+c,-symbolSize);
      gp.lineTo(run+4*c+run+3*c,symbolSize);
      gp.lineTo(run+4*c+run+4*c,0);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
      gp = new GeneralPath();

      //Now draw a solid line
      if (getState() != 99)
        g.setColor(lineColor);
      else
        g.setColor(Color.blue);
      gp.moveTo(0,0);
      gp.lineTo(endInset,symbolSize/3);
      gp.lineTo(length -endInset,symbolSize/3);
      gp.lineTo(length,0);

      gp.moveTo(0,0);
      gp.lineTo(endInset,-symbolSize/3);
      gp.lineTo(length -endInset,-symbolSize/3);
      gp.lineTo(length,0);

      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }
    else if (type == 11)
    {
      if (getState() != 99)
        g.setColor(markerColor);
      else
        g.setColor(Color.blue);

      // Circle of diameter 2*symbolSize centred on the line: length 100 gives xNew 40, so it spans
      // 40 to 60, and the axis runs through it to the end.
      int xNew = (length-symbolSize*2)/2;
      gp.moveTo(0,0);
      gp.lineTo(xNew,0);
      gp.append(new GeneralPath(new Ellipse2D.Float(xNew,-symbolSize,symbolSize*2,symbolSize*2)),false);
      gp.moveTo(xNew,0);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    else if (type == 12)
    {

      if (getState() != 99)
        g.setColor(markerColor);
      else
        g.setColor(Color.blue);

      // Two overlapping circles spanning 3.5*symbolSize, centred. For length 100, (int)65.0/2 = 32
      // and the second circle starts at 32+15 = 47, so they cover 32..52 and 47..67 and overlap by
      // 5 px.
      int xCircle1 = (int) (length- (symbolSize/2.0)*7.0)/2;
      int xCircle2 = xCircle1 + (int)(3.0*symbolSize/2.0);

      gp.moveTo(0,0);
      gp.lineTo(length,0);

      gp.append(new GeneralPath(new Ellipse2D.Float(xCircle1,-symbolSize,symbolSize*2,symbolSize*2)),false);
      gp.append(new GeneralPath(new Ellipse2D.Float(xCircle2,-symbolSize,symbolSize*2,symbolSize*2)),false);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    else if (type == 13)
    {

      if (getState() != 99)
        g.setColor(doubleZigzagColor);
      else
        g.setColor(Color.blue);

      // For symbolSize 10 the step is (int)3.85 = 3, offset is 3 and offset*2/3 is 2; length 100
      // gives run (int)(76/3.0) = 25.
      int step = (int)((2.0/3.0)*symbolSize*Math.tan(Math.toRadians(30)));

      int offset = symbolSize/3;
      int run = (int)((length-8.0*step)/3.0);
      // Two zigzag strands, each 2 px off the axis on its own side; the upper one peaks at
      // -symbolSize and the lower at +symbolSize, and for symbolSize 10 they stay 7 px apart
      // through each zigzag.
      gp.moveTo(0,0);
      gp.lineTo(endInset,-offset*2/3);
      gp.lineTo(run,-offset*2/3);
      gp.lineTo(run+step,-symbolSize);
      gp.lineTo(run+3*step,offset);
      gp.lineTo(run+4*step,-offset*2/3);

      gp.lineTo(run+4*step+run,-offset*2/3);
      gp.lineTo(run+4*step+run+step,-symbolSize);
      gp.lineTo(run+4*step+run+3*step,offset);
      gp.lineTo(run+4*step+run+4*step,-offset*2/3);

      gp.lineTo(length-endInset,-offset*2/3);
      gp.lineTo(length,0);

      gp.moveTo(0,0);
      gp.lineTo(endInset,offset*2/3);
      gp.lineTo(run,offset*2/3);
      gp.lineTo(run+step,-offset);
      gp.lineTo(run+3*step,symbolSize);
      gp.lineTo(run+4*step,offset*2/3);

      gp.lineTo(run+4*step+run,offset*2/3);
      gp.lineTo(run+4*step+run+step,-offset);
      gp.lineTo(run+4*step+run+3*step,symbolSize);
      gp.lineTo(run+4*step+run+4*step,offset*2/3);

      gp.lineTo(length-endInset,offset*2/3);
      gp.lineTo(length,0);
      g.translate(x1,y1);
      g.rotate(-Math.toRadians(angle));
      g.draw(gp);
      g.rotate(Math.toRadians(angle));
      g.translate(-x1,-y1);
    }

    // The handle fill shows which end select picked. States 0 and 99 draw no handles.
    if (getState() == 1)
    {
      // Squares of handleSize start handleSize/2 (4 for 9) up and left of each end point, so they
      // sit about centred on it.
      g.setColor(handleColor);
      g.fillRect(x1-handleSize/2,y1-handleSize/2,handleSize,handleSize);
      g.fillRect(x2-handleSize/2,y2-handleSize/2,handleSize,handleSize);
      g.setColor(Color.black);
      g.drawRect(x1-handleSize/2,y1-handleSize/2,handleSize,handleSize);
      g.drawRect(x2-handleSize/2,y2-handleSize/2,handleSize,handleSize);

    }
    else if (getState() == 2)
    {
      // Start handle filled with the marked colour and the end with the normal one; state 3 swaps
      // them.
      g.setColor(markedHandleColor);
      g.fillRect(x1-handleSize/2,y1-handleSize/2,handleSize,handleSize);
      g.setColor(handleColor);
      g.fillRect(x2-handleSize/2,y2-handleSize/2,handleSize,handleSize);
      g.setColor(Color.black);
      g.drawRect(x1-handleSize/2,y1-handleSize/2,handleSize,handleSize);
      g.drawRect(x2-handleSize/2,y2-handleSize/2,handleSize,handleSize);
    }
    else if (getState() == 3)
    {
      g.setColor(handleColor);
      g.fillRect(x1-handleSize/2,y1-handleSize/2,handleSize,handleSize);
      g.setColor(markedHandleColor);
      g.fillRect(x2-handleSize/2,y2-handleSize/2,handleSize,handleSize);
      g.setColor(Color.black);
      g.drawRect(x1-handleSize/2,y1-handleSize/2,handleSize,handleSize);
      g.drawRect(x2-handleSize/2,y2-handleSize/2,handleSize,handleSize);

    }

    // A width 0 stroke is used for the text and the outline step.
    g.setStroke(new BasicStroke(0));

    FontMetrics fm = g.getFontMetrics();
    int fontAscent = fm.getAscent();
    // Centred using the real font width, unlike the estimate in getBounds; the memo goes out in
    // one drawString call one ascent above the axis, in lineColor even when marked.
    int xInc = (length - fm.stringWidth(getText()))/2;
    int yInc = fontAscent;
    g.translate(x1,y1);
    g.setColor(lineColor);
    g.rotate(-Math.toRadians(angle));
    g.drawString(getText(),xInc,-yInc);
    g.rotate(Math.toRadians(angle));
    g.translate(-x1,-y1);

    // If we need to display the bounding rect.
    if ((GenogramConfig.displayFlags & 0x1000) > 0)
    {
      // The outline drawn is the one select uses for hits.
      g.setColor(Color.cyan);
      g.setStroke(new BasicStroke(2));
      g.draw(getOutline());
    }
  }

  /**
   * Unregisters this line from every attached node and connector and clears all four ends, which
   * lets drag and moveBy act on it again.
   */
  public void detachAll()
  {
    if (startConnector != null){
      // Fields are cleared directly rather than through the setters, so the style is not changed.
      startConnector.detach(this);
      startConnector = null;
    }
    if (endConnector != null){
      endConnector.detach(this);
      endConnector = null;
    }
    if (startNode != null){
      startNode.detachLink(this);
      startNode = null;
    }
    if (endNode != null){
      endNode.detachLink(this);
      endNode = null;
    }
  }

  /**
   * Returns the last press point, as moved by drag and moveBy, not the line's midpoint; it is 0
   * until select first hits the line.
   */
  public int getCenterX(){
    return lastX;
  }

  public int getCenterY(){
    return lastY;
  }

  /**
   * Constant 4 for every relationship line; the drawn pattern comes from getStyle, not from this.
   */
  public int getType()
  {
    return 4;
  }

  /**
   * Writes one RELATIONSHIPLINEOBJECT element: object id, style as TYPE, escaped memo, whichever
   * end ids are set, and the four coordinates.
   */
  public void appendXml(StringBuffer sb)
  {
    try
    {
      String s;
      sb.append("<RELATIONSHIPLINEOBJECT>");
      sb.append("\n");

        sb.append("\t");
        sb.append("<ID>");sb.append("" + getObjectId());sb.append("</ID>");sb.append("\n");
        sb.append("\t");
        sb.append("<TYPE>");sb.append("" + getStyle());sb.append("</TYPE>");sb.append("\n");
        sb.append("\t");

        // A null memo throws here; the catch below only prints the trace and leaves the partly
        // written element in sb.
        s =  new String(getText());
        // Ampersands are replaced first so the entities added next are not escaped again: a<b
        // becomes a&lt;b, not a&amp;lt;b.
        s = s.replaceAll("&","&amp;");
        s = s.replaceAll("<","&lt;");
        s = s.replaceAll(">","&gt;");
        s = s.replaceAll("'","&apos;");
        s = s.replaceAll("\"","&quot;");

        sb.append("<MEMO>");sb.append(s);sb.append("</MEMO>");sb.append("\n");
        // An end is written either as a connector id (EA/EB) or as a node's person id (A/B). The
        // setters keep at most one of these per end.
        if (startConnector!=null)
        {
            sb.append("\t");
            sb.append("<EA>");sb.append("" + startConnector.getId());sb.append("</EA>");sb.append("\n");
        }
        if (endConnector!=null)
        {
            sb.append("\t");
            sb.append("<EB>");sb.append("" + endConnector.getId());sb.append("</EB>");sb.append("\n");
        }
        if (startNode!=null)
        {
            sb.append("\t");
            // Node ends are written as the person's id, not as the node's.
            sb.append("<A>");sb.append("" + startNode.getPerson().getId());sb.append("</A>");sb.append("\n");
        }
        if (endNode!=null)
        {
            sb.append("\t");
            sb.append("<B>");sb.append("" + endNode.getPerson().getId());sb.append("</B>");sb.append("\n");
        }
        sb.append("\t");
        // Positions come from the x1..y2 fields, which select, draw and getBounds refresh
        // from the getters.
        sb.append("<X1POS>");sb.append("" + x1);sb.append("</X1POS>");sb.append("\n");
        sb.append("\t");
        sb.append("<Y1POS>");sb.append("" + y1);sb.append("</Y1POS>");sb.append("\n");
        sb.append("\t");
        sb.append("<X2POS>");sb.append("" + x2);sb.append("</X2POS>");sb.append("\n");
        sb.append("\t");
        sb.append("<Y2POS>");sb.append("" + y2);sb.append("</Y2POS>");sb.append("\n");
      sb.append("</RELATIONSHIPLINEOBJECT>");
      sb.append("\n");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return;
  }

  public Vector getHandles()
  {
    // A one-element Vector holding the getBounds rectangle, not the handle squares.
    Vector gpDrawArea = new Vector();
    gpDrawArea.addElement(getBounds());
    return gpDrawArea;
  }

  public int getIdValue()
  {
    // Same value appendXml writes as ID.
    return getObjectId();
  }

}
