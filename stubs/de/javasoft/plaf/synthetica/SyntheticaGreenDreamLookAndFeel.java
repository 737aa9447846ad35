// Stand-in for an outside look-and-feel library's SyntheticaGreenDreamLookAndFeel: the JDK's Metal
// look and feel under this name, so the program's choice of look and feel works.
package de.javasoft.plaf.synthetica;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The Metal look and feel.
 */
public class SyntheticaGreenDreamLookAndFeel extends MetalLookAndFeel {
}
