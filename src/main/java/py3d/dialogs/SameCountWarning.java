/*
 * Shows the SameCount helper only when the start and end counts are equal, the helper is enabled
 * and it has prompt text, and replaces each /count/ with the count.
 */
package py3d.dialogs;

import py3d.helper.HelperManager;

public class SameCountWarning {

	static public void showIfPermitted(HelperManager helperManager, int startCount,int endCount) {
    	
    	if (startCount!=endCount)
    		return;
    	
    	String helper = "SameCount";
    	
    	if (helperManager.isHelperEnabled(helper)==false)
     	   return;
    	
    	
    	String text = helperManager.getPromptText(helper);
    	
    	if (text==null)
    		return;
    	
    	text = text.replaceAll("/count/", Integer.toString(startCount));
    	
    	helperManager.showContent(helper,text);
    }
}
