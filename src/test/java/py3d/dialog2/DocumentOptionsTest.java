/*
 * Checks that Document Options values typed into the dialog reach the drill on OK, survive a
 * version-6 save and reload, and that a master password locks the restrictions when the dialog is
 * reopened. The program is built once for the class and disposed after it. The dialog's private
 * fields are reached by name through `part`, and `set` types into them on the event thread.
 * `answer` fills each Input dialog that the password check box raises.
 */
package py3d.dialog2;

import app.theater.ProgramFixture;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * File > Document Options: the values typed in the dialog are stored in the drill on OK, kept
 * through save and open, and a master password locks the restrictions when the dialog reopens.
 */
public class DocumentOptionsTest {

private static ProgramFixture p;

@BeforeClass
public static void buildProgram() throws Exception {
	p = ProgramFixture.build();
	}

@AfterClass
public static void disposeProgram() throws Exception {
	p.dispose();
	}

/** The drill holds the options typed in the dialog. */
private static void assertTypedOptions() {
	assertEquals("Finale", p.drill.getDrillName());
	assertEquals("Written by us", p.drill.authorText);
	assertEquals(1.5f, p.drill.interval, 0f);
	assertEquals(144, p.drill.tempo);
	assertEquals(30f, p.drill.maxStride, 0f);
	assertTrue(p.drill.noPrint);
	assertTrue(p.drill.locked);
	assertEquals("secret", p.drill.password);
	}

@SuppressWarnings("unchecked")
private static <T> T part(DocumentOptionsDialog d, String name) throws Exception {
	Field f = DocumentOptionsDialog.class.getDeclaredField(name);
	f.setAccessible(true);
	return (T)f.get(d);
	}

private static void set(final DocumentOptionsDialog d, final String name, final String text) throws Exception {
	onEdt(() -> {
		((JTextComponent)part(d, name)).setText(text);
		return null;
		});
	}

/**
 * Waits for a dialog titled Input, types the text into its first field, presses OK, and returns
 * only once the dialog is hidden.
 */
private static void answer(final String text) throws Exception {
	final JDialog input = waitForWindow(JDialog.class, "Input");
	onEdt(() -> {
		findAll(input, JTextField.class).get(0).setText(text);
		button(input, "OK").doClick();
		return null;
		});
	waitHidden(input);
	}

@Test(timeout = 60000)
public void optionsAreStoredAndKeptThroughSaveAndOpen() throws Exception {
	onEdt(() -> {
		// Clears the modified flag, then starts a new drill, so the test begins from empty
		// options.
		p.drill.modified = false;
		p.context.getFileManager().newFile(p.drill);
		return null;
		});
	pressLater(menuItem(p.menuBar, "Document Options"));
	final DocumentOptionsDialog d = waitForWindow(DocumentOptionsDialog.class, null);
	set(d, "titleField", "Finale");
	set(d, "authorTextArea", "Written by us");
	set(d, "intervalField", "1.5");
	set(d, "tempoField", "144");
	set(d, "strideField", "30");
	onEdt(() -> {
		((AbstractButton)part(d, "noPrintBox")).setSelected(true);
		AbstractButton lock = part(d, "masterPasswordBox");
		// The click is queued instead of made inside this callable, because it raises the modal
		// Input dialogs that the test thread answers next.
		later(() -> lock.doClick());
		return null;
		});
	// The password is asked for twice, the second time presumably to confirm it, so "secret" is
	// given both times.
	answer("secret");
	answer("secret");
	onEdt(() -> {
		((AbstractButton)part(d, "okButton")).doClick();
		return null;
		});
	waitHidden(d);
	assertTypedOptions();

	// `nanoTime` in the name keeps each run's temporary .3dj file separate.
	final String file = new File(System.getProperty("java.io.tmpdir"), "options" + System.nanoTime() + ".3dj").getPath();
	assertTrue(onEdt(() -> p.context.getFileManager().saveToPath(p.drill, file, false, false, 6, false)));
	onEdt(() -> {
		// Replaces the drill with a new one before loading, so the second options check proves the
		// values came from the file.
		p.drill.createNew(1, p.drill.getBoard());
		return null;
		});
	assertTrue(onEdt(() -> p.context.getFileManager().loadFileAt(p.drill, file, null, true)));
	assertTypedOptions();

	// A dialog built on the reloaded, password-locked drill must disable the no-edit box and
	// enable Unlock.
	final DocumentOptionsDialog again = onEdt(() -> new DocumentOptionsDialog(p.drill, p.context, null));
	assertFalse(((AbstractButton)part(again, "noEditBox")).isEnabled());
	assertTrue(((AbstractButton)part(again, "unlockButton")).isEnabled());
	onEdt(() -> {
		again.dispose();
		return null;
		});
	}

}
