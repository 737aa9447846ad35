/*
 * Builds a grouping options panel that holds an actor selector, a count lock panel, an accept
 * button, an arrow panel and a detail view. The detail view sits on the east side, and the rest is
 * stacked in a center column. Both constructors create the child widgets first and then call
 * initComponents, which only arranges widgets that already exist. The controller constructor hides
 * the detail view and arrow panel after layout. showExpanded and showShapeList reveal them again.
 * showExpanded also widens the panel to expandedWidth at the same height of 76. Any exception
 * thrown while building is printed to standard error and not rethrown.
 */
package py3d.ui.panels;

import app.license.UiUtils;
import com.gui.swing.layout.ColumnLayout;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import py3d.ui2.ActionButton;
import py3d.ui2.ActorSelector;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.LockPanel;

public class GroupingOptionsPanel extends JPanel
{
   /**
    * Defaults are 266 and 366. The controller constructor raises them to 291 and 421 on Mac.
    */
   private int defaultWidth = 266;
   private int expandedWidth = 366;
   public ActorSelector actorSelector;
   public ArrowPanel arrowPanel;
   public ControlPanel2 detailView;
   /**
    * Stays null unless the controller constructor is used; every child widget is then built with
    * it.
    */
   private ControlPanel controller = null;
   /**
    * Lock panel whose restriction state hasCount reports.
    */
   private LockPanel countPanel;
   private ActionButton acceptButton;
   private final BorderLayout mainLayout = new BorderLayout();
   private final JPanel leftPanel = new JPanel();
   private final JPanel bottomInnerPanel = new JPanel();
   private final JPanel bottomPanel = new JPanel();
   private final ColumnLayout leftLayout = new ColumnLayout();
   private final ColumnLayout bottomLayout = new ColumnLayout();
   private final JPanel eastPanel = new JPanel();
   private final JPanel centerPanel = new JPanel();
   private final BorderLayout centerLayout = new BorderLayout();
   private final BorderLayout eastLayout = new BorderLayout();
   /**
    * Pads the panel by 3 pixels on each side.
    */
   private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

   /**
    * Built without a controller and with the default widths. Here the detail view and shape list stay
    * visible.
    */
   public GroupingOptionsPanel()
   {
      try
      {
         this.arrowPanel = new ArrowPanel();
         this.detailView = new ControlPanel2();
         this.actorSelector = new ActorSelector();
         this.countPanel = new LockPanel();
         this.acceptButton = new ActionButton();

         initComponents();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public GroupingOptionsPanel(ControlPanel controller)
   {
      try {
         this.controller = controller;

         this.arrowPanel = new ArrowPanel(this.controller);
         this.detailView = new ControlPanel2(this.controller);
         this.actorSelector = new ActorSelector(this.controller);
         this.countPanel = new LockPanel(this.controller);
         this.acceptButton = new ActionButton(this.controller);

         // Must run before initComponents, because initComponents reads defaultWidth for setSize;
         // setting it afterwards would leave the panel at the old width.
         if (UiUtils.isMac()) {
            this.defaultWidth = 291;
            this.expandedWidth = 421;
         }

         initComponents();
         // Hidden only after layout, so both keep their places in the containers and appear there
         // when showExpanded or showShapeList turns them on.
         this.detailView.setVisible(false);
         this.arrowPanel.setVisible(false);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Expects all five child fields to be set already, since it adds them to containers; the
    * constructors assign them first.
    */
   private void initComponents()
           throws Exception
   {
      setLayout(this.mainLayout);
      // Height is fixed at 76 here and in showExpanded; only the width changes.
      setSize(this.defaultWidth, 76);
      this.leftPanel.setLayout(this.leftLayout);
      this.centerPanel.setLayout(this.centerLayout);
      this.eastPanel.setLayout(this.eastLayout);
      // Because setOpaque(false) follows, this background is not filled, and the parent shows
      // through as it does for every child panel below.
      setBackground(Color.pink);
      setBorder(this.emptyBorder);
      setOpaque(false);
      this.actorSelector.setOpaque(false);
      this.eastPanel.setOpaque(false);
      this.countPanel.setOpaque(false);
      this.detailView.setOpaque(false);
      this.centerPanel.setOpaque(false);
      this.leftPanel.setOpaque(false);
      this.bottomInnerPanel.setOpaque(false);
      this.bottomPanel.setOpaque(false);
      this.arrowPanel.setOpaque(false);
      this.eastPanel.add(this.detailView, "Center");
      this.leftPanel.add(this.actorSelector, null);
      this.leftPanel.add(this.countPanel, null);
      this.bottomInnerPanel.setLayout(this.bottomLayout);
      this.bottomInnerPanel.add(this.acceptButton);
      // bottomPanel holds no children here and sits between the accept button and the arrow panel
      // in the column.
      this.bottomInnerPanel.add(this.bottomPanel);
      this.bottomInnerPanel.add(this.arrowPanel);
      this.centerPanel.add(this.leftPanel, "Center");
      this.centerPanel.add(this.bottomInnerPanel, "South");
      add(this.eastPanel, "East");
      add(this.centerPanel, "Center");
   }

   /**
    * True when the count panel reports itself restricted.
    */
   public boolean hasCount() {
      return this.countPanel.isRestricted();
   }
   /**
    * Delegates entirely to the actor selector.
    */
   public void refreshGroups() { this.actorSelector.focusPositionCount(); } 
   public void showExpanded() { 
	   // expandedWidth is read only here, so on Mac this gives 421 by 76 and otherwise 366 by 76.
	   this.detailView.setVisible(true); this.setSize(this.expandedWidth, 76); } 
   public void showShapeList() { this.arrowPanel.setVisible(true); }
}
