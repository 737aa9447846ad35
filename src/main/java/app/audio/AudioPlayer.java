package app.audio;

import app.license.CacheManager;
import app.license.CacheWorker;
import app.license.EventAdapter;
import app.license.OptionValue;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
Simple audio player that buffers into memory for playback.
*/
public class AudioPlayer implements Runnable {
    /**
     * Progress callbacks go out at most once per this many milliseconds, and only between packet
     * writes, so the real gap can be longer.
     */
    private static int updateInterval = 100; // Milliseconds between progress callbacks to listeners
    private int state = MixerEvent.STOPPED;
    private volatile Thread thread;
    private Vector listeners = new Vector();
    private boolean threadStarted = false; // Keeps the playback thread from being started twice
    private int bufferThreshold = 100; // How many percent of data needs to be loaded to start playback
    private CacheWorker mediaPlayer = null;
    private AudioBuffer buffer = null;
    private URL url = null;
    private boolean useMediaPlayer = false;
    private boolean buffered = false;
    private boolean playOnLoad = false; // play over the cache

    // Output devices/parts
    private AudioInputStream sourceStream; // could be stream wrapping URL input stream
    private AudioInputStream decodedStream; // decoded stream for output
    private AudioFormat decodedFormat; // output format (decoded)
    private SourceDataLine line;  // local speaker

    //Playback vars
    private boolean looping = false;
    private volatile boolean paused = false;
    private int volume = 100;
    private long startTime = 0;
    private long positionOffset = 0;

   private boolean debug = false;

    /** Default no-arg constructor */
    public AudioPlayer() {
    }


    public AudioPlayer(boolean debug) {
        this.debug = debug;
    }

    public AudioPlayer(CacheManager cacheManager, boolean debug) {
        this(debug);
        setMediaFactory(cacheManager);
    }

    /**
     * Only transitions made here update the state field that isPlaying(), isLoading() and the wait
     * loop in stop() read. Events sent through fireState() alone leave it unchanged.
     */
    private void setState(int state) {
        this.state = state;
        fireState(state);
    }

    /** Apply Volume control value to output line */
    private void applyVolume() {
        Line line = this.line;
        if (line == null) return; // Not ready yet!
        FloatControl control = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
        if (control != null) {
            // Converts percent to gain in dB as 20*log10(volume/100). For example, 100 gives 0 dB
            // and 50 gives about -6.02 dB. Zero is raised to 0.0001, which gives -80 dB, because
            // log(0) is minus infinity.
            double value = (float) this.volume / 100;
            // Set a minimal value
            if (value == 0) value = 0.0001;
            // Calculate output dB then set control
            float dB = (float) (Math.log(value) / Math.log(10.0) * 20.0);
            control.setValue(dB);

        }
    }

    /** Start Background Thread */
    private void startThread() {
        // Both play() and the cache callbacks call this. The flag keeps repeated callbacks from
        // starting a second playback thread until play() clears it.
        if (threadStarted) return; // thread started already
        threadStarted = true;
        thread = new Thread(this);
        thread.setName("PyAudioPlayer");
        thread.start();
    }

    /** Open streams, set decoded format*/
    private boolean openSource() {
        try {
            // Open input stream and get data stream for sample access
            if (useMediaPlayer) {
                sourceStream = AudioSystem.getAudioInputStream(mediaPlayer.getCacheUrl());
            } else {
                sourceStream = AudioSystem.getAudioInputStream(url);
            }

            // Open stream for reading in PCM audio data format
            AudioFormat audioFormat = sourceStream.getFormat();
            // Output is always 16-bit signed little-endian PCM at the source rate and channel
            // count. For example, stereo at 44100 Hz gives 4-byte frames and 176400 bytes per
            // second.
            decodedFormat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    audioFormat.getSampleRate(),
                    16,
                    audioFormat.getChannels(),
                    audioFormat.getChannels() * 2,
                    audioFormat.getSampleRate(),
                    false);
            // This stream wraps sourceStream, which is why closeStreams() closes it first.
            decodedStream = AudioSystem.getAudioInputStream(decodedFormat, sourceStream);
            return true; // No Exceptions, We are good!

        } catch (Exception e) {
            e.printStackTrace();
            // Either failure returns false. The message always shows url, even when the data was
            // read from the cache URL.
            Class UnsuppFormat;
            try {
                UnsuppFormat = Class.forName("javax.sound.sampled.UnsupportedAudioFileException");
            } catch (ClassNotFoundException e1) {
                throw new NoClassDefFoundError(e1.getMessage());
            }

            if (UnsuppFormat.isInstance(e))
                fireError(MixerEvent.UNSUPPORTED_FORMAT, "Unsupported audio file format: " + url + "\n\n" + e.getMessage());
            else
                fireError(MixerEvent.OPEN_ERROR, "Unable to open audio file: " + url + "\n\n" + e.getMessage());
            return false;
        }
    }

    /** Close Open Streams */
    private void closeStreams() {
        // The field is read once so the null check and close() act on the same stream even if
        // another call clears the field in between.
        AudioInputStream decodedStream = this.decodedStream;
        if (decodedStream != null) {
            try {
                decodedStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.decodedStream = null;

        AudioInputStream sourceStream = this.sourceStream;
        if (sourceStream != null) {
            try {
                sourceStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.sourceStream = null;
    }

    /** Open Audio output line */
    private boolean openLine() {
        try {
            Class srcDataLine;
            try {
                srcDataLine = Class.forName("javax.sound.sampled.SourceDataLine");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }

            // Relies on openSource() having set decodedFormat. The line is opened in exactly the
            // format the buffer was decoded to.
            DataLine.Info info = new DataLine.Info(srcDataLine, decodedFormat);
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(decodedFormat);
            // A START event from the line sets the state to PLAYING.
            line.addLineListener(lineListener);  // Handy listener
            line.start();
            // Volume is applied after open(), so the gain control is available on a live line.
            // Later changes go through setVolume().
            applyVolume();
            return true;
        } catch (LineUnavailableException | IllegalArgumentException e) {
            fireError(MixerEvent.OPEN_ERROR, "Unable to open audio line: " + decodedFormat);
            return false;
        }
    }

    /** Close an opened output line */
    private void closeLine() {
        SourceDataLine line = this.line;
        if (line == null) return;
        // The listener is removed first so that stopping the line fires no further state change.
        // drain() then blocks until the queued audio has been played.
        line.removeLineListener(lineListener);
        line.drain();
        line.stop();
        line.close();
        this.line = null;
    }

    /** Close all out streams */
    private void closeAll() {
        closeStreams();
        closeLine();
    }

    /** Buffer the selected url */
    private void loadBuffer() {
        // Reads and decodes the whole source into memory on the calling thread. It ends in LOADED,
        // or in ERROR with buffered left false.
        setState(MixerEvent.LOADING);
        if (!openSource()) {
            setState(MixerEvent.ERROR);
            return;
        }
        try {
            // The constructor reads the stream to its end, so the input streams can be closed
            // right after.
            buffer = new AudioBuffer(decodedStream);
            closeStreams();
            setState(MixerEvent.LOADED);
            buffered = true; // loaded
        } catch (IOException ioe) {
            setState(MixerEvent.ERROR);
        }
    }

    /**
     * Background Thread Playback Loop. (Run Method invoked when thread.start() is called)
     * */
    public void run() {
        // Skipped when openPath() has already preloaded the buffer for this source.
        if (!buffered) {
            loadBuffer();
        }
        if (!buffered) {
            thread = null; // nothing to play, loadBuffer has set the ERROR state
            return;
        }
        if (!buffer.hasNext()) buffer.resetRead(); // rewind a buffer that was played to its end
        // Open output device
        setState(MixerEvent.OPENING);
        if (!openLine()) {
            thread = null; // thread is done
            setState(MixerEvent.ERROR);
            return; // Return as we need a local audio device to work
        }

        // Device open, lets get started
        setState(MixerEvent.OPENED);
        // Position in ms is the wall-clock time since startTime plus positionOffset. For example,
        // with an offset of 30000 and 2500 ms elapsed, the position is 32.5 s.
        positionOffset = buffer.getCurrentTime();
        startTime = System.currentTimeMillis();
        long nextUpdate = startTime + updateInterval;
        setState(MixerEvent.PLAYING);
        fireProgress(0, buffer.getTotalSeconds());

        // Playback loop of of buffer source
        if (!buffer.isEmpty()) {
            // Loop will continue until last packet is played
            while (thread != null && buffer.hasNext()) {
                // The loop ends after the current packet once stop() clears thread.
                SourceDataLine line = this.line; // stop() may close and clear the field
                if (line == null) break;
                AudioBuffer.Packet audioData = buffer.nextPacket();
                // write() blocks while the line's internal buffer is full, which paces this loop
                // to real playback speed.
                line.write(audioData.getData(), 0, audioData.getByteCount());

                // Fire progress updates
                if (System.currentTimeMillis() > nextUpdate) {
                    // Example: offset 40000 ms, 10000 ms elapsed and 200000 ms in total give 25
                    // percent.
                    fireProgress(100.0F * (System.currentTimeMillis() - startTime + positionOffset) / buffer.getTotalMillis(), buffer.getTotalSeconds());
                    nextUpdate = System.currentTimeMillis() + updateInterval;
                }

                // Restart from the beginning when looping
                if (looping && (!buffer.hasNext()) && (thread != null)) {
                    // Rewinds only after the last packet has been written. hasNext() then stays
                    // true, so a looping player runs until stop().
                    buffer.resetRead();
                }

                // Incase of paused override
                if (paused) {
                    // Keep looping until we see a change
                    while (paused) {
                    	// The line keeps running while paused. Resume can take up to 500 ms to be
                    	// noticed.
                    	try {
                    		Thread.sleep(500);
                    	} catch (Exception e) {
                    		// do nothing
                    	} 
                    }
                    // Restarts the clock so that time spent paused is not counted in the position.
                    positionOffset = buffer.getCurrentTime();
                    startTime = System.currentTimeMillis();
                }

            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();    // Allow plug-in to stop streaming
        }

        // Blocks until the remaining queued audio has been played, before the final state is set.
        closeLine();

        // Data left over means playback was interrupted
        if (buffer.hasNext()) {
            // Packets are left over only when stop() ended the loop early, and that case is
            // reported as ERROR.
            setState(MixerEvent.ERROR);
        } else { // all packets played
            setState(MixerEvent.STOPPED);
        }
    }

    /** Am I still running? May not be playing */
    public boolean isRunning() {
        if (thread != null) return true;
        return false;
    }

    public boolean isPlaying() {
        if (state == MixerEvent.PLAYING) return true;
        return false;
    }

    public boolean isLoading() {
        if (state == MixerEvent.LOADING) return true;
        return false;
    }

    /** Start playback of the current url */
    public synchronized void play() {
        // stop() blocks until the previous run has reached an idle state before the flags below
        // are reset.
        stop(); // Reset

        if (url == null) return; // url not set (or not yet)

        paused = false; // not paused
        playOnLoad = false; // not in playWhenReady mode
        // A Thread object cannot be restarted, so each play() creates a new one through
        // startThread().
        threadStarted = false; // no thread started, they are one shots!

        if (useMediaPlayer) {
            // Let the cache worker load the url and report to the event listener
            mediaPlayer.setUrl(url);
            // In cache mode the playback thread is started later, from eventListener, once the
            // worker reports progress.
            mediaPlayer.startWithListener(this.eventListener);
        } else {
            // Open and Start audio player
            startThread();
        }
    }

    /** Load the url through the cache; playback starts once enough is buffered */
    public synchronized boolean playWhenReady() {
        // Needs the media cache and a url
        if ((!useMediaPlayer) | (url == null)) {
            return false;
        }

        stop(); // Reset
        threadStarted = false; // no thread started, they are one shots!
        // Play over the cache.
        playOnLoad = true;
        // With playOnLoad set, the buffering-ratio threshold can start playback before the
        // full-load notice does.
        mediaPlayer.setUrl(url);
        mediaPlayer.startWithListener(this.eventListener);
        return true;
    }

    /** Stops playback and sets a normal src url */
    public synchronized void openUrl(URL url) {
        setSource(url, false);
        play();
    }

    /** Stops playback and sets a caching src url */
    public synchronized void openMediaUrl(URL url) {
        setSource(url, true);
        play();
    }

    public synchronized void stop() {
    	// Set the thread to null to break out of the current thread loop
        thread = null;

        // First stop the cachemanager (worker)
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // Reset the buffer
        closeAll();
        paused = false;

        // Wait until playback has reached an idle state
        while ((state != MixerEvent.ERROR)
        		&& (state != MixerEvent.STOPPED)
        		&& (state != MixerEvent.LOADED)
        		&& (state != MixerEvent.LOADING)) {
        	// Polls every 10 ms while holding this object's monitor. A player that was never
        	// started is still in STOPPED, so the loop returns at once.
        	try {
        		Thread.sleep(10);
        	} catch (Exception e) {
        		// do nothing
        	}
        }
    }

    /** Pause playback, audio system left untouched */
    public void pause() {
        // Only sets the flag. The loop checks it after each packet, so the current packet and the
        // line's buffer still play out.
        paused = true;
    }

    /** Resume from last pause */
    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Register a cache manager for external loading of audio data */
    public void setMediaFactory(CacheManager cacheManager) {
        // useMediaPlayer is decided in setSource(). A source set before a worker was registered
        // therefore keeps using the direct URL.
        mediaPlayer = cacheManager.createIdleWorker(true);
    }

    /** Set URL to data source */
    public void setSource(URL url, boolean media) {
        stop(); // Reset
        this.url = url;
        // Falls back to direct URL loading when no worker has been registered.
        this.useMediaPlayer = (media && (mediaPlayer != null)); // have media and trying to use it
        // Clears the buffer so the next run() decodes the new source.
        buffer = null;
        buffered = false;
    }

    /** Set source url from string, possible exception */
    public void openPath(String url) throws MalformedURLException{
        setSource(new URL(url), false);
        // Decodes the whole file on the calling thread. The next play() skips loading because
        // buffered is now true.
        loadBuffer(); // Preload to memory
    }

    public URL getUrl() {
        return url;
    }

    public URL getCurrentUrl() {
        if (useMediaPlayer) {
            return mediaPlayer.getCacheUrl(); // If caching, tell me where from
        }
        return url;
    }

    /** Find a location from a percent of the whole */
    public void seekPercent(float percent) {
        if (buffer == null) return; // nothing there yet, or still buffering
        // Example: 441000 frames at 50 percent seeks to frame 220500.
        seekInBuffer(Math.round(buffer.getTotalFrames() * percent / 100));
    }

    /** Find a location from a time in seconds */
    public void seekSeconds(double seconds) {
        if (buffer == null) return; // nothing there yet, or still buffering
        // Find total audio frame => time in seconds) + requested position in seconds) => position in frame
        int frame = (int) (buffer.getTotalFrames() * seconds / buffer.getTotalSeconds());
        seekInBuffer(frame);
    }

    /** Protected worker method for seek position, from last output frame index */
    private void seekInBuffer(int frame) {
        // The read position snaps to a packet start, so the offset is taken from the buffer rather
        // than from the requested frame. This keeps the clock matched to the next packet written.
        buffer.seekToFrame(frame);
        positionOffset = buffer.getCurrentTime();
        startTime = System.currentTimeMillis();
    }

    /** Find my current time position */
    public double getPosition() {
        if (buffer == null) return 0;

        // Returns 0 unless the state is PLAYING. Pausing does not change the state, so a paused
        // player keeps reporting an advancing time.
        if (!isPlaying()) return 0;

        return (System.currentTimeMillis() - startTime + positionOffset) / 1000.0;
    }

    /** Set Playing loops */
    public void setLooping(boolean looping) {
        // Stops any current playback before the new looping mode takes effect.
        stop();
        this.looping = looping;
    }

    /** Set output volume 0-100 */
    public void setVolume(int volume) {
        if (this.volume == volume) return; // no change

        this.volume = volume;
        // With no line open, the stored value is applied when openLine() next runs.
        applyVolume();
    }

    /** Get output volume 0-100 */
    public int getVolume() {
        return volume;
    }

    /** Free local resource for garbage collection */
    public synchronized void dispose() {
        stop(); // End playback and close the line and streams

        if (mediaPlayer != null) {
        	// Clear the cache manager's queue (task)
            mediaPlayer.getQueue().clear();
        }
        // Set to null for gc
        mediaPlayer = null;

        // Clear listeners
        listeners.removeAllElements();
        // Drop thread
        thread = null;
        // Set streams and line to null
        sourceStream = null;
        decodedStream = null;
        decodedFormat = null;
        line = null;
    }

    public void exportToFile(String path, boolean synchronous) {
        buffer.exportWav(path, -1f, synchronous);
    }

    /** Receives buffering events */
    private EventAdapter eventListener = new EventAdapter() {
        public void onNoticeRemoved(OptionValue opt) {
            // If we have at threshold minimum buffered, start playing
            if ((opt.getRatio() >= bufferThreshold)
                    && !threadStarted) {
                startThread();
            }

            // Report buffering progress
            firePosition(opt.getRatio());
        }

        public void onNoticeChanged(OptionValue opt) {
            if (opt.matchesInt(OptionValue.CODE_2)) {
                fireState(MixerEvent.SOURCE_CHANGED);
            } else if (opt.matchesInt(OptionValue.CODE_4)) {
                fireState(MixerEvent.LINE_CHANGED);
            } else if (opt.matchesInt(OptionValue.CODE_6)
                    && opt.isSourceEnabled()) { // on full load flag
                // Start now, unless the threshold has already started it in playWhenReady mode
                startThread();
                // Sent through fireState() only, so the state field and isPlaying() do not change.
                fireState(MixerEvent.READY);
            }
        }

        public void onNoticeShown(OptionValue option) {
            boolean sourcePlayable = option.isSourceEnabled();
            // Errors are reported only when the option says the source is not enabled.
            if (sourcePlayable) return;

            // Its all gone wrong!
            if (option.getInt() == OptionValue.ROLE_5) {
                fireError(MixerEvent.SERVER_ERROR, "Unable to find server: " + option.getUrl());
            } else if (option.getInt() == OptionValue.ROLE_4) {
                fireError(MixerEvent.LINK_ERROR, "Unable to find link: " + option.getUrl());
            } else if (option.getInt() == OptionValue.ROLE_3) {
                fireError(MixerEvent.DOWNLOAD_ERROR, "Unable to download file: " + option.getUrl());
            } else {
                fireError(MixerEvent.PROBLEM, "Problem with: " + option.getUrl());
            }
        }
    };


    /**
     * Listeners run on whichever thread fires the event: the caller, the playback thread or the
     * cache worker's callback.
     */
    private void fireError(int type, String message) {
        MixerEvent sEvent = MixerEvent.ofStringAndInt(this, type, message);
        for (int i = 0; i < listeners.size(); i++) {
            AudioListener listener = ((AudioListener) listeners.elementAt(i));
            listener.onError(sEvent);
        }
    }

    private void fireState(int state) {
        MixerEvent sEvent = MixerEvent.ofInt(this, state);
        for (int i = 0; i < listeners.size(); i++) {
            AudioListener listener = ((AudioListener) listeners.elementAt(i));
            listener.onStateChanged(sEvent);
        }
    }

    private void fireProgress(float percent, float time) {
        MixerEvent sEvent = MixerEvent.ofFloats(this, percent, time);
        for (int i = 0; i < listeners.size(); i++) {
            AudioListener listener = ((AudioListener) listeners.elementAt(i));
            listener.onProgress(sEvent);
        }
    }

    private void firePosition(float per) {
        MixerEvent sEvent = MixerEvent.ofFloat(this, per);
        for (int i = 0; i < listeners.size(); i++) {
            AudioListener listener = ((AudioListener) listeners.elementAt(i));
            listener.onPosition(sEvent);
        }
    }

    /** Adds a status listener to this audio player */
    public void addListener(AudioListener listener) {
        if (debug) {
            System.out.println("Total PyAudioPlayer Listeners = " + listeners.size());
        }
        listeners.addElement(listener);
    }

    /** Removes a status listener from this audio player */
    public void removeListener(AudioListener listener) {
        listeners.removeElement(listener);
    }

    /** Receives line status events */
    private LineListener lineListener = new LineListener() {
        public void update(LineEvent event) {
        	// Only line start events are handled
            if (event.getType() == LineEvent.Type.START) {
                // Each START from the line sets the state back to PLAYING.
                setState(MixerEvent.PLAYING);
            }
        }
    };
}
