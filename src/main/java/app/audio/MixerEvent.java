package app.audio;

import java.util.EventObject;

/**
 * Event of the audio player, mixer and recorder: a state, an error with its message, a progress
 * percent with the total seconds, or a buffering position.
 */
public class MixerEvent extends EventObject {
    // States
    public static int STOPPED = 0;
    public static int LOADING = 1;
    public static int LOADED = 2;
    public static int OPENING = 3;
    public static int OPENED = 4;
    public static int PLAYING = 5;
    public static int ERROR = 6;
    public static int READY = 7;
    public static int SOURCE_CHANGED = 8;
    public static int LINE_CHANGED = 9;
    public static int PREPARING = 10;
    public static int STARTED = 11;
    public static int FINISHED = 12;
    public static int RECORDING = 13;
    public static int STOPPED_RECORDING = 14;

    // Errors
    public static int UNSUPPORTED_FORMAT = 100;
    public static int OPEN_ERROR = 101;
    public static int SERVER_ERROR = 102;
    public static int LINK_ERROR = 103;
    public static int DOWNLOAD_ERROR = 104;
    public static int PROBLEM = 105;
    public static int FILE_ERROR = 106;
    public static int LINE_ERROR = 107;
    public static int PLAYBACK_ERROR = 108;
    public static int NO_MICROPHONE = 109;

    private int type = -1;
    private String message = "";
    private float value = 0;
    private float time = 0;

    private MixerEvent(Object source) {
        super(source);
    }

    public static MixerEvent ofInt(Object source, int type) {
        MixerEvent event = new MixerEvent(source);
        event.type = type;
        return event;
    }

    public static MixerEvent ofStringAndInt(Object source, int type, String message) {
        MixerEvent event = ofInt(source, type);
        event.message = message;
        return event;
    }

    public static MixerEvent ofFloats(Object source, float percent, float seconds) {
        MixerEvent event = new MixerEvent(source);
        event.value = percent;
        event.time = seconds;
        return event;
    }

    public static MixerEvent ofFloat(Object source, float percent) {
        MixerEvent event = new MixerEvent(source);
        event.value = percent;
        return event;
    }

    /** The state or error code, -1 for progress and position events */
    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /** Percent played, or percent buffered */
    public float getValue() {
        return value;
    }

    /** Total seconds of a progress event */
    public float getTime() {
        return time;
    }
}
