package app.swing;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A JTextField for entering uppercase characters -- it accepts
 * all text characters, but converts them to uppercase when it
 * happens.
 *
 */
public class UppercaseTextField extends JTextField {
	/**
	 * Version ID number, for serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructs a UppercaseTextField with an associated
	 * blank string and just one column allocated.
	 */
	public UppercaseTextField() {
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
	 * Constructs a UppercaseTextField with an associated
	 * blank string with specified column size.
	 * @param columns number of allocated columns
	 */
	public UppercaseTextField(int columns) {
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
	 * Creates an UppercaseDocument-implemented for this
	 * class (as opposed to a regular PlainDocument).
	 * @return newly created UppercaseDocument
	 */
	@Override
	protected Document createDefaultModel() {
		return new UppercaseDocument();
	}
	
	/**
	 * Document class for converting entered text into
	 * uppercase.
	 *
	 */
	static class UppercaseDocument extends PlainDocument {
		/**
		 * Version ID number, for serialization.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Inserts the desired string as uppercase.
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
			
			// convert all the characters to insert to uppercase
			//  and insert that
			char[] insertChars = str.toCharArray();
			// Mapping one char at a time keeps the inserted length equal to the input length, so a
			// character like 'ß' that has no single-char uppercase stays as it is.
			for (int i = 0; i < insertChars.length; i++) {
				insertChars[i] = Character.toUpperCase(insertChars[i]);
			}
			// Nothing is rejected here, so unlike the other filtered fields this one never beeps.
			super.insertString(offs, new String(insertChars), a);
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
