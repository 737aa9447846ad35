/*
 * Represents one performer as an upright blue cylinder in the 3D scene, placed at an (x, z) ground
 * position. The constructor stores its values and then builds the body in createBody, which gets
 * the asset manager from the owning list's view frame. moveTo later shifts that body, but only
 * when the position has changed.
 */
package py3d.performers;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Cylinder;

public class Performer {

	PerformerList owner;
	int performerId;
	float posX;
	float posZ;
	int kind;
	String label;
	Geometry body;

	public Performer(PerformerList owner, int id, float x, float z, int kind, String label) {
		this.owner = owner;
		this.performerId = id;
		this.label = label;
		this.posX = x;
		this.posZ = z;
		this.kind = kind;
		createBody();
	}

	/**
	 * Runs from the constructor, so owner and its viewFrame must already be set.
	 */
	private void createBody() {
		Material material = new Material(owner.viewFrame.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
		material.setColor("Color", ColorRGBA.Blue);
		Cylinder shape = new Cylinder(50, 50, 0.55f, 2, true);
		body = new Geometry("body " + performerId, shape);
		// stand the cylinder upright
		body.rotate((float) Math.PI / 2, 0f, 0f);
		// The y of 1.0 is half the cylinder height of 2, so after the rotation the base rests on y
		// = 0; moveTo keeps this same y.
		body.setLocalTranslation(posX, 1.0F, posZ);
		body.setMaterial(material);
	}

	public void setPriority(int flags) {
	}

	public void setLabel(String name) {
	}

	public void setLayer(int layer) {
	}

	public void setOffset(double x, double y) {
	}

	public void moveTo(float x, float z, int priority) {
		// An unchanged position skips the scene update and the priority call entirely.
		if (posX != x || posZ != z) {
			body.setLocalTranslation(x, 1.0F, z);
			posX = x;
			posZ = z;
			setPriority(priority);
		}
	}

	public boolean isActive() {
		return true;
	}

	public void setEnabled(boolean enable) {
	}
}
