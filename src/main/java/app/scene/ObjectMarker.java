/*
 * Wraps one scene object as a board marker, either a small coloured pyramid or an upright textured
 * quad taken from a figurine set. The quad factory falls back to a red pyramid when there is no
 * figurine set, when the set is not in state 2, or when the chosen figurine has no textures
 * loaded. Quads turn in 45 degree steps about their own vertical axis for orientations 0 to 7, or
 * lie flat for 8. Each change first undoes the previous turn and then picks a texture from
 * orientation and facing.
 */
package app.scene;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.RenderTextured;
import com.sygem.jazz3d3.RenderTexturedHQ;
import com.sygem.jazz3d3.Vertex;
import com.sygem.jazz3d3.primitive.Pyramid3d;
import com.sygem.jazz3d3.primitive.Quad3d;

import java.awt.Color;

public class ObjectMarker {
	public static int TYPE_PYRAMID = 0;
	public static int TYPE_QUAD = 1;
	private int type = TYPE_PYRAMID;
	private double height = 0.0;
	public static double SCALE = 1.0;

	private BoardView3d world;
	private Object3d object3d;

	/**
	 * -1 means no turn has been applied yet; resetOrientation treats it like 0, so the first
	 * setOrientation call turns the unrotated quad.
	 */
	private int orientation = -1;
	private int facing = 0;

	// keep reference to renderer for texture rotation
	private RenderTexturedHQ renderer;

	// letter marker support
	private boolean unicodeLabel = false;
	char letter = 0;

	public ObjectMarker(BoardView3d world, double x, double y, double h) {
		this.world = world;
		height = h;
	}

	public static ObjectMarker pyramid(
			BoardView3d world, double x, double y, Color c
			) {
		ObjectMarker obj = new ObjectMarker(
			world,
			x,
			y,
			heightForType(TYPE_PYRAMID)
			);
		obj.type = TYPE_PYRAMID;
		// Pyramid z is height times SCALE, while quads use height as is because heightForType
		// already scales the quad height; setPosition keeps the same split.
		obj.object3d = new Pyramid3d(3, x, y, obj.height * SCALE);
		obj.object3d.setRenderer(world.solidRenderer);
		obj.object3d.scaleObject(
				0.025 * SCALE,
				0.025 * SCALE,
				0.075 * SCALE
				);
		obj.setColour(c);
		return obj;
	}

	public static ObjectMarker quad(
			BoardView3d world, String name, char letter, double x, double y
			) {
		FigurineSet set = world.getAuxWindow();
		if (set == null) {
			return pyramid(world, x, y, Color.red);
		} else {
			if (!set.isState(2)) {
				return pyramid(world, x, y, Color.red);
			}
		}

		// check if large unicode character
		boolean isUnicode = false;
		if (name != null) {
			// A name starting with "<U" is swapped for the drill's name for the letter and marks
			// the quad as a unicode label, which setLetter later requires.
			isUnicode = name.startsWith("<U");
			if (isUnicode) {
				name = world.drill.getName(letter);
			}
		}

		// look for a named figurine first
		Figurine fig = null;
		if (set.contains(name)) {
			fig = set.getFigurine(name);
		} else {
			// if not, get default letter markers
			fig = set.getFigurineForChar(letter);
		}
		if (!fig.isTexturesLoaded()) {
			return pyramid(world, x, y, Color.red);
		}

		// create object
		ObjectMarker obj = new ObjectMarker(
				world,
				x,
				y,
				heightForType(TYPE_QUAD)
				);
		obj.type = TYPE_QUAD;
		obj.unicodeLabel = isUnicode;
		obj.letter = letter;
		obj.renderer = fig.createRenderer();
		obj.object3d = new Quad3d(x, y, obj.height);
		obj.object3d.setRenderer(obj.renderer);
		obj.object3d.scaleObject(
				0.07 * SCALE,
				0.07 * SCALE,
				0.07 * SCALE
				);

		// stand the quad upright
		obj.object3d.rotateLocal(90.0, 0.0, 0.0);

		return obj;
	}

	public void setLetter(char letter) {
		if (type != TYPE_QUAD) {
			return;
		}
		if (!unicodeLabel) {
			return;
		}
		if (this.letter == letter) {
			return;
		}

		// If there is no figurine set or the new figurine lacks textures, nothing changes and the
		// old letter and renderer stay.
		FigurineSet set = world.getAuxWindow();
		if (set == null) {
			return;
		}

		// look for a named figurine first
		Figurine fig = null;
		String name = world.drill.getName(letter);
		if (name != null) {
			fig = set.getFigurine(name);
		}
		if (fig == null) {
			// if not, get default letter markers
			fig = set.getFigurineForChar(letter);
		}
		if (!fig.isTexturesLoaded()) {
			return;
		}

		this.letter = letter;
		renderer = fig.createRenderer();
		object3d.setRenderer(renderer);
	}

	/**
	 * Outside orientation 8 the texture index is (orientation - facing + 16) % 8; for example,
	 * orientation 2 and facing 5 give 13 % 8 = 5. The texture is refreshed even when the
	 * orientation is unchanged.
	 */
	public void setOrientation(int o8) {
	    if (type != TYPE_QUAD) {
			return;
		}

		// only change settings if different
		if (orientation != o8) {
			// Undoing the old turn first makes every turn relative to the default pose, so angles
			// never build up.
			resetOrientation();
			orientation = o8;

			// 0 is the default orientation
			if (o8 == 0) {
				// do nothing
			} else if (o8 == 1) {
				object3d.rotateLocal(0,-45,0);
			} else if (o8 == 2) {
				// 45 * 2 = -90 degrees
				object3d.rotateLocal(0,-90,0);
			} else if (o8 == 3) {
				// 45 * 3 = -135 degrees
				object3d.rotateLocal(0,-135,0);
			} else if (o8 == 4) {
				// 45 * 4 = -180 degrees
				object3d.rotateLocal(0,-180,0);
			} else if (o8 == 5) {
				object3d.rotateLocal(0,-225,0);
			} else if (o8 == 6) {
				object3d.rotateLocal(0,-270,0);
			} else if (o8 == 7) {
				object3d.rotateLocal(0,-315,0);
			} else if (o8 == 8) {
				// lay flat and lift slightly
				object3d.rotateLocal(-90,0,0);
				// This 0.03 lift is matched by the 0.03 drop in resetOrientation.
				Vertex c = object3d.getCenter();
				object3d.setPosition(
						c.getX(),
						c.getY(),
						c.getZ() + 0.03
						);
			}
		}

		// update renderer
		if (orientation == 8) {
			((RenderTextured)renderer).setTexture(orientation);
		} else {
			((RenderTextured)renderer).setTexture(
					(orientation - facing + 16) % 8
					);
		}
	}

	private void resetOrientation() {
		// rotate back opposite to the current orientation

		if (orientation == 0) {
			// do nothing
		} else if (orientation == 1) {
			object3d.rotateLocal(0,45,0);
		} else if (orientation == 2) {
			object3d.rotateLocal(0,90,0);
		} else if (orientation == 3) {
			object3d.rotateLocal(0,135,0);
		} else if (orientation == 4) {
			object3d.rotateLocal(0,180,0);
		} else if (orientation == 5) {
			object3d.rotateLocal(0,225,0);
		} else if (orientation == 6) {
			object3d.rotateLocal(0,270,0);
		} else if (orientation == 7) {
			object3d.rotateLocal(0,315,0);
		} else if (orientation == 8) {
			object3d.rotateLocal(90,0,0);
			Vertex c = object3d.getCenter();
			object3d.setPosition(
					c.getX(),
					c.getY(),
					c.getZ() - 0.03
					);
		}

		// The orientation returns to 0 here; setOrientation then stores the new value.
		orientation = 0;
	}

	public static double heightForType(int type) {
		if (type == TYPE_PYRAMID) {
			return - 0.025;
		} else {
			return -0.035 * SCALE;
		}
	}

	/**
	 * A unicode flag maps to the pyramid height and any other value to the quad height.
	 */
	public static double heightForFlag(boolean isUnicode) {
		if (isUnicode) {
			return heightForType(TYPE_PYRAMID);
		} else {
			return heightForType(TYPE_QUAD);
		}
	}

	public double getHeight() {
		return heightForType(type);
	}
	public Object3d getObject3d() {
		return object3d;
	}
	public boolean isVisible() {
		return object3d.getVisible();
	}
	public int getID() {
		return object3d.getID();
	}

	public void setColour(Color c) {
		// only support pyramids
		if (type != TYPE_PYRAMID) {
			return;
		}
		object3d.setColour(
				c.getRed(),
				c.getGreen(),
				c.getBlue()
				);
	}

	/**
	 * Calling setOrientation again with the current orientation skips the rotation and only swaps
	 * the texture to match the new facing.
	 */
	public void setFacing(int f4) {
		if (facing == f4) {
			return;
		}
		facing = f4;
		setOrientation(orientation);
	}

	/**
	 * Facing is stored before setOrientation so that the texture index uses the new facing.
	 */
	public void setState(int f4, int o8) {
		if (facing != f4 || orientation != o8) {
			facing = f4;
			setOrientation(o8);
		}
	}

	public void setPosition(double x, double y) {
		object3d.setPosition(x, y, type == TYPE_PYRAMID ? height * SCALE : height);
	}

}
