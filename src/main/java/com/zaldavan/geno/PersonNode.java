/*
 * Models one person in a genogram drawing: the person's data, a center point, and links to spouse,
 * child, sibling and relationship lines. draw paints the shape that getOutline picks from sex and
 * pregnancy, then the age, the memo and any selection or highlight frames. select turns a mouse
 * point into a state code, and that code drives those frames and handle dragging. moveBy and
 * snapTo shift the node together with the endpoints of its attached lines, while attachLinkAt and
 * relink clip relationship lines to the current outline. layout places the node, its spouses and
 * its siblings into per-level rows, and appendXml writes the node as one XML element.
 */
package com.zaldavan.geno;

import static com.zaldavan.geno.GenogramConfig.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class PersonNode implements Drawable {
	ObjectState person;
	/**
	 * State code read by draw and select: 0 is plain, 1 is selected with frame and handles, 3 to 8
	 * means a handle was pressed (3 plus the handle index), and 98 and 99 are the two highlight
	 * states.
	 */
	int state;

	ChildLine child;
	SiblingLine sibling;
	/**
	 * SpouseLine objects this person takes part in. invalidate, layout, getHandles and appendXml
	 * all walk them in list order.
	 */
	Vector spouses;
	/**
	 * RelationshipLine objects whose start or end is bound to this node. attachLinkAt keeps at
	 * most one entry per object id.
	 */
	Vector relationships;
	int level;

	int x;
	int y; // this point is always center of square

	/**
	 * Scratch list that attachLinkAt hands to GeometryUtils.nearestPathHit. It is replaced with a
	 * fresh Vector on each attach, and draw shows its points as numbered red squares when display
	 * flag 0x800 is set.
	 */
	Vector points = new Vector();

	// anchor-point for moving
	int anchorX = 0;
	/**
	 * Last click point inside the outline, as recorded by select. moveBy shifts it with the node
	 * and snapTo resets it to the snapped center. getCenterX and getCenterY return these rather
	 * than x and y.
	 */
	int anchorY = 0;
	/**
	 * Extra pixels added on every side of the shape by getOutline. select sets it for its one
	 * getOutline call only and then puts it back to 0, so drawing and bounds always use the plain
	 * shape.
	 */
	int margin = 0;

	int processed = 0; // 1: been processed, 0: not yet

	/**
	 * Starts unselected at the given center, with level 1, no child or sibling line, and empty
	 * spouse and relationship lists.
	 */
	PersonNode(ObjectState person, int x, int y) {
		this.person = person;
		setState( 0 );
		spouses = new Vector();
		sibling = null;
		child = null;
		relationships = new Vector();
		level = 1;
		this.x = x;
		this.y = y;
	}

	/**
	 * Same starting state as the positioned constructor, but the center is (0,0) until setX, setY
	 * or a move places it.
	 */
	PersonNode(ObjectState person) {
		this.person = person;
		state = 0;
		spouses = new Vector();
		sibling = null;
		child = null;
		relationships = new Vector();
		level = 1;
		x = 0;
		y = 0;
	}

	/**
	 * Copy constructor. setSpouses gives the new node its own Vector holding the same SpouseLine
	 * objects, while the person, child line and sibling line are shared by reference. The
	 * relationship list starts empty, so relationship lines stay bound to the original node.
	 */
	PersonNode(PersonNode anotherPerson) {
		this.person = anotherPerson.getPerson();
		this.state = anotherPerson.getState();
		this.setSpouses( anotherPerson.getSpouses() );
		this.setSibling( anotherPerson.getSibling() );
		this.setChild( anotherPerson.getChild() );
		this.relationships = new Vector();
		this.setLevel( anotherPerson.getLevel() );
		this.x = anotherPerson.getX();
		this.y = anotherPerson.getY();
	}

	public int getX(){ return this.x; }
	public int getY() { return this.y; }

	public void setX(int x) { this.x = x; }
	public void setY(int y) { this.y = y; }

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return this.state;
	}

	public ObjectState getPerson() {
		return person;
	}

	public void addSpouse(SpouseLine spouse) {
		spouses.addElement(spouse);
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change this node.
	 */
	public Vector getSpouses(){
		return this.spouses;
	}

	public void setSpouses( Vector sps ) {
		// Copies the given Vector, so later changes to sps do not show here. A null sps makes the
		// Vector constructor throw NullPointerException.
		this.spouses = new Vector( sps );
	}

	public ChildLine getChild() {
		return child;
	}

	public void setChild( ChildLine c ) {
		this.child = c;
	}

	public int getLevel() { return this.level; }
	public void setLevel( int lv ) { this.level = lv; }

	public SiblingLine getSibling() {
		return sibling;
	}

	public void setSibling( SiblingLine s ) {
		this.sibling = s;
	}

	public Vector getRelationships() {
		return this.relationships;
	}

	/**
	 * Unions the outline, the six handles, the outer frame and an estimated memo box into one
	 * path, then pads the result by 10 pixels.
	 */
	public Rectangle getBounds() {
		GeneralPath allShapes = getOutline();
		int xCenter = getX();
		int yCenter = getY();

		// All six handles are included even when the node is not selected, so the bounds always
		// cover the area that draw may paint when it is.
		for( int i=0; i<6; i++ ) {
			allShapes.append( getHandle(i), false );
		}

		// The outer frame sits handleSize outside the cell on every side, the same rectangle that
		// draw outlines for master or selected nodes.
		GeneralPath label = new GeneralPath( new Rectangle2D.Double( xCenter-cellSize/2-handleSize, yCenter-levelGap/2-handleSize, cellSize+handleSize*2, levelGap+handleSize*2 ) );
		allShapes.append( label, false );

		int maxCharLen = 0;
		int end = 0;
		int start = 0;
		String str = null;
		int numLine = 1;

		// getMemo must not be null here, because indexOf is called on it directly.
		end = person.getMemo().indexOf('\n',start);
		// The first line runs up to the first newline. Each later segment starts at the newline
		// itself, so its length counts that character. For memo "ab\ncde" the segments are "ab" (2
		// chars) and "\ncde" (4 chars), giving maxCharLen = 4*fontWidth and numLine = 2.
		if( end != -1 ) {
			str = person.getMemo().substring(start, end);
		}
		else {
			str = person.getMemo();
		}

		int tmpLen = str.length() * fontWidth;
		maxCharLen = tmpLen;
		while( end != -1 ) {
			start = end;
			end = person.getMemo().indexOf('\n', start+1);
			if( end != -1 ) {
				str = person.getMemo().substring(start, end);
			}
			else {
				str = person.getMemo().substring(start);
			}
			tmpLen = str.length() * fontWidth;
			if( tmpLen > maxCharLen ) maxCharLen = tmpLen;
			numLine++;
		}


		int labelWidth = maxCharLen;
		// Width comes from character count times fontWidth and height from fontAscent per line, so
		// the box is an estimate from config values, not measured text.
		int labelHeight = fontAscent * numLine;

		// The memo box starts at the cell's left edge just below the cell, where draw writes the
		// memo lines.
		GeneralPath labelPath = new GeneralPath( new Rectangle2D.Double( xCenter-cellSize/2, yCenter+levelGap/2, labelWidth, labelHeight ) );
		allShapes.append( labelPath, false );

		// Subtracting 10 from x and y and adding 20 to width and height pads each side by 10
		// pixels.
		return new Rectangle( (int)allShapes.getBounds().getX()-10, (int)allShapes.getBounds().getY()-10, (int)allShapes.getBounds().getWidth()+20, (int)allShapes.getBounds().getHeight()+20 );
	}

	public void draw( Graphics2D g2 ) {

		// A change in sex or pregnancy changes the outline shape, so attached links are re-aimed
		// before painting.
		if( person.getPrevSex() != person.getSex() || person.getPregnancy() != person.getPrevPregnancy() ) {
			this.relink();
		}

		// Memo line spacing in draw uses this real font ascent, while getBounds uses the
		// fontAscent config value.
		FontMetrics fm = g2.getFontMetrics();
		int textHeight = fm.getAscent();

		int xCenter = getX();
		int yCenter = getY();

		int state = getState();
		String age = person.getAge();
		int pregnancy = person.getPregnancy();

		// A master person gets the outer frame whether or not it is selected.
		if( person.isMaster() ) {
			g2.setStroke( new BasicStroke(1.0f) );
			g2.setColor( blackColor );
			g2.drawRect( xCenter-cellSize/2-handleSize, yCenter-levelGap/2-handleSize, cellSize+handleSize*2, levelGap+handleSize*2 );
		}

		// Selected: a thick selectionColor band is painted between the cell and the outer frame,
		// both rectangles are outlined in black, and every handle is filled and then stroked.
		if( getState() == 1 ) {
			g2.setColor( selectionColor );
			g2.setStroke( new BasicStroke((float)handleSize) );
			g2.drawRect( xCenter-cellSize/2-handleSize/2, yCenter-levelGap/2-handleSize/2, cellSize+handleSize, levelGap+handleSize );

			g2.setStroke( new BasicStroke(1.0f) );
			g2.setColor( blackColor );
			g2.drawRect( xCenter-cellSize/2-handleSize, yCenter-levelGap/2-handleSize, cellSize+handleSize*2, levelGap+handleSize*2 );
			g2.drawRect( xCenter-cellSize/2, yCenter-levelGap/2, cellSize, levelGap );

			for( int i=0; i<6; i++ ) {
				g2.setColor( selectionColor );
				GeneralPath hdl = getHandle(i);
				g2.fill( hdl );
				g2.setColor( blackColor );
				g2.draw( hdl );
			}
		}

		g2.setColor(blackColor);
		//square filling algorithm
		if( person.getSex() == 0 ) {
			drawSquare( g2 );
		}
		if( person.getSex() == 1 ) {
			drawSquare( g2 );
		}
		if( person.getSex() == 2 ) {
			drawDiamond( g2 );
		}

		// age label
		if( pregnancy == 0 ) {
			int labelWidth = fm.stringWidth(""+age+"");
			g2.drawString(""+age+"", xCenter-labelWidth/2, yCenter + fm.getAscent()/2 -1);
		}
		else {
			// Pregnancy 2 adds a horizontal bar to the X, and pregnancy 3 draws only the X.
			if( pregnancy == 2 ) {
				g2.drawLine( xCenter-cellSize/2, yCenter-levelGap/2, xCenter+cellSize/2, yCenter+levelGap/2 );
				g2.drawLine( xCenter+cellSize/2, yCenter-levelGap/2, xCenter-cellSize/2, yCenter+levelGap/2 );

				g2.drawLine( xCenter-cellSize/2, yCenter, xCenter+cellSize/2, yCenter );
			}
			else if( pregnancy == 3 ) {
				g2.drawLine( xCenter-cellSize/2, yCenter-levelGap/2, xCenter+cellSize/2, yCenter+levelGap/2 );
				g2.drawLine( xCenter+cellSize/2, yCenter-levelGap/2, xCenter-cellSize/2, yCenter+levelGap/2 );
			}
			g2.setColor(blackColor);
			int labelWidth = fm.stringWidth(""+age+"");
			g2.drawString(""+age+"", xCenter-labelWidth/2, yCenter+levelGap/2-fm.getAscent()/2-1);
		}

		// Memo lines are left-aligned at the cell's left edge, with line n at textHeight*n below
		// the cell bottom. The split matches getBounds, so lines after the first reach drawString
		// starting with their newline character.
		if( person.getMemo() != null ) {
			int maxCharLen = 0;
			int end = 0;
			int start = 0;
			String str = null;
			int numLine = 1;

			end = person.getMemo().indexOf('\n',start);
			if( end != -1 ) {
				g2.drawString( person.getMemo().substring(start, end), xCenter-cellSize/2, yCenter+levelGap/2+textHeight*numLine );
			}
			else {
				g2.drawString( person.getMemo(), xCenter-cellSize/2, yCenter+levelGap/2+textHeight);
			}

			while( end != -1 ) {
				start = end;
				end = person.getMemo().indexOf('\n',start+1);
				numLine++;
				if( end != -1 ) {
					g2.drawString( person.getMemo().substring(start, end), xCenter-cellSize/2, yCenter+levelGap/2+textHeight*numLine );
				}
				else {
					g2.drawString( person.getMemo().substring(start), xCenter-cellSize/2, yCenter+levelGap/2+textHeight*numLine );
				}
			}

		}

		// highlight states 98 (red) and 99 (blue)
		if( getState() == 98 ) {
			g2.setColor( Color.red );
			g2.setStroke( new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND) );
			g2.drawRect( xCenter-cellSize/2, yCenter-levelGap/2, cellSize, levelGap );
			g2.setStroke( new BasicStroke(1.0f) );
		}

		if( getState() == 99 ) {
			g2.setColor( Color.blue );
			g2.setStroke( new BasicStroke(5.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER) );
			g2.drawRect( xCenter-cellSize/2, yCenter-levelGap/2, cellSize, levelGap );
			g2.setStroke( new BasicStroke(1.0f) );
		}

		// show debugging info
			if( (displayFlags & 0x800) > 0 ) {
		for(int i=0; i<points.size(); i++) {
			int size = 9;
			Point aPoint = (Point)points.elementAt(i);
			int x = (int)aPoint.getX();
			int y = (int)aPoint.getY();

			g2.setColor(Color.red);
			g2.fillRect(x - size/2, y - size/2, size, size);

			g2.setColor(Color.black);
			g2.drawString(""+i+":("+x+","+y+")",x,y);

		}

		g2.drawString("("+(this.getX()-cellSize/2)+","+(this.getY()-levelGap/2)+")", this.getX()-cellSize/2, this.getY()-levelGap/2);
		g2.drawString("("+(this.getX()+cellSize/2)+","+(this.getY()-levelGap/2)+")", this.getX()+cellSize/2, this.getY()-levelGap/2);
		g2.drawString("("+(this.getX()+cellSize/2)+","+(this.getY()+levelGap/2)+")", this.getX()+cellSize/2, this.getY()+levelGap/2);
		g2.drawString("("+(this.getX()-cellSize/2)+","+(this.getY()+levelGap/2)+")", this.getX()-cellSize/2, this.getY()+levelGap/2);
			}

			if( (displayFlags & 0x1000) > 0 ) {
		g2.setColor(Color.cyan);
		g2.setStroke( new BasicStroke(2.0f) );
		g2.draw( getOutline() );
			}

	}

	/**
	 * Fill paint: pregnancy above 1 gets peach to butter, otherwise sex 1 gets green to grey-green
	 * and sex 0 gets peach to butter. Each gradient is cyclic, repeating across every cellSize of
	 * width.
	 */
	public void drawSquare( Graphics2D g2 ) {
		int xCenter = getX();
		int yCenter = getY();

		boolean alive = person.isAlive();
		int pregnancy = person.getPregnancy();

		if( pregnancy > 1 ) {
			GradientPaint grad = new GradientPaint( xCenter-cellSize/2, yCenter, highlightPeach, xCenter+cellSize/2, yCenter, highlightButter, true );
			g2.setPaint( grad );

		}
		else if( person.getSex() == 1 ){
			GradientPaint grad = new GradientPaint( xCenter-cellSize/2, yCenter, greenColor, xCenter+cellSize/2, yCenter, greyGreen, true );
			g2.setPaint( grad );
		}
		else if( person.getSex() == 0 ) {
			GradientPaint grad = new GradientPaint( xCenter-cellSize/2, yCenter, highlightPeach, xCenter+cellSize/2, yCenter, highlightButter, true );
			g2.setPaint( grad );
		}

		// The shape comes from getOutline: a triangle when pregnancy is nonzero, the rhombus for
		// sex 0 and the square for sex 1.
		g2.fill( getOutline() );
		g2.setColor(blackColor);
		g2.draw( getOutline() );


		// The cross is drawn only when not alive and pregnancy is 0 or 1.
		if( !alive ) {
			if( pregnancy == 0 || pregnancy == 1) {
				g2.drawLine( xCenter-cellSize/2, yCenter-levelGap/2, xCenter+cellSize/2, yCenter+levelGap/2 );
				g2.drawLine( xCenter+cellSize/2, yCenter-levelGap/2, xCenter-cellSize/2, yCenter+levelGap/2 );
			}
		}
	}

	/**
	 * Called from draw only for sex 2, so getOutline gives the ellipse when pregnancy is 0 and the
	 * triangle otherwise. Pregnancy above 1 gets peach to butter and everything else brick to
	 * blush.
	 */
	public void drawDiamond( Graphics2D g2 ) {
		int xCenter = getX();
		int yCenter = getY();

		boolean alive = person.isAlive();
		int pregnancy = person.getPregnancy();

		if( pregnancy > 1 ) {
			GradientPaint grad = new GradientPaint( xCenter-cellSize/2, yCenter, highlightPeach, xCenter+cellSize/2, yCenter, highlightButter, true );
			g2.setPaint( grad );

		}
		else {
			GradientPaint grad = new GradientPaint( xCenter-cellSize/2, yCenter, brickColor, xCenter+cellSize/2, yCenter, blushColor, true );
			g2.setPaint( grad );
		}
		g2.fill( getOutline() );
		g2.setColor(blackColor);
		g2.draw( getOutline() );

		// When not alive, pregnancy 0 draws four short strokes from the centre and pregnancy 1
		// draws a full X.
		if( !alive ) {
			if( pregnancy == 0) {
				int xOuterBorder = (int)( (cellSize/2) * Math.cos(40) );
				int yOuterBorder = (int)( (levelGap/2) * Math.sin(40) );
				g2.drawLine( xCenter, yCenter, xCenter+xOuterBorder, yCenter+yOuterBorder );
				g2.drawLine( xCenter, yCenter, xCenter+xOuterBorder, yCenter-yOuterBorder );
				g2.drawLine( xCenter, yCenter, xCenter-xOuterBorder, yCenter+yOuterBorder );
				g2.drawLine( xCenter, yCenter, xCenter-xOuterBorder, yCenter-yOuterBorder );
			}
		}
		if( !alive ) {
			if( pregnancy == 1) {
				g2.drawLine( xCenter-cellSize/2, yCenter-levelGap/2, xCenter+cellSize/2, yCenter+levelGap/2 );
				g2.drawLine( xCenter+cellSize/2, yCenter-levelGap/2, xCenter-cellSize/2, yCenter+levelGap/2 );
			}
		}
	}

	public int select( int x, int y,  int dragPrevMode ) {
		// has to search in handles as well
		if( getState() == 1 ) {
			for( int i=0; i<6; i++ ) {
				GeneralPath hdl = getHandle(i);
				if( hdl.contains( x, y ) ) {
					setState( 3 + i );
					return 3 + i;
				}
			}
		}

		// Modes 0 and 99 test against the outline grown by 5 pixels, so a click up to 5 pixels
		// outside the shape still hits. margin is reset right after so no other caller sees the
		// grown outline.
		if( dragPrevMode == 0 || dragPrevMode == 99 ) {
			margin = 5;
		}
		else {
			margin = 0;
		}

		GeneralPath outline = getOutline();
		margin = 0;


		// On a hit the click point becomes the drag anchor. Mode 99 returns 1 without changing the
		// state, mode 1 sets and returns 98, and any other mode selects with state 1.
		if( outline.contains(x, y) ) {
			anchorX = x;
			anchorY = y;
			if( dragPrevMode == 99 && getState() == 99 ) {
				setState( 99 );
				return 1;
			}
			else if( dragPrevMode == 99 && getState() != 99 ) {
				return 1;
			}
			else if( dragPrevMode == 1 ) {
				setState(98);
				return 98;
			}
			else {
				setState( 1 );
				return 1;
			}
		}
		else {
			// On a miss, state 99 survives while any other state drops to 0, and the return is 0
			// either way.
			if( getState() != 99 ) {
				setState( 0 );
			}
			return 0;
		}
	}

	public GeneralPath getOutline() {
		int xCenter = getX();
		int yCenter = getY();
		ObjectState person = getPerson();


		GeneralPath path = new GeneralPath();


		// A nonzero pregnancy always gives a triangle, whatever the sex. Sexes outside 0 to 2 give
		// an empty path, which cannot be hit or filled.
		if( person.getPregnancy() != 0 ) {
			//draw triangle
			path.moveTo(xCenter, yCenter-levelGap/2-margin);
			path.lineTo(xCenter+cellSize/2+margin, yCenter+levelGap/2+margin);
			path.lineTo(xCenter-cellSize/2-margin, yCenter+levelGap/2+margin);
			path.lineTo(xCenter, yCenter-levelGap/2-margin);
		}
		else if( person.getSex() == 1 ) {
			//draw square
			path.moveTo(xCenter-cellSize/2-margin, yCenter-levelGap/2-margin);
			path.lineTo(xCenter+cellSize/2+margin, yCenter-levelGap/2-margin);
			path.lineTo(xCenter+cellSize/2+margin, yCenter+(levelGap/2+margin));
			path.lineTo(xCenter-cellSize/2-margin, yCenter+levelGap/2+margin);
			path.lineTo(xCenter-cellSize/2-margin, yCenter-levelGap/2-margin);
		}
		else if( person.getSex() == 2 ) {
			// The ellipse replaces the empty path and is inscribed in the same cellSize by
			// levelGap box, grown by margin on each side.
			path = new GeneralPath( new Ellipse2D.Float( xCenter-cellSize/2-margin, yCenter-levelGap/2-margin, cellSize+margin*2, levelGap+margin*2 ) );
		}
		else if( person.getSex() == 0 ) {
			//draw romb
			path.moveTo(xCenter, yCenter-levelGap/2-margin);
			path.lineTo(xCenter+cellSize/2+margin, yCenter);
			path.lineTo(xCenter, yCenter+levelGap/2+margin);
			path.lineTo(xCenter-cellSize/2-margin, yCenter);
			path.lineTo(xCenter, yCenter-levelGap/2-margin);
		}

		return path;
	}

	/**
	 * Types 0 to 5 match the handle index that select adds to 3. Any other type gives an empty
	 * path. Each arrow is arrowHeight (10) pixels tall.
	 */
	public GeneralPath getHandle( int type ) {
		int xCenter = getX();
		int yCenter = getY();

		GeneralPath path = new GeneralPath();
		int  arrowHeight = 10; // height of arrow

		//draw [type]-arrow
		if( type == 0 ) { // up arrow
			// Handle 0 sits handleSize*2 above the cell top, centered. It is a pentagon with its
			// point upward and a square base arrowHeight wide.
			int yBase = yCenter - levelGap/2 - handleSize*2;
			int xBase = xCenter;
			path.moveTo(xBase, yBase-arrowHeight);
			path.lineTo(xBase+arrowHeight/2, yBase-arrowHeight/2);
			path.lineTo(xBase+arrowHeight/2, yBase);
			path.lineTo(xBase-arrowHeight/2, yBase);
			path.lineTo(xBase-arrowHeight/2, yBase-arrowHeight/2);
			path.lineTo(xBase, yBase-arrowHeight);
		}
		else if( type == 1 ) { // up arrow, right corner
			int yBase = yCenter - levelGap/2 - handleSize*2;
			// Handles 1 and 4 are shifted left by half an arrow, so their right edge lines up with
			// the outer frame's right side at xCenter+cellSize/2+handleSize.
			int xBase = xCenter + cellSize/2 + handleSize;
			path.moveTo(xBase-arrowHeight/2, yBase-arrowHeight);
			path.lineTo(xBase-arrowHeight/2+arrowHeight/2, yBase-arrowHeight/2);
			path.lineTo(xBase-arrowHeight/2+arrowHeight/2, yBase);
			path.lineTo(xBase-arrowHeight/2-arrowHeight/2, yBase);
			path.lineTo(xBase-arrowHeight/2-arrowHeight/2, yBase-arrowHeight/2);
			path.lineTo(xBase-arrowHeight/2, yBase-arrowHeight);
		}
		else if( type == 2) { // right arrow, upper corner
			// Handles 2 and 3 point right, with their left base at
			// xCenter+levelGap/2+handleSize*2. Handle 2's top edge is level with the outer frame's
			// top, and handle 3 is centered on yCenter.
			int xBase = xCenter + levelGap/2 + handleSize*2;
			int yBase = yCenter - levelGap/2 - handleSize;
			path.moveTo(xBase+arrowHeight, yBase+arrowHeight/2);
			path.lineTo(xBase+arrowHeight/2, yBase);
			path.lineTo(xBase, yBase);
			path.lineTo(xBase, yBase + arrowHeight);
			path.lineTo(xBase+arrowHeight/2, yBase + arrowHeight);
			path.lineTo(xBase+arrowHeight, yBase + arrowHeight/2);
		}
		else if( type == 3) { // right arrow
			int xBase = xCenter + levelGap/2 + handleSize*2;
			int yBase = yCenter - arrowHeight/2;
			path.moveTo(xBase+arrowHeight, yBase+arrowHeight/2);
			path.lineTo(xBase+arrowHeight/2, yBase);
			path.lineTo(xBase, yBase);
			path.lineTo(xBase, yBase + arrowHeight);
			path.lineTo(xBase+arrowHeight/2, yBase + arrowHeight);
			path.lineTo(xBase+arrowHeight, yBase + arrowHeight/2);
		}
		else if( type == 4) { // down arrow, right corner
			int yBase = yCenter + levelGap/2 + handleSize*2;
			int xBase = xCenter + cellSize/2 + handleSize - arrowHeight/2;
			path.moveTo(xBase, yBase+arrowHeight);
			path.lineTo(xBase-arrowHeight/2, yBase+arrowHeight/2);
			path.lineTo(xBase-arrowHeight/2, yBase);
			path.lineTo(xBase+arrowHeight/2, yBase);
			path.lineTo(xBase+arrowHeight/2, yBase+arrowHeight/2);
			path.lineTo(xBase, yBase+arrowHeight);
		} else if( type == 5 ) { // down arrow
			int yBase = yCenter + levelGap/2 + handleSize*2;
			int xBase = xCenter;
			path.moveTo(xBase, yBase+arrowHeight);
			path.lineTo(xBase-arrowHeight/2, yBase+arrowHeight/2);
			path.lineTo(xBase-arrowHeight/2, yBase);
			path.lineTo(xBase+arrowHeight/2, yBase);
			path.lineTo(xBase+arrowHeight/2, yBase+arrowHeight/2);
			path.lineTo(xBase, yBase+arrowHeight);
		}
		return path;
	}

	public void attachLink(RelationshipLine aLink) {
		// The one-argument form binds this node as the link's start, aiming at the node center.
		attachLink(aLink,1);
	}

	public void attachLink(RelationshipLine aLink, int nodeNdx) {
		attachLinkAt( getX(), getY(), aLink, nodeNdx );
	}

	/**
	 * nodeNdx 1 binds this node to the link's start and 2 to its end. (x,y) is the point inside
	 * the shape the link aims at, and the clipped point on the outline becomes the link's
	 * endpoint.
	 */
	public void attachLinkAt( int x, int y,  RelationshipLine aLink, int nodeNdx ) {
		// A node is never bound to both ends: if it already holds the other end, nothing changes
		// and the link is not added to relationships.
		if( nodeNdx==1 && aLink.getEndNode() == this ) {
			return;
		}
		if( nodeNdx==2 && aLink.getStartNode() == this) {
			return;
		}

		int ptX, ptY;
		int ptRX, ptRY;

		ptX=0;ptY=0;
		ptRX=0;ptRY=0;

		// the far end of the link
		if( nodeNdx == 1 ) {
			ptX = aLink.getX2();
			ptY = aLink.getY2();
		}
		else if( nodeNdx == 2 ) {
			ptX = aLink.getX1();
			ptY = aLink.getY1();
		}

		ptRX = x;
		ptRY = y;

		points = new Vector();

		// Only the ellipse, sex 2 with pregnancy 0, uses the ellipse intersection, with radii
		// cellSize/2 and levelGap/2. Every other shape is hit-tested on its outline path, and the
		// first hit is used.
		if( person.getSex() == 2 && person.getPregnancy() == 0 ) {
			Point pt = GeometryUtils.intersectCircle( ptX, ptY, ptRX, ptRY, getX(), getY(), cellSize/2, levelGap/2 );

			ptRX = (int)pt.getX();
			ptRY = (int)pt.getY();
		}
		else {
			// Element 0 of the returned Vector is taken as the clip point. The points list is
			// passed in as well, which is what the 0x800 debug view draws.
			Vector multiPoints = GeometryUtils.nearestPathHit( ptX, ptY, ptRX, ptRY, this.getOutline(), points );

			Point pt = (Point)multiPoints.elementAt(0);
			ptRX = (int)pt.getX();
			ptRY = (int)pt.getY();
		}

		if( nodeNdx == 1 ) {
			aLink.setX1( ptRX );
			aLink.setY1( ptRY );
			aLink.setStartNode( this );
		}
		else {
			if( nodeNdx == 2 ) {
				aLink.setX2( ptRX );
				aLink.setY2( ptRY );
				aLink.setEndNode( this );
			}
		}

		// Duplicates are matched by object id, so relink and repeated attaches leave one entry per
		// link.
		boolean exist = false;
		for( int i=0; i<relationships.size(); i++ ) {
			if( ((RelationshipLine)relationships.elementAt(i)).getObjectId() == aLink.getObjectId() ) {
				exist = true;
				break;
			}
		}
		if( !exist ) relationships.addElement(aLink);
	}

	/**
	 * Removes only the first entry with the same object id. The link's own start and end
	 * references are left as they are.
	 */
	public void detachLink( RelationshipLine aLink ) {
		for( int i=0; i<relationships.size(); i++ ) {
			if( ((RelationshipLine)relationships.elementAt(i)).getObjectId() == aLink.getObjectId() ) {
				relationships.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Lets the spouse lines and the sibling line recompute their geometry from node positions.
	 * Relationship lines are shifted separately by moveBy and snapTo.
	 */
	public void invalidate() {
		// update spouse

		for( int i=0; i<spouses.size(); i++ ) {
			SpouseLine spouse = (SpouseLine)spouses.elementAt(i);
			spouse.updateEndpoints();
		}

		if( getSibling() != null ) {
			getSibling().updatePoints();
		}
	}

	public int getCenterX() {
		return anchorX;
	}

	public int getCenterY() {
		return anchorY;
	}

	/**
	 * Node, anchor and every bound link endpoint shift by the same delta, so clipped endpoints
	 * keep their place on the outline without a new intersection. invalidate runs after x and y
	 * change so spouse and sibling lines see the new center.
	 */
	public void moveBy( int dx, int dy ) {
		x += dx;
		y += dy;
		anchorX += dx;
		anchorY += dy;

		invalidate();

		// now move lines - relationship lines that are attached to this node
		for( int i=0; i<relationships.size(); i++ ) {
			RelationshipLine aLink = (RelationshipLine)relationships.elementAt(i);
			if( aLink.getStartNode() == this ) {
				int xStart = aLink.getX1();
				int yStart = aLink.getY1();
				aLink.setX1( xStart + dx );
				aLink.setY1( yStart + dy );
			}
			else {
				if( aLink.getEndNode() == this ) {
					int xEnd = aLink.getX2();
					int yEnd = aLink.getY2();
					aLink.setX2( xEnd + dx );
					aLink.setY2( yEnd + dy );
				}
			}
		}
	}

	public void relink() {
		// The old list is copied and relationships reset first, because attachLinkAt appends to
		// relationships. Links whose start and end are both other nodes are dropped from the list.
		Vector oldRelationships = new Vector( relationships );
		relationships = new Vector();

		for( int i=0; i<oldRelationships.size(); i++ ) {
			RelationshipLine aLink = (RelationshipLine)oldRelationships.elementAt(i);
			if( aLink.getStartNode() == this ) {
				attachLinkAt( x, y, aLink, 1 );
			}
			else {
				if( aLink.getEndNode() == this ) {
					attachLinkAt( x, y, aLink, 2 );
				}
			}
		}
	}

	// snap a node to grid coordinates
	public void snapTo( int newX, int newY ) {
		// Rounds to the nearest multiple of 15, with remainders of 8 or more rounding up: 37 gives
		// 30 (remainder 7) and 38 gives 45 (remainder 8). For negative values Java's remainder is
		// zero or negative, so -38 gives -30.
		int gridX = (newX / 15) * 15;
		int gridY = (newY / 15) * 15;

		if ((newX % 15) >= 8) {
			gridX += 15;
		}
		if ((newY % 15) >= 8) {
			gridY += 15;
		}

		// The delta is taken from the old center before x and y are overwritten, and attached link
		// endpoints are shifted by it as in moveBy.
		int dx = gridX - this.x;
		int dy = gridY - this.y;

		x = gridX;
		y = gridY;
		// Unlike moveBy, the anchor is set to the snapped center rather than shifted.
		anchorX = gridX;
		anchorY = gridY;

		invalidate();
		//snap the lines now

		for (int i = 0; i < relationships.size(); i++) {
			RelationshipLine aLink = (RelationshipLine)relationships.
					elementAt(i);
			if( aLink.getStartNode() == this ) {
				int xStart = aLink.getX1();
				int yStart = aLink.getY1();
				aLink.setX1( xStart + dx );
				aLink.setY1( yStart + dy );
			}
			else {
				if( aLink.getEndNode() == this ) {
					int xEnd = aLink.getX2();
					int yEnd = aLink.getY2();
					aLink.setX2( xEnd + dx );
					aLink.setY2( yEnd + dy );
				}
			}
		}
	}

	public void dispose() {
		// Each spouse line is detached and spouses becomes null. invalidate, layout, getHandles
		// and appendXml walk spouses, so calling them afterwards throws NullPointerException.
		for( int i=0; i<spouses.size(); i++ ) {
			((SpouseLine)spouses.elementAt(i)).detach();
		}
		spouses = null;

		if( child !=null ) {
			child.detach();
			child = null;
		}

		// remove vector
		for( int i=0; i<relationships.size(); i++ ) {
			RelationshipLine aLink = (RelationshipLine)relationships.elementAt(i);
			if( aLink != null ) {
				if( aLink.getStartNode() == this) {
					aLink.setStartNode(null);
				}
				else if( aLink.getEndNode() == this) {
					aLink.setEndNode(null);
				}
			}
		}

		// The sibling line drops this node, while this node's sibling field keeps the reference.
		if( getSibling() != null ) {
			getSibling().removeSibling(this);
		}
	}

	public void removeSpouseNode( PersonNode p ) {
		// Removes the first spouse line naming p as spouse1 or spouse2, and on that line clears
		// the slot opposite the one that matched p.
		for( int i=0; i<spouses.size(); i++ ) {
			SpouseLine sb = (SpouseLine)spouses.elementAt(i);
			if( sb.getSpouse1() == p ) {
				spouses.removeElementAt(i);
				sb.setSpouse2(null);
				break;
			}
			if( sb.getSpouse2() == p ) {
				spouses.removeElementAt(i);
				sb.setSpouse1(null);
				break;
			}
		}
	}

	public void removeSpouse( SpouseLine s ) {
		// Matches by object id, then clears whichever slot of s holds this node, checking spouse1
		// first. If neither slot names this node, the list is left unchanged.
		for( int i=0; i<spouses.size(); i++ ) {
			SpouseLine sb = (SpouseLine)spouses.elementAt(i);
			if( sb.getObjectId() == s.getObjectId() ) {
				if( s.getSpouse1() == this ) {
					spouses.removeElementAt(i);
					s.setSpouse1(null);
					break;
				}
				if( s.getSpouse2() == this ) {
					spouses.removeElementAt(i);
					s.setSpouse2(null);
					break;
				}
			}
		}
	}

	public int getType() {
		// Constant type code 1 for this kind of Drawable.
		return 1;
	}

	public int isProcessed() {
		return processed;
	}

	public void setProcessed( int p ) {
		processed = p;
	}

	public void layout( Vector lines, int levelIdx, int space ) {
		// The processed flag stops recursion cycles, since spouses and siblings lay this node out
		// again. Nodes must be reset with setProcessed(0) before a new pass or they are skipped.
		if( this.isProcessed() == 1 ) {
			if( (displayFlags & 0x8000) > 0 )
				System.out.println("==> "+person.getId()+" already processed");
			return;
		}
		if( (displayFlags & 0x8000) > 0 )
			System.out.println("processing "+person.getId()+" now");

		this.setProcessed(1);
		// lines is a Vector of row Vectors indexed by level. pos is the row size on entry, and
		// this node is inserted there after its spouses and siblings have appended themselves. If
		// the row holds 2 entries and a spouse adds itself at 2, this node goes in at 2 and the
		// spouse moves to 3.
		Vector line = (Vector)lines.elementAt( levelIdx );
		int pos = line.size();

		if( (displayFlags & 0x8000) > 0 )
			System.out.println(person.getId()+"  has "+spouses.size()+" husband/wife");
		// Spouses go on the same level first. When this node has a parent line, its from-anchor
		// gives space 1 and its from-vertex gives space 2; otherwise the current space is passed
		// on. A spouse with a sibling line is laid out only if its group has at most one member
		// and no parent, and this node's parent has an anchor or vertex.
		for( int i=0; i<spouses.size(); i++ ) {
			if( (displayFlags & 0x8000) > 0 )
				System.out.println("processing "+person.getId()+"'s  "+i+"th husband/wife");
			SpouseLine aSpouse = (SpouseLine)spouses.elementAt(i);
			PersonNode aWife = null;

			if( aSpouse.getSpouse1() == this ) {
				aWife = aSpouse.getSpouse2();
				if( (displayFlags & 0x8000) > 0 )
					System.out.println("Case1 : "+aWife.getPerson().getId());
			}
			else if( aSpouse.getSpouse2() == this ) {
				aWife = aSpouse.getSpouse1();
				if( (displayFlags & 0x8000) > 0 )
					System.out.println("Case2 : "+aWife.getPerson().getId());
			}

			if( aWife.getSibling() != null ) {	// Case1
				if( (displayFlags & 0x8000) > 0 ) System.out.println("T1");
				if( aWife.getSibling().getSiblingCount() <=1 ) {
					if( (displayFlags & 0x8000) > 0 ) System.out.println("T2");
					if( aWife.getSibling().getParent() == null ) {
						if( (displayFlags & 0x8000) > 0 ) System.out.println("T3");
						if( this.getSibling() != null ) {
							if( (displayFlags & 0x8000) > 0 ) System.out.println("T4");
							if( this.getSibling().getParent() != null ) {
								if( (displayFlags & 0x8000) > 0 ) System.out.println("T5");
								if( this.getSibling().getParent().getFromAnchor() != null ) {
									// if now, the parent has aline for anchor point
									aWife.layout( lines, levelIdx, 1);
								}
								else if( this.getSibling().getParent().getFromVertex() != null ) {
									// if now, the parent has vertex for anchor point
									aWife.layout( lines, levelIdx, 2);
								}
								if( (displayFlags & 0x8000) > 0 ) System.out.println("T6");
							}
						}
					}
				}
			}
			else {			// Case3
				if( (displayFlags & 0x8000) > 0 ) System.out.println("T7");
				if( this.getSibling() != null ) {
					if( (displayFlags & 0x8000) > 0 ) System.out.println("T8");
					if( this.getSibling().getParent() != null ) {
						if( (displayFlags & 0x8000) > 0 ) System.out.println("T9");
						if( this.getSibling().getParent().getFromAnchor() != null ) {
							aWife.layout( lines, levelIdx, 1);
						}
						else if( this.getSibling().getParent().getFromVertex() != null ) {
							aWife.layout( lines, levelIdx, 2);
						}
						if( (displayFlags & 0x8000) > 0 ) System.out.println("T10");
					}
					else {
						if( space == 1 ) aWife.layout( lines, levelIdx, 1);
						else aWife.layout( lines, levelIdx, 2);

					}
				}
				else {
					if( (displayFlags & 0x8000) > 0 ) System.out.println("T11");
					if( (displayFlags & 0x8000) > 0 ) System.out.println("space = "+space);
					if( space == 1 ) aWife.layout( lines, levelIdx, 1);
					else aWife.layout( lines, levelIdx, 2);
				}
			}
		}

		// now layout other siblings
		if( getSibling() != null && getSibling().getMode() == 0 ) {
			for( int m=0; m<getSibling().getSiblingCount(); m++ ) {
				getSibling().setMode(1);
				PersonNode aNode = getSibling().getSibling(m);

				if( aNode != this )
					aNode.layout( lines, levelIdx, 1);
			}
			getSibling().setMode(0);
		}

		line.insertElementAt(this, pos);

		// Space 1 inserts a null placeholder into every row above (indices below levelIdx) to keep
		// columns aligned. The slot is pos+1 when the node has no sibling line or its parent has a
		// from-anchor, otherwise pos, and a row shorter than pos gets it one slot earlier.
		if( space == 1 ) {
			if( levelIdx == 0 ) {
			}
			else {
				if( getSibling() != null ) {
					if( getSibling().getParent() != null ) {
						if( getSibling().getParent().getFromAnchor() != null ) {
							pos += 1;
						}
					}
				}
				else {
					pos += 1;
				}
	
				if( (displayFlags & 0x8000) > 0 ) {
				System.out.println("insert space at "+pos);
				}
				for( int m=0; m<levelIdx; m++ ) {
					Vector sublevel = (Vector)lines.elementAt(m);
					if( sublevel.size() < pos ) {
						sublevel.insertElementAt(null, pos-1);
					}
					else {
						sublevel.insertElementAt(null, pos);
					}
				}
			}
		}
		// Space 2 always inserts the placeholder at pos. On level 0 neither space inserts
		// anything.
		if( space == 2 ) {
			if( levelIdx == 0 ) {
			}
			else {
				if( (displayFlags & 0x8000) > 0 ) {
				System.out.println("insert space at "+pos);
				}
				for( int m=0; m<levelIdx; m++ ) {
					Vector sublevel = (Vector)lines.elementAt(m);
					sublevel.insertElementAt(null, pos);
				}
			}
		}

		if( (displayFlags & 0x8000) > 0 )
		System.out.println("Person "+person.getId()+" added.");
	}

	/**
	 * Writes one tab-indented PERSONOBJECTNODE element. Booleans are written as 1 or 0, adoption
	 * goes in the ADAPTED tag, and child, sibling, spouse and relationship lines appear only when
	 * present, as object ids.
	 */
	public void appendXml( StringBuffer sb ) {
		try {
			sb.append("<PERSONOBJECTNODE>");
			sb.append("\n");

			sb.append("\t"); 
			sb.append("<ID>"); 
			sb.append(""+person.getId()); 
			sb.append("</ID>");
			sb.append("\n");

			sb.append("\t"); 
			sb.append("<PREGNANCY>"); 
			sb.append(""+person.getPregnancy()); 
			sb.append("</PREGNANCY>");
			sb.append("\n");

			sb.append("\t");
			sb.append("<MEMO>"); 
			// & is replaced first, so the ampersands of the entities added after it are not
			// escaped a second time.
			sb.append( new String(person.getMemo()).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") );
			sb.append("</MEMO>");
			sb.append("\n");

			sb.append("\t");
			sb.append("<MASTER>"); 
			if( person.isMaster() ) sb.append("1");
			else sb.append("0");
			sb.append("</MASTER>");
			sb.append("\n");

			sb.append("\t");
			sb.append("<SEX>"); 
			sb.append(""+person.getSex()); 
			sb.append("</SEX>");
			sb.append("\n");

			sb.append("\t"); 
			sb.append("<AGE>"); 
			sb.append(""+person.getAge()); 
			sb.append("</AGE>");
			sb.append("\n");

			sb.append("\t");
			sb.append("<ALIVE>"); 
			if( person.isAlive() ) sb.append("1");
			else sb.append("0");
			sb.append("</ALIVE>");
			sb.append("\n");

			sb.append("\t");
			sb.append("<ADAPTED>"); 
			if( person.isAdopted() ) sb.append("1");
			else sb.append("0");
			sb.append("</ADAPTED>");
			sb.append("\n");

			sb.append("\t");
			sb.append("<XPOS>"); 
			sb.append(""+getX()); 
			sb.append("</XPOS>");
			sb.append("\n");

			sb.append("\t");
			sb.append("<YPOS>"); 
			sb.append(""+getY()); 
			sb.append("</YPOS>");
			sb.append("\n");

			sb.append("\t");
			sb.append("<LEVEL>"); 
			sb.append(""+level); 
			sb.append("</LEVEL>");
			sb.append("\n");


			if( getChild() != null  ) {
				sb.append("\t"); 
				sb.append("<CHILDREN>"); 
				sb.append(""+getChild().getObjectId()); 
				sb.append("</CHILDREN>");
				sb.append("\n");
			}

			if( getSibling() != null ) {
				sb.append("\t"); 
				sb.append("<SIBLINGS>"); 
				sb.append(""+getSibling().getObjectId()); 
				sb.append("</SIBLINGS>");
				sb.append("\n");
			}

			if( spouses.size() > 0 ) {
				sb.append("\t");
				sb.append("<SPOUSES>");
				sb.append("\n");
			}
			for(int i=0; i<spouses.size(); i++ ) {
				sb.append("\t\t");
				sb.append("<SID>");

				int spouseId = 0;
				SpouseLine spouse = (SpouseLine)spouses.elementAt(i);
				spouseId = spouse.getObjectId();

				sb.append(""+spouseId);
				sb.append("</SID>");
				sb.append("\n");
			}
			if( spouses.size() > 0 ) {
				sb.append("\t");
				sb.append("</SPOUSES>");
				sb.append("\n");
			}

			if( relationships.size() > 0 ) {
				sb.append("\t");
				sb.append("<RELATIONSHIPS>");
				sb.append("\n");
			}
			for(int i=0; i<relationships.size(); i++ ) {
				sb.append("\t\t");
				sb.append("<RID>");

				int relIdx = 0;
				RelationshipLine link = (RelationshipLine)relationships.elementAt(i);
				relIdx = link.getObjectId();
				sb.append(""+relIdx);
				sb.append("</RID>");
				sb.append("\n");
			}
			if( relationships.size() > 0 ) {
				sb.append("\t");
				sb.append("</RELATIONSHIPS>");
				sb.append("\n");
			}


			sb.append("</PERSONOBJECTNODE>");
			sb.append("\n");


		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	public Vector getHandles() {
		// The first entry is always this node's bounds rectangle, followed by the handles of each
		// attached spouse, child, sibling and relationship line.
		Vector handles = new Vector();

		handles.addElement( getBounds() );

		for( int i=0; i<spouses.size(); i++ ) {
			handles.addAll( ((SpouseLine)spouses.elementAt(i)).getHandles() );
		}

		if( getChild() != null ) {
			handles.addAll( getChild().getHandles() );
		}
		if( getSibling() != null ) {
			handles.addAll( getSibling().getHandles() );
		}
		for( int i=0; i<relationships.size(); i++ ) {
			handles.addAll( ((RelationshipLine)relationships.elementAt(i)).getHandles() );
		}

		return handles;
	}

	public int getIdValue() {
		return person.getId();
	}
}
