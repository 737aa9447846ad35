/*
 * A panel for stepping through counts on a TrackView, with a note label, a count field and a Done
 * button in a flow row. Key presses in the field step the track, released digit keys jump it to
 * the typed count, and the track's change events write the current count back into the field. bind
 * attaches media playback and the document's audio sync so that forward steps record sync points.
 * While the panel is shown, setVisible takes over the root pane's default button and cancel
 * action, and it restores them on hide.
 */
package app.ui.tabs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.license.UiUtils;
import game.field.MediaPlayback;
import app.layout.AudioSync;
import app.layout.DrillDocument;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

public class DrillWindow extends JPanel
{
          private MediaPlayback playback = null;
          private AudioSync audioSync = null;
          /**
           * Set while a typed count is pushed to the track, so that a change event raised during
           * that call does not rewrite the field.
           */
          boolean updating = false;
          /**
           * True only between a bind with a document that has an audio sync and the next unbind.
           */
          boolean synced = false;
    private TrackView trackView;
    /**
     * The root pane's default button and cancel action, saved when the panel is shown and restored
     * when it is hidden.
     */
    private JButton defaultButton = null;
    private Action escapeAction = null;


    public  DrillWindow( )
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

  /**
   * The field and button start hidden; setVisible shows them.
   */
  public  DrillWindow( TrackView trackView )
  {
      this.trackView = trackView;
      try
    {
      initComponents ( );
      countField.setVisible( false );
      doneButton.setVisible( false );
    }
    catch ( Exception e ) 
    {
      e.printStackTrace ( );
    }

  }

  private void initComponents() throws Exception
  {
    setLayout ( flowLayout );
    flowLayout.setHgap ( 5 );
    flowLayout.setVgap ( 0 );

    // Style 0 is Font.PLAIN; all four components use the same 10-point font.
    noteLabel.setFont ( new Font ( "Dialog", 0, 10 ) );

    countField.setFont ( new Font ( "Dialog", 0, 10 ) );

    countLabel.setFont ( new Font ( "Dialog", 0, 10 ) );

    doneButton.setFont ( new Font ( "Dialog", 0, 10 ) );
    doneButton.setPreferredSize ( new Dimension ( 10, 18 ) );
    doneButton.setFocusPainted ( false );
    doneButton.setText ( "Done" );
    doneButton.addActionListener ( new ActionListener( )
    {
      public void actionPerformed ( ActionEvent e )
      {
        onDone ( e );
      }
    } );

    countLabel.setText ( "Count " );
    countField.addKeyListener ( new KeyAdapter( )
    {
      // Step on arrow and space keys, jump on typed digits.
      public void keyPressed ( KeyEvent e )
      {
        onKey ( e );
      }

      public void keyReleased ( KeyEvent e )
      {
        onDigitKey ( e );
      }
    } );
    // Update text as it is being played.
      if ( trackView != null )
      trackView.addPageListener(
              new PageTabAdapter( )
              {
                  // Mirrors the track's start index into the field; this listener is registered
                  // only when a TrackView was given.
                  public void onChange ( ViewStateEvent event )
                  {
                      showCount( event.getStartIndex( ) );
                  }
              }
      );

    noteLabel.setForeground ( Color.red );
    noteLabel.setHorizontalAlignment ( SwingConstants.CENTER );
    noteLabel.setText ( "." );

    countField.setVerifyInputWhenFocusTarget ( false );
    countPanel.setLayout ( countLayout );
    countPanel.add ( countLabel );
    countPanel.add ( countField );

    add ( noteLabel, null );
    add ( countPanel, null );
    add ( doneButton, null );
  }
  
  /**
   * Empty or non-numeric text gives 0, so the track jumps to count 0.
   */
  private int parseCount()
  {
      try
      {
          return new Integer( countField.getText( ) ).intValue( );
      }
      catch (Exception ex)
      {
          return 0;
      }
  }

  private void showCount(int count)
  {
      if (!updating )
          countField.setText(  new Integer( count).toString( ) );
  }

  /**
   * Done hands control back to the track's animation.
   */
  private void onDone(ActionEvent e)  {trackView.showAnimation();}
  
  // Left steps back; space and right step forward.
  private void onKey ( KeyEvent e )
  {
    if ( e.getKeyCode( ) == KeyEvent.VK_LEFT  )
      trackView.shiftBy ( -1) ;
    else if (( e.getKeyCode( ) == KeyEvent.VK_SPACE )
              | ( e.getKeyCode( ) == KeyEvent.VK_RIGHT ))
      {
          // The sync point is taken at the current media time before stepping forward. Audio
          // that cannot play (no audio device, for one) ends the pass with the reason.
          if (synced && playback.getError() != null)
          {
              JOptionPane.showMessageDialog(this, playback.getError());
              trackView.showAnimation();
              return;
          }
          if (synced)
              audioSync.syncAt ( playback.getMediaTime().getSeconds() );
          trackView.shiftBy ( 1 );
      }
  }

  // Moves the track to the typed count when a digit key is released.
      final void onDigitKey ( KeyEvent e )
  {
      if ((( e.getKeyCode( ) >= KeyEvent.VK_0 ) && ( e.getKeyCode( ) <= KeyEvent.VK_9 ))
              | (( e.getKeyCode( ) >= KeyEvent.VK_NUMPAD0 ) && ( e.getKeyCode( ) <= KeyEvent.VK_NUMPAD9 )))
      {
          updating = true;
          trackView.setTrackRange(parseCount(), 0, 0);
          updating = false;
      }
  }  

  private final AntialiasedButton doneButton = new AntialiasedButton ( );
  private final TypingLabel countLabel = new TypingLabel( );
  private final JTextField countField = new JTextField( );
  private final TypingLabel noteLabel = new TypingLabel();
  private final JPanel countPanel = new JPanel( );
  private final ColumnLayout countLayout = new ColumnLayout( );
  private final AlignedFlowLayout flowLayout = new AlignedFlowLayout( );

    /**
     * A document without an audio sync leaves synced false, so forward steps only move the track
     * and record no sync point.
     */
    public void bind(
            MediaPlayback playback,
            DrillDocument document
    ) {
        this.playback = playback;
        this.audioSync = document.getSync();
        synced = audioSync != null;
        noteLabel.setText( "Synchronizing" );
    }

    public void unbind() {
        synced = false;
        noteLabel.setText( "Step Animate" );
    }


    /**
     * Hiding always unbinds. The saved default button and cancel action are put back only if Done
     * is still the default button, and Done then stops being default-capable.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        countField.setVisible(visible);
        doneButton.setVisible (visible);
        if (visible) {    
          countField.requestFocus();
          // These are saved before UiUtils binds Done in both roles, so that hiding can restore
          // them.
          defaultButton = getRootPane().getDefaultButton();
          escapeAction = getRootPane().getActionMap().get("cancel");
          UiUtils.bindDialogButtons(getRootPane(), doneButton, doneButton);
        } else {
          unbind();
          if (doneButton.isDefaultButton()) {
            getRootPane().getActionMap().put("cancel", escapeAction);
            getRootPane().setDefaultButton(defaultButton);
          }
          doneButton.setDefaultCapable( false );
        }
    }

}
