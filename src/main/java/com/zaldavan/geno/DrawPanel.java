/*
 * Holds a genogram as seven vectors of drawable items and keeps them consistent through id
 * lookups, edits that create persons and the lines that join them, XML import and export, PNG
 * export, an automatic row and column layout, and mouse handling. Lookups go through find, which
 * returns the first item in a vector with a given id, and new ids come from nextId as one above
 * the largest id in use. The order from items is shared by painting, PNG export, getDiagramBounds
 * and hit testing; press walks it backwards. press records selected, selectedState and the
 * pointer, and drag and release then read them, so a gesture runs press, any drags, then release.
 */
package com.zaldavan.geno;

import static com.zaldavan.geno.GenogramConfig.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Collections;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The drawing panel and the diagram it holds: persons, spouse, sibling, child and relationship
 * lines, eco shapes and float texts. Geno shows it and forwards the page's calls to it; SilentGeno
 * uses it with no owner and no window.
 */
public class DrawPanel extends JPanel {
	// distance between the columns and the rows of an aligned diagram, and its top left cell
	static int columnPitch = cellSize * 2 + columnGap;
	/**
	 * The statics are computed once when the class loads, so later changes to GenogramConfig do
	 * not reach them; with its starting values columnPitch is 40*2+25 = 105 and rowPitch is 40*3 =
	 * 120.
	 */
	static int rowPitch = levelGap * 3;
	/**
	 * left is the x of the first column and top the y of the first row: newPerson starts there,
	 * and addParentsLine shifts the diagram down so that no row lies above top.
	 */
	static int left = 60;
	static int top = 75;

	/**
	 * Null when the panel runs silently; no mouse listeners are installed then, and
	 * updateScrollBars returns at once.
	 */
	Geno owner;

	/**
	 * PersonNode items; after parseXml their order matches the file's PERSONOBJECTNODE elements,
	 * which the relationship pass at the end of parseXml relies on.
	 */
	Vector persons;
	Vector spouseLines;
	Vector siblingLines;
	Vector childLines;
	Vector relationshipLines;
	/**
	 * DiagramObject items, in file order after parseXml, just as persons are.
	 */
	Vector ecos;
	Vector floatTexts;

	// size of the scrollable drawing and the offset of the view into it
	int viewWidth;
	/**
	 * The whole drawing's size, not the panel's; fit and setScrollFraction scale against it.
	 */
	int viewHeight;
	/**
	 * Diagram pixels; the mouse handlers add these to the event position to turn panel coordinates
	 * into diagram coordinates.
	 */
	int scrollX = 0;
	int scrollY = 0;

	// the item under the mouse press, the state its select returned and the last pointer position
	Drawable selected = null;
	/**
	 * For a person, 1 is the body and 3 or more an arrow handle; for a relationship line, 1 is the
	 * body and 2 or 3 an end, which drag and release turn into end 1 or 2.
	 */
	int selectedState = 0;
	/**
	 * drag takes its deltas from this point and then moves it to the current pointer.
	 */
	int lastX = 0;
	int lastY = 0;

	DrawPanel( Geno owner, int width, int height ) {
		this.owner = owner;
		viewWidth = width;
		viewHeight = height;
		setLayout( null );
		setBackground( Color.white );
		// The vectors must exist before the first paint or event, so reset runs before the
		// listeners are added.
		reset();

		if( owner != null ) {
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed( MouseEvent e ) {
					press( e.getX() + scrollX, e.getY() + scrollY );
				}

				public void mouseDragged( MouseEvent e ) {
					drag( e.getX() + scrollX, e.getY() + scrollY );
				}

				public void mouseReleased( MouseEvent e ) {
					release( e.getX() + scrollX, e.getY() + scrollY );
				}
			};
			addMouseListener( mouse );
			// Swing sends mouseDragged only to motion listeners, so the same adapter is registered
			// a second time for drags.
			addMouseMotionListener( mouse );
		}
	}

	/**
	 * New vectors are built rather than the old ones cleared, so a vector handed out earlier keeps
	 * its old contents.
	 */
	public void reset() {
		persons = new Vector();
		spouseLines = new Vector();
		siblingLines = new Vector();
		childLines = new Vector();
		relationshipLines = new Vector();
		ecos = new Vector();
		floatTexts = new Vector();
		selected = null;
		repaint();
	}

	// every item in drawing order; the last one is on top
	Vector items() {
		// Eco shapes lie at the bottom, then spouse, child and sibling lines, persons,
		// relationship lines and float texts on top.
		Vector all = new Vector( ecos );
		all.addAll( lines() );
		all.addAll( persons );
		all.addAll( relationshipLines );
		all.addAll( floatTexts );
		return all;
	}

	/**
	 * Relationship lines are not included; nextLineId and findLine add them themselves.
	 */
	Vector lines() {
		Vector all = new Vector( spouseLines );
		all.addAll( childLines );
		all.addAll( siblingLines );
		return all;
	}

	/**
	 * Linear scan; with duplicate ids the first match wins, and an unknown id gives null. Every
	 * element must be a Drawable or the cast throws.
	 */
	static Drawable find( Vector items, int id ) {
		for( int i=0; i<items.size(); i++ ) {
			Drawable d = (Drawable)items.elementAt(i);
			if( d.getIdValue() == id ) return d;
		}
		return null;
	}

	/**
	 * One above the largest id, so an empty vector gives 1 and gaps are not reused: ids 1 and 4
	 * give 5.
	 */
	static int nextId( Vector items ) {
		int id = 0;
		for( int i=0; i<items.size(); i++ ) {
			id = Math.max( id, ((Drawable)items.elementAt(i)).getIdValue() );
		}
		return id + 1;
	}

	/**
	 * Spouse, child, sibling and relationship lines share one id space, so a new line of any kind
	 * gets an id above all of them, which findLine needs to tell them apart.
	 */
	int nextLineId() {
		Vector all = lines();
		all.addAll( relationshipLines );
		return nextId( all );
	}

	public PersonNode findPersonById( int id ) {
		return (PersonNode)find( persons, id );
	}

	/**
	 * Unknown ids give null, so the accessors below return 0, "" or false and the setters change
	 * nothing, though they still repaint.
	 */
	ObjectState record( int id ) {
		PersonNode p = findPersonById( id );
		return p == null ? null : p.getPerson();
	}

	public int getPregnancy( int id ) {
		ObjectState r = record( id );
		return r == null ? 0 : r.getPregnancy();
	}

	public void setPregnancy( int id, int pregnancy ) {
		ObjectState r = record( id );
		if( r != null ) r.setPregnancy( pregnancy );
		repaint();
	}

	public String getMemo( int id ) {
		ObjectState r = record( id );
		return r == null ? "" : r.getMemo();
	}

	public void setMemo( int id, String memo ) {
		ObjectState r = record( id );
		if( r != null ) r.setMemo( memo );
		repaint();
	}

	public boolean isMaster( int id ) {
		ObjectState r = record( id );
		return r != null && r.isMaster();
	}

	public void setMaster( int id, boolean master ) {
		ObjectState r = record( id );
		if( r != null ) r.setMaster( master );
		repaint();
	}

	public int getSex( int id ) {
		ObjectState r = record( id );
		return r == null ? 0 : r.getSex();
	}

	public void setSex( int id, int sex ) {
		ObjectState r = record( id );
		if( r != null ) r.setSex( sex );
		repaint();
	}

	public String getAge( int id ) {
		ObjectState r = record( id );
		return r == null ? "" : r.getAge();
	}

	public void setAge( int id, String age ) {
		ObjectState r = record( id );
		if( r != null ) r.setAge( age );
		repaint();
	}

	public boolean isAlive( int id ) {
		ObjectState r = record( id );
		return r != null && r.isAlive();
	}

	public void setAlive( int id, boolean alive ) {
		ObjectState r = record( id );
		if( r != null ) r.setAlive( alive );
		repaint();
	}

	public boolean isAdopted( int id ) {
		ObjectState r = record( id );
		return r != null && r.isAdopted();
	}

	public void setAdopted( int id, boolean adopted ) {
		ObjectState r = record( id );
		if( r != null ) r.setAdopted( adopted );
		repaint();
	}

	// a new person on the given row, moved right until it is clear of the others
	PersonNode newPerson( int id, int sex, int x, int y ) {
		// Any person less than one column away and within half a row pushes x to that person's x
		// plus one column, and i = -1 restarts the scan because the new x may now hit a person
		// already passed. With persons at 60 and 165 on the same row, x = 60 moves to 165, the
		// restart meets 165 and moves it to 270. x only grows, so the loop ends.
		for( int i=0; i<persons.size(); i++ ) {
			PersonNode p = (PersonNode)persons.elementAt(i);
			if( Math.abs( p.getX() - x ) < columnPitch && Math.abs( p.getY() - y ) < rowPitch/2 ) {
				x = p.getX() + columnPitch;
				i = -1;
			}
		}
		ObjectState record = new ObjectState();
		record.setId( id );
		record.setSex( sex );
		PersonNode p = new PersonNode( record, x, y );
		persons.addElement( p );
		return p;
	}

	public void addPerson( int id ) {
		// The id is the caller's, not nextId's, so a duplicate is not rejected; lookups would then
		// find the earlier person.
		newPerson( id, 1, left, top );
		repaint();
	}

	public void addSpouse( int id ) {
		PersonNode p = findPersonById( id );
		if( p == null ) return;
		// A spouse of sex 1 gets sex 2; any other sex gives 1.
		int sex = p.getPerson().getSex() == 1 ? 2 : 1;
		// The spouse's id comes from nextId, and it starts one column to the right, pushed further
		// by newPerson if that cell is taken.
		PersonNode spouse = newPerson( nextId( persons ), sex, p.getX() + columnPitch, p.getY() );
		spouseLines.addElement( new SpouseLine( p, spouse, nextLineId() ) );
		repaint();
	}

	public void addChild( int relationship, int id ) {
		SpouseLine couple = (SpouseLine)find( spouseLines, relationship );
		// The first id is looked up among spouse lines; only when none matches is the second id
		// used as a lone parent.
		addChild( couple, couple == null ? findPersonById( id ) : null );
	}

	// a child of the couple, or else of the lone parent
	void addChild( SpouseLine couple, PersonNode parent ) {
		if( couple == null && parent == null ) return;
		// The family is the existing child line of the couple or parent, if any; a family that
		// already has a sibling line takes the new child there, otherwise a sibling line and a
		// child line are created.
		ChildLine family = couple != null ? couple.getFamily() : parent.getChild();
		int x = couple != null ? couple.getCenterX() : parent.getX();
		int y = couple != null ? couple.getCenterY() : parent.getY();
		// One row below the centre of the spouse line or below the lone parent, moved right by
		// newPerson past anyone already there.
		PersonNode child = newPerson( nextId( persons ), 1, x, y + rowPitch );
		if( family != null && family.getToJunction() != null ) {
			family.getToJunction().insertSibling( null, child, 0 );
		}
		else {
			SiblingLine children = newSiblingLine( child );
			if( couple != null ) childLines.addElement( new ChildLine( couple, children, nextLineId() ) );
			else childLines.addElement( new ChildLine( parent, children, nextLineId() ) );
		}
		repaint();
	}

	SiblingLine newSiblingLine( PersonNode p ) {
		SiblingLine line = new SiblingLine( p, nextLineId() );
		line.adjustToSibling();
		siblingLines.addElement( line );
		return line;
	}

	public void addSibling( int id, int twin ) {
		PersonNode p = findPersonById( id );
		if( p == null ) return;
		// p's own sibling line is reused, or a new one is made with p in it; twin goes straight to
		// insertSibling, and arrow passes 0 for a sibling and 1 for a twin.
		SiblingLine line = p.getSibling() != null ? p.getSibling() : newSiblingLine( p );
		PersonNode sibling = newPerson( nextId( persons ), 1, p.getX() + columnPitch, p.getY() );
		line.insertSibling( p, sibling, twin );
		repaint();
	}

	public void addParentsLine( int id ) {
		PersonNode p = findPersonById( id );
		// A person whose sibling line already hangs from a child line keeps its parents, so a
		// second call adds nobody.
		if( p == null || ( p.getSibling() != null && p.getSibling().getParent() != null ) ) return;
		// Keeps the new parents' row at or below top: a person at y 75 gives 75 + 120 - 75 = 120,
		// so the whole diagram moves down 120 and the parents land at 75.
		if( p.getY() - rowPitch < top ) shiftDown( top + rowPitch - p.getY() );
		SiblingLine children = p.getSibling() != null ? p.getSibling() : newSiblingLine( p );
		// Father half a column left of p and mother one column right of the father, so the couple
		// straddles p: with a pitch of 105 they sit at p.x - 52 and p.x + 53.
		PersonNode father = newPerson( nextId( persons ), 1, p.getX() - columnPitch/2, p.getY() - rowPitch );
		PersonNode mother = newPerson( nextId( persons ), 2, father.getX() + columnPitch, father.getY() );
		SpouseLine couple = new SpouseLine( father, mother, nextLineId() );
		spouseLines.addElement( couple );
		childLines.addElement( new ChildLine( couple, children, nextLineId() ) );
		// Re-run once the child line is attached to the sibling line.
		children.adjustToSibling();
		repaint();
	}

	// moves the whole diagram down, to make room above its top row
	void shiftDown( int dy ) {
		// Persons, sibling lines, relationship lines, eco shapes and float texts are the items
		// moved by dy.
		Vector all = new Vector( persons );
		all.addAll( siblingLines );
		all.addAll( relationshipLines );
		all.addAll( ecos );
		all.addAll( floatTexts );
		for( int i=0; i<all.size(); i++ ) {
			((Drawable)all.elementAt(i)).moveBy( 0, dy );
		}
	}

	public void addRelationship( int id ) {
		// The id is the caller's, and the line starts with neither end attached.
		relationshipLines.addElement( new RelationshipLine( id, 0 ) );
		repaint();
	}

	public void linkPersonToRelation( int personId, int lineId, int state ) {
		PersonNode p = findPersonById( personId );
		RelationshipLine line = (RelationshipLine)find( relationshipLines, lineId );
		if( p == null || line == null ) return;
		// The end's previous person or eco holder is cleared first so that the new holder alone is
		// set on it.
		freeEnd( line, state );
		p.attachLink( line, state );
		repaint();
	}

	public void linkEcoToRelation( int ecoId, int lineId, int state ) {
		DiagramObject eco = findEco( ecoId );
		RelationshipLine line = (RelationshipLine)find( relationshipLines, lineId );
		if( eco == null || line == null ) return;
		freeEnd( line, state );
		eco.attach( line, state );
		repaint();
	}

	// lets go of whatever holds end 1 (start) or 2 (end) of the line
	static void freeEnd( RelationshipLine line, int end ) {
		// Any end other than 1 or 2 leaves the line unchanged.
		if( end == 1 ) {
			line.setStartNode( null );
			line.setStartConnector( null );
		}
		else if( end == 2 ) {
			line.setEndNode( null );
			line.setEndConnector( null );
		}
	}

	public DiagramObject2 findLine( int id ) {
		Vector all = lines();
		all.addAll( relationshipLines );
		return (DiagramObject2)find( all, id );
	}

	public int getLineType( int id ) {
		DiagramObject2 line = findLine( id );
		// The item's kind code, the same one press switches on, and 0 for an unknown id;
		// getLineSubtype gives the style instead.
		return line == null ? 0 : ((Drawable)line).getType();
	}

	public int getLineSubtype( int id ) {
		DiagramObject2 line = findLine( id );
		return line == null ? 0 : line.getStyle();
	}

	public void setLineValue( int id, int style ) {
		DiagramObject2 line = findLine( id );
		if( line != null ) line.setStyle( style );
		repaint();
	}

	public String getLineText( int id ) {
		DiagramObject2 line = findLine( id );
		return line == null ? "" : line.getText();
	}

	public void setLineText( int id, String text ) {
		DiagramObject2 line = findLine( id );
		if( line != null ) line.setText( text );
		repaint();
	}

	public void addEco( int id ) {
		Rectangle all = getDiagramBounds();
		DiagramObject eco = new DiagramObject( id, 0 );
		// Placed right of the diagram's right edge, or at left when that edge is further left:
		// bounds of x 0 and width 500 give an origin at x 500 on the top row.
		eco.setOrigin( Math.max( left, all.x + all.width ), top );
		eco.setRadiusX( 60 );
		eco.setRadiusY( 40 );
		ecos.addElement( eco );
		repaint();
	}

	public DiagramObject findEco( int id ) {
		return (DiagramObject)find( ecos, id );
	}

	public String getEcoText( int id ) {
		DiagramObject eco = findEco( id );
		return eco == null ? "" : eco.getMemo();
	}

	public void setEcoText( int id, String memo ) {
		DiagramObject eco = findEco( id );
		if( eco != null ) eco.setMemo( memo );
		repaint();
	}

	public int getEcoType( int id ) {
		DiagramObject eco = findEco( id );
		return eco == null ? 0 : eco.getType2();
	}

	public void addFloatText() {
		// Float text ids are counted among float texts alone, so the first is 1 and the second 2.
		floatTexts.addElement( new FloatText( nextId( floatTexts ) ) );
		repaint();
	}

	public String getFloatText( int id ) {
		FloatText text = (FloatText)find( floatTexts, id );
		return text == null ? "" : text.getText();
	}

	public void setFloatText( int id, String memo ) {
		FloatText text = (FloatText)find( floatTexts, id );
		if( text != null ) text.setText( memo );
		repaint();
	}

	public void deselectAll() {
		Vector all = items();
		for( int i=0; i<all.size(); i++ ) {
			((Drawable)all.elementAt(i)).setState( 0 );
		}
		selected = null;
		repaint();
	}

	public StringBuffer buildXml() {
		// Persons come first, then spouse, sibling, child and relationship lines, eco shapes and
		// float texts, each item writing its own element; an empty diagram gives just the opening
		// and closing GENOGRAM lines.
		StringBuffer sb = new StringBuffer();
		sb.append("<GENOGRAM>\n");
		Vector all = new Vector( persons );
		all.addAll( spouseLines );
		all.addAll( siblingLines );
		all.addAll( childLines );
		all.addAll( relationshipLines );
		all.addAll( ecos );
		all.addAll( floatTexts );
		for( int i=0; i<all.size(); i++ ) {
			((Drawable)all.elementAt(i)).appendXml( sb );
		}
		sb.append("</GENOGRAM>\n");
		return sb;
	}

	public void printXml() {
		System.out.println( buildXml() );
	}

	public void exportXml( File file ) {
		try {
			// No XML declaration is written, and an XML parser reading a document without one
			// assumes UTF-8, which matches this writer.
			Writer out = new OutputStreamWriter( new FileOutputStream( file ), "UTF-8" );
			out.write( buildXml().toString() );
			out.close();
		}
		catch( Exception e ) {
			// Checked I/O exceptions are rethrown unchecked so callers need no throws clause.
			throw new RuntimeException( e );
		}
	}

	public void importXml( File file ) {
		parseXml( file, null );
	}

	// the first child element of that name, or null
	static Element child( Element parent, String name ) {
		// Only direct children are searched, not deeper descendants.
		for( Node n=parent.getFirstChild(); n!=null; n=n.getNextSibling() ) {
			if( n instanceof Element && n.getNodeName().equals( name ) ) return (Element)n;
		}
		return null;
	}

	static Vector children( Element parent, String name ) {
		Vector all = new Vector();
		for( Node n=parent.getFirstChild(); n!=null; n=n.getNextSibling() ) {
			if( n instanceof Element && n.getNodeName().equals( name ) ) all.addElement( n );
		}
		return all;
	}

	static String text( Element parent, String name ) {
		Element e = child( parent, name );
		return e == null ? "" : e.getTextContent();
	}

	// the number held by that child element; 0 when it is missing or empty
	static int number( Element parent, String name ) {
		String s = text( parent, name ).trim();
		// Integer.parseInt throws NumberFormatException on text that is not a whole number, such
		// as "1.5".
		return s.length() == 0 ? 0 : Integer.parseInt( s );
	}

	/**
	 * Reads a nested list such as a SIBLINGS element of SIBLING entries; a missing list gives an
	 * empty vector.
	 */
	static Vector ids( Element parent, String list, String name ) {
		Element e = child( parent, list );
		return e == null ? new Vector() : children( e, name );
	}

	static void setEnds( DiagramObject2 line, Element e ) {
		// Missing coordinates become 0.
		line.x1 = number( e, "X1POS" );
		line.y1 = number( e, "Y1POS" );
		line.x2 = number( e, "X2POS" );
		line.y2 = number( e, "Y2POS" );
	}

	/**
	 * Replaces the diagram with the one that the file, or else the string, holds. A file or string
	 * that can't be read or parsed throws and leaves the diagram as it was.
	 */
	public void parseXml( File file, String xml ) {
		Element root;
		try {
			// Parsing happens before reset, so a document that fails to parse throws while the old
			// diagram is still in place.
			if( file != null ) root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file ).getDocumentElement();
			else root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) ).getDocumentElement();
		}
		catch( Exception e ) {
			throw new RuntimeException( e );
		}
		reset();

		// Persons, eco shapes and float texts are built first because lines refer to them by id;
		// spouse and sibling lines come before the child lines that join them, and relationship
		// lines before the relate pass.
		Vector elements = children( root, "PERSONOBJECTNODE" );
		for( int i=0; i<elements.size(); i++ ) {
			Element e = (Element)elements.elementAt(i);
			ObjectState record = new ObjectState( number( e, "ID" ), number( e, "PREGNANCY" ), text( e, "MEMO" ), number( e, "MASTER" ) == 1,
					number( e, "SEX" ), text( e, "AGE" ), number( e, "ALIVE" ) == 1 );
			// The ADAPTED element holds the adopted flag.
			record.adopted = number( e, "ADAPTED" ) == 1;
			PersonNode p = new PersonNode( record, number( e, "XPOS" ), number( e, "YPOS" ) );
			p.setLevel( number( e, "LEVEL" ) );
			persons.addElement( p );
		}

		elements = children( root, "ECOOBJECT" );
		for( int i=0; i<elements.size(); i++ ) {
			Element e = (Element)elements.elementAt(i);
			DiagramObject eco = new DiagramObject( number( e, "ID" ), text( e, "MEMO" ), number( e, "TYPE" ) );
			eco.setOrigin( number( e, "XPOS" ), number( e, "YPOS" ) );
			// WIDTH and HEIGHT are stored straight into the radii.
			eco.radiusX = number( e, "WIDTH" );
			eco.radiusY = number( e, "HEIGHT" );
			Vector points = ids( e, "POINTS", "POINT" );
			for( int j=0; j<points.size(); j++ ) {
				Element pt = (Element)points.elementAt(j);
				eco.points.addElement( new Point( number( pt, "POINTX" ), number( pt, "POINTY" ) ) );
				eco.pointTypes.addElement( Integer.valueOf( number( pt, "POINTT" ) ) );
				// Points, types and ratios are parallel vectors indexed together; a missing POINTD
				// gives "" and Double.valueOf throws on it.
				eco.pointRatios.addElement( Double.valueOf( text( pt, "POINTD" ) ) );
			}
			ecos.addElement( eco );
		}

		elements = children( root, "FLOATTEXT" );
		for( int i=0; i<elements.size(); i++ ) {
			Element e = (Element)elements.elementAt(i);
			floatTexts.addElement( new FloatText( number( e, "XPOS" ), number( e, "YPOS" ), text( e, "MEMO" ), number( e, "ID" ) ) );
		}

		elements = children( root, "SPOUSELINEOBJECT" );
		for( int i=0; i<elements.size(); i++ ) {
			Element e = (Element)elements.elementAt(i);
			// The spouses are looked up by the ids in A and B; an id with no person passes null to
			// the constructor.
			SpouseLine line = new SpouseLine( findPersonById( number( e, "A" ) ), findPersonById( number( e, "B" ) ), number( e, "TYPE" ), number( e, "ID" ) );
			setEnds( line, e );
			spouseLines.addElement( line );
		}

		elements = children( root, "SIBLINGLINEOBJECT" );
		for( int i=0; i<elements.size(); i++ ) {
			Element e = (Element)elements.elementAt(i);
			Vector entries = ids( e, "SIBLINGS", "SIBLING" );
			Vector nodes = new Vector();
			for( int j=0; j<entries.size(); j++ ) {
				// The first pass wraps every SELF person in a node, so the second can link nodes
				// that appear later in the list.
				nodes.addElement( new PedigreeNode( findPersonById( number( (Element)entries.elementAt(j), "SELF" ) ) ) );
			}
			for( int j=0; j<entries.size(); j++ ) {
				Element entry = (Element)entries.elementAt(j);
				PedigreeNode node = (PedigreeNode)nodes.elementAt(j);
				// ELDER sets the node's parent, YOUNGER its child, TWINELDER its sibling and
				// TWINYOUNGER its spouse.
				node.setParent( pedigree( nodes, entry, "ELDER" ) );
				node.setChild( pedigree( nodes, entry, "YOUNGER" ) );
				node.setSibling( pedigree( nodes, entry, "TWINELDER" ) );
				node.setSpouse( pedigree( nodes, entry, "TWINYOUNGER" ) );
			}
			// The first entry's person seeds the line, so an empty SIBLINGS list throws here.
			SiblingLine line = new SiblingLine( ((PedigreeNode)nodes.elementAt(0)).getPerson(), number( e, "ID" ) );
			line.setSiblings( nodes );
			// Each sibling points back to the line.
			for( int j=0; j<nodes.size(); j++ ) {
				((PedigreeNode)nodes.elementAt(j)).getPerson().setSibling( line );
			}
			setEnds( line, e );
			line.updatePoints();
			siblingLines.addElement( line );
		}

		elements = children( root, "CHILDRENLINEOBJECT" );
		for( int i=0; i<elements.size(); i++ ) {
			Element e = (Element)elements.elementAt(i);
			SiblingLine children = (SiblingLine)find( siblingLines, number( e, "CHILD" ) );
			// Presence is checked first because number gives 0 for a missing element, which could
			// otherwise match an item with id 0.
			SpouseLine couple = child( e, "PARENTS" ) == null ? null : (SpouseLine)find( spouseLines, number( e, "PARENTS" ) );
			PersonNode parent = child( e, "PARENT" ) == null ? null : findPersonById( number( e, "PARENT" ) );
			ChildLine line;
			// A child line whose sibling line, or both of whose parents, could not be found is
			// skipped.
			if( children == null || ( couple == null && parent == null ) ) continue;
			if( couple != null ) line = new ChildLine( couple, children, number( e, "ID" ) );
			else line = new ChildLine( parent, children, number( e, "ID" ) );
			setEnds( line, e );
			childLines.addElement( line );
		}

		elements = children( root, "RELATIONSHIPLINEOBJECT" );
		for( int i=0; i<elements.size(); i++ ) {
			Element e = (Element)elements.elementAt(i);
			RelationshipLine line = new RelationshipLine( number( e, "ID" ), number( e, "TYPE" ) );
			setEnds( line, e );
			line.setText( text( e, "MEMO" ) );
			// A and B name persons, EA and EB eco shapes; each end is set only when its element is
			// there.
			if( child( e, "A" ) != null ) line.setStartNode( findPersonById( number( e, "A" ) ) );
			if( child( e, "B" ) != null ) line.setEndNode( findPersonById( number( e, "B" ) ) );
			if( child( e, "EA" ) != null ) line.setStartConnector( findEco( number( e, "EA" ) ) );
			if( child( e, "EB" ) != null ) line.setEndConnector( findEco( number( e, "EB" ) ) );
			line.setStyle( number( e, "TYPE" ) );
			relationshipLines.addElement( line );
		}

		// the persons' and eco shapes' own lists of their relationship lines, in their saved order
		elements = children( root, "PERSONOBJECTNODE" );
		for( int i=0; i<elements.size(); i++ ) {
			// Element i pairs with persons.elementAt(i) because both come from the same
			// PERSONOBJECTNODE list, read in the same order after reset.
			relate( ((PersonNode)persons.elementAt(i)).getRelationships(), (Element)elements.elementAt(i) );
		}
		elements = children( root, "ECOOBJECT" );
		for( int i=0; i<elements.size(); i++ ) {
			relate( ((DiagramObject)ecos.elementAt(i)).getRelations(), (Element)elements.elementAt(i) );
		}
		repaint();
	}

	static PedigreeNode pedigree( Vector nodes, Element entry, String name ) {
		// A blank or missing element gives null, and so does an id that belongs to no node of this
		// sibling list.
		if( text( entry, name ).trim().length() == 0 ) return null;
		int id = number( entry, name );
		for( int i=0; i<nodes.size(); i++ ) {
			PedigreeNode node = (PedigreeNode)nodes.elementAt(i);
			// The node's PersonNode, then that node's ObjectState, gives the id being matched.
			if( node.getPerson().getPerson().getId() == id ) return node;
		}
		return null;
	}

	void relate( Vector relations, Element e ) {
		Vector rids = ids( e, "RELATIONSHIPS", "RID" );
		for( int i=0; i<rids.size(); i++ ) {
			// Relationship ids that match no line are skipped.
			Drawable line = find( relationshipLines, Integer.parseInt( ((Element)rids.elementAt(i)).getTextContent().trim() ) );
			if( line != null ) relations.addElement( line );
		}
	}

	protected void paintComponent( Graphics g ) {
		super.paintComponent( g );
		// Drawing goes to a copy so that the translation and rendering hints do not leak into the
		// Graphics that Swing passes in; the copy is disposed afterwards.
		Graphics2D g2 = (Graphics2D)g.create();
		// Shifting by minus the scroll offset puts diagram point (scrollX, scrollY) at the panel's
		// top left.
		g2.translate( -scrollX, -scrollY );
		drawAll( g2 );
		g2.dispose();
	}

	void drawAll( Graphics2D g2 ) {
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		Vector all = items();
		for( int i=0; i<all.size(); i++ ) {
			((Drawable)all.elementAt(i)).draw( g2 );
		}
	}

	// the panel's top left corner and every item
	public Rectangle getDiagramBounds() {
		// Rectangle.add grows the rectangle to cover each item: a single item at 100,100 of size
		// 50 gives 0, 0, 150, 150.
		Rectangle all = new Rectangle( 0, 0, 0, 0 );
		Vector items = items();
		for( int i=0; i<items.size(); i++ ) {
			all.add( ((Drawable)items.elementAt(i)).getBounds() );
		}
		return all;
	}

	public void exportPng( File file ) {
		Rectangle all = getDiagramBounds();
		// BufferedImage rejects a width or height of 0, which an empty diagram would give, so each
		// is at least 1.
		BufferedImage image = new BufferedImage( Math.max( 1, all.width ), Math.max( 1, all.height ), BufferedImage.TYPE_INT_RGB );
		Graphics2D g2 = image.createGraphics();
		g2.setColor( Color.white );
		g2.fillRect( 0, 0, image.getWidth(), image.getHeight() );
		// Items at negative coordinates are moved into the image by the translation.
		g2.translate( -all.x, -all.y );
		drawAll( g2 );
		g2.dispose();
		try {
			ImageIO.write( image, "png", file );
		}
		catch( Exception e ) {
			throw new RuntimeException( e );
		}
	}

	public void setViewport( int width, int height ) {
		viewWidth = width;
		viewHeight = height;
		updateScrollBars();
		repaint();
	}

	/**
	 * Resizing changes how much of the drawing is shown, so the bars are refitted.
	 */
	public void setBounds( int x, int y, int width, int height ) {
		super.setBounds( x, y, width, height );
		updateScrollBars();
	}

	// the bars' visible amount is the part of the drawing that the panel shows
	void updateScrollBars() {
		// The owner's scroll bars may not exist yet; the test checks the vertical one.
		if( owner == null || owner.getVerticalJSB() == null ) return;
		fit( owner.getHorizontalJSB(), getWidth(), viewWidth );
		fit( owner.getVerticalJSB(), getHeight(), viewHeight );
	}

	static void fit( JScrollBar bar, int shown, int whole ) {
		// Bars run from 0 to 10000 and the thumb is the shown share: 500 shown of 2000 gives 2500.
		// A drawing no larger than the panel takes the whole range, which also avoids dividing by
		// a zero size. The long product keeps 10000 * shown from overflowing.
		int visible = whole <= shown ? 10000 : (int)( 10000L * shown / whole );
		// The value is capped so that the thumb stays inside the range: with 2500 visible it is at
		// most 7500.
		bar.setValues( Math.min( bar.getValue(), 10000 - visible ), visible, 0, 10000 );
	}

	public void setScrollFraction( int horizontal, int vertical ) {
		// Reads positions in the bars' 0 to 10000 units: 2500 on a drawing 2000 wide scrolls 500
		// pixels.
		scrollX = (int)( (long)horizontal * viewWidth / 10000 );
		scrollY = (int)( (long)vertical * viewHeight / 10000 );
		repaint();
	}

	static Vector parentsOf( PersonNode p ) {
		Vector parents = new Vector();
		// Empty when p has no sibling line or its line hangs from no child line; a lone parent
		// gives one entry and a couple two.
		ChildLine line = p.getSibling() == null ? null : p.getSibling().getParent();
		if( line != null && line.getFromAnchor() != null ) parents.addElement( line.getFromAnchor() );
		if( line != null && line.getFromVertex() != null ) {
			parents.addElement( line.getFromVertex().getSpouse1() );
			parents.addElement( line.getFromVertex().getSpouse2() );
		}
		return parents;
	}

	// a person's place among its siblings under its parents; the left edge for one without parents
	static int place( PersonNode p ) {
		Vector parents = parentsOf( p );
		if( parents.size() == 0 ) return left;
		int centre = 0;
		for( int i=0; i<parents.size(); i++ ) {
			centre += ((PersonNode)parents.elementAt(i)).getX();
		}
		// Precondition: p must be listed in its own sibling line, or this search does not end.
		int k = 0;
		while( p.getSibling().getSibling( k ) != p ) k++;
		// Centres the siblings under the mean of the parents' x: parents at 60 and 165 give a
		// centre of 112, and of three siblings the first lands at 112 - 105 = 7, the second at 112
		// and the third at 217.
		return centre / parents.size() - ( p.getSibling().getSiblingCount() - 1 ) * columnPitch / 2 + k * columnPitch;
	}

	/**
	 * Puts every generation on its own row, a child one row below its parents and spouses on one
	 * row, and every person in a column of that row.
	 */
	public void normalizeLayout() {
		for( int i=0; i<persons.size(); i++ ) {
			((PersonNode)persons.elementAt(i)).setLevel( 0 );
			((PersonNode)persons.elementAt(i)).setProcessed( 0 );
		}
		boolean changed = true;
		// Levels only grow: a child is pushed to at least one below each parent, a parent up to
		// one above its child, and a person to its spouse's level. A parent and child both at 0
		// leave the child at 1; if that child's spouse is at 2, the child goes to 2 and the parent
		// to 1. The round cap of persons.size() + 1 ends the loop should the rules keep raising
		// each other.
		for( int round=0; changed && round<=persons.size(); round++ ) {
			changed = false;
			for( int i=0; i<persons.size(); i++ ) {
				PersonNode p = (PersonNode)persons.elementAt(i);
				Vector related = parentsOf( p );
				for( int j=0; j<related.size(); j++ ) {
					PersonNode parent = (PersonNode)related.elementAt(j);
					if( p.getLevel() < parent.getLevel() + 1 ) {
						p.setLevel( parent.getLevel() + 1 );
						changed = true;
					}
					if( parent.getLevel() < p.getLevel() - 1 ) {
						parent.setLevel( p.getLevel() - 1 );
						changed = true;
					}
				}
				for( int j=0; j<p.getSpouses().size(); j++ ) {
					SpouseLine couple = (SpouseLine)p.getSpouses().elementAt(j);
					// Whichever side of the couple p is not.
					PersonNode spouse = couple.getSpouse1() == p ? couple.getSpouse2() : couple.getSpouse1();
					if( p.getLevel() < spouse.getLevel() ) {
						p.setLevel( spouse.getLevel() );
						changed = true;
					}
				}
			}
		}

		// One row vector for each level from 0 to the highest level in use.
		Vector rows = new Vector();
		for( int i=0; i<persons.size(); i++ ) {
			PersonNode p = (PersonNode)persons.elementAt(i);
			while( rows.size() <= p.getLevel() ) rows.addElement( new Vector() );
		}
		for( int level=0; level<rows.size(); level++ ) {
			for( int i=0; i<persons.size(); i++ ) {
				PersonNode p = (PersonNode)persons.elementAt(i);
				ChildLine line = p.getSibling() == null ? null : p.getSibling().getParent();
				// 0 for a person with no parents, 1 under a lone parent and 2 under a couple; rows
				// are filled level by level so that upper rows are laid out before the rows
				// beneath them.
				int space = line == null ? 0 : ( line.getFromAnchor() != null ? 1 : 2 );
				if( p.getLevel() == level ) p.layout( rows, level, space );
			}
		}
		for( int level=0; level<rows.size(); level++ ) {
			Vector row = (Vector)rows.elementAt( level );
			// Starting one column left of left puts the first person at left or beyond, and each
			// later person at least one column right of the one before: a place of 7 in the first
			// column becomes max(60, 7) = 60.
			int x = left - columnPitch;
			for( int column=0; column<row.size(); column++ ) {
				PersonNode p = (PersonNode)row.elementAt( column );
				// A row may hold empty cells.
				if( p == null ) continue;
				p.snapTo( Math.max( x + columnPitch, place( p ) ), top + level*rowPitch );
				x = p.getX();
			}
		}
		for( int i=0; i<siblingLines.size(); i++ ) {
			SiblingLine line = (SiblingLine)siblingLines.elementAt(i);
			if( line.getSiblingCount() > 0 ) line.adjustToSibling();
		}
		repaint();
	}

	/**
	 * Selects the topmost item under the pointer, the selected one first so that its handles can
	 * be grabbed, clears the others and tells the page. A person's arrows and a couple's marker add
	 * relatives.
	 */
	public void press( int x, int y ) {
		Vector all = items();
		// Reversed so that the topmost item is tested first.
		Collections.reverse( all );
		// The selected item goes first so that its handles win over anything beneath them.
		if( selected != null && all.remove( selected ) ) all.insertElementAt( selected, 0 );
		Drawable hit = null;
		int state = 0;
		for( int i=0; i<all.size(); i++ ) {
			Drawable d = (Drawable)all.elementAt(i);
			if( hit == null ) {
				// The first item that select accepts becomes the hit and is kept out of the reset
				// below; every other item goes back to state 0.
				state = d.select( x, y, 0 );
				if( state > 0 ) {
					hit = d;
					continue;
				}
			}
			d.setState( 0 );
		}
		selected = hit;
		selectedState = state;
		lastX = x;
		lastY = y;

		int type = hit == null ? 0 : hit.getType();
		// Person states 3 to 8 are arrows 0 to 5; state 2 on a spouse line adds a child, after
		// which the couple is left selected as a whole.
		if( type == 1 && state >= 3 ) {
			arrow( (PersonNode)hit, state - 3 );
		}
		else if( type == 2 && state == 2 ) {
			addChild( (SpouseLine)hit, null );
			hit.setState( 1 );
			selectedState = 1;
		}

		// The owner hears of persons (1), eco shapes (5), float texts (6), any other nonzero kind
		// as a line, and 0 as nothing selected.
		if( type == 1 ) owner.PersonSelected( hit.getIdValue() );
		else if( type == 5 ) owner.EcoSelected( hit.getIdValue() );
		else if( type == 6 ) owner.FloatTextSelected( hit.getIdValue() );
		else if( type != 0 ) owner.LineSelected( hit.getIdValue() );
		else owner.NoneSelected();
		repaint();
	}

	// arrows 0 to 5 of a selected person: parents, sibling, twin, spouse, relationship line, child
	void arrow( PersonNode p, int handle ) {
		int id = p.getPerson().getId();
		if( handle == 0 ) addParentsLine( id );
		else if( handle == 1 ) addSibling( id, 0 );
		else if( handle == 2 ) addSibling( id, 1 );
		else if( handle == 3 ) addSpouse( id );
		else if( handle == 4 ) {
			// The new relationship line starts at p as its end 1 and has no other end yet.
			RelationshipLine line = new RelationshipLine( p, nextLineId(), 0 );
			p.attachLink( line, 1 );
			relationshipLines.addElement( line );
		}
		else if( handle == 5 ) addChild( null, p );
		p.setState( 1 );
		// Resetting the state keeps the drag that follows from moving p.
		selectedState = 0;
	}

	public void drag( int x, int y ) {
		int dx = x - lastX;
		int dy = y - lastY;
		lastX = x;
		lastY = y;
		int type = selected == null ? 0 : selected.getType();
		// A person moves only when grabbed by its body; kind 3 moves only up and down; an eco
		// shape's state 2 resizes it through dragTo, which release finishes with 1.
		if( type == 1 && selectedState == 1 ) selected.moveBy( dx, dy );
		else if( type == 3 ) selected.moveBy( 0, dy );
		else if( type == 4 && selectedState == 1 ) ((RelationshipLine)selected).drag( x, y );
		else if( type == 4 && selectedState > 1 ) dragEnd( (RelationshipLine)selected, selectedState - 1, x, y );
		else if( type == 5 && selectedState == 1 ) ((DiagramObject)selected).moveTo( x, y );
		else if( type == 5 && selectedState == 2 ) ((DiagramObject)selected).dragTo( x, y, 0 );
		else if( type == 6 ) ((FloatText)selected).dragTo( x, y );
		repaint();
	}

	// end 1 (start) or 2 (end) of the line follows the pointer; the person or eco under it lights up
	void dragEnd( RelationshipLine line, int end, int x, int y ) {
		// The end is let go while it follows the pointer, so it can be dropped on a new holder.
		freeEnd( line, end );
		if( end == 1 ) {
			line.setX1( x );
			line.setY1( y );
		}
		else {
			line.setX2( x );
			line.setY2( y );
		}
		Vector targets = new Vector( persons );
		targets.addAll( ecos );
		for( int i=0; i<targets.size(); i++ ) {
			Drawable d = (Drawable)targets.elementAt(i);
			// Persons and eco shapes under the pointer are marked 99 and all others 0; release
			// reads that mark.
			d.setState( d.select( x, y, 99 ) > 0 ? 99 : 0 );
		}
	}

	public void release( int x, int y ) {
		int type = selected == null ? 0 : selected.getType();
		if( type == 1 && selectedState == 1 ) {
			PersonNode p = (PersonNode)selected;
			// Snapping with the current position lets the person settle on a grid cell after the
			// drag.
			p.snapTo( p.getX(), p.getY() );
		}
		else if( type == 5 && selectedState == 2 ) ((DiagramObject)selected).dragTo( x, y, 1 );
		else if( type == 4 && selectedState > 1 ) {
			RelationshipLine line = (RelationshipLine)selected;
			boolean attached = false;
			Vector targets = new Vector( persons );
			targets.addAll( ecos );
			for( int i=0; i<targets.size(); i++ ) {
				Drawable d = (Drawable)targets.elementAt(i);
				// The first marked person or eco, in persons-then-eco order, takes the end at the
				// pointer; later marks are ignored and every mark is cleared. With no mark the end
				// stays free where it was dropped.
				if( d.getState() == 99 && !attached && d.getType() == 1 ) ((PersonNode)d).attachLinkAt( x, y, line, selectedState - 1 );
				if( d.getState() == 99 && !attached && d.getType() == 5 ) ((DiagramObject)d).attachAt( x, y, line, selectedState - 1 );
				attached = attached || d.getState() == 99;
				d.setState( 0 );
			}
			line.setState( 1 );
		}
		repaint();
	}
}
