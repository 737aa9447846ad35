/*
 * Loads helper prompts from the ini file named in the settings, when that file exists, and shows
 * each one as a HelperDialog. At most one dialog is kept open per key, with keys compared
 * case-insensitively. Without the file, every helper counts as disabled and lookups return null or
 * no keys. showContent honours each key's enabled flag from the authorization settings, while
 * showContentOnce ignores it and hides the don't-show box.
 */
package py3d.helper;

import app.license.FileUtil;
import app.license.IniFile;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

import java.util.Vector;

public class HelperManager
{

	private ProgramStarter program;
	private Settings settings;
	
	private IniFile prompts = null;
	
	private Vector dialogs = new Vector();
	
	public HelperManager(ProgramStarter program)
	{
		this.program = program;
		settings = program.getAuthorization();
		
		String source = program.getSettings().getHelperFile();
		
		if(FileUtil.exists(source))
			prompts = new IniFile(source);
	}
	
	private boolean hasOpenDialog(String key)
	{
		for(int i = 0; i < dialogs.size(); ++i)
		{
			HelperDialog dlg = (HelperDialog)dialogs.elementAt(i);
			
			if(dlg.matchesKey(key))
				return true;
		}
		
		return false;
	}
	
	void removeDialog(HelperDialog dlg)
	{
		dialogs.remove(dlg);
	}
	
	public String getPromptText(String key)
	{
		if(prompts == null)
			return null;
		
		String text = prompts.getString("Prompts", key, null);
		
		// Stored prompts use '|' for line breaks, so "Line one|Line two" becomes two lines.
		return (text == null ? null : text.replace('|', '\n'));
	}
	
	public String[] getPromptKeys()
	{
		if(prompts == null)
			return new String[0];
		
		return prompts.getKeys("Prompts");
	}
	
	public boolean isHelperEnabled(String key)
	{
		if(prompts == null)
			return false;
		
		return settings.isPromptEnabled(key);
	}

	public void showLabel(String key)
	{
		showContent(key, getPromptText(key), true);
	}
	
	public void showLabel(String key, boolean showButtons)
	{
		showContent(key, getPromptText(key), showButtons);
	}
	
	public void showContent(String key, String data)
	{
		showContent(key, data, true);
	}
	
	public void showContent(String key, String data, boolean showButtons)
	{
		if(data == null)
		{
			System.out.println("Helper Error: Unable to find helper content for label \"" + key + "\"");
			return;
		}
		
		if(isHelperEnabled(key) == false)
			return;
		
		// Don't allow the same dialog to pop up twice
		if(hasOpenDialog(key))
			return;
		
		HelperDialog dlg = new HelperDialog(program, key, data);
		dlg.setHelpersVisible(showButtons);
		
		// Registered before setVisible because the dialog is modal: setVisible(true) blocks until
		// the dialog hides, and hiding calls removeDialog.
		dialogs.add(dlg);
		dlg.setVisible(true);
	}
	
	public void showLabelOnce(String key)
	{
		showContentOnce(key, getPromptText(key));
	}
	
	/**
	 * Shows the content even when the key is disabled or no prompt file is loaded, as long as both
	 * strings are non-null.
	 */
	public void showContentOnce(String key, String content)
	{
		if(key == null | content == null)
		{
			System.out.println("Helper Error: Unable to find helper content for label \"" + key + "\"");
			return;
		}
		
		// Don't allow the same dialog to pop up twice
		if(hasOpenDialog(key))
			return;
		
		HelperDialog dlg = new HelperDialog(program, key, content);
		dlg.setDontShowVisible(false);
		
		dialogs.add(dlg);
		dlg.setVisible(true);
	}
	
}
