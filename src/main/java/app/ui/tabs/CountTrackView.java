/*
 * Draws a horizontally scrolling track of numbered slots, lets two anchors mark a span on it, and
 * reports span, tab and marker changes to registered listeners. updateLayout computes the slot
 * pixel offsets, and positionOf and indexAt convert between slot indexes and offsets inside the
 * content panel. Scrolling moves the content panel within a clipping viewport. Every scroll goes
 * through setContentX, either directly or from the Scroller timer, and each move refreshes the
 * edge icons that show anchors lying out of view. On resize, layoutChildren runs before
 * updateLayout so that the widths computed from count and spacing replace the fixed placeholder
 * widths.
 */
package app.ui.tabs;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;
import py3d.ui.LinkedToggleButton;

public class CountTrackView extends JPanel
{
  public  JFrame       frame;
  
  /**
   * Fixed height of the whole track; setSize and setBounds overwrite any requested height with it.
   */
  public  static int   trackHeight  = 58;
  public  static int   labelWidth   = 24;
  public  static int   scrollWidth  = 24;
  
  /**
   * Width of the info panel at the far left: 24 + 13 gives 37 pixels, and the left scroll button
   * starts right after it.
   */
  public  static int   leftWidth    = 24 + 13;

          ProgramStarter starter;   
          PlatformHelper platform;  
  
  
          Scroller scroller = new Scroller ( );
          /**
           * Starts at ViewStateEvent.KIND_START; setMode forwards each change to the info panel
           * and to listeners.
           */
          int mode       = ViewStateEvent.KIND_START;
  
          // the scrolling content 
          int[] positions;
          /**
           * Runs parallel to positions and is true at each slot that starts a new group;
           * updateLayout sets it at every groupSize-th index, beginning at groupSize.
           */
          boolean[] separators;
          /**
           * Pixel shift for every slot offset: positionOf returns it for indexes past the last
           * slot, and indexAt subtracts it before searching.
           */
          int origin   = 0;
          /**
           * Number of slots; updateLayout rebuilds positions, separators and the content width
           * from this, spacing and groupSize.
           */
          int count    = 200;
          int spacing  = 4;
          int groupSize= 8;
          /**
           * Event time of the last auto-scroll started by moveAnchor, used to allow at most one
           * reveal per 250 ms.
           */
          long lastClickTime = 0;
          
          
          /**
           * Anchor being dragged through an edge icon; the press handlers set it from the icon's
           * current page, and while it is null, drags do nothing.
           */
          Anchor dragAnchor;

        PageTab pageTab;

        // Listeners.
          Vector listeners = new Vector ( );  
          
          /**
           * When true, setMarker moves the marker without scrolling it into view.
           */
          boolean updating = false;
          
          /**
           * Clips the content panel; scrolling moves content to a negative x inside it.
           */
          JPanel viewport              = new JPanel ( );
          /**
           * Holds header, ruler and tab bin; its x location is minus the scroll offset.
           */
          JPanel content               = new JPanel ( );
          JPanel header                = new JPanel ( );
          /**
           * Each anchor carries a side role that flipSide swaps, so code that needs a particular
           * side looks it up with anchorFor.
           */
          Anchor  rightAnchor;
          Anchor  leftAnchor;
          /**
           * Edge icons that show an anchor scrolled off the left or right of the view and let it
           * be dragged from there.
           */
          PageIconPanel leftIcon;
          PageIconPanel  rightIcon;
          DirectionIndicator indicator;
          RulerPanel   ruler        = new RulerPanel ( this );         
          Marker        marker      = new Marker ( this );
          LinkedToggleButton scrollLeftButton       = new LinkedToggleButton ( );
          LinkedToggleButton  scrollRightButton      = new LinkedToggleButton ( );
          TabBinPanel        tabBin;
          ZoomToolButton     zoomButton;
          PageLockTab        lockTab;
          AnchorInfoPanel    infoPanel;

  /**
   * Builds the panel without a ProgramStarter; only initComponents runs, and any exception it
   * throws is printed and swallowed.
   */
  public CountTrackView()
  {    
    try
    {
      initComponents ( );
    }
    catch ( Exception e ) 
    {
      e.printStackTrace ( );
    }
  }
    
  public CountTrackView ( ProgramStarter starter )
  {    
    try
    {
      this.starter   = starter;    
      this.platform = starter.getDialogs ( );
      frame          = platform.getFrame ( );
      // Slot width in pixels is read from the display setting named CountTrackSize, with 4 passed
      // as the default.
      spacing        = starter.getAuthorization ( ).getDisplayInt ( "CountTrackSize", 4 );
      // Children are built before initComponents because that method attaches listeners to them
      // and adds them to the panel.
      rightAnchor           = new Anchor ( this, Anchor.SIDE_RIGHT );
      leftAnchor            = new Anchor ( this, Anchor.SIDE_LEFT );
      indicator             = new DirectionIndicator ( this );
      tabBin                = new TabBinPanel ( this );
      zoomButton            = new ZoomToolButton ( this );      
      lockTab               = new PageLockTab ( this, zoomButton );

      scrollLeftButton.setIcon (  new ImageIcon ( starter.getSettings().getImageFile ( "scrollLeft.png" ) ) );
      scrollRightButton.setIcon ( new ImageIcon ( starter.getSettings().getImageFile ( "scrollRight.png" ) ) );
      infoPanel            = new AnchorInfoPanel ( this );
      leftIcon = new PageIconPanel ( platform );
      rightIcon   = new PageIconPanel ( platform ); 
      viewport.setBackground ( platform.getDarkColor().darker ( ) );
      header.setBackground ( platform.getDarkColor ( ) );
      setBackground ( platform.getDarkColor ( ) );
      
      initComponents ( );          
    }
    catch (Exception e)
    {
      e.printStackTrace ( );
    }
  }
  
  /**
   * Builds the component tree with absolute positioning: viewport holds content; content holds
   * header, ruler and tab bin; header holds both anchors and the indicator; the ruler holds the
   * marker. The bounds set here are provisional, and layoutChildren replaces them once a size is
   * known.
   */
  private void initComponents ( )
    throws Exception
  {
    setLayout ( null );
    viewport.setLayout ( null );
    viewport.setBounds ( new Rectangle ( 132, 4, 92, 72 ) ); 
    scrollLeftButton.setBounds ( new Rectangle ( 95, 16, 21, 61 ) );
    scrollLeftButton.setFocusable ( false );
    scrollLeftButton.addActionListener ( new ActionListener()
    {
      public void actionPerformed ( ActionEvent e )
      {
        onScrollLeft(e);
      }
    });
    scrollRightButton.setBounds ( new Rectangle ( 231, 15, 20, 61 ) );
    scrollRightButton.setFocusable ( false );
    scrollRightButton.addActionListener ( new ActionListener()
    {
      public void actionPerformed ( ActionEvent e )
      {
        onScrollRight(e);
      }
    });
    rightIcon.setFocusable ( false );
    // Pressing an edge icon picks the anchor it shows, and dragging then moves that anchor. Both
    // icons share onDragMove because their press handlers record the offset it starts from.
    rightIcon.addMouseListener ( new MouseAdapter()
    {
    public void mousePressed ( MouseEvent e )
    {
      onRightPress ( e );
    }
    } );  
    rightIcon.addMouseMotionListener ( new MouseMotionAdapter()
    {
    public void mouseDragged ( MouseEvent e )
    {
      onDragMove ( e );
    }
    } );   
    lockTab.setFocusable ( false );
    tabBin.setLayout ( null );
    tabBin.setBounds ( new Rectangle ( 5, 44, 66, 14 ) ); 
    leftIcon.setFocusable ( false );  
    leftIcon.addMouseListener ( new MouseAdapter()
    {
    public void mousePressed ( MouseEvent e )
    {
      onLeftPress ( e );
    }
    } );
    leftIcon.addMouseMotionListener ( new MouseMotionAdapter()
    {
    public void mouseDragged ( MouseEvent e )
    {
      onDragMove ( e );
    }
    } );         
    header.setBorder ( BorderFactory.createLoweredBevelBorder ( ) ); 
    header.setLayout ( null ); 
    header.setBounds ( new Rectangle ( 1, 1, 71, 26 ) ); 
    content.setLayout ( null );    
    content.setBounds ( new Rectangle ( 6, 5, 80, 65 ) ); 
    viewport.add ( content, null );
    content.add ( header, null ); 
    
    header.add ( rightAnchor, null );
    header.add ( leftAnchor, null );
    header.add ( indicator, null );
    content.add ( ruler, null );
    ruler.add ( marker, null );
    
    content.add ( tabBin, null );
    
    add ( scrollLeftButton );
    add ( viewport );
    add ( scrollRightButton );
    add ( infoPanel );
    add ( leftIcon );
    add ( rightIcon );
    add ( zoomButton );
    add ( lockTab );
  }

  /**
   * Places children from the current panel size. For a width of 400, availableWidth is 400 - 37 -
   * 48 = 315, so the info panel spans 0 to 37, the left scroll button 37 to 61, the viewport 61 to
   * 376 and the right scroll button 376 to 400.
   */
  private void layoutChildren ( )
  {
    int width  = getSize ( ).width;
    int height = getSize ( ).height;    
    int availableWidth = width - CountTrackView.leftWidth - CountTrackView.scrollWidth * 2;
    
    infoPanel.setBounds ( new Rectangle ( 0, 0, leftWidth, height ) );
    // Scroll buttons start 15 pixels down and end 16 pixels above the bottom, which leaves room
    // for the edge icons above and the zoom button and lock tab below.
    scrollLeftButton.setBounds ( new Rectangle ( leftWidth, 15, scrollWidth, getSize ( ).height - 31 ) );
    viewport.setBounds ( new Rectangle ( leftWidth + scrollWidth, 0, availableWidth, height ) );
    // These get a fixed width of 1000 until the layout sizes them.
    content.setBounds ( new Rectangle ( 0, 0, 1000, height ) );
    scrollRightButton.setBounds ( new Rectangle ( width - scrollWidth, 15, scrollWidth, getSize ( ).height - 31 ) );   

    header.setBounds ( new Rectangle ( 0, 0, 1000, 16 ) );
    tabBin.setBounds ( new Rectangle ( 0, 41, 1000, 16 ) );
    rightAnchor.setBounds ( new Rectangle ( 1, 2, labelWidth, 13 ) );
    leftAnchor.setBounds  ( new Rectangle ( 30, 2, labelWidth, 13 ) );  
    
    ruler.setBounds ( new Rectangle ( 0, 16, 1000, 25 ) );
    
    // Edge icons, zoom button and lock tab sit over the scroll button columns, inset by one pixel
    // on each side.
    leftIcon.setBounds ( new Rectangle ( CountTrackView.leftWidth + 1, 1, scrollWidth - 2, 13 ) );
    rightIcon.setBounds ( new Rectangle (  width - scrollWidth + 1, 1, scrollWidth - 2, 13 ) );
    zoomButton.setBounds ( new Rectangle ( CountTrackView.leftWidth + 1, 43, scrollWidth - 2, 13 ) );
    lockTab.setBounds ( new Rectangle ( width - CountTrackView.scrollWidth + 1, 43, scrollWidth - 2, 13 ) );
  }
  
    /**
     * Recomputes slot offsets and group separators from count, spacing and groupSize, then widens
     * the scrolling panels to fit. With spacing 4 and labelWidth 24, slot i sits at 24 + 4i, so
     * slot 10 is at 64.
     */
    void updateLayout ( )
    {
        positions = new int[ count ];
        separators = new boolean[ count ];
        int grouping = 0;
        for ( int i = 0; i < positions.length; i++ )
        {
            positions[ i ] = i * spacing + labelWidth;
            // grouping counts slots since the last separator. The post-increment test fires at
            // index groupSize and every groupSize slots after it (8, 16, 24 for groupSize 8), and
            // it resets the counter to 1 because that slot already counts toward the next group.
            if ( grouping++ >= groupSize )
            {
                separators[ i ] = true;
                grouping = 1;
            }
            else
            {
                separators[ i ] = false;
            }
        }
        // Size the scrolling content
        int contentWidth = ( count * spacing + labelWidth * 2 );
        // Leaves labelWidth of margin at both ends, so 200 slots at spacing 4 give 200*4 + 48 =
        // 848 pixels; only widths change, and heights keep what layoutChildren set.
        content.setSize ( contentWidth, content.getSize ( ).height );
        header.setSize ( contentWidth, header.getSize ( ).height );
        tabBin.setSize ( contentWidth, tabBin.getSize ( ).height );
        ruler.setSize ( contentWidth, ruler.getSize ( ).height );
        repaint ( );
    }
      
  // Converts an index in the set to a position on the track.
  public int positionOf( int index)
  {
    if ( index < 0 )
      return 0;
    // Before updateLayout has run, or for an index past the last slot, the result is origin rather
    // than an error.
    if ((positions == null) || ( positions.length <= index ))
      return origin;
    return positions[index];
  }

  // Converts a position on the track to the index in the set.
  public int indexAt ( int point )
  {
    // Returns the first slot whose offset is greater than point, so a point between two slots maps
    // to the later one: with slots at 24, 28 and 32, a point of 30 gives index 2. Points below the
    // first slot give 0, points past the last slot give count - 1, and the result is 0 before
    // updateLayout.
    point = point - origin;
    int i = -1;
    if (positions != null)
    {
      int length = positions.length;
      while ( ++i < length )
        if ( positions[i] > point )
          return i;
      return length - 1;
    }
    return 0;
  }
 
  // Returns the x offset the content is scrolled to.
  public int getScrollX()
  {
    return -content.getLocation().x;
  }

  /**
   * Jumps without animation to scroll offset x, clamped to the scrollable range.
   */
  public void scrollTo( int x )
  {
    setContentX(-x, true);
  }

  // Returns where the visible part of the content ends.
  public int getViewRight()
  {
    return getScrollX() + viewport.getSize().width;
  }

 
  private void pageLeft( )
  {
    // Animates back by 80 percent of the viewport width, so part of the old view stays visible;
    // with a 315-pixel viewport that is 252 pixels. The Scroller turns a negative target into 0.
    scroller.start ( getScrollX() - viewport.getWidth ( ) * 80 / 100, true );
  }
  
  private void pageRight( )
  {
    // Same step forward; the sticky flag makes setContentX stop at the last scrollable offset.
    scroller.start ( -content.getLocation().x + viewport.getWidth ( ) * 80/ 100, true );
  }
  
  /**
   * Moves content to x, which is negative when scrolled, and refreshes the edge icons. With
   * clamping, x stays between viewport width minus content width and 0: a 315-pixel viewport over
   * 848 pixels of content allows -533 to 0, and content narrower than the viewport always lands at
   * 0.
   */
  void setContentX( int x, boolean clampX )
  {
    if ( clampX ) 
      x = Math.min(Math.max ( x, viewport.getWidth() - content.getWidth() ), 0);
    content.setLocation ( x, content.getY ( ) );
    updateIcons ( );
  }
  
  /**
   * A positive xAmount scrolls forward by that many pixels.
   */
  void scrollRelative ( int xAmount, boolean sticky )
  {
    setContentX ( content.getLocation ( ).x - xAmount, sticky );
  }
  
  void animateTo ( int x, boolean sticky )
  {
    scroller.start ( x, sticky );
  }
    
    /**
     * Animates back into range when content has been left past either end, targeting offset 0 or
     * content width minus viewport width; sticky is off because each target is already a limit.
     */
    void clampScroll ( )
    {
        if ( content.getX ( ) > 0 )
        {
            animateTo ( 0, false );
        }
        if ( content.getX ( ) < -content.getWidth ( ) + viewport.getWidth ( ) )
        {
            animateTo ( content.getWidth ( ) - viewport.getWidth ( ), false );
        }
    }
    
    /**
     * Scrolls, with animation, only when loc lies left of the view, leaving loc 10 percent of the
     * viewport width in from the left edge. The one-argument Scroller.start keeps the sticky flag
     * from the previous animation.
     */
    void revealLeft ( int loc )
    {
        if ( loc < getScrollX ( ) )
            scroller.start ( loc - viewport.getWidth ( ) * 10 / 100 );
    }
  
    /**
     * Counterpart for loc past the right edge, leaving it 90 percent across: with a 315-pixel
     * viewport and loc 600, the target offset is 600 - 283 = 317.
     */
    void revealRight ( int loc )
    {
        if ( loc > getViewRight ( ) )
            scroller.start ( loc - viewport.getWidth ( ) * 90 / 100 );
    }
    
  /**
   * Combines both checks; a loc already in view causes no scroll.
   */
  void reveal ( int loc )
  {    
    if ( loc < getScrollX ( ) )
      scroller.start ( loc - viewport.getWidth ( ) * 10 / 100 );    
    else if ( loc > getViewRight ( ) )
      scroller.start ( loc - viewport.getWidth ( ) * 90 / 100 );    
  }
  

  

  /**
   * Returns whichever anchor currently holds the given side role; when rightAnchor does not report
   * it, leftAnchor is taken to hold it.
   */
  public Anchor anchorFor( int side )
  {
    return  (( rightAnchor.isSide( side ) ) ? rightAnchor : leftAnchor );
  }

  public int sideAt( int side )
  {
    return anchorFor( side ).getPosition( );
  }
  
  /**
   * Gives each edge icon the anchor that lies beyond its side of the view. Anchor x is in header
   * coordinates, which match content coordinates because header sits at 0,0. An anchor is off the
   * left once x + 15 falls below the scroll offset, and off the right once x + 10 passes the view
   * end. When both anchors qualify, the later check wins: rightAnchor for the left icon and
   * leftAnchor for the right icon.
   */
  public void updateIcons()
  {                
    boolean found = false;
    if ( ( leftAnchor.getLocation( ).x + 15 ) < getScrollX( ) )
    {
      leftIcon.setPage( leftAnchor );
      found = true;
    }
    if ( ( rightAnchor.getLocation( ).x + 15 ) < getScrollX( ) )
    {
      leftIcon.setPage( rightAnchor );
      found = true;
    }
    if ( !found )
      leftIcon .setPage( null );
      
    found = false;
    if ( ( rightAnchor.getLocation( ).x + 10 ) > getViewRight( ) )
    {
      rightIcon.setPage( rightAnchor );
      found = true;
    }
    if ( ( leftAnchor.getLocation( ).x + 10 ) > getViewRight( ) )
    {
      rightIcon.setPage( leftAnchor );
      found = true;
    }
    if ( !found )
      rightIcon .setPage( null );
      
  }

  /**
   * If the anchor holding the left role has a higher slot index than the other, both flip roles so
   * the left role stays on the lower index; positions do not change.
   */
  void resolveCrossed ( )
  {
    int rightSide = rightAnchor.getPosition ( );
    int leftSide  = leftAnchor.getPosition ( );
    boolean pushShould = ((rightAnchor.isSide ( Anchor.SIDE_LEFT ) 
        && rightSide > leftSide) |
      (leftAnchor.isSide ( Anchor.SIDE_LEFT ) 
        && leftSide > rightSide));
    if (pushShould)
    {
      rightAnchor.flipSide ( );
      leftAnchor.flipSide  ( );      
    }
  }
  
  /**
   * Handles a pressed anchor dragged past the other one: both anchors are placed on the stationary
   * anchor's slot and swap roles, so the span collapses instead of inverting. Positions are read
   * once at the top, and both branches use those values.
   */
  void resolveOverlaps ( )
  {
    int rightSide = rightAnchor.getPosition ( );
    int leftSide  = leftAnchor.getPosition ( );
    boolean pushShould;
    // if something is pushed, then move the appropriate anchor and the appropriate side.
    if (rightAnchor.isPressed ( ))
    {
      pushShould = ((rightAnchor.isSide ( Anchor.SIDE_LEFT ) 
          && rightSide > leftSide) |
        (leftAnchor.isSide ( Anchor.SIDE_LEFT ) 
          && leftSide > rightSide));
      if (pushShould)
      {
        rightAnchor.setPosition ( leftSide );
        leftAnchor.setPosition  ( leftSide );
        rightAnchor.flipSide ( );
        leftAnchor.flipSide  ( );      
      }
    }
    if (leftAnchor.isPressed ( ))
    {
      pushShould = ((rightAnchor.isSide ( Anchor.SIDE_LEFT ) 
          && rightSide > leftSide) |
        (leftAnchor.isSide ( Anchor.SIDE_LEFT ) 
               && leftSide > rightSide));
      if (pushShould)
      {
        rightAnchor.setPosition ( rightSide );
        leftAnchor.setPosition  ( rightSide );
        rightAnchor.flipSide ( );
        leftAnchor.flipSide  ( );      
      }
    }
  }
  
  
  /**
   * Snaps an anchor to the slot under the pointer. e is relative to the anchor, so anchor x plus
   * e.getX() gives a content offset; indexAt maps that to a slot, and positionOf maps the slot
   * back to its offset.
   */
  public void moveAnchor ( MouseEvent e, Anchor anchor, boolean sticky )
  {            
    long delay = 250;
    Point loc = anchor.getLocation ( );
    int index = indexAt ( loc.x + e.getX ( ) );
    loc.x = positionOf( index );
    // At either edge of the view, sticky moves auto-scroll toward the pointer, at most once per
    // 250 ms by event timestamps. The right-edge test uses the anchor's unsnapped location plus
    // its width. Drags from edge icons pass sticky as false and never auto-scroll here.
    if ( loc.x <=  getScrollX ( ))
    { 
      if ( (e.getWhen ( ) > lastClickTime + delay ) & sticky  ) 
      {
        revealLeft( loc.x );
        lastClickTime = e.getWhen ( );
      }
    }
    else if ( anchor.getLocation ( ).x + anchor.getSize ( ).width > getViewRight ( ) )
      if ( (e.getWhen ( ) > lastClickTime + delay ) & sticky )
      { 
        revealRight (  loc.x );
        lastClickTime = e.getWhen ( );
      }
    // The position is set even when a reveal was skipped by the throttle.
    anchor.setPosition ( index );
  }
  
  /**
   * Collapses the span onto one slot and scrolls that slot into view.
   */
  public void setAnchorsTo ( int index )
  {
    rightAnchor.setPosition ( index );
    leftAnchor.setPosition  ( index );
    reveal( positionOf( index ) );
  }
  
  /**
   * Moves the span to end on a tab found from the right-role anchor's slot: the next tab for
   * DIRECTION_RIGHT, the previous tab for DIRECTION_LEFT, or the tab at that slot for
   * DIRECTION_NONE.
   */
  public void applyDirection(int direction, boolean forgiveness)
  {    
    PageTab hit = null;
    int side = sideAt( Anchor.SIDE_RIGHT );

    if ( direction == DirectionIndicator.DIRECTION_RIGHT )
      hit = tabBin.findNextTab( side, forgiveness );
    if ( direction == DirectionIndicator.DIRECTION_LEFT )
      hit = tabBin.findPreviousTab( side, forgiveness );
    if ( direction == DirectionIndicator.DIRECTION_NONE )
      hit = tabBin.findTabAt( side );
    
    int hitIndex = 0;
    // When no tab is found the method returns, except when direction is -1; in that case the hit
    // index stays 0.
    if ( hit == null ) 
    {
      if ( direction != -1 )
        return;
    }
    else
    {
      hitIndex =  hit.getIndex ( );
    }
    // Find the tab before the one found above.
    PageTab previousTab = tabBin.findPreviousTab( hitIndex, forgiveness );
    int previousIndex = 0;
    if ( previousTab != null )
       previousIndex = previousTab.getIndex ( );
    
    if  (leftAnchor.isSide( Anchor.SIDE_LEFT )) 
      leftAnchor.setPosition( previousIndex );
    else
      leftAnchor.setPosition( hitIndex );
    
    if ( rightAnchor.isSide( Anchor.SIDE_LEFT ))
      rightAnchor.setPosition( previousIndex );
    else
      rightAnchor.setPosition( hitIndex );
      
    // A direction of 1 reveals rightAnchor's slot and any other direction reveals leftAnchor's,
    // choosing by object rather than by role.
    if ( direction == 1 )
      reveal ( positionOf( rightAnchor.getPosition( ) ));
    else
      reveal ( positionOf( leftAnchor.getPosition( ) ));
  }
  
    public int getCount ( )
    {
        return count;
    }

    /**
     * resetAll runs while the old count is still in place and fires its close event; updateLayout
     * then rebuilds the arrays for the new count.
     */
    public void setCount ( int trackCount )
    {
        if ( count == trackCount )
            return;
        resetAll ( );
        count = trackCount;
        updateLayout ( );
    }
      
    public int getSpacing ( )
    {
        return spacing;
    }

    public void setSpacing ( int spaceWidth )
    {
        if ( spacing == spaceWidth )
            return;
        spacing = spaceWidth;
        updateLayout ( );
    // the layout changed.  need to update the anchors, all of them so they are 
    // sized, positioned correctly, update the tabs with their new values after sizing,
    // update the icons because they effectively have new values.
        rightAnchor.flushPending ( );
        leftAnchor.flushPending ( );
        indicator.updatePosition ( );
        tabBin.reapplyTabValues ( );
        updateIcons ( );
    }
  
    public int getGroupSize ( )
    {
        return groupSize;
    }

    /**
     * Only separators depend on groupSize, so no anchor or tab refresh follows updateLayout.
     */
    public void setGroupSize ( int groupSize )
    {
        if ( this.groupSize == groupSize )
            return;
        this.groupSize = groupSize;
        updateLayout ( );        
    }
    
    /**
     * Ignores the requested height and writes trackHeight into the caller's Dimension.
     * layoutChildren resets the scrolling panels to 1000 pixels wide, so updateLayout must follow
     * it to restore the width computed from count and spacing.
     */
    public void setSize ( Dimension d )
    {
        d.height = CountTrackView.trackHeight;
        super.setSize ( d );        
    // Layout our children
        layoutChildren ( );
        updateLayout ( );
    // Let the anchors pick up the new sizes.
        rightAnchor.flushPending();
        leftAnchor.flushPending();
    }
  
    /**
     * Also forces trackHeight into the caller's Rectangle and lays out children, but does not call
     * updateLayout. The scrolling panels therefore keep the 1000-pixel width from layoutChildren
     * until updateLayout next runs.
     */
    public void setBounds ( Rectangle r )
    {
        r.height = CountTrackView.trackHeight;
        super.setBounds ( r );
        layoutChildren ( );
    }
    
    /**
     * The marker is reset before fireOpen so the event carries the reset marker page.
     */
    public void setMode ( int mode )
    {
        if ( this.mode == mode )
            return;
        this.mode = mode;
        if (marker != null)
            marker.resetPosition();
        infoPanel.setMode ( mode );
        fireOpen ( );
    }
  
    public int getMode ( )
    {
        return mode;
    }
  
  /**
   * getPage and findPage both delegate to tabBin.addTab, with getPage always passing forgiveness
   * as false.
   */
  public PageTab getPage(int index)
  {
    return tabBin.addTab( index, false );  
  }

  public PageTab findPage(int index, boolean forgiveness)
  {
    return tabBin.addTab( index, forgiveness );
  } 
  
  public void removeTab( int index )
  {
    tabBin.removeTab( index );
  }
  
  public void clear( )
  {
    tabBin.clearTabs( );
  }

    /**
     * Puts both anchors on slot 0 and animates to the start without clamping.
     */
    public void reset ( )
    {
        rightAnchor.setPosition ( 0 );
        leftAnchor.setPosition  ( 0 );
        animateTo ( 0, false );
    }
    
    /**
     * Puts both anchors on the last slot and scrolls so that slot sits 50 pixels in from the
     * view's right end. With 200 slots at spacing 4, slot 199 is at 820, and a 315-pixel viewport
     * gives a target of 555; sticky clamping lowers that to the last scrollable offset, 848 - 315
     * = 533.
     */
    public void scrollToEnd ( )
    {
        rightAnchor.setPosition ( count - 1 );
        leftAnchor.setPosition  ( count - 1 );
        animateTo ( positionOf ( getCount ( ) - 1 ) - viewport.getWidth ( ) + 50, true );
    }
  
  /**
   * Does nothing when no tab sits exactly at index; otherwise clicks the tab as a user would and
   * reveals the slot.
   */
  public void clickPage(int index)
  {
    LinkedToggleButton target = tabBin.findTabAt( index );
    if ( target == null )
      return;
    target.doClick( );
    reveal( positionOf ( index ) );
  }
  
  /**
   * Uses the first tab at or after index, but reveals index itself rather than the tab's slot.
   */
  public void setPageCheck ( int index, boolean flag )
  {
    LinkedToggleButton target = tabBin.findTabAtOrAfter( index );
    if ( target == null )
      return;
    target.simulateClick( flag );
    reveal( positionOf ( index ) );
  }
  
  /**
   * Moves the left-role anchor to the nearest tab at or before index and leaves the other anchor
   * where it is.
   */
  public void selectTabAt( int index )
  {
    PageTab tab = tabBin.findTabAtOrBefore( index );
    if ( tab == null )
      return;
    anchorFor( Anchor.SIDE_LEFT ).setPosition( tab.getIndex( ) );
    reveal( positionOf( index ) );
  }
  
  
  
    /**
     * fireClose runs after the anchors are reset and the direction is set to right, so its event
     * reflects that state.
     */
    public void resetAll ( )
    {
        reset ( );
        indicator.setDirection ( DirectionIndicator.DIRECTION_RIGHT );
        fireClose ( );
    }
  
  public int getMarkerPage()
    {
        return marker.getPageIndex ( );
    }
  
  public void resetMarker()
    {
    marker.resetPosition( );        
  }
  
  public void setMarkerPage ( int page )
  {
    setMarker ( page, 0, 1 );
  }
  
    /**
     * Pages outside 0 to count - 1 are ignored. The reveal targets the page the marker reports
     * after setPosition.
     */
    public void setMarker ( int page, int start, int end )
    {
        if ( page < 0 || page >= count )
            return;
        marker.setPosition ( page, start, end );
        if (!updating)
            reveal ( positionOf( marker.getPageIndex ( ) ) );
    }

  /**
   * Returns the leading end of the span by indicator direction: the right-role slot when pointing
   * right, otherwise the left-role slot; secondaryValue returns the other end.
   */
  private int primaryValue ( )
  {
    return indicator.isRightDirection ( ) ? sideAt ( Anchor.SIDE_RIGHT ) : sideAt ( Anchor.SIDE_LEFT );
  }
  
  private int secondaryValue ( )
  {
    return indicator.isRightDirection ( ) ? sideAt ( Anchor.SIDE_LEFT ) : sideAt ( Anchor.SIDE_RIGHT );
  }
  
  private int indicatorDirection ( )
  {
    return indicator.getDirection ( );
  }
    
  int selection = 1;
  
  public void setSelection( int flag )
  {
    selection = flag; 
  }
  
  /**
   * The animation continues on the timer afterward. Overlaps and icons are resolved now, and
   * setContentX refreshes the icons again on each tick.
   */
  private void onScrollRight ( ActionEvent e )
  {
    pageRight(  );
    resolveOverlaps ( );
    updateIcons ( );
  }
  
  private void onScrollLeft ( ActionEvent e )
  {
    pageLeft(  );
    resolveOverlaps ( );
    updateIcons ( );
  }
  
  // Dragging an anchor from one of the edge icons.
  

  int dragStartX;

  /**
   * Re-targets the icon's drag event at dragAnchor. The x value makes moveAnchor's anchor x +
   * event x equal dragStartX plus the pointer x in the icon: scrolled to 100 with the pointer 5
   * pixels into the left icon, the anchor goes to the slot for content offset 105.
   */
  private void onDragMove ( MouseEvent e )
  {
    if( dragAnchor != null )
      {
        MouseEvent translated =  new MouseEvent( dragAnchor, e.getID( ), e.getWhen( ), e.getModifiers( ),
                                                 e.getX( ) - dragAnchor.getX ( ) + dragStartX, e.getY( ), 0, false );
        moveAnchor ( translated, dragAnchor, false );
        resolveOverlaps ( );
        updateIcons ( );
      }
   }
   
  final void onLeftPress( MouseEvent e)
    {
    // The left icon measures from the view's left end and the right icon from its right end.
    dragStartX = getScrollX();
      dragAnchor = leftIcon.getPage( );
    }
  
  final void onRightPress( MouseEvent e)
    {
    dragStartX = getViewRight( );
      dragAnchor = rightIcon.getPage( );
    }

    public synchronized void addListener ( PageTabAdapter l )
    {
        listeners.addElement( l );
    }

    public synchronized void removeListener ( PageTabAdapter l )
  {
    listeners.removeElement( l );
  }
  
  /**
   * Sends the span as leading end, trailing end and direction, with a height taken from the tab
   * bin's countTabsOutside for the trailing and leading ends.
   */
  void fireClose ( )
  {   
      ViewStateEvent event = new ViewStateEvent( this );
      event.setSpan ( primaryValue ( ), secondaryValue ( ), indicatorDirection ( ) );
      event.setHeight ( tabBin.countTabsOutside ( secondaryValue ( ), primaryValue ( ) ) );
      for( int i = 0; i < listeners.size( ); i++ )
          ( ( PageTabAdapter )listeners.elementAt( i ) ).onClose( event );
  }

  void fireResize ( )
  {
      ViewStateEvent event = new ViewStateEvent( this );
      event.setSpan ( primaryValue ( ), secondaryValue ( ), indicatorDirection ( ) );
      for( int i = 0; i < listeners.size( ); i++ )
          ( ( PageTabAdapter )listeners.elementAt( i ) ).onResize( event );
  }
  
  /**
   * The event's start is the index where the source tab was pressed, and its end is the tab's
   * current index.
   */
  void fireSelect ( PageTab source )
  {   
   ViewStateEvent event = new ViewStateEvent( this );
    event.setStartEnd( source.getPressIndex( ), source.getIndex( ) );
    for (  int i = 0; i < listeners.size(); i++)
      ((PageTabAdapter) listeners.elementAt( i )).onSelect ( event );
  }
  
  /**
   * Sends the current spacing as the event's origin.
   */
  void fireReset()
    {
    ViewStateEvent event = new ViewStateEvent( this );
    event.setOrigin( spacing );
    for (  int i = 0; i < listeners.size(); i++)
      ((PageTabAdapter) listeners.elementAt( i )).onReset ( event );
  }
  
  /**
   * Fires a change with limits 0 and 1.
   */
  void resetZoom( )
  {
    fireChange( 0, 1 );
  }
  
  /**
   * The start is always the marker's current page; the limits come from the caller.
   */
  void fireChange ( int start, int end )
  {
    ViewStateEvent event = new ViewStateEvent( this );
    event.setStart( marker.getPageIndex( ) );
    event.setLimits( start, end );
      for (  int i = 0; i < listeners.size(); i++)
      ((PageTabAdapter)listeners.elementAt( i ) ).onChange ( event );
    
  }
  
  /**
   * Carries the mode in the event's width field.
   */
  void fireOpen ( )
    {
    ViewStateEvent event = new ViewStateEvent( this );
    event.setWidth( mode );
    if ( marker != null )
        event.setStart ( marker.getPageIndex( ) );    
    for (  int i = 0; i < listeners.size(); i++)
      ((PageTabAdapter)listeners.elementAt( i ) ).onOpen ( event );
 
  }   
  
  /**
   * fireZoom, fireDelete and fireMove forward an event built by the caller.
   */
  void fireZoom (ViewStateEvent event)
  {    
      for (  int i = 0; i < listeners.size(); i++)
      ((PageTabAdapter)listeners.elementAt( i ) ).onZoom ( event );   
  }
  
  void fireDelete (ViewStateEvent event)
  {    
      for (  int i = 0; i < listeners.size(); i++)
      ((PageTabAdapter)listeners.elementAt( i ) ).onDelete ( event );   
  }  
  
  void fireMove (ViewStateEvent event)
  {    
      for (  int i = 0; i < listeners.size(); i++)
      ((PageTabAdapter)listeners.elementAt( i ) ).onMove ( event );   
  }   
  
  // Animates the content's scroll position toward a target offset.
  private class Scroller implements ActionListener
  {
    /**
     * Number of easing ticks before the final jump; at the 30 ms timer period an animation lasts
     * at most 21 ticks, about 630 ms.
     */
    private int stepCount = 20;
    private int stepsLeft;
    private int startX;
    private int targetX;
    private int step;
    private int distance;
    /**
     * Whether positions are clamped to the scrollable range; the one-argument start leaves it as
     * the last two-argument start set it.
     */
    private boolean sticky = false;
    
    private Timer timer = new Timer(30, this);
    
    public Scroller()
    {
      timer.setRepeats(true);
    }
    
    /**
     * Each tick places content step pixels short of the target, then shrinks step by a factor of
     * 1.25 with rounding; from 0 to 252, step starts at 126 and positions run 126, 151, 171 and so
     * on. Rounding holds a step of 2 or 1 at that value, so the tick count usually ends the
     * animation with an exact jump. A step of 0, from a distance under 2 pixels, ends it on the
     * next tick.
     */
    public void actionPerformed(ActionEvent e)
    {
      if ( --stepsLeft < 0 )
      {
        timer.stop();    
        // -startX - distance equals -targetX, the exact target.
        setContentX( -startX - distance, sticky );
      }
      else
      {
        int	position = startX + distance - step;
        setContentX( -position, sticky );
        step = Math.round(step / 1.25f);
        if ( step == 0 )
          stepsLeft = 0;
      }
    }
    
    /**
     * Restarts from the current offset on each call, and any target below 0 becomes 0.
     */
    public void start(int target)
    {	
      stepsLeft = stepCount;
      startX = -content.getLocation().x;
      targetX = Math.max(target, 0);
      distance =  targetX - startX;
      // Half the distance is covered on the first tick.
      step = distance / 2;
      timer.start();
    }

    public void start(int target, boolean sticky )
    {	
      this.sticky = sticky;
      stepsLeft = stepCount;
      startX = -content.getLocation().x;
      targetX = Math.max(target, 0);
      distance =  targetX - startX;
      step = distance / 2;
      timer.start();
    }

  }
  
}
