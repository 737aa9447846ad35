package py3d.performers;

import app.layout.DrillDocument;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import app.scene.FigurineEvent;
import app.theater.TheaterView;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.ViewStateEvent;
import py3d.editor.ConnectorVisitor;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;

/**
 * Example Render Plugin
 *
 */
public class RealViewPlugin {
	//Passed Definitions
	private DrillDocument
		drill;
	private SplineEditor
		editor;
	/**
	 * getToolPanel() is called again on unregister, so removal relies on it returning the same
	 * panel as on register.
	 */
	private TheaterView
		view;

	//Elements
	private RealViewFrame
		frame;
	private PerformerTracker
		frameController;
	private GridModel
		sceneController;

	//Message Listener
	private final PageEventListener
		messageListener = new PageEventListener()
		{
			// Only the path-moved event is acted on; every other callback in this listener does
			// nothing.
			public void    onPathCreated(PathEvent pe)
				{}
			// The return value of getMarker is not kept; the call is made only for its effect on
			// the controller.
			public synchronized void    onPathMoved(PathEvent pe)
			{
				//Update rendered object
				sceneController.load(pe.getPath());
			}
			public void    onPathEdited(PathEvent pe)
				{}
			public void    onPathNamed(PathEvent pe)
				{}
			public void    onPathHidden(PathEvent pe)
				{}
			public void    onPathSelected(PathEvent pe)
				{}
			public void    onPathStyled(PathEvent pe)
				{}
			public void    onPathCopied(PathEvent pe)
				{}
			public void    onPathGrouped(PathEvent pe)
				{}
			public void    onPathLocked(PathEvent pe)
				{}
			public void    onPathFlagged(PathEvent pe)
				{}
			public void    onPathRemoved(PathEvent pe)
				{}
			public void    onPathChanged(PathEvent pe)
				{}
			public void    onItemSelected(FigurineEvent fe)
				{}
			public void    onItemRemoved(FigurineEvent fe)
				{}
			public void    onItemMoved(FigurineEvent fe)
				{}
			public void    onItemChanged(FigurineEvent fe)
				{}
			public void    onItemAdded(FigurineEvent fe)
				{}
		};

	//Performer tracking listener
	private final PageTabAdapter
		eventListener = new PageTabAdapter()
		{
			//Timeline onChange
			public void onChange( ViewStateEvent evt )
			{
				//Display corresponding index
				frameController.setQuery( evt.getStartIndex() );

			}
			//Timeline onZoom
			public void onZoom( ViewStateEvent evt )
				{}
			//Timeline onOpen
			public void onOpen( ViewStateEvent evt )
				{}
			//Timeline onClose
			public void onClose( ViewStateEvent evt )
				{}
			//Timeline onSelect
			public void onSelect( ViewStateEvent evt )
				{}
			//Timeline onMove
			public void onMove( ViewStateEvent evt )
				{}
			//Timeline onReset
			public void onReset( ViewStateEvent evt )
				{}
			//Timeline onResize
			public void onResize( ViewStateEvent evt )
				{}
			//Timeline onDelete
			public void onDelete( ViewStateEvent evt )
				{}
		};

	//Track spline selection
	private final ConnectorVisitor
		stateListener = new ConnectorVisitor() {
			//Behavior onInit
			public void onInit( SelectionEvent evt )
				{}
			//Behavior onIdle
			public void onIdle( SelectionEvent evt )
				{}
			//Behavior onDrop
			public void onDrop( SelectionEvent evt )
				{}
			//Behavior onBegin
			public void onBegin( SelectionEvent evt )
				{}
			//Behavior onGrab
			public void onGrab( SelectionEvent evt )
				{}
			//Behavior onEnd
			public void onEnd( SelectionEvent evt )
				{}
			//Behavior OnHover
			public void onHover( SelectionEvent evt )
				{}
			//Behavior onChange
			public void onChange( SelectionEvent evt )
				{}
			//Behavior onClear
			public void onClear( SelectionEvent evt )
				{}
			//Behavior onCreate
			public void onCreate( SelectionEvent evt )
				{}
			//Behavior onPreview
			public void onPreview( SelectionEvent evt )
				{}
			//Behavior onRepeat
			public void onRepeat( SelectionEvent evt )
				{}
			//Behavior onFilter
			public void onFilter( SelectionEvent evt )
				{}
			//Behavior onRevert
			public void onRevert( SelectionEvent evt )
				{}
			//Behavior onHold
			public void onHold( SelectionEvent evt )
				{}
			//Behavior onNudge
			public void onNudge( SelectionEvent evt )
				{}
			//Control onFocus
			public void onFocus( SelectionEvent evt )
				{}
			//Behavior onAttach
			public void onAttach( SelectionEvent evt )
				{}
			//Behavior onApply
			public void onApply( SelectionEvent evt )
				{}
			//Behavior onRename
			public void onRename( SelectionEvent evt )
				{}
			//Behavior onGroup
			public void onGroup( SelectionEvent evt )
				{}
			//Behavior onJump
			public void onJump( SelectionEvent evt )
				{}
		};

	//Verify elements and set initial variables
	public RealViewPlugin( DrillDocument drillDocument, SplineEditor splineEditor, TheaterView theater )
	{
		//Obtain references
		drill = drillDocument;
		// splineEditor must not be null, since splineEditor.view is read below.
		editor = splineEditor;
		view = theater;

		//Setup plugin contents
		frame = new RealViewFrame();

		//Add model controllers
		sceneController = new GridModel( frame, splineEditor.view );

		//Setup performer tracking
		frameController = new PerformerTracker( frame, drillDocument );
	}

	//Register event listeners
	private void registerListeners()
	{
		//Message listener
		drill.addPageEventListener( messageListener );

		//Selection listener
		editor.addListener( stateListener );

		//Timeline listener
		view.getToolPanel().addPageListener( eventListener );
	}

	//Unregister event listeners
	private void unregisterListeners()
	{
		//Message listener
		drill.removePageEventListener( messageListener );

		//Selection listener
		editor.removeListener( stateListener );

		//Timeline listener
		view.getToolPanel().removePageListener( eventListener );
	}

	/**
	 * The frame is started before listeners are registered, so no event reaches the controllers
	 * before the frame exists on screen.
	 */
	public void start()
	{
		//Fires up the frame
		frame.start();
		//Registers applicable event listeners
		registerListeners();
	}

	/**
	 * The frame stops first; listeners stay registered until unregisterListeners returns, so
	 * events can still arrive in between.
	 */
	public void stop()
	{
		//Kills the frame
		frame.stop();
		//Unregisters event listerners
		unregisterListeners();
	}
}
