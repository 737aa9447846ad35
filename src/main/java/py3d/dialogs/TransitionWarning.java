/*
 * Shows the TransitionOverTabs helper when the tab count is at least one, the helper is enabled
 * and prompt text exists. Each placeholder is replaced: /start/ and /stop/ get the lower and
 * higher count, /tabs/ the tab count, and /tabWord/ "tab" or "tabs".
 */
package py3d.dialogs;

import py3d.helper.HelperManager;

public class TransitionWarning {

	static public void showIfPermitted(HelperManager helperManager, int startCount,int endCount,int tabCount) {
    	
    	System.out.println("TransitionWarning.showIfPermitted");
    	
    	if (tabCount<1)
    		return;
    	
    	String helper = "TransitionOverTabs";
    	
    	if (helperManager.isHelperEnabled(helper)==false)
     	   return;
    	
    	
    	String text = helperManager.getPromptText(helper);
    	
    	if (text==null)
    		return;
    	
    	int start=0,stop=0;
    	
    	// Orders the pair so the text always runs low to high; counts 12 and 4 give start 4 and
    	// stop 12.
    	if (startCount>endCount) {
    		start = endCount;
    		stop = startCount;
    	} else {
    		start = startCount;
    		stop = endCount;
    	}
    	
    	String tabWord = "tab";
    	if (tabCount>1)
    		tabWord += 's';
    	
    	text = text.replaceAll("/start/", Integer.toString(start));
    	text = text.replaceAll("/stop/", Integer.toString(stop));
    	text = text.replaceAll("/tabs/", Integer.toString(tabCount));
    	text = text.replaceAll("/tabWord/", tabWord);

    	
    	helperManager.showContent(helper,text);
    }
}
