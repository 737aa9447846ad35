/*
 * Writes PCM audio bytes as a RIFF/WAVE file made of a RIFF header, a 16-byte fmt chunk built from
 * the AudioFormat, and a data chunk. write stores its inputs in fields and then runs run() on the
 * calling thread or on a new worker thread. run may first downsample by keeping one frame out of
 * every few, writes the chunks in file order, and reports each state change and any I/O error to
 * registered ActionListeners on the thread doing the writing. An instance holds the inputs of one
 * write at a time.
 */
package app.audio;

import app.license.UiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

public class WaveFileWriter implements Runnable {

  /**
   * State values are also sent as the id of each stateChanged event.
   */
  private static int STATE_IDLE = 0;
  private static int STATE_WRITING = 1;
  private static int STATE_DONE = 2;

  private String outputPath;
  private File outputFile;

  private DataOutputStream output = null;

  private AudioFormat format;
  private float sampleRate;
  private byte audioData[];

  /**
   * Four-byte chunk identifiers, written as raw ASCII bytes.
   */
  private byte RIFF_ID[] = {'R', 'I', 'F', 'F'};
  private byte WAVE_ID[] = {'W', 'A', 'V', 'E'};
  private byte FMT_ID[] = {'f', 'm', 't', ' '};
  private byte DATA_ID[] = {'d', 'a', 't', 'a'};

  private int state = STATE_IDLE;
  private Vector listeners = new Vector();
  private Thread worker;

  private void setState(int state) {
    this.state = state;
    fireStateChanged(state);
  }

  /**
   * Reverses the order of the bytes from UiUtils.encodeLong into a new array of byteCount bytes,
   * since every WAVE header field is little-endian.
   */
  private byte[] toLittleEndian(long value, int byteCount) {
    byte bigEndianBytes[] = UiUtils.encodeLong(value, byteCount);
    byte littleEndianBytes[] = new byte[ byteCount ];
    for (int i = 0; i < bigEndianBytes.length; i++) {
      littleEndianBytes[ bigEndianBytes.length - 1 - i ] = bigEndianBytes[i];
    }
    return littleEndianBytes;
  }

  private void writeRiffHeader(int dataLength) throws IOException {
    // The rest of the file after this field: "WAVE", the 24-byte fmt chunk and the 8-byte data
    // chunk header, then the data. For example, 1000 data bytes give 1036.
    int chunkSize = 36 + dataLength;
    output.write(RIFF_ID);
    output.write(toLittleEndian(chunkSize, 4) );
    output.write(WAVE_ID);
  }

  /**
   * Example: 44100 Hz, 2 channels, 16 bits give a block align of 4 bytes and 176400 bytes per
   * second.
   */
  private void writeFmtChunk() throws IOException  {
    int chunkSize = 16; //for PCM, no more to come
    int formatTag = 1; //PCM
    int channels = format.getChannels();
    int samplesPerSec = (int) format.getSampleRate();
    int bitsPerSample = format.getSampleSizeInBits();
    int blockAlign = (channels * bitsPerSample) / 8;
    int avgBytesPerSec = samplesPerSec * blockAlign;

    output.write(FMT_ID);
    output.write(toLittleEndian(chunkSize, 4) );
    output.write(toLittleEndian(formatTag, 2) );
    output.write(toLittleEndian(channels, 2) );
    output.write(toLittleEndian(samplesPerSec, 4) );
    output.write(toLittleEndian(avgBytesPerSec, 4) );
    output.write(toLittleEndian(blockAlign, 2) );
    output.write(toLittleEndian(bitsPerSample, 2) );
  }

  /**
   * Writes the identifier, the byte length and then the samples, in that order.
   */
  private void writeDataChunk(byte data[])
  throws IOException {
    //chunk size == data length
    int chunkSize = data.length;

    output.write(DATA_ID);
    output.write(toLittleEndian(chunkSize,4));
    output.write(data);
  }

  private void openOutput()
  throws IOException {
    outputFile = new File(outputPath);
    output = new DataOutputStream(
      new FileOutputStream(outputFile));
  }

  private void closeOutput()
  throws IOException {
    output.flush();
    output.close();
  }

  /**
   * Keeps one frame out of every (int)(source rate / target rate) frames. Example: 44100 down to
   * 22050 with 4-byte frames gives skipBytes 8, so 8000 bytes become 4000. A target of 0 or less,
   * or one above the source rate, leaves the data unchanged. A fractional ratio is truncated, so
   * 44100 to 16000 keeps every 2nd frame.
   */
  private void resample() {
    if (sampleRate > 0) {
      float ratio = format.getSampleRate() / sampleRate;
      int skipBytes = (int) ratio;

      if (skipBytes < 1) {
        return;
      }
      int frameSize = format.getFrameSize();
      skipBytes *= frameSize;
      byte[] newData = new byte[audioData.length/skipBytes*frameSize];
      int newBytePos = 0;
      int oldBytePos = 0;

      System.out.println("in convertData: data.length=" +audioData.length+" newData.length="+newData.length);

      while (newBytePos < newData.length) {
        for (int j = 0; j < frameSize; j++) {
          // Both checks keep the last partial frame from reading or writing past either array.
          if ((oldBytePos + j) < audioData.length) {
            if ((newBytePos + j) < newData.length) {
              newData[newBytePos + j] = audioData[oldBytePos + j];
            }
          }
        }
        oldBytePos += skipBytes;
        newBytePos += format.getFrameSize();
      }

      audioData = newData;
      float keptRate = format.getSampleRate() / (int) ratio;
      // The format is rebuilt with the rate of the kept frames as both sample and frame rate, so
      // the fmt chunk matches the data.
      format = new AudioFormat(format.getEncoding(), keptRate,
                 format.getSampleSizeInBits(),
                 format.getChannels(),
                 format.getFrameSize(),
                 keptRate,
                 format.isBigEndian());
    }
  }

  /**
   * Write audio data to waveform audio file.
   * The writing can be performed either synchronously, or asynchronously
   * in a worker thread.
   */
  public void write(byte audioData[], AudioFormat format, float sampleRate,
                    String outputPath, boolean synchronous) {
    this.format = format;
    this.outputPath = outputPath;
    this.audioData = audioData;
    this.sampleRate = sampleRate;
    if (synchronous) {
      run();
    }
    else {
      // Returns at once; listeners learn of completion through a stateChanged event carrying
      // STATE_DONE, or through an error event.
      worker = new Thread(this);
      worker.start();
    }
  }

  /**
   * Downsampling runs before the header, so the RIFF and data sizes use the new length. After an
   * IOException the stream is closed, listeners get an error event and the state stays at
   * STATE_WRITING.
   */
  public void run() {
    try {
      setState(STATE_WRITING);
      resample();
      openOutput();
      writeRiffHeader(audioData.length);
      writeFmtChunk();
      writeDataChunk(audioData);
      closeOutput();
      setState(STATE_DONE);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      if (output != null) {
        try {
          output.close();
        }
        catch (IOException closeError) {
        }
      }
      fireError();
    }
    worker = null;
  }

  public int getState() {
    return state;
  }

  private void fireError() {
    // Error events always carry id 0 and the command "error".
    ActionEvent event = new ActionEvent(this, 0, "error");
    for(int i=0; i < listeners.size(); i++) {
      ActionListener listener = (ActionListener)listeners.elementAt(i);
      listener.actionPerformed(event);
    }
  }

  private void fireStateChanged(int suiState) {
    ActionEvent event = new ActionEvent(this, suiState, "stateChanged");
    for(int i=0; i < listeners.size(); i++) {
      ActionListener listener = (ActionListener)listeners.elementAt(i);
      listener.actionPerformed(event);
    }
  }

  /**
   * Synchronized, but the fire methods read the listener list without this lock.
   */
  public synchronized void addActionListener(ActionListener l) {
    listeners.addElement(l);
  }

  public synchronized void removeActionListener(ActionListener l) {
    listeners.removeElement(l);
  }
}
