package app.ui.tabs;

import app.layout.AudioSync;
import app.layout.DrillDocument;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import game.field.MediaPlayback;
import py3d.dialog2.DocumentOptionsDialog;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.ui.LinkedToggleButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.media.Time;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*****************************************************************************
Drill playback panel.

Animation panel controls:
Toggle Play, Pause, Stop, Loop, All, Sound, Step, Fast
Track begin and track end buttons around a scrolling slider.

Tooltips:
Play - Play animation.
Pause - Pause animation.
Stop - Stop animation.
Loop - Repeat loop animation.
All - Play entire drill first count to last count.
Sound - Play animation with audio, Alt-Click to clear synchronization.
Step - Step animation one count per <Spacebar>.
Fast - Play animation fast speed.
*****************************************************************************/
public class DrillPlaybackPanel extends JPanel
{
  /**
   * Preferred size set in buildUi; the enclosing layout may still resize the panel.
   */
  public static final int PREFERRED_WIDTH = 90;
  public static final int PREFERRED_HEIGHT = 60;

  /**
   * Holds AnchorListener instances; every notify loop casts each element and reads size() on each
   * pass.
   */
  private final Vector listenerList = new Vector();
  private JFrame frame;
  private ProgramStarter session;
  private CountTrackView countTrackView;
  private TrackView trackView;
  private DrillWindow drillWindow;
  private DrillDocument drill;
  private MediaPlayback audio =  null;
  /**
   * scroller moves the board while the slider is dragged; syncTimer drives frame-by-frame
   * playback.
   */
  private final SpeedTimer scroller = new SpeedTimer();
  private final FrameTimer syncTimer = new FrameTimer();
  /**
   * Set by updateCount from the track view and reset by beginPlayback; FrameTimer steps forward
   * from it.
   */
  private int currentCount = 0;

  LinkedToggleButton playButton;
  LinkedToggleButton pauseButton;
  LinkedToggleButton stopButton;
  LinkedToggleButton loopButton;
  LinkedToggleButton allButton;
  LinkedToggleButton soundButton;
  LinkedToggleButton stepButton;
  LinkedToggleButton fastButton;
  LinkedToggleButton trackBeginButton;
  LinkedToggleButton trackEndButton;

  private final JSlider slider = new JSlider();
  private final JPanel controlPanel = new JPanel();
  private final BorderLayout borderLayout = new BorderLayout();
  private final JPanel transportPanel = new JPanel();
  private final ColumnLayout transportLayout = new ColumnLayout();
  private final JPanel modePanel = new JPanel();
  private final AlignedFlowLayout mainLayout = new AlignedFlowLayout();
  private final GridLayout modeLayout = new GridLayout();
  private final Border outerBorder = BorderFactory.createEmptyBorder(0,0,3,0);
  private final Border transportBorder = BorderFactory.createEmptyBorder(0,3,0,0);
  private final Border sliderBorder = BorderFactory.createEmptyBorder(0,3,0,0);


  /*****************************************************************************
  Builds the playback controls for a drill and registers listeners on the
  drill document, the track view and the board.
  *****************************************************************************/
  public DrillPlaybackPanel( JFrame frame, ProgramStarter session, 
         TrackView trackView, 
         CountTrackView countTrackView,
         DrillWindow drillWindow,
         DrillDocument drill )
  {
    // An exception anywhere in this block is printed and not rethrown; construction still reaches
    // the license check below.
    try
    {
      this.trackView = trackView;
      this.countTrackView = countTrackView;
      this.drill = drill;
      this.frame = frame;
      this.drillWindow = drillWindow;
      this.session = session;
      // Created before any button, since finalize and both timers dereference audio.
      audio = new MediaPlayback();

      playButton = new LinkedToggleButton( 
         session.getSettings().getImageFile( "buttonPlay.png" ) );
      pauseButton = new LinkedToggleButton( 
         session.getSettings().getImageFile( "buttonPause.png" ) );
      stopButton = new LinkedToggleButton( 
         session.getSettings().getImageFile( "buttonStop.png" ) );
      loopButton =new LinkedToggleButton( 
        session.getSettings().getImageFile( "buttonLoop.png" ) );
      allButton = new LinkedToggleButton( 
        session.getSettings().getImageFile( "buttonAll.png" ) );
      soundButton = new LinkedToggleButton( 
        session.getSettings().getImageFile( "buttonSound.png" ) );
      stepButton  = new LinkedToggleButton( 
        session.getSettings().getImageFile( "buttonStep.png" ) );
      fastButton = new LinkedToggleButton( 
        session.getSettings().getImageFile( "buttonFast.png" ) );
      trackBeginButton = new LinkedToggleButton( 
         session.getSettings().getImageFile( "countTrackBegin.png" ) );
      trackEndButton = new LinkedToggleButton(
         session.getSettings().getImageFile( "countTrackEnd.png" ) );

     // Must follow button creation because buildUi configures every button.
     buildUi();
     setBackground( session.getDialogs().getDarkColor() );

     /**************************************************************************
     Drill document listeners: path changes stop playback and clear sound mode,
     a flagged path loads its audio file.
     **************************************************************************/
     drill.addPageEventListener( new PageEventListener() 
     {
        // Adding or removing a path stops the sync timer, resets the board to its start kind,
        // notifies listeners and turns sound mode off.
        public void onPathRemoved( PathEvent evt )
        {
          startPlayback();  
          soundButton.deselect();
        }

        public void onPathAdded( PathEvent evt ) 
        {
          startPlayback();
          soundButton.deselect();
        }

        // Any audio already loaded is released before the flagged path's file is opened.
        public void onPathFlagged( PathEvent evt )
        {
          loadAudio( evt );
        }
     });

     /**************************************************************************
     Track view listener keeps the current count; board listener forwards
     state changes.
     **************************************************************************/
     trackView.addPageListener( new PageTabAdapter()
     {
       public void onChange( ViewStateEvent evt )
       {
         updateCount( evt );
       }
     });

     countTrackView.addListener( new PageTabAdapter()
     {
       public void onOpen( ViewStateEvent evt )
       {
         onStateChange( evt );
       }
     });
    }
    catch ( Exception x ) { x.printStackTrace(); }

    // The single | evaluates all three flag checks; any one of them starts the panel in All mode.
    if ( session.getActivation().hasProductFlag( LicenseManager.PRODUCT_DRILL_PLAYER ) |
         session.getActivation().hasProductFlag( LicenseManager.PRODUCT_DIRECTOR_VIEWER ) |
         session.getActivation().hasProductFlag( LicenseManager.PRODUCT_DRILL_DESIGNER ) )
      allButton.setSelected( true ); 
  }


  /****************************************************************************
  Lays out the slider, the transport buttons and the mode buttons.
  ****************************************************************************/
  private void buildUi() throws Exception
  {
    setBorder( sliderBorder );
    setPreferredSize( new Dimension( PREFERRED_WIDTH, PREFERRED_HEIGHT ) );
    // Range 0..16 with rest value 8; onSliderChanged and onSliderReleased both treat 8 as the
    // centre.
    slider.setMaximum(16);
    slider.setMajorTickSpacing(8);
    slider.setMinorTickSpacing(2);
    slider.setRequestFocusEnabled( false );
    slider.setPaintTicks( true );
    slider.setOpaque( false );
    slider.setValue( 8 );
    slider.setFocusable( false );
    slider.addChangeListener( new ChangeListener()
    {
      public void stateChanged( ChangeEvent evt ) { onSliderChanged( evt ); }
    });
    slider.addMouseListener( new SliderReleaseAdapter( this ) );
    slider.addMouseListener( new SliderPressAdapter( this ) );

    trackBeginButton.setSize( new Dimension(20,20) );
    trackBeginButton.addMouseListener( new TrackBeginAdapter( this ) );

    trackEndButton.setPreferredSize( new Dimension(15,10) );
    trackEndButton.setSize( new Dimension(20,20) );
    trackEndButton.addMouseListener( new TrackEndAdapter( this ) );

    playButton.setToolTipText( "Play animation" );
    playButton.setSize( new Dimension(40,20) );
    playButton.addMouseListener( new PlayAdapter( this ) );

    pauseButton.setToolTipText( "Pause animation." );
    pauseButton.setSize( new Dimension(20,20) );
    pauseButton.addMouseListener( new PauseAdapter( this ) );

    stopButton.setToolTipText( "Stop animation." );
    stopButton.setSize( new Dimension(20,20) );
    stopButton.addMouseListener( new StopAdapter( this ) );

    loopButton.setToolTipText( "Repeat loop animation." );
    loopButton.setSize( new Dimension(20,20) );
    loopButton.addMouseListener( new LoopAdapter( this ) );

    allButton.setToolTipText( "Play entire drill first count to last count." );
    allButton.setSize( new Dimension(20,20) );
    allButton.addMouseListener( new AllAdapter( this ) );

    soundButton.setToolTipText( "Play animation with audio." );
    soundButton.setSize( new Dimension(20,20) );
    soundButton.addMouseListener( new SoundAdapter( this ) );

    stepButton.setToolTipText( "Step animation one count per <Spacebar>." );
    stepButton.setSize( new Dimension(20,20) );
    stepButton.addMouseListener( new StepAdapter( this ) );

    fastButton.setToolTipText( "Play animation fast speed." );
    fastButton.setSize( new Dimension(20,20) );
    fastButton.addMouseListener( new FastAdapter( this ) );

    setLayout( mainLayout );
    controlPanel.setLayout( borderLayout );
    transportPanel.setLayout( transportLayout );
    modePanel.setLayout( modeLayout );
    mainLayout.setHgap(0);
    mainLayout.setVgap(0);
    controlPanel.setBorder( outerBorder );
    controlPanel.setOpaque( false );
    // Layout managers use this preferred size, not the setSize call made on play earlier.
    playButton.setPreferredSize( new Dimension( 32, 10 ) ); 
    transportPanel.setBorder( transportBorder );
    transportPanel.setOpaque( false );
    modePanel.setOpaque( false );
    // Default GridLayout places the five mode buttons in one row, in this order.
    modePanel.add( loopButton );
    modePanel.add( allButton );
    modePanel.add( soundButton );
    modePanel.add( stepButton );
    modePanel.add( fastButton );
    modePanel.setPreferredSize( new Dimension( 10, 15 ) );
    transportPanel.add( playButton );
    transportPanel.add( pauseButton );
    transportPanel.add( stopButton );
    transportPanel.setPreferredSize( new Dimension( 10, 17 ) );

    controlPanel.add( trackBeginButton, BorderLayout.WEST );
    controlPanel.add( slider, BorderLayout.CENTER );
    controlPanel.add( trackEndButton, BorderLayout.EAST );
    controlPanel.setPreferredSize( new Dimension( 10, 20 ) );

    add( controlPanel );
    add( transportPanel );
    add( modePanel );
  }


  /****************************************************************************
  Finalizes the media player and drops the reference to it.
  *****************************************************************************/
  protected void finalize() throws Throwable
  {
    audio.finalize();
    audio = null;
    super.finalize();
  }


  /**************************************************************************** 
  Stops playback as if the stop button were pressed and released.
  ****************************************************************************/
  public void stopAll() 
  { 
    // Passing null is allowed because neither stop handler reads the event; the press does nothing
    // unless play is checked.
    onStopPressed( null );
    onStopReleased( null );
  }


  /**************************************************************************** 
  Toggles playback as if the play button were pressed.
  ****************************************************************************/
  public void play() 
  {
    // A null event skips the Alt-click options dialog branch of togglePlay.
    togglePlay( null );
  }


  /****************************************************************************
  Stops the sync timer, sets the board to its start kind and notifies
  listeners.
  ****************************************************************************/
  private void startPlayback()
  {
    // stopTimer also stops the audio and resets the frame index and delay.
    syncTimer.stopTimer();
    countTrackView.setMode( ViewStateEvent.KIND_START );
    notifyStart();
  }


  /*****************************************************************************
  Starts playback at the first playable count.  In step mode, or in sound mode
  with loaded audio but no synchronization, the drill window is shown instead
  of this panel; otherwise the sync timer runs.
  *****************************************************************************/
  private void beginPlayback()
  {
    // Listeners receive the count range before the board moves to the first count.
    notifyRangeChanged();
    countTrackView.setMode( ViewStateEvent.KIND_END );
    countTrackView.setMarkerPage( getMinCount() );
    currentCount = getMinCount();

    // Step mode starts no timer; the drill window is shown and this panel hidden.
    if ( stepButton.isChecked() )
    { drillWindow.setVisible(true); setVisible(false); }
    else if ( soundButton.isChecked() && drill.getSync().isEmpty() && audio.isLoaded() )
    {
      // Synchronizing pass: All is forced so the whole drill is covered, and the drill window
      // receives the audio.
      drillWindow.setVisible(true);
      setVisible(false);
      allButton.select();
      drillWindow.bind(audio,drill); 
      audio.start();
      notifyPositionChanged();
    }
    else
      { drillWindow.setVisible(false); setVisible(true); syncTimer.startTimer(); notifyPositionChanged(); } 
  }


  /****************************************************************************
  Returns the first playable count: 0 in All mode, else the left anchor
  position of the board.
  ****************************************************************************/
  private int getMinCount()
  {
    // All mode always starts at count 0.
    if (allButton.isChecked())
      return 0;
    else
      return countTrackView.sideAt( Anchor.SIDE_LEFT ); 
  }


  /****************************************************************************
  Returns the last playable count: the last count in All mode, else the right
  anchor position of the board.
  ****************************************************************************/
  private int getMaxCount()
  {
    // Last count is total minus one; with a total of 0 this is -1, so every count lies outside the
    // range.
    if (allButton.isChecked())
      return countTrackView.getCount() - 1; 
    else
      return countTrackView.sideAt( Anchor.SIDE_RIGHT ); 
  }


  /***************************************************************************
  Handles a board listener notification; reads the event width and the end
  kind but takes no further action.
  ***************************************************************************/
  private void onStateChange( ViewStateEvent evt ) 
  {
    int minCount = evt.getWidth();
    int maxCount = ViewStateEvent.KIND_END;
  }


  /***************************************************************************
  Handles track listener notification that an animator track has changed.
  ***************************************************************************/
  private void updateCount( ViewStateEvent evt )
  { currentCount = evt.getStartIndex(); }


  /****************************************************************************
  Loads the audio file named by a flagged path and reports when the file type
  cannot be played or the file cannot be found.
  ****************************************************************************/
  private synchronized void loadAudio( PathEvent evt )
  {
    // Release happens before the name check, so an empty file name leaves no audio loaded.
    AudioSync audioSync = evt.getSync();
    audio.release();
    String filename = audioSync.getFilePath();
    if ("".equals(filename)) return;

    // Result 0 is silent, 3 and 2 show a message, and any other result is ignored.
    switch (audio.open(filename))
    {
      case 0:
      break;

      case 3:
        JOptionPane.showMessageDialog(this,
          "Unable to setup audio player for this type of audio file.");
      break;

      case 2:
        JOptionPane.showMessageDialog(this,
          "Unable to find the audio " + filename +
          " that is associated with this drill.");
    }
  }


  /*****************************************************************************
  Toggles the drill animator to play from state paused or stopped.  Alt-click
  opens the document options dialog instead.
  *****************************************************************************/
  final void togglePlay( MouseEvent e )
  {
    // Alt-click opens the options dialog with argument 1 and leaves play state unchanged.
    if ( e != null && e.isAltDown() )
    { new DocumentOptionsDialog(drill,session,frame,1).setVisible(true); return; }

    // Pause is always cleared; the toggled play state then decides between stopping and starting.
    playButton.toggleSelected();
    pauseButton.deselect();

    if ( playButton.isUnchecked() )
      startPlayback();
    else
    {
      // When isRealized returns true, play is refused and the play button deselected again.
      if ( audio.isRealized() ) 
      { 
       JOptionPane.showMessageDialog( this, 
         "The audio player not ready. Wait a few seconds and try again."); 
       playButton.deselect(); 
       return; 
      }
      beginPlayback();
    }
  }


  /*****************************************************************************
  Toggles the drill animator to pause from playing state.
  *****************************************************************************/
  final void togglePause( MouseEvent e )
  {
    // Pause while stopped starts playback through beginPlayback; unpause while playing restarts
    // the timer, which resets the frame index and reseeks audio in sound mode; every other case
    // stops the timer.
    pauseButton.toggleSelected();

    if ( playButton.isUnchecked() && pauseButton.isChecked() )
    {
      playButton.select();
      beginPlayback();
    }
    else if ( playButton.isChecked() && !pauseButton.isChecked() )
      syncTimer.startTimer();
    else 
      syncTimer.stopTimer();
  }


  /*****************************************************************************
  Stops the pressed drill animator in playing or paused state.
  *****************************************************************************/
  final void onStopPressed( MouseEvent e )
  {
    // Nothing happens when play is unchecked, so stop only highlights while playing; release
    // always deselects it.
    if ( playButton.isChecked() )
    {
      stopButton.select();
      playButton.deselect();
      pauseButton.deselect();
      startPlayback();
    }
  }

  final void onStopReleased( MouseEvent e )
  { stopButton.deselect(); }


  /*****************************************************************************
  Toggles the pressed loop anchor mode.
  *****************************************************************************/
  final void onLoopPressed( MouseEvent e )
  {
    // Listeners tell modes apart by callback: Loop uses onSelect, All onHover, Sound onRelease,
    // Step onAdd, Fast onRemove.
    loopButton.toggleSelected(); 
    
    PageTabEvent evt = new PageTabEvent( this );
    evt.setActive( loopButton.isChecked() );
    for ( int index = 0; index < listenerList.size(); index ++ )
      ((AnchorListener)listenerList.elementAt( index )).onSelect( evt );
  }


  /*****************************************************************************
  Toggles All mode to play the whole drill.
  *****************************************************************************/
  final void onAllPressed( MouseEvent e )
  { 
    allButton.toggleSelected(); 

    PageTabEvent evt = new PageTabEvent( this );
    evt.setActive( allButton.isChecked() );
    for ( int index = 0; index < listenerList.size(); index ++ )
      ((AnchorListener)listenerList.elementAt( index )).onHover( evt );

  }


  /*****************************************************************************
  Toggles Sound mode select on or off or synchronize.  Resets sync when alt-
  clicked.  Enables after loading audio or marking sync.  Toggles exclusive
  play types depending on control combination.
  *****************************************************************************/
  final void onSoundClicked( MouseEvent e )
  {
    // kick means playing and not paused; playback is stopped so the mode change applies, and
    // restarted only if sound ends checked with sync present.
    boolean kick = (playButton.isChecked() && pauseButton.isUnchecked());

    if ( kick ) stopAll();
    // A confirmed clear deselects sound, so the toggle below reselects it and the flow reaches the
    // empty-sync prompt.
    if ( e != null && e.isAltDown() && audio.isLoaded() ) 
    {
      if ( JOptionPane.showConfirmDialog( frame,
           "Okay to clear the drill synchronization to its audio file?",
           "Audio Synchronization",JOptionPane.YES_NO_OPTION) 
         == JOptionPane.OK_OPTION )
        { drill.getSync().clear(); soundButton.deselect(); }
    }

    // Sound, Step and Fast are mutually exclusive; each handler deselects the other two.
    soundButton.toggleSelected();
    stepButton.deselect(); 
    fastButton.deselect();

    if ( soundButton.isChecked() )
    {
      if ( !audio.isLoaded() ) 
      {
        if ( JOptionPane.showConfirmDialog( frame,
           "Unable to find an audio file for this drill.  \n"+
           "Click <Yes> to display Document Options for choosing an audio file?",
           "Audio File",JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION )
        {
          new DocumentOptionsDialog(drill,session,frame,1).setVisible(true);
        }
        // Checked again after the dialog; with still no audio, sound mode is turned off and no
        // listener event is sent.
        if ( !audio.isLoaded() ) { soundButton.deselect(); return; }
      }

      if ( drill.getSync().isEmpty() ) 
      {
        if ( JOptionPane.showConfirmDialog( frame,
           "The drill needs to be synchronized to the audio file. \n"+
           "To start, click <Yes> and synchronize the drill using the <spacebar>.",
           "Audio Synchronization",JOptionPane.YES_NO_OPTION) 
           == JOptionPane.OK_OPTION )
        { allButton.select(); stopAll(); audio.setMediaTime( new Time( 0.0 ) ); play(); }
        else
          soundButton.deselect(); 
        // Both answers return here, so no listener event is sent on this path.
        return;
      }
      else if ( kick ) play(); 
    }

    PageTabEvent evt = new PageTabEvent( this );
    evt.setActive( soundButton.isChecked() );
    for ( int index = 0; index < listenerList.size(); index ++ )
      ((AnchorListener)listenerList.elementAt( index )).onRelease( evt );
  }


  /*****************************************************************************
  Toggles Step mode select on or off, restarting play as necessary.  
  *****************************************************************************/
  final void onStepPressed( MouseEvent e )
  {
    // Unlike Sound and Fast, Step restarts whenever play is checked, even while paused.
    boolean kick = playButton.isChecked();

    if ( kick ) stopAll();
    stepButton.toggleSelected(); 
    soundButton.deselect();
    fastButton.deselect();
    // stopAll leaves play unchecked, so play() toggles it back on and begins under the new mode.
    if ( kick ) play();

    PageTabEvent evt = new PageTabEvent( this );
    evt.setActive( stepButton.isChecked() );
    for ( int index = 0; index < listenerList.size(); index ++ )
      ((AnchorListener)listenerList.elementAt( index )).onAdd( evt );
  }


  /*****************************************************************************
  Toggles Fast mode select on or off.  Restarts sync timer as necessary.
  *****************************************************************************/
  final void onFastPressed( MouseEvent e )
  {
    // Only the timer restarts, keeping the current count; startTimer reads the new fast state to
    // choose its delay.
    boolean kick = (playButton.isChecked() && pauseButton.isUnchecked());

    if ( kick ) syncTimer.stopTimer();
    fastButton.toggleSelected();
    stepButton.deselect();
    soundButton.deselect();
    if ( kick ) syncTimer.startTimer();

    PageTabEvent evt = new PageTabEvent( this );
    evt.setActive( fastButton.isChecked() );
    for ( int index = 0; index < listenerList.size(); index ++ )
      ((AnchorListener)listenerList.elementAt( index )).onRemove( evt );
  }


  /*****************************************************************************
  On slider press, sets the board to its end kind when not playing, otherwise
  sends the start notification.
  *****************************************************************************/
  final void onSliderPressed( MouseEvent e )
  {
    // While stopped the board switches to its end kind; while playing listeners get a single-kind
    // move event.
    if ( playButton.isUnchecked() ) 
      countTrackView.setMode( ViewStateEvent.KIND_END ); 
    else 
    notifyStart();
  }


  /*****************************************************************************
  Scrolls faster the further the slider is moved from its centre.
  *****************************************************************************/
  private void onSliderChanged( ChangeEvent evt )
  {
    // Maps 0..16 to 8..-8; e.g. value 12 gives -4, which steps forward; values left of centre step
    // back.
    int slide = 8 - slider.getValue();
    // The first change only starts the timer with its current delay and direction; speed applies
    // from the next change.
    if ( scroller.isRunning() )
      scroller.setSpeed( slide );
    else
      scroller.start();
  }


  /*****************************************************************************  
  Recentres the slider and stops scrolling on slider release.
  *****************************************************************************/
  final void onSliderReleased( MouseEvent e )
  {
    // setValue fires stateChanged, which may restart the scroller, so stop must come after it.
    slider.setValue( 8 );
    scroller.stop();
    if ( playButton.isUnchecked() ) 
      countTrackView.setMode( ViewStateEvent.KIND_START ); 
    else 
      notifyPositionChanged();
  }


  /*****************************************************************************
  Moves the drill animator to the first playable count, or to the previous
  kind when the board is not at its end kind.
  *****************************************************************************/
  final void onTrackBeginClicked( MouseEvent e )
  {
    // Counts jump only at the end kind; otherwise the board steps back one kind.
    if ( countTrackView.getMode() == ViewStateEvent.KIND_END ) 
    {
      // While paused the board moves without any listener event.
      if ( pauseButton.isUnchecked() ) notifyStart(); 
      countTrackView.setMarkerPage( getMinCount() ); 
      if ( pauseButton.isUnchecked() ) notifyPositionChanged();
    }
    else
      countTrackView.reset();
  }


  /*****************************************************************************
  Moves the drill animator to the last playable count and pauses, or to the
  next kind when the board is not at its end kind.
  *****************************************************************************/
  final void onTrackEndClicked( MouseEvent e )
  {
    if ( countTrackView.getMode() == ViewStateEvent.KIND_END ) 
    {
      if ( pauseButton.isUnchecked() ) notifyStart(); 
      countTrackView.setMarkerPage( getMaxCount() );
      // Pause is checked directly rather than through togglePause, so the sync timer is not
      // touched here.
      pauseButton.select();
    }
    else
      countTrackView.scrollToEnd();
  }


  /*****************************************************************************
  Client call for adding a anchor listener for feedback during playback.
  *****************************************************************************/
  public synchronized void addListener( AnchorListener listen ) 
  { listenerList.addElement( listen ); }


  /*****************************************************************************
  Client call for removing a playback listener for no feedback during playback.
  *****************************************************************************/
  public synchronized void removeListener( AnchorListener listen )
  { listenerList.removeElement( listen ); }


  /***************************************************************************** 
  Notifies listeners with a single-kind event.
  *****************************************************************************/
  private void notifyStart()
  {
    // Single-kind move event carries no position.
    PageTabEvent evt = new PageTabEvent( this );
    evt.setKind( PageTabEvent.KIND_SINGLE );
    for ( int index = 0; index < listenerList.size(); index ++ )
      ((AnchorListener)listenerList.elementAt( index )).onMove( evt );
  }

  /***************************************************************************** 
  Notifies listeners of the board's current position.
  *****************************************************************************/
  private void notifyPositionChanged()
  {
    PageTabEvent evt = new PageTabEvent( this );
    // Pair-kind event carries the board's current position.
    evt.setKind( PageTabEvent.KIND_PAIR );
    evt.setPageOnly( countTrackView.getMarkerPage() );
    for ( int index = 0; index < listenerList.size(); index ++ )
      ((AnchorListener)listenerList.elementAt( index )).onMove( evt );
  }


  /***************************************************************************** 
  Notifies listeners of the playable count range.
  *****************************************************************************/
  private void notifyRangeChanged()
  {
    PageTabEvent evt = new PageTabEvent( this );
    evt.setKind( PageTabEvent.KIND_RANGE );
    // Range-kind event; e.g. All mode with 48 counts sends 0 and 47.
    evt.setPageAndCount( getMinCount(), getMaxCount() );
    for ( int index = 0; index < listenerList.size(); index ++ )
      ((AnchorListener)listenerList.elementAt( index )).onMove( evt );
  }



  /**************************************************************************** 
  Timer listener adds or subtracts counts to drill animator measures, depending
  on the direction of slider scrolling.
  ****************************************************************************/
  private class SpeedTimer implements ActionListener
  {
    private Timer timer;
    private int direction = 0;


    /**
     * Delay stays 0 until setSpeed is first called.
     */
    public SpeedTimer() { timer = new Timer(0,this); }


    private void setSpeed( int speed )
    {
      direction = speed;
      // Delay (9 - |speed|) * 20 ms: speed ±8 gives 20 ms, ±1 gives 160 ms, 0 gives 180 ms with no
      // movement.
      timer.setDelay( (9 - Math.abs( speed )) * 20 );
    }


    public void actionPerformed( ActionEvent e )
    {
      int current = countTrackView.getMarkerPage();

      // Steps one count per tick and stops at the playable bounds rather than wrapping.
      if ( direction > 0 ) 
      { 
        if ( --current >= getMinCount() )
          countTrackView.setMarkerPage( current );
      }
      else if ( direction < 0 )
      {
        if ( ++current <= getMaxCount() ) 
          countTrackView.setMarkerPage( current );
      }
    }

    public boolean isRunning() { return timer.isRunning(); }

    public void start() { timer.start(); }

    public void stop() { timer.stop(); }
  }


  /**************************************************************************** 
  Timer listener steps the animator through the frames of each count, either
  at the drill tempo, at fast speed, or following the audio sync times.
  ****************************************************************************/
  private class FrameTimer implements ActionListener
  {

    private Timer timer;
    /**
     * Default restored by stopTimer.
     */
    private int delay = 500;
    /**
     * busy stays true from stopTimer until startTimer runs with play checked; running drops ticks
     * arriving inside a tick.
     */
    private boolean busy=false, running=false;
    private Time syncTime, seekTime = null;
    /**
     * -1 makes the first tick land on frame 0, which advances the count.
     */
    private int frameIndex = -1;
    

    public FrameTimer() { timer = new Timer(0,this); }


    synchronized public void actionPerformed( ActionEvent e ) 
    {
      // The single | evaluates both flags; a tick is dropped while either is set.
      if ( busy | running ) return;
      // Sound mode stops when the audio cannot play (no audio device, for one) and tells why.
      if ( soundButton.isChecked() && audio.getError() != null )
      { stopAll(); JOptionPane.showMessageDialog( DrillPlaybackPanel.this, audio.getError() ); return; }
      running = true;

      /**************************************************************************
      With audio playing, advance to the next sync time once the media time
      reaches the current one; otherwise wait for the next tick.
      **************************************************************************/
      if ( soundButton.isChecked() && audio.isPlaying() )
        if ( audio.getMediaTime().getSeconds() >= syncTime.getSeconds() )
          syncTime = new Time( drill.getSync().nextTime() );
        else
          { running = false; return; }

      /**************************************************************************
      Step to the next frame of the current count, moving to the next count
      after the last frame.  Outside the playable range, loop back to the first
      count (reseeking the audio in sound mode) or stop playback.
      **************************************************************************/
      frameIndex++; 
      // Wraps every getCountsPerPage ticks; e.g. 4 counts per page gives frames 0,1,2,3,0.
      if ( frameIndex >= drill.getCountsPerPage() )
        frameIndex = 0;

      int measure = currentCount;

      // Only frame 0 targets the next count; later frames stay on currentCount.
      if ( frameIndex == 0 ) measure++;

      if ( measure < getMinCount() || measure > getMaxCount() )
      {
        if ( loopButton.isChecked() )
        {
          trackView.setTrackRange( getMinCount(), frameIndex, drill.getCountsPerPage() );
          // In sound mode audio is stopped, reseeked from the board position and restarted.
          if ( soundButton.isChecked() )  
            { audio.stop(); seekToCurrentCount(); audio.start(); }
        }
        else
         stopAll();
      }
      else
        trackView.setTrackRange( measure, frameIndex, drill.getCountsPerPage() );
      // Not reached if a call above throws; running then stays true and later ticks return at
      // once.
      running = false;
    }


    /**************************************************************************
    Synchronize drill audio to animator.  Calculate seek time to find sync time 
    based on first value and running position.
    **************************************************************************/
    private void seekToCurrentCount()
    { 
      // Steps through sync times by frame; e.g. position 3 with 4 counts per page takes 12
      // nextTime calls.
      int count = countTrackView.getMarkerPage() * drill.getCountsPerPage();
      double sync = drill.getSync().getFirstTime();
      
      for ( int loop=0; loop < count; loop++ )
        sync = drill.getSync().nextTime();

      syncTime = new Time( sync );
      // At count 0 audio seeks to 0.0 while syncTime still holds the first sync time.
      if ( count == 0 ) seekTime = new Time( 0.0 ); 
      else seekTime = new Time( sync );
      audio.setMediaTime( seekTime );
    }


    /**************************************************************************
    Starts the frame timer while playing: in sound mode after seeking and
    starting the audio, in fast mode at a short fixed delay, otherwise at the
    drill tempo divided by the counts per page.
    **************************************************************************/
    private void startTimer()
    {
      if ( playButton.isChecked() )
      {
        // busy is only raised while play is checked; otherwise nothing is reconfigured.
        busy = true;

        if ( soundButton.isChecked() ) 
        { 
          seekToCurrentCount();
          audio.start();
          // Sound mode polls every 10 ms; frames advance when media time reaches the sync time.
          delay = 10;
        }
        else if ( fastButton.isChecked() )
          delay = 50; 
        else
        {
          // 60000 / tempo ms per count; e.g. tempo 120 gives 500, and 4 counts per page gives 125
          // ms per tick.
          delay = new Double( 1000.0 / drill.tempo * 60.0 ).intValue();
          delay = delay / drill.getCountsPerPage(); 
        }

        // Reset so the first tick moves to the next count.
        frameIndex = -1;
        timer.setDelay( delay );
        timer.start();
        busy = false;
      }
    }

    /**************************************************************************
    Stops the frame timer and the audio and resets the frame index and delay.
    **************************************************************************/
    private void stopTimer()
    {
      busy = true;
      timer.stop();
      // Audio is stopped even outside sound mode.
      audio.stop();
      frameIndex = -1;
      delay = 500;
    }
  }
}
