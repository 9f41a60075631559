/*
 * Drives SilentGeno through the page's calls and checks the resulting diagram: ids, sexes and
 * positions of new persons, how spouse, child and sibling lines link to each other, where
 * relationship line ends land on persons and eco shapes, the value accessors, clearing, and calls
 * with unknown ids. JUnit 4 makes a new test instance for each test method, so every test starts
 * from an empty SilentGeno and ids begin at 1 in a predictable way.
 */
package com.zaldavan.geno;

import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.Test;

/**
 * The page's model calls, made on a SilentGeno as the page makes them on Geno.
 */
public class ModelTest {
	/**
	 * A fresh, empty diagram for each test method.
	 */
	SilentGeno geno = new SilentGeno();

	// a polygon eco shape, 200 px square, drawn from its top left corner
	static DiagramObject square( int x, int y ) {
		// The vertices are added between setCreating(1) and setCreating(0); the shape is never
		// added to geno, so it stands outside the diagram.
		DiagramObject square = new DiagramObject( 8, "", 1 );
		square.setCreating( 1 );
		square.addVertex( x, y );
		square.addVertex( x + 200, y );
		square.addVertex( x + 200, y + 200 );
		square.addVertex( x, y + 200 );
		square.setCreating( 0 );
		return square;
	}

	@Test
	public void addPersonMakesADefaultPersonWithThatId() {
		geno.AddPerson( 5 );
		assertEquals( 5, geno.getPersonObjectNode( 5 ).getPerson().getId() );
		assertEquals( 1, geno.getSex( 5 ) );
		assertTrue( geno.getIsAlive( 5 ) );
		assertEquals( "", geno.getPMemo( 5 ) );
	}

	@Test
	public void addSpouseJoinsACircleBesideASquareAndASquareBesideACircle() {
		geno.AddPerson( 1 );
		// The spouse gets person id 2, and the spouse line is the first line, with id 1.
		geno.AddSpouse( 1 );
		PersonNode husband = geno.getPersonObjectNode( 1 );
		PersonNode wife = geno.getPersonObjectNode( 2 );
		SpouseLine couple = (SpouseLine)geno.getLineObject( 1 );
		assertEquals( 2, geno.getSex( 2 ) );
		assertSame( husband, couple.getSpouse1() );
		assertSame( wife, couple.getSpouse2() );
		assertEquals( husband.getY(), wife.getY() );
		assertTrue( wife.getX() > husband.getX() );

		// The wife's spouse takes sex 1 and lands right of her, since her right-hand column is the
		// starting point.
		geno.AddSpouse( 2 );
		assertEquals( 1, geno.getSex( 3 ) );
		assertTrue( geno.getPersonObjectNode( 3 ).getX() > wife.getX() );
	}

	@Test
	public void addChildOfACoupleHangsTheChildrenFromTheirSpouseLine() {
		geno.AddPerson( 1 );
		geno.AddSpouse( 1 );
		// 1 is the spouse line id; the children become persons 3 and 4, the sibling line gets line
		// id 2 and the child line id 3.
		geno.AddChild( 1, 0 );
		geno.AddChild( 1, 0 );
		ChildLine family = ((SpouseLine)geno.getLineObject( 1 )).getFamily();
		SiblingLine children = family.getToJunction();
		// 7 is the category the test expects for a child line and 3 for a sibling line.
		assertEquals( 7, geno.getLineCategory( family.getObjectId() ) );
		assertEquals( 3, geno.getLineCategory( children.getObjectId() ) );
		assertEquals( 2, children.getSiblingCount() );
		assertSame( geno.getPersonObjectNode( 3 ), children.getSibling( 0 ) );
		assertSame( geno.getPersonObjectNode( 4 ), children.getSibling( 1 ) );
		assertTrue( geno.getPersonObjectNode( 3 ).getY() > geno.getPersonObjectNode( 1 ).getY() );
	}

	@Test
	public void addChildOfALoneParentWhenNoSpouseLineHasTheId() {
		geno.AddPerson( 1 );
		// No spouse line has id 99, so person 1 becomes the lone parent.
		geno.AddChild( 99, 1 );
		ChildLine line = geno.getPersonObjectNode( 1 ).getChild();
		assertSame( geno.getPersonObjectNode( 1 ), line.getFromAnchor() );
		assertNull( line.getFromVertex() );
		assertSame( geno.getPersonObjectNode( 2 ), line.getToJunction().getSibling( 0 ) );
	}

	@Test
	public void addSiblingAndAddTwinsKeepTheBirthOrder() {
		geno.AddPerson( 1 );
		geno.AddSibling( 1 );
		// The test expects the twin of 1 to follow 1 directly, and the later sibling 4 to come
		// before the earlier sibling 2.
		geno.AddTwins( 1 );
		geno.AddSibling( 1 );
		SiblingLine line = geno.getPersonObjectNode( 1 ).getSibling();
		int[] order = { 1, 3, 4, 2 };
		for( int i=0; i<order.length; i++ ) {
			assertEquals( order[i], line.getSibling( i ).getPerson().getId() );
			assertSame( line, line.getSibling( i ).getSibling() );
		}
		PedigreeNode first = (PedigreeNode)line.getSiblings().elementAt( 0 );
		// The test expects a twin pair to be linked through spouse and sibling, and the chain of
		// younger siblings to run through child.
		PedigreeNode twin = first.getSpouse();
		assertSame( geno.getPersonObjectNode( 3 ), twin.getPerson() );
		assertSame( first, twin.getSibling() );
		assertSame( geno.getPersonObjectNode( 4 ), twin.getChild().getPerson() );
		assertSame( geno.getPersonObjectNode( 2 ), twin.getChild().getChild().getPerson() );
	}

	@Test
	public void removingASiblingJoinsTheOnesBeforeAndAfterIt() {
		geno.AddPerson( 1 );
		geno.AddSibling( 1 );
		// Twin 3 of person 2 and sibling 4 give the order 1, 2, 3, 4, so removing 3 should join 2
		// and 4.
		geno.AddTwins( 2 );
		geno.AddSibling( 3 );
		SiblingLine line = geno.getPersonObjectNode( 1 ).getSibling();
		PedigreeNode second = (PedigreeNode)line.getSiblings().elementAt( 1 );
		line.removeSibling( geno.getPersonObjectNode( 3 ) );
		PedigreeNode last = (PedigreeNode)line.getSiblings().elementAt( 2 );
		assertSame( last, second.getChild() );
		assertSame( second, last.getParent() );

		// Twin 5 of person 4 then stands in index 2 once 4 is removed, and should join 2 in the
		// same way.
		geno.AddTwins( 4 );
		line.removeSibling( geno.getPersonObjectNode( 4 ) );
		last = (PedigreeNode)line.getSiblings().elementAt( 2 );
		assertSame( last, second.getChild() );
		assertSame( second, last.getParent() );
	}

	@Test
	public void addParentsPutsACoupleAboveThePerson() {
		geno.AddPerson( 1 );
		// The father becomes person 2 and the mother person 3.
		geno.AddParents( 1 );
		PersonNode p = geno.getPersonObjectNode( 1 );
		ChildLine line = p.getSibling().getParent();
		SpouseLine parents = line.getFromVertex();
		assertEquals( 1, geno.getSex( parents.getSpouse1().getPerson().getId() ) );
		assertEquals( 2, geno.getSex( parents.getSpouse2().getPerson().getId() ) );
		assertTrue( parents.getSpouse1().getY() < p.getY() );
		assertSame( p, line.getToJunction().getSibling( 0 ) );

		// The second call adds nobody, so no person 4 exists.
		geno.AddParents( 1 );
		assertNull( geno.getPersonObjectNode( 4 ) );
	}

	@Test
	public void relationshipLinesJoinPersonsAndEcoShapes() {
		geno.AddPerson( 1 );
		geno.AddPerson( 2 );
		geno.AddEco( 7 );
		// The relationship line keeps the caller's id 20.
		geno.AddRelationship( 20 );
		RelationshipLine line = (RelationshipLine)geno.getLineObject( 20 );
		assertEquals( 4, geno.getLineCategory( 20 ) );
		assertNull( line.getStartNode() );

		geno.connectPersonRelationship( 1, 20, 1 );
		geno.connectPersonRelationship( 2, 20, 2 );
		assertSame( geno.getPersonObjectNode( 1 ), line.getStartNode() );
		assertSame( geno.getPersonObjectNode( 2 ), line.getEndNode() );
		assertTrue( geno.getPersonObjectNode( 2 ).getRelationships().contains( line ) );

		// Connecting the eco to end 2 should take that end from person 2, both on the line and in
		// the person's list.
		geno.connectEcoRelationship( 7, 20, 2 );
		assertSame( geno.getEco( 7 ), line.getEndConnector() );
		assertNull( line.getEndNode() );
		assertFalse( geno.getPersonObjectNode( 2 ).getRelationships().contains( line ) );
		assertTrue( geno.getEco( 7 ).getRelations().contains( line ) );
		assertEquals( 90, geno.getLineType( 20 ) );
	}

	@Test
	public void lineEndsMeetTheOutlineOfEcoShapes() {
		geno.AddPerson( 1 );
		geno.AddEco( 7 );
		geno.AddRelationship( 20 );
		RelationshipLine line = (RelationshipLine)geno.getLineObject( 20 );
		DiagramObject circle = geno.getEco( 7 );
		// With the start just above the circle's centre, the attached end is expected at the top
		// of the outline: x unchanged and y the centre minus radiusY.
		int x = (int)circle.getCenter().getX();
		int y = (int)circle.getCenter().getY();
		line.setX1( x );
		line.setY1( y - 5 );
		geno.connectEcoRelationship( 7, 20, 2 );
		assertEquals( x, line.getX2() );
		assertEquals( y - circle.getRadiusY(), line.getY2() );

		geno.connectPersonRelationship( 1, 20, 2 );
		geno.connectEcoRelationship( 7, 20, 1 );
		// Setting a connector alone is expected to leave the end's person in place.
		line.setEndConnector( circle );
		assertSame( geno.getPersonObjectNode( 1 ), line.getEndNode() );

		DiagramObject square = square( 100, 100 );
		line.setX1( 150 );
		line.setY1( 20 );
		square.attachAt( 150, 150, line, 2 );
		line.setX1( 0 );
		line.setY1( 250 );
		// A line from (0, 250) reaching the square at (120, 250) is expected to add vertices, the
		// one at index 7 lying where y = 250 meets the left edge at x = 100.
		square.attachAt( 120, 250, line, 2 );
		assertEquals( 9, square.points.size() );
		assertEquals( new Point( 100, 250 ), square.points.elementAt( 7 ) );
	}

	@Test
	public void personValuesAreSetAndRead() {
		geno.AddPerson( 1 );
		geno.setPMemo( 1, "memo" );
		geno.setIsMaster( 1, true );
		geno.setSex( 1, 2 );
		geno.setAge( 1, "42" );
		geno.setIsAlive( 1, false );
		assertEquals( "memo", geno.getPMemo( 1 ) );
		assertTrue( geno.getIsMaster( 1 ) );
		assertEquals( 2, geno.getSex( 1 ) );
		assertEquals( "42", geno.getAge( 1 ) );
		assertFalse( geno.getIsAlive( 1 ) );

		geno.setIsAlive( 1, true );
		// The test expects a pregnancy of 2 to leave the person not alive even after
		// setIsAlive(true), and adoption to reset the pregnancy to 0.
		geno.setPregnancy( 1, 2 );
		assertEquals( 2, geno.getPregnancy( 1 ) );
		assertFalse( geno.getIsAlive( 1 ) );
		geno.setIsAlive( 1, true );
		assertFalse( geno.getIsAlive( 1 ) );

		geno.setIsAdopted( 1, true );
		assertTrue( geno.getIsAdopted( 1 ) );
		assertEquals( 0, geno.getPregnancy( 1 ) );
	}

	@Test
	public void lineValuesAreSetAndRead() {
		geno.AddPerson( 1 );
		geno.AddSpouse( 1 );
		geno.setLineType( 1, 3 );
		geno.setLMemo( 1, "married" );
		assertEquals( 2, geno.getLineCategory( 1 ) );
		assertEquals( 3, geno.getLineType( 1 ) );
		assertEquals( "married", geno.getLMemo( 1 ) );
	}

	@Test
	public void ecoShapesAndFloatTexts() {
		geno.AddPerson( 1 );
		geno.AddEco( 7 );
		DiagramObject eco = geno.getEco( 7 );
		assertEquals( 0, geno.getEType( 7 ) );
		assertTrue( eco.getRadiusX() > 0 );
		// The eco shape is expected to be placed clear of the person.
		assertFalse( eco.getOutline().intersects( geno.getPersonObjectNode( 1 ).getBounds() ) );
		geno.setEMemo( 7, "school" );
		assertEquals( "school", geno.getEMemo( 7 ) );

		geno.addFloatText();
		geno.addFloatText();
		// The float texts are numbered 1 and 2 in the order they were added.
		geno.setFTMemo( 2, "note" );
		assertEquals( "note", geno.getFTMemo( 2 ) );
		assertNotEquals( "note", geno.getFTMemo( 1 ) );
	}

	@Test
	public void clearPanelEmptiesTheDiagram() {
		geno.AddPerson( 1 );
		geno.AddSpouse( 1 );
		geno.AddEco( 7 );
		geno.clearPanel();
		assertNull( geno.getPersonObjectNode( 1 ) );
		assertNull( geno.getLineObject( 1 ) );
		assertNull( geno.getEco( 7 ) );
		assertEquals( "<GENOGRAM>\n</GENOGRAM>\n", geno.getXML() );
	}

	@Test
	public void anUnknownIdChangesNothing() {
		geno.AddPerson( 1 );
		geno.AddRelationship( 20 );
		// The XML before the calls is the baseline; no call below names an existing item,
		// AddChild(9, 9) matches neither a spouse line nor a person, and
		// connectPersonRelationship(1, 9, 1) names no line.
		String before = geno.getXML();
		geno.setPMemo( 9, "x" );
		geno.setSex( 9, 2 );
		geno.AddSpouse( 9 );
		geno.AddChild( 9, 9 );
		geno.AddSibling( 9 );
		geno.AddParents( 9 );
		geno.connectPersonRelationship( 9, 20, 1 );
		geno.connectPersonRelationship( 1, 9, 1 );
		geno.connectEcoRelationship( 9, 20, 1 );
		geno.setLMemo( 9, "x" );
		geno.setEMemo( 9, "x" );
		geno.setFTMemo( 9, "x" );
		assertEquals( before, geno.getXML() );
		assertEquals( "", geno.getPMemo( 9 ) );
		assertEquals( 0, geno.getSex( 9 ) );
		assertFalse( geno.getIsAlive( 9 ) );
		assertEquals( 0, geno.getLineCategory( 9 ) );
		assertNull( geno.getEco( 9 ) );
		assertEquals( "", geno.getFTMemo( 9 ) );
	}
}
