package py3d.performers;

import com.jme3.asset.plugins.ZipLocator;
import com.jme3.b.j;
import com.jme3.g.a.i;
import com.jme3.g.a.k;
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
	private Canvas
		canvas;
	private j
		context;

	//JME Related Variables
	private JPanel
		panel = new JPanel();;
	private com.jme3.l.a_2
		camera;
	private com.jme3.i.i
		assetManager;
	private com.jme3.g.b_2
		inputManager;
	private com.jme3.g.i
		chaseCamera;
	private com.jme3.o.b_2
		sky;
	private com.jme3.o.c_2
		rootNode;

	//SubFrame Related Variables
	private float
		moveSpeed = 50f;
	private Boolean
		running = new Boolean( true );
	private com.jme3.o.h
		player1,
		player2;
	private BorderLayout
		layout = new BorderLayout();

	/** Internal Listeners **/
	//Handles pauses
	private com.jme3.g.a.b_2
		pauseListener = new com.jme3.g.a.b_2() {
			public void a( String name, boolean pressed, float tpf )
			{
				if ( name.equals( "Pause" ) && ! pressed )
				{
					// The flag flips only on release (pressed false), so one press and release of
					// the mapped key toggles it exactly once.
					running = new Boolean( ! running );
				}
			}
		};

	//Handles movement actions
	private com.jme3.g.a.d
		movementListener = new com.jme3.g.a.d() {
			public void a( String name, float value, float tpf )
			{
				// Checked before any action, so no movement or camera action runs while paused;
				// the pause toggle lives in a separate listener so it still works here.
				if ( running )
				{
					if ( name.equals("RotateY") )
						player1.byte_( 0, value * moveSpeed, 0 );

					if ( name.equals("Right") )
					{
						// Right and Left change only the first argument, with opposite signs; the
						// other two are passed back unchanged.
						Vector3f pos = player1.bb();
						// Step is value * moveSpeed, e.g. a value of 0.02 gives 0.02 * 50 = 1.0
						// unit.
						player1.char__2( pos.Y + ( value * moveSpeed ), pos.W, pos.U );
					}

					if ( name.equals("Left") )
					{
						Vector3f pos = player1.bb();
						player1.char__2( pos.Y - ( value * moveSpeed ), pos.W, pos.U );
					}

					if ( name.equals("Up") )
					{
						// Up and Down change only the second argument, with opposite signs.
						Vector3f pos = player1.bb();
						player1.char__2( pos.Y, pos.W + ( value * moveSpeed ), pos.U );
					}

					if ( name.equals("Down") )
					{
						Vector3f pos = player1.bb();
						player1.char__2( pos.Y, pos.W - ( value * moveSpeed ), pos.U );
					}

					//Camera Fun
					if ( name.equals("Orig") )
					{
						// These three calls repeat the values set in initScene; keep both places
						// in step, or "Orig" will no longer restore the starting view.
						camera.am( new Vector3f(1.65292F, 102.5887F, 122.99368F) );
						camera.e( new Quaternion(-0.003028753F, 0.94518274F, -0.32641003F, -0.008770208F) );
						camera.m( camera.fV(), new Vector3f(0F, 0F, 0F) );
					}

					if ( name.equals("Forward") )
						sky.x( camera.fV() );

					if ( name.equals("Rise") )
						sky.x( camera.fV() );

					if ( name.equals("Lower") )
						sky.x( camera.fV() );

					if ( name.equals("Strafe_L") )
						sky.x( camera.fV() );

					if ( name.equals("Strafe_R") )
						sky.x( camera.fV() );

					if ( name.equals("Backward") )
						sky.x( camera.fV() );
				}
				else
				{
					// Prints once per analog event, so holding a mapped key while paused repeats
					// the message.
					System.out.println("Press P to unpause.");
				}
			}
		};

	/** Initialize The JME3 Display **/
	private void initDisplay()
	{
		//Container for settings
		com.jme3.b.d
			settings = new com.jme3.b.d( true );

		//Frame dimensions
		int
			width = 840,
			height = 525;

		//Set settings
		settings.new__2( Math.max( width, 0 ) );
		// Clamps to zero or more; with 840 by 525 the clamp has no effect and the aspect is 840 /
		// 525 = 1.6.
		settings.int__2( Math.max( height, 0 ) );

		//Configure Application
		app = new RealViewApp();
		// The settings calls come before g() is read, so the context picks them up.
		app.do__2(false);
		app.a( settings );
		app.else_();

		//Get Context
		context = (j) app.g();

		//Get Canvas
		canvas = context.c();

		//Configure Display
		canvas.setSize( settings.new__3(), settings.a() );
	}


	/** Initialize The JME3 Scene **/
	private void initScene()
	{
		//Start the application
		app.char_();

		//Queue It
		app.a( new Callable<Void>()
		{
			public Void call()
			{
				//Load the bad fucker
				assetManager = app.long_();
				// Kept ahead of every asset load below, since all the paths that follow are
				// relative.
				assetManager.a(
					"C:\\Development\\Jbuilder Projects\\py3d\\realViewAssets.zip",
					ZipLocator.class.getName()
				);

				//Get root node
				rootNode = app.s();

				//Set up inputs
				inputManager = app.p();

				//Some defaults
				com.jme3.h.d
					unshaded,
					unshadedTex,
					terrainMat;

				//A plain unshaded material
				unshaded = new com.jme3.h.d(
					assetManager,
					"Common/MatDefs/Misc/Unshaded.j3md"
				);
				unshaded.a( "Color", ColorRGBA.d2 );

				//Some textures
				unshadedTex = new com.jme3.h.d(
					assetManager,
					"Common/MatDefs/Misc/Unshaded.j3md"
				);
				unshadedTex.a(
					"ColorMap",
					assetManager.new_("Textures/Terrain/splat/grass.jpg")
				);

				//Textured terrain materials
				terrainMat = new com.jme3.h.d(
					assetManager, "Common/MatDefs/Terrain/Terrain.j3md"
				);
					terrainMat.a(
						"Alpha",
						assetManager.new_("Textures/Terrain/splat/alphamap.png")
					);

					com.jme3.j.b_2
						grass = assetManager.new_("Textures/Terrain/splat/grass.jpg");
					// Repeat wrap lets each layer tile under its scale factor (64, 32 and 128)
					// rather than stretching its edge texels.
					grass.a(com.jme3.j.b_2.d.Repeat);
					terrainMat.a( "Tex1", grass );
					terrainMat.a( "Tex1Scale", 64f );

					com.jme3.j.b_2
						dirt = assetManager.new_("Textures/Terrain/splat/dirt.jpg");
					dirt.a(com.jme3.j.b_2.d.Repeat);
					terrainMat.a( "Tex2", dirt );
					terrainMat.a( "Tex2Scale", 32f );

					com.jme3.j.b_2
						rock = assetManager.new_("Textures/Terrain/splat/road.jpg");
					rock.a(com.jme3.j.b_2.d.Repeat);
				terrainMat.a("Tex3", rock);
				terrainMat.a("Tex3Scale", 128f);

				//Set up a camera we want
				camera = app.byte_();
				// The field camera is assigned only here; the movement listener reads it, so
				// mappings are registered after this point.
				camera.am( new Vector3f( 1.65292F, 102.5887F, 122.99368F ) );
				camera.e( new Quaternion(-0.003028753F, 0.94518274F, -0.32641003F, -0.008770208F) );
				camera.m( camera.fV(), new Vector3f( 0f, 0f, 0f ) );

				//Create a character
				Vector3f
					c1_pos = new Vector3f( 0, 2, 0 );
				com.jme3.o.a.c_2
					c1_shape = new com.jme3.o.a.c_2( c1_pos, 0.55f, 2f, 0.33f );
				player1 = new com.jme3.o.h( "Player 1", c1_shape );
				player1.if__7( unshaded );

				com.jme3.o.a.e
					c2_shape = new com.jme3.o.a.e( 50, 50, 0.55f, 2f, true );
				player2 = new com.jme3.o.h( "Player 2", c2_shape );
				player2.char__2( 5, 1, 5 );
				// 1.5707964F is the float nearest π/2; line 301 uses its negative.
				player2.byte_( 1.5707964F, 0, 0 );
				player2.if__7( unshaded );

				//Create terrain
				Vector3f
					t_pos = new Vector3f( 0, -1.1f, 0 );
				com.jme3.o.a.c_2
					t_shape = new com.jme3.o.a.c_2( t_pos, 150f * 2, 1f, 150f * 2 );
				com.jme3.o.h
					terrain = new com.jme3.o.h("Floor", t_shape);
				terrain.if__7(terrainMat);

				//Enable sky
				sky = SkyFactory


					.createSky(
						assetManager,
						"Common/images/RVSky.dds",
						false
					);
				sky.x(
					camera.fV()
				);

				//Add some 3d text
				com.jme3.k.g
					font = assetManager.do_("Interface/Fonts/Default.fnt");
				com.jme3.k.d
					text = new com.jme3.k.d( font, false );
				text.w( 3f );
				text.e("d");
				text.byte_( -1.5707964F, 0F, 0F );
				text.char__2( 50F, 0F, 0F );

				//Teapot
				com.jme3.o.b_2
					teapotGM = assetManager.int_("Models/Teapot/Teapot.obj");
				teapotGM.if__7( new com.jme3.h.d(
					assetManager,
					"Common/MatDefs/Misc/ShowNormals.j3md")
				);
				teapotGM.char__2( 5, 5, 5 );

				//Ninja
				com.jme3.o.b_2
					ninjaObj = assetManager.int_("Models/Ninja/Ninja.mesh.xml");
				// The same factor, 0.05, is passed for all three arguments.
				ninjaObj.else__2( 0.05f, 0.05f, 0.05f );
				ninjaObj.byte_( 0, -3, 0 );
				ninjaObj.char__2( 0, 0, 0 );

				//Some markers
				com.jme3.c.e
					marker1 = new com.jme3.c.e();
				// The four markers sit 50 units from the origin along ±x and ±z, all at y = 8.
				marker1.ah( new Vector3f( 0F, 8F, -50F ) );
				com.jme3.c.e
					marker2 = new com.jme3.c.e();
				marker2.ah( new Vector3f( 0F, 8F, 50F ) );
				com.jme3.c.e
					marker3 = new com.jme3.c.e();
				marker3.ah( new Vector3f( -50F, 8F, 0F ) );
				com.jme3.c.e
					marker4 = new com.jme3.c.e();
				marker4.ah( new Vector3f( 50F, 8F, 0F ) );

				//Set colors to cream or something?
				marker1.new_(new ColorRGBA( 0.76862746F, 0.76862746F, 0.76862746F, 1 ));
				marker2.new_(new ColorRGBA( 0.76862746F, 0.76862746F, 0.76862746F, 1 ));
				marker3.new_(new ColorRGBA( 0.76862746F, 0.76862746F, 0.76862746F, 1 ));
				marker4.new_(new ColorRGBA( 0.76862746F, 0.76862746F, 0.76862746F, 1 ));

				//Attach a camera to the teapot
				chaseCamera = new com.jme3.g.i( camera, teapotGM, inputManager );
				chaseCamera.case_( true );
				chaseCamera.goto_( true );

				//Create the scene
				rootNode.bu();
				// Terrain, sky and teapot go through attachSpatial's Callable; the others are
				// attached directly in this call.
				attachSpatial( terrain );
				rootNode.for_( player1 );
				attachSpatial( sky );
				attachSpatial( teapotGM );
				rootNode.for_( ninjaObj );
				rootNode.a( marker1 );
				rootNode.a( marker2 );
				rootNode.a( marker3 );
				rootNode.a( marker4 );

				//Enable standard controls
				initInputMappings();

				//Populate camera data
				Quaternion
					eye = camera.f0();

				//Display the dang crap
				System.out.println( "Camera Position:" + camera.fV() );
				System.out.println( "Camera Rotation: " + eye );
				System.out.println( "Camera Direction: " + camera.fX() );

				// Callable<Void> has no value to return.
				return null;
			}
		});
	}

	/** Initialize keymappings **/
	private void initInputMappings()
	{
		//Toggle pause
		inputManager.a(
			"Pause",
			new k[]{ new i( 25 ) }
		);

		//Move player
		inputManager.a(
			"Left",
			new k[]{ new i( 36 ) }
		);
		inputManager.a(
			"Right",
			new k[]{ new i( 37 ) }
		);
		inputManager.a(
			"Up",
			new k[]{ new i( 23 ) }
		);
		inputManager.a(
			"Down",
			new k[]{ new i( 49 ) }
		);

		//Rotate player
		inputManager.a(
			"RotateY",
			new k[]{ new i( 57 ) }
		);

		//Move the camera
		inputManager.a(
			"Orig",
			new k[]{ new i( 48 ) }
		);

		inputManager.a(
			"Forward",
			new k[]{ new i( 17 ) }
		);

		inputManager.a(
			"Strafe_L",
			new k[]{ new i( 30 ) }
		);

		inputManager.a(
			"Strafe_R",
			new k[]{ new i( 32 ) }
		);

		inputManager.a(
			"Lower",
			new k[]{ new i( 44 ) }
		);

		inputManager.a(
			"Backward",
			new k[]{ new i( 31 ) }
		);

		//Toggle listeners
		inputManager.a( pauseListener, "Pause" );
		// These names must match the strings tested in movementListener exactly.
		inputManager.a(
			movementListener,
			"Up", "Down", "Left", "Right", "RotateY", "Orig",
			"Forward", "Rise", "Strafe_L", "Strafe_R", "Lower", "Backward"
		);
	}

	//Retrieve the app's asset manager
	com.jme3.i.i getAssetManager()
	{
		//Get resources
		return app.long_();
	}

	//Retrieve the app's root node
	com.jme3.o.c_2 getRootNode()
	{
		//Get resources
		return app.s();
	}

	//Return app
	RealViewApp getApp()
	{
		//Get resources
		return app;
	}

	//Queued spatial attach
	synchronized void attachSpatial(com.jme3.o.b_2 spatial)
	{
		// rootNode is read when the Callable runs, and that field is set only inside initScene's
		// Callable.
		app.a( new Callable<Void>()
		{
			public Void call()
			{
				rootNode.for_( spatial );
				return null;
			}
		} );
	}

	//Queued spatial detach
	synchronized void detachSpatial(com.jme3.o.b_2 spatial)
	{
		app.a( new Callable<Void>()
		{
			public Void call()
			{
				rootNode.do__2( spatial );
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
		Handler
			console = new java.util.logging.ConsoleHandler();
		console.setFormatter( format );
		// The root logger must already hold at least one handler, or getHandlers()[0] throws; only
		// the first one is replaced.
		Logger.getLogger("").removeHandler( Logger.getLogger("").getHandlers()[0] );
		Logger.getLogger("").addHandler( console );

		//Use heavyweight popups so menus show over the canvas
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		//Initialize application
		initDisplay();

		//Add GL panel to the frame
		panel.setLayout( layout );
		// canvas is null until initDisplay has run, so this must come after it.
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
		app.l();
	}

	//Return pane
	public JPanel getPanel()
	{
		// The panel exists from construction, but it holds the canvas only after start().
		return panel;
	}
}
