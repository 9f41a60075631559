/*
 * Drives a Geno's DrawPanel with synthetic left-button mouse events and checks the editing each
 * gesture causes. It covers selection, the page callbacks that Page records, moving and snapping
 * people, and attaching and detaching relationship ends. It also covers adding relatives through
 * handles, reshaping polygons, and moving or resizing eco shapes, texts and sibling bars. JUnit
 * builds a new instance for each test, so each test gets its own Geno from Page.geno(), and
 * Page.calls is emptied before it. The click and drag helpers are built from mouse(), so every
 * event carries the same fields.
 */
package com.zaldavan.geno;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Editing with the mouse in a Geno: mouse events go to its panel and callbacks to the page.
 */
public class MouseTest {
	/**
	 * Runs once per test instance, giving each test method its own Geno and a cleared call log.
	 */
	Geno geno = Page.geno();
	DrawPanel panel = geno.getDrawPanel();

	/**
	 * Delivers one event synchronously through dispatchEvent, with zero time and modifiers, click
	 * count 1, no popup trigger and button 1.
	 */
	void mouse( int id, int x, int y ) {
		panel.dispatchEvent( new MouseEvent( panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1 ) );
	}

	void click( int x, int y ) {
		mouse( MouseEvent.MOUSE_PRESSED, x, y );
		mouse( MouseEvent.MOUSE_RELEASED, x, y );
	}

	void drag( int x, int y, int toX, int toY ) {
		mouse( MouseEvent.MOUSE_PRESSED, x, y );
		// Passes through the midpoint first, so handlers see two MOUSE_DRAGGED steps; from
		// (100,100) to (140,136) the first step is at (120,118).
		mouse( MouseEvent.MOUSE_DRAGGED, ( x + toX ) / 2, ( y + toY ) / 2 );
		mouse( MouseEvent.MOUSE_DRAGGED, toX, toY );
		mouse( MouseEvent.MOUSE_RELEASED, toX, toY );
	}

	@Test
	public void aClickSelectsTheItemAndTellsThePage() {
		geno.AddPerson( 1 );
		geno.AddSpouse( 1 );
		geno.AddEco( 7 );
		geno.addFloatText();
		// Lays the panel out at 800x600 and paints it once into an offscreen image before any
		// click.
		panel.setSize( 800, 600 );
		panel.paint( new BufferedImage( 800, 600, BufferedImage.TYPE_INT_RGB ).createGraphics() );
		PersonNode p = geno.getPersonObjectNode( 1 );
		SpouseLine couple = (SpouseLine)geno.getLineObject( 1 );
		DiagramObject eco = geno.getEco( 7 );
		click( p.getX(), p.getY() );
		click( couple.getCenterX(), couple.getCenterY() );
		click( (int)eco.getCenter().getX(), (int)eco.getCenter().getY() );
		// The fourth callback is showFloatTextDetails, so the float text lies under (100,100);
		// (5,500) hits nothing and gives nothing().
		click( 100, 100 );
		click( 5, 500 );
		// Five clicks give five callbacks in order, with the person id unquoted and the line, eco
		// and text ids quoted.
		assertEquals( "[javascript:showPersonDetails(1), javascript:showLineDetails(\"1\"), javascript:showEcoDetails(\"7\"), "
				+ "javascript:showFloatTextDetails(\"1\"), javascript:nothing()]", Page.calls.toString() );
		// After the clicks elsewhere, the person is left unselected.
		assertEquals( 0, p.getState() );

		click( p.getX(), p.getY() );
		assertEquals( 1, p.getState() );
		geno.selectNone();
		assertEquals( 0, p.getState() );
	}

	@Test
	public void aDragMovesAPersonAndSnapsItToTheGrid() {
		geno.AddPerson( 1 );
		PersonNode p = geno.getPersonObjectNode( 1 );
		// Moves the person by (40,36), yet both coordinates end at 105, so the drop position is
		// snapped rather than kept exact.
		drag( p.getX(), p.getY(), p.getX() + 40, p.getY() + 36 );
		assertEquals( 105, p.getX() );
		assertEquals( 105, p.getY() );
	}

	@Test
	public void aRelationshipLineEndDraggedOntoAPersonIsAttachedThere() {
		geno.AddPerson( 1 );
		geno.AddRelationship( 20 );
		RelationshipLine line = (RelationshipLine)geno.getLineObject( 20 );
		PersonNode p = geno.getPersonObjectNode( 1 );
		// The click at (200,100) selects the new line, and the drag takes its end at (300,100) to
		// 5 px past the person's position.
		click( 200, 100 );
		drag( 300, 100, p.getX() + 5, p.getY() + 5 );
		assertSame( p, line.getEndNode() );
		assertTrue( p.getRelationships().contains( line ) );
		// Attaching the end does not leave the person selected.
		assertEquals( 0, p.getState() );

		// Dragging the attached end away detaches both sides, and the end keeps the drop x.
		drag( line.getX2(), line.getY2(), 400, 300 );
		assertNull( line.getEndNode() );
		assertFalse( p.getRelationships().contains( line ) );
		assertEquals( 400, line.getX2() );
	}

	@Test
	public void aPersonsArrowsAddRelatives() {
		geno.AddPerson( 1 );
		PersonNode p = geno.getPersonObjectNode( 1 );
		click( p.getX(), p.getY() );
		// Clicks above the selected person, past half the level gap plus two handle sizes plus 4
		// px; this gives the person parents and keeps it selected.
		click( p.getX(), p.getY() - GenogramConfig.levelGap/2 - GenogramConfig.handleSize*2 - 4 );
		assertNotNull( p.getSibling().getParent().getFromVertex() );
		assertEquals( 1, p.getState() );

		// The matching point below adds a child anchored on this person, which is then looked up
		// as id 4.
		click( p.getX(), p.getY() + GenogramConfig.levelGap/2 + GenogramConfig.handleSize*2 + 4 );
		assertSame( p, geno.getPersonObjectNode( 4 ).getSibling().getParent().getFromAnchor() );
	}

	@Test
	public void aCouplesMarkerAddsTheirChild() {
		geno.AddPerson( 1 );
		geno.AddSpouse( 1 );
		SpouseLine couple = (SpouseLine)geno.getLineObject( 1 );
		click( couple.getCenterX(), couple.getCenterY() );
		// A third of the level gap plus 3 px below the selected couple's center adds their child,
		// id 3, which becomes the first sibling under the family junction.
		click( couple.getCenterX(), couple.getCenterY() + GenogramConfig.levelGap/3 + 3 );
		assertSame( geno.getPersonObjectNode( 3 ), couple.getFamily().getToJunction().getSibling( 0 ) );
	}

	@Test
	public void draggingAPolygonsPointsKeepsTheLineEndsOnItsEdges() {
		DiagramObject square = ModelTest.square( 400, 200 );
		panel.ecos.addElement( square );
		RelationshipLine[] lines = new RelationshipLine[3];
		int[][] ends = { { 450, 20, 450, 250 }, { 550, 20, 550, 250 }, { 450, 500, 450, 350 } };
		for( int i=0; i<3; i++ ) {
			geno.AddRelationship( 20 + i );
			lines[i] = (RelationshipLine)geno.getLineObject( 20 + i );
			lines[i].setX1( ends[i][0] );
			lines[i].setY1( ends[i][1] );
			square.attachAt( ends[i][2], ends[i][3], lines[i], 2 );
		}
		// Selects the square by clicking inside it before its points are dragged.
		click( 500, 300 );

		// the midpoint of the top edge becomes a vertex, and each half a whole edge
		drag( 500, 200, 500, 160 );
		// With the midpoint raised to (500,160), the half from (400,200) to (500,160) has y 180 at
		// x 450; the right half has the same at x 550, each within 1 px.
		assertEquals( 450, lines[0].getX2(), 1 );
		assertEquals( 180, lines[0].getY2(), 1 );
		assertEquals( 550, lines[1].getX2(), 1 );
		assertEquals( 180, lines[1].getY2(), 1 );
		drag( 600, 200, 640, 200 );
		// The right half is now (500,160)-(640,200), so the end keeps y 180 and slides to x 570,
		// midway along it.
		assertEquals( 570, lines[1].getX2(), 1 );
		assertEquals( 180, lines[1].getY2(), 1 );

		// the bottom edge stays level while its ends move
		drag( 600, 400, 640, 400 );
		// The end sat a quarter of the way along (400,400)-(600,400); on (400,400)-(640,400) that
		// is 400+240/4=460.
		assertEquals( 460, lines[2].getX2() );
		assertEquals( 400, lines[2].getY2() );
		drag( 400, 400, 360, 400 );
		// Then (360,400)-(640,400) gives 360+280/4=430.
		assertEquals( 430, lines[2].getX2() );
		assertEquals( 400, lines[2].getY2() );
	}

	@Test
	public void dragsMoveAndResizeEcoShapesAndMoveTextsAndSiblingBars() {
		geno.AddEco( 7 );
		DiagramObject eco = geno.getEco( 7 );
		int x = eco.getOrigin().x;
		int y = eco.getOrigin().y;
		// Pressing inside the shape moves it by the drag, (10,20).
		drag( x + 60, y + 40, x + 70, y + 60 );
		assertEquals( x + 10, eco.getOrigin().x );
		assertEquals( y + 20, eco.getOrigin().y );
		// The origin is now (x+10,y+20), so the press is 120 right and 80 down of it; dragging by
		// (20,20) makes that 140 by 100, read as radii 70 and 50, with the origin unchanged.
		drag( x + 130, y + 100, x + 150, y + 120 );
		assertEquals( 70, eco.getRadiusX() );
		assertEquals( 50, eco.getRadiusY() );
		assertEquals( x + 10, eco.getOrigin().x );

		// Empties the diagram so the next element is the only one the drag can hit.
		geno.clearPanel();
		geno.addFloatText();
		drag( 100, 100, 150, 130 );
		FloatText text = (FloatText)panel.floatTexts.elementAt( 0 );
		// The text lands exactly on the drop point, without the snapping people get.
		assertEquals( 150, text.getXPos() );
		assertEquals( 130, text.getYPos() );

		geno.clearPanel();
		geno.AddPerson( 1 );
		geno.AddSibling( 1 );
		SiblingLine bar = geno.getPersonObjectNode( 1 ).getSibling();
		x = bar.getCenterX();
		y = bar.getY1();
		drag( x, y, x + 50, y - 30 );
		// The bar follows only the vertical part of the drag; its center x ignores the 50 px
		// sideways.
		assertEquals( y - 30, bar.getY1() );
		assertEquals( x, bar.getCenterX() );
	}
}
