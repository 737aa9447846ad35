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
 * A JTextField for entering integral numbers.
 *
 */
public class IntegerTextField extends JTextField {
	/**
	 * Version ID number, for serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructs a IntegerTextField with an associated
	 * blank string and just one column allocated.
	 */
	public IntegerTextField() {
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
	 * Constructs a IntegerTextField with an associated
	 * blank string with specified column size.
	 * @param columns number of allocated columns
	 */
	public IntegerTextField(int columns) {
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
				setSelectionStart(0);
				setSelectionEnd(getText().length());
			}
			} );
	}
	
	/**
	 * Creates an IntegerDocument-implemented for this
	 * class (as opposed to a regular PlainDocument).
	 * @return newly created IntegerDocument
	 */
	@Override
	protected Document createDefaultModel() {
		return new IntegerDocument();
	}
	
	/**
	 * Document class for creating a text field which
	 * can auto-beep an error if alphabetic character
	 * keys are entered.
	 *
	 */
	static class IntegerDocument extends PlainDocument {
		/**
		 * Version ID number, for serialization.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Inserts the desired string, keeping only digits
		 * and hyphens, to this document.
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
			// are never overwritten. Example: "1,000" keeps "1000" and beeps once.
			char[] insertChars = str.toCharArray();
			// examine each character to insert -- as we go,
			//  snatch a digit and ignore everything else
			int realLength = 0;
			for (int i = 0; i < insertChars.length; i++) {
				char testChar = Character.toUpperCase(insertChars[i]);
				// Only single characters are checked, not where the hyphen sits, so "5-" or "--"
				// is accepted here and later parses to 0.
				if ((testChar >= '0' && testChar <= '9')
					| testChar == '-') {
					insertChars[realLength++] = testChar;
				} else {
					// Each rejected character beeps on its own.
					Toolkit.getDefaultToolkit().beep();
				}
			}
			// whatever we kept, insert that just like
			//  anybody generates a decimal
			super.insertString(offs, new String(insertChars, 0, realLength), a);
		}
	}
	
	/**
	 * Retrieves the numeric value of the text in this
	 * field, casted to integer form.
	 * @return the numerical value of the text in this field,
	 *		as an integer (0 if there is no text)
	 */
	public int getIntValue() {
		try {
			// Empty text, a lone "-", a misplaced hyphen or a value past the int range such as
			// "9999999999" throws NumberFormatException and yields 0.
			return Integer.parseInt(this.getText());
		} catch (NumberFormatException e) {
			// nothing, or bad data, in this field
			return 0;
		}
	}
	
	/**
	 * Sets the text value of this field to match the
	 * integral amount provided.
	 * @param newValue the desired value of the field
	 */
	public void setIntValue(int newValue) {
		// Integer.toString yields only digits and a leading '-', so the document filter keeps this
		// text whole.
		String numericValue = Integer.toString(newValue);
		this.setText(numericValue);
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
