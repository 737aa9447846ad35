/*
 * Keeps one FigurineSet per folder name so repeated requests reuse a loaded set instead of reading
 * its files again. A cache hit only swaps in the new extraFiles; the frame and listener stored
 * here are used only when a set is first built.
 */
package app.scene;

import app.layout.DrillDocument;

import java.awt.Frame;
import java.util.Hashtable;

public class FigurineCache extends Hashtable {

    private Frame frame;

    private DrillDocument listener;

    public FigurineCache(Frame frame, DrillDocument listener) {
        this.frame = frame;
        this.listener = listener;
    }

    public FigurineSet loadFigurineSet(String name, String[] extraFiles) {
        FigurineSet cached = getCachedFigurineSet(name);
        if (cached == null) {
            cached = new FigurineSet( frame, name, extraFiles, listener);
            this.put(name, cached);
        } else {
            cached.setUniforms(extraFiles);
            System.out.println("EXISTING FIGURINE FOUND IN CACHE.");
        }
        return cached;
    }


    public FigurineSet loadFigurineSet(String name ) {
    	return loadFigurineSet( name, null );
    }


    public FigurineSet getCachedFigurineSet(String name) {
        return (FigurineSet)this.get(name);
    }

}
