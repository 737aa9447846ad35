/*
 * Counts, for each page, the cells whose nearest neighbour lies within a collision distance, and
 * marks those cells when the warning checkbox is on. The distance is half of a default size read
 * from settings, or, when that setting allows it, half of each performer's figurine size. Settings
 * are loaded on construction and again after the settings dialog is applied, and each load reruns
 * the analysis. One count per page goes back to the base class for plotting, and the editor is
 * told to rebuild its flags.
 */
package py3d.analysis;

import app.layout.Cell;
import app.layout.CastList;
import app.layout.CastMember;
import app.layout.PageList;
import app.scene.Figurine;

import java.awt.Point;
import java.util.Vector;

//***************************************************************************
//***************************************************************************
//***************************************************************************
public class CollisionAnalyzerWindow extends AbstractAnalyzer
//***************************************************************************
//***************************************************************************
//***************************************************************************
{
   /**
    * Default collision size in centimetres from settings; defaultSizeYards is the same value
    * converted.
    */
   private float            defaultSizeCm;
   private float            defaultSizeYards;
   /**
    * When true, every cell uses the default distance and figurine sizes are ignored.
    */
   private boolean          defaultOnly = true;
   private AnalyzerManager  manager;
//---------------------------------------------------------------------------
   public CollisionAnalyzerWindow()
   {
      try { initWindow(); }
      catch (Exception e) { e.printStackTrace(); }
   }
//---------------------------------------------------------------------------
   public CollisionAnalyzerWindow (String         key,
                                   AnalyzerManager   manager)
   {
      super(key,manager);
      try
      {
         initWindow();
         // Set before reloadSettings, which starts an analysis that reads manager.currentItem.
         this.manager=manager;

         origin=new Point(75,250);
         reloadSettings();

      } catch (Exception e) { e.printStackTrace(); }
   } //constructor
//---------------------------------------------------------------------------
   private void initWindow() throws Exception
   {
      setHandleText("Collision Analysis");

   } //initWindow
//---------------------------------------------------------------------------
   private float getRadiusYards (String figurine)
   {
      // Returns 0 when there is no current item or figurine; analyze treats 0 as "use the
      // default".
      if (manager.currentItem==null) { return 0.0f; }

      Figurine   modelObject=manager.currentItem.getFigurine(figurine);
      // Half the figurine size in yards, e.g. a size of 182.88 cm gives 2 yards and a radius of 1.
      return (modelObject==null)?0.0f:cmToYards((float)modelObject.getSize())/2;
   }
//---------------------------------------------------------------------------
   void loadSettings()
   {
                                       // Load collision intersection radius.
      defaultSizeCm=starter.getAuthorization().getVClinicFloat("CollisionDefaultSize",91.44f);  //36 inches
      // The 91.44 cm fallback converts to exactly 1 yard.
      defaultSizeYards=cmToYards(defaultSizeCm);

      defaultOnly = starter.getAuthorization().getVClinicBoolean("CollisionDefaultOnly",true);
   }
//---------------------------------------------------------------------------
   public void reloadSettings()
   {
                                       // Load new values.
      loadSettings();
                                       // Start analyzing based on them.
      startAnalysis();
   }
//---------------------------------------------------------------------------
   void openSettings()
   {
      CollisionSettingsDialog d=new CollisionSettingsDialog(starter,editor);

      d.setVisible(true);

      if(d.isApplied()) { reloadSettings(); }
   }
//---------------------------------------------------------------------------
   void onTitleClick()
      { getHost().getHelperManager().showLabel("CollisionAnalyzer"); }
//---------------------------------------------------------------------------
   public void onHandleAction()
   {
                                          //change view
      starter.getAnalyzerManager().closeWindow(1);
   }
//---------------------------------------------------------------------------
   public void analyze() throws Exception
   {
      boolean showWarning = isWarningShown();
                                          //cast and sphere model objects
      CastList       cast=document.getCastList();
      Vector         v=new Vector();
      // Half the default size: with the 1-yard fallback, cells within 0.5 of each other collide.
      float          radius=defaultSizeYards/2;

      for (int pageIndex=0; pageIndex<editor.getPageCount(); pageIndex++)
      {
         PageList pa=editor.getLayer(pageIndex);
         int      count=0;
                                            //***  pages  ***
         for (int i=0; i<pa.size(); i++)
         {
            boolean        collision=false;
            Cell              a=pa.getCell(i);

            // A null cell ends the scan of this page.
            if (a==null) { break; }
                                            // find nearest to compare
            Cell           b=pa.findNearest(a,1.5f);

            if (b!=null)
            {
               float    limit=radius;

               if (!defaultOnly)
               {
                  CastMember   m=cast.findMember(a.getId());

                  if (m!=null) { limit=getRadiusYards(m.getFigurineName()); }
                  // Falls back to the default when the member has no usable figurine size.
                  if (limit==0.0f) { limit=radius; }
               }

               // Distance between centres compared with the limit; equal distance counts as a
               // collision.
               collision=b.position.distanceTo(a.position)<=limit;
               if (collision) { count++; }
            }
            // Sets or clears the mark, so old marks are cleared on cells that no longer collide.
            if (showWarning) { a.setMarked(collision); }
         } //for

         // Added even when the count is zero, so the Vector index matches the page index.
         v.add(new StrideCount(count));         //indexed by page
      } //for

      setStrides(v);                       //return to parent class
      editor.notifyFlags();                  //rebuild flags

   } //analyze
//---------------------------------------------------------------------------
}
