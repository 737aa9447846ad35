/*
 * Carries the figurine set that raised it, as both event source and typed field, plus an optional
 * name that stays null with the one-argument constructor.
 */
package app.scene;

import java.util.EventObject;

/**
 * Event sent by a figurine set
 */
public class FigurineEvent extends EventObject {

    private FigurineSet set;
    private String name;

    public FigurineEvent(FigurineSet set) {
        super(set);
        this.set = set;
    }

    public FigurineEvent(FigurineSet set, String name) {
        this(set);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public FigurineSet getFigurineSet() {
        return set;
    }
}
