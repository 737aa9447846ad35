package app.audio;

import java.io.File;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/** Basic recorder using the java microphone line
 * */
public class AudioRecorder {
    private LineManager microphone;
    private String outputPath = null;
    private Vector listeners = new Vector();
    private LineManager.LineEntry line = null;
    /**
     * -1 means no state has been fired yet, so isRecording() is false.
     */
    private volatile int state = -1; // last fired state

    public AudioRecorder(LineManager microphone) {
        this.microphone = microphone;
    }

    /** Find (if possible) the recording target line  */
    private synchronized boolean openMicrophone() {
        // Open the available preffered mic
        line = microphone.getOpenLine();

        // If no mic available # error
        if (line == null) {
            if (microphone.verbose)
                System.out.println("PyAudioRecorder: No open microphone found.");
            // Listeners receive the error, and the recording thread ends without writing a file.
            fireError(MixerEvent.NO_MICROPHONE, "No open microphone found.");
            return false;
        }

        if (microphone.verbose)
            System.out.println("PyAudioRecorder: Using microphone: " + line);
        return true;
    }

    /** Start recording action  */
    public void startRecording() {
        // Each call starts a new thread. Nothing here prevents two recordings from running at
        // once.
        new RecordingThread(this).start();
    }

    /** Am I recording? */
    public boolean isRecording() {
        if (state == MixerEvent.RECORDING) return true;
        return false;
    }

    /** Stop recording action  */
    public synchronized void stopRecording() {
        if (isRecording()) {
            // Flush and reopen
            try {
                // Closing the line ends the captured stream, which lets AudioSystem.write()
                // return. Reopening leaves the line ready for the next recording.
                line.close();
                line.open();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            fireState(MixerEvent.STOPPED_RECORDING);
        }
    }

    /** Path of output file  */
    public void setOutputPath(String output) {
        this.outputPath = output;
    }

    /** Path of output file  */
    public String getOutputPath() {
        return this.outputPath;
    }

    /** Clear all current lister objects  */
    public void clearListeners() {
        listeners.removeAllElements();
    }


    /** Fire an error object to all known listeners  */
    private void fireError(int type, String message) {
        MixerEvent sEvent = MixerEvent.ofStringAndInt(this, type, message);
        for (int i = 0; i < listeners.size(); i++) {
            AudioListener listener = ((AudioListener) listeners.elementAt(i));
            listener.onError(sEvent);
        }
    }

    /** Store the new state and fire it to all known listeners  */
    private void fireState(int type) {
        // The state is stored before listeners run, so isRecording() already reflects it inside
        // their callbacks.
        this.state = type;
        MixerEvent sEvent = MixerEvent.ofInt(this, state);
        for (int i = 0; i < listeners.size(); i++) {
            AudioListener listener = ((AudioListener) listeners.elementAt(i));
            listener.onStateChanged(sEvent);
        }
    }

    /** Adds a status listener to this audio recorder  */
    public void addListener(AudioListener listener) {
        if (microphone.debug) {
            System.out.println("Total PyAudioRecorder listeners = " + listeners.size());
        }
        listeners.addElement(listener);
    }

    /** Removes a status listener from this audio recorder  */
    public void removeListener(AudioListener listener) {
        listeners.removeElement(listener);
    }

    /** Threaded recording class  */
    static class RecordingThread extends Thread {
        final AudioRecorder recorder;

        RecordingThread(AudioRecorder recorder) {
            this.recorder = recorder;
        }

        public void run() {
            try {
                // outputPath must be set first. A null path makes File throw NullPointerException,
                // which is reported below as PROBLEM.
                File audioFile = new File(recorder.outputPath);

                // Open microphone and capture audio
                if (recorder.openMicrophone()) {
                    TargetDataLine targetLine = recorder.line.line;
                    AudioInputStream stream = new AudioInputStream(targetLine);

                    //Let's make sure that there's nothing in the buffer to be recorded
                    targetLine.stop();
                    // Discards audio captured before this point so the file starts with fresh
                    // input.
                    targetLine.flush();
                    targetLine.start();

                    // fire notes
                    recorder.fireState(MixerEvent.RECORDING);

                    // Blocks until the stream ends, which happens when stopRecording() closes the
                    // line.
                    AudioSystem.write(stream, AudioFileFormat.Type.WAVE, audioFile);
                }
            } catch (Exception ex) {
                recorder.stopRecording();
                recorder.fireError(MixerEvent.PROBLEM, "PyAudioRecorder error:" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}
