// Stand-in for the outside JBCL layout library's VerticalFlowLayout (written for this project from
// its callers): the project's vertical flow layout under this name.
package com.borland.jbcl.layout;

import com.gui.swing.layout.AlignedFlowLayout;

/**
 * A vertical flow of components; see AlignedFlowLayout.
 */
public class VerticalFlowLayout extends AlignedFlowLayout {
}
