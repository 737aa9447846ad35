/*
 * A dockable panel that places a card panel holding the drill playback and manual panels on the
 * west and a CountTrackView in the center. Most of its public methods forward directly to that
 * track. The constructor wires document path events to rebuild, reset or resize the track. It also
 * wires settings changes to the track's group size and spacing, and the track's reset event to a
 * helper label. setSize keeps the height fixed at the track height and narrows the track to leave
 * room for the card panel.
 */
package app.ui.tabs;

import app.layout.DrillDocument;
import app.layout.NoteSet;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import app.layout.SheetModel;
import app.license.IniFile;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.productionSheet.ProductionEvent;
import py3d.productionSheet.ProductionEventListener;
import py3d.productionSheet.ProductionSheetPanel;
import py3d.setup.ProgramStarter;
import py3d.ui.DockPanel;
import py3d.ui.LinkedToggleButton;
import py3d.ui.TitleBar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class TrackView
    extends DockPanel
{
    private static String title = "Track";
    private CountTrackView track = null;
    private DrillPlaybackPanel animationPanel = null;
    private DrillWindow manualPanel = null;
    private JPanel mainPanel = new JPanel();
    private JPanel cardPanel = new JPanel();
    private CardLayout cardLayout = new CardLayout();
    private BorderLayout mainLayout = new BorderLayout();

    /**
     * track is built first because the playback panel takes it along with the manual panel.
     * initComponents runs last because it adds all three to the layout. Exceptions are printed,
     * not rethrown.
     */
    public TrackView(JFrame owner, ProgramStarter starter, DrillDocument doc)
    {
        super(title, DockPanel.visibleByDefault, starter);
        try
        {
            track = new CountTrackView(starter);
            manualPanel = new DrillWindow(this);
            animationPanel = new DrillPlaybackPanel(owner, starter, this, track, manualPanel, doc);
            initComponents();

            // Locking rebuilds the tabs, a path change resets the track, and a styling change sets
            // the track count from the event's range.
            doc.addPageEventListener(new PageEventListener()
                          {
                              public void onPathLocked(PathEvent event)
                              {
                                  TrackView.this.applyTrackState(event);
                              }

                              public void onPathChanged(PathEvent event)
                              {
                                  TrackView.this.track.reset();
                              }
                          public void onPathStyled(PathEvent event)
                          {
                              TrackView.this.applyPageRange(event);
                          }
                      });


            starter.getAuthorization().getIni().addStateListener(new StateListener()
            {
                public void onEvent(StatusEvent evt)
                {
                    TrackView.this.applySettings(evt);
                }
            });

            track.addListener(new PageTabAdapter()
            {
                public void onReset(ViewStateEvent e)
                {
                    TrackView.this.openTrackResolution();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void bindSheet(ProductionSheetPanel productionSheet)
    {
        // Each completed production event resizes the track to that event's count.
        productionSheet.addListener(new ProductionEventListener()
        {
            public void onEventCompleted(ProductionEvent e)
            {
                TrackView.this.setTrackSize(e.getCount());
            }
        });
    }

    private void initComponents()
        throws Exception
    {
        setHandlePosition(TitleBar.VERTICAL);
        mainPanel.setLayout(mainLayout);
        cardPanel.setLayout(cardLayout);

        // CardLayout shows the first card added, so the playback panel is the one visible at
        // start.
        cardPanel.add(animationPanel, "animationPanel");
        cardPanel.add(manualPanel, "manualPanel");
        mainPanel.add(cardPanel, "West");
        mainPanel.add(track, "Center");
        setCenterPanel(mainPanel);
    }


    public synchronized void addPageListener(PageTabAdapter tabAdapter)
    {
        track.addListener(tabAdapter);
    }

    public synchronized void removePageListener(PageTabAdapter tabAdapter)
    {
        track.removeListener(tabAdapter);
    }

    public synchronized void addAnimationListener(AnchorListener listener)
    {
        animationPanel.addListener(listener);
    }

    public synchronized void removeAnimationListener(AnchorListener listener)
    {
        animationPanel.removeListener(listener);
    }

    /**
     * Places the panel 116 pixels above the parent's bottom and 15 pixels narrower than it; an 800
     * by 600 parent gives location (0, 484) and width 785, and setSize then fixes the height.
     */
    public void resetLocation()
    {
        Dimension d = getParent().getSize();
        setLocation(0, d.height - 116);
        setSize(new Dimension(d.width - 15, CountTrackView.trackHeight + 2));
    }

    /**
     * The passed Dimension is changed in place. Its height is forced to the track height plus 2,
     * and after the panel takes it the width loses 103 pixels for the track, so 785 becomes 682.
     */
    public void setSize(Dimension d)
    {
        d.height = CountTrackView.trackHeight + 2;
        super.setSize(d);
        d.width = d.width - 90 - 13;
        track.setSize(d);
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
    }

    /**
     * Position here is simply the track's mode value.
     */
    public void setPosition(int pos)
    {
        track.setMode(pos);
    }

    public int getPosition()
    {
        return track.getMode();
    }

    public void resetTrack()
    {
        track.reset();
    }

    public void clearTrack()
    {
        track.clampScroll();
    }

    public void setTrackRange(int start, int end, int inc)
    {
        track.setMarker(start, end, inc);
    }

    public int getCount()
    {
        return track.getCount();
    }

    public void rewindTrack()
    {
        track.resetMarker();
    }

    public void shiftBy(int x)
    {
        track.setMarkerPage(track.getMarkerPage() + x);
    }

    public void setZoom(int count)
    {
        track.setSpacing(count);
    }

    public void setCountLimit(int count, boolean active)
    {
        // Integer.MIN_VALUE and Integer.MAX_VALUE act as signals to reset or to scroll to the end.
        // Any other count goes to applyDirection together with the active flag.
        if (count == Integer.MIN_VALUE)
                track.reset();
        else
        if (count == Integer.MAX_VALUE)
                track.scrollToEnd();
        else
                track.applyDirection(count, active);
    }

    public void setTrackSize(int count)
        {
            track.setCount(count);
        }

        public void setPagePosition(int center, boolean c)
        {
            track.setPageCheck(center, c);
        }

        public void selectCount(int count)
        {
            track.setAnchorsTo(count);
        }

        public void setSelection(int mode)
        {
            track.setSelection(mode);
        }

        public void showAnimation()
        {
            animationPanel.stopAll();
            manualPanel.setVisible(false);
            animationPanel.setVisible(true);
        }

        public LinkedToggleButton getPlayButton()
        {
            return animationPanel.playButton;
        }

        public LinkedToggleButton getLoopButton()
        {
            return animationPanel.loopButton;
        }

        public LinkedToggleButton getAllButton()
        {
            return animationPanel.allButton;
        }

        /**
         * Rebuilds the tabs from the sheet. The track is cleared, its selection is set to the
         * sheet's start number, and a page is found for each note with a count of 0 or more. The
         * scroll offset is saved first and restored afterward so the view keeps its place.
         */
        private void applyTrackState(PathEvent event)
        {
            int savePosition = track.getScrollX();
            track.updating = true; // marker moves without animation while set

            SheetModel sheet = event.getSheetModel();
            track.clear();
            int count = sheet.size();
            track.setSelection(sheet.getStartNumber());
            for (int i = 0; i < count; i++)
            {
                NoteSet note = sheet.getNote(i);
                if (note.count >= 0)
                {
                    JComponent c = track.findPage(note.count,
                                                              note.isSubSet());
                    // Blank or whitespace-only titles leave the tooltip as it was.
                    if (note.getTitle().trim().length() > 0)
                    {
                        c.setToolTipText(note.getTitle());
                    }
                }
            }
            track.scrollTo(savePosition);
            track.updating = false;
        }

        /**
         * The max count, held in start, caps the end unless it is -1: a max of 64 with an end of
         * 80 sets 64, while a max of -1 leaves 80.
         */
        private void applyPageRange(PathEvent event)
        {
            int start = event.getMaxCount();
            int end = event.getEndCount();
            if (start != -1)
            {
                if (end > start)
                    end = start;
            }
            track.setCount(end);
        }

        private void applySettings(StatusEvent event)
        {
            IniFile file = event.getTarget();
            // Display/CountTrackInc sets the group size and Display/CountTrackSize sets the
            // spacing, with 8 and 4 passed as the third arguments.
            track.setGroupSize(file.getInt("Display", "CountTrackInc", 8));
            track.setSpacing(file.getInt("Display", "CountTrackSize", 4));
        }

        private void openTrackResolution()
        {
            getHost().getHelperManager().showLabel("TrackResolution");
        }
}
