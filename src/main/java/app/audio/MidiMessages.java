package app.audio;

import app.license.UiUtils;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

/**
 * Utility methods for creating MIDI messages to place in a
 * MIDI event list.
 * 
 */
public class MidiMessages {

	/**
	 * Indicates a meta message with general text about the sequence.
	 */	
	public static int META_TEXT = 0x01;
	/**
	 * Indicates a meta message with a copyright notice.
	 */
	public static int META_COPYRIGHT_NOTICE = 0x02;
	/**
	 * Indicates a meta message with the name of the track contained 
	 * as text in the event.
	 */
	public static int META_TRACK_NAME = 0x03;
	/**
	 * Indicates a meta message with the name of the instrument for this track.
	 */
	public static int META_INSTRUMENT_NAME = 0x04;
	/**
	 * Indicates a meta message that contains lyrics.
	 */
	public static int META_LYRIC = 0x05;
	/**
	 * Indicates a meta message with the marker. 
	 */
	public static int META_MARKER = 0x06;
	/**
	 * Indicates a meta message with a cue point.
	 */
	public static int META_CUE_POINT = 0x07;
	/**
	 * Indicates a meta message with a channel prefix.
	 */
	public static int META_CHANNEL_PREFIX = 0x20;
	/**
	 * Indicates a meta message that ends the track.
	 */
	public static int META_END_OF_TRACK = 0x2f;
	/**
	 * Indicates a meta message with a set tempo event.
	 */
	public static int META_SET_TEMPO = 0x51;
	/**
	 * Indicates a meta message that sets the SMPTE offset from the zero time of the
	 * sequence. 
	 */
	public static int META_SMPTE_OFFSET = 0x54;
	/**
	 * Indicates a meta message with a time signature change.
	 */
	public static int META_TIME_SIGNATURE = 0x58;
	/**
	 * Indicates a meta message with a key signature change.
	 */
	public static int META_KEY_SIGNATURE = 0x59;
	/**
	 * Indicates a meta message that is sequencer specific.
	 */
	public static int META_SEQUENCER_SPECIFIC = 0x7f;
	/**
	 * Prefix bytes placed before the data of sequencer specific events.
	 */
	private static byte prefixByte0 = 0x00;
	private static byte prefixByte1 = 0x01;
	private static byte prefixByte2 = 0x63;
	
	/**
	 * Meta message type used for MW1 events.
	 */
	public static int META_MW1 = 0x60;
	
	/**
	 * The status used by a MIDI event that evokes a program change.
	 */
	public static int PROGRAM_CHANGE_STATUS = 0xC0;

	/**
	 * Create a message that represents a tempo change. This is a meta message.
	 * @param beatsPerMinute The integer number of beats per minute for the tempo.
	 * @return A message, a MetaMessage, that represents the tempo change.
	 */	
	public static MidiMessage tempoMessage( int beatsPerMinute ) throws InvalidMidiDataException {
		// Tempo is stored as microseconds per beat in three bytes: 120 bpm gives 60/120 = 0.5 s =
		// 500000 µs. Three bytes hold at most 16777215, so only 4 bpm and above fit.
		int tempoType = META_SET_TEMPO;
		float beatDuration = 60f / beatsPerMinute;
		long beatDurationMs = Math.round( Math.round( beatDuration * 1000f * 1000f ) );
			// duration of one beat in microseconds
		byte[] tempoBytes = UiUtils.encodeLong( beatDurationMs, 3 );
		
		MetaMessage metaMsg = new MetaMessage();
		metaMsg.setMessage(tempoType, tempoBytes, 3);
		
		return metaMsg;
	}
	
	/**
	 * Create a MIDI event that indicates a tempo change.
	 * beatsPerMinute is the integer number of beats per minute for the tempo.
	 */	
	public static MidiEvent tempoEvent( long timeStamp, int beatsPerMinute ) throws InvalidMidiDataException {
		// timeStamp is the event's tick position in the sequence.
		return new MidiEvent( tempoMessage(beatsPerMinute), timeStamp );
	}
	
	/**
	 * Create a MIDI message that indicates a program change.
	 */
	public static MidiMessage programChangeMessage( int midiChannel, int programNumber ) throws InvalidMidiDataException {
		ShortMessage msg = new ShortMessage();
		// Channel must be 0 to 15 and program 0 to 127, or setMessage throws
		// InvalidMidiDataException. A program change carries one data byte, so the trailing 0 is
		// not part of the message.
		msg.setMessage( MidiMessages.PROGRAM_CHANGE_STATUS, midiChannel, programNumber, 0 );
		return msg; 
	}
	
	/**
	 * Create a MIDI event that indicates a program change.
	 */
	public static MidiEvent programChangeEvent( long timeStamp, int midiChannel, int programNumber ) throws InvalidMidiDataException {
		return new MidiEvent( programChangeMessage( midiChannel, programNumber ), timeStamp );
	}
	
	/**
	 * Create a MIDI event message that is a MetaMessage with the given type
	 * and data.
	 * 
	 * @param type The type of meta message. This should be one of the types
	 * given in this class reserved for meta messages.
	 * @param data The data to put into the message content.
	 * 
	 * @see MidiMessages
	 */
	public static MidiEvent metaEvent( long timeStamp, int type, byte[] data ) throws InvalidMidiDataException {
		MetaMessage metaMsg = new MetaMessage();
		// type must be below 128 and data non-null; the whole array becomes the message body.
		metaMsg.setMessage( type, data, data.length );
		return new MidiEvent( metaMsg, timeStamp );
	}
	
	/**
	 * Create a MIDI event that is a META_MW1 meta message with the given data.
	 */
	public static MidiEvent mw1Event( long timeStamp, byte[] data ) throws InvalidMidiDataException {
		return metaEvent( timeStamp, META_MW1, data  );
	}
	
	/**
	 * Create a MIDI event that is a sequencer specific MetaMessage with
	 * arbitrary data content, preceded by the three prefix bytes.
	 * 
	 */
	public static MidiEvent sequencerSpecificEvent( long timestamp, byte[] verbatimData ) 
		throws InvalidMidiDataException {
		
		// Body is prefixByte0, prefixByte1 and prefixByte2 followed by verbatimData; an empty
		// array gives a three-byte body, and null throws NullPointerException.
		MetaMessage msg = new MetaMessage();
		
		/* Make byte array with space for the data and the prefixes. */
		byte[] totalData = new byte[ verbatimData.length + 3 ]; 
		totalData[0] = prefixByte0;
		totalData[1] = prefixByte1;
		totalData[2] = prefixByte2;
		if( verbatimData.length > 0 )
			System.arraycopy(verbatimData, 0, totalData, 3, verbatimData.length );
				
		msg.setMessage( META_SEQUENCER_SPECIFIC, totalData, totalData.length );
		
		return new MidiEvent( msg, timestamp );
	}
	
	/**
	 * Create an event for a copyright notice at tick 0.
	 * The text is encoded with the platform default charset.
	 */	
	public static MidiEvent copyrightEvent( String copyright )
			throws InvalidMidiDataException {
		return metaEvent( 0, META_COPYRIGHT_NOTICE, copyright.getBytes() );
	}
	
	/**
	 * Create an event for the name of a track at tick 0.
	 * The text is encoded with the platform default charset.
	 */	
	public static MidiEvent trackNameEvent( String name )
			throws InvalidMidiDataException {
		return metaEvent( 0, META_TRACK_NAME, name.getBytes() );
	}
	
	/**
	 * For building a Key Signature event. Use the number of sharps or flats in key.
	 * Sharps are positive number and flats are negative number.
	 * So Key of G is one sharp.  Key of F is one flat.
	 * See MIDI SMF reference for Key Signature Event.
	 */
	public static MidiEvent keySignatureEvent( long timestamp, int keySigSharpsFlats )
			throws InvalidMidiDataException {		
		MetaMessage msg = new MetaMessage();
		//Key encoded as a single byte.
				byte[] keyBytes = new byte[1];
				// The cast keeps the low 8 bits, so flats become two's-complement bytes: -2 stores
				// 0xFE and +3 stores 0x03.
				keyBytes[0] = (byte)keySigSharpsFlats;
		msg.setMessage(META_KEY_SIGNATURE, keyBytes, keyBytes.length);
		return new MidiEvent( msg, timestamp );
	}

	/**
	 * For building a Time Signature event.
	 * See MIDI SMF reference for Time Signature Event.
	 */
	public static MidiEvent timeSignatureEvent( long timestamp,
				int numeratorInt, int denominatorInt )
			throws InvalidMidiDataException {		
		// Numerator keeps its low 8 bits. Denominators other than 2, 4, 8 and 16 leave the
		// exponent byte at 0, read as 2^0 = 1, so 6/8 becomes bytes 6,3 while 6/5 becomes 6,0.
		MetaMessage msg = new MetaMessage();
			//Time encoded as unsigned bytes.
		byte[] timeBytes = new byte[2];
		timeBytes[0] = (byte)numeratorInt;
		/*Denominator encoded as the exponent of a power of 2,
				 e.g. 3 means 1/8, 2 means 1/4
		*/
		if( denominatorInt == 2 ) timeBytes[1] = 1;
		if( denominatorInt == 4 ) timeBytes[1] = 2;
		if( denominatorInt == 8 ) timeBytes[1] = 3;
		if( denominatorInt == 16) timeBytes[1] = 4;
		
		msg.setMessage(META_TIME_SIGNATURE, timeBytes, timeBytes.length);
		return new MidiEvent(msg, timestamp);
	}
	
	/**
	 * Create a MIDI event message that is a regular MIDI message, not a
	 * meta message. 
	 */
	public static MidiEvent noteOnEvent( long timeStamp, int channel, int midiNote, int velocity ) throws InvalidMidiDataException {
		ShortMessage shortMsg = new ShortMessage();
		shortMsg.setMessage( ShortMessage.NOTE_ON, channel, midiNote, velocity );
		return new MidiEvent( shortMsg, timeStamp );
	}
	
	/**
	 * Create a MIDI event message that is a regular MIDI message, not a
	 * meta message. This method uses a velocity of 0.
	 */
	public static MidiEvent noteOnEvent( long timeStamp, int channel, int midiNote ) throws InvalidMidiDataException {
		// A note-on with velocity 0 is taken by MIDI receivers as a note-off for that key, so this
		// overload ends a note.
		ShortMessage shortMsg = new ShortMessage();
		shortMsg.setMessage( ShortMessage.NOTE_ON, channel, midiNote, 0 );
		return new MidiEvent( shortMsg, timeStamp );
	}
	
	/**
	 * Get the name of meta message types.
	 */
	public static String metaTypeName( int metaType ) {
		// Checked in order; any type not listed falls through to lowercase hex without padding,
		// e.g. 33 gives "0x21" and 10 gives "0xa".
		if( metaType == META_TEXT ) 				return "META_TEXT";
		if( metaType == META_COPYRIGHT_NOTICE )	return "META_COPYRIGHT_NOTICE";
		if( metaType == META_TRACK_NAME ) 			return "META_TRACK_NAME";
		if( metaType == META_INSTRUMENT_NAME ) 	return "META_INSTRUMENT_NAME";
		if( metaType == META_LYRIC ) 			return "META_LYRIC";
		if( metaType == META_MARKER ) 			return "META_MARKER";
		if( metaType == META_CUE_POINT )		return "META_CUE_POINT";
		if( metaType == META_CHANNEL_PREFIX ) 	return "META_CHANNEL_PREFIX";
		if( metaType == META_END_OF_TRACK ) 	return "META_END_OF_TRACK";
		if( metaType == META_SET_TEMPO )		return "META_SET_TEMPO";
		if( metaType == META_SMPTE_OFFSET ) 	return "META_SMPTE_OFFSET";
		if( metaType == META_TIME_SIGNATURE ) 	return "META_TIME_SIGNATURE";
		if( metaType == META_KEY_SIGNATURE ) 	return "META_KEY_SIGNATURE";
		if( metaType == META_SEQUENCER_SPECIFIC ) return "META_SEQUENCER_SPECIFIC";
		if( metaType == META_MW1 ) 				return "META_MW1";
		else 									return "0x"+Integer.toHexString(metaType);
	}
	
	/**
	 * Look up name for short messages, used for messages that are not meta messages.
	 */
	public static String shortCommandName( int midiCommand ) {
		// Values not listed are reported in decimal, unlike metaTypeName's hex, e.g. 5 gives
		// "ShortMessageCommand=5".
		if( midiCommand == ShortMessage.MIDI_TIME_CODE )
												return "MIDI_TIME_CODE";
		if( midiCommand == ShortMessage.SONG_POSITION_POINTER )
												return "SONG_POSITION_POINTER";
		if( midiCommand == ShortMessage.SONG_SELECT )
												return "SONG_SELECT";
		if( midiCommand == ShortMessage.TUNE_REQUEST )
												return "TUNE_REQUEST";
		if( midiCommand == ShortMessage.END_OF_EXCLUSIVE )
												return "END_OF_EXCLUSIVE";
		
		if( midiCommand == ShortMessage.TIMING_CLOCK )
												return "TIMING_CLOCK";
		if( midiCommand == ShortMessage.START )	return "START";
		if( midiCommand == ShortMessage.CONTINUE ) return "CONTINUE";
		if( midiCommand == ShortMessage.STOP )	return "STOP";
		if( midiCommand == ShortMessage.ACTIVE_SENSING )
												return "ACTIVE_SENSING";
		if( midiCommand == ShortMessage.SYSTEM_RESET )
												return "SYSTEM_RESET";
		
		if( midiCommand == ShortMessage.NOTE_OFF ) return "NOTE_OFF";
		if( midiCommand == ShortMessage.NOTE_ON ) return "NOTE_ON";
		if( midiCommand == ShortMessage.POLY_PRESSURE )
												return "POLY_PRESSURE";
		if( midiCommand == ShortMessage.CONTROL_CHANGE )
												return "CONTROL_CHANGE";
		if( midiCommand == ShortMessage.PROGRAM_CHANGE )
												return "PROGRAM_CHANGE";
		if( midiCommand == ShortMessage.CHANNEL_PRESSURE )
												return "CHANNEL_PRESSURE";
		if( midiCommand == ShortMessage.PITCH_BEND ) return "PITCH_BEND";
		else
			return "ShortMessageCommand="+midiCommand;
	}
	
	/**
	 * Describe the midi message for debugging and logging.
	 */
	public static String describeMessage( MidiMessage msg ) {
		StringBuffer buf = new StringBuffer();
		Class shortClass=null;
		// Class.forName on these standard classes acts as an instanceof test; a lookup failure is
		// rethrown as NoClassDefFoundError.
		try { shortClass = Class.forName("javax.sound.midi.ShortMessage");
		} catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
		
		if( shortClass.isInstance( msg ) ) {
			ShortMessage shortMsg = (ShortMessage)msg;				
			buf.append(shortCommandName( shortMsg.getCommand() ));
			buf.append("; channel="+shortMsg.getChannel());
			buf.append("; data=["+shortMsg.getData1()+","+shortMsg.getData2()+"]");
		}
		else {
			Class metaClass=null;
			try { metaClass = Class.forName("javax.sound.midi.MetaMessage");
			} catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
			if( metaClass.isInstance( msg ) ) {
				//Make use of more specific API of MetaMessage: Type and Data.
				MetaMessage metaMsg = (MetaMessage)msg;
				buf.append( metaTypeName( metaMsg.getType() ) );
				buf.append("; data=[");
				byte[] data = metaMsg.getData();
				//Data may be long, so only the first bytes are shown.
				int dataMax = 16;
				if( metaMsg.getType() == META_COPYRIGHT_NOTICE )
					buf.append( new String(data) );
				else if( metaMsg.getType() == META_TRACK_NAME )
					buf.append( new String(data) );
				else {
					int n = Math.min( data.length, dataMax );
					for( int i=0; i<n; i++ ) {
						if(i>0) buf.append(",");
						buf.append(data[i]);
					}
					if( n < data.length ) buf.append("...");
				}
				buf.append( "]" );
			}
			else {
				buf.append("Undefined MidiMessage");
			}
		}		
		
		return buf.toString();
	}
	
	/**
	 * Describe the full event for debugging and logging.
	 * This duplicates above but has tick as well.
	 */
	public static String describeEvent( MidiEvent evt ) {
		// Same text as describeMessage with "; tick=N" appended.
		StringBuffer buf = new StringBuffer();
		MidiMessage msg = evt.getMessage();
		buf.append( describeMessage( msg ) );
		buf.append("; tick="+evt.getTick());
		return buf.toString();
	}
	
}
