/*
 * Embeds a DrawPanel in an applet beside two scroll bars placed by hand, and exposes the panel's
 * diagram operations to the hosting page. Dragging, wheel steps and clicks on either bar all end
 * in setScrollFraction, which receives both current bar values. File dialogs do not open on the
 * caller's thread. writeImage, importXML and exportXML only store a request code in pendingAction,
 * and the worker started by start() polls that code and opens the chooser. Selection callbacks run
 * the other way, calling page script functions through javascript: URLs, while most other public
 * methods forward one call to getDrawPanel().
 */
package com.zaldavan.geno;

import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * Serves both as the applet and as the Runnable body of its own worker thread, which shares
 * pendingAction and running with the UI side.
 */
public class Geno 
	extends JApplet 
	implements Runnable
{
	/**
	 * Created once in init and kept from then on; the delegating methods reach it through
	 * getDrawPanel.
	 */
	private DrawPanel drawPanel;
	JScrollBar verticalScrollBar;
	JScrollBar horizontalScrollBar;
	/**
	 * Thickness in pixels that setScrollingMode takes from the panel's width or height for each
	 * visible bar.
	 */
	int scrollBarSize = 20;

	// 0 no scroll bars
	// 1 horz scroll bar
	// 2 vert scroll bar
	// 3 both scroll bars
	int scrollingMode = 0; 
	
	// 0 nothing, 1 write image, 2 import XML, 3 export XML
	volatile int pendingAction = 0;
	
	/**
	 * Worker running run(); start replaces it only after the previous worker has ended.
	 */
	Thread thread = null;
	/**
	 * Loop flag read by the worker; volatile so a write from start or stop is seen on the worker's
	 * next pass.
	 */
	volatile boolean running = false;
	
	/***************************************************************************
	 **************************************************************************/
	public Geno()
	{
		// Builds all components during construction, so they exist before the container calls any
		// lifecycle method.
		init();
	}

	/***************************************************************************
	 *
	 * @see java.applet.Applet#init()
	 **************************************************************************/
	public void init()
	{
		// With no layout manager, every child is placed by setBounds, and the bars keep their
		// initial empty size until setScrollingMode gives them room.
		getContentPane().setLayout( null );
		
		// Receives this applet and the applet's size at the moment of the call.
		drawPanel = new DrawPanel(this, getWidth(), getHeight());
		
		// Value 0, extent 10000, minimum 0, maximum 10000: the thumb fills the whole track, so the
		// scrollable range (maximum minus extent) is 0 until the extent is lowered.
		verticalScrollBar = new JScrollBar( JScrollBar.VERTICAL, 0, 10000, 0, 10000 );
		// A unit step of 1000, a tenth of the maximum, is what the bar's arrow buttons move.
		verticalScrollBar.setUnitIncrement(1000);	
		
		horizontalScrollBar = new JScrollBar( JScrollBar.HORIZONTAL, 0, 10000, 0, 10000 );
		horizontalScrollBar.setUnitIncrement(1000);		
		
		drawPanel.setBounds(0, 0, getWidth(), getHeight() );
		
		// The wheel over the drawing moves the vertical bar by a tenth of its scrollable range per
		// event, whatever the notch count; a count of zero is treated as downward.
		drawPanel.addMouseWheelListener( new MouseWheelListener()
	    {
			public void mouseWheelMoved(MouseWheelEvent e)
			{
	            if ( e.getUnitsToScroll() < 0 )
	            {
	            	// Example: maximum 10000 and extent 2000 give a range of 8000 and a step of
	            	// 800; from value 500 the result -300 is clamped to 0.
	            	int increment = (verticalScrollBar.getMaximum() - verticalScrollBar.getVisibleAmount()) / 10;
	            	
	            	int newValue = verticalScrollBar.getValue() - increment;
					if ( newValue < 0 ) newValue = 0;
					
					verticalScrollBar.setValue( newValue );		 
	            }
	            else
	            {
	            	// The clamp is maximum minus extent, the largest value the thumb can take;
	            	// from 7500, adding 800 gives 8300, which is cut to 8000.
	            	int maxvalue = verticalScrollBar.getMaximum() - verticalScrollBar.getVisibleAmount();
	            	
	            	int increment = maxvalue / 10;
	            	
	            	int newValue = verticalScrollBar.getValue() + increment;
					if ( newValue > maxvalue ) newValue = maxvalue;
					
					verticalScrollBar.setValue( newValue );		            	
	            }
			}
	    });		
		
		// Each bar's change sends both current values, so the panel receives a full horizontal and
		// vertical pair whichever bar moved.
		verticalScrollBar.addAdjustmentListener( new AdjustmentListener()
		{
			public void adjustmentValueChanged( AdjustmentEvent e )
			{
				getDrawPanel().setScrollFraction( horizontalScrollBar.getValue(), verticalScrollBar.getValue() );
			}
		});
		
		// A click jumps the thumb so that it is centred on the clicked fraction of the bar's
		// length.
		verticalScrollBar.addMouseListener( new MouseListener() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				int y0 = verticalScrollBar.getY();
				int y1 = verticalScrollBar.getY() + verticalScrollBar.getHeight();
				
				// Fraction of the distance along the bar; a click halfway down gives 0.5.
				double percentY = ( (double) e.getY() - y0 ) / ( (double) y1 - y0 );

				// Example: fraction 0.5, maximum 10000 and extent 2000 give 5000 - 1000 = 4000;
				// JScrollBar clamps results below the minimum or above maximum minus extent.
				verticalScrollBar.setValue( (int)( verticalScrollBar.getMaximum() * percentY - ( verticalScrollBar.getVisibleAmount() / 2 ) ) );
			}

			@Override
			public void mouseEntered(MouseEvent e) 
			{
				
			}

			@Override
			public void mouseExited(MouseEvent e) 
			{
				
			}

			@Override
			public void mousePressed(MouseEvent e) 
			{
				
			}

			@Override
			public void mouseReleased(MouseEvent e) 
			{
				
			}
		});
		
		// Uses the same tenth-of-range step as the drawing's wheel handler, so the wheel acts
		// alike over the drawing and over the bar.
		verticalScrollBar.addMouseWheelListener( new MouseWheelListener()
	    {
			public void mouseWheelMoved(MouseWheelEvent e)
			{
	            if ( e.getUnitsToScroll() < 0 )
	            {
	            	int increment = (verticalScrollBar.getMaximum() - verticalScrollBar.getVisibleAmount()) / 10;
	            	
	            	int newValue = verticalScrollBar.getValue() - increment;
					if ( newValue < 0 ) newValue = 0;
					
					verticalScrollBar.setValue( newValue );		 
	            }
	            else
	            {
	            	int maxvalue = verticalScrollBar.getMaximum() - verticalScrollBar.getVisibleAmount();
	            	
	            	int increment = maxvalue / 10;
	            	
	            	int newValue = verticalScrollBar.getValue() + increment;
					if ( newValue > maxvalue ) newValue = maxvalue;
					
					verticalScrollBar.setValue( newValue );		            	
	            }
			}
	    });
		
		horizontalScrollBar.addAdjustmentListener( new AdjustmentListener()
		{
			public void adjustmentValueChanged( AdjustmentEvent e )
			{
				getDrawPanel().setScrollFraction( horizontalScrollBar.getValue(), verticalScrollBar.getValue() );
			}
		});
		
		// Horizontal counterpart of the wheel handling: a tenth of maximum minus extent per event,
		// clamped to 0 and to that range.
		horizontalScrollBar.addMouseWheelListener( new MouseWheelListener()
	    {
			public void mouseWheelMoved(MouseWheelEvent e)
			{
	            if ( e.getUnitsToScroll() < 0 )
	            {
	            	int increment = (horizontalScrollBar.getMaximum() - horizontalScrollBar.getVisibleAmount()) / 10;

	            	int newValue = horizontalScrollBar.getValue() - increment;
					if ( newValue < 0 ) newValue = 0;

	            	horizontalScrollBar.setValue( newValue );
	            	
	            }
	            else
	            {
	            	int maxvalue = horizontalScrollBar.getMaximum() - horizontalScrollBar.getVisibleAmount();
	            	int increment = maxvalue / 10;

	            	int newValue = horizontalScrollBar.getValue() + increment;
					if ( newValue > maxvalue ) newValue = maxvalue;

	            	horizontalScrollBar.setValue( newValue );
	            }
			}
	    });
		
		// Click-to-centre for the horizontal bar, using the fraction of its width.
		horizontalScrollBar.addMouseListener( new MouseListener() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				int x0 = horizontalScrollBar.getX();
				
				int x1 = horizontalScrollBar.getX() + horizontalScrollBar.getWidth();
				
				double percentX = ( (double) e.getX() - x0 ) / ( (double) x1 - x0 );

				// Half the extent is taken with integer division, so an extent of 2001 subtracts
				// 1000.
				horizontalScrollBar.setValue( (int)( horizontalScrollBar.getMaximum() * percentX - ( horizontalScrollBar.getVisibleAmount() / 2 ) ) );
			}

			@Override
			public void mouseEntered(MouseEvent e) 
			{
				
			}

			@Override
			public void mouseExited(MouseEvent e) 
			{
				
			}

			@Override
			public void mousePressed(MouseEvent e) 
			{
				
			}

			@Override
			public void mouseReleased(MouseEvent e) 
			{
				
			}
		});
		
		// Each component is added only here; a bar is hidden by giving it zero bounds, not by
		// removing it.
		getContentPane().add(drawPanel);
		getContentPane().add(verticalScrollBar);
		getContentPane().add(horizontalScrollBar);
		
		// Looks up the enclosing window at this moment; when the applet is not yet inside one, the
		// result is null and no window listener is registered.
		Window window = SwingUtilities.getWindowAncestor(this);
		
		if ( window != null )
		{
			window.addWindowListener( new WindowListener()
			{
				@Override
				public void windowActivated(WindowEvent e) 
				{
					// Repaints the drawing each time the window is activated; the other window
					// events do nothing.
					getDrawPanel().repaint();
				}
	
				@Override
				public void windowClosed(WindowEvent e) 
				{
				    
				}
	
				@Override
				public void windowClosing(WindowEvent e) 
				{
					
				}
	
				@Override
				public void windowDeactivated(WindowEvent e) 
				{
				    
				}
	
				@Override
				public void windowDeiconified(WindowEvent e) 
				{
				    
				}
	
				@Override
				public void windowIconified(WindowEvent e) 
				{
					
				}
	
				@Override
				public void windowOpened(WindowEvent e) 
				{
					
				}	
				
				public void printGG(WindowEvent e)
				{
					System.out.println( "GG" );
				}
				
				public void printFF(WindowEvent e)
				{
					System.out.println( "FF" );
				}
			} );
		}
	}
	
	/***************************************************************************
	**
	** @see java.applet.Applet#start()
	**************************************************************************/
	public void start() 
	{
		System.out.println("demo1: started");
		// Set before the check, so a worker still sleeping after stop keeps looping and no second
		// worker is made.
		running = true;
		
		// A worker is made when none is alive; a second start() while one runs creates none.
		if (thread == null || thread.isAlive() == false) 
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	/***************************************************************************
	**
	** @see java.applet.Applet#stop()
	**************************************************************************/
	public void stop() 
	{
		System.out.println("demo1: stopped");
		
		if (thread != null) 
		{
			// Only clears the flag; the worker leaves its loop at its next check, up to 100 ms
			// later, or after an open dialog closes.
			running = false;
		}
	}

	/***************************************************************************
	**
	** @see java.applet.Applet#destroy()
	**************************************************************************/
	public void destroy() 
	{
		System.out.println("demo1: destroyed");
	}


	public void writeImage()
	{
		// Only records the request; the worker opens the dialog. There is one slot, so a request
		// made before the next poll replaces this one.
		pendingAction = 1;
	}
	
	public void importXML()
	{
		// Request code 2, handled by importXMLx on the worker.
		pendingAction = 2;
	}
	
	public void exportXML()
	{
		// Request code 3, handled by exportXMLx on the worker.
		pendingAction = 3;
	}
	
	/***************************************************************************
	 *
	 * @see java.lang.Runnable#run()
	 **************************************************************************/
	public void run() 
	{
		// Any exception, including an interrupt during sleep or a failure inside a dialog, ends
		// the loop silently; the next start() then makes a new worker because this one is no
		// longer alive.
		try 
		{
			// Polls every 100 ms. pendingAction is reset to 0 before the dialog opens, so a
			// request made while a dialog is open is taken on the next poll.
			while ( running ) 
			{
				// At most one action runs per pass; codes other than 1 to 3 are neither acted on
				// nor cleared.
				if ( pendingAction == 1 )
				{
					pendingAction = 0;
					
					writeImageDialog();
				}
				else if ( pendingAction == 2 )
				{
					pendingAction = 0;
					
					importXMLx();
				}
				else if ( pendingAction == 3 )
				{
					pendingAction = 0;
					
					exportXMLx();
				}
				
				Thread.sleep(100);
			}
		} 
		catch (Exception e) 
		{
			// do nothing
		}
	}	
	
	public int getScrollingMode()
	{
		return( this.scrollingMode );
	}
	
	/**
	 * Positions come from the applet's current size, so after a resize this must be called again
	 * to refit the panel and bars.
	 */
	public void setScrollingMode( int scrollingMode )
	{
		if ( scrollingMode == 0 )
		{
			// Hidden bars get zero-size bounds.
			drawPanel.setBounds(0, 0, getWidth(), getHeight() );
			verticalScrollBar.setBounds(0, 0, 0, 0 );
			horizontalScrollBar.setBounds(0, 0, 0, 0 );
		}
		else if ( scrollingMode == 1 )
		{
			// horz scroll bar
			
			drawPanel.setBounds(0, 0, getWidth(), getHeight() - scrollBarSize );
			verticalScrollBar.setBounds(0, 0, 0, 0 );
			horizontalScrollBar.setBounds(0, getHeight() - scrollBarSize, getWidth(), scrollBarSize );
		}
		else if ( scrollingMode == 2 )
		{
			// vert scroll bar
			
			drawPanel.setBounds(0, 0, getWidth() - scrollBarSize, getHeight() );
			verticalScrollBar.setBounds(getWidth() - scrollBarSize, 0, scrollBarSize, getHeight() );
			horizontalScrollBar.setBounds(0, 0, 0, 0 );
		}
		else if ( scrollingMode == 3 )
		{
			// both scroll bars
			
			drawPanel.setBounds(0, 0, getWidth() - scrollBarSize, getHeight() - scrollBarSize );
			// Example for an 800 by 600 applet in mode 3: panel 780 by 580, vertical bar at x 780
			// and 580 high, horizontal bar at y 580 and 780 wide, leaving a 20 by 20 corner empty.
			verticalScrollBar.setBounds(getWidth() - scrollBarSize, 0, scrollBarSize, getHeight() - scrollBarSize );
			horizontalScrollBar.setBounds(0, getHeight() - scrollBarSize, getWidth() - scrollBarSize, scrollBarSize );
		}
		
		// Stored even for values outside 0 to 3, which change no bounds.
		this.scrollingMode = scrollingMode;
		
		drawPanel.validate();
		verticalScrollBar.validate();
		horizontalScrollBar.validate();
	}
	
	public JScrollBar getVerticalJSB()
	{
		return( this.verticalScrollBar );
	}
	
	public JScrollBar getHorizontalJSB()
	{
		return( this.horizontalScrollBar );
	}
	
	public void exportXMLx()
	{
		// Throwaway frame used as the chooser's parent and disposed as soon as the dialog returns.
		JFrame parent = new JFrame();

		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );


		int returnVal = fc.showDialog(parent, "Save");
		parent.dispose();

		// Only an explicit cancel does nothing; any other result goes on to read the selected
		// file.
		if (returnVal == JFileChooser.CANCEL_OPTION)
		{
			
		}
		else
		{
			// FILES_AND_DIRECTORIES lets a directory be picked, but one is rejected here without a
			// message.
			if ( fc.getSelectedFile().isDirectory() )
			{
				return;
			}

			try
			{
				File file = fc.getSelectedFile();
				
				// Creates the file if it is absent; an existing file is left in place, and
				// createNewFile returns false instead of failing.
				fc.getSelectedFile().createNewFile();
				
				getDrawPanel().exportXml(file);
			}
			catch (Exception ex)
			{
				// A failure in creating or writing is printed and ends the method, so printXml
				// below runs only after a successful export.
				ex.printStackTrace();
				return;
			}

			getDrawPanel().printXml();
		}
	}

	/**
	 * Export without a dialog; null is the only input checked here, and unlike importXML there is
	 * no isFile test.
	 */
	public void exportXML( File file )
	{
		if ( file == null )
		{
			System.out.println( "The file that you are trying to import is not valid" );
			return;
		}
		
		getDrawPanel().exportXml(file);
	}
	
	
	/**
	 * No file is created first; the picked path goes straight to importXml and any exception is
	 * printed.
	 */
	public void importXMLx()
	{
		JFrame parent = new JFrame();

		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );


		int returnVal = fc.showDialog(parent, "Load");
		parent.dispose();

		if (returnVal == JFileChooser.CANCEL_OPTION)
		{
			
		}
		else
		{
			if ( fc.getSelectedFile().isDirectory() )
			{
				return;
			}

			try
			{
				File file = fc.getSelectedFile();
				
				getDrawPanel().importXml( file );
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return;
			}
		}
		
	}
	
	public void importXML( File file )
	{
		// The file replaces the diagram of the panel that the window shows, so references
		// returned earlier by getDrawPanel see the loaded diagram.
		if ( file == null )
		{
			System.out.println( "The file that you are trying to import is not valid" );
			return;
		}
		else if ( file.isFile() == false )
		{
			System.out.println( "The file that you are trying to import is not valid" );
			return;
		}
		
		getDrawPanel().importXml( file );
	}
	
	/**
	 * Same chooser flow as exportXMLx, ending in exportPng instead of exportXml and without
	 * printXml.
	 */
	private void writeImageDialog()
	{
		JFrame parent = new JFrame();

		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );


		int returnVal = fc.showDialog(parent, "Load");
		parent.dispose();

		if (returnVal == JFileChooser.CANCEL_OPTION)
		{
			return;
		}
		else
		{
			if ( fc.getSelectedFile().isDirectory() )
			{
				return;
			}

			try
			{
				File file = fc.getSelectedFile();
				
				fc.getSelectedFile().createNewFile();
				
				getDrawPanel().exportPng(file);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return;
			}
		}
	}
	
	/**
	 * Direct image export; null is the only input refused.
	 */
	public void writeImage( File file )
	{
		if ( file == null )
		{
			System.out.println( "The file that you are trying to import is not valid" );
			return;
		}
		
		getDrawPanel().exportPng( file );
	}
	
	/***************************************************************************
	 **************************************************************************/
	public DrawPanel getDrawPanel() {
		return drawPanel;
	}
	
	/***************************************************************************
	 *
	 * Outputs the current JGEN in XML.
	 **************************************************************************/
	public String getXML() 
	{
		// The panel builds the whole document into a StringBuffer on each call; nothing is kept
		// here.
		StringBuffer xmlBuffer = getDrawPanel().buildXml();

		String xml = xmlBuffer.toString();
		
		return( xml );
	}
	
	/***************************************************************************
	 *
	 * Set/replace the current model with new XML.
	 * This should lead to an updated look of the JGEN.
	 **************************************************************************/
	public void setXML(String xml) {

		// The first argument is passed as null; only the XML string is supplied.
		getDrawPanel().parseXml( null, xml);
	}
	
	/***************************************************************************
	 *
	 * Permanently clears all of the data displayed in this control and resets
	 * back to a default state.
	 **************************************************************************/
	public void clearPanel() {
		
		getDrawPanel().reset();
	}

	/***************************************************************************
	 *
	 * Will normalize and make the elements align. 
	 **************************************************************************/
	public void alignPanel() 
	{	
		getDrawPanel().normalizeLayout();
	}
	
	/***************************************************************************
	 *
	 * Sets the size of the drawing panel. 
	 **************************************************************************/
	public void setPanelSize(int width, int height) {	
		// Forwards to setViewport; the applet's own bounds and the bar layout are not touched.
		getDrawPanel().setViewport( width, height );
	}

	public PersonNode getPersonObjectNode( int id )
	{
		PersonNode node = getDrawPanel().findPersonById( id );
		return( node );
	}
	
	public int getPregnancy( int id )
	{
		int pregnancy = getDrawPanel().getPregnancy( id );
		return( pregnancy );
	}
	
	public void setPregnancy( int id, int pregnancy )
	{
		getDrawPanel().setPregnancy( id, pregnancy );
	}
	
	public String getPMemo( int id )
	{
		String memo = getDrawPanel().getMemo( id );
		return( memo );
	}
	
	public void setPMemo( int id, String memo )
	{
		getDrawPanel().setMemo( id, memo );
	}
	
	public boolean getIsMaster( int id )
	{
		boolean isMaster = getDrawPanel().isMaster( id );
		return( isMaster );
	}
	
	public void setIsMaster( int id, boolean isMaster )
	{
		getDrawPanel().setMaster( id, isMaster );
	}
	
	public int getSex( int id )
	{
		int sex = getDrawPanel().getSex( id );
		return( sex );
	}
	
	public void setSex( int id, int sex )
	{
		getDrawPanel().setSex( id, sex );
	}
	
	public String getAge( int id )
	{
		String age = getDrawPanel().getAge( id );
		return( age );
	}
	
	public void setAge( int id, String age )
	{
		getDrawPanel().setAge( id, age );
	}
	
	public boolean getIsAlive( int id )
	{
		boolean alive = getDrawPanel().isAlive( id );
		return( alive );
	}
	
	public void setIsAlive( int id, boolean alive )
	{
		getDrawPanel().setAlive( id, alive );
	}
	
	public boolean getIsAdopted( int id )
	{
		boolean adopted = getDrawPanel().isAdopted( id );
		return( adopted );
	}
	
	public void setIsAdopted( int id, boolean adopted )
	{
		getDrawPanel().setAdopted( id, adopted );
	}
	
	public void AddPerson( int id )
	{
		getDrawPanel().addPerson( id );
	}
	
	public void AddChild( int relationship, int id )
	{
		getDrawPanel().addChild( relationship, id );
	}
	
	public void AddSibling( int id )
	{
		// Siblings and twins share addSibling and differ only in the second argument: 0 here and 1
		// in AddTwins.
		getDrawPanel().addSibling( id, 0 );
	}
	
	public void AddTwins( int id )
	{
		getDrawPanel().addSibling( id, 1 );
	}
	
	public void AddParents( int id )
	{
		// Maps to the panel's addParentsLine.
		getDrawPanel().addParentsLine( id );
	}
	
	public void AddSpouse( int id )
	{
		getDrawPanel().addSpouse( id );
	}
	
	public void AddRelationship( int id )
	{
		getDrawPanel().addRelationship( id );
	}
	
	public void connectPersonRelationship(int personID, int relationshipID, int state)
	{
		getDrawPanel().linkPersonToRelation( personID, relationshipID, state );
	}
	
	public void connectEcoRelationship(int ecoID, int relationshipID, int state)
	{
		getDrawPanel().linkEcoToRelation(ecoID, relationshipID, state);
	}
	
	public DiagramObject2 getLineObject( int lineID )
	{
		DiagramObject2 line = getDrawPanel().findLine( lineID );
		return( line );
	}
	
	public int getLineCategory( int lineID )
	{
		// The names cross over: the category comes from the panel's getLineType, and getLineType
		// below reads getLineSubtype.
		int lineCategory = getDrawPanel().getLineType( lineID );
		return( lineCategory );
	}
	
	public int getLineType( int lineID )
	{
		int lineType = getDrawPanel().getLineSubtype( lineID );
		return( lineType );
	}
	
	public void setLineType( int lineID, int lineType )
	{
		// Setting the type goes through setLineValue.
		getDrawPanel().setLineValue( lineID, lineType );
	}
	
	public String getLMemo( int lineID )
	{
		String memo = getDrawPanel().getLineText( lineID );
		return( memo );
	}
	
	public void setLMemo( int lineID, String memo )
	{
		getDrawPanel().setLineText( lineID, memo );
	}
	
	public void AddEco( int id )
	{
		getDrawPanel().addEco( id );
	}
	
	public DiagramObject getEco( int recordID )
	{
		DiagramObject eco = getDrawPanel().findEco( recordID );
		return( eco );
	}
	
	public String getEMemo( int recordID )
	{
		String memo = getDrawPanel().getEcoText( recordID );
		return( memo );
	}
	
	public int getEType( int recordID )
	{
		int ecoType = getDrawPanel().getEcoType( recordID );
		return( ecoType );
	}
	
	public void setEMemo( int recordID, String memo )
	{
		getDrawPanel().setEcoText( recordID, memo );
	}
	
	public void addFloatText()
	{
		getDrawPanel().addFloatText( );
	}
	
	public String getFTMemo( int recordID )
	{
		String memo = getDrawPanel().getFloatText( recordID );
		return( memo );
	}
	
	public void setFTMemo( int recordID, String memo )
	{
		getDrawPanel().setFloatText( recordID, memo );
	}
	
	public void selectNone( )
	{
		getDrawPanel().deselectAll();
	}
	
	public void PersonSelected( int recordID )
	{
		try 
		{
			// Calls showPersonDetails in the hosting page through a javascript: URL, passing the
			// id as a bare number. If the runtime has no handler for that scheme, the URL
			// constructor throws MalformedURLException, which is swallowed, so nothing happens.
			getAppletContext().showDocument( new URL( "javascript:showPersonDetails(" + recordID + ")" ) );
		} 
		catch ( MalformedURLException e ) 
		{
			
		}
	}
	
	public void LineSelected( int recordID )
	{
		try 
		{
			// Unlike PersonSelected, this passes the id to the page function inside double quotes,
			// as a string.
			getAppletContext().showDocument( new URL( "javascript:showLineDetails(\"" + recordID + "\")" ) );
		} 
		catch ( MalformedURLException e ) 
		{
			
		}
	}
	
	public void EcoSelected( int recordID )
	{
		try 
		{
			getAppletContext().showDocument( new URL( "javascript:showEcoDetails(\"" + recordID + "\")" ) );
		} 
		catch ( MalformedURLException e ) 
		{
			
		}
	}
	
	public void FloatTextSelected( int recordID )
	{
		try 
		{
			getAppletContext().showDocument( new URL( "javascript:showFloatTextDetails(\"" + recordID + "\")" ) );
		} 
		catch ( MalformedURLException e ) 
		{
			
		}
	}
	
	public void NoneSelected( )
	{
		try 
		{
			// Calls the page's nothing() function so the page learns that no item is selected.
			getAppletContext().showDocument( new URL( "javascript:nothing()" ) );
		} 
		catch ( MalformedURLException e ) 
		{
			
		}
	}
}
