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
 * A JTextField for entering a filename.  Filesystem-reserved
 * characters are suppressed (and trigger a system beep).
 *
 */
public class FilenameTextField extends JTextField {
	/**
	 * Version ID number, for serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructs a FilenameTextField with an associated
	 * blank string and just one column allocated.
	 */
	public FilenameTextField() {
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
	 * Constructs a FilenameTextField with an associated
	 * blank string with specified column size.
	 * @param columns number of allocated columns
	 */
	public FilenameTextField(int columns) {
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
				// name.
				setSelectionStart(0);
				setSelectionEnd(getText().length());
			}
			} );
	}
	
	/**
	 * Creates an FilenameDocument-implemented for this
	 * class (as opposed to a regular PlainDocument).
	 * @return newly created FilenameDocument
	 */
	@Override
	protected Document createDefaultModel() {
		return new FilenameDocument();
	}
	
	/**
	 * Retrieves the numeric value of the text in this
	 * field, casted to integer form.
	 * @return the numerical value of the text in this field,
	 *		as an integer (0 if it is not a number)
	 */
	public int getIntValue() {
		try {
			// Text that is not a plain integer, such as "report.txt", or is empty, yields 0.
			return Integer.parseInt(this.getText());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Sets the text value of this field to match the
	 * integral amount provided.
	 * @param newValue the desired value of the field
	 */
	public void setIntValue(int newValue) {
		// Integer.toString yields only digits and '-', none of which the document filter removes.
		this.setText(Integer.toString(newValue));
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
	
	/**
	 * Document class for creating a text field which
	 * can auto-beep an error if filesystem-reserved
	 * characters are entered.
	 *
	 */
	static class FilenameDocument extends PlainDocument {
		/**
		 * Version ID number, for serialization.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Inserts the desired string, leaving out any
		 * filesystem-reserved characters, to this document.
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
			//  snatch all but the reserved characters
			int realLength = 0;
			for (int i = 0; i < insertChars.length; i++) {
				// Unlike the other filtered fields, case is left as typed here.
				char testChar = insertChars[i];
				// Example: "a/b:c.txt" keeps "abc.txt" and beeps twice; every other character,
				// spaces included, is kept.
				if (testChar == '\\'
					|| testChar == '/'
					|| testChar == '|'
					|| testChar == ':'
					|| testChar == ';'
					|| testChar == '*'
					|| testChar == '"'
					|| testChar == '?'
					|| testChar == '<'
					|| testChar == '>') {
					Toolkit.getDefaultToolkit().beep();
				} else {
					insertChars[realLength++] = testChar;
				}// end else this character can be used
			}
			// whatever we kept, insert that
			super.insertString(offs, new String(insertChars, 0, realLength), a);
		}
	}
}
