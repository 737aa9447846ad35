/*
 * Reveals a string one character per 60 ms tick of a repeating Swing timer, firing a "TypeEffect"
 * property change to "Started" when typing begins and to "Finished" once all of it shows; painting
 * turns on text antialiasing and fractional metrics only around the superclass paint.
 */
package app.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * This class animates text in a label by making its contents appear at a gradual
 * pace, similar to typing.
 * 
 */
public class TypingLabel extends JLabel {
	
	private String fullText;
	private Timer typingTimer;
	private int typedLength;
	
	public TypingLabel() {
		super();
	}
	
	public TypingLabel(String text) {
		super(text);
	}
	
	public TypingLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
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
		// Math.min keeps the substring in range; for empty text the first tick sets "" and
		// finishes at once.
		setText( fullText.substring( 0, Math.min( typedLength, fullText.length() ) ) );
		
		if( typedLength >= fullText.length() ) {
			firePropertyChange( "TypeEffect", "Started", "Finished" );
			typingTimer.stop();
		}
	}
	
	public void startTyping( String text ) {
		// Stopping the old timer first keeps two timers from advancing the same shared fields
		// after a restart.
		if( typingTimer != null ) {
			typingTimer.stop();
		}
		fullText = text;
		typedLength = 0;
		firePropertyChange( "TypeEffect", "", "Started" );
		
		// For "abc" the ticks show "a", then "ab", then "abc", which fires Finished and stops the
		// timer about 180 ms in.
		typingTimer = new Timer( 60, new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				advanceTyping();
			}
		});
		
		typingTimer.setRepeats( true );
		typingTimer.start();
	}
	
}
