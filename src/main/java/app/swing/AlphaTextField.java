package app.swing;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A JTextField for entering alphabetic characters only.
 *
 */
public class AlphaTextField extends JTextField {
	/**
	 * Version ID number, for serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructs a AlphaTextField with an associated
	 * blank string and just one column allocated.
	 */
	public AlphaTextField() {
		super();
		try {
			// Any exception here is only printed; the field still works, just without select-all
			// on focus.
			installFocusListener();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Constructs a AlphaTextField with an associated
	 * blank string with specified column size.
	 * @param columns number of allocated columns
	 */
	public AlphaTextField(int columns) {
		// Unlike the no-argument constructor, this one installs no focus listener, so focusing the
		// field does not select its text.
		super(columns);
	}
	
	/**
	 * Establishes the listener itself, for consuming
	 * focus-gained events on this text field.
	 * @throws Exception
	 */
	private void installFocusListener() throws Exception {
		// we'll tell the field to shift-home/shift-end
		//  itself, upon gaining focus
		this.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {
				// Selecting from 0 to the text length lets the next keystroke replace the whole
				// value.
				selectOnFocus(arg0);
			}
			} );
	}
	
	/**
	 * Selects the text in the field upon gaining focus.
	 * @param fe event which indicates the component gained focus
	 */
	private void selectOnFocus(FocusEvent fe) {
		this.setSelectionStart(0);
		this.setSelectionEnd(this.getText().length());
	}
	
	/**
	 * Creates an AlphaDocument-implemented for this
	 * class (as opposed to a regular PlainDocument).
	 * @return newly created AlphaDocument
	 */
	@Override
	protected Document createDefaultModel() {
		return new AlphaDocument();
	}
	
	/**
	 * Document class for creating a text field which
	 * can auto-beep an error if non-alphabetic character
	 * keys are entered.
	 *
	 */
	static class AlphaDocument extends PlainDocument {
		/**
		 * Version ID number, for serialization.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Inserts the desired string, but only if it is alphabetic
		 * characters, to this document.
		 * @param offs insertion offset
		 * @param str string to insert
		 * @param a attributes of the inserted text
		 * @throws BadLocationException offset is not a valid location
		 */
		@Override
		public void insertString(int offs, String str, AttributeSet a)	throws BadLocationException {
			if (str == null) {
				return;
			}
			
			// Characters are compacted in place; realLength never passes i, so unread characters
			// are never overwritten.
			char[] insertChars = str.toCharArray();
			// examine each character to insert -- as we go,
			//  snatch only those characters which can be unambiguously
			//  characterized as alphabetic.  Beep for each
			//  non-alpha character
			int realLength = 0;
			for (int i = 0; i < insertChars.length; i++) {
				// Lowercase input is stored uppercased, so "ab1" becomes "AB" with one beep.
				char testChar = Character.toUpperCase(insertChars[i]);
				// Only ASCII letters pass; a letter whose uppercase form falls outside A to Z is
				// rejected with a beep.
				if (testChar >= 'A' && testChar <= 'Z') {
					insertChars[realLength++] = testChar;
				} else {
					// Each rejected character beeps on its own, so a pasted string can beep many
					// times.
					Toolkit.getDefaultToolkit().beep();
				}
			}
			// whatever we kept, insert that just like
			//  anybody generates an alpha character
			super.insertString(offs, new String(insertChars, 0, realLength), a);
		}
	}
	
	
	/**
	 * Sets this component's minimum, preferred, and
	 * maximum sizes to a fixed value.
	 * @param size the desired size of this component
	 */
	public void setFixedSize(Dimension size) {
		// Equal preferred, minimum and maximum sizes keep layouts that honour them from resizing
		// the field.
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}
}
