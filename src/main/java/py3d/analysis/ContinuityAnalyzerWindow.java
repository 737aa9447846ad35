/*
 * Counts, for each pair of neighbouring pages, the cells that appear on both and move more than
 * 2.0 between them. With the warning checkbox on it marks those cells on the earlier page and
 * clears the mark on others. The analysis starts as soon as the window is built and has no
 * settings, so the tool button is hidden. One count per page pair goes back to the base class for
 * plotting, and the editor is told to rebuild its flags.
 */
package py3d.analysis;

import app.layout.Cell;
import app.layout.CellList;
import app.layout.PageList;

import java.awt.Point;
import java.util.Vector;

//***************************************************************************
//***************************************************************************
//***************************************************************************
public class ContinuityAnalyzerWindow extends AbstractAnalyzer
//***************************************************************************
//***************************************************************************
//***************************************************************************
{
//---------------------------------------------------------------------------
   public ContinuityAnalyzerWindow()
   {
      try { initWindow(); }
      catch (Exception e) { e.printStackTrace(); }
   }
//---------------------------------------------------------------------------
   public ContinuityAnalyzerWindow (String      key,
                                    AnalyzerManager   manager)
   {
      super(key,manager);
      try
      {
         initWindow();

         origin=new Point(50,200);
         startAnalysis();

      } catch (Exception e) { e.printStackTrace(); }
   } //constructor
//---------------------------------------------------------------------------
   private void initWindow() throws Exception
   {
      setHandleText("Continuity Analysis");
      setToolButtonVisible(false);

   } //initWindow
//---------------------------------------------------------------------------
   void onTitleClick()
      { getHost().getHelperManager().showLabel("ContinuityAnalyzer"); }
//---------------------------------------------------------------------------
   public void onHandleAction()
   { starter.getAnalyzerManager().closeWindow(2); }
//---------------------------------------------------------------------------
   public void analyze() throws Exception
   {
      boolean showWarning = isWarningShown();
      Vector     v=new Vector();
                                          // compare each pair of adjacent pages
      for (int pageIndex=1; pageIndex<editor.getPageCount(); pageIndex++)
      {
         PageList   prev=editor.getLayer(pageIndex-1);
         CellList   next=editor.getLayer(pageIndex);

         // A missing page stops the loop, so later page pairs get no entry.
         if (prev==null | next==null) { break; }

         int      count=0;
                                          //***  pages  ***
         for (int i=0; i<prev.size(); i++)   //for cells on PageList
         {
            Cell   p=prev.getCell(i);

            if (p==null) { break; }
            Cell   n=next.findCell(p.getId());

            // Cells absent from the next page are skipped and their marks are left as they were.
            if (n==null) { continue; }

            boolean  discontinuous = (p.position.distanceTo(n.position) > 2.0f);

            if (discontinuous)   { count++; }
            // The mark goes on the cell of the earlier page of the pair.
            if (showWarning)     { p.setMarked(discontinuous); }
         } //for

         v.add(new StrideCount(count));         // indexed by page

      } //for

      setStrides(v);                       // set return vector

      // Flag all markings.
      editor.notifyFlags();

   } //analyze
//---------------------------------------------------------------------------
}
