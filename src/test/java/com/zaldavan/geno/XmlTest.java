/*
 * Round-trips diagrams through getXML/setXML and exportXML/importXML, and checks that links
 * between people, lines, eco shapes and texts survive. It also checks that memos keep XML special
 * characters and that a missing file or bad XML leaves the diagram in place. family() builds one
 * diagram with many element kinds, whose XML text is compared before and after. One test restarts
 * the Geno's worker thread.
 */
package com.zaldavan.geno;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Diagrams saved as XML and loaded again.
 */
public class XmlTest {
	// a diagram with every kind of element and link
	static SilentGeno family() {
		SilentGeno geno = new SilentGeno();
		geno.AddPerson( 1 );
		geno.AddSpouse( 1 );
		geno.AddChild( 1, 0 );
		geno.AddTwins( 3 );
		geno.AddSibling( 3 );
		geno.AddParents( 2 );
		// Adds a child anchored on person 5, which the test later finds as person 8.
		geno.AddChild( 0, 5 );
		geno.AddRelationship( 30 );
		geno.connectPersonRelationship( 3, 30, 1 );
		geno.connectPersonRelationship( 4, 30, 2 );
		geno.AddRelationship( 31 );
		geno.AddEco( 7 );
		geno.connectPersonRelationship( 1, 31, 1 );
		geno.connectEcoRelationship( 7, 31, 2 );
		geno.setLineType( 31, 7 );
		DiagramObject polygon = new DiagramObject( 8, "club", 1 );
		// Vertices are added only between setCreating(1) and setCreating(0); the reloaded copy
		// reports 7 points for these three addVertex calls.
		polygon.setCreating( 1 );
		polygon.addVertex( 600, 300 );
		polygon.addVertex( 700, 300 );
		polygon.addVertex( 650, 380 );
		polygon.setCreating( 0 );
		// Put straight into the panel's ecos with id 8, not through AddEco.
		geno.getDrawPanel().ecos.addElement( polygon );
		geno.AddRelationship( 32 );
		geno.connectEcoRelationship( 8, 32, 1 );
		geno.addFloatText();
		geno.setPMemo( 1, "first\nsecond" );
		geno.setPregnancy( 4, 2 );
		geno.setIsAdopted( 5, true );
		geno.setAge( 2, "40" );
		geno.setIsMaster( 1, true );
		return geno;
	}

	@Test
	public void setXmlRebuildsEveryElementAndLink() {
		SilentGeno geno = family();
		String xml = geno.getXML();
		SilentGeno copy = new SilentGeno();
		copy.setXML( xml );
		// Equal text checks every saved value at once; the assertions below check that links come
		// back as the same objects, which equal text cannot show.
		assertEquals( xml, copy.getXML() );

		SiblingLine children = copy.getPersonObjectNode( 3 ).getSibling();
		assertSame( children, ((SpouseLine)copy.getLineObject( 1 )).getFamily().getToJunction() );
		assertSame( copy.getPersonObjectNode( 4 ), ((PedigreeNode)children.getSiblings().elementAt( 0 )).getSpouse().getPerson() );
		assertSame( copy.getPersonObjectNode( 5 ), copy.getPersonObjectNode( 8 ).getSibling().getParent().getFromAnchor() );
		RelationshipLine line = (RelationshipLine)copy.getLineObject( 31 );
		assertSame( copy.getEco( 7 ), line.getEndConnector() );
		assertTrue( copy.getPersonObjectNode( 1 ).getRelationships().contains( line ) );
		assertEquals( 7, copy.getLineType( 31 ) );
		assertEquals( "first\nsecond", copy.getPMemo( 1 ) );
		assertEquals( 1, copy.getEType( 8 ) );
		assertEquals( 7, copy.getEco( 8 ).points.size() );
	}

	@Test
	public void importXmlReadsWhatExportXmlWrote() throws Exception {
		SilentGeno geno = family();
		File file = File.createTempFile( "family", ".xml" );
		file.deleteOnExit();
		geno.exportXML( file );
		SilentGeno copy = new SilentGeno();
		copy.importXML( file );
		assertEquals( geno.getXML(), copy.getXML() );
	}

	@Test
	public void aMissingFileLeavesTheDiagramAsItWas() {
		SilentGeno geno = family();
		String xml = geno.getXML();
		// A path that cannot exist and a null file both leave the XML unchanged, with no exception
		// reaching the test.
		geno.importXML( new File( "/nonexistent/family.xml" ) );
		geno.importXML( null );
		assertEquals( xml, geno.getXML() );
	}

	@Test
	public void theWorkerTakesRequestsAgainAfterStopAndStart() throws Exception {
		Geno geno = Page.geno();
		// After join the first worker has ended, so isAlive after the second start shows a newly
		// started thread; the final stop ends it.
		geno.start();
		geno.stop();
		geno.thread.join();
		geno.start();
		assertTrue( geno.thread.isAlive() );
		geno.stop();
	}

	@Test
	public void memosKeepTheCharactersThatXmlEscapes() {
		SilentGeno geno = new SilentGeno();
		// Holds each of & < > ' " plus an already escaped entity, which must come back as written,
		// not unescaped a second time.
		String memo = "a & b < c > d ' e \" f &amp;";
		geno.AddPerson( 1 );
		geno.AddRelationship( 2 );
		geno.AddEco( 3 );
		geno.addFloatText();
		geno.setPMemo( 1, memo );
		geno.setLMemo( 2, memo );
		geno.setEMemo( 3, memo );
		geno.setFTMemo( 1, memo );
		geno.setXML( geno.getXML() );
		assertEquals( memo, geno.getPMemo( 1 ) );
		assertEquals( memo, geno.getLMemo( 2 ) );
		assertEquals( memo, geno.getEMemo( 3 ) );
		assertEquals( memo, geno.getFTMemo( 1 ) );
	}

	@Test
	public void unreadableXmlThrowsAndKeepsTheDiagram() {
		SilentGeno geno = new SilentGeno();
		geno.AddPerson( 1 );
		try {
			// Unclosed tags make setXML throw, and DrawPanel.importXml throws for a missing file
			// where Geno.importXML does not; person 1 survives both.
			geno.setXML( "<GENOGRAM><PERSONOBJECTNODE>" );
			fail();
		}
		catch( RuntimeException e ) {
		}
		try {
			geno.getDrawPanel().importXml( new File( "/nonexistent/family.xml" ) );
			fail();
		}
		catch( RuntimeException e ) {
		}
		assertNotNull( geno.getPersonObjectNode( 1 ) );
	}

	@Test
	public void genoShowsTheDiagramThatImportXmlLoaded() throws Exception {
		File file = File.createTempFile( "family", ".xml" );
		file.deleteOnExit();
		family().exportXML( file );
		Geno geno = Page.geno();
		geno.AddPerson( 40 );
		// Loading replaces the diagram: person 40 is gone, the loaded memo is present, and the
		// panel is still in the content pane.
		geno.importXML( file );
		assertTrue( Arrays.asList( geno.getContentPane().getComponents() ).contains( geno.getDrawPanel() ) );
		assertNull( geno.getPersonObjectNode( 40 ) );
		assertEquals( "first\nsecond", geno.getPMemo( 1 ) );
	}
}
