/*
 * Offers the same public diagram operations as Geno without being an applet. It holds a DrawPanel
 * built with no owner and zero size, plus two scroll bars that it does not place in any container
 * and that have no listeners. writeImage, importXML and exportXML store a request code that run()
 * polls with the same loop as Geno's worker. importXML(File) loads into a new panel and swaps it
 * in, and the remaining methods forward to getDrawPanel().
 */
package com.zaldavan.geno;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollBar;

/**
 * Keeps the panel and scroll bars as plain fields, so it can be used without an applet container.
 */
public class SilentGeno
{
	/**
	 * Not final: importXML(File) assigns a new instance here.
	 */
	private DrawPanel drawPanel;
	JScrollBar verticalScrollBar;
	JScrollBar horizontalScrollBar;
	/**
	 * Thickness subtracted per visible bar in setScrollingMode, where the base width and height
	 * are 0.
	 */
	int scrollBarSize = 20;

	// 0 no scroll bars
	// 1 horz scroll bar
	// 2 vert scroll bar
	// 3 both scroll bars
	int scrollingMode = 0; 
	
	// 0 nothing, 1 write image, 2 import XML, 3 export XML
	volatile int pendingAction = 0;
	
	Thread thread = null;
	/**
	 * Volatile so that run, on whichever thread calls it, sees changes made elsewhere.
	 */
	volatile boolean running = false;
	
	public SilentGeno()
	{
		// No owner and a 0 by 0 size, since no applet exists here to measure.
		drawPanel = new DrawPanel( null, 0, 0);
		
		// Same model as in Geno (value 0, extent 10000, range 0 to 10000), but no listeners are
		// attached, so bar changes do not reach the panel.
		verticalScrollBar = new JScrollBar( JScrollBar.VERTICAL, 0, 10000, 0, 10000 );
		
		horizontalScrollBar = new JScrollBar( JScrollBar.HORIZONTAL, 0, 10000, 0, 10000 );
	}
	
	public void writeImage()
	{
		// Stores request code 1 for run(); a newer request made before the next poll replaces it.
		pendingAction = 1;
	}
	
	public void importXML()
	{
		pendingAction = 2;
	}
	
	public void exportXML()
	{
		pendingAction = 3;
	}
	
	public void run() 
	{
		// Any exception, including an interrupt during sleep, ends the loop without a message.
		try 
		{
			// Polls every 100 ms while running is true; pendingAction goes back to 0 before the
			// dialog opens.
			while ( running ) 
			{
				// Codes outside 1 to 3 are neither acted on nor cleared.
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
	 * Follows Geno's layout with a base width and height of 0; for example, mode 3 with the
	 * default bar size gives the panel bounds (0, 0, -20, -20).
	 */
	public void setScrollingMode( int scrollingMode )
	{
		if ( scrollingMode == 0 )
		{
			drawPanel.setBounds(0, 0, 0, 0 );
			verticalScrollBar.setBounds(0, 0, 0, 0 );
			horizontalScrollBar.setBounds(0, 0, 0, 0 );
		}
		else if ( scrollingMode == 1 )
		{
			// horz scroll bar
			
			drawPanel.setBounds(0, 0, 0, 0 - scrollBarSize );
			verticalScrollBar.setBounds(0, 0, 0, 0 );
			horizontalScrollBar.setBounds(0, 0 - scrollBarSize, 0, scrollBarSize );
		}
		else if ( scrollingMode == 2 )
		{
			// vert scroll bar
			
			drawPanel.setBounds(0, 0, 0 - scrollBarSize, 0 );
			verticalScrollBar.setBounds(0 - scrollBarSize, 0, scrollBarSize, 0 );
			horizontalScrollBar.setBounds(0, 0, 0, 0 );
		}
		else if ( scrollingMode == 3 )
		{
			// both scroll bars
			
			drawPanel.setBounds(0, 0, 0 - scrollBarSize, 0 - scrollBarSize );
			verticalScrollBar.setBounds(0 - scrollBarSize, 0, scrollBarSize, 0 - scrollBarSize );
			horizontalScrollBar.setBounds(0, 0 - scrollBarSize, 0 - scrollBarSize, scrollBarSize );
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
		// Temporary parent frame for the chooser, disposed once the dialog returns.
		JFrame parent = new JFrame();

		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );


		int returnVal = fc.showDialog(parent, "Save");
		parent.dispose();

		// Only cancel skips the work; a chosen directory is dropped further down without a
		// message.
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
				
				// Creates the file if absent; an existing file is kept, which is not an error.
				fc.getSelectedFile().createNewFile();
				
				getDrawPanel().exportXml(file);
			}
			catch (Exception ex)
			{
				// On failure the stack trace is printed and printXml is skipped.
				ex.printStackTrace();
				return;
			}

			getDrawPanel().printXml();
		}
	}

	/**
	 * Only null is refused before the panel writes the XML.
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
	 * Unlike importXML(File), this loads into the current panel instead of replacing it, and no
	 * file is created first.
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
		// The earlier panel and all its data are dropped once the file has loaded. References
		// returned earlier by getDrawPanel still point to the old panel.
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
		
		// The file is loaded into a new panel, which is assigned only after importXml returns, so
		// if that call throws, the field still holds the previous panel.
		DrawPanel panel = new DrawPanel( null, 0, 0);
		panel.importXml( file );
		drawPanel = panel;
	}
	
	/**
	 * Same chooser flow as exportXMLx, ending in exportPng and without printXml.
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
	 * Only null is checked before exportPng.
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
		// The panel builds a fresh StringBuffer on every call.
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

		// The first argument is passed as null.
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
		// Sibling and twin differ only in the flag passed to addSibling: 0 here and 1 in AddTwins.
		getDrawPanel().addSibling( id, 0 );
	}
	
	public void AddTwins( int id )
	{
		getDrawPanel().addSibling( id, 1 );
	}
	
	public void AddParents( int id )
	{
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
		// The category reads the panel's getLineType, while getLineType below reads
		// getLineSubtype.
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
		// The type is written through setLineValue.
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
}
