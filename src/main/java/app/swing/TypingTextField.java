/*
 * Text appears in the field one character per 60 ms timer tick, with "TypeEffect" property changes
 * marking start and finish; paint wraps the superclass paint in antialiasing and
 * fractional-metrics hints and resets them afterwards.
 */
package app.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * This class animates text in a text field by making its contents appear at a gradual
 * pace, similar to typing.
 * 
 */
public class TypingTextField extends JTextField {
	
	private String fullText;
	private Timer typingTimer;
	private int typedLength;
	
	public TypingTextField() {
		super();
	}
	
	public TypingTextField(String text) {
		super(text);
	}
	
	public void paint( Graphics g ) {
		Graphics2D g2 = (Graphics2D)g;
		
		// Turn on fine text rendering
		g2.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		super.paint( g );
		
		// Turn off fine text rendering
		g2.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}
	
	private void advanceTyping() {
		typedLength++;
		// Capping at the text length avoids an out-of-range substring when the text is empty,
		// where the first tick finishes at once.
		setText( fullText.substring( 0, Math.min( typedLength, fullText.length() ) ) );
		
		if( typedLength >= fullText.length() ) {
			firePropertyChange( "TypeEffect", "Started", "Finished" );
			typingTimer.stop();
		}
	}
	
	public void startTyping( String text ) {
		// Restarting mid-animation stops the old timer so only the new one advances typedLength.
		if( typingTimer != null ) typingTimer.stop();
		fullText = text;
		typedLength = 0;
		firePropertyChange( "TypeEffect", "", "Started" );
		
		// For "hi", the field shows "h" at 60 ms and "hi" at 120 ms, then Finished fires and the
		// timer stops.
		typingTimer = new Timer( 60, new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				advanceTyping();
			}
		});
		
		typingTimer.setRepeats( true );
		typingTimer.start();
	}
	
}
