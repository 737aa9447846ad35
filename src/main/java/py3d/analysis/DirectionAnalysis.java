/*
 * Counts, for each interior page of the layout document, how many cells turn back around that
 * page, and hands the counts to setStrides. loadSettings reads sensitivity, minimum stride and the
 * facing option, and reloadSettings runs it before startAnalysis. analyze compares each cell's
 * positions on the previous, current and next page, can highlight the cells it counts, and then
 * notifies the editor.
 */
package py3d.analysis;

import app.layout.Cell;
import app.layout.CellList;
import app.layout.PageList;

import java.awt.Point;
import java.util.Vector;

import py3d.setup.Settings;

public class DirectionAnalysis extends AbstractAnalyzer {
    private static final float CM_PER_INCH = 2.54f;
    
    /**
     * Sets the distance tolerance in analyze; it is read with a default of 8.
     */
    private int sensitivity;
    private boolean useFacing;
    private float stride;
    
    public DirectionAnalysis(){
        try {
            init();
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * The location is set after init() and before reloadSettings(), so the window opened by it
     * uses it.
     */
    public DirectionAnalysis(String title, AnalyzerManager m){
        super(title, m);
          try {
            init();
            this.origin = new Point(25,150);
            
            reloadSettings();
         
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    private void init()
        throws Exception {
        
        setHandleText("Direction Change Analysis");
    }
    
    void loadSettings(){
        Settings settings = starter.getAuthorization();
        
        this.sensitivity = settings.getVClinicInt("DirectionSentitivity", 8);
        
        
        // This is read as a whole number of centimetres, and the next step converts it, so 183 cm
        // gives 183/2.54/36 ≈ 2.0 yards, which analyze compares with cell distances.
        float strideCm = settings.getVClinicInt("DirectionStride",
                DirectionChangeDialog.DEFAULT_STRIDE_CM);
        
        // convert to yards
        stride = strideCm/CM_PER_INCH/36.0f;
        
        useFacing = settings.getVClinicBoolean("DirectionUseFacing", false);
    }
    
    /**
     * Settings are reloaded and the analysis rerun only if the dialog reports it was applied once
     * setVisible returns; the dialog is disposed either way.
     */
    void openSettings(){
        DirectionChangeDialog dcd = new DirectionChangeDialog(starter);
        dcd.setVisible(true);
        
        if(dcd.isApplied()){
            this.reloadSettings();
        }
        dcd.dispose();
        
    }
    
    void onTitleClick(){
        getHost().getHelperManager().showLabel("DirectionAnalyzer");
    }
    
    public void onHandleAction(){
        starter.getAnalyzerManager().closeWindow(3);
    }
    
    public void analyze() throws Exception {
        // tolerance factor for the straight-line distance, growing with the sensitivity
        float scale = 0.375f + (float)sensitivity/16.0f * 1.375f;
        
        boolean highlighting = isWarningShown();
        
        Vector results = new Vector();
        // Page 0 has no previous page, so its count is fixed at zero; one count follows for each
        // page from 1 to the second-to-last, and the last page gets none.
        results.add(new StrideCount(0));
        
        for(int i = 1; i < document.getPageCount() - 1; i++){
            CellList prev = document.getPageList(i - 1);
            PageList curr = document.getPageList(i);
            PageList next = document.getPageList(i + 1);
            
            int sum = 0;
            
            // A missing page ends the scan early, so the result list is shorter than the page
            // count.
            if(prev == null | curr == null | next == null)
                break;
            
            for(int j = 0; j < prev.size(); j++){
                Cell pcell = prev.getCell(j);
                // A null cell stops the scan of this page's remaining cells, while a cell absent
                // from the current or next page is only skipped.
                if(pcell == null)
                    break;
                
                Cell ccell = curr.findCell(pcell.getId());
                if(ccell == null)
                    continue;
                
                Cell ncell = next.findCell(pcell.getId());
                if(ncell == null)
                    continue;
                
                float distBack = pcell.position.distanceTo(ccell.position);
                float distForward = ccell.position.distanceTo(ncell.position);
                float distDir = pcell.position.distanceTo(ncell.position);
                
                int ccellFacing = ccell.getFacing();
                int ncellFacing = ncell.getFacing();
                
                boolean isDirectionChange = true;
                
                if(useFacing && ccellFacing == ncellFacing){
                    isDirectionChange = false;
                }
               
                if(distBack <= stride){
                    isDirectionChange = false;
                }
                
                if(distForward <= stride){
                    isDirectionChange = false;
                }
                
                // With scale 1.0625 and both steps 2 yards, a cell moving straight on has distDir
                // 4, which is above 2.125, so it is not counted; a cell that comes back near its
                // start has distDir near 0 and is counted.
                if(Math.min(distBack, distForward) * scale < distDir){
                    isDirectionChange = false;
                }
                
                if(isDirectionChange)
                    sum++;
                
                if(highlighting){
                    // The flag is written as false as well as true, so a cell that no longer
                    // qualifies loses its highlight.
                    ccell.setHighlighted(isDirectionChange);
                }
                
            }
            
            results.add(new StrideCount(sum));
        }
        
        setStrides(results);
        
        editor.notifyFlags();
        
    }
    
    public void reloadSettings(){
        loadSettings();
        startAnalysis();
    }
}
