/*
 * Icon toggle button that uses helperButton.png for its normal and selected states and
 * helperButton.rollover.png on hover, each name appended to a path prefix.
 */
package py3d.ui;

public class HelperButton extends IconToggleButton
{
	public HelperButton()
	{
	    super();
	}
	
	public HelperButton(String path)
	{
	    super
        (
            path+"helperButton.png",
            path+"helperButton.png",
            path+"helperButton.rollover.png"
        );
	}
	
    public void loadImages(String path)
    {
        setNormalIconPath(path+"helperButton.png");            
        setSelectedIconPath(path+"helperButton.png");            
        setRolloverIconPath(path+"helperButton.rollover.png");        
    }
}
