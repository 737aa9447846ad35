package app.swing;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A JTextField for entering decimal numbers.
 *
 */
public class DecimalTextField extends JTextField {
	/**
	 * Version ID number, for serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructs a DecimalTextField with an associated
	 * blank string and just one column allocated.
	 */
	public DecimalTextField() {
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
	 * Constructs a DecimalTextField with an associated
	 * blank string with specified column size.
	 * @param columns number of allocated columns
	 */
	public DecimalTextField(int columns) {
		// Unlike the no-argument constructor, this one installs no focus listener, so focusing a
		// field built this way does not select its text.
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
		// Start is set before end so the selection always runs from 0 to the current text length.
		this.setSelectionStart(0);
		this.setSelectionEnd(this.getText().length());
	}
	
	/**
	 * Creates an DecimalDocument-implemented for this
	 * class (as opposed to a regular PlainDocument).
	 * @return newly created DecimalDocument
	 */
	@Override
	protected Document createDefaultModel() {
		return new DecimalDocument();
	}
	
	/**
	 * Document class for creating a text field which
	 * can auto-beep an error if alphabetic character
	 * keys are entered.
	 *
	 */
	static class DecimalDocument extends PlainDocument {
		/**
		 * Version ID number, for serialization.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Inserts the desired string, keeping only digits,
		 * decimal points and hyphens.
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
			
			// The array is compacted in place: realLength never passes i, so a kept character
			// never overwrites one not yet read. Example: "1a2.5" keeps "12.5" and beeps once.
			char[] insertChars = str.toCharArray();
			// examine each character to insert -- as we go,
			//  snatch a decimal and ignore everything else
			int realLength = 0;
			for (int i = 0; i < insertChars.length; i++) {
				char testChar = Character.toUpperCase(insertChars[i]);
				// Only single characters are checked, not their order or count, so "1.2.3" or "5-"
				// is accepted here and later parses to 0.
				if ((testChar >= '0' && testChar <= '9')
					| testChar == '.'
					| testChar == '-') {
					insertChars[realLength++] = testChar;
				} else {
					// Each rejected character beeps on its own, so pasting "abc" beeps three
					// times.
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
	 * field, casted to double form.
	 * @return the numerical value of the text in this field,
	 *		as a double (0 if there is no text)
	 */
	public double getDoubleValue() {
		try {
			// Empty text, a lone "-" or a badly formed number throws NumberFormatException and
			// yields 0, the same result as a real zero.
			return Double.parseDouble(this.getText());
		} catch (NumberFormatException e) {
			// nothing or bad data in this field
			return 0;
		}
	}
	
	/**
	 * Retrieves the numeric value of the text in this
	 * field, casted to floating-point form.
	 * @return the numerical value of the text in this field,
	 *		as a float (0 if there is no text)
	 */
	public float getFloatValue() {
		try {
			// Same fallback as getDoubleValue: unparsable or empty text yields 0.
			return Float.parseFloat(this.getText());
		} catch (NumberFormatException e) {
			// nothing or bad data in this field
			return 0;
		}
	}
	
	/**
	 * Sets the text value of this field to match the
	 * numerical amount provided.
	 * @param newValue the desired value of the field
	 */
	public void setDoubleValue(double newValue) {
		String numericValue = (Double.isNaN(newValue) || Double.isInfinite(newValue))
				? Double.toString(newValue)
				: BigDecimal.valueOf(newValue).toPlainString();
		// setText passes through DecimalDocument.insertString, so the shown text holds only the
		// characters that filter keeps.
		this.setText(numericValue);
	}
	
	
	/**
	 * Sets this component's minimum, preferred, and
	 * maximum sizes to a fixed value.
	 * @param size the desired size of this component
	 */
	public void setFixedSize(Dimension size) {
		// Equal preferred, minimum and maximum sizes keep layouts that honour them from stretching
		// or shrinking the field.
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}
}
