/*
 * Thin line component placed over the grid canvas. For orientations 2 and 4 it draws short tick
 * marks at the designer's grid-line markers. Otherwise it paints its shape as a one-pixel line
 * across the selection box, colored from the grid settings. It reads the designer's gridLines,
 * gridCanvas and markerSettings directly, so it depends on the three-argument constructor
 * supplying the designer.
 */
package py3d.grid;

import com.ui.components.shapes.ShapeComponent;

import java.awt.Graphics;

class TickRuler extends ShapeComponent {
	private GridDesigner owner;
	private int orientation = 0;
	private int axis = 0;
	
	public TickRuler() {
		try { setupRuler(); }
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public TickRuler(GridDesigner owner, int orientation, int axis) {
		try {
			this.owner = owner;
			this.orientation = orientation;
			this.axis = axis;
			if(axis == 0) setDirection(7);
			else setDirection(6);
			setupRuler();
			updateColors();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void setupRuler() throws Exception {
		this.setLayout(null);
		setLineOnly(true);
		setFilled(false);
	}

	public void paint(Graphics g) {
		if(orientation == 2) {
			g.setColor(owner.markerSettings.getStepGridColor());
			for(int i = 0; i < owner.gridLines.size(); i++) {
				Marker marker = (Marker)owner.gridLines.elementAt(i);
				if(marker.getSide() == 0 && marker.getDirection() == 0) {
					// Marker positions become ruler coordinates by subtracting the ruler and
					// canvas locations. A marker at x 150, with the ruler at 20 and the canvas at
					// 30, gives x 100, so the tick runs from 90 to 105.
					int x = marker.getLocation().x - getLocation().x - owner.gridCanvas.getLocation().x;
					g.drawLine(x - 10, 0, x + 5, 0);
				}
			}
		} else if(orientation == 4) {
			g.setColor(owner.markerSettings.getStepGridColor());
			for(int i = 0; i < owner.gridLines.size(); i++) {
				Marker marker = (Marker)owner.gridLines.elementAt(i);
				if(marker.getSide() == 1 && marker.getDirection() == 0) {
					int x = marker.getLocation().x - getLocation().x - owner.gridCanvas.getLocation().x;
					g.drawLine(x - 8, 0, x + 4, 0);
				}
				if(marker.getSide() == 1 && marker.getDirection() == 1) {
					int y = marker.getLocation().y - getLocation().y - owner.gridCanvas.getLocation().y;
					g.drawLine(0, y - 8, 0, y + 4);
				}
			}
		} else {
			super.paint(g);
		}
	}
	
	/**
	 * Only orientations 0 and 1 get a foreground, and both axes map them the same way.
	 */
	public void updateColors() {
		if(axis == 0) {
			if(orientation == 0) {
				this.setForeground(owner.markerSettings.getGridColor());
			} else if(orientation == 1) {
				setForeground(owner.markerSettings.getDivisionColor());
			}
		} else {
			if(orientation == 0) {
				setForeground(owner.markerSettings.getGridColor());
			} else if(orientation == 1) {
				setForeground(owner.markerSettings.getDivisionColor());
			}
		}
	}
	
	/**
	 * Axis 0 gives a vertical line one pixel wide spanning the selection box height; any other
	 * axis gives a horizontal line spanning its width.
	 */
	public void updateSize() {
		if(axis == 0) {
			setSize(1, owner.gridCanvas.selectionBox.getSize().height);
		} else {
			setSize(owner.gridCanvas.selectionBox.getSize().width, 1);
		}
	}
	
	/**
	 * The cross coordinate is pinned to the selection box, so only x moves on axis 0 and only y on
	 * other axes. Orientations 2 and 4 are first shifted one pixel.
	 */
	public void setLocation(int x, int y) {
		if(orientation == 2 | orientation == 4) {
			x++;
			y++;
		}
		if(axis == 0) {
			super.setLocation(x, owner.gridCanvas.selectionBox.getLocation().y);
		} else {
			super.setLocation(owner.gridCanvas.selectionBox.getLocation().x, y);
		}
	}
	
}
