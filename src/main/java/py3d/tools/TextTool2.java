package py3d.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import game.field.Point2F;
import app.layout.Element;
import app.layout.NoteSet;
import app.layout.TextBox;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.ShapeList;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.TextTemplateEditor;
import app.drill.toolbar.ToolButton;
import py3d.ui.panels.TextBoxPanel;
import py3d.ui.panels.ToolPanel;
import py3d.ui.DockPanel;
import py3d.ui2.PropertyEvent;
import app.ui.tabs.ViewStateEvent;

/**************************************************
 * TextTool2 manages the process of adding textboxes to the stage. For one deck at a time.
 *    
 */

public class TextTool2 extends ToolButton {
	
    private ToolPanel stylePanel = null;          // the tool panel
	private ShapeList undoManager = null;         // works on a single deck at at time	
	private TextBox textItem = null;              // holds the textBox being edited
	private Handle startHandle = null;            // holds handles on textbox used when editing
	private Handle endHandle = null;              //
	private DockPanel editorWindow;               // DockPanel used for the editor window
	private JTextPane textPane = new JTextPane(); // text pane used in the editor window
	private JPanel panel = new JPanel();          // panel used in the editor window
	private int savedIndex;                       // index used to set handles size (to normal)

	/*    ======================================================================================================== 
          handles reference the text box they belong to using their ref1 and ref2 values:
          ref1 = key of the text box, ref2 = which corner (0 or 1).
       ======================================================================================================= */

	public TextTool2() { }

	public TextTool2(TheaterView theater, SplineEditor splineEditor, ProgramStarter starter) {
        super("TextToolV5", 16, theater, splineEditor, starter);
    }

    public void attach(TheaterView theater, SplineEditor splineEditor, ProgramStarter starter) {
        super.attach(theater, splineEditor, starter);
        super.setIconName(starter.getSettings().getImageFile("textTool.png"));
        super.setCaption("Text Tool");
        super.setToolTipText("Text tool.");
        super.setEnabled(true);
        this.editorWindow = theater.getMiscView();
    }

	/***********************************************************************
	 * synchronize the text pane with the text item's style
	 * 
	 */
	private void updateFont() {
		    // Requires a current textItem.
		    this.textPane.setFont(this.textItem.getFont());
	}
	
	/**************************************************
	 * PointerDown called to start making a new text box
	 * 
	 * @param evt
	 */
	private void startText(StageMouseEvent evt) {
		      this.textItem = this.drill.addTextBox(evt.getStagePoint());
	          Handle				textHandle    = this.drill.findOrAdd( evt.getStagePoint(), evt.getViewPoint());
		      textHandle.ref1   = this.textItem.getId();
		      textHandle.ref2  = 0;
		      // The corner takes the handle's point so that box and handle start out in agreement.
		      this.textItem.setCorner(0, textHandle.makePoint(), this.drill.view);
		      this.startHandle = textHandle;
		      this.updateFont();
		      // A new box starts with only corner 0; corner 1 stays null until the next press.
		      this.textPane.setText("");        // we are starting a new text box so clear pane.
	}
	
	/**************** DeSelect editor - hide the component, release the textBox */

	private void hideEditor() {
		 // With no current box, the knots and the editor window are left as they are.
		 if(this.textItem == null) return;
		 this.drill.clearKnots();
		 this.editorWindow.setVisible(false);
		 // The hidden editor is parked off-screen as well as made invisible; saveText, activate
		 // and deactivate do the same.
		 this.editorWindow.setLocation(-2000,  -2000);
		 this.startHandle   = null;
		 this.endHandle     = null;
		 this.textItem      = null;
		 this.updateButtons();
	}
	
	/**************** Select editor - load the text box with the given key */
	
	private void loadItem(int itemKey) {
         // Saves the current box first, because loading replaces textItem. saveText also nulls
         // textItem and hides the editor.
         if(this.textItem != null) saveText();
		 // Keys are handled as short; the int key is narrowed to look up the box.
		 this.textItem = (TextBox) this.drill.findElementById(new Integer(itemKey).shortValue());
         for(int i=0; i < this.drill.count(); i++) {
       	 Handle handle = this.drill.getPoint(i);
       	 // Only type-1 handles carrying this key are taken: ref2 0 becomes the start handle, any
       	 // other value the end handle.
       	 if(! handle.hasType(1)) continue;
       	 if(handle.ref1 != itemKey) continue;
       	 if(handle.ref2 == 0) {
       		 this.startHandle = handle;
       		 continue;
       	 }
       	 this.endHandle = handle;
         }
           
          // The panel's flags carry the box's style: framed in symbols, transparent in labels.
          this.stylePanel.setSymbolsShown(this.textItem.framed);
          this.stylePanel.setLabelsShown(this.textItem.transparent);
          this.stylePanel.setEditable(this.textItem.serif);
		  this.stylePanel.setDisplay(false,  0);
		  this.updateOutline(null);
		  this.updateFont();
		  this.textPane.setText( this.textItem.getText() );
		  this.positionEditor();
		  this.updateButtons();
	}
	
    /*************************************************************************************************************
     * save text from the JTextPane into the TextBox.
     */

    private void saveText() {
    	    if(this.textItem == null) return; // just return
            try {
            	 Document doc                 = this.textPane.getDocument();
                 // The range 0..getLength() is always valid, so the ignored exception is not
                 // expected. The style flags below are copied either way.
                 StringBuffer                  buff = new StringBuffer( doc.getText( 0, doc.getLength() ));
                 this.textItem.setText( buff.toString());
            }
            catch ( BadLocationException ble ) { }
            this.textItem.framed      = this.stylePanel.isSymbolsShown();
            this.textItem.transparent = this.stylePanel.isLabelsShown();
            this.textItem.serif       = this.stylePanel.isPathsShown();
            // Clearing textItem makes any further saveText call a no-op until a box is loaded or
            // started again.
            this.textItem    = null;                   // have saved the text
            this.editorWindow.setVisible(false);     // hide the editor - position it off page.
            this.editorWindow.setLocation(-2000,  -2000); 
    }
    
	/**********************************************************************************************************************
    remove all handles of the indicated item

    */

	private void removeHandles(int itemKey) {
		// Walks backwards so that removing a handle does not shift the indices still to be
		// visited. Every handle whose ref1 equals the key is removed, whatever its type.
		for(int i = this.drill.count() - 1; i >= 0; i--) {
        Handle handle = this.drill.getPoint(i);
        if(handle.ref1 != itemKey) continue;
        this.drill.removePoint(handle);
    } 
  }

	// link the corner handles of every text box to their box
	private void linkHandles() { 
		   // Rebuilds ref1/ref2 on every handle at a text box corner. findHandleAt and loadItem
		   // depend on these refs. Elements of kind 2 are cast to TextBox.
		   int itemCount = this.drill.constraintCount();
		   for(int i = 0; i < itemCount; i++) {
			Element item = this.drill.getElement(i);
			if(! item.isType(2)) continue;
			TextBox text = (TextBox) item;
			for(int n = 0; n < 2; n++) {
				if(text.corners[n] == null) continue;
				Handle handle = this.drill.findOrAddAt(text.corners[n]);
			    handle.ref1           = item.getId();
			    handle.ref2 = n;
			}
		}
	}
	
	/*************** delete the current text box and its handles */

	private void deleteText() {
		 // textItem is still needed for its key while the handles are removed. hideEditor comes
		 // last because it nulls textItem.
		 if(this.textItem == null) return;
         // The box is also recorded as deleted, so cancelIfActive drops it from the stored
         // count.
         this.undoManager.addElement(this.textItem);
		 this.drill.removeElement((Element) this.textItem);
		 this.removeHandles(this.textItem.getId());
		 this.hideEditor();
	}
  
	/**********************************************************************************************************************
	   mark out an overlap box with 5 points
	   **************************************************************************************************************/
	
	private void updateOutline(Point2F pnt) {
		if(this.textItem == null) return;
		this.drill.clearKnots();
		if(this.textItem.corners[1] == null) {
		   // Five knots close the rectangle by repeating the first corner. Corners (0,0) and (4,2)
		   // give (0,0), (0,2), (4,2), (4,0), (0,0).
		   this.drill.addKnot( this.textItem.corners[0] );
		   // While the second corner is unset, the pointer point stands in for it, so pnt must not
		   // be null here. Callers pass null only when both corners are set.
		   this.drill.addKnot( new Point2F( this.textItem.corners[0].x, pnt.y));
		   this.drill.addKnot( pnt);
		   this.drill.addKnot( new Point2F( pnt.x, this.textItem.corners[0].y));
		   this.drill.addKnot( this.textItem.corners[0]);
		}
		else {
  		   this.drill.addKnot( this.textItem.corners[0] );
		   this.drill.addKnot( new Point2F( this.textItem.corners[0].x, this.textItem.corners[1].y));
		   this.drill.addKnot( this.textItem.corners[1] );
		   this.drill.addKnot( new Point2F( this.textItem.corners[1].x, this.textItem.corners[0].y));
		   this.drill.addKnot( this.textItem.corners[0]);
		}
	}
	/**************************************************************************************************************
	 * display editor and text for current box; box has been selected
	 */

	private void positionEditor() {
		
		int originX = Math.min(this.startHandle.getCenter().x, this.endHandle.getCenter().x);
		int originY = Math.min(this.startHandle.getCenter().y, this.endHandle.getCenter().y);		
		this.editorWindow.setLocation(originX + 4, originY + 18);
		// Width is |end.x - start.x - 1|. Start x 10 and end x 50 give 39; if the ends are
		// swapped, 10 - 50 - 1 gives 41. Both handles must be set before this is called.
		this.editorWindow.setSize( Math.abs(this.endHandle.getCenter().x - this.startHandle.getCenter().x - 1),
				Math.abs(this.endHandle.getCenter().y - this.startHandle.getCenter().y) );
		this.editorWindow.setVisible(true);
		this.textPane.requestFocus();
	}
	
    /**************************************************************************************************************
        move text box to avoid overlapping another box whose start corner lies near this box's start corner
     */
    
    private TextBox nudgeOverlaps(TextBox currbox) {
     
      boolean overlaps = false;
      Point2F pnt = currbox.corners[0];
      for(int i=0; i < this.drill.count(); i++) {
            Handle hndl = this.drill.getPoint(i);
            if(! hndl.isNear(pnt)) continue;  // for all handles near insertion point of this new box.....
            if(hndl.getType() != 1) continue;  // have another box there?
            if(hndl.ref2 != 0) continue;                 // only the start corner of the other box
            currbox.corners[0] = currbox.corners[0].translated(-1.5f, 1.5f);  // shift both corners of the current box
            currbox.corners[1] = currbox.corners[1].translated(-1.5f, 1.5f);
            currbox.updatePoints( this.drill.view );
            overlaps = true;
      }
      if(! overlaps) return currbox;
      // Recurses until a whole pass finds no start corner near corner 0. Each matching handle in a
      // pass shifts both corners by (-1.5, 1.5), so two stacked boxes move the copy by (-3, 3) in
      // one pass. Both corners must be set before this is called.
      return this.nudgeOverlaps(currbox); // repeat until no overlap remains
   }	

    /**************************************************************************************************************
	 *    ======================================================================================================== 
	 * 1. replace all tags in the textArea with the current ordinal, note text.
	 * 
	 */

	private void replaceTag(String oldTag, String newText, boolean displayZeros) {
	 try {
		 Document             doc  = this.textPane.getDocument();
		 StringBuffer       buff   = new StringBuffer( doc.getText( 0, doc.getLength() ));
		 int                 first = buff.indexOf( oldTag);
		 int                  last = first + oldTag.length();
		 if(first == -1) return;                       // no more tags
		                 buff.replace( first, last, newText);         // swap in the notetext for the markup
		                 this.textPane.setText( buff.toString());
		                 // Each call replaces only the first occurrence, then re-reads the pane
		                 // and recurses. A template with k copies of a tag costs k rewrites of the
		                 // pane and k+1 calls.
		                 replaceTag(oldTag, newText, displayZeros);
		 }
		 catch ( BadLocationException ble ) {	 }
    }


	/**************************************************************************************************************
	 * fillTags from the current noteSet to autoPopulate the template
	 * 
	 */

    private void fillTags() {
	     // <count> is filled even when the deck has no note set; the remaining tags are filled
	     // only when one exists.
	     this.replaceTag("<count>",     String.valueOf(this.position), true);
	     
	          NoteSet noteSet = this.drill.getNote(this.position);
	          if(noteSet == null) return;
	          this.replaceTag("<title>",     noteSet.getTitle(), true);
	     	  this.replaceTag("<page>",      noteSet.format(true), true);   
	     	  this.replaceTag("<measures>",  noteSet.getMeasures(), true);
	     	  this.replaceTag("<transition>",String.valueOf(noteSet.getTransition()), true);
	     	  this.replaceTag("<note 1>",    noteSet.getNote(1),false);
	     	  this.replaceTag("<note 2>",    noteSet.getNote(2),false);
	     	  this.replaceTag("<note 3>",    noteSet.getNote(3),false);
	     	  this.replaceTag("<note 4>",    noteSet.getNote(4),false);
	     	  this.replaceTag("<note 5>",    noteSet.getNote(5),false);
	 }

    /*************************************************************************************************************
	 * add a copy of the template box to the deck, fill in its tags and show the editor over it.
	*/
	
	private void useTemplate(TextBox templateItem) {
		 if(this.textItem != null && this.textItem.corners[1] != null) saveText();   // finish the current box
	    	 // The copy is nudged before addElement, because addElement assigns the key. The
	    	 // corner handles can only be linked to the box once that key exists.
	    	 this.textItem      = nudgeOverlaps( new TextBox(templateItem));                 // copy the template; check for overlap
   		 this.textItem      = this.drill.copyTextBox(this.textItem);         // now assign items key value
		 Handle start       = this.drill.findOrAddAt( this.textItem.corners[0] );  // find the corner handle
		 start.ref1         = this.textItem.getId();       	  // connect corner to this textbox
		 start.ref2         = 0;
  		 this.textItem.setCorner(0, start.makePoint(), this.drill.view);          // updates corner points
 		 this.startHandle   = start;
 		 Handle end       = this.drill.findOrAddAt( this.textItem.corners[1] );    
		 end.ref1         = this.textItem.getId();
		 end.ref2         = 1;
	     this.textItem.setCorner(1, end.makePoint(), this.drill.view);          // updates corner points
		 this.endHandle   = end;
         this.updateFont();
		 // The template text must be in the pane before fillTags, because fillTags edits the pane,
		 // not the box.
		 this.textPane.setText(templateItem.getText());
		 this.fillTags();

		 this.positionEditor();
		 this.updateButtons();
	}

	// ===============================================================================================
	// find the start handle of the box that contains the point

	private Handle findHandleAt(Point nearPoint) {
	  for(int i = 0; i < this.drill.count(); i++) {
	     Handle handleLeft  = this.drill.getPoint(i);
	     if(handleLeft.ref2 != 0) continue;
	     for(int n = 0; n < this.drill.count(); n++) {
	        Handle handleRight  = this.drill.getPoint(n);
	        if(handleRight.ref2               != 1) continue;  	 
	        if(handleRight.ref1               != handleLeft.ref1) continue;  // not the same box
	        Point leftCorner  = handleLeft.getCenter();
	        Point rightCorner = handleRight.getCenter();
		if(nearPoint.x < leftCorner.x) continue;
		if(nearPoint.x > rightCorner.x) continue; 
		if(nearPoint.y < leftCorner.y) continue;
		if(nearPoint.y > rightCorner.y) continue;
		return handleLeft;
	     }
	  }
	  return null;
	}
	
	/**************************************************************************************************************
	 * 1. insert the given note line of the current noteSet at the caret.
	 */

	private void importNote(int lineNumber) {
		NoteSet noteSet = this.drill.getNote(this.position);
		if(noteSet == null) return;
		String insText = noteSet.getNote(lineNumber);
		// Null or empty notes insert nothing.
		if(insText == null) return;
		if(insText.length() == 0) return;
		try {
	        	Document        document = this.textPane.getDocument();
	                StringBuffer      buff = new StringBuffer( document.getText( 0, document.getLength() ));
	                // The caret ends up after the inserted text; caret 4 plus "abc" gives 7.
	                int                 at = this.textPane.getCaretPosition();
	                buff.insert(at, insText); 
	                this.textPane.setText(buff.toString());
	                this.textPane.setCaretPosition(at + insText.length());
	        }
	        catch ( BadLocationException ble ) {	 }
	}		
	
	
	/**************************************************************************************************
	========================================================================================
        	1. enable a note button only if its note has text and a box is being edited
        
        */
     
	private void updateButtonState(int buttonNumber) {
		String insText = null;
		NoteSet noteSet = this.drill.getNote(this.position);
		if(noteSet != null) insText = noteSet.getNote(buttonNumber);
		if(insText == null) {
			this.stylePanel.setDisplay(false,  buttonNumber);
			return;
		}
		// Whitespace-only notes count as empty.
		if(insText.trim().length() == 0) {
			this.stylePanel.setDisplay(false,  buttonNumber);
			return;
		}
		if(this.textItem == null) {
			this.stylePanel.setDisplay(false,  buttonNumber);
			return;
		}
		this.stylePanel.setDisplay(true,  buttonNumber);
	}

	/**************************************************************************************************
	========================================================================================
        	1. refresh all note buttons
        
        */
     
	private void updateButtons() {
		// Refreshes buttons 0 to 5.
		for(int i=0; i < 6; i++) this.updateButtonState(i);
	}
	
    /*************************************************************************************************************
	 * draw the current box in red
	 */

	public void onSelectionAdded(SelectionEvent info) {
		    if(! this.isActive()) return;
            // The color is set before the draw so the current box appears red; nothing is drawn
            // while the tool is inactive.
            info.getGraphics().setColor(Color.red);
            if(this.textItem != null) this.textItem.draw( info.getGraphics(), this.drill.view);
	}
	
  /*************************************************************************************************************
	 * 1. start a new box, complete the current one, or select the box under the cursor
	 * 
	 */

    public void onPointerPressed(StageMouseEvent evt) {
 	   super.onPointerPressed(evt);
  	   if(evt.isConsumed()) return;                                                    // event already handled
  	   Handle selectedHandle = this.findHandleAt(evt.getPoint());   // start handle of the box under the cursor

	   if(this.startHandle != null && this.endHandle != null && selectedHandle != null) {
		   // When a box is being edited and another box is hit, nothing happens if the current
		   // start and end handles carry different keys.
		   if(this.startHandle.ref1 != this.endHandle.ref1) {                          // start and end belong to different boxes
 		       return;
  	   }}
  	   boolean hasFound = (selectedHandle != null );
       if(hasFound ) this.activeTool = selectedHandle;
       
          // If nothing is hit and no handle is active, a complete box is saved first; saveText
          // nulls textItem, so a new box is then started. Otherwise the press sets the second
          // corner of the box being drawn.
          if(! this.hasActiveEntity() && ! hasFound) {                         // not inserting into an existing item.
        	    if(this.textItem != null && this.textItem.corners[1] != null) {  // do we have a valid current box?
        		      this.saveText();                                         // have completed this item
		    }
           if(this.textItem == null) {
        	  this.startText(evt);
          } else {
        	  if(this.textItem.corners[1] != null) return;
		      Handle handle      = this.drill.findOrAdd( evt.getStagePoint(), evt.getViewPoint());
		      handle.ref1        = this.textItem.getId();
	 		  handle.ref2 = 1;
		      this.textItem.setCorner(1, handle.makePoint(), this.drill.view);
    	      this.endHandle     = handle;
       	      this.positionEditor();
     		  this.updateButtons();
       }} else {
            // A hit on a box that is already current is ignored; any other hit saves the current
            // box and loads the hit one.
            if(this.textItem != null) {
        	    if(this.textItem.getId() == this.activeTool.ref1) return;    // trying to reselect the current item, is the current selected item
        	    this.loadItem(this.activeTool.ref1);         // clear the selection and select another
        }
            else this.loadItem(this.activeTool.ref1);
 }}
                
/*************************************************************************************************************
 * 1. while the second corner is not yet set, the outline follows the pointer
 * 
 */

 public void onPointerEvent(StageMouseEvent evt) {
    if(this.textItem == null) return;
    // Once both corners are set, pointer movement no longer changes the outline.
    if(this.textItem.corners[1] != null) return;    
    this.updateOutline(evt.getStagePoint());
    }
     
 
	/*************************************************************************************************************
	 * 1. drag a corner of the current box
	 */
	public void onPointerDrag(StageMouseEvent evt) {
		  super.onPointerDrag(evt);
		
		  if(! this.hasActiveEntity())  return;                             // have a handle
          // ref2 of the active handle picks which corner, 0 or 1, follows the pointer.
          this.textItem.setCorner(this.activeTool.ref2, evt.getStagePoint(), this.drill.view);   // reposition a corner, make the new point
		
		 // Moving corner 0 also moves corner 1 and its handle by the same offset, so the box keeps
		 // its size.
		 if(this.activeTool.ref2 == 0) {                         // trying to move the origin point, drag the other point too
     		Point2F offset = this.activeTool.getOriginInView();             //  how far has the handle shifted            
            if(this.textItem.corners[1] != null) {                          
  		       this.textItem.corners[1].x  += offset.x;                      
  		       this.textItem.corners[1].y  += offset.y;
 		    }
   	        this.endHandle.addPoint(offset);
		    }
          this.updateOutline(evt.getStagePoint());
		  this.positionEditor();
  }
	
	/*************************************************************************************************************
	 * 1. normalize the corners so that the start handle is the top left one
	 */

	public void onPointerRelease(StageMouseEvent evtPoint) {
		
		 if(this.textItem != null && this.textItem.corners[1] != null) {
	        Point2F p1          = this.startHandle.makePoint();
		 Point2F p2             = this.endHandle.makePoint();
		 
       // Normalizes the corners so the start handle always holds the smaller x and y and the end
       // handle the larger. For example p1 (8,2) and p2 (3,6) give start (3,2) and end (8,6).
       // findHandleAt depends on this when it tests containment.
       this.startHandle.attachTo( new Point2F(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y)));
       this.endHandle.attachTo( new Point2F(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y)));
       this.startHandle.ref2 = 0;
       this.endHandle.ref2     = 1;
       this.textItem.setCorner(0, this.startHandle, this.drill.view);
	     this.textItem.setCorner(1, this.endHandle, this.drill.view);
	     this.updateOutline(null);
	 }
 	super.onPointerRelease(evtPoint);
}

	/*************************************************************************************************************
	 * 1. user has changed deck number, abort the tool
	 */

    public void onPositionChanged(ViewStateEvent info) { super.onPositionChanged(info); this.abort();  }
 

/*************************************************************************************************************
 * called to notify the active tool that a state change has occurred
 */

 public void onStateChanged(PropertyEvent info) {
	    super.onStateChanged(info);
		if(info.getName() == "Use Template")         this.useTemplate((TextBox) info.getValue());
        if(info.getName() == "Edit Template List")  {
               // Saving and reloading the current box puts its latest text into the box before the
               // dialog reads it. Without a current box, the key stays -1 and the dialog gets
               // null.
               short itemKey = -1;
        	       if(this.textItem != null) {
        	           itemKey = this.textItem.getId();
        		   this.saveText();
        		   this.loadItem(itemKey);
        	       }
        	     // The template commands run before the null check below, so they work with no box
        	     // selected.
        	     TextTemplateEditor dialog = new TextTemplateEditor(this.toolManager, this.textItem);
                   dialog.setVisible(true);
                   if(dialog.isModified()) {
                	   this.textPane.setText(dialog.getText());
                	   this.fillTags();
                	  }
                   this.stylePanel.refresh();

        }
        // this code can be active only when the current entity is something
        if(this.textItem == null) return;
        // After deleting, listeners are told that nothing is selected.
        if(info.getName() == "Delete") { this.deleteText(); this.drill.notifyVoid(); }
   	    if(info.getName() == "Serif") {
   		   this.textItem.serif = this.stylePanel.isPathsShown();
      	   this.updateFont();
   	    }
    	if(info.getName() == "Font Up") {
    		    // Font size is clamped to 4..32; Font Up at 32 leaves it at 32.
    		    this.textItem.fontSize = Math.min(this.textItem.fontSize + 1,  32);     
      	        this.updateFont();                                    // update the textPane
      	        }
    	if(info.getName() == "Font Down") {
			this.textItem.fontSize = Math.max(this.textItem.fontSize - 1,  4);
       	       this.updateFont();
   	    }
     	if(info.getName() == "Import Notes") this.importNote( info.getCount() );
 }

 /********************************************************************************
 1. clear UserInterface, mouse listeners, set up the selection panel
 */

public boolean activate() {
	if(! super.activate())  return false;

    // Order matters: the layer is disabled while the tool runs, the handles are relinked, and an
    // list of the boxes deleted meanwhile is started for cancelIfActive.
    this.toolManager.getPageCache().clear();

    this.stylePanel = new TextBoxPanel(this.view);

    this.drill.setLocked(true);
    this.drill.setConstraintsVisible(true);
    this.drill.setLocked(true);
    this.drill.copyPropertiesOf(this.position, 2);
    this.drill.setPropertyFlag(this.position, 2, false);
    this.linkHandles();
    this.textItem = null;
 	this.undoManager = new ShapeList(this.drill);
 
 	this.panel.setLayout(new BorderLayout());
    this.panel.setBackground( Color.white );
    this.panel.add(this.textPane, BorderLayout.CENTER);   
    // The window's handle style is kept here and restored in deactivate; handle size is 0 while
    // the editor is in use.
    this.savedIndex = this.editorWindow.getHandleStyle();
    this.editorWindow.setVisible(false);
    this.editorWindow.setLocation(-2000, -2000);
    this.editorWindow.setHandleSize(0);
    this.editorWindow.setCenterPanel( this.panel );
    this.startHandle = null;
    this.endHandle = null;
    this.updateButtons();

    this.showPanel(this.stylePanel,"Text Tool Control Panel");	
    
    this.attachListeners(false);
    return true;
}	

  public void deactivate() {
			
    // Re-enables the layer disabled in activate and restores the saved handle size.
    this.drill.setPropertyFlag(this.position, 2, true);
  	this.hidePanel();
    this.editorWindow.setVisible(false);
    this.editorWindow.setLocation(-2000, -2000);
    this.editorWindow.setHandleSize(this.savedIndex);
    this.editorWindow.setCenterPanel(null);
 	super.deactivate();
  }

  /**************************************************************************
  if active, save the current text and the layer, and drop from it the boxes deleted meanwhile.
 */

@Override
public void cancelIfActive() { 
 	   if(this.isActive()) {
   	     // The current box is saved first, then the layer; the boxes deleted since activate are
   	     // dropped from the stored count.
   	     this.saveText();
         this.drill.saveConstraints(this.position);
 		 this.drill.applyProperties(this.position, this.undoManager);
 	   }
 	   super.cancelIfActive();
}

}
