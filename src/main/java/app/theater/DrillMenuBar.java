/*
 * Builds the main editing window's menu bar and turns each menu choice into a call on the view,
 * the spline editor, the drill document or the file manager taken from the program context. Every
 * menu and item is created up front, added in display order, and routed to one shared
 * actionPerformed that dispatches to a private handler. License product flags decide which items
 * are visible and enabled; that pass is rerun when licensing or plug-in settings change or the
 * transfer engine reports an operator message. Listeners on the page cache, page model, editor and
 * drill enable undo, paste, selection and print items as state changes, while page-tab close
 * events store the selection range used by several handlers. While the drill belongs to a
 * production, a submenu of check items is rebuilt with one item per production file, and an item's
 * index picks the file to load.
 */
package app.theater;

import app.layout.DrillDocument;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import app.layout.Production;
import app.scene.FigurineEvent;
import app.scene.FigurineSet;
import app.launcher.BrowserLauncher;
import app.launcher.UriOpener;
import app.access.ui.UserAccessEditor;
import app.ftp.TransferEvent;
import app.ftp.TransferEventAdapter;
import app.launcher.messages.MessagesDialog;
import app.license.FileUtil;
import app.license.ProcessLauncher;
import app.license.UiUtils;
import app.swing.AntialiasedCheckBoxMenuItem;
import app.swing.AntialiasedMenu;
import app.swing.AntialiasedMenuBar;
import app.swing.AntialiasedMenuItem;
import app.swing.AntialiasedRadioMenuItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import py3d.activation.CatalogDialog;
import py3d.activation2.ActivationDialog;
import py3d.analysis.AnalyzerManager;
import py3d.cache.CacheEvent;
import py3d.cache.CacheListener;
import py3d.cast.CastListEditor;
import py3d.cover.CoordinatePrintDialog;
import py3d.cover.CoverSheetDialog;
import py3d.cover.DrillBookDialog;
import py3d.cover.PrintDialog;
import py3d.dialog.AboutDialog;
import py3d.dialog.BackupDialog;
import py3d.dialog.CountEditorDialog;
import py3d.dialog.DrillRewritePanel;
import py3d.dialog.DrillUnlockDialog;
import py3d.dialog.PageTabEditorDialog;
import py3d.dialog.PasswordDecoderDialog;
import py3d.dialog.SnapToDialog;
import py3d.dialog.SwapPositionsDialog;
import py3d.dialog2.DocumentOptionsDialog;
import py3d.dialog2.FileManager;
import py3d.dialogs.DemoVersionDialog;
import app.drill.toolbar.ToolButton;
import py3d.editor.ConnectorVisitor;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.figurine.FigurineEditorDialog;
import py3d.grid.GridDesigner;
import py3d.helper.HelperEditorDialog;
import py3d.leaderboard.BridgeWizard;
import py3d.leaderboard.HelpPrinterDialog;
import py3d.leaderboard.LeaderBoardManager;
import py3d.model.ModelEvent;
import py3d.model.ModelListener;
import py3d.prefs.ApplicationOptionsDialog;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.setup.DeleteOptionsDialog;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.setup.UpdateFrame;
import py3d.shortcut.ShortcutEditor;
import py3d.shortcut.ShortcutSet;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.ViewStateEvent;

/**
 * Acts as the action listener for nearly every item it adds, and as a menu listener for the File
 * menu only.
 */
public class DrillMenuBar extends AntialiasedMenuBar implements ActionListener,MenuListener {
/**
 * Supplies the license, settings, caches, dialog bookkeeping, web links and file manager; the
 * no-argument constructor leaves it null.
 */
private ProgramStarter context;
private MainFrame frame;
private TheaterView view;
private DrillDocument drill;
/**
 * File manager from the context; every open, save, load and new-file operation in this class goes
 * through it.
 */
private FileManager commands;
private SplineEditor editor;
/**
 * Stays -1 until a page-tab close event reports a range. Print, delete, copy, snap, swap, select
 * and rewrite handlers receive it unchanged.
 */
private int selectionStart = -1;
private int selectionEnd = -1;
/**
 * Holds the count value of the last page-tab close event. It is passed with the range to the
 * delete, copy, snap and swap dialogs.
 */
private int selectionLevel = -1;
/**
 * Filled by buildReferenceLinks with the Reference items that were kept. If its length is zero,
 * the Reference menu is never added to the bar.
 */
private AntialiasedMenuItem recentItems[];
/**
 * actionPerformed checks productionItems only while this is true. productionItems stays null until
 * production mode is first switched on.
 */
private boolean productionMode = false;
/**
 * Holds one check item per production file, in the order of the production's file names, so index
 * t matches getEntryPath(t).
 */
private AntialiasedCheckBoxMenuItem productionItems[] = null;
/**
 * Set when the drill reports a figurine removed and cleared when one is reported changed.
 * printCastSheets refuses to open the cast list while it is set.
 */
private boolean figurinesLoading = false;

/**
 * These menus are added to the bar in buildMenus in a fixed order. referenceMenu is added only by
 * buildReferenceLinks, and only when at least one document was listed.
 */
AntialiasedMenu fileMenu = new AntialiasedMenu("File");
AntialiasedMenu editMenu = new AntialiasedMenu("Edit");
AntialiasedMenu toolsMenu = new AntialiasedMenu("Tools");
AntialiasedMenu utilitiesMenu = new AntialiasedMenu("Utilities");
AntialiasedMenu interactiveMenu = new AntialiasedMenu("Interactive");
AntialiasedMenu performerMenu = new AntialiasedMenu("Performer's Tools");
AntialiasedMenu referenceMenu = new AntialiasedMenu("Reference");
AntialiasedMenu displayMenu = new AntialiasedMenu("Display");
AntialiasedMenu clinicMenu = new AntialiasedMenu("Clinic");

AntialiasedMenuItem newDrillItem = new AntialiasedMenuItem("New Drill");
AntialiasedMenuItem openDrillItem = new AntialiasedMenuItem("Open Drill");

AntialiasedMenuItem newProductionItem = new AntialiasedMenuItem("New Production");
AntialiasedMenuItem openProductionItem = new AntialiasedMenuItem("Open Production");
/**
 * Its children are rebuilt by setProductionMode each time production mode is switched on.
 */
JMenu openDrillInProductionMenu = new JMenu("Open Drill in Production");
AntialiasedMenuItem addRemoveDrillItem = new AntialiasedMenuItem("Add/Remove Drill in Production");
AntialiasedMenuItem closeProductionItem = new AntialiasedMenuItem("Close Production");

AntialiasedMenuItem saveItem = new AntialiasedMenuItem("Save");
AntialiasedMenuItem saveAsItem = new AntialiasedMenuItem("Save as");
AntialiasedMenuItem backupItem = new AntialiasedMenuItem("Backup");
AntialiasedMenuItem revertItem = new AntialiasedMenuItem("Revert to Saved");
AntialiasedMenuItem printChartsItem = new AntialiasedMenuItem("Print Charts");
AntialiasedMenuItem printCoordinatesItem = new AntialiasedMenuItem("Print Coordinates");
AntialiasedMenuItem printCastSheetsItem = new AntialiasedMenuItem("Print Cast Sheets");
AntialiasedMenuItem printCoverSheetItem = new AntialiasedMenuItem("Print Cover Sheet");
AntialiasedMenuItem printDrillBooksItem = new AntialiasedMenuItem("Print Personalized Drill Books");
AntialiasedMenuItem documentOptionsItem = new AntialiasedMenuItem("Document Options");
AntialiasedMenuItem productionOptionsItem = new AntialiasedMenuItem("Production Options");
AntialiasedMenuItem applicationOptionsItem = new AntialiasedMenuItem("Application Options");
AntialiasedMenuItem exitItem = new AntialiasedMenuItem("Exit");

AntialiasedMenuItem undoItem = new AntialiasedMenuItem("Undo");
AntialiasedMenuItem deleteItem = new AntialiasedMenuItem("Delete");
AntialiasedMenuItem copyItem = new AntialiasedMenuItem("Copy");
AntialiasedMenuItem pasteItem = new AntialiasedMenuItem("Paste");
AntialiasedMenuItem selectRecentItem = new AntialiasedMenuItem("Select Recent");
AntialiasedMenuItem selectAllItem = new AntialiasedMenuItem("Select All");
AntialiasedMenuItem snapToItem = new AntialiasedMenuItem("Snap to");
AntialiasedMenuItem adjustToItem = new AntialiasedMenuItem("Adjust to");
AntialiasedMenuItem swapPositionsItem = new AntialiasedMenuItem("Swap Two Positions");

/**
 * These tool radio items share no ButtonGroup here. bindMenuKeys ties each one to a toolbar button
 * by name.
 */
AntialiasedRadioMenuItem pointerSelectionTool = new AntialiasedRadioMenuItem("Pointer Selection");
AntialiasedRadioMenuItem boxSelectionTool = new AntialiasedRadioMenuItem("Box Selection");
AntialiasedRadioMenuItem lassoSelectionTool = new AntialiasedRadioMenuItem("Lasso Selection");
AntialiasedRadioMenuItem historySelectionTool = new AntialiasedRadioMenuItem("History Selection");
AntialiasedRadioMenuItem profileSelectionTool = new AntialiasedRadioMenuItem("Select by Profile");
AntialiasedRadioMenuItem knifeTool = new AntialiasedRadioMenuItem("Knife");
AntialiasedRadioMenuItem glueTool = new AntialiasedRadioMenuItem("Glue");
AntialiasedRadioMenuItem performerLabelingTool = new AntialiasedRadioMenuItem("Performer Labeling");
AntialiasedRadioMenuItem textTool = new AntialiasedRadioMenuItem("Text");
AntialiasedRadioMenuItem morphTool = new AntialiasedRadioMenuItem("Morph");
AntialiasedRadioMenuItem fixedFloatTool = new AntialiasedRadioMenuItem("Fixed Interval Float");
AntialiasedRadioMenuItem pushTool = new AntialiasedRadioMenuItem("Push");
AntialiasedRadioMenuItem rotateTool = new AntialiasedRadioMenuItem("Rotate");
AntialiasedRadioMenuItem followLeaderTool = new AntialiasedRadioMenuItem("Follow the Leader");
AntialiasedRadioMenuItem arrowTool = new AntialiasedRadioMenuItem("Arrow");
AntialiasedRadioMenuItem propsTool = new AntialiasedRadioMenuItem("Props");
AntialiasedRadioMenuItem spotlightTool = new AntialiasedRadioMenuItem("Spotlight a Performer");
AntialiasedRadioMenuItem adjusterTool = new AntialiasedRadioMenuItem("Adjuster");
AntialiasedRadioMenuItem lineTool = new AntialiasedRadioMenuItem("Line");
AntialiasedRadioMenuItem pointTool = new AntialiasedRadioMenuItem("Point");
AntialiasedRadioMenuItem arcTool = new AntialiasedRadioMenuItem("Arc");
AntialiasedRadioMenuItem splineCurveTool = new AntialiasedRadioMenuItem("Spline Curve");
AntialiasedRadioMenuItem bezierCurveTool = new AntialiasedRadioMenuItem("Bezier Curve");
AntialiasedRadioMenuItem circleTool = new AntialiasedRadioMenuItem("Circle");
AntialiasedRadioMenuItem freeFormTool = new AntialiasedRadioMenuItem("Free Form");
AntialiasedRadioMenuItem blockTool = new AntialiasedRadioMenuItem("Block");
AntialiasedRadioMenuItem polygonTool = new AntialiasedRadioMenuItem("Polygon");
AntialiasedRadioMenuItem paceTool = new AntialiasedRadioMenuItem("Pace");
AntialiasedRadioMenuItem resizeTool = new AntialiasedRadioMenuItem("Resize");
AntialiasedRadioMenuItem trackTool = new AntialiasedRadioMenuItem("Track");

/**
 * Makes the five step-size items mutually exclusive, so selecting one clears the other four.
 */
ButtonGroup stepGroup = new ButtonGroup();
AntialiasedRadioMenuItem wholeStepItem = new AntialiasedRadioMenuItem("Whole Step", stepGroup);
AntialiasedRadioMenuItem halfStepItem = new AntialiasedRadioMenuItem("Half Step", stepGroup);
AntialiasedRadioMenuItem quarterStepItem = new AntialiasedRadioMenuItem("Quarter Step", stepGroup);
AntialiasedRadioMenuItem eighthStepItem = new AntialiasedRadioMenuItem("Eighth Step", stepGroup);
AntialiasedRadioMenuItem sixteenthStepItem = new AntialiasedRadioMenuItem("Sixteenth Step", stepGroup);

AntialiasedMenuItem hideSelectionItem = new AntialiasedMenuItem("Hide Selection");
AntialiasedMenuItem showAllItem = new AntialiasedMenuItem("Show All");


/**
 * bindMenuKeys ties these display toggles to switches on the main panel.
 */
AntialiasedCheckBoxMenuItem showStrideZoneItem = new AntialiasedCheckBoxMenuItem("Show Stride Zone");
AntialiasedCheckBoxMenuItem showPropsItem = new AntialiasedCheckBoxMenuItem("Show Props");
AntialiasedCheckBoxMenuItem showTextItem = new AntialiasedCheckBoxMenuItem("Show Text");
AntialiasedCheckBoxMenuItem showLabelsItem = new AntialiasedCheckBoxMenuItem("Show Labels");
AntialiasedCheckBoxMenuItem showFacingItem = new AntialiasedCheckBoxMenuItem("Show Facing");

AntialiasedCheckBoxMenuItem zoomGridItem = new AntialiasedCheckBoxMenuItem("Zoom Grid");
AntialiasedCheckBoxMenuItem measureItem = new AntialiasedCheckBoxMenuItem("Measure");
AntialiasedCheckBoxMenuItem shiftGridItem = new AntialiasedCheckBoxMenuItem("Shift Grid");
AntialiasedMenuItem centerGridItem = new AntialiasedMenuItem("Center Grid");

AntialiasedCheckBoxMenuItem animateItem = new AntialiasedCheckBoxMenuItem("Animate");
AntialiasedMenuItem nextPageTabItem = new AntialiasedMenuItem("Next Page Tab");
AntialiasedMenuItem previousPageTabItem = new AntialiasedMenuItem("Previous Page Tab");
AntialiasedMenuItem firstCountItem = new AntialiasedMenuItem("First Count");
AntialiasedMenuItem lastCountItem = new AntialiasedMenuItem("Last Count");

AntialiasedMenuItem gridDesignerItem = new AntialiasedMenuItem("Grid Designer");
AntialiasedMenuItem drillRewriterItem = new AntialiasedMenuItem("Drill Rewriter");

AntialiasedMenuItem castListEditorItem = new AntialiasedMenuItem("Cast List Editor");
AntialiasedMenuItem countEditorItem = new AntialiasedMenuItem("Count Editor");
AntialiasedMenuItem pageTabEditorItem = new AntialiasedMenuItem("Page Tab Editor");
/**
 * A submenu that holds the show, print, import and export items for the production sheet.
 */
JMenu productionSheetMenu = new JMenu("Production Sheet");
AntialiasedMenuItem shortcutEditorItem = new AntialiasedMenuItem("Shortcut Editor");
AntialiasedMenuItem figurineEditorItem = new AntialiasedMenuItem("Figurine Editor");
AntialiasedMenuItem helperEditorItem = new AntialiasedMenuItem("Helper Editor");

AntialiasedMenuItem aboutItem = new AntialiasedMenuItem("About Fieldline 3D");
AntialiasedMenuItem showProductionSheetItem = new AntialiasedMenuItem("Show");
AntialiasedMenuItem printProductionSheetItem = new AntialiasedMenuItem("Print");
AntialiasedMenuItem importItem = new AntialiasedMenuItem("Import");
AntialiasedMenuItem exportItem = new AntialiasedMenuItem("Export");

AntialiasedMenuItem deauthorizeItem = new AntialiasedMenuItem("Deauthorize this Computer");
AntialiasedMenuItem lockDecoderItem = new AntialiasedMenuItem("Drill Lock Decoder");
AntialiasedMenuItem checkMessagesItem = new AntialiasedMenuItem("Check for Messages from Fieldline Headquarters");
AntialiasedMenuItem onlineAccessItem = new AntialiasedMenuItem("Online User File Access & Passwords");
AntialiasedMenuItem onlineFileManagerItem = new AntialiasedMenuItem("Online File Manager");
AntialiasedMenuItem websiteItem = new AntialiasedMenuItem("Fieldline WEB Site");
AntialiasedMenuItem faqItem = new AntialiasedMenuItem("Frequently Asked Questions (online)");
AntialiasedMenuItem unlockDrillItem = new AntialiasedMenuItem("Unlock this Drill");
AntialiasedMenuItem checkUpdatesItem = new AntialiasedMenuItem("Check for Updates");
AntialiasedMenuItem pluginsItem = new AntialiasedMenuItem("Get Plug-Ins & Accessories");
AntialiasedMenuItem upgradeItem = new AntialiasedMenuItem("Instantly Upgrade My 3D Now!");
AntialiasedMenuItem purchaseItem = new AntialiasedMenuItem("Instantly Purchase 3D Now!");

/**
 * Each check item's selected state is passed to the analyzer manager to open or close that
 * analyzer's window.
 */
AntialiasedCheckBoxMenuItem strideAnalyzerItem = new AntialiasedCheckBoxMenuItem("Stride Analyzer");
AntialiasedCheckBoxMenuItem collisionAnalyzerItem = new AntialiasedCheckBoxMenuItem("Collision Analyzer");
AntialiasedCheckBoxMenuItem continuityAnalyzerItem = new AntialiasedCheckBoxMenuItem("Continuity Analyzer");
AntialiasedCheckBoxMenuItem directionAnalyzerItem = new AntialiasedCheckBoxMenuItem("Direction Analyzer");
AntialiasedMenuItem clinicSettingsItem = new AntialiasedMenuItem("Clinic Settings");

AntialiasedMenuItem setupItem = new AntialiasedMenuItem("Setup");
AntialiasedMenuItem practiceToolsItem = new AntialiasedMenuItem("3D Performer's Practice Tools");
AntialiasedMenuItem leaderBoardItem = new AntialiasedMenuItem("Leader Board Manager");
AntialiasedMenuItem printSetupInstructionsItem = new AntialiasedMenuItem("Print Performer's Setup Instructions");

/**
 * This constructor sets no context or view before building. Any exception from buildMenus is
 * printed and swallowed, which leaves the bar however far building got.
 */
public DrillMenuBar() {
	try {
		buildMenus();
	} catch(Exception ex) {
		ex.printStackTrace();
	}
}

/**
 * Stores the collaborators first, because every later step reads them.
 */
public DrillMenuBar(TheaterView view,DrillDocument drill,SplineEditor editor,ProgramStarter context) {
	try {
		this.context = context;
		this.view = view;
		// The frame is taken from the view, and every dialog in this class is parented to it.
		frame = view.getFrame();
		this.editor = editor;
		this.drill = drill;
		commands = context.getFileManager();

		// Builds the menu structure first, because the listeners, shortcut loading and license
		// refresh all act on the items it creates.
		buildMenus();
		registerListeners();
		// Shortcuts are applied after the items exist; the ShortcutSet is handed this bar so it
		// can reach those items.
		loadDefaultShortcuts();
		// Runs last, so the license flags set the final visible and enabled state and override the
		// disabled defaults chosen in buildMenus.
		refreshMenus();
	} catch(Exception ex) {
		ex.printStackTrace();
	}
}

/**
 * Only the Alt key code is consumed before the event goes to the standard handling. Every other
 * key passes through untouched.
 */
protected boolean processKeyBinding(KeyStroke ks,KeyEvent e,int condition,boolean pressed) {
	if(e.getKeyCode() == KeyEvent.VK_ALT) {
		// clear the automatic activation of the menu when alt is pressed.
		e.consume();
	}
	return super.processKeyBinding(ks,e,condition,pressed);
}

/**
 * Builds the shortcut file name from the setup string under "Shortcuts", using the " (Mac)" key on
 * Mac, and appends ".txt". If no such file exists in the shortcut folder, it falls back to the
 * fixed default name for the platform. Example: a setup value of "Custom" on Windows gives
 * "Custom.txt"; if that file is missing, "Default.txt" is used instead.
 */
private void loadDefaultShortcuts() {
	String defaultFile;
	if(UiUtils.isMac()) {
		defaultFile = context.getAuthorization().getSetupString("Shortcuts","Default (Mac)")+".txt";
	} else {
		defaultFile = context.getAuthorization().getSetupString("Shortcuts","Default")+".txt";
	}
	if(!FileUtil.exists(context.getSettings().getShortcutFile(defaultFile))) {
		if(UiUtils.isMac()) {
			defaultFile = "Default (Mac).txt";
		} else {
			defaultFile = "Default.txt";
		}
	}
	// The chosen shortcut set is applied to this bar's items straight away.
	new ShortcutSet(context,context.getSettings().getShortcutFile(defaultFile),this).applyShortcuts();
}

/**
 * Adds menus and items in display order, then disables the items that depend on selection,
 * clipboard, undo history or production state until a listener reports that state.
 */
private void buildMenus() throws Exception {
	setFont(new Font("Tahoma",Font.PLAIN,16));

	// The About label comes from the activated product name; refreshMenus sets it again whenever
	// the license is re-evaluated.
	aboutItem.setText("About "+context.getActivation().getProductName());
	// The purchase, plug-in and upgrade items are drawn in red text.
	purchaseItem.setForeground(Color.RED);
	pluginsItem.setForeground(Color.RED);
	upgradeItem.setForeground(Color.RED);

	// The order of these add calls sets the bar's left-to-right order. Reference is appended later
	// by buildReferenceLinks, so it comes last when present.
	add(fileMenu);
	add(editMenu);
	add(toolsMenu);
	add(displayMenu);
	add(utilitiesMenu);
	add(clinicMenu);
	add(interactiveMenu);
	add(performerMenu);

	addMenuItem(fileMenu,newDrillItem);
	addMenuItem(fileMenu,openDrillItem);
	// A null item makes addMenuItem insert a separator instead of an item.
	addMenuItem(fileMenu,null);
	addMenuItem(fileMenu,newProductionItem);
	addMenuItem(fileMenu,openProductionItem);
	addMenuItem(fileMenu,openDrillInProductionMenu);
	addMenuItem(fileMenu,addRemoveDrillItem);
	addMenuItem(fileMenu,productionOptionsItem);
	addMenuItem(fileMenu,closeProductionItem);
	addMenuItem(fileMenu,null);
	addMenuItem(fileMenu,saveItem);
	addMenuItem(fileMenu,saveAsItem);
	addMenuItem(fileMenu,backupItem);
	addMenuItem(fileMenu,revertItem);
	addMenuItem(fileMenu,null);
	addMenuItem(fileMenu,printChartsItem);
	addMenuItem(fileMenu,printCoordinatesItem);
	addMenuItem(fileMenu,printCastSheetsItem);
	addMenuItem(fileMenu,printCoverSheetItem);
	addMenuItem(fileMenu,printDrillBooksItem);
	addMenuItem(fileMenu,null);
	addMenuItem(fileMenu,documentOptionsItem);
	addMenuItem(fileMenu,applicationOptionsItem);
	addMenuItem(fileMenu,null);
	addMenuItem(fileMenu,exitItem);

	addMenuItem(editMenu,undoItem);
	addMenuItem(editMenu,null);
	addMenuItem(editMenu,deleteItem);
	addMenuItem(editMenu,copyItem);
	addMenuItem(editMenu,pasteItem);
	addMenuItem(editMenu,null);
	addMenuItem(editMenu,selectRecentItem);
	addMenuItem(editMenu,selectAllItem);
	addMenuItem(editMenu,null);
	addMenuItem(editMenu,snapToItem);
	addMenuItem(editMenu,adjustToItem);
	addMenuItem(editMenu,swapPositionsItem);

	addMenuItem(toolsMenu,pointerSelectionTool);

	addMenuItem(toolsMenu,boxSelectionTool);

	addMenuItem(toolsMenu,lassoSelectionTool);

	addMenuItem(toolsMenu,historySelectionTool);

	addMenuItem(toolsMenu,profileSelectionTool);

	addMenuItem(toolsMenu,spotlightTool);

	addMenuItem(toolsMenu,null); // separator

	addMenuItem(toolsMenu,pointTool);

	addMenuItem(toolsMenu,lineTool);

	addMenuItem(toolsMenu,arcTool);

	addMenuItem(toolsMenu,splineCurveTool);

	addMenuItem(toolsMenu,bezierCurveTool);

	addMenuItem(toolsMenu,circleTool);

	addMenuItem(toolsMenu,freeFormTool);

	addMenuItem(toolsMenu,blockTool);

	addMenuItem(toolsMenu,polygonTool);

	addMenuItem(toolsMenu,null); // separator

	addMenuItem(toolsMenu,knifeTool);

	addMenuItem(toolsMenu,glueTool);

	addMenuItem(toolsMenu,paceTool);

	addMenuItem(toolsMenu,adjusterTool);

	addMenuItem(toolsMenu,morphTool);

	// Fixed Interval Float is added only for the professional edition. refreshMenus never changes
	// its state, and bindMenuKeys binds it under the same condition.
	if(context.getActivation().hasProductFlag(LicenseManager.PRODUCT_PROFESSIONAL)) {
		addMenuItem(toolsMenu,fixedFloatTool);
	}

	addMenuItem(toolsMenu,pushTool);

	addMenuItem(toolsMenu,rotateTool);

	addMenuItem(toolsMenu,followLeaderTool);

	addMenuItem(toolsMenu,trackTool);

	addMenuItem(toolsMenu,resizeTool);

	addMenuItem(toolsMenu,null); // separator

	addMenuItem(toolsMenu,performerLabelingTool);

	addMenuItem(toolsMenu,textTool);

	addMenuItem(toolsMenu,arrowTool);

	addMenuItem(toolsMenu,propsTool);

	// step increments
	addMenuItem(displayMenu,wholeStepItem);

	// Like every item added through addMenuItem, these step items also reach actionPerformed,
	// which matches none of them; their effect comes from the edit-view step buttons they are
	// bound to.
	addMenuItem(displayMenu,halfStepItem);

	addMenuItem(displayMenu,quarterStepItem);

	addMenuItem(displayMenu,eighthStepItem);

	addMenuItem(displayMenu,sixteenthStepItem);

	addMenuItem(displayMenu,null); // separator

	addMenuItem(displayMenu,showStrideZoneItem);

	addMenuItem(displayMenu,showPropsItem);

	addMenuItem(displayMenu,showLabelsItem);

	addMenuItem(displayMenu,showTextItem);

	addMenuItem(displayMenu,showFacingItem);

	addMenuItem(displayMenu,null); // separator

	addMenuItem(displayMenu,zoomGridItem);

	addMenuItem(displayMenu,shiftGridItem);

	addMenuItem(displayMenu,centerGridItem);

	addMenuItem(displayMenu,null); // separator

	addMenuItem(displayMenu,measureItem);

	addMenuItem(displayMenu,animateItem);

	addMenuItem(displayMenu,null); // separator

	addMenuItem(displayMenu,nextPageTabItem);

	addMenuItem(displayMenu,previousPageTabItem);

	addMenuItem(displayMenu,firstCountItem);

	addMenuItem(displayMenu,lastCountItem);

	addMenuItem(displayMenu,null); // separator

	addMenuItem(displayMenu,hideSelectionItem);
	addMenuItem(displayMenu,showAllItem);

	addMenuItem(utilitiesMenu,drillRewriterItem);
	addMenuItem(utilitiesMenu,countEditorItem);
	addMenuItem(utilitiesMenu,castListEditorItem);
	addMenuItem(utilitiesMenu,gridDesignerItem);
	addMenuItem(utilitiesMenu,pageTabEditorItem);

	// The submenu goes through addMenuItem like any item, so it also gets this bar as an action
	// listener, and it is listed before its own four children are added.
	addMenuItem(utilitiesMenu,productionSheetMenu);
	addMenuItem(utilitiesMenu,shortcutEditorItem);

	addMenuItem(utilitiesMenu,helperEditorItem);
	addMenuItem(utilitiesMenu,figurineEditorItem);
	addMenuItem(productionSheetMenu,showProductionSheetItem);
	addMenuItem(productionSheetMenu,printProductionSheetItem);
	addMenuItem(productionSheetMenu,importItem);
	addMenuItem(productionSheetMenu,exportItem);

	addMenuItem(interactiveMenu,onlineFileManagerItem);
	addMenuItem(interactiveMenu,onlineAccessItem);
	addMenuItem(interactiveMenu,null); // separator

	addMenuItem(interactiveMenu,lockDecoderItem);
	addMenuItem(interactiveMenu,unlockDrillItem);
	addMenuItem(interactiveMenu,null); // separator

	addMenuItem(interactiveMenu,checkUpdatesItem);
	addMenuItem(interactiveMenu,checkMessagesItem);
	addMenuItem(interactiveMenu,null); // separator

	addMenuItem(interactiveMenu,websiteItem);
	addMenuItem(interactiveMenu,faqItem);
	addMenuItem(interactiveMenu,null); // separator

	addMenuItem(interactiveMenu,deauthorizeItem);
	addMenuItem(interactiveMenu,pluginsItem);
	addMenuItem(interactiveMenu,upgradeItem);
	addMenuItem(interactiveMenu,purchaseItem);

	addMenuItem(clinicMenu,strideAnalyzerItem);
	addMenuItem(clinicMenu,collisionAnalyzerItem);
	addMenuItem(clinicMenu,continuityAnalyzerItem);
	addMenuItem(clinicMenu,directionAnalyzerItem);
	addMenuItem(clinicMenu,clinicSettingsItem);

	addMenuItem(performerMenu,practiceToolsItem);
	addMenuItem(performerMenu,leaderBoardItem);
	addMenuItem(performerMenu,printSetupInstructionsItem);
	addMenuItem(performerMenu,null); // separator
	addMenuItem(performerMenu,setupItem);

	// Called after every other menu has been added, so the Reference menu lands at the end of the
	// bar.
	buildReferenceLinks();

	// These stay disabled until the editor, page model, page cache or production state enables
	// them. refreshMenus, which the full constructor runs next, may re-enable them by license.
	deleteItem.setEnabled(false);
	copyItem.setEnabled(false);
	hideSelectionItem.setEnabled(false);
	snapToItem.setEnabled(false);

	undoItem.setEnabled(false);
	selectRecentItem.setEnabled(false);
	pasteItem.setEnabled(false);
	openDrillInProductionMenu.setEnabled(false);
	productionOptionsItem.setEnabled(false);
	closeProductionItem.setEnabled(false);
	addRemoveDrillItem.setEnabled(false);

}

/**
 * Visibility and enabled state move together, so an item the license hides is also disabled.
 */
private void setItemState(JMenuItem item,boolean state) {
	item.setVisible(state);
	item.setEnabled(state);
}

// shows and enables the menu items that the licensed product flags allow
private void refreshMenus() {
	// Reads the license once and derives every item's state from a few edition flags.
	LicenseManager license = context.getActivation();
	aboutItem.setText("About "+license.getProductName());
	// The same item serves both directions: deauthorizeComputer checks the same flag to pick
	// between re-activation and deauthorization.
	if(license.isDeauthorized()) {
		deauthorizeItem.setText("Re-authorize this Computer");
	} else {
		deauthorizeItem.setText("Deauthorize this Computer");
	}

	boolean basic = license.hasProductFlag(LicenseManager.PRODUCT_BASIC);
	boolean interactive = license.hasProductFlag(LicenseManager.PRODUCT_INTERACTIVE);
	boolean professional = license.hasProductFlag(LicenseManager.PRODUCT_PROFESSIONAL);
	// "drill" is true when any of the three editing editions is licensed. Example: an
	// interactive-only license gives drill true and basic false, so the Page Tab Editor is hidden
	// and the Production Sheet submenu is shown.
	boolean drill = basic | interactive | professional;
	boolean player = license.hasProductFlag(LicenseManager.PRODUCT_DRILL_PLAYER);
	boolean viewer = license.hasProductFlag(LicenseManager.PRODUCT_DIRECTOR_VIEWER);
	boolean designer = license.hasProductFlag(LicenseManager.PRODUCT_DRILL_DESIGNER);

	// The performer menu needs interactive, professional or director viewer, and it is hidden
	// under any restriction.
	performerMenu.setVisible((interactive|professional|viewer)&&!license.isRestricted());
	if(interactive|professional) {
		// This only renames the item; its visibility is set further down from the basic flag
		// alone.
		pageTabEditorItem.setText("Production Sheet");
	}
	// The whole Edit menu is hidden unless an editing edition or the drill player is licensed.
	editMenu.setVisible(drill|player);
	setItemState(newDrillItem,drill);
	setItemState(openDrillItem,true);
	setItemState(newProductionItem,drill);
	setItemState(openProductionItem,true);
	setItemState(openDrillInProductionMenu,true);
	setItemState(addRemoveDrillItem,drill);
	setItemState(productionOptionsItem,drill);
	setItemState(closeProductionItem,true);

	// Save, Save As and Backup are also open to drill-player-only licenses, unlike Revert.
	setItemState(saveItem,drill|player);
	setItemState(saveAsItem,drill|player);
	setItemState(backupItem,drill|player);

	setItemState(revertItem,drill);
	setItemState(printChartsItem,true);
	setItemState(printCoordinatesItem,true);
	setItemState(printCastSheetsItem,drill|player|designer);
	setItemState(printCoverSheetItem,drill|player|designer);
	// Needs an editing edition and the drill-books plug-in enabled. The settings listener reruns
	// this method when that plug-in entry changes.
	setItemState(printDrillBooksItem,drill&&context.getAuthorization().isPluginEnabled("Personalized Drill Books"));

	setItemState(documentOptionsItem,true);
	setItemState(applicationOptionsItem,true);
	setItemState(exitItem,true);

	setItemState(undoItem,drill);
	setItemState(deleteItem,drill|player);
	setItemState(copyItem,drill);
	setItemState(pasteItem,drill);
	setItemState(selectRecentItem,drill|player);
	setItemState(selectAllItem,drill);

	setItemState(snapToItem,drill);
	setItemState(adjustToItem,drill);
	setItemState(swapPositionsItem,drill);
	// Selection, knife and glue tools are offered to the player edition; shape and editing tools
	// need an editing edition.
	setItemState(pointerSelectionTool,drill|player);
	setItemState(boxSelectionTool,drill|player);
	setItemState(lassoSelectionTool,drill|player);
	setItemState(historySelectionTool,drill|player);
	setItemState(profileSelectionTool,drill|player);
	setItemState(spotlightTool,true);

	setItemState(pointTool,drill);
	setItemState(lineTool,drill);
	setItemState(arcTool,drill);
	setItemState(splineCurveTool,drill);
	setItemState(bezierCurveTool,drill);
	setItemState(circleTool,drill);
	setItemState(freeFormTool,drill);
	setItemState(blockTool,drill);
	setItemState(polygonTool,drill);

	setItemState(knifeTool,drill|player);
	setItemState(glueTool,drill|player);
	setItemState(paceTool,drill);
	setItemState(adjusterTool,drill);
	setItemState(morphTool,drill);
	setItemState(pushTool,drill);
	setItemState(rotateTool,drill);
	setItemState(followLeaderTool,drill);
	setItemState(trackTool,drill);
	setItemState(resizeTool,drill);
	setItemState(performerLabelingTool,drill);
	setItemState(textTool,drill);
	setItemState(arrowTool,drill);
	setItemState(propsTool,drill);

	setItemState(wholeStepItem,true);
	setItemState(halfStepItem,true);
	setItemState(quarterStepItem,true);
	setItemState(eighthStepItem,true);
	setItemState(sixteenthStepItem,true);

	setItemState(showStrideZoneItem,true);
	setItemState(showPropsItem,true);
	setItemState(showLabelsItem,true);
	setItemState(showFacingItem,true);
	setItemState(showTextItem,true);
	setItemState(zoomGridItem,true);
	setItemState(shiftGridItem,true);
	setItemState(centerGridItem,true);
	setItemState(measureItem,true);
	setItemState(animateItem,true);
	setItemState(nextPageTabItem,true);
	setItemState(previousPageTabItem,true);
	setItemState(firstCountItem,true);
	setItemState(lastCountItem,true);

	setItemState(hideSelectionItem,drill|player);
	setItemState(showAllItem,drill|player);

	setItemState(drillRewriterItem,drill|player);
	setItemState(countEditorItem,drill);
	setItemState(castListEditorItem,drill);
	setItemState(gridDesignerItem,drill);
	// Shown only for the basic edition, while the Production Sheet submenu below replaces it for
	// interactive or professional.
	setItemState(pageTabEditorItem,basic);
	setItemState(productionSheetMenu,interactive|professional);
	setItemState(shortcutEditorItem,drill);
	setItemState(helperEditorItem,true);
	setItemState(figurineEditorItem,drill);

	setItemState(onlineFileManagerItem,interactive|professional);
	setItemState(onlineAccessItem,interactive|professional);
	setItemState(lockDecoderItem,interactive|professional);
	setItemState(unlockDrillItem,true);
	setItemState(checkUpdatesItem,true);
	setItemState(checkMessagesItem,true);
	setItemState(websiteItem,true);
	setItemState(faqItem,true);
	// Shown when the computer is already deauthorized, so it can be re-authorized, or when the
	// license is full.
	setItemState(deauthorizeItem,license.isDeauthorized()|license.isFullyLicensed());
	// Example: a professional-only license leaves both basic and interactive false, so the upgrade
	// item is hidden.
	setItemState(upgradeItem,(basic|interactive)&&!license.isRestricted());
	setItemState(pluginsItem,!license.isRestricted()&drill);
	// Example: a drill-player-only license has drill false, so Purchase is shown; an unrestricted
	// professional license hides it.
	setItemState(purchaseItem,(!drill)|license.isRestricted());

	setItemState(strideAnalyzerItem,drill);
	setItemState(collisionAnalyzerItem,drill);
	setItemState(continuityAnalyzerItem,drill);
	setItemState(directionAnalyzerItem,drill);
	setItemState(clinicSettingsItem,drill);

	// The same three editions that show the performer menu enable its practice-tools, instructions
	// and setup items; the leader board needs interactive or professional.
	setItemState(practiceToolsItem,interactive|professional|viewer);
	setItemState(leaderBoardItem,interactive|professional);
	setItemState(printSetupInstructionsItem,interactive|professional|viewer);
	setItemState(setupItem,interactive|professional|viewer);
}

/**
 * Registers the listeners that keep item states in step with the document, editor, caches and
 * license settings after construction.
 */
private void registerListeners() {
	// Only the File menu gets this menu listener; menuSelected enables Save each time that menu
	// opens.
	fileMenu.addMenuListener(this);

	// The stored selection range and level come only from page-tab close events.
	view.getToolPanel().addPageListener(new PageTabAdapter() {
	public void onClose(ViewStateEvent e) {
		onSelectionChanged(e);
	}
	});

	// Each cache change carries the label used by the Undo item, or null when nothing can be
	// undone.
	context.getPageCache().addListener(new CacheListener() {
	public void changed(CacheEvent e) {
		updateUndoLabel(e);
	}
	});

	// Paste follows whether the page model reports itself empty.
	context.getPageModel().addListener(new ModelListener() {
	public void modelChanged(ModelEvent e) {
		updatePasteState(e);
	}
	});

	// A goto event updates the four selection-dependent items. A clipboard change enables Select
	// Recent for any position other than 0.
	editor.addListener(new ConnectorVisitor() {
	public void onGoto(SelectionEvent e) {
		updateSelectionState(e);
	}
	public void onClipboardChanged(SelectionEvent e) {
		selectRecentItem.setEnabled(e.getPosition() != 0);
	}
	});

	// Path changes update print, unlock and production state. A renamed path re-evaluates
	// production mode. Figurine removal and change set and clear the loading flag that gates the
	// cast list.
	drill.addPageEventListener(new PageEventListener() {
	public void onPathChanged(PathEvent e) {
		updateDrillState(e);
	}
	public void onPathNamed(PathEvent e) {
		setProductionMode(drill.isInProduction());
	}
	public void onItemRemoved(FigurineEvent e) {
		figurinesLoading = true;
	}
	public void onItemChanged(FigurineEvent e) {
		figurinesLoading = false;
	}
	});

	// Only the listed name and alias pairs trigger a refresh: the drill-books plug-in entry and
	// the Licensing entries SNPrefix, Restrictions, Deauthorized and Key. Other setting changes
	// leave the menus as they are.
	context.getAuthorization().getIni().addStateListener(new StateListener() {
	public void onEvent(StatusEvent e) {
		if(e.matchesName("PlugIns")) {
			if(e.matchesAlias("Personalized Drill Books")) {
				refreshMenus();
			}
		}
		if(e.matchesName("Licensing")) {
			if(e.matchesAlias("SNPrefix")) {
				refreshMenus();
			}
			if(e.matchesAlias("Restrictions")) {
				refreshMenus();
			}
		}
		if(e.matchesName("Licensing")) {
			if(e.matchesAlias("Deauthorized")) {
				refreshMenus();
			}
		}
		if(e.matchesName("Licensing")) {
			if(e.matchesAlias("Key")) {
				refreshMenus();
			}
		}
	}
	});

	// Any operator message from the transfer engine re-evaluates the license-driven menus.
	context.getEngine().addListener(new TransferEventAdapter() {
	public void onOperatorMessage(TransferEvent e) {
		refreshMenus();
	}
	});
}
public void menuCanceled(MenuEvent e) {
}
public void menuDeselected(MenuEvent e) {
}
/**
 * Save is re-enabled every time the File menu opens, whatever disabled it before.
 */
public void menuSelected(MenuEvent e) {
	saveItem.setEnabled(true);
}

/**
 * The source is compared with each item in turn, and every match calls its handler. Tool, step and
 * display items also arrive here but match nothing, because their bindings drive them. The Cast
 * List Editor item goes to the same handler as Print Cast Sheets.
 */
public void actionPerformed(ActionEvent e) {
	if(e.getSource() == newDrillItem) newDrill(e);
	if(e.getSource() == openDrillItem) openDrill(e);
	if(e.getSource() == newProductionItem) newProduction(e);
	if(e.getSource() == openProductionItem) openProduction(e);
	if(e.getSource() == addRemoveDrillItem) addRemoveDrill(e);
	if(e.getSource() == saveItem) saveDrill(e);
	if(e.getSource() == saveAsItem) saveDrillAs(e);
	if(e.getSource() == revertItem) revertToSaved(e);
	if(e.getSource() == backupItem) openBackup(e);
	if(e.getSource() == closeProductionItem) closeProduction(e);
	if(e.getSource() == documentOptionsItem) documentOptions(e);
	if(e.getSource() == productionOptionsItem) productionOptions(e);
	if(e.getSource() == applicationOptionsItem) applicationOptions(e);
	if(e.getSource() == printChartsItem) printCharts(e);
	if(e.getSource() == printCoordinatesItem) printCoordinates(e);
	if(e.getSource() == printCastSheetsItem) printCastSheets(e);
	if(e.getSource() == printCoverSheetItem) printCoverSheet(e);
	if(e.getSource() == printDrillBooksItem) printDrillBooks(e);
	if(e.getSource() == exitItem) onExit(e);

	if(e.getSource() == undoItem) undo(e);
	if(e.getSource() == deleteItem) deleteSelection(e);
	if(e.getSource() == copyItem) copySelection(e);
	if(e.getSource() == pasteItem) pasteSelection(e);
	if(e.getSource() == selectRecentItem) selectRecent(e);
	if(e.getSource() == selectAllItem) selectAll(e);
	if(e.getSource() == snapToItem) snapTo(e);
	if(e.getSource() == swapPositionsItem) swapPositions(e);

	if(e.getSource() == gridDesignerItem) openGridDesigner(e);
	if(e.getSource() == drillRewriterItem) openDrillRewriter(e);
	if(e.getSource() == countEditorItem) openCountEditor(e);
	if(e.getSource() == castListEditorItem) printCastSheets(e);
	if(e.getSource() == pageTabEditorItem) openPageTabEditor(e);
	if(e.getSource() == shortcutEditorItem) openShortcutEditor(e);
	if(e.getSource() == figurineEditorItem) openFigurineEditor(e);
	if(e.getSource() == helperEditorItem) openHelperEditor(e);

	if(e.getSource() == aboutItem) showAbout(e);
	if(e.getSource() == showProductionSheetItem) showProductionSheet(e);
	if(e.getSource() == printProductionSheetItem) printProductionSheet(e);
	if(e.getSource() == importItem) importFile(e);
	if(e.getSource() == exportItem) exportFile(e);
	if(e.getSource() == nextPageTabItem) nextPageTab(e);
	if(e.getSource() == previousPageTabItem) previousPageTab(e);

	if(e.getSource() == firstCountItem) firstCount(e);
	if(e.getSource() == lastCountItem) lastCount(e);
	if(e.getSource() == centerGridItem) centerGrid(e);
	if(e.getSource() == hideSelectionItem) hideSelection(e);
	if(e.getSource() == showAllItem) showAll(e);

	if(e.getSource() == checkMessagesItem) checkMessages(e);
	if(e.getSource() == onlineAccessItem) onlineAccess(e);
	if(e.getSource() == onlineFileManagerItem) onlineFileManager(e);
	if(e.getSource() == checkUpdatesItem) checkUpdates(e);
	if(e.getSource() == websiteItem) openWebsite(e);
	if(e.getSource() == faqItem) openFaq(e);
	if(e.getSource() == lockDecoderItem) openLockDecoder(e);
	if(e.getSource() == unlockDrillItem) unlockDrill(e);

	if(e.getSource() == pluginsItem) openPluginsPage(e);
	if(e.getSource() == upgradeItem) upgradeNow(e);
	if(e.getSource() == purchaseItem) purchaseNow(e);
	if(e.getSource() == deauthorizeItem) deauthorizeComputer(e);
	if(e.getSource() == strideAnalyzerItem) toggleStrideAnalyzer(e);
	if(e.getSource() == collisionAnalyzerItem) toggleCollisionAnalyzer(e);
	if(e.getSource() == continuityAnalyzerItem) toggleContinuityAnalyzer(e);
	if(e.getSource() == directionAnalyzerItem) toggleDirectionAnalyzer(e);
	if(e.getSource() == clinicSettingsItem) openClinicSettings(e);

	if(e.getSource() == setupItem) runPracticeToolsSetup(e);
	if(e.getSource() == leaderBoardItem) openLeaderBoard(e);
	if(e.getSource() == practiceToolsItem) openPracticeTools(e);
	if(e.getSource() == printSetupInstructionsItem) printSetupInstructions(e);

	// Production check items are searched only in production mode, since productionItems may still
	// be null outside it. The matching index selects the production entry to load.
	if(productionMode) {
		for(int t=0;t<productionItems.length;t++) {
			if(e.getSource() == productionItems[t]) {
				openProductionFile(e,t);
			}
		}
	}
}

/**
 * A null item becomes a separator. Otherwise the item is added and this bar becomes its action
 * listener, which is how almost every item reaches actionPerformed.
 */
private void addMenuItem(JMenu menu,JMenuItem item) {
	if(item == null) {
		menu.addSeparator();
	} else {
		menu.add(item);
		item.addActionListener(this);
	}
}

/**
 * Looks up a toolbar button by name and binds the item to it. When no button has that name, the
 * item is left unbound and nothing is reported.
 */
private void bindTool(String name,JMenuItem child) {
	ToolButton tool = view.getToolBar().findButton(name);
	if(tool != null) tool.bindMenuItem(child);
}

/**
 * Switching on rebuilds the submenu from the production's file names and checks the item whose
 * base name matches the current drill's, ignoring case after separators are normalised. Example: a
 * drill at "a\b\Opener" and an entry "x/y/opener" compare as "Opener" and "opener", so that item
 * is checked. Switching off keeps the old items but disables the submenu.
 */
private void setProductionMode(boolean active) {
	if(active) {
		openDrillInProductionMenu.removeAll();

		Production production = drill.getProduction();
		String names[] = production.getFileNames();
		Vector temp = new Vector();
		for(int t=0;t<names.length;t++) {
			AntialiasedCheckBoxMenuItem menuItem = new AntialiasedCheckBoxMenuItem(names[t]);
			menuItem.setSelected(
				FileUtil.toBaseName(FileUtil.normalizeSeparators(drill.getFilePath())).equalsIgnoreCase(
				FileUtil.toBaseName(FileUtil.normalizeSeparators(production.getEntryPath(t)))));
			temp.add(menuItem);
			addMenuItem(openDrillInProductionMenu,menuItem);
		}
		// The array is rebuilt alongside the submenu so an item's index still matches the
		// production entry index.
		productionItems = new AntialiasedCheckBoxMenuItem[temp.size()];
		temp.copyInto(productionItems);
		// saveDrillAs compares against this label text to choose between saving a copy and a
		// normal Save As.
		saveAsItem.setText("Save a copy as");
	} else {
		saveAsItem.setText("Save as");
	}
	// While in production, new and open commands are disabled and the production commands are
	// enabled; the reverse holds otherwise.
	newDrillItem.setEnabled(!active);
	openDrillItem.setEnabled(!active);
	newProductionItem.setEnabled(!active);
	openProductionItem.setEnabled(!active);
	openDrillInProductionMenu.setEnabled(active);
	addRemoveDrillItem.setEnabled(active);
	productionOptionsItem.setEnabled(active);
	closeProductionItem.setEnabled(active);
	// The flag is set last, after productionItems has been rebuilt for the active case.
	productionMode = active;
}

/**
 * A null listing returns at once, leaving the Reference menu empty and off the bar. Otherwise each
 * listed document not marked excluded becomes an item labelled with its base name.
 */
private void buildReferenceLinks() {
	String entries[] = FileUtil.listFiles(context.getSettings().getDocsPath());
	if(entries == null) return;
	Vector temp = new Vector();
	for(int t=0;t<entries.length;t++) {
		String friendly = FileUtil.toBaseName(entries[t]);
		AntialiasedMenuItem menuItem = new AntialiasedMenuItem(friendly.toString());
		// The full entry name travels as the action command, because openReference resolves the
		// file from it while the label shows only the base name.
		menuItem.setActionCommand(entries[t]);
		if(!FileUtil.isExcluded(context.getSettings().getDocFile(entries[t]))) {
			temp.addElement(menuItem);
			referenceMenu.add(menuItem);
			// Reference items get their own listener rather than this bar, so they never go
			// through actionPerformed.
			menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openReference(e);
			}
			});
		}
	}
	recentItems = new AntialiasedMenuItem[temp.size()];
	// The menu is added to the bar only when at least one document was kept. The separator and
	// About item are appended either way.
	if(recentItems.length > 0) {
		for(int t=0;t<recentItems.length;t++) {
			recentItems[t] = (AntialiasedMenuItem)temp.elementAt(t);
		}
		add(referenceMenu);
	}
	referenceMenu.addSeparator();
	addMenuItem(referenceMenu,aboutItem);
}

/**
 * Resolves the entry against the full docs path as a file URI and opens it through the frame. Any
 * failure is only printed.
 */
private void openReference(ActionEvent e) {
	try {
		URI uri = UriOpener.toFileUri(context.getSettings().getDocsFullPath(),e.getActionCommand());
		UriOpener help = new UriOpener(frame);
		help.open(uri);
	} catch(Exception ex) {
		ex.printStackTrace();
	}
}

/**
 * Stores the range and level from a closed page tab for the selection-based handlers to use.
 */
private void onSelectionChanged(ViewStateEvent state) {
	selectionStart = state.getStart();
	selectionEnd = state.getEnd();
	selectionLevel = state.getCount();
}

/**
 * Example: a cache label of "Move" gives "Undo Move" and enables the item; a null label resets the
 * text to "Undo" and disables it.
 */
private void updateUndoLabel(CacheEvent e) {
	String label = e.getValue();
	if(label == null) {
		undoItem.setText("Undo");
		undoItem.setEnabled(false);
	} else {
		undoItem.setText("Undo "+label);
		undoItem.setEnabled(true);
	}
}

/**
 * Paste is enabled for any page model event that reports a non-empty model.
 */
private void updatePasteState(ModelEvent e) {
	pasteItem.setEnabled(!e.isEmpty());
}

/**
 * A position of 0 disables delete, copy, snap and hide together; any other position enables all
 * four.
 */
private void updateSelectionState(SelectionEvent e) {
	int index = e.getPosition();
	deleteItem.setEnabled((index != 0));
	copyItem.setEnabled((index != 0));
	snapToItem.setEnabled((index != 0));
	hideSelectionItem.setEnabled((index != 0));
}

/**
 * The four print items follow canPrint. Unlock is enabled only when the locked flag is set and at
 * least one of the edit, print, read-only or count locks is on; for example, printLocked with
 * locked false leaves it disabled. Production mode, and with it the submenu, is rebuilt on every
 * path change.
 */
private void updateDrillState(PathEvent event) {
	boolean active = drill.canPrint();
	printChartsItem.setEnabled(active);
	printCoordinatesItem.setEnabled(active);
	printCastSheetsItem.setEnabled(active);
	printCoverSheetItem.setEnabled(active);
	boolean locked = (drill.editLocked | drill.printLocked | drill.readOnly | drill.countLocked)&&drill.locked;
	unlockDrillItem.setEnabled(locked);
	setProductionMode(drill.isInProduction());
}

private void newDrill(ActionEvent e) {
	commands.promptAndOpenGrid(drill);
	view.setViewsVisible(true);
}

/**
 * Toolbar buttons are refreshed before the open. When openFile returns false, the views are left
 * as they were.
 */
private void openDrill(ActionEvent e) {
	view.getToolBar().refreshButtons();
	if(!commands.openFile(drill,true)) return;
	view.setViewsVisible(true);
}

private void newProduction(ActionEvent e) {
	commands.openDrillFile(drill);
	view.setViewsVisible(true);
}

private void openProduction(ActionEvent e) {
	view.getToolBar().refreshButtons();
	if(!commands.openFile(drill,false)) return;
	view.setViewsVisible(true);
}

/**
 * Loads the chosen production entry into the same drill.
 */
private void openProductionFile(ActionEvent e,int index) {
	view.getToolBar().refreshButtons();
	Production production = drill.getProduction();
	if(!commands.loadFileAt(drill,production.getEntryPath(index),production,true)) {
		// Clicking a check item flips its own check mark, so on failure the submenu is rebuilt to
		// mark the drill that is still loaded.
		setProductionMode(true); // update menu checkBoxes
		return;
	}
	view.setViewsVisible(true);
}

private void addRemoveDrill(ActionEvent e) {
	commands.openWithMode(drill,true);
	view.setViewsVisible(true);
}

/**
 * Cancel aborts. Yes saves and ignores whether the save succeeded. No, or closing the dialog, goes
 * straight on to the options.
 */
private void productionOptions(ActionEvent e) {
	if(drill.modified) {
		int result = JOptionPane.showConfirmDialog(frame,
			"Okay save changes in this drill before opening the production options?",
			"Production Manager",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
		if(result == JOptionPane.CANCEL_OPTION) return;
		if(result == JOptionPane.YES_OPTION) {
			commands.saveOrSaveAs(drill);
		}
	}
	commands.openWithMode(drill,false);
	view.setViewsVisible(true);
}

/**
 * Returns the file manager's save result, which save() and onExit depend on. Only a successful
 * save enables Revert and, when backups are turned on, runs a backup.
 */
private boolean saveDrill(ActionEvent e) {
	view.getToolBar().refreshButtons();
	boolean saved = commands.saveOrSaveAs(drill);
	if(saved) {
		revertItem.setEnabled(true);
		if(context.getAuthorization().isBackupEnabled()) {
			new BackupDialog(view,this,drill,context).performBackup();
		}
	}
	return(saved);
}

/**
 * The branch follows the current item text: "Save a copy as", set while in production, saves a
 * copy; otherwise a normal Save As runs. A successful save is followed by a backup when backups
 * are turned on.
 */
private void saveDrillAs(ActionEvent e) {
	view.getToolBar().refreshButtons();
	boolean saved;
	if(saveAsItem.getText().equalsIgnoreCase("save a copy as")) {
		saved = commands.saveCopy(drill);
	} else {
		saved = commands.saveAs(drill);
	}
	if(saved) {
		if(context.getAuthorization().isBackupEnabled()) {
			new BackupDialog(view,this,drill,context).performBackup();
		}
	}
}

/**
 * A null message falls back to the default wording. An unmodified drill returns true without
 * asking. Only Cancel returns false, and Yes saves without checking the result.
 */
private boolean confirmPrint(String message) {
	if(message == null) {
		message = "Okay save changes in this drill before printing?";
	}
	if(drill.modified) {
		int result = JOptionPane.showConfirmDialog(frame,
			message,
			"Production Manager",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
		if(result == JOptionPane.CANCEL_OPTION) return(false);
		if(result == JOptionPane.YES_OPTION) {
			commands.saveOrSaveAs(drill);
		}
	}
	return(true);
}

/**
 * Cancel, or closing the dialog, aborts, and so does a Yes whose save fails. Otherwise the drill
 * is replaced by a new file and the views are hidden.
 */
private void closeProduction(ActionEvent e) {
	if(drill.modified) {
		int result = JOptionPane.showConfirmDialog(frame,
			"Okay save changes in this drill before closing the production?",
			"Production Manager",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
		if(result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) return;
		if(result == JOptionPane.YES_OPTION) {
			if(!commands.saveOrSaveAs(drill)) return;
		}
	}
	commands.newFile(drill);
	view.setViewsVisible(false);
}

private void openBackup(ActionEvent e) {
	view.getToolBar().refreshButtons();
	new BackupDialog(view,this,drill,context).setVisible(true);
}

/**
 * Anything but Yes aborts. The modified flag is cleared before the saved copy is reloaded into the
 * drill.
 */
private void revertToSaved(ActionEvent e) {
	if(JOptionPane.showConfirmDialog(frame,"Okay to revert to last saved copy of this file?",
		"Revert to saved",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) return;
	view.getToolBar().refreshButtons();
	drill.modified = false;
	commands.loadFile(drill);
}

private void documentOptions(ActionEvent e) {
	new DocumentOptionsDialog(drill,context,frame).setVisible(true);
}

private void applicationOptions(ActionEvent e) {
	new ApplicationOptionsDialog(view,this,context,drill).setVisible(true);
}

/**
 * Printing is allowed when the activation has no block date or an installer disc is found, checked
 * in that order. Otherwise the user is told how to authorize and false is returned.
 */
private boolean isAuthorizedForPrint() {
	if(context.getActivation().hasNoBlockDate()) return(true);
	if(context.getActivation().locateInstallerCd()) return(true);
	JOptionPane.showMessageDialog(frame.getContentPane(),
	"Until this computer is authorized online it is unable to print.\n"
	+"If you need printing quickly, do one of the following:\n"
	+"  1) Contact Marchgrid at 800-555-0100 to authorize your computer.\n"
	+"  2) Go to \"http://www.fieldline.example/register.html\" for an Activation Code.\n"
	+"  3) Insert your Installation CD into the drive and try selecting print again.",
	"Online Authorization",JOptionPane.INFORMATION_MESSAGE);
	return(false);
}

/**
 * Checks run in a fixed order: print lock, then authorization, then the save prompt, and each can
 * end the print. The views are hidden and the dialog bookkeeping is bracketed around the modal
 * print dialog, which receives the stored selection range.
 */
private void printCharts(ActionEvent e) {
	if(drill.printLocked) {
		JOptionPane.showMessageDialog(frame.getContentPane(),"This drill file is locked from printing.");
		return;
	}
	if(!isAuthorizedForPrint()) return;
	if(!confirmPrint(null)) return;
	view.getToolBar().refreshButtons();
	view.setViewsVisible(false);
	context.getDialogs().onShow();
	new PrintDialog(frame,drill,context).showFor(selectionStart,selectionEnd);
	context.getDialogs().onHide();
	view.setViewsVisible(true);
	// After the dialog closes, the tool panel and the editor's display are redrawn.
	view.getToolPanel().repaint();
	editor.view.refreshDisplay();
}

/**
 * Same checks and bracketing as chart printing, but the coordinate dialog receives only the
 * selection start.
 */
private void printCoordinates(ActionEvent e) {
	if(drill.printLocked) {
		JOptionPane.showMessageDialog(frame,"This drill file is locked from printing.");
		return;
	}
	if(!isAuthorizedForPrint()) return;
	if(!confirmPrint(null)) return;
	view.getToolBar().refreshButtons();
	view.setViewsVisible(false);
	context.getDialogs().onShow();
	new CoordinatePrintDialog(frame,context,drill,editor,view,selectionStart).setVisible(true);
	context.getDialogs().onHide();
	view.setViewsVisible(true);
}

/**
 * Adds a figurine-loading check after the save prompt, so a user who answers Yes has already saved
 * before being told the cast list is unavailable.
 */
private void printCastSheets(ActionEvent e) {
	if(drill.printLocked) {
		JOptionPane.showMessageDialog(frame,"This drill file is locked from printing.");
		return;
	}
	if(!isAuthorizedForPrint()) return;
	if(!confirmPrint("Okay to save changes in this drill before opening the Cast Sheet?")) return;
	if(figurinesLoading) {
		JOptionPane.showMessageDialog(frame,"Unable to access the Cast List until the Figurines are all loaded.");
		return;
	}
	view.getToolBar().refreshButtons();
	view.setViewsVisible(false);
	context.getDialogs().onShow();
	new CastListEditor(context,drill,editor).setVisible(true);
	context.getDialogs().onHide();
	view.setViewsVisible(true);
	// After the cast list closes, the perspective snapshot is re-applied when a default figurine
	// exists for the drill; otherwise the perspective view is closed.
	if(FigurineSet.hasDefaultFigurineFor(drill)) {
		drill.applyView(view.getPerspectiveSnapshot());
	} else {
		view.closePerspective();
	}
	view.repaintAll();
}

/**
 * Same checks and view bracketing as chart printing, for the cover sheet dialog.
 */
private void printCoverSheet(ActionEvent e) {
	if(drill.printLocked) {
		JOptionPane.showMessageDialog(frame,"This drill file is locked from printing.");
		return;
	}
	if(!isAuthorizedForPrint()) return;
	if(!confirmPrint(null)) return;
	view.getToolBar().refreshButtons();
	view.setViewsVisible(false);
	context.getDialogs().onShow();
	new CoverSheetDialog(frame,drill,view,context).setVisible(true);
	context.getDialogs().onHide();
	view.setViewsVisible(true);
}

/**
 * Same checks and view bracketing as chart printing, for the drill books dialog.
 */
private void printDrillBooks(ActionEvent e) {
	if(drill.printLocked) {
		JOptionPane.showMessageDialog(frame,"This drill file is locked from printing.");
		return;
	}
	if(!isAuthorizedForPrint()) return;
	if(!confirmPrint(null)) return;
	view.getToolBar().refreshButtons();
	view.setViewsVisible(false);
	context.getDialogs().onShow();
	new DrillBookDialog(frame,context,editor,drill).setVisible(true);
	context.getDialogs().onHide();
	view.setViewsVisible(true);
}

/**
 * Layout and license are saved before the prompt, so they are written even if exit is then
 * cancelled.
 */
private void onExit(ActionEvent e) {
	view.saveLayout();
	view.getToolBar().refreshButtons();
	context.getActivation().persistLicense();
	boolean exit = false;
	// Starts as NO, so an unmodified drill exits without a prompt. Yes exits only when save
	// succeeds; Cancel or closing the dialog keeps exit false.
	int result = JOptionPane.NO_OPTION;
	if(drill.modified) {
		result = JOptionPane.showConfirmDialog(frame,
			"SAVE CHANGES BEFORE LEAVING 3D?  ");
	}
	if(result == JOptionPane.YES_OPTION) {
		exit = save();
	} else if(result == JOptionPane.NO_OPTION) {
		exit = true;
	}
	DemoVersionDialog popup = new DemoVersionDialog(frame,context,context.getWebLinks().getRegisterUrl());
	popup.setContinueText("Exit");
	popup.showIfNeeded();
	// The demo dialog can still veto exit when a purchase or activation is requested from it.
	if(popup.isPurchaseRequested()|popup.isActivateRequested()) exit = false;
	if(exit) {
		// The installer is asked its update-check step just before the process ends.
		context.getInstaller().canCheck();
		System.exit(0);
	}
}

/**
 * The delete dialog receives the stored range and level along with the dialog bookkeeping.
 */
private void deleteSelection(ActionEvent e) {
	new DeleteOptionsDialog(frame,editor,context.getDialogs(),selectionStart,selectionEnd,selectionLevel).showDeleteOptions();
	view.getToolBar().refreshButtons();
}

private void copySelection(ActionEvent e) {
	editor.loadHistoryTabs(selectionStart,selectionEnd,selectionLevel);
}

/**
 * Paste only selects the toolbar's paste tool; the placement itself happens through that tool.
 */
private void pasteSelection(ActionEvent e) {
	view.getToolBar().selectButton("PasteTool",true);
}

/**
 * Undo is carried out by committing the page cache.
 */
private void undo(ActionEvent e) {
	view.getToolBar().refreshButtons();
	context.getPageCache().commit();
}

/**
 * Switches to the default tool before pasting nodes for the selection start.
 */
private void selectRecent(ActionEvent e) {
	view.getToolBar().refreshButtons();
	view.getToolBar().selectDefaultTool();
	editor.pasteNodes(selectionStart);
}

/**
 * The page is loaded first, then the selection is cleared and given the page's group id before
 * selectMissing fills it, and refresh runs last.
 */
private void selectAll(ActionEvent e) {
	view.getToolBar().refreshButtons();
	view.getToolBar().selectDefaultTool();
	editor.loadPage(selectionStart);
	editor.selectedNodes.clear();
	editor.selectedNodes.setGroupId(selectionStart);
	editor.selectMissing();
	editor.selectedNodes.refresh();
}

private void snapTo(ActionEvent e) {
	new SnapToDialog(frame,editor,context,selectionStart,selectionLevel).setVisible(true);
	view.getToolBar().refreshButtons();
}

private void swapPositions(ActionEvent e) {
	new SwapPositionsDialog(frame,drill,editor,context,selectionStart,selectionLevel).setVisible(true);
	view.getToolBar().refreshButtons();
}

/**
 * The new layout is applied only when the designer closes with result 1. The designer is disposed
 * in every case.
 */
private void openGridDesigner(ActionEvent e) {
	GridDesigner designer = new GridDesigner(frame,context,drill.getBoard());
	designer.setVisible(true);
	if(designer.getCloseResult() == 1) {
		drill.setGridLayout(designer.toLayout());
	}
	designer.dispose();
}

/**
 * Refused while the drill is edit-locked; otherwise the rewrite panel opens for the selection
 * start.
 */
private void openDrillRewriter(ActionEvent e) {
	if(drill.editLocked) {
		JOptionPane.showMessageDialog(frame.getContentPane(),"This drill file is locked from editing.");
		return;
	}
	view.getToolBar().refreshButtons();
	DrillRewritePanel rewrite = new DrillRewritePanel(view,editor,drill,context,selectionStart);
	rewrite.setVisible(true);
	rewrite.revalidate();
	rewrite.repaint();
}

/**
 * Checks run in order: count lock, then the restriction flag, then the save prompt. Cancel aborts;
 * Yes saves without checking the result; No or closing the dialog goes on to the editor.
 */
private void openCountEditor(ActionEvent e) {
	view.getToolBar().refreshButtons();
	if(drill.countLocked) {
		JOptionPane.showMessageDialog(frame.getContentPane(),"This drill file is locked to 80 counts.");
		return;
	}
	if(context.getActivation().isRestrictedFlag(LicenseManager.RESTRICTION_1)) {
		JOptionPane.showMessageDialog(frame,"This demonstration copy of 3D does not expand files.");
		return;
	}
	if(drill.modified) {
		int result = JOptionPane.showConfirmDialog(frame,
			"Okay save changes in this drill using the Count Editor?",
			"Count Editor",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
		if(result == JOptionPane.CANCEL_OPTION) return;
		if(result == JOptionPane.YES_OPTION) {
			commands.saveOrSaveAs(drill);
		}
	}
	new CountEditorDialog(context,view,drill).showDialog();
}

private void openPageTabEditor(ActionEvent e) {
	view.getToolBar().refreshButtons();
	new PageTabEditorDialog(context,drill).setVisible(true);
}

private void openShortcutEditor(ActionEvent e) {
	view.getToolBar().refreshButtons();
	new ShortcutEditor(context,this).setVisible(true);
}

private void openFigurineEditor(ActionEvent e) {
	view.getToolBar().refreshButtons();
	new FigurineEditorDialog(frame,drill,context).setVisible(true);
	// The perspective view is switched on after the figurine editor closes.
	view.setPerspectiveActive(true);
}

private void openHelperEditor(ActionEvent e) {
	view.getToolBar().refreshButtons();
	new HelperEditorDialog(frame,context).setVisible(true);
}

private void showAbout(ActionEvent e) {
	AboutDialog popup = new AboutDialog(frame,context);
	popup.setLicenseVisible(true);
	popup.setVisible(true);
}

/**
 * The production sheet actions all act on the view's production sheet panel after refreshing the
 * toolbar buttons.
 */
private void showProductionSheet(ActionEvent e) {
	view.getToolBar().refreshButtons();
	view.showProductionSheetOffset();
}

private void printProductionSheet(ActionEvent e) {
	view.getToolBar().refreshButtons();
	view.getProductionSheetPanel().printSheet();
}

private void importFile(ActionEvent e) {
	view.getToolBar().refreshButtons();
	view.getProductionSheetPanel().importSheet();
}

private void exportFile(ActionEvent e) {
	view.getToolBar().refreshButtons();
	view.getProductionSheetPanel().exportSheet();
}

/**
 * Next and previous steps pass +1 and -1; first and last pass Integer.MIN_VALUE and
 * Integer.MAX_VALUE to the same call.
 */
private void nextPageTab(ActionEvent e) {
	view.getToolPanel().setCountLimit(1,true);
}

private void previousPageTab(ActionEvent e) {
	view.getToolPanel().setCountLimit(-1,true);
}

private void firstCount(ActionEvent e) {
	view.getToolPanel().setCountLimit(Integer.MIN_VALUE,true);
}

private void lastCount(ActionEvent e) {
	view.getToolPanel().setCountLimit(Integer.MAX_VALUE,true);
}

/**
 * Centering resets the main panel's view.
 */
private void centerGrid(ActionEvent e) {
	view.getMainPanel().resetView();
}

/**
 * The editor's selection is hidden in the drill first; then the editor is reset, its temporary
 * nodes are cleared, and the default tool is selected.
 */
private void hideSelection(ActionEvent e) {
	drill.hideNodes(editor.selectedNodes);
	editor.reset();
	editor.clearTempNodes();
	view.getToolBar().refreshButtons();
	view.getToolBar().selectDefaultTool();
}

/**
 * Everything is reapplied through the editor before the default tool is selected.
 */
private void showAll(ActionEvent e) {
	editor.applyAll();
	view.getToolBar().refreshButtons();
	view.getToolBar().selectDefaultTool();
}

private void checkMessages(ActionEvent e) {
	new MessagesDialog(frame,context.getEngine(),
		context.getWebLinks().getHomeUrl(),
		context.getWebLinks().getUserGuideUrl()).setVisible(true);
}

private void onlineAccess(ActionEvent e) {
	context.getHelperManager().showLabel("PrivilegeEditor");
	new UserAccessEditor(frame,context.getEngine()).setVisible(true);
}

private void onlineFileManager(ActionEvent e) {
	new UpdateFrame(frame,context).showFrame();
}

/**
 * Only Cancel aborts. OK, or closing the dialog, saves before the update check runs.
 */
private void checkUpdates(ActionEvent e) {
	if(drill.modified) {
		if(JOptionPane.showConfirmDialog(frame,
			"You must save changes in the current drill before continuing.",
			"Update Manager",JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE)
			== JOptionPane.CANCEL_OPTION) return;
		commands.saveOrSaveAs(drill);
	}
	context.getToolbar().checkForUpdates();
}

private void openWebsite(ActionEvent e) {
	new BrowserLauncher(frame).launch(context.getWebLinks().getHomeUrl());
}

private void openFaq(ActionEvent e) {
	new BrowserLauncher(frame).launch(context.getWebLinks().getFaqUrl());
}

private void openLockDecoder(ActionEvent e) {
	new PasswordDecoderDialog(frame).setVisible(true);
}

/**
 * After a successful unlock the drill is saved and the user is told to reopen it. openDrill is
 * then called with a null event, which leads into the open prompt.
 */
private void unlockDrill(ActionEvent e) {
	DrillUnlockDialog popup = new DrillUnlockDialog(frame,drill);
	popup.setVisible(true);
	if(popup.isUnlocked()) {
		save();
		JOptionPane.showMessageDialog(frame,
			"Re-open the file to verify that it is unlocked.",
			"File Unlocked",JOptionPane.INFORMATION_MESSAGE);
		openDrill(null);
	}
}

private void openPluginsPage(ActionEvent e) {
	CatalogDialog.showUpgrade(frame,context);
}

private void upgradeNow(ActionEvent e) {
	CatalogDialog.showUpgradeType(frame,context);
}

private void purchaseNow(ActionEvent e) {
	CatalogDialog.showNewPurchase(frame,context);
}

/**
 * When already deauthorized, the activation status is shown instead, which matches the
 * "Re-authorize" label set in refreshMenus. Otherwise the save prompt follows the usual Cancel,
 * Yes and No handling before the deauthorize menu opens.
 */
private void deauthorizeComputer(ActionEvent e) {
	if(context.getActivation().isDeauthorized()) {
		new ActivationDialog(frame,context).showActivationStatus();
	} else {
		if(drill.modified) {
			int result = JOptionPane.showConfirmDialog(frame,
				"Okay save changes in this drill before deauthorizing this computer?",
				"Deauthoirzation",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
			if(result == JOptionPane.CANCEL_OPTION) return;
			if(result == JOptionPane.YES_OPTION) {
				commands.saveOrSaveAs(drill);
			}
		}
		new ActivationDialog(frame,context).showDeauthorizeMenu();
	}
}

/**
 * The source is always the stride item here, because actionPerformed routes only that item to this
 * handler; its selected state opens or closes the window.
 */
private void toggleStrideAnalyzer(ActionEvent e) {
	AntialiasedCheckBoxMenuItem item = (AntialiasedCheckBoxMenuItem)e.getSource();
	context.getAnalyzerManager().setWindowOpen(AnalyzerManager.STRIDE,item.isSelected());
}

private void toggleCollisionAnalyzer(ActionEvent e) {
	AntialiasedCheckBoxMenuItem item = (AntialiasedCheckBoxMenuItem)e.getSource();
	context.getAnalyzerManager().setWindowOpen(AnalyzerManager.COLLISION,item.isSelected());
}

private void toggleContinuityAnalyzer(ActionEvent e) {
	AntialiasedCheckBoxMenuItem item = (AntialiasedCheckBoxMenuItem)e.getSource();
	context.getAnalyzerManager().setWindowOpen(AnalyzerManager.CONTINUITY,item.isSelected());
}

private void toggleDirectionAnalyzer(ActionEvent e) {
	AntialiasedCheckBoxMenuItem item = (AntialiasedCheckBoxMenuItem)e.getSource();
	context.getAnalyzerManager().setWindowOpen(AnalyzerManager.DIRECTION,item.isSelected());
}

private void openClinicSettings(ActionEvent e) {
	context.getAnalyzerManager().showSettings();
}

/**
 * Restricted licenses are refused. After a connected wizard, the user may go straight to printing
 * the setup instructions.
 */
private void runPracticeToolsSetup(ActionEvent e) {
	if(context.getActivation().isRestricted()) {
		JOptionPane.showMessageDialog(frame.getContentPane(),
			"Demo versions do not have access to the Performer's Practice Tools setup feature.");
		return;
	}
	BridgeWizard wizard = new BridgeWizard(frame,context);
	wizard.setVisible(true);
	if(wizard.isConnected()) {
		int result = JOptionPane.showConfirmDialog(frame,
		"The setup was successful.  \n\nDo you want to print the setup instructions for your performers \nwho want to download and use the 3D Performers Practice Tools?",
		"Performers Practice Tools Setup",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
		if(result == JOptionPane.YES_OPTION) {
			printSetupInstructions(null);
		}
	}
}

private void openLeaderBoard(ActionEvent e) {
	if(context.getActivation().isRestricted()) {
		JOptionPane.showMessageDialog(frame.getContentPane(),"Demo versions do not have access to online Leader Boards.");
		return;
	}
	new LeaderBoardManager(frame,context).setVisible(true);
}

/**
 * The bridge path from setup names the install location; a null path offers to run the setup
 * instead.
 */
private void openPracticeTools(ActionEvent e) {
	String path = context.getAuthorization().getBridgeString(
		"iPASwith3DPlugin",null);
	if(path == null) {
		int result = JOptionPane.showConfirmDialog(frame,
		"A bridge must be established between 3D and iPAS with 3D Performer's Practice Tools.  Do that now?",
		"3D Performer's Practice Tools",JOptionPane.YES_NO_OPTION);
		if(result == JOptionPane.YES_OPTION) {
			runPracticeToolsSetup(null);
		}
		return;
	}
	// The first candidate executable is tried in the bridge path's directory, with the Mac form
	// pointing inside the app bundle. When that file is missing, the practice tools executable in
	// the same directory is used.
	String local = FileUtil.toDirectory(path);
	if(UiUtils.isMac()) {
		local += "iPAS.app/Contents/MacOS/iPAS";
	} else {
		local += "iPAS.exe";
	}
	if(!FileUtil.exists(local)) {
		String sub = FileUtil.toDirectory(path);
		if(UiUtils.isMac()) {
			local = sub+
			"3D Performers Practice Tools.app/Contents/MacOS/3D Performers Practice Tools";
		} else {
			local = sub+"3D Performers Practice Tools.exe";
		}
	}
	// A false return from the launch shows the path that was tried.
	if(!ProcessLauncher.launch(local)) {
		JOptionPane.showMessageDialog(frame,
		"Unable to find iPAS at "+local+".");
	}
}

/**
 * The dialog bookkeeping is bracketed around the modal instructions dialog.
 */
private void printSetupInstructions(ActionEvent e) {
	context.getDialogs().onShow();
	new HelpPrinterDialog(frame,context,drill).setVisible(true);
	context.getDialogs().onHide();
}

/**
 * These public entry points pass a null event; none of the wrapped handlers read the event.
 */
public void exit() {
	onExit(null);
}

/**
 * Returns the save result, which onExit uses to decide whether to quit after Yes.
 */
public boolean save() {
	return(saveDrill(null));
}

public void reopenDrill() {
	openDrill(null);
}

public void deauthorize() {
	deauthorizeComputer(null);
}

public void checkForUpdates() {
	checkUpdates(null);
}

// connects the menu items to their tools, display toggles, step tools and analyzers
public void bindMenuKeys() {
	// Spotlight is bound directly rather than through bindTool so two label texts can be passed
	// with the item.
	view.getToolBar().findButton("SpotlightTool").bindMenuItemWithLabels(
		spotlightTool,"Remove Spotlight","Spotlight a Performer");
	bindTool("PointerTool",pointerSelectionTool);
	bindTool("LassoSelTool",lassoSelectionTool);
	bindTool("HistorySelTool",historySelectionTool);
	bindTool("ProfileSelTool",profileSelectionTool);
	bindTool("BoxSelTool",boxSelectionTool);
	bindTool("KnifeTool",knifeTool);
	bindTool("GlueTool",glueTool);
	bindTool("LabelTool",performerLabelingTool);
	// The basic edition binds the text item to the V4 text tool; every other license binds the V5
	// tool.
	if(context.getActivation().hasProductFlag(LicenseManager.PRODUCT_BASIC)) {
		bindTool("TextToolV4",textTool);
	} else {
		bindTool("TextToolV5",textTool);
	}
	bindTool("MorphTool",morphTool);
	// Bound only for professional, matching the condition under which buildMenus added the item.
	if(context.getActivation().hasProductFlag(LicenseManager.PRODUCT_PROFESSIONAL)) {
		bindTool("FixedFloatTool",fixedFloatTool);		
	}
	bindTool("PushTool",pushTool);
	bindTool("RotateTool",rotateTool);
	bindTool("FTLTool",followLeaderTool);
	bindTool("PropsTool",propsTool);
	bindTool("ArrowTool",arrowTool);
	bindTool("PaceTool",paceTool);
	bindTool("TrackTool",trackTool);
	bindTool("ResizeTool",resizeTool);
	bindTool("AdjustTool",adjusterTool);
	// Both the Adjuster tool item and the Edit menu's "Adjust to" item are bound to the same
	// toolbar button.
	bindTool("AdjustTool",adjustToItem);

	bindTool("PointTool",pointTool);
	bindTool("LineTool",lineTool);
	bindTool("ArcTool",arcTool);
	bindTool("CurveTool",splineCurveTool);
	bindTool("BezierTool",bezierCurveTool);
	bindTool("CircleTool",circleTool);
	bindTool("FreeFormTool",freeFormTool);
	bindTool("BlockTool",blockTool);
	bindTool("PolygonTool",polygonTool);

	// Each display check item is bound, together with its own label, to a switch or tool on the
	// main panel; Animate is bound to the tool panel's play button.
	view.getMainPanel().zoneSwitch.bindMenuItemWithText(showStrideZoneItem,"Show Stride Zone");
	view.getMainPanel().propSwitch.bindMenuItemWithText(showPropsItem,"Show Props");
	view.getMainPanel().labelSwitch.bindMenuItemWithText(showLabelsItem,"Show Labels");
	view.getMainPanel().facingSwitch.bindMenuItemWithText(showFacingItem,"Show Facing");
	view.getMainPanel().textSwitch.bindMenuItemWithText(showTextItem,"Show Text");
	view.getMainPanel().zoomTool.bindMenuItemWithText(zoomGridItem,"Zoom Grid");
	view.getMainPanel().tapeTool.bindMenuItemWithText(measureItem,"Measure");
	view.getMainPanel().handTool.bindMenuItemWithText(shiftGridItem,"Shift Grid");
	view.getToolPanel().getPlayButton().bindMenuItemWithText(animateItem,"Animate");

	// Step radio items are bound to the matching step buttons of the edit view.
	view.getEditView().getWholeButton().bindMenuItem(wholeStepItem);
	view.getEditView().getHalfButton().bindMenuItem(halfStepItem);
	view.getEditView().getQuarterButton().bindMenuItem(quarterStepItem);
	view.getEditView().getEighthButton().bindMenuItem(eighthStepItem);
	view.getEditView().getSixteenthButton().bindMenuItem(sixteenthStepItem);

	// Each analyzer check item is handed to the analyzer manager under its analyzer key.
	context.getAnalyzerManager().setMenuItem(AnalyzerManager.STRIDE,strideAnalyzerItem);
	context.getAnalyzerManager().setMenuItem(AnalyzerManager.COLLISION,collisionAnalyzerItem);
	context.getAnalyzerManager().setMenuItem(AnalyzerManager.CONTINUITY,continuityAnalyzerItem);
	context.getAnalyzerManager().setMenuItem(AnalyzerManager.DIRECTION,directionAnalyzerItem);
}

// clicks the first menu item whose accelerator matches the given key stroke
public void activateMenuKeyStroke(int keyCode,int modifiers) {
	KeyStroke ks = KeyStroke.getKeyStroke(keyCode,modifiers);
	// Only the direct children of top-level menus are searched, so items inside submenus are never
	// matched here.
	for(int t=0;t<getMenuCount();t++) {
		JMenu menu = getMenu(t);
		// getMenu can return null for a bar component that is not a menu; those entries are
		// skipped.
		if(menu == null) continue;
		for(int m=0;m<menu.getMenuComponentCount();m++) {
			Component comp = menu.getMenuComponent(m);
			Class type;
			try {
				// The class lookup works as an instanceof JMenuItem test, so separators and other
				// non-item components are skipped.
				type = Class.forName("javax.swing.JMenuItem");
			} catch(ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			if(type.isInstance(comp)) {
				JMenuItem item = (JMenuItem)comp;
				KeyStroke strokeCombo = item.getAccelerator();
				// A match needs both the key code and the modifiers to be equal; an item with no
				// accelerator never matches.
				if(strokeCombo !=null &&
					strokeCombo.getKeyCode()==ks.getKeyCode() &&
					strokeCombo.getModifiers()==ks.getModifiers()) {
					// doClick fires the item's listeners, so the action runs through
					// actionPerformed as if clicked. Only the first match is clicked.
					item.doClick();
					return;
				}
			}
		}
	}
}
}
