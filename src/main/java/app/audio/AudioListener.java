package app.audio;

import java.util.EventListener;

/**
 * Receives the events of an AudioPlayer, AudioMixer or AudioRecorder. Every callback is empty, so
 * subclasses override only the events they need.
 */
public class AudioListener implements EventListener {
    public void onError(MixerEvent event) {}
    public void onStateChanged(MixerEvent event) {}
    public void onProgress(MixerEvent event) {}
    public void onPosition(MixerEvent event) {}
}
