/*
 * Plays two audio files mixed together through one output line on a separate thread, and reports
 * state changes, progress and errors to registered listeners. open() records the two files and
 * start() launches a thread that runs run(). That thread opens both files as audio input streams,
 * opens a SourceDataLine in the first stream's format and applies the master gain. It then builds
 * a PairedMixStream from the two streams and writes its packets to the line until the data runs
 * out or a stop is requested. stop(), pause() and resume() talk to the playback thread through
 * volatile flags and the thread field, and stop() closes the streams and line from the caller's
 * thread.
 */
package app.audio;

import java.io.File;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioMixer implements Runnable
{
/**
 * Holds the last value passed to setState, and is -1 until the first run starts preparing.
 */
private int                 state = -1;
/**
 * The playback loop checks this each pass, so clearing it (stop() does, and so does the loop on an
 * empty packet) ends playback.
 */
private volatile Thread     thread;
private Vector              listeners = new Vector();
/**
 * Built anew by each run once the line has opened, so it stays null until playback has started at
 * least once; setChannelGain, getChannelGain and exportTo rely on it without a check.
 */
private PairedMixStream   mixer = null;
private LineManager         lineManager;

private File                firstFile = null;
private File                secondFile = null;

private AudioInputStream    firstStream;
private AudioInputStream    secondStream;

private volatile SourceDataLine line;
private volatile boolean    stopRequested = false;
private volatile boolean    paused = false;

/**
 * Master volume in percent, where 100 is unity gain; applyGain turns it into decibels.
 */
private int                 gainPercent = 100;

public AudioMixer(LineManager lineManager)
{
    this.lineManager = lineManager;
}

private void setState(int value)
{
    state = value;
    fireState(value);
}

/**
 * Sets the line's MASTER_GAIN control to 20*log10(percent/100) decibels: 100 gives 0 dB and 50
 * gives about -6.02 dB. It does nothing when no line is open or the line has no such control.
 */
private void applyGain() 
{
    if (line == null) return;

    FloatControl floatControl = line.isControlSupported(FloatControl.Type.MASTER_GAIN) ?
    (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN) : null;

  if (floatControl == null)
      return;
      
    float value = ((float)gainPercent) / 100.0f;

    // Zero would make the logarithm infinite, so it is raised to 0.0001, which gives -80 dB.
    if (value == 0)
        value = 0.0001f;
    
    value = (float)(Math.log(value)/Math.log(10.0) * 20.0);

    floatControl.setValue(value);
}

/**
 * Both streams must open. Any exception is printed and sent to listeners as FILE_ERROR, and
 * prepare then fails; run's closeAll releases a first stream that did open.
 */
private boolean openFiles()
{
    try
    {
        firstStream = AudioSystem.getAudioInputStream(firstFile);
        secondStream = AudioSystem.getAudioInputStream(secondFile);

        // The output line is later opened in this first stream's format, and PairedMixStream takes
        // its format from it too.
        System.out.println("Mixing with AudioFormat: "+firstStream.getFormat());
    }
    catch (Exception e)
    {
        e.printStackTrace();
        notifyError(MixerEvent.FILE_ERROR, "Unable to open audio files in PyAudioMixer.");
        return false;
    }

    return true;
}

/**
 * Each stream is closed in its own try, so a failure on the first still lets the second close, and
 * both fields are nulled either way.
 */
private void closeStreams()
{
    if (firstStream != null)
    {
        try
        {
            firstStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    firstStream = null;

    if (secondStream != null)
    {
        try
        {
            secondStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    secondStream = null;

}

/**
 * Asks AudioSystem for a SourceDataLine matching the first stream's format, then opens and starts
 * it. Gain is applied only afterwards because the control is read from the open line.
 * LineUnavailableException or IllegalArgumentException is reported as LINE_ERROR.
 */
private boolean openLine()
{
    try
    {
        Class infoClass = null;

        try
        {
            infoClass = Class.forName("javax.sound.sampled.SourceDataLine");
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }

        DataLine.Info sourceDataLineInfo;
        sourceDataLineInfo = new DataLine.Info(infoClass, firstStream.getFormat());
        line = (SourceDataLine)AudioSystem.getLine(sourceDataLineInfo);
        line.open(firstStream.getFormat());
        line.start();
        applyGain();
    }
    catch (LineUnavailableException | IllegalArgumentException e)
    {
        notifyError(MixerEvent.LINE_ERROR, "Unable to open audio output line in PyAudioMixer.");
        return false;
    }
    return true;
}

private void closeLine()
{
    SourceDataLine line = this.line; // stop() and the playback thread may both close it
    if (line == null)
        return;
        
    // drain blocks until the queued audio has played, and only then is the line stopped and
    // closed.
    line.drain();
    line.stop();
    line.close();
    line = null;
}

private void closeAll()
{
    closeStreams();
    closeLine();
}

/**
 * Listeners see PREPARING and then, only if the files and the line both open, READY. On failure
 * the state stays PREPARING and an error has already been sent.
 */
private boolean prepare()
{
    setState(MixerEvent.PREPARING);

    if (!openFiles())
        return false;

    if (!openLine())
        return false;

    setState(MixerEvent.READY);
    return true;
}

public void run()
{
    // Cleared here so that the flag left set by an earlier stop() does not end this new playback
    // at once.
    stopRequested = false;

    if (!prepare())
    {
        // Releases whichever of the streams and line did open before the failure.
        closeAll();
        thread = null;
        return;
    }

    AudioBuffer.Packet packet;

    try
    {
        setState(MixerEvent.STARTED);
        // Construction walks every packet of both sources before playback begins.
        mixer = new PairedMixStream(firstStream, secondStream);
        int bytesRead = 0;
        setState(MixerEvent.PLAYING);

        // The first progress event reports 0 percent along with the total duration in seconds.
        fireProgress(0.0f, mixer.getTotalSeconds());
        
        if (!mixer.isEmpty())
        {
            int currentFrame;
        
            while ((thread != null) && mixer.hasNext() && !stopRequested)
            {
                packet = mixer.nextPacket();
            
                if (!packet.isEmpty())
                {
                    // Checked again after fetching the packet, because stop() may have closed the
                    // line in the meantime.
                    if (!stopRequested)
                        line.write(packet.getData(), 0, packet.getByteCount());
                    
                    // Progress percent is 100 times this frame over the total frame count; for
                    // example, frame 22050 of 88200 reports 25.0.
                    currentFrame = mixer.getCurrentFrame() + packet.getFrameCount();

                    if (!stopRequested)
                        fireProgress(
                            100.0f * (float)currentFrame / (float)mixer.getTotalFrames(), 
                            mixer.getTotalSeconds());
                }
                else
                    thread = null;  // time to end mixer, no more data
                    

                // Pausing waits in half-second sleeps, so a resume can take up to 500 ms to take
                // effect; stop() also clears paused so a paused loop can exit.
                while (paused)
                {
                    try { Thread.sleep(500); } catch (Exception e) {}
                }
            }   // while - main loop
        }   // if
    }   // try
    catch (Exception e)
    {
        System.out.println(e);
        if (!stopRequested) // stop() closes the line under a running write
            notifyError(MixerEvent.PLAYBACK_ERROR, e.getMessage());
    }


    // After stop() the streams and line are already closed by the caller.
    if (!stopRequested)
        closeAll();

    // The final state is chosen by whether the mixer still has packets left.
    if (mixer.hasNext())
        setState(MixerEvent.FINISHED); 
    else
        setState(MixerEvent.STOPPED);

}

public boolean isPlaying()
{
    if (state == MixerEvent.PLAYING)
        if (thread != null)
            return true;
    return false;
}

public int getState()
{
    return state;
}

/**
 * Any playback in progress is stopped first, and paused is cleared so the new thread does not wait
 * straight away.
 */
public void start()
{
    if (isPlaying())
        stop();
    paused = false;
    thread = new Thread(this);
    thread.setName("PyAudioMixer");
    thread.start();
}

/**
 * The flags are set before closing so that the playback thread skips both its own closeAll and its
 * error report.
 */
public void stop()
{
    stopRequested = true;
    thread = null;
    closeAll();
    paused = false;
}

public void pause()
{
    paused = true;
}

public void resume()
{
    paused = false;
}

public boolean isPaused()
{
    return paused;
}

/**
 * The long cast keeps the product from overflowing an int: with 50,000,000 frames, 50 percent
 * multiplies to 2,500,000,000 and seeks to frame 25,000,000.
 */
public void setPosition(int percent)
{
    if (mixer == null)
        return;

    int frame = (int)(((long)mixer.getTotalFrames() * percent) / 100);
    mixer.seekToFrame(frame);
}
        
    
public void open(String firstFilename, String secondFilename)
{
    open(new File(firstFilename), new File(secondFilename));
}
    
/**
 * Stops current playback; the new files are opened only on the next start().
 */
public void open(File firstFile, File secondFile)
{
    stop();
    this.firstFile = firstFile;
    this.secondFile = secondFile;
}

/**
 * A repeated value is ignored. With no open line the value is only stored, and openLine applies it
 * later.
 */
public void setGain(int percent)
{
    if (gainPercent == percent)
        return;
    gainPercent = percent;
    applyGain();
}

public int getGain()
{
    return gainPercent;
}

/**
 * Index 1 sets the first (left) source's gain and any other index sets the second's.
 */
public void setChannelGain(int channelIndex, int value)
{
    mixer.setGain(channelIndex, value);
}

public int getChannelGain(int channelIndex)
{
    return mixer.getGain(channelIndex);
}

/**
 * flush mixes every packet once and rewinds the mixer before writing the WAV file. Any exception
 * is printed and gives false.
 */
public boolean exportTo(String filename, float masterGain)
{
    try
    {
        mixer.flush();
        mixer.exportWav(filename, -1f, true);
        return true;
    }
    catch (Exception e)
    {
        e.printStackTrace();
        return false;
    }
}

/**
 * Listeners are called in the order they were added, on the calling thread, which for state and
 * progress events is usually the playback thread.
 */
private void notifyError (int code, String message)
{
    MixerEvent event = MixerEvent.ofStringAndInt(this, code, message);
    for (int i = 0; i < listeners.size(); i++)
        ((AudioListener)listeners.elementAt(i)).onError(event);
        
}

private void fireState(int state)
{
    MixerEvent event = MixerEvent.ofInt(this, state);
    for (int i = 0; i < listeners.size(); i++)
        ((AudioListener)listeners.elementAt(i)).onStateChanged(event);
}

private void fireProgress(float percent, float seconds)
{
    MixerEvent event = MixerEvent.ofFloats(this, percent, seconds);
    for (int i = 0; i < listeners.size(); i++)
        ((AudioListener)listeners.elementAt(i)).onProgress(event);
}

public void addListener(AudioListener listener)
{
    if (lineManager.debug)
        System.out.println("Total PyAudioMixer Listeners = " + listeners.size());
    listeners.addElement(listener);
}

public void removeListener(AudioListener listener)
{
    listeners.removeElement(listener);
}

}   // class AudioMixer
