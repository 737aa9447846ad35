/*
 * Static helpers that classify MIDI messages and events, read their data bytes, and search a Track
 * for note-offs or for the note sounding at a tick. Classification goes through getMessageType, so
 * the data helpers, note tests and track searches all compare against its meta type, command or
 * status result. A NOTE_ON with velocity zero counts as a note-off and never as a note-on, so
 * isNoteOn and isNoteOff never both hold for one message. Track searches scan by index from the
 * start, and tick conversion covers PPQ timing.
 */
package app.audio;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class MidiUtils {

  public static int getEventType(MidiEvent event) {
    return getMessageType(event.getMessage());
  }

  public static int getMessageType(MidiMessage message) {
    // Status 0xFF marks a meta message. A ShortMessage gives its command, and any other
    // message, such as a SysexMessage, gives its status byte.
    if (message.getStatus() == 0xFF) {
      return ((MetaMessage) message).getType();
    }
    else if (message instanceof ShortMessage) {
      return ((ShortMessage) message).getCommand();
    }
    else {
      return message.getStatus();
    }
  }

  /**
   * The result is a meta type for meta events and a command for short messages, so messageType
   * must be taken from the matching constant set.
   */
  public static boolean isEventType(MidiEvent event, int messageType) {
    if (getEventType(event) == messageType) return true;
    return false;
  }

  public static boolean isMessageType(MidiMessage message, int messageType) {
    if (getMessageType(message) == messageType) return true;
    return false;
  }

  public static int getData1(MidiEvent event) {
    return getData1(event.getMessage() );
  }

  /**
   * Returns -1 for anything that is not a ShortMessage, such as meta or sysex messages, which
   * keeps them from matching a real note number in the 0 to 127 range. The class is looked up by
   * name on every call, and a lookup failure is rethrown as NoClassDefFoundError.
   */
  public static int getData1(MidiMessage message) {
    Class shortMessageClass;
    try {
      shortMessageClass =
        Class.forName("javax.sound.midi.ShortMessage");
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage() );
    }

    if (! shortMessageClass.isInstance(message)) return -1;

    return ((ShortMessage) message).getData1();
  }

  public static int getData2(MidiEvent event) {
    return getData2(event.getMessage() );
  }

  public static int getData2(MidiMessage message) {
    Class shortMessageClass;
    try {
      shortMessageClass =
        Class.forName("javax.sound.midi.ShortMessage");
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage() );
    }

    if (! shortMessageClass.isInstance(message)) return -1;

    return ((ShortMessage) message).getData2();
  }

  /**
   * True only for NOTE_ON with velocity above zero; a null message gives false.
   */
  public static boolean isNoteOn(MidiMessage message) {
    if (message == null) return false;

    if (isMessageType(message, ShortMessage.NOTE_ON) &&
        (getData2(message) > 0))
      return true;

    return false;
  }

  public static boolean isNoteOn(MidiEvent event) {
    if (event == null) return false;

    if (isEventType(event, ShortMessage.NOTE_ON) &&
        (getData2(event) > 0))
      return true;

    return false;
  }

  /**
   * A NOTE_ON with velocity 0 is the running-status form of a note-off, so both it and a true
   * NOTE_OFF return true.
   */
  public static boolean isNoteOff(MidiMessage message) {
    if (message == null) return false;

    if (isMessageType(message, ShortMessage.NOTE_ON) &&
        (getData2(message) == 0))
      return true;

    if (isMessageType(message, ShortMessage.NOTE_OFF))
      return true;

    return false;
  }

  public static boolean isNoteOff(MidiEvent event) {
    if (event == null) return false;

    if (isEventType(event, ShortMessage.NOTE_ON) &&
        (getData2(event) == 0))
      return true;

    if (isEventType(event, ShortMessage.NOTE_OFF))
      return true;

    return false;
  }

  /**
   * Returns the meta message's data bytes, or null for any other message; the event itself must
   * not be null.
   */
  public static byte[] getMetaData(MidiEvent event) {
    MidiMessage message = event.getMessage();

    Class metaMessageClass;
    try {
      metaMessageClass = Class.forName("javax.sound.midi.MetaMessage");
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage() );
    }

    if (! metaMessageClass.isInstance(message)) return null;

    return ((MetaMessage) event.getMessage() ).getData();
  }

  /**
   * The two data bytes hold the low and high 7 bits of a 14-bit value centred on 8192. Example:
   * low 0 and high 64 give 8192, so 0.0; both 0 give -1.0. Events that are not pitch bends give
   * 0.0.
   */
  public static double getPitchBend(MidiEvent event) {
    if (! MidiUtils.isEventType(event, ShortMessage.PITCH_BEND))
      return 0.0;

    byte data[] = event.getMessage().getMessage();
    int lowByte = data[1];
    int highByte = data[2];

    return ((highByte * 128 + lowByte) - 8192) / 8192.0;
  }

  /**
   * Returns the first note-off of any pitch after the event, or null if the event is not a note-on
   * or none follows. If the event is not in the track, indexOfEvent gives -1 and the scan starts
   * at index 0.
   */
  public static MidiEvent findNextNoteOff(Track track, MidiEvent event) {
    if (! isNoteOn(event)) return null;

    int eventIndex = indexOfEvent(track, event);


    for(int i = eventIndex + 1; i < track.size(); i++) {
      if (isNoteOff(track.get(i) ) )
        return track.get(i);
    }

    return null;
  }

  public static MidiEvent findNextNoteOffSamePitch(Track track, MidiEvent event) {
    if (! isNoteOn(event)) return null;

    // Pitch is data byte 1; note-offs of other pitches are passed over.
    int eventPitch = getData1(event);
    int eventIndex = indexOfEvent(track, event);

    for(int i = eventIndex + 1; i < track.size(); i++) {
      MidiEvent currEvent = track.get(i);
      if (isNoteOff(currEvent) && (getData1(currEvent) == eventPitch))
        return currEvent;
    }

    return null;
  }

  /**
   * Walks events before the tick in track order. The latest note-on is kept until any note-off
   * clears it, even one for another pitch, so overlapping notes yield only the most recent
   * note-on.
   */
  public static MidiEvent getActiveNoteAtTick(Track track, long tick) {
    if (track == null) return null;
    int i;
    MidiEvent activeNote = null;

    for (i=0; i < track.size(); i++) {
      MidiEvent event = track.get(i);

      if (event.getTick() >= tick) {
        // Pushing i to the size ends the loop at the first event at or after the tick.
        i = track.size();
      }
      else if(isNoteOn(event))  {
        activeNote = event;
      }
      else if(isNoteOff(event)) {
        activeNote = null;
      }
    }

    return activeNote;
  }

  /**
   * Linear scan using equals; -1 when the event is absent.
   */
  public static int indexOfEvent(Track track, MidiEvent event) {
    for(int i=0; i < track.size(); i++) {
      if (track.get(i).equals(event))
        return i;
    }
    return -1;
  }

  /**
   * The effective tempo is the BPM scaled by the tempo factor, and the sequencer must have a
   * sequence loaded.
   */
  public static int millisToTicks(Sequencer sequencer, long millis) {
    return millisToTicks(sequencer.getTempoInBPM() * sequencer.getTempoFactor(),
                        sequencer.getSequence().getResolution(),
                        sequencer.getSequence().getDivisionType(),
                        millis);
  }

  public static int millisToTicks(float BPM, int resolution, float divType, long millis) {
    float bps = 0.0f;

    // Ticks are millis times beats per millisecond times ticks per beat, truncated. Example: 120
    // BPM, resolution 480, 1000 ms gives 1000 × 0.002 × 480 = 960.
    if(divType == Sequence.PPQ) {
      return new Float(millis *
                      (BPM / 60f / 1000f) *
                      resolution).intValue();
    }

    // SMPTE division types are not handled
    return 1/0;
  }

  /**
   * Prints to standard output; a null or empty header is skipped. Rows for messages that are not
   * short messages show -1 in both data columns, and their type comes from
   * MidiMessages.describeEvent.
   */
  public static void dumpTrack(Track track, String header) {
    System.out.println("Track NoteOn/Off Dump");
    if (header != null) {
      if (header.length() > 0) System.out.println(header);
    }
    System.out.println("Index\tTick\tData1#\tData2\tType");

    for(int i=0; i < track.size(); i++) {
      MidiEvent event = track.get(i);
      if (isNoteOn(event)) {
        System.out.println(i+"\t"+event.getTick()+"\t"+getData1(event)
          +"\t"+getData2(event)+"\tNoteOn");
      }
      else if (isNoteOff(event)) {
        System.out.println(i+"\t"+event.getTick()+"\t"+getData1(event)
          +"\t"+getData2(event)+"\tNoteOff");
      }
      else {
        System.out.println(i+"\t"+event.getTick()+"\t"+getData1(event)
        +"\t"+getData2(event)+"\t"+MidiMessages.describeEvent(event));
      }
    }
    System.out.println();
  }

}
