/*
 * Plots one integer per index (one count per page in the analyzers shown) as a line graph. It
 * reruns a subclass's analysis on a background thread and lets the mouse scrub and play the track
 * from the plot. Path events and the warning checkbox call startAnalysis, which starts a thread
 * that runs analyze(). The subclass hands its counts back through setStrides, and paint draws them
 * over axes, the selected range and note grid lines. Tab events from the track update the range,
 * cursor and selection kind that paint reads. Mouse presses either resize the frame through the
 * resize label or move the track position, which release restores. The thread field, guarded by
 * the object lock in startAnalysis and run, allows one analysis thread at a time and folds extra
 * requests into a single rerun.
 */
package py3d.analysis;

import app.layout.DrillDocument;
import app.layout.NoteSet;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import app.layout.SheetModel;
import app.theater.TheaterView;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.TrackView;
import app.ui.tabs.ViewStateEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.ui.DockPanel;
import py3d.ui.HelperButton;
import py3d.ui.TitleBar;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

//***************************************************************************
//***************************************************************************
//***************************************************************************
public class AbstractAnalyzer extends DockPanel implements java.lang.Runnable
//***************************************************************************
//***************************************************************************
//***************************************************************************
{
   /**
    * One plotted value; setStrides takes a Vector of these, indexed by the position drawn along
    * the x axis.
    */
   class StrideCount
   {
      int count=0;
      public StrideCount (int n)
         { count=n; }

   } //class StrideCount

   // Centimeters per inch
   static final float    CM_PER_INCH=2.54f;

   /**
    * Host window; it starts null and is not set here. onDoubleClick does nothing while it is null,
    * and resize drags read and set its size.
    */
   AnalyzerFrame    frame=null;
   ProgramStarter   starter;
   DrillDocument    document;
   SplineEditor     editor;
   TheaterView      view;
   TrackView        track;

   /**
    * The running analysis thread, or null when idle; written under the object lock by
    * startAnalysis and at the end of run.
    */
   private Thread      thread=null;
   /**
    * Set when startAnalysis is called while a run is active; run checks it once after analyze
    * returns and starts exactly one more run.
    */
   private boolean     analysisFailed=false;

   private final Font  smallFont = new Font("Tahoma", Font.PLAIN, 9);
   private final Font  labelFont = new Font("Tahoma", Font.PLAIN, 11);

   private final JPanel     panel        = new JPanel();
   private final JButton    toolButton   = new JButton();
   private final JCheckBox  warningCheckBox    = new JCheckBox();

   private final JLabel     titleLabel      = new JLabel();
   private final JLabel     riskLabel   = new JLabel();
   private final JLabel     resizeLabel = new JLabel();

   private HelperButton  helperButton;

   private ImageIcon    playIcon;
   private ImageIcon    stopIcon;

   private boolean      markerVisible = false;
   /**
    * Size comes from the play icon; drawPlayhead moves it on each paint, so onPress hit-tests the
    * playhead where it was last drawn.
    */
   private Rectangle    iconBounds    = new Rectangle();
   private boolean      pressedOnIcon = false;

   /**
    * One StrideCount per index; setStrides replaces the whole Vector rather than editing it.
    */
   private Vector       strides       = new Vector();         //Vector of StrideCount
   /**
    * -1 means unset; drawRange draws nothing until both ends come from a tab close event.
    */
   int               rangeStart    = -1;
   int               rangeEnd      = -1;
   int               cursorIndex   = -1;
   /**
    * Largest count, cached by setStrides so strideToY can scale; 0 makes every point sit on the
    * plot bottom.
    */
   int               maxStride;

   private Color        rangeColor    = new Color(253,198,157);

   /**
    * Track position saved on each non-resize press and restored on release unless the play icon
    * was pressed.
    */
   int     savedPosition = -1;
   private int             hoverIndex  = -1;
   /**
    * Last kind reported by a tab open event; KIND_END switches the status line off and the red
    * cursor line on, and KIND_START with a pending restore triggers stopPlayback.
    */
   private int             selectionKind     = -1;
   /**
    * savedVoid and savedG hold the All and Loop button states from before startPlayback;
    * restoreNeeded stays true until stopPlayback puts them back.
    */
   boolean              savedVoid;
   boolean              savedG;
   boolean              restoreNeeded=false;
   /**
    * Height before the panel was shaded down to 18 pixels; 0 until the first shade.
    */
   private int             savedHeight = 0;

   final int       defaultWidth  = 600;
   final int       defaultHeight = 200;

   Point            origin        = new Point(0,0);
   /**
    * With the default 600x200 size these margins leave a 566x123 plot (600-19-15 and 200-37-40).
    */
   private Insets         margins       = new Insets(37,19,40,15);      //  top,left,bottom,right
   private Dimension      plotSize      = new Dimension(defaultWidth-margins.left-margins.right,
                           defaultHeight-margins.top-margins.bottom);      //  width,height
   /**
    * Despite the Insets type, these are absolute edges: top 37, left 19, bottom 160, right 585 at
    * the default size.
    */
   private Insets         plotBounds    = new Insets(margins.top,margins.left,
                           margins.top+plotSize.height,margins.left+plotSize.width);

   /**
    * Non-null only during a resize drag; onDrag and onRelease branch on it before doing any track
    * work.
    */
   private Point          dragStart     = null;
   private Dimension      dragSize      = null;
   private boolean        analyzing     = false;
   /**
    * Index under the last press; onDrag compares the current index with it to pick the drag
    * direction.
    */
   private int            pressIndex    = -1;

   private MouseAdapter      mouseListener;
   private MouseAdapter      mouseMotionListener;
   private PageEventListener  pageEventListener;
   private PageTabAdapter  pageTabListener;

//---------------------------------------------------------------------------
   public AbstractAnalyzer()
   {
      try
      {
         initUi();
         resizeComponents(new Dimension(defaultWidth,defaultHeight));

      } catch (Exception e) { e.printStackTrace(); }

   } //constructor
//---------------------------------------------------------------------------
   public AbstractAnalyzer (String            key,
                            AnalyzerManager   manager)
   {
      // All fields below depend on the manager; failures are printed and leave the panel partly
      // built.
      super(key,DockPanel.visibleByDefault,manager.starter);
      try
      {
         view     =manager.owner;
         starter  =manager.starter;
         editor   =manager.editor;
         document =manager.drill;
         track    =view.getToolPanel();

         playIcon=new ImageIcon(starter.getSettings().getImageFile("circlePlay.png"));
         stopIcon=new ImageIcon(starter.getSettings().getImageFile("circleStop.png"));
         toolButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("toolBarTabButton.png")));
         riskLabel.setIcon(new ImageIcon(starter.getSettings().getImageFile("atRisk.png")));
         resizeLabel.setIcon(new ImageIcon(starter.getSettings().getImageFile("resizeTab.png")));
         panel.setBackground(starter.getDialogs().getBaseColor());
         iconBounds.setSize(playIcon.getIconWidth(),playIcon.getIconHeight());
         helperButton=new HelperButton(starter.getSettings().getImagesPath());

         // Runs after helperButton and the icons exist, because initUi configures helperButton.
         initUi();
         resizeComponents(new Dimension(defaultWidth,defaultHeight));
         // Added last, after the fields the handlers use are set.
         addListeners();

      } catch (Exception e) { e.printStackTrace(); }

   } //constructor
//---------------------------------------------------------------------------
   public void stopAnalysis()
   {
      // Clearing the field does not interrupt a running thread; analyze runs to its end, but a
      // later startAnalysis may start a second thread meanwhile.
      thread=null;
                                            // Stop listening to user activity.
      removeListeners();
   }
//---------------------------------------------------------------------------
   private void initUi() throws Exception
   {
      setSize(new Dimension(defaultWidth,defaultHeight));
      setHandlePosition(TitleBar.HORIZONTAL);
      setHandleText("Untitled");
      setHandleEnabled(true);                      //show handle
      setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

      titleLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11));
      riskLabel.setBounds(2,30,20,120);
      resizeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));


      warningCheckBox.setText("Show Warning Sign on Performers At Risk");
      warningCheckBox.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 9));
      warningCheckBox.setCursor(Cursor.getDefaultCursor());
      warningCheckBox.setFocusable(false);
      warningCheckBox.setFocusPainted(false);
      // Toggling the checkbox reruns the analysis, since subclasses read isWarningShown to decide
      // whether to mark cells.
      warningCheckBox.addActionListener(new java.awt.event.ActionListener()
         {
            public void actionPerformed(ActionEvent e)
               { startAnalysis(); }
         }); //actionListener

      helperButton.setCursor(Cursor.getDefaultCursor());
      helperButton.setFocusable(false);
      helperButton.addMouseListener(new java.awt.event.MouseAdapter()
         {
            public void mouseClicked(java.awt.event.MouseEvent e)
               { onTitleClick(); } //onTitleClick
         }); //mouseListener

      toolButton.setFocusPainted(false);
      toolButton.setFocusable(false);
      toolButton.setCursor(Cursor.getDefaultCursor());
      toolButton.addActionListener(new java.awt.event.ActionListener()
         {
            public void actionPerformed(ActionEvent e)
               { openSettings(); }
         }); //addActionListener

      // No layout manager: every child gets its bounds from resizeComponents, so a new child needs
      // bounds set there.
      panel.setLayout(null);
      panel.setOpaque(false);                      //so panColor shows under
      panel.add(resizeLabel);
      panel.add(titleLabel);
      panel.add(toolButton);
      panel.add(warningCheckBox);
      panel.add(riskLabel);
      panel.add(helperButton);

      setCenterPanel(panel);                       //Attach panel

   } //initUi
//---------------------------------------------------------------------------
   private void removeListeners()
   {
      // Undoes the four registrations made in addListeners.
      removeMouseListener(mouseListener);
      removeMouseMotionListener(mouseMotionListener);

      document.removePageEventListener(pageEventListener);  //stop receiving page events
      track.removePageListener(pageTabListener);           //stop receiving tab page events
   }
//---------------------------------------------------------------------------
   private void addListeners()
   {
                                     // Mouse input
      mouseListener = new MouseAdapter()
         {
            public void mousePressed(MouseEvent e)
               { onPress(e); }
            public void mouseReleased(MouseEvent e)
               { onRelease(e); }
            public void mouseEntered(MouseEvent e)
               { onEnter(e); }
            public void mouseExited(MouseEvent e)
               { onExit(e); }
         }; //mouseListener

      mouseMotionListener = new MouseAdapter()
         {
            public void mouseMoved(MouseEvent e)
               { onMove(e); }
            public void mouseDragged(MouseEvent e)
               { onDrag(e); }
         }; //mouseMotionListener
                                     //***  Document and track listeners  ***
      pageEventListener  = new PageEventListener()
         {
            // Selecting or changing a path reruns the analysis.
            public void onPathSelected(PathEvent e)
               { startAnalysis(); }
            public void onPathChanged(PathEvent e)
               { startAnalysis(); }
         }; //pageEventListener

      pageTabListener = new PageTabAdapter()
         {
            public void onClose(ViewStateEvent e)
               {
                  // A closed tab supplies the selected range that drawRange shades and
                  // drawPlayhead centres on.
                  rangeStart   = e.getStart();
                  rangeEnd     = e.getEnd();
                  repaint();
               }
            public void onChange(ViewStateEvent e)
               {
                  cursorIndex = e.getStartIndex();
                  repaint();
               }
            public void onOpen(ViewStateEvent e)
               {
                  // The selection kind is read from getWidth of the event.
                  selectionKind = e.getWidth();
                  if (selectionKind==ViewStateEvent.KIND_START && restoreNeeded)
                     { stopPlayback(); }

                  repaint();
               }

         }; //pageTabListener

      addMouseListener(mouseListener);
      addMouseMotionListener(mouseMotionListener);

      document.addPageEventListener(pageEventListener);    //register to receive page events
      track.addPageListener(pageTabListener);              //register to receive PageTab events
   }
//---------------------------------------------------------------------------
   private StrideCount getStride (int index)
      {  return (index<0 | index>=strides.size())?null:(StrideCount)strides.elementAt(index); }

//---------------------------------------------------------------------------
   private int getMaxStride()
   {
      // Returns 0 for an empty Vector.
      int max=0;

      for (int i=0; i<strides.size(); i++)
      {
         StrideCount s=getStride(i);
         max=Math.max(s.count,max);
      }
      return(max);
   } //getMaxStride
//---------------------------------------------------------------------------
   private int indexToX (int index)
   {
      // Maps an index to a column, e.g. 20 strides over a 566-pixel plot puts index 10 at
      // 19+10*566/20 = 302.
      if (strides.size()==0) { return 0; }                       //divide by 0

      return margins.left + index*plotSize.width/strides.size();
   }
//---------------------------------------------------------------------------
   private int strideToY (int count)
   {
      // Leaves 5 pixels of headroom: with height 123 and maxStride 8, a count of 4 gives
      // 160-118*4/8 = 101, and 8 gives 42, five below the top at 37.
      return (maxStride==0)?plotBounds.bottom
         :plotBounds.bottom-(plotSize.height-5)*count/maxStride;
   }
//---------------------------------------------------------------------------
   private int xToIndex (int x)
   {
      // Inverse of indexToX with integer truncation: x=302 with 20 strides gives 283*20/566 = 10;
      // values from 0 through strides.size() pass, any other gives -1.
      int alpha=(x-margins.left)*strides.size()/plotSize.width;
      return (alpha<0 | alpha>strides.size())?-1:alpha;
   }
//---------------------------------------------------------------------------
   private void startPlayback()
   {
      // If the track is already playing, the click only stops it and no button state is saved.
      if (track.getPlayButton().isSelected()) { track.getPlayButton().doClick(); return; }
      restoreNeeded=true;
                                            // Save original states.
      savedVoid = track.getAllButton().isSelected();
      savedG = track.getLoopButton().isSelected();
                                            // Turn off tabs first if Playing.
      if (!savedVoid) { track.getAllButton().doClick(); }
      if (savedG)     { track.getLoopButton().doClick(); }

      track.getPlayButton().doClick();           // Turn on Playing.
   }
//---------------------------------------------------------------------------
   private void stopPlayback()
   {
      // Clicks only the buttons whose state differs from what was saved, so calling it twice
      // changes nothing; the Play button is left as it is.
      restoreNeeded=false;
                                            // Restore tabs.
      if (savedVoid != track.getAllButton().isSelected())
         track.getAllButton().doClick();
      if (savedG != track.getLoopButton().isSelected())
         track.getLoopButton().doClick();
   }
//---------------------------------------------------------------------------
   private boolean isOverIcon (MouseEvent e)
   {
      Point p = e.getPoint();
      Rectangle r = resizeLabel.getBounds();
      // Tests the resize label, not the play icon, with the point shifted by 5 and 20 pixels; a
      // true result starts a resize drag in onPress.
      return r.contains(p.x-5,p.y-20);
   }
//---------------------------------------------------------------------------
   public void run()
   {
      // While true, paint overlays the "analyzing..." text.
      analyzing=true;
      repaint();

      // An exception from analyze is reported only; it does not by itself lead to another run.
      try { analyze(); }
      catch (Exception e)
      {
         System.out.println(getHandleText()+" Analysis failed: "+e.getMessage());
      }

      analyzing=false;
      // Pairs with the synchronized startAnalysis: a request either sees thread non-null and sets
      // the flag before this check, or sees null and starts its own thread.
      synchronized (this)
      {
      thread=null;

      // analysisFailed records requests that arrived while this run was busy; all of them
      // collapse into this single rerun.
      if (analysisFailed)
      {
         analysisFailed=false;
         // Called while holding the lock; Java monitors are reentrant, so this does not block.
         startAnalysis();
      }
      }

      repaint();

   } //run
//---------------------------------------------------------------------------
   private void drawPlayhead (Graphics g)
   {
      // The playhead sits at the middle of the range, e.g. rangeStart 4 and rangeEnd 10 put it at
      // index 7.
      if (rangeStart==rangeEnd) { return; }     // No range to select.

      int x=indexToX((rangeStart+rangeEnd)/2)-playIcon.getIconWidth()/2;
      int y=plotBounds.top + plotSize.height/2  - playIcon.getIconHeight()/2;

      iconBounds.setLocation(x,y);

      // Shows the stop icon while the track's Play button is selected, at the same spot the play
      // icon uses.
      if (track.getPlayButton().isSelected())
         { g.drawImage(stopIcon.getImage(),x,y,this); }
      else
         { g.drawImage(playIcon.getImage(),x,y,this); }
   }
//---------------------------------------------------------------------------
   private void drawGridLines (Graphics g)
   {
      g.setColor(Color.lightGray);
      SheetModel s=document.getTimeline();

      for (int i=0;i<s.size(); i++)
      {
         // One vertical line per timeline note, at the index held in the note's count field.
         int alpha=indexToX(s.getNote(i).count);
         g.drawLine(alpha,plotBounds.top,alpha,plotBounds.bottom);
      } //for

   } //drawGridLines
//---------------------------------------------------------------------------
   private void drawAxes (Graphics g)
   {
      g.setColor(Color.white);
      // Drawn first in paint; the white fill covers anything drawn before it.
      g.fillRect(plotBounds.left,plotBounds.top,plotSize.width,plotSize.height);

      g.setColor(Color.gray);
      g.drawRect(plotBounds.left,plotBounds.top-1,  //draw border
         plotSize.width,plotSize.height+1);

      g.setColor(Color.black);
      // Two black lines one and two pixels outside the left and bottom edges.
      for (int i=1; i<3; i++)                   //3D effect on axes
      {
         g.drawLine(plotBounds.left-i,plotBounds.top,
            plotBounds.left-i,plotBounds.bottom+i);
         g.drawLine(plotBounds.left-i,plotBounds.bottom+i,
            plotBounds.right,plotBounds.bottom+i);
      } //for

      g.setFont(smallFont);
      FontMetrics fm=g.getFontMetrics();
      int         x=0;
      int         y=plotBounds.bottom+15;
      int         leadX=16;
      // 17 labels (i from 0 to 16) spread evenly; with 32 pages, last=31 and i=8 gives 31*8/16 =
      // 15 at the plot centre, truncated by integer division.
      int         last=editor.getPageCount()-1;

      for (int i=0; i<=leadX; i++)
      {
         int p=last*i/leadX;
         x=plotBounds.left+plotSize.width*i/leadX;
         String   label=Integer.toString(p);

         g.drawString(label,x-fm.stringWidth(label)/2,y);
      } //for

   } //drawAxes
//---------------------------------------------------------------------------
   private void drawStatus (Graphics       g)
   {
      // hoverIndex is -1 after the mouse leaves the panel or points outside the plot.
      if (hoverIndex==-1)
         { return; }
      else if (selectionKind!=ViewStateEvent.KIND_END)
      {
         // Skipped in KIND_END mode, where drawRange draws the red cursor line instead.
         g.setColor(Color.pink);                     //draw index line
         int   x=indexToX(hoverIndex);
         g.drawLine(x,plotBounds.top,x,plotBounds.bottom);
      }
      StringBuffer buffer=new StringBuffer("Count: "+hoverIndex);
                                             //notes at this index
      NoteSet ns=document.getTimeline().findNote(hoverIndex);
      if (ns!=null)
      {
         buffer.append("   Set:");
         buffer.append(ns.format(true));
      }

      g.setColor(Color.black);
      g.setFont(labelFont);
      String   s=buffer.toString();

      // Centred when the panel is wider than 575 pixels, otherwise fixed at x=20.
      int      startX=(getWidth()>575)
         ?(getWidth()-g.getFontMetrics().stringWidth(s))/2:20;

      // The baseline is 32 pixels below the plot, inside the 40-pixel bottom margin.
      g.drawString(s,startX,plotBounds.bottom+32);

   } //drawStatus
//---------------------------------------------------------------------------
   private void drawStrideLine (Graphics  g)
   {
      // Gaps appear wherever two neighbouring counts are both zero, so zero runs leave the
      // baseline blank.
      if (strides.isEmpty()) { return; }

      int   lastX=-1;
      int   lastY=0;
      int   lastV=0;

      g.setColor(Color.blue);
      for (int i=0; i<strides.size(); i++)
      {
         StrideCount s=getStride(i);
         // A null element ends the line at that index.
         if (s==null) { return; }

         int   x=indexToX(i);
         int   y=strideToY(s.count);

         // lastX is -1 only for the first point, which has no segment before it.
         if (lastX!=-1 & (lastV!=0 | s.count!=0))  //draw stride line
            { g.drawLine(lastX,lastY,x,y); }

         lastX=x;
         lastY=y;
         lastV=s.count;
      } //for

   } //drawStrideLine
//---------------------------------------------------------------------------
   private void drawAnalyzing (Graphics  g)
   {
      g.setFont(smallFont);
      g.setColor(Color.black);
                                          //draw "analyzing" text
      String   s="analyzing...";
      int      startX=(getWidth()-g.getFontMetrics().stringWidth(s))/2;
      int      y=(plotBounds.top+plotBounds.bottom)/2;

      g.drawString(s,startX,y);

   } //drawAnalyzing
//---------------------------------------------------------------------------
   private void drawRange (Graphics       g)
   {
      // Both ends must be set; min and abs let the range run in either direction, and +1 keeps a
      // one-index range one pixel wide.
      if (rangeStart==-1) { return; }
      if (rangeEnd==-1) { return; }

      g.setColor(rangeColor);
      int      startX=indexToX(rangeStart);     //draw selected region
      int      stopX=indexToX(rangeEnd)+1;

      int      w=Math.abs(startX-stopX);
      g.fillRect(Math.min(startX,stopX),plotBounds.top,w,plotSize.height);

      // The white band under the red line keeps it visible over the shaded range.
      if (cursorIndex==-1 | selectionKind!=ViewStateEvent.KIND_END) { return; }

      g.setColor(Color.white);
      int   alpha=indexToX(cursorIndex);
      g.fillRect(alpha-1,plotBounds.top,3,plotSize.height);
      g.setColor(Color.red);
      g.drawLine(alpha,plotBounds.top,alpha,plotBounds.bottom);

   } //drawRange
//---------------------------------------------------------------------------
   public void paint (Graphics   g)
   {
      // The order matters: the axes' white fill goes first and each later layer draws over the
      // earlier ones.
      super.paint(g);

      drawAxes(g);
      drawRange(g);
      drawGridLines(g);
      drawStrideLine(g);
      drawStatus(g);

      if (markerVisible)   { drawPlayhead(g); }
      if (analyzing)       { drawAnalyzing(g); }

   } //paint
//---------------------------------------------------------------------------
   private void onMove (MouseEvent   e)
   {
      hoverIndex=xToIndex(e.getPoint().x);
      repaint();
   } //onMove
//---------------------------------------------------------------------------
   private void onDrag (MouseEvent   e)
   {
      if (dragStart!=null)
      {
         int   dx=e.getPoint().x-dragStart.x;
         // Only the width follows the drag, never below 345: a 600-wide frame dragged 300 pixels
         // left stays at 345.
         int   width=Math.max(345,dragSize.width+dx);
         Dimension   d=new Dimension(width,dragSize.height);

         frame.setSize(d);
         resizeComponents(d);
      }
      else
      {
         // A drag outside the resize label scrubs: the playhead is hidden and the track follows
         // the mouse.
         markerVisible=false;
                                          //start transition
         if (e.isShiftDown()) { starter.getAuthorization().setPromptEnabled("TransitionOverTabs",true); }

         hoverIndex=xToIndex(e.getPoint().x);
         track.setTrackRange(hoverIndex,0,0);

         // Moving right of the press index, or staying on it, sets the page position; moving left
         // sets the selection.
         if (hoverIndex-pressIndex>=0)
              { track.setPagePosition(hoverIndex,true); }
         else { track.setSelection(hoverIndex); }
      }
   } //onDrag
//---------------------------------------------------------------------------
   final void onRelease (MouseEvent   e)
   {
      if (dragStart!=null)
      {
         dragStart=null;
         // Recomputes the plot from the size the panel actually got.
         resizeToCurrent();
         return;
      }

      pressIndex=-1;
      markerVisible=true;

      // A scrub snaps back to the position saved on press; after a play icon press the track keeps
      // playing from where it is.
      if (!pressedOnIcon)  { track.setPosition(savedPosition); }
      track.resetTrack();
   } //onRelease
//---------------------------------------------------------------------------
   private void onPress (MouseEvent   e)
   {
      Point p = e.getPoint();

      if (isOverIcon(e))                             // Resizing.
      {
         dragStart=p;
         // The frame's size at the start is the base that onDrag adds the drag distance to.
         dragSize=frame.getSize();
                                                     // Make sure Warning Sign is on.
      } else                                         // Playing.
      {
         // doClick fires the checkbox's action, which starts an analysis.
         if (!warningCheckBox.isSelected())  { warningCheckBox.doClick(); }

         savedPosition=track.getPosition();           // Save original state.
         cursorIndex=xToIndex(p.x);
         pressIndex=cursorIndex;                        // to determine direction

         // Hit-tested against iconBounds from the last paint; a press elsewhere also hides the
         // playhead.
         pressedOnIcon = (iconBounds.contains(p));     // Play icon was pressed if this is true.
         markerVisible = pressedOnIcon;             // If pressed outside, don't leave Playhead.

         if (pressedOnIcon)
            { startPlayback(); }                         // play/stop only if icon is clicked
         else                                         // the Playhead also moves to that point upon pressed
         {
            track.setPosition(ViewStateEvent.KIND_END);
            // The page is taken from hoverIndex, the index from the last move event, not from this
            // press.
            track.setPagePosition(hoverIndex,e.isShiftDown());

            if (e.isShiftDown())   //start transition
               { starter.getAuthorization().setPromptEnabled("TransitionOverTabs",true); }
         }
      }

   } //onPress
//---------------------------------------------------------------------------
   final void onEnter (MouseEvent   e)
   { markerVisible=true; repaint(); }
//---------------------------------------------------------------------------
   private void onExit (MouseEvent  e)
   { markerVisible=false; hoverIndex=-1; repaint(); }
//---------------------------------------------------------------------------
   float cmToYards (float cm)
   {
      float   inches=cm/CM_PER_INCH;
      // 36 inches per yard: 91.44 cm gives 36 inches, or 1 yard.
      return(inches/36.0f);
   }
//---------------------------------------------------------------------------
   boolean isWarningShown()
      { return warningCheckBox.isSelected(); }
//---------------------------------------------------------------------------
   void clearWarning()
   {
      // setSelected fires no action event, so this does not start a new analysis.
      warningCheckBox.setSelected(false);
   }
//---------------------------------------------------------------------------
   void addWarningListener (ActionListener   l)
      { warningCheckBox.addActionListener(l); }
//---------------------------------------------------------------------------
   void analyze() throws Exception
      { }                             // overridden by subclasses
//---------------------------------------------------------------------------
   synchronized void startAnalysis()
   {
      // A busy run absorbs the request; run starts one rerun for however many arrived.
      if (thread!=null)
         { analysisFailed=true; return; }

      Thread   thread=new Thread(this);     //a new analysis thread
      // Named after the handle text, which carries the "Virtual Clinic - " prefix.
      thread.setName(getHandleText());
      // Kept before start: a short run clears the field when it ends.
      this.thread=thread;

      thread.start();
   } //startAnalysis
//---------------------------------------------------------------------------
   void setToolButtonVisible (boolean  visible)
      { toolButton.setVisible(visible); }
//---------------------------------------------------------------------------
   void openSettings()
      { }                          //overridden by subclasses
//---------------------------------------------------------------------------
   void onTitleClick()
      { }                          //overridden by subclasses
//---------------------------------------------------------------------------
   void setStrides (Vector v)
   {
      strides=v;
      // Recomputed on every replacement so strideToY scales to the new data.
      maxStride=getMaxStride();
   }
//---------------------------------------------------------------------------
   void reloadSettings()
      { }                          //overridden by subclasses
//---------------------------------------------------------------------------
   void resizeToCurrent()
      { resizeComponents(getSize()); }
//---------------------------------------------------------------------------
   void resizeComponents (Dimension  d)
   {
      // Same margins as the field initialisers, so the plot keeps 34 pixels of width and 77 of
      // height less than the panel.
      plotSize   =new Dimension(d.width-margins.left-margins.right,d.height-margins.top-margins.bottom);
      plotBounds =new Insets(margins.top,margins.left,margins.top+plotSize.height,margins.left+plotSize.width);

      // Controls are anchored to the right and bottom edges, so they follow a resize.
      resizeLabel.setBounds(d.width-20,d.height-33,20,20);
      warningCheckBox.setBounds(d.width-225,d.height-30,205,15);
      toolButton.setBounds(d.width-25,2,20,20);
      helperButton.setBounds(d.width-55,2,30,20);

      Font  f=titleLabel.getFont();
      int   titleWidth=titleLabel.getFontMetrics(f).stringWidth(titleLabel.getText());
      // Centred by text width, while the label bounds keep a fixed width of 200.
      titleLabel.setBounds((d.width-titleWidth)/2,5,200,15);

   } //resizeComponents
//---------------------------------------------------------------------------
   public void setHandleText (String   s)
   {
      // The handle shows the prefixed text while the inner title shows the bare text; the relayout
      // recentres the title.
      super.setHandleText("Virtual Clinic - "+s);
      titleLabel.setText(s);
      resizeToCurrent();
   }
//---------------------------------------------------------------------------
   Dimension getViewSize()
   {
      int   width=getWidth();
      int   height=getHeight();

      // A shaded panel reports the height it had before shading, since savedHeight is then the
      // larger value.
      return (new Dimension(width,Math.max(height,savedHeight)));
   }
//---------------------------------------------------------------------------
   public void onDoubleClick()
   {
      if (frame==null) { return; }
                                          //shade down
      if (getHeight()==18)
         { frame.setSize(new Dimension(getWidth(),savedHeight)); }
 else
      {
         savedHeight=getHeight();
         frame.setSize(new Dimension(getWidth(),18));
      }

   } //onDoubleClick
//---------------------------------------------------------------------------
}
