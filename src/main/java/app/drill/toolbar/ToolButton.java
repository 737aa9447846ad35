/*
 * A toolbar button that switches one drill-editing tool on and off. Selecting it by a click, a
 * bound menu item or onActivate first deselects every toolbar button, aborting any active one.
 * activate then sets state to 1, clears the drill and may turn off the stage canvas, and
 * deactivate undoes this. While the tool runs, stage pointer events pick a handle under the
 * pointer and move, rotate or drag it, and arrow hot keys on the palette view nudge or rotate the
 * group. attach must run before attachListeners, because attach creates the listeners that
 * attachListeners registers and detachListeners removes.
 */
package app.drill.toolbar;

import app.license.FileUtil;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBoxMenuItem;
import app.swing.AntialiasedRadioMenuItem;
import app.theater.TheaterView;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.TrackView;
import app.ui.tabs.ViewStateEvent;
import app.drill.board.PageEvent;
import app.drill.board.PageEventListener;
import game.field.Point2F;
import py3d.editor.ConnectorVisitor;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Handle;
import py3d.shape.RotateHandle;
import py3d.shape.ScaleHandle;
import py3d.stage.StageMouseEvent;
import py3d.stage.StageWindow;
import py3d.stage.ViewAdapter;
import py3d.ui2.ControlPanel;
import py3d.ui2.PanelListener;
import py3d.ui2.PropertyEvent;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ToolButton
		extends AntialiasedButton {
	public static final int MODE_ONE=1;
	public static final int MODE_NEGATIVE=-1;
	public static final int MODE_NONE=0;
	public static final int MODE_POSITIVE=1;
	public static final boolean ENABLED_DEFAULT=true;
	public static final int SNAP_ONE=1;
	public static final int FLAG_TWO=0x02;
	public static final int FLAG_FOUR=0x04;
	public static final int FLAG_EIGHT=0x08;
	public static final int FLAG_SIXTEEN=0x10;
	/**
	 * Bit set tested by hasFlag; the default value of 1 has FLAG_TWO clear, so activate turns the
	 * stage canvas off.
	 */
	private int flags=SNAP_ONE;
	private String label;
	private String caption;
	public TheaterView editor;
	public SplineEditor drill;
	public ControlPanel view;
	public ToolBar toolbar;
	public ProgramStarter toolManager;
	/**
	 * Handle picked by the last pointer press; onPointerRelease clears it to null.
	 */
	public Handle activeTool=null;
	/**
	 * Set by onInputChanged from tab open events; activate resets it to false.
	 */
	private boolean readOnly=false;
	private String iconName;
	/**
	 * position, origin and direction come from a tab close event in onPositionChanged and drive
	 * computeStep, getDistance and getFraction.
	 */
	public int position=MODE_NONE;
	public int origin=MODE_NONE;
	public int direction=MODE_NONE;
	/**
	 * When true, onActivate runs the tool even while the drill is not editable.
	 */
	public boolean editable=false;
	public boolean armed=false;
	private ViewAdapter moveListener;
	private PageTabAdapter inputListener;
	private PanelListener stateListener;
	private PageEventListener eventListener;
	private ConnectorVisitor selectionListener;
	/**
	 * True between attachListeners and detachListeners, so a second detach, or one before any
	 * attach, does nothing.
	 */
	private boolean bound=false;
	/**
	 * 1 while the tool is active and MODE_NONE (0) otherwise; activate sets it and deactivate
	 * clears it.
	 */
	private int state=MODE_NONE;
	private boolean wasSelected=false;
	/**
	 * True while an alt+ctrl press drags the palette view rather than a handle; it makes
	 * onPointerDrag and onPointerRelease skip all handle logic.
	 */
	private boolean dragging=false;
	private JMenuItem menuItem=null;
	/**
	 * When selectedLabel is null, setSelected leaves the menu item's text alone.
	 */
	private String selectedLabel=null;
	private String deselectedLabel=null;
	/**
	 * One shared listener, so every menu item passed to bindMenuItem toggles this same button.
	 */
	private ActionListener menuListener=new ActionListener(){
		public void actionPerformed(ActionEvent action){
			toggle();
		}
	};

	public ToolButton(){
		super();
		// Any exception from initialize is printed and swallowed, so the object is still built,
		// without the fields that attach would set.
		try {
			initialize();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public ToolButton(String label,int mode,TheaterView window,SplineEditor splineEditor,ProgramStarter starter){
		super();
		try {
			this.label=label;
			this.caption=label;
			// The mode argument becomes the flag bits read by hasFlag.
			this.flags=mode;
			this.editor=window;
			this.drill=splineEditor;
			this.view=window.getPaletteView();
			this.toolbar=window.getToolBar();
			this.toolManager=starter;
			initialize();
			// toolbar is assigned just above because attach reads its button size.
			attach(window,splineEditor,starter);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the button and creates the listeners used while the tool is active.
	 */
	public void attach(TheaterView window,SplineEditor splineEditor,
				ProgramStarter starter){
		// The button is square, with each side equal to the toolbar's button size.
		this.setSize(
			new Dimension(
				toolbar.getButtonSize(),
				toolbar.getButtonSize()
			)
		);
		// These three listeners are registered at once and stay for the button's lifetime; the
		// four built below are only stored until attachListeners adds them.
		this.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent mouse){
				onMousePressed(mouse);
			}
		});
		// Every selection change in the editor updates wasSelected, even while the tool is
		// inactive.
		splineEditor.addListener(new ConnectorVisitor(){
			public void onGoto(SelectionEvent event){
				onSelectionChanged(event);
			}
		});
		// Closing a tab page feeds position, origin and direction through onPositionChanged.
		window.getToolPanel().addPageListener(new PageTabAdapter(){
			public void onClose(ViewStateEvent event){
				onPositionChanged(event);
			}
		});
		// Press, drag and move reach onPointerPressed, onPointerDrag and onPointerRelease only
		// when the event's tool mode is 0; release goes to onPointerEvent in any mode.
		this.moveListener=new ViewAdapter(){
			public void onPress(StageMouseEvent input){
				if(input.getToolMode()==0)
					onPointerPressed(input);
			}
			public void onDrag(StageMouseEvent input){
				if(input.getToolMode()==0)
					onPointerDrag(input);
			}
			public void onMove(StageMouseEvent input){
				if(input.getToolMode()==0)
					onPointerRelease(input);
			}
			public void onRelease(StageMouseEvent input){
				onPointerEvent(input);
			}
		};
		this.inputListener=new PageTabAdapter(){
			public void onOpen(ViewStateEvent event){
				onInputChanged(event);
			}
		};
		// A refresh of the palette view ends the tool through onModelReset.
		this.stateListener=new PanelListener(){
			public void onEntry(PropertyEvent event){
				ToolButton.this.onStateChanged(event);
			}
			public void onRefreshing(PropertyEvent event){
				ToolButton.this.onModelReset(event);
			}
		};
		this.eventListener=new PageEventListener(){
			public void onPageEvent(PageEvent event){
				ToolButton.this.onEventReceived(event);
			}
		};
		this.selectionListener=new ConnectorVisitor(){
			public void onBeforePaint(SelectionEvent event){
				onSelectionRemoved(event);
			}
			public void onAfterPaint(SelectionEvent event){
				onSelectionAdded(event);
			}
			public void onAttach(SelectionEvent event){
				onSelectionUpdated(event);
			}
			public void onChange(SelectionEvent event){
				onSelectionCleared(event);
			}
		};
	}

	/**
	 * Basic initialization
	 */
	private void initialize()
			throws Exception {
	}

	/**
	 * Sets the icon, picking the image variant that matches the toolbar button size.
	 */
	public void setIconName(String name){
		int size=0;
		String path;
		this.iconName=name;
		// A non-null name needs toolbar to be set, since the variant is chosen from its button
		// size.
		if(iconName!=null){
			size=toolbar.getButtonSize();
			// The name's extension is replaced by a size suffix: a button size of 18 or less gives
			// ".1.png", 19 to 24 gives ".2.png" and anything larger gives ".3.png". For example, a
			// size of 20 picks the ".2.png" file.
			if(size<=18){
				path=FileUtil.stripExtension(iconName) +
					".1.png";
			} else if(size<=24){
				path=FileUtil.stripExtension(iconName) +
					".2.png";
			} else {
				path=FileUtil.stripExtension(iconName) +
					".3.png";
			}
			this.setIcon(new ImageIcon(path));
		} else setIcon(null);
	}

	/**
	 * Reloads the stored icon name so the variant follows a changed toolbar button size.
	 */
	public void refreshIcon(){
		setIconName(iconName);
	}

	public void bindMenuItem(JMenuItem item){
		// An item bound before still starts the tool (one tool may back two items, as the
		// Adjuster does); the state follows the last item bound.
		this.menuItem=item;
		if(this.menuItem!=null)
			this.menuItem.addActionListener(menuListener);
	}

	/**
	 * deselectedLabel is not touched here, so it keeps any earlier value; with the default null,
	 * deselecting passes null to setText.
	 */
	public void bindMenuItemWithLabel(JMenuItem item,String selected){
		bindMenuItem(item);
		this.selectedLabel=selected;
	}

	public void bindMenuItemWithLabels(JMenuItem item,String selected,String deselected){
		bindMenuItem(item);
		this.selectedLabel=selected;
		this.deselectedLabel=deselected;
	}

	/**
	 * Keeps the bound menu item's text and check state in line with the button.
	 */
	public void setSelected(boolean value){
		super.setSelected(value);
		if(menuItem==null) return;
		// The text switches only when a selected label was given; otherwise the item keeps its own
		// text.
		if(selectedLabel!=null){
			if(value) menuItem.setText(selectedLabel);
			else menuItem.setText(deselectedLabel);
		}
		// Check-box and radio items each hold their own check state, so both are set to match;
		// other item types only get the text change.
		if(AntialiasedCheckBoxMenuItem.class.isInstance(menuItem))
			((AntialiasedCheckBoxMenuItem)menuItem).setState(value);
		if(AntialiasedRadioMenuItem.class.isInstance(menuItem))
			((AntialiasedRadioMenuItem)menuItem).setSelected(value);
	}

	/**
	 * A bound menu item is enabled and disabled together with the button.
	 */
	public void setEnabled(boolean value){
		super.setEnabled(value);
		if(menuItem==null) return;
		menuItem.setEnabled(value);
	}

	/**
	 * Registers a hot key on the palette view that nudges the selection.
	 */
	private void bindKey(String keyCode){
		// The key string serves as the action's name and as its action command, so nudgeSelection
		// receives the same text, for example "shift LEFT".
		Action action=new AbstractAction(keyCode){
			public void actionPerformed(ActionEvent event){
				nudgeSelection(event.getActionCommand());
			}
		};
		KeyStroke stroke=KeyStroke.getKeyStroke(keyCode);
		action.putValue(Action.ACTION_COMMAND_KEY,keyCode);
		Object portableName=action.getValue(Action.NAME);
		JComponent target=view;
		// WHEN_IN_FOCUSED_WINDOW fires the key while any component of the palette view's window
		// has focus, not only the view itself.
		InputMap map=target.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		map.put(stroke,portableName);
		ActionMap actions=target.getActionMap();
		actions.put(portableName,action);
	}

	private void unbindKey(String keyCode){
		JComponent target=view;
		KeyStroke stroke=KeyStroke.getKeyStroke(keyCode);
		InputMap map=target.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Only the input-map entry is removed; the action stays in the action map under its name,
		// and a later bindKey replaces it.
		map.remove(stroke);
	}

	/**
	 * The background is set before the superclass paints, so a selected button shows light gray
	 * and any other shows white.
	 */
	public void paint(Graphics target){
		if(this.isSelected()){
			this.setBackground(java.awt.Color.lightGray);
		} else {
			this.setBackground(java.awt.Color.white);
		}
		super.paint(target);
	}

	/**
	 * Deselects the other toolbar buttons and activates this tool.
	 */
	public void onActivate(){
		// A locked drill shows a message unless this tool may run on it, and leaves every tool unchanged.
		if(!drill.isEditable()&&
			!editable){
			JOptionPane.showMessageDialog(
				editor.getFrame(),
				"This drill file is locked from editing."
			);
			return;
		}
		// A second activation of a selected button does nothing.
		if(!this.isSelected()){
			// Each button, this one included, gets deselectIfSelected; this one is unselected at
			// this point, so only the others change.
			for(int width,index=0;index<toolbar.getButtonCount();index++){
				width=index;
				((ToolButton)toolbar.getButtons().elementAt(width)).
					deselectIfSelected();
			}
			// The button is selected only when activate reports a change, that is when the tool
			// was not already in state 1.
			if(this.activate()){
				this.setSelected(true);
			}
		} else return;
	}

	public void deselectIfSelected(){
		if(this.isSelected()){
			this.setSelected(false);
			// abort ends the tool only if it is still in state 1.
			this.abort();
		}
	}

	/**
	 * A click with any button other than the first offers to make this tool the default one.
	 */
	public void onMousePressed(MouseEvent mouse){
		// Middle or right clicks show the "DefaultTool" prompt before asking, whatever the
		// answer. The normal toggle below still runs afterwards.
		if(mouse.getButton()
			>MouseEvent.BUTTON1){
			this.toolManager.getHelperManager()
				.showLabelOnce("DefaultTool");
			if(JOptionPane.showConfirmDialog(
				this.toolManager.getDialogs().getFrame(),
				"Do you want the "
					+ this.getCaption()
					+ " \n"
					+ "to be the new default tool?\n",
				"Default Tool",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE
			)==JOptionPane.YES_OPTION){
				// A yes answer stores this button's label under the "DefaultTool" and "RightClick"
				// keys.
				this.toolManager.getAuthorization().setControlPanelString(
					"DefaultTool",
					"RightClick",
					this.getLabel()
				);
			}
		}
		// A disabled button still shows the prompt above but never toggles.
		if(!this.isEnabled()) return;
		toggle();
	}

	/** Activates the tool, or ends it when it is selected; the toolbar hears of it in edit mode. */
	private void toggle(){
		if(!this.isSelected())
			this.onActivate();
		else this.deselectIfSelected();
		// The toolbar is told after both activation and deselection, and only when the drill is
		// editable.
		if(this.drill.isEditable()){
			toolbar.onButtonUnselected(this);
		}
	}

	public void applyCursor(Cursor cursor){
		editor.getMainPanel().setStageCursor(cursor);
	}

	/**
	 * The palette view takes the given title and is sized to the panel before it is opened.
	 */
	public void showPanel(JPanel panel,String title){
		view.setHandleText(title);
		view.resizeToPanel(panel);
		view.setOpen(true);
	}

	public void hidePanel(){
		// The view is closed before its panel is detached.
		view.setOpen(false);
		view.detachPanel();
	}

	/**
	 * Needs attach to have run first; otherwise the stored listeners are null. Plain arrows are
	 * bound as well, but nudgeSelection acts only on the shift and ctrl variants.
	 */
	public void attachListeners(boolean hotKeys){
		StageWindow stage=editor.getMainPanel();
		TrackView tab=editor.getToolPanel();
		stage.addStageListener(this.moveListener);
		view.addListener(this.stateListener);
		drill.view.addPageEventListener(this.eventListener);
		drill.addListener(this.selectionListener);
		tab.addPageListener(this.inputListener);
		if(hotKeys){
			bindKey("LEFT");
			bindKey("RIGHT");
			bindKey("UP");
			bindKey("DOWN");
			bindKey("ctrl LEFT");
			bindKey("ctrl RIGHT");
			bindKey("ctrl UP");
			bindKey("ctrl DOWN");
			bindKey("shift LEFT");
			bindKey("shift RIGHT");
			bindKey("shift UP");
			bindKey("shift DOWN");
		}
		this.bound=true;
	}

	public void detachListeners(){
		// Keys are unbound whether or not attachListeners bound them, which leaves the maps
		// unchanged when they were never added.
		if(!this.bound) return;
		StageWindow stage=editor.getMainPanel();
		TrackView tab=editor.getToolPanel();
		stage.removeStageListener(this.moveListener);
		view.removeListener(this.stateListener);
		drill.view.removePageEventListener(this.eventListener);
		drill.removeListener(this.selectionListener);
		tab.removePageListener(this.inputListener);
		unbindKey("LEFT");
		unbindKey("RIGHT");
		unbindKey("UP");
		unbindKey("DOWN");
		unbindKey("ctrl LEFT");
		unbindKey("ctrl RIGHT");
		unbindKey("ctrl UP");
		unbindKey("ctrl DOWN");
		unbindKey("shift LEFT");
		unbindKey("shift RIGHT");
		unbindKey("shift UP");
		unbindKey("shift DOWN");
		this.bound=false;
	}

	public ScaleHandle createTool(){
		// Handles matching type 16 are removed before a new ScaleHandle is inserted at the drill's
		// center; the new handle is returned.
		drill.removeMatching(16);
		ScaleHandle tool=new ScaleHandle(drill,drill.getCenter());
		drill.insertHandle(tool);
		return tool;
	}

	public boolean isActive(){
		if(this.state
			==1)
			return true;
		return false;
	}

	/**
	 * True only when a handle was picked and that handle reports itself selected.
	 */
	public boolean hasActiveEntity(){
		if(this.activeTool!=null){
			if(this.activeTool.isSelected())
				return true;
		}
		return false;
	}

	/**
	 * True only when the picked handle is in dragging mode, as set by a press on hit state 2.
	 */
	public boolean hasPendingTool(){
		if(this.activeTool!=null){
			if(this.activeTool.isDragging())
				return true;
		}
		return false;
	}

	public boolean isWasSelected(){
		return this.wasSelected;
	}

	public boolean isReadOnly(){
		return this.readOnly;
	}

	public void sendToolCommand(String command){
		this.toolManager.getHelperManager().
			showLabel(command);
	}

	public int getFlags(){
		return flags;
	}

	public boolean hasFlag(int value){
		// Any shared bit counts: with flags 6, hasFlag(2) gives 6 & 2 = 2, which is above 0, so it
		// is true.
		if((this.flags&
			value)>0)
			return true;
		return false;
	}

	public String getLabel(){
		return this.label;
	}

	public void setCaption(String value){
		this.caption=value;
	}

	public String getCaption(){
		return this.caption;
	}

	/**
	 * Absolute span between position and origin; for example, position 10 and origin 2 give 8.
	 */
	public int getDistance(){
		int start=position;
		int end=origin;
		return Math.abs(start-end);
	}

	/**
	 * Distance of value from origin as a share of getDistance: with origin 2, position 10 and
	 * value 6 the result is 4 / 8 = 0.5.
	 */
	public float getFraction(int value){
		int start=value;
		int end=origin;
		float delta=start-end;
		float range=getDistance();
		// A zero span returns 100.0f rather than dividing by zero.
		if(range==0.0f)
			return 100.0f;
		return Math.abs(delta/range);
	}

	/**
	 * Returns the next index in the current direction, or -1 once it would pass the position.
	 */
	public int computeStep(int index){
		int result=-1;
		// -1 means no previous step, so stepping starts from origin.
		if(index==-1) index=origin;
		int step=(index+direction);
		// With origin 3, position 6 and direction 1, the calls give 4, then 5 and 6, and after 6
		// the next step is 7, past 6, so -1 is returned. A direction of 0 always yields -1.
		if((direction==1)&&step
			<=position){
			result=step;
		}
		if((direction==-1)&&step
			>=position){
			result=step;
		}
		return result;
	}

	private void centerAt(Point location){
		// Moves the view's top-left corner so that the view's center lands on the point; the point
		// passed in is changed in place.
		location.translate(
			-view.getWidth()/2,
			-view.getHeight()/2
		);
		view.setLocation(location);
	}

	public void onPointerPressed(StageMouseEvent input){
		// Both modifiers held: drag the palette view instead of a handle
		if(input.isAltDown()&&
			input.isControlDown()){
			Point location=input.getPoint();
			this.centerAt(location);
			input.consume();
			this.dragging=true;
			return;
		}
		// Alt picks through findPreviousAt with the largest int and null; without alt, the element
		// at the point is taken.
		if(input.isAltDown()){
			this.activeTool=this.drill.findPreviousAt(
				input.getPoint(),
				Integer.MAX_VALUE,null
			);
		} else this.activeTool=this.drill.
			findElementAt(input.getPoint());
		// Hit states 1 and 3 select the handle and hit state 2 starts dragging; any other hit
		// keeps the handle as activeTool without setting either.
		if(this.activeTool!=null){
			if(this.activeTool.
				isHitState(1)){
				this.activeTool.
				setSelected(true);
			} else if(this.activeTool.
				isHitState(3)){
				this.activeTool.
				setSelected(true);
			} else if(this.activeTool.
				isHitState(2)){
				this.activeTool.
				setDragging(true);
			}
		}
	}

	public void onPointerEvent(StageMouseEvent input){
	}

	public void onPointerDrag(StageMouseEvent input){
		// The palette view keeps following the pointer until release, and the event is consumed so
		// the stage does not handle it.
		if(this.dragging){
			Point location=input.getPoint();
			this.centerAt(location);
			input.consume();
			return;
		}
		if(hasActiveEntity()&&
			this.activeTool.isSelectable()){
			// Movable handles follow the stage point; others use the stage location.
			if(this.activeTool.isMovable()){
				this.activeTool.attachTo(input.getStagePoint());
			} else {
				this.activeTool.attachTo(input.getStageLocation());
			}
			// Type-16 handles are cast to ScaleHandle; on hit state 3 the group is moved to the
			// handle's origin in view coordinates before the points are announced.
			if(this.activeTool.
				hasType(16)){
				ScaleHandle tool=(ScaleHandle)
					this.activeTool;
				if(tool.isHitState(3)){
					drill.moveGroupTo(
						2147483643,
						tool.getOriginInView()
					);
				}
				this.drill.notifyPoints();
			}
		} else if(hasPendingTool()){
			// A dragging handle turns only when it is a RotateHandle; a type-16 one also rotates
			// the group by its angle delta.
			if(RotateHandle.class.isInstance(this.activeTool)){
				RotateHandle tool=(RotateHandle)this.activeTool;
				tool.rotateTowards(input.getPoint());
				if(this.activeTool.hasType(16)){
					ScaleHandle scaleHandle=(ScaleHandle)this.activeTool;
					this.drill.rotateGroup(
						2147483643,
						scaleHandle,
						scaleHandle.getAngleDelta()
					);
				}
				this.drill.notifyPoints();
			}
		}
	}

	public void onPointerRelease(StageMouseEvent input){
		if(this.dragging){
			this.dragging=false;
			input.consume();
			return;
		}
		// A release with no picked handle does nothing, so it is harmless after a press on empty
		// space.
		if(this.activeTool==null)
			return;
		// The handle is unselected and stops dragging before the reference is dropped.
		this.activeTool.setSelected(false);
		this.activeTool.setDragging(false);
		this.activeTool=null;
	}

	public void onPositionChanged(ViewStateEvent event){
		this.position=event.getStart();
		this.origin=event.getEnd();
		this.direction=event.getCount();
	}

	/**
	 * readOnly is true only when the event's width equals ViewStateEvent.KIND_END.
	 */
	public void onInputChanged(ViewStateEvent event){
		int mode=event.getWidth();
		if(mode==ViewStateEvent.KIND_END){
			this.readOnly=true;
		} else this.readOnly=false;
	}

	public void onSelectionChanged(SelectionEvent event){
		int position;
		if(event!=null){
			position=event.getPosition();
			// A positive position marks a selection; a null event leaves wasSelected unchanged.
			this.wasSelected=position>0;
		}
	}

	public void onStateChanged(PropertyEvent event){
	}

	/**
	 * Reached from the palette view's refresh event; it ends the tool only if it is active.
	 */
	public void onModelReset(PropertyEvent event){
		this.cancelIfActive();
	}

	public void onEventReceived(PageEvent event){
	}

	public void onSelectionAdded(SelectionEvent event){
	}

	public void onSelectionRemoved(SelectionEvent event){
	}

	public void onSelectionUpdated(SelectionEvent event){
	}

	public void onSelectionCleared(SelectionEvent event){
	}

	/**
	 * Shift moves the selection by one unit, ctrl rotates it by 5 degrees.
	 */
	public void nudgeSelection(
			String command){
		Handle[] matches=this.drill.
			getHandlesWithType(
				16
			);
		// Nothing happens without a type-16 handle, and the first such handle is the pivot for
		// rotation below.
		if(matches.length==0) return;
		// Each shift key moves the group by the view's conversion of 1.0 into units. Negative x
		// goes left and negative y goes up.
		if(command=="shift LEFT"){
			this.drill.moveGroupTo(
				2147483643,
				new Point2F(
					-this.drill.
						view.toUnits(
							1.0f
						),
					0.0f
				)
			);
			this.drill.notifyPoints();
		}
		if(command=="shift RIGHT"){
			this.drill.moveGroupTo(
				2147483643,
				new Point2F(
					this.drill.
						view.toUnits(
							1.0f
						),
					0.0f
				)
			);
			this.drill.notifyPoints();
		}
		if(command=="shift UP"){
			this.drill.moveGroupTo(
				2147483643,
				new Point2F(
					0.0f,
					-this.drill.
						view.toUnits(
							1.0f
						)
				)
			);
			this.drill.notifyPoints();
		}
		if(command=="shift DOWN"){
			this.drill.moveGroupTo(
				2147483643,
				new Point2F(
					0.0f,
					this.drill.
						view.toUnits(
							1.0f
						)
				)
			);
			this.drill.notifyPoints();
		}
		// ctrl LEFT and ctrl DOWN add the step to the pivot's current angle delta, while ctrl
		// RIGHT and ctrl UP subtract it; each rotation is followed by notifyPoints.
		Handle scaleHandle=(ScaleHandle)
			matches[0];
		// 0.08726646259971647 is 5 degrees in radians
		if(command=="ctrl LEFT"){
			this.drill.rotateGroup(
				2147483643,
				scaleHandle,
				scaleHandle.
					getAngleDelta()+
						0.08726646259971647
			);
			this.drill.notifyPoints();
		}
		if(command=="ctrl RIGHT"){
			this.drill.rotateGroup(
				2147483643,
				scaleHandle,
				scaleHandle.
					getAngleDelta()-
						0.08726646259971647
			);
			this.drill.notifyPoints();
		}
		if(command=="ctrl UP"){
			this.drill.rotateGroup(
				2147483643,
				scaleHandle,
				scaleHandle.
					getAngleDelta()-
						0.08726646259971647
			);
			this.drill.notifyPoints();
		}
		if(command=="ctrl DOWN"){
			this.drill.rotateGroup(
				2147483643,
				scaleHandle,
				scaleHandle.
					getAngleDelta()+
						0.08726646259971647
			);
			this.drill.notifyPoints();
		}
	}

	public boolean activate(){
		// Returns false and changes nothing when the tool is already active.
		if(!this.isActive()){
			this.drill.clearAll();
			this.readOnly=false;
			this.state=1;
			// With FLAG_TWO clear, the stage canvas is turned off while this tool runs; deactivate
			// turns it back on.
			if(!this.hasFlag(FLAG_TWO)){
				this.editor.getMainPanel().getStageCanvas().setCanvasActive(false);
			}
			return true;
		}
		return false;
	}

	public void deactivate(){
		// Listeners go first, so no stage or selection event reaches the tool while the drill is
		// reset.
		this.detachListeners();
		this.applyCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		this.editor.getMainPanel().getStageCanvas().setCanvasActive(true);
		this.drill.reset();
		// setSelected also unchecks any bound menu item and switches its label.
		this.setSelected(false);
		this.state=MODE_NONE;
		this.editor.getFrame().requestFocus();
	}

	/**
	 * Called when the palette view refreshes; it does the same as abort and deactivates only from
	 * state 1.
	 */
	public void cancelIfActive(){
		if(this.state==1){
			this.deactivate();
		}
	}

	/**
	 * Called by deselectIfSelected; it deactivates only when the tool is in state 1.
	 */
	public void abort(){
		if(this.state==1){
			this.deactivate();
		}
	}

}
