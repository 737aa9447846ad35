/*
 * Maps clef and note names to integer indexes and back through fixed-width, comma-separated name
 * tables. A name is padded with periods to its slot width plus a comma and searched for
 * case-insensitively, so its index is the match position divided by the slot size; an unknown name
 * gives 0. Reverse lookups cut the slot out and turn the periods into spaces.
 */
package app.audio;

import java.util.Vector;

public class Notation {

  public static int
    CLEF_TREBLE = 0,
    CLEF_ALTO = 1,
    CLEF_TENOR = 2,
    CLEF_BASS = 3,
    CLEF_TREBLE_8_UP = 4,
    CLEF_TREBLE_8_DOWN = 5,
    CLEF_BASS_8_UP = 6,
    CLEF_BASS_8_DOWN = 7,
    CLEF_BARITONE = 8,
    CLEF_MEZZO_SOPRANO = 9,
    CLEF_SOPRANO = 10,
    CLEF_NEUTRAL1 = 11,
    CLEF_NEUTRAL2 = 12,
    CLEF_COUNT = 13;

  /**
   * Each slot is 8 characters plus a comma, in the order of the CLEF_ constants.
   */
  private static String
    CLEF_NAMES = "Treble..,Alto....,Tenor...,Bass....,Treble+8,Treble-8,"
                +"Bass+8..,Bass-8..,Baritone,MezzoSop,Soprano.,Neutral1,Neutral2,";

  public static int
    NOTE_C = 0,
    NOTE_D = 1,
    NOTE_E = 2,
    NOTE_F = 3,
    NOTE_G = 4,
    NOTE_A = 5,
    NOTE_B = 6,
    NOTE_DEGREE_7 = 7,
    NOTE_DEGREE_8 = 8,
    NOTE_DEGREE_9 = 9,
    NOTE_DEGREE_10 = 10,
    NOTE_DEGREE_11 = 11,
    NOTE_DEGREE_12 = 12,
    NOTE_DEGREE_13 = 13,
    NOTE_DEGREE_14 = 14,
    NOTE_DEGREE_15 = 15,
    NOTE_DEGREE_16 = 16;

  private static String
    NOTE_NAMES = "C.,C#,Db,D.,Eb,E.,F.,F#,Gb,G.,Ab,A.,Bb,B.,Cb,So,";

  public static int
    ACCIDENTAL_SHARP = 0,
    ACCIDENTAL_FLAT = 1,
    ACCIDENTAL_NATURAL = 2,
    ACCIDENTAL_3 = 3;


  /**
   * Example: "bass" becomes "BASS....," at position 27, and 27 / 9 = 3, CLEF_BASS. Names beginning
   * with PERC map to Neutral1, and names longer than 8 characters never match, giving 0.
   */
  public static int getClefIndex(String clefName) {
    clefName = clefName.toUpperCase();
    if (clefName.startsWith("PERC")) {
      clefName = "NEUTRAL1";
    }

    //right-pad the name with periods to 8 in length
    for (int i = clefName.length(); i < 8; i++) {
      clefName = clefName + ".";
    }

    clefName = clefName + ',';
    int index = CLEF_NAMES.toUpperCase().indexOf(clefName);

    if (index==-1) return 0;

    return index / (8+1);
  }

  /**
   * Example: 6 starts at 54, and "Bass+8.." becomes "Bass+8"; indexes outside 0 to CLEF_COUNT-1
   * give null.
   */
  public static String getClefName(int index) {
    if ( (index < 0)  | (index >= CLEF_COUNT) )  return null;
    index = index * (8+1);
    return CLEF_NAMES.substring(index, index + 8).replace('.', ' ').trim();
  }

  public static Vector getClefNames() {
    Vector allClefs = new Vector();
    for (int i=0; i<CLEF_COUNT; i++) {
      allClefs.addElement(getClefName(i));
    }
    return allClefs;
  }

  /**
   * Only the first two characters count, and the result is a slot in NOTE_NAMES rather than a
   * NOTE_ constant. Example: "F#" becomes "F#," at 21, giving 7; "D" matches "D.," at 9, giving 3.
   */
  public static int getNoteIndex(String noteName) {
    noteName = noteName.substring(0,2).toUpperCase();

    if (noteName.length()==1) {
      noteName = noteName + ".";
    }

    noteName =  noteName + ',';
    int index = NOTE_NAMES.toUpperCase().indexOf(noteName);

    if (index==-1) return 0;

    return index / (2+1);
  }

  /**
   * Reverses getNoteIndex with 3-character slots, e.g. 7 gives "F#" and 0 gives "C".
   */
  public static String getNoteName(int index) {
    index *= 3;
    return NOTE_NAMES.substring(index, index + 2).replace('.', ' ').trim();
  }

  /**
   * Only names beginning with FLAT give flat; anything else, including "natural", gives sharp.
   */
  public static int getAccidental(String name) {
    name = name.toUpperCase();
    if (name.startsWith("FLAT"))  return ACCIDENTAL_FLAT;
    return ACCIDENTAL_SHARP;
  }

  public String getAccidentalName(int accidental) {
    if (accidental == ACCIDENTAL_FLAT)  return "Flat";
    if (accidental == ACCIDENTAL_SHARP)  return "Sharp";
    // Natural and any other value get no name.
    return "";
  }

}
