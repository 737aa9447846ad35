/*
 * Draws a face's outline edge as a depth-tested line into the screen and depth buffers. When fog
 * is on, pixels inside the fog band are tinted toward the fog colour. draw_face selects the face
 * and caches the pen colour, fog limits and clip planes in fields. drawLine then steps through the
 * pixels, and plotPixel and plotDepth clip, depth-test and colour each one.
 */
package app.scene;

import com.sygem.jazz3d3.Render;
import com.sygem.jazz3d3.RenderOutline;
import com.sygem.jazz3d3.Shape;
import com.sygem.jazz3d3.Vertex;
import com.sygem.jazz3d3.World;

public class FogOutlineRenderer extends RenderOutline {
	int blendRed;
	int blendGreen;
	int blendBlue;
	int fogBlend;
	int fogScale256;
	// 1 / fog range
	double fogInvRange;
	double fogDepth;
	// cache performance
	double nearPlane;
	double farPlane;
	double fogStart;
	double fogEnd;

	@Override
	public Render cloneRenderer() {
		return new FogOutlineRenderer();
	}

	@Override
	protected final void draw_face( int n ) {
		Shape s = obj.getFace( n );
		// With hidden set, only faces that are neither culled nor visible are drawn; otherwise
		// only visible faces are.
		if (hidden) {
			if( obj.culled( s ) || obj.visible(s) )
			return;
		} else {
			if( !obj.visible(s) )
			return;
		}
		/* Do the flat shading */
		ymax = 0;
		ymin = height;
		col = ((lred<<16) + (lgreen<<8) + lblue);

		// cache global params for perf
		fogInvRange = 1.0 / (World.fogend - World.fogstart);
		fogScale256 = (int)(fogInvRange * 256.0);


		// Only the edge from the face's vertex 1 to its vertex 2 is drawn.
		v1 = obj.getVertex( s.getVertexID( 1 ) );
		v2 = obj.getVertex( s.getVertexID( 2 ) );

		// cache global params for perf
		nearPlane = hither;
		farPlane = yon;

		fogStart = World.fogstart;
		fogEnd = World.fogend;

		drawLine(v1,v2);
	}

	final void drawLineNoop(Vertex v1,Vertex v2,boolean clipped) {}

	// Bresenham line with linear depth interpolation
	final void drawLine(Vertex nv1,Vertex nv2) {
		int x1= (int)nv1.screenx;
		int x2= (int)nv2.screenx;
		int y1= (int)nv1.screeny;
		int y2= (int)nv2.screeny;
		float z1=nv1.cz;
		float z2=nv2.cz;
		double d;
		int x,y;
		int xinc,yinc;
		float zinc = 0;
		float z;
		int dx,dy;
		int e;

		dx=x2-x1;
		dy=y2-y1;
		d=z2-z1;
		if (dy<0) {
		yinc=-1;
		dy=-dy;
		} else
		yinc=1;

		if (dx<0) {
		xinc=-1;
		dx=-dx;
		} else
		xinc=1;

		// e takes the longer axis length, which is the step count used to spread the depth change
		// evenly across the pixels.
		if (dx>dy)
		e=dx;
		else
		e=dy;
		// Doubling lets the error term start at half a step while staying in integers.
		dy=dy<<1;
		dx=dx<<1;
		x=x1;
		y=y1;
		z=z1;
		plotPixel(x,y,z);
		zinc = (float)d / (float)e;
		if (dx>dy) {
		e=dy-(dx>>1);
			while (x!=x2) {
			if (e>=0) {
		y=y+yinc;
		e=e-dx;
			}
			x=x+xinc;
		z+=zinc;
			e=e+dy;
			plotPixel(x,y,z);
			}
		}
		else
		{
		e=dx-(dy>>1);
			while (y!=y2) {
			if (e>=0) {
		x=x+xinc;
		e=e-dy;
			}
			y=y+yinc;
		z+=zinc;
			e=e+dx;
			plotPixel(x,y,z);
			}
		}
	}

	final void plotPixel(final int x1, final int y1, final float z1) {
		// Off-screen pixels are skipped; offset indexes the width-wide buffers row by row.
		if (x1>=0 && x1<=width-1 && y1>=0 && y1<=height-1) {
			final int offset = y1 * width + x1;

			plotDepth(offset, z1);
		}
	}

	final void plotDepth(int offset, final float depth) {
		if( fog_on ) {
			// A pixel is written only if it is nearer than the stored depth and strictly between
			// the near and far planes; depths at or outside the fog band get the plain pen colour.
			if( depth <= fogStart || depth >= fogEnd ) {
		if( depth < zbuff[offset] && depth > nearPlane && depth < farPlane) {
			sbuff[offset] = ((lred<<16) | (lgreen<<8) | lblue);
				zbuff[offset] = depth;
		}
			} else {
		if( depth < zbuff[offset] && depth > nearPlane && depth < farPlane ) {
			// blend towards the fog colour by depth
			fogBlend = (int) (256.0 - (fogEnd - depth) * fogInvRange * 256.0);
					 blendRed = lred<<16;
					 blendRed += (fogr -  blendRed) * fogBlend >>8;
			 blendGreen = lgreen<<8;
			 blendGreen += (fogg - blendGreen) * fogBlend >>8;
					 blendBlue = lblue;
			 blendBlue += (fogb -  blendBlue) * fogBlend >>8;
				sbuff[offset] = (blendRed & 0x00FF0000)
				 | (blendGreen & 0x0000FF00)
				 | blendBlue;
				zbuff[offset] = depth;
		}
			}
		} else {
			if( depth < zbuff[offset] && depth > nearPlane && depth < farPlane) {
		sbuff[offset] = ((lred<<16) | (lgreen<<8) | lblue);
				zbuff[offset] = depth;
			}
		}
	}

}
