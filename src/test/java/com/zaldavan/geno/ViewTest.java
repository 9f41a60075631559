/*
 * Checks three ways a Geno shows its diagram. writeImage saves a PNG as large as the diagram
 * bounds. alignPanel puts people into generation rows with children between their parents. The
 * scroll bars map their 10000-unit range onto the panel's scroll offsets.
 */
package com.zaldavan.geno;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JScrollBar;

import org.junit.Test;

/**
 * Showing the diagram: the PNG image, aligning and scrolling.
 */
public class ViewTest {
	@Test
	public void writeImageDrawsTheWholeDiagram() throws Exception {
		SilentGeno geno = new SilentGeno();
		geno.AddPerson( 1 );
		geno.AddSpouse( 1 );
		geno.AddChild( 1, 0 );
		File file = File.createTempFile( "family", ".png" );
		file.deleteOnExit();
		geno.writeImage( file );

		BufferedImage image = ImageIO.read( file );
		Rectangle all = geno.getDrawPanel().getDiagramBounds();
		assertEquals( all.width, image.getWidth() );
		assertEquals( all.height, image.getHeight() );
		PersonNode child = geno.getPersonObjectNode( 3 );
		// Pixels are offset by the bounds' origin, because the image starts at the diagram's top
		// left; the child's position must be drawn on and the corner left opaque white.
		assertNotEquals( 0xffffffff, image.getRGB( child.getX() - all.x, child.getY() - all.y ) );
		assertEquals( 0xffffffff, image.getRGB( 0, 0 ) );
	}

	@Test
	public void alignPanelPutsGenerationsInRowsAndChildrenUnderTheirParents() {
		SilentGeno geno = new SilentGeno();
		geno.AddPerson( 1 );
		geno.AddSpouse( 1 );
		geno.AddChild( 1, 0 );
		geno.AddTwins( 3 );
		geno.AddSpouse( 4 );
		geno.AddChild( 4, 0 );
		geno.AddSibling( 6 );
		// Two people are pushed off their places first, so alignPanel has to move them back.
		geno.getPersonObjectNode( 3 ).moveBy( 37, 50 );
		geno.getPersonObjectNode( 6 ).moveBy( -200, 13 );
		geno.alignPanel();

		// Rows are listed top to bottom and each left to right; the loop checks that every row
		// lies below the previous one, shares one y and has strictly increasing x.
		int[][] rows = { { 1, 2 }, { 3, 4, 5 }, { 6, 7 } };
		int lastY = 0;
		for( int r=0; r<rows.length; r++ ) {
			int y = geno.getPersonObjectNode( rows[r][0] ).getY();
			assertTrue( y > lastY );
			for( int i=1; i<rows[r].length; i++ ) {
				assertEquals( y, geno.getPersonObjectNode( rows[r][i] ).getY() );
				assertTrue( geno.getPersonObjectNode( rows[r][i] ).getX() > geno.getPersonObjectNode( rows[r][i-1] ).getX() );
			}
			lastY = y;
		}
		assertBetween( geno, 3, 1, 2 );
		assertBetween( geno, 4, 1, 2 );
		assertBetween( geno, 6, 4, 5 );
		assertBetween( geno, 7, 4, 5 );
		// Levels count from 0, so person 6 in the third row is on level 2.
		assertEquals( 2, geno.getPersonObjectNode( 6 ).getLevel() );
	}

	static void assertBetween( SilentGeno geno, int child, int father, int mother ) {
		int x = geno.getPersonObjectNode( child ).getX();
		assertTrue( x >= geno.getPersonObjectNode( father ).getX() && x <= geno.getPersonObjectNode( mother ).getX() );
	}

	@Test
	public void theScrollBarsMoveTheViewOverALargerDrawing() {
		Geno geno = Page.geno();
		geno.setSize( 400, 300 );
		geno.setScrollingMode( 3 );
		geno.setPanelSize( 2000, 1500 );
		JScrollBar bar = geno.getVerticalJSB();
		// The thumb covers 280 of the 1500 panel height in a 10000 range: 10000*280/1500 = 1866 in
		// integer arithmetic.
		assertEquals( 10000 * 280 / 1500, bar.getVisibleAmount() );

		DrawPanel panel = geno.getDrawPanel();
		// One wheel step of 3 units moves the bar a tenth of its free range: (10000-1866)/10 =
		// 813.
		panel.dispatchEvent( new MouseWheelEvent( panel, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1 ) );
		assertEquals( ( 10000 - bar.getVisibleAmount() ) / 10, bar.getValue() );

		// Halfway, 5000 of 10000, gives scrollY 750 of 1500; 1000 of 10000 gives scrollX 200 of
		// 2000.
		bar.setValue( 5000 );
		geno.getHorizontalJSB().setValue( 1000 );
		assertEquals( 750, panel.scrollY );
		assertEquals( 200, panel.scrollX );
	}
}
