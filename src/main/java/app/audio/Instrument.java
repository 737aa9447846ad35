/*
 * Describes an instrument by its name, General MIDI name, key, score, list, microphone placement
 * hint, clef, accidental bias and attack and release scale factors. The URL constructor loads all
 * of these from an EncryptedParameters source and keeps it for later int and boolean lookups. The
 * name constructor keeps the defaults and has no source, so those lookups return the caller's
 * defaults. Static helpers map key names to and from indexes through a fixed table of
 * six-character slots, and work with the interval constants.
 */
package app.audio;

import app.license.EncryptedParameters;

import java.net.URL;
import java.util.Vector;

public class Instrument
{
/**
 * The sixteen constants run from 0 to 15, the same range as the KEY_NAMES slot indexes that
 * keyIndex returns and the key field holds.
 */
public static int NONE                  = 0;
public static int OCTAVE_DOWN           = 1;
public static int OCTAVE_UP             = 2;
public static int FIFTH                 = 3;
public static int TWELFTH               = 4;
public static int MINOR_SIXTH_DOWN      = 5;
public static int SIXTH_DOWN            = 6;
public static int MAJOR_SECOND_UP       = 7;
public static int MINOR_SIXTH_UP        = 8;
public static int MAJOR_SIXTH_UP        = 9;
public static int MAJOR_SIXTH           = 10;
public static int SIXTH_FIFTH           = 11;
public static int MAJOR_THIRD_UP        = 12;
public static int MAJOR_SECOND_DOWN     = 13;
public static int FOURTH_UP             = 14;
public static int SEVENTH               = 15;

public static int KEY_COUNT             = 16;

/**
 * Each name is padded with dots to five characters and ended with a comma, so entry i starts at
 * offset i*6.
 */
private static String KEY_NAMES = 
    "C....,Cv...,C^...,F....,F^...,Ab...,Ab^..,Bb...,Bb^..,Bb^^.,Eb...,Eb^..,A....,D....,G....,Voice,";
    
private URL     url;
private String  name;
private String  genMidiName = "Flute";
private int     score = 0;
private String  locationHelp = "Locate microphone near the instrument";
private String  clef = Notation.getClefName(0);
private int     key = NONE;
private int     bias = Notation.ACCIDENTAL_FLAT;

private double  attackFactor = 1,
                releaseFactor = 1;

private EncryptedParameters config;

private int     list = 0;

/**
 * Whatever loading from the URL throws is passed on to the caller.
 */
public Instrument(URL url) throws Exception
{
    this.url = url;
    load();
} 


/**
 * The name also serves as the General MIDI name, and with no config getInt and getBoolean return
 * their defaults.
 */
public Instrument(String name)
{
    this.name = name;
    this.genMidiName = name;
}

private void load() throws Exception
{
    config = new EncryptedParameters(url, null);
    name = config.getString("Name");
    genMidiName = config.getString("GenMidiName");
    // A missing Key gives "C", which is index 0; an unknown name gives -1.
    key = Instrument.keyIndex(config.getStringOrDefault("Key", "C"));
    score = config.getInt("Score");
    list = config.getInt("List");
    locationHelp = config.getString("LocationHelp");
    clef = config.getString("Clef");
    bias = Notation.getAccidental(config.getString("Bias"));
    attackFactor = config.getDoubleOrDefault("AttackFactor", 1.0);
    releaseFactor = config.getDoubleOrDefault("ReleaseFactor", 1.0);
}


public static Instrument createDefault()
{
    return new Instrument("Default Instrument");
}


public String getName()
{
    return name;
}


public String getGenMidiName()
{
    return genMidiName;
}

public int getKey()
{
    return key;
}

public int getInt(String key, int defValue)
{
    if (config == null)
        return defValue;
    return config.getIntOrDefault(key, defValue);
}

public boolean getBoolean(String key, boolean defValue)
{
    if (config == null)
        return defValue;
    return config.getBooleanOrDefault(key, defValue);
}


public URL getUrl()
{
    return url;
}


public String getClef()
{
    return clef;
}



public int getScore()
{
    return score;
}

public int getList()
{
    return list;
}

public String getLocationHelp()
{
    return locationHelp;
}

public int getBias()
{
    return bias;
}


/**
 * The product is truncated toward zero: 100 with factor 1.5 gives 150, and 10 with 0.25 gives 2.
 */
public int scaleAttack(int inValue)
{
    if (attackFactor == 1.0)
        return inValue;             // short circuit
    else
    {
        return new Double(inValue * attackFactor).intValue();
    }
}


public int scaleRelease(int inValue)
{
    if (releaseFactor == 1.0)
        return inValue;             // short circuit
    else
    {
        return new Double(inValue * releaseFactor).intValue();
    }
}


public String toString()
{
    return this.name;
}


/**
 * Matching ignores case. The name is padded to five characters and a comma is added, so only whole
 * entries can match. For example, "Bb^" becomes "BB^..,", which is found at offset 48, giving
 * index 8. Padding also keeps "C" from matching "Cv", and a name longer than five characters never
 * matches.
 */
public static int keyIndex(String name)
{
    name = name.toUpperCase();
    while (name.length() < 5)
        name += ".";
    name += ",";

    int n = KEY_NAMES.toUpperCase().indexOf(name);
    if (n == -1)
        return -1;  // not found
    return n / 6;
}

public static String keyName(int index)
{
    // Dots become spaces and are trimmed, so index 8 gives "Bb^". An index outside 0 to 15 makes
    // substring throw.
    return (KEY_NAMES.substring(index * 6, index * 6 + 5).replace('.', ' ')).trim();
}


public static Vector getKeyNames()
{
    Vector v = new Vector();
    for (int i = 0; i < KEY_COUNT; i++)
        v.addElement(keyName(i));
    return v;
}

/**
 * For example, OCTAVE_UP gives NONE, TWELFTH gives FIFTH and SIXTH_FIFTH gives MAJOR_SIXTH; values
 * not tested are returned unchanged.
 */
public static int canonicalInterval(int interval)
{
    // map a key variant to the base key it derives from
    
    if ((interval == OCTAVE_DOWN) | (interval == OCTAVE_UP))
        return NONE;

    if (interval == TWELFTH)
        return FIFTH;

    if (interval == SIXTH_DOWN)
        return MINOR_SIXTH_DOWN;

    if ((interval == MINOR_SIXTH_UP) | (interval == MAJOR_SIXTH_UP))
        return MAJOR_SECOND_UP;

    if (interval == SIXTH_FIFTH)
        return MAJOR_SIXTH;
    
    return interval;

}

/**
 * Adds a fixed offset for each interval: FIFTH on 60 gives 67, and OCTAVE_DOWN on 60 gives 48.
 * NONE, SEVENTH and any unlisted value return trueKey unchanged.
 */
public static int transpose(int interval, int trueKey)
{
    if (interval == NONE)
        return trueKey;

    if (interval == OCTAVE_UP)
        return trueKey + 12;
    if (interval == OCTAVE_DOWN)
        return trueKey - 12;
    
    if (interval == MAJOR_THIRD_UP)
        return trueKey + 3;
        
    if (interval == MINOR_SIXTH_DOWN)
        return trueKey - 8;

    if (interval == MAJOR_SECOND_UP)
        return trueKey + 2;
    if (interval == MINOR_SIXTH_UP)
        return trueKey + 14;
    if (interval == MAJOR_SIXTH_UP)
        return trueKey + 26;

    if (interval == MAJOR_SECOND_DOWN)
        return trueKey - 2;

    if (interval == MAJOR_SIXTH)
        return trueKey + 9;
    if (interval == SIXTH_FIFTH)
        return trueKey + 21;

    if (interval == FIFTH)
        return trueKey + 7;
    if (interval == TWELFTH)
        return trueKey + 19;
    
    if (interval == FOURTH_UP)
        return trueKey + 5;
    
    return trueKey;
    
}

public int transposeKey(int interval)
{
    return transpose(this.key, interval);
}

}   // class Instrument
