/*
 * Builds a jMonkeyEngine scene that draws into an AWT canvas held by a Swing panel, and lets
 * keyboard actions move a box and reset the camera and sky. start() first swaps the root log
 * handler, then calls initDisplay to create the canvas and puts it in the panel, then calls
 * initScene. initScene queues one task on the engine's update thread, which loads assets, builds
 * the scene graph, poses the camera and registers the key mappings. The camera, sky, player1,
 * rootNode and inputManager fields are set only by that task, so both listeners and the queued
 * attach and detach calls rely on it having run. stop() ends the application.
 */
package py3d.performers;

import com.jme3.asset.plugins.ZipLocator;
import com.jme3.system.JmeCanvasContext;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.util.JmeFormatter;
import com.jme3.util.SkyFactory;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.util.concurrent.Callable;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * RealView Render Test Frame
 *
 */
public class RealViewFrame {
	//App Related Variables
	private RealViewApp
		app;
	/**
	 * Obtained from the canvas context in initDisplay and placed in panel by start().
	 */
	private Canvas
		canvas;
	/**
	 * Cast from app.getContext(), which is a canvas context because createCanvas runs first.
	 */
	private JmeCanvasContext
		context;

	//JME Related Variables
	private JPanel
		panel = new JPanel();;
	/**
	 * These engine references stay null until the queued task in initScene runs on the update
	 * thread.
	 */
	private com.jme3.renderer.Camera
		camera;
	private com.jme3.asset.AssetManager
		assetManager;
	private com.jme3.input.InputManager
		inputManager;
	private com.jme3.input.ChaseCamera
		chaseCamera;
	private com.jme3.scene.Spatial
		sky;
	private com.jme3.scene.Node
		rootNode;

	//SubFrame Related Variables
	private float
		moveSpeed = 50f;
	/**
	 * Read by movementListener. pauseListener replaces it with a new Boolean of the opposite
	 * value, and each check unboxes it.
	 */
	private Boolean
		running = new Boolean( true );
	/**
	 * Built in initScene. player1 is the shape the movement keys translate and rotate.
	 */
	private com.jme3.scene.Geometry
		player1,
		player2;
	private BorderLayout
		layout = new BorderLayout();

	/** Internal Listeners **/
	//Handles pauses
	private com.jme3.input.controls.ActionListener
		pauseListener = new com.jme3.input.controls.ActionListener() {
			// Acts only on release, when pressed is false, so one press-and-release flips running
			// once rather than twice.
			public void onAction( String name, boolean pressed, float tpf )
			{
				if ( name.equals( "Pause" ) && ! pressed )
				{
					running = new Boolean( ! running );
				}
			}
		};

	//Handles movement actions
	private com.jme3.input.controls.AnalogListener
		movementListener = new com.jme3.input.controls.AnalogListener() {
			// For key triggers, value is how long the key was held during the frame, so each step
			// is value * moveSpeed. For example, a value of 0.016 with moveSpeed 50 moves or turns
			// player1 by 0.8.
			public void onAnalog( String name, float value, float tpf )
			{
				if ( running )
				{
					// Rotates player1 about the y axis by value * moveSpeed radians per event.
					if ( name.equals("RotateY") )
						player1.rotate( 0, value * moveSpeed, 0 );

					// Left and Right change only x, and Up and Down change only y. The other
					// coordinates are copied from the current translation.
					if ( name.equals("Right") )
					{
						Vector3f pos = player1.getLocalTranslation();
						player1.setLocalTranslation( pos.x + ( value * moveSpeed ), pos.y, pos.z );
					}

					if ( name.equals("Left") )
					{
						Vector3f pos = player1.getLocalTranslation();
						player1.setLocalTranslation( pos.x - ( value * moveSpeed ), pos.y, pos.z );
					}

					if ( name.equals("Up") )
					{
						Vector3f pos = player1.getLocalTranslation();
						player1.setLocalTranslation( pos.x, pos.y + ( value * moveSpeed ), pos.z );
					}

					if ( name.equals("Down") )
					{
						Vector3f pos = player1.getLocalTranslation();
						player1.setLocalTranslation( pos.x, pos.y - ( value * moveSpeed ), pos.z );
					}

					//Camera Fun
					if ( name.equals("Orig") )
					{
						// Puts back the same location and rotation that initScene gives the
						// camera.
						camera.setLocation( new Vector3f(1.65292F, 102.5887F, 122.99368F) );
						camera.setRotation( new Quaternion(-0.003028753F, 0.94518274F, -0.32641003F, -0.008770208F) );
						camera.lookAt( camera.getLocation(), new Vector3f(0F, 0F, 0F) );
					}

					// Each camera key recenters the sky on the camera's current location, so the
					// sky stays around the viewer.
					if ( name.equals("Forward") )
						sky.setLocalTranslation( camera.getLocation() );

					if ( name.equals("Rise") )
						sky.setLocalTranslation( camera.getLocation() );

					if ( name.equals("Lower") )
						sky.setLocalTranslation( camera.getLocation() );

					if ( name.equals("Strafe_L") )
						sky.setLocalTranslation( camera.getLocation() );

					if ( name.equals("Strafe_R") )
						sky.setLocalTranslation( camera.getLocation() );

					if ( name.equals("Backward") )
						sky.setLocalTranslation( camera.getLocation() );
				}
				else
				{
					// While paused, every analog event prints this line, so holding a key prints
					// it once per frame.
					System.out.println("Press P to unpause.");
				}
			}
		};

	/** Initialize The JME3 Display **/
	private void initDisplay()
	{
		//Container for settings
		com.jme3.system.AppSettings
			settings = new com.jme3.system.AppSettings( true );

		//Frame dimensions
		int
			width = 840,
			height = 525;

		//Set settings
		settings.setWidth( Math.max( width, 0 ) );
		// Math.max keeps both sizes at zero or above. The values 840 and 525 pass through
		// unchanged.
		settings.setHeight( Math.max( height, 0 ) );

		//Configure Application
		app = new RealViewApp();
		// setSettings comes before createCanvas so that the canvas context is created with these
		// settings.
		app.setShowSettings(false);
		app.setSettings( settings );
		app.createCanvas();

		//Get Context
		context = (JmeCanvasContext) app.getContext();

		//Get Canvas
		canvas = context.getCanvas();

		//Configure Display
		canvas.setSize( settings.getWidth(), settings.getHeight() );
	}


	/** Initialize The JME3 Scene **/
	private void initScene()
	{
		//Start the application
		app.startCanvas();

		//Queue It
		app.enqueue( new Callable<Void>()
		{
			// Runs on the engine's update thread, where scene graph changes are made. camera,
			// assetManager, inputManager, rootNode, sky, player1, player2 and chaseCamera are all
			// set here.
			public Void call()
			{
				//Load the bad fucker
				assetManager = app.getAssetManager();
				// Adds a zip archive to the places searched by the load calls that follow.
				assetManager.registerLocator(
					"C:\\Development\\Jbuilder Projects\\py3d\\realViewAssets.zip",
					ZipLocator.class
				);

				//Get root node
				rootNode = app.getRootNode();

				//Set up inputs
				inputManager = app.getInputManager();

				//Some defaults
				com.jme3.material.Material
					unshaded,
					unshadedTex,
					terrainMat;

				//A plain unshaded material
				unshaded = new com.jme3.material.Material(
					assetManager,
					"Common/MatDefs/Misc/Unshaded.j3md"
				);
				// A flat blue material, shared by player1 and player2.
				unshaded.setColor( "Color", ColorRGBA.Blue );

				//Some textures
				unshadedTex = new com.jme3.material.Material(
					assetManager,
					"Common/MatDefs/Misc/Unshaded.j3md"
				);
				unshadedTex.setTexture(
					"ColorMap",
					assetManager.loadTexture("Textures/Terrain/splat/grass.jpg")
				);

				//Textured terrain materials
				terrainMat = new com.jme3.material.Material(
					assetManager, "Common/MatDefs/Terrain/Terrain.j3md"
				);
					// The alpha map's channels weight how much Tex1, Tex2 and Tex3 show at each
					// point of the floor.
					terrainMat.setTexture(
						"Alpha",
						assetManager.loadTexture("Textures/Terrain/splat/alphamap.png")
					);

					com.jme3.texture.Texture
						grass = assetManager.loadTexture("Textures/Terrain/splat/grass.jpg");
					// Repeat wrapping lets the scale factor tile the texture rather than clamp it
					// at its edges.
					grass.setWrap(com.jme3.texture.Texture.WrapMode.Repeat);
					terrainMat.setTexture( "Tex1", grass );
					// A scale of 64 tiles grass 64 times across the floor. Dirt uses 32 and road
					// uses 128.
					terrainMat.setFloat( "Tex1Scale", 64f );

					com.jme3.texture.Texture
						dirt = assetManager.loadTexture("Textures/Terrain/splat/dirt.jpg");
					dirt.setWrap(com.jme3.texture.Texture.WrapMode.Repeat);
					terrainMat.setTexture( "Tex2", dirt );
					terrainMat.setFloat( "Tex2Scale", 32f );

					com.jme3.texture.Texture
						rock = assetManager.loadTexture("Textures/Terrain/splat/road.jpg");
					rock.setWrap(com.jme3.texture.Texture.WrapMode.Repeat);
				terrainMat.setTexture("Tex3", rock);
				terrainMat.setFloat("Tex3Scale", 128f);

				//Set up a camera we want
				camera = app.getCamera();
				// The Orig key restores this same pose.
				camera.setLocation( new Vector3f( 1.65292F, 102.5887F, 122.99368F ) );
				camera.setRotation( new Quaternion(-0.003028753F, 0.94518274F, -0.32641003F, -0.008770208F) );
				camera.lookAt( camera.getLocation(), new Vector3f( 0f, 0f, 0f ) );

				//Create a character
				Vector3f
					c1_pos = new Vector3f( 0, 2, 0 );
				// The Box arguments are half-extents around c1_pos, so the box is 1.1 by 4 by
				// 0.66. Because it is centered at y = 2, its base sits at y = 0.
				com.jme3.scene.shape.Box
					c1_shape = new com.jme3.scene.shape.Box( c1_pos, 0.55f, 2f, 0.33f );
				player1 = new com.jme3.scene.Geometry( "Player 1", c1_shape );
				player1.setMaterial( unshaded );

				// The cylinder uses 50 axis and 50 radial samples, radius 0.55 and height 2, and
				// is closed at both ends.
				com.jme3.scene.shape.Cylinder
					c2_shape = new com.jme3.scene.shape.Cylinder( 50, 50, 0.55f, 2f, true );
				player2 = new com.jme3.scene.Geometry( "Player 2", c2_shape );
				player2.setLocalTranslation( 5, 1, 5 );
				// Turns it 1.5707964 radians, a quarter turn, about the x axis.
				player2.rotate( 1.5707964F, 0, 0 );
				player2.setMaterial( unshaded );

				//Create terrain
				Vector3f
					t_pos = new Vector3f( 0, -1.1f, 0 );
				// The half-extents 300, 1 and 300 make a 600 by 2 by 600 slab. Centered at y =
				// -1.1, its top face lies at y = -0.1, just below the box's base.
				com.jme3.scene.shape.Box
					t_shape = new com.jme3.scene.shape.Box( t_pos, 150f * 2, 1f, 150f * 2 );
				com.jme3.scene.Geometry
					terrain = new com.jme3.scene.Geometry("Floor", t_shape);
				terrain.setMaterial(terrainMat);

				//Enable sky
				sky = SkyFactory


					.createSky(
						assetManager,
						"Common/images/RVSky.dds",
						false
					);
				// Starts the sky at the camera's location. The camera keys move it there again
				// later.
				sky.setLocalTranslation(
					camera.getLocation()
				);

				//Add some 3d text
				com.jme3.font.BitmapFont
					font = assetManager.loadFont("Interface/Fonts/Default.fnt");
				com.jme3.font.BitmapText
					text = new com.jme3.font.BitmapText( font, false );
				text.setSize( 3f );
				text.setText("d");
				// A negative quarter turn about x lays the text flat, and it is then placed 50
				// units along x.
				text.rotate( -1.5707964F, 0F, 0F );
				text.setLocalTranslation( 50F, 0F, 0F );

				//Teapot
				com.jme3.scene.Spatial
					teapotGM = assetManager.loadModel("Models/Teapot/Teapot.obj");
				// ShowNormals colors each surface by its normal direction, so no lights or
				// textures are needed.
				teapotGM.setMaterial( new com.jme3.material.Material(
					assetManager,
					"Common/MatDefs/Misc/ShowNormals.j3md")
				);
				teapotGM.setLocalTranslation( 5, 5, 5 );

				//Ninja
				com.jme3.scene.Spatial
					ninjaObj = assetManager.loadModel("Models/Ninja/Ninja.mesh.xml");
				// Shrinks the model to one twentieth of its size, then turns it -3 radians about
				// y.
				ninjaObj.scale( 0.05f, 0.05f, 0.05f );
				ninjaObj.rotate( 0, -3, 0 );
				ninjaObj.setLocalTranslation( 0, 0, 0 );

				//Some markers
				com.jme3.light.PointLight
					marker1 = new com.jme3.light.PointLight();
				// The four lights sit 8 units up and 50 units out along the -z, +z, -x and +x
				// axes.
				marker1.setPosition( new Vector3f( 0F, 8F, -50F ) );
				com.jme3.light.PointLight
					marker2 = new com.jme3.light.PointLight();
				marker2.setPosition( new Vector3f( 0F, 8F, 50F ) );
				com.jme3.light.PointLight
					marker3 = new com.jme3.light.PointLight();
				marker3.setPosition( new Vector3f( -50F, 8F, 0F ) );
				com.jme3.light.PointLight
					marker4 = new com.jme3.light.PointLight();
				marker4.setPosition( new Vector3f( 50F, 8F, 0F ) );

				//Set colors to cream or something?
				marker1.setColor(new ColorRGBA( 0.76862746F, 0.76862746F, 0.76862746F, 1 ));
				marker2.setColor(new ColorRGBA( 0.76862746F, 0.76862746F, 0.76862746F, 1 ));
				marker3.setColor(new ColorRGBA( 0.76862746F, 0.76862746F, 0.76862746F, 1 ));
				marker4.setColor(new ColorRGBA( 0.76862746F, 0.76862746F, 0.76862746F, 1 ));

				//Attach a camera to the teapot
				chaseCamera = new com.jme3.input.ChaseCamera( camera, teapotGM, inputManager );
				chaseCamera.setSmoothMotion( true );
				chaseCamera.setTrailingEnabled( true );

				//Create the scene
				rootNode.detachAllChildren();
				// attachSpatial queues a separate task, so terrain, sky and teapot are attached
				// after this task returns. player1 and the ninja are attached directly here.
				attachSpatial( terrain );
				rootNode.attachChild( player1 );
				attachSpatial( sky );
				attachSpatial( teapotGM );
				rootNode.attachChild( ninjaObj );
				rootNode.addLight( marker1 );
				rootNode.addLight( marker2 );
				rootNode.addLight( marker3 );
				rootNode.addLight( marker4 );

				//Enable standard controls
				initInputMappings();

				//Populate camera data
				Quaternion
					eye = camera.getRotation();

				//Display the dang crap
				System.out.println( "Camera Position:" + camera.getLocation() );
				// Prints the pose that results after the chase camera is set up.
				System.out.println( "Camera Rotation: " + eye );
				System.out.println( "Camera Direction: " + camera.getDirection() );

				// Callable<Void> must return something, and null is the only Void value.
				return null;
			}
		});
	}

	/** Initialize keymappings **/
	private void initInputMappings()
	{
		//Toggle pause
		inputManager.addMapping(
			"Pause",
			new Trigger[]{ new KeyTrigger( 25 ) }
		);

		//Move player
		inputManager.addMapping(
			"Left",
			new Trigger[]{ new KeyTrigger( 36 ) }
		);
		inputManager.addMapping(
			"Right",
			new Trigger[]{ new KeyTrigger( 37 ) }
		);
		inputManager.addMapping(
			"Up",
			new Trigger[]{ new KeyTrigger( 23 ) }
		);
		inputManager.addMapping(
			"Down",
			new Trigger[]{ new KeyTrigger( 49 ) }
		);

		//Rotate player
		inputManager.addMapping(
			"RotateY",
			new Trigger[]{ new KeyTrigger( 57 ) }
		);

		//Move the camera
		inputManager.addMapping(
			"Orig",
			new Trigger[]{ new KeyTrigger( 48 ) }
		);

		// In movementListener this action and the ones below only recenter the sky.
		inputManager.addMapping(
			"Forward",
			new Trigger[]{ new KeyTrigger( 17 ) }
		);

		inputManager.addMapping(
			"Strafe_L",
			new Trigger[]{ new KeyTrigger( 30 ) }
		);

		inputManager.addMapping(
			"Strafe_R",
			new Trigger[]{ new KeyTrigger( 32 ) }
		);

		inputManager.addMapping(
			"Lower",
			new Trigger[]{ new KeyTrigger( 44 ) }
		);

		inputManager.addMapping(
			"Backward",
			new Trigger[]{ new KeyTrigger( 31 ) }
		);

		//Toggle listeners
		inputManager.addListener( pauseListener, "Pause" );
		// A listener only hears the mapping names passed to it here, and those names must match
		// the strings compared in the listener.
		inputManager.addListener(
			movementListener,
			"Up", "Down", "Left", "Right", "RotateY", "Orig",
			"Forward", "Rise", "Strafe_L", "Strafe_R", "Lower", "Backward"
		);
	}

	//Retrieve the app's asset manager
	com.jme3.asset.AssetManager getAssetManager()
	{
		//Get resources
		return app.getAssetManager();
	}

	//Retrieve the app's root node
	com.jme3.scene.Node getRootNode()
	{
		//Get resources
		return app.getRootNode();
	}

	//Return app
	RealViewApp getApp()
	{
		//Get resources
		return app;
	}

	//Queued spatial attach
	synchronized void attachSpatial(com.jme3.scene.Spatial spatial)
	{
		// Defers the attach to the update thread. synchronized covers only the enqueue call,
		// because the attach itself runs later.
		app.enqueue( new Callable<Void>()
		{
			public Void call()
			{
				rootNode.attachChild( spatial );
				return null;
			}
		} );
	}

	//Queued spatial detach
	synchronized void detachSpatial(com.jme3.scene.Spatial spatial)
	{
		// The detach is queued in the same way as in attachSpatial, so it happens after this
		// method returns.
		app.enqueue( new Callable<Void>()
		{
			public Void call()
			{
				rootNode.detachChild( spatial );
				return null;
			}
		} );
	}


	/*=============================================
	* GENERAL INTERFACE METHODS
	=============================================*/
	public void start()
	{
		//Fires up the frame
		System.out.println( "Starting RealViewFrame..." );

		//Prevents duplicate info from log
		JmeFormatter
			format = new JmeFormatter();
		// The console handler formats records with JmeFormatter.
		Handler
			console = new java.util.logging.ConsoleHandler();
		console.setFormatter( format );
		// Expects the root logger to hold at least one handler, as the JDK default setup does. The
		// first handler is removed so records are not printed twice.
		Logger.getLogger("").removeHandler( Logger.getLogger("").getHandlers()[0] );
		Logger.getLogger("").addHandler( console );

		//Use heavyweight popups so menus show over the canvas
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		//Initialize application
		initDisplay();

		//Add GL panel to the frame
		panel.setLayout( layout );
		// In the BorderLayout center, the canvas fills whatever space the panel gets.
		panel.add( canvas, BorderLayout.CENTER );

		//Show this frame
		canvas.setVisible(true);

		//Set up the later
		initScene();
	}

	//Shututdown the frame
	public void stop()
	{
		//Closes the frame down
		System.out.println( "Shutting down RealViewFrame..." );

		//Kills the app
		app.stop();
	}

	//Return pane
	public JPanel getPanel()
	{
		// The panel exists from construction, but it holds the canvas only after start() has run.
		return panel;
	}
}
