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
 * This class extends a standard JTextField with the ability to set
 * the allowable characters that can be typed into the field.
 * These fields can be used as limits on the input that a user can enter.
 * 
 */
public class FilteredTextField extends JTextField {

	/**
	 * Serialization version identifier.
	 */
	private static final long serialVersionUID = 1L;

	public FilteredTextField() {
		super();

		try {
			initListeners();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The array is kept by reference, so later edits to it change what the field accepts.
	 */
	public FilteredTextField(char[] allowedChars) {
		super();

		try {
			initListeners();
			setAllowedChars(allowedChars);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Installs no select-all focus listener; input still passes through FilteredDocument, which
	 * accepts every character until setAllowedChars is called.
	 */
	public FilteredTextField(int columns) {
		super(columns);
	}

	private void initListeners() throws Exception {
		this.addFocusListener(new FocusAdapter() {

			/**
			 * Select all the text when the focus is gained.
			 */
			public void focusGained(FocusEvent e) {
				setSelectionStart( 0 );				
				setSelectionEnd( getText().length() );

			}		
		});
	}

	protected Document createDefaultModel() {
		return new FilteredDocument();
	}

	static class FilteredDocument extends PlainDocument {

		private static final long serialVersionUID = 1L;

		private char[] allowedChars = null;

		/**
		 * Allowed characters are compacted in order to the front of newChars, with one beep per
		 * rejected one. With allowed "0123456789", inserting "1a2" stores "12" and beeps once. A
		 * null allowedChars accepts everything; an empty array rejects everything.
		 */
		public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
			if (str == null) {
				return;
			}

			char[] newChars = str.toCharArray();
			int j = 0;

			for (int i = 0; i < newChars.length; i++) {
				char c = newChars[i];
				boolean letter = false;

				if (allowedChars == null) {
					letter = true;
				} else {
					for (int k = 0; k < allowedChars.length && !letter; k++) {
						if (allowedChars[k] == c) {
							letter = true;
						}
					}
				}

				if (letter) {
					newChars[j++] = c;
				} else {
					Toolkit.getDefaultToolkit().beep();
				}
			}

			super.insertString(offset, new String(newChars, 0, j), attr);
		}

		public void setAllowedChars(char[] allowedChars) {
			this.allowedChars = allowedChars;
		}

	}

	/**
	 * Get the float value of the text entered into this text field.
	 * If the user entered text that could not be converted to
	 * a float, return 0.
	 * @return the entered value, or 0
	 */
	public float getFloatValue() {
		// Surrounding whitespace is ignored; empty or invalid text returns 0, which looks the same
		// as a typed 0.
		try {
			return Float.parseFloat( this.getText() );
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * setText goes through the filter, so digits or '-' not in the allowed set are dropped.
	 */
	public void setIntValue( int val ) {
		setText( Integer.toString(val) );
	}
	
	/**
	 * Sets the preferred, minimum and maximum size of this component to
	 * the given size.
	 * @param size the size to use
	 */
	public void setFixedSize( Dimension size ) {
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);		
	}

	/**
	 * Requires the document to still be a FilteredDocument; after setDocument with another type
	 * this cast throws ClassCastException.
	 */
	public void setAllowedChars(char[] allowedChars) {
		((FilteredDocument)getDocument()).setAllowedChars(allowedChars);
	}

}
