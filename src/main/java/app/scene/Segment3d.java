/*
 * Builds a two-point line segment as a library 3D object, drawn by an outline renderer from one
 * double-sided triangle whose third corner repeats the first vertex. The object is centered at the
 * midpoint of the endpoints. The setters and translate methods then change the vertex array
 * directly.
 */
package app.scene;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.Triangle;
import com.sygem.jazz3d3.Vertex;

/**
 * A segment in 3D space.
 */
public class Segment3d extends Object3d {

    public Segment3d(double x0, double y0, double z0, double x1, double y1, double z1) {

        // Midpoint per axis as x1 - (x1 - x0) / 2; for example x0 = 2 and x1 = 10 give 10 - 4 = 6.
        super( x1-((x1-x0)/2.0), y1-((y1-y0)/2.0), z1-((z1-z0)/2.0));
        addVertex( 0, (float) x0, (float) y0, (float) z0);
        addVertex( 1, (float) x1, (float) y1, (float) z1);
        buildTriangle();
        cleanUp();

        setRenderer( new FogOutlineRenderer() );

        type = 2;
        prepForDisplay( false );
    }

    final void buildTriangle(){
        int r=255, g=255, b=255;
        // The face count is reset before adding, so this triangle becomes the first face.
        num_faces = 0;

        Triangle t = new Triangle(0,1,0,r,g,b);
        t.setDoubleSided(true);
        addTriangle(t);
    }

    public final void setStart(double x, double y, double z) {
        Vertex vertex = new Vertex( (float) x, (float) y, (float) z);
        // Replaces the vertex object rather than editing it.
        super.vertex_array[0] = vertex;
    }

    public final void setEnd(double x, double y, double z) {
        Vertex vertex = new Vertex( (float) x, (float) y, (float) z);
        super.vertex_array[1] = vertex;
    }

    public Vertex getWorldVertex( int i ) 
    {
        Vertex ret = null;
        Vertex[] vs = vertex_array;
        if( i >= 0 && i < vs.length )
            ret = vs[ i ];
        
        if( ret != null ){
            Vertex v = new Vertex();
            // Returns a copy, so changing it leaves the segment untouched; an out-of-range index
            // or an empty slot gives null.
            v.set( ret );
            return v;
        }else
            return null;
    }
    
    
    protected final void translateX(double x) {
        super.vertex_array[0].setX(super.vertex_array[0].getX() + (float)x);
        super.vertex_array[1].setX(super.vertex_array[1].getX() + (float)x);
    }


    protected final void translateY(double y) {
        super.vertex_array[0].setY(super.vertex_array[0].getY() + (float)y);
        super.vertex_array[1].setY(super.vertex_array[1].getY() + (float)y);
    }


    protected final void translateZ(double z) {
        super.vertex_array[0].setZ(super.vertex_array[0].getZ() + (float)z);
        super.vertex_array[1].setZ(super.vertex_array[1].getZ() + (float)z);
    }

}
