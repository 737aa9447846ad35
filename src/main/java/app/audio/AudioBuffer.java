package app.audio;

import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.tritonus.share.sampled.TConversionTool;

/** Holds a contiguous, decoded buffer of an audio data stream
 * */
class AudioBuffer {
	/**
        PCM data packetizer segments buffer into 4k packets
    */
    public class Packet {
        /**
         * With the 4-byte frames AudioPlayer decodes to, one full packet holds 1024 frames.
         */
        static final int PACKET_SIZE = 4096; // 4k packets
        private AudioBuffer buffer;
        private byte[] data = new byte[PACKET_SIZE];
        private int frameCount = 0;
        private int byteCount = 0;
        private int startFrame = 0;

        public Packet(AudioBuffer audioBuffer, byte[] data, int bytesRead) {
            this.buffer = audioBuffer;
            // The caller's array is kept rather than copied. readStream() allocates a fresh array
            // for each packet so that packets never share data.
            this.data = data;
            this.byteCount = bytesRead;
            // A partial trailing frame is not counted. For example, 4094 bytes with 4-byte frames
            // gives 1023 frames, while byteCount stays 4094.
            this.frameCount = bytesRead / this.getFormat().getFrameSize();
        }
        
        /** Test for frameCount == 0 */
        public boolean isEmpty() {
            if (frameCount == 0) return true;
            return false;
        }

        public int getByteCount() {
            return byteCount;
        }

        public int getFrameCount() {
            return frameCount;
        }
        
        /** Helper to get buffer's audio format */
        public AudioFormat getFormat() {
        	return buffer.format;
        }

        public int getFramesPerPacket() {
            return buffer.framesPerPacket;
        }

        public byte[] getData() {
            return data;
        }

        /** Get the maximum amplitude of the fixed packet */
        public int maxSample() {
            // The peak is taken over sample magnitudes, so negative samples count as well.
            int maxSample = 0;
            for (int c = 0; c < buffer.format.getChannels(); c++) {
                int[] channelSamples = getChannelSamples(c);
                int maxChannelSample = 0;
                for (int i = 0; i < channelSamples.length; i++) {
                    maxChannelSample = Math.max(Math.abs(channelSamples[i]), maxChannelSample);
                }
                maxSample = Math.max(maxChannelSample, maxSample);
            }
            return maxSample;
        }

        /** Extract the int[] value samples from a given (channel) of data */
        public int[] getChannelSamples(int channel) {
            AudioFormat audioFormat = buffer.format;
            int framesPerPacket = buffer.framesPerPacket;
            int frameSize = audioFormat.getFrameSize();
            int bytesPerSample = frameSize / audioFormat.getChannels();
            // Always decodes framesPerPacket frames, even for a short final packet. Bytes past
            // byteCount there are the zero-filled tail of the array.
            int[] pcm = new int[framesPerPacket];
            for (int frame = 0; frame < framesPerPacket; frame++) {
                int sample;
                // Example: for 16-bit stereo, frame 10 on channel 1 starts at byte 10*4 + 2*1 =
                // 42.
                int i = (frame * frameSize) + (bytesPerSample * channel);
                if (audioFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
                    switch (bytesPerSample) {
                        case 1:
                            sample = data[i];
                            break;
                        case 2:
                            sample = TConversionTool.bytesToInt16(data, i, audioFormat.isBigEndian());
                            break;
                        case 3:
                            sample = TConversionTool.bytesToInt24(data, i, audioFormat.isBigEndian());
                            break;
                        case 4:
                            sample = TConversionTool.bytesToInt32(data, i, audioFormat.isBigEndian());
                            break;
                        // Sample widths other than 1 to 4 bytes decode as 0.
                        default:
                            sample = 0;
                            break;
                    }
                } else if (audioFormat.getEncoding().equals(AudioFormat.Encoding.ALAW)) {
                    // A-law and mu-law are read as one byte per sample.
                    sample = TConversionTool.alaw2linear(data[i]);
                } else if (audioFormat.getEncoding().equals(AudioFormat.Encoding.ULAW)) {
                    sample = TConversionTool.ulaw2linear(data[i]);
                } else { // Unrecongized encoding
                    sample = 0;
                }
                pcm[frame] = sample;
            }  // for each frame
            return pcm;
        } // getChannelSamples

        /** Insert the int[] samples into a channel at the approriate byte location */
        public void setChannelSamples(int[] samples, int channel) {
            int framesPerPacket = buffer.framesPerPacket;
            AudioFormat audioFormat = buffer.format;
            int frameSize = audioFormat.getFrameSize();
            int bytesPerSample = frameSize / audioFormat.getChannels();
            for (int frame = 0; frame < framesPerPacket; frame++) {
                int i = (frame * frameSize) + (bytesPerSample * channel);
                if (audioFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
                    switch (bytesPerSample) {
                        case 1:
                            // Keeps only the low 8 bits of the sample.
                            data[i] = (byte) samples[frame];
                            break;
                        case 2:
                            TConversionTool.intToBytes16(samples[frame], data, i, audioFormat.isBigEndian());
                            break;
                        case 3:
                            TConversionTool.intToBytes24(samples[frame], data, i, audioFormat.isBigEndian());
                            break;
                        case 4:
                            TConversionTool.intToBytes32(samples[frame], data, i, audioFormat.isBigEndian());
                            break;
                    }
                } else if (audioFormat.getEncoding().equals(AudioFormat.Encoding.ALAW)) {
                    data[i] = TConversionTool.linear2alaw((short) samples[frame]);
                } else if (audioFormat.getEncoding().equals(AudioFormat.Encoding.ULAW)) {
                    data[i] = TConversionTool.linear2ulaw(samples[frame]);
                }
            }
        } // setChannelSamples
    } // class Packet

    private AudioFormat format;
    private Vector packets = new Vector();
    private int framesPerPacket;
    private int totalFrames = 0;
    private int totalBytes = 0;
    private float totalSeconds = 0;
    private long totalMillis = 0;
    private int readIndex = 0;
    // Flag that gets set to false when packetizing violates the fixed lenght contration
    private boolean fixedLengthPackets = true;


    public AudioBuffer(AudioFormat audioFormat) throws IOException {
        format = audioFormat;
        // Example: 4096 / 4-byte frames gives 1024 frames per packet.
        framesPerPacket = Packet.PACKET_SIZE / audioFormat.getFrameSize();
    }

    public AudioBuffer(AudioInputStream audioInputStream) throws IOException {
        this(audioInputStream.getFormat());
        readStream(audioInputStream);
    }

    /** Read in from a decoded steam source */
    private void readStream(AudioInputStream audioInputStream) throws IOException {
            // how many bytes to read at a time
            int bytesRead = 0;
            // reset audio package buffer and global totals
            totalBytes = 0;
            totalFrames = 0;
            packets.clear();
            // The outer loop ends once the stream reports -1.
            while (bytesRead != -1) {
                byte[] data = new byte[framesPerPacket * format.getFrameSize()];
                    // Update buffer as stream is read
                    int ofs = 0;
                    int len = data.length;
                    int totalBytesRead = 0;
                    boolean done = false;
                    // read() may return fewer bytes than asked for, so each packet is filled
                    // completely. Only the packet reached at end of stream can be short.
                    while (!done) {
                        bytesRead = audioInputStream.read(data, ofs, len);
                        if (bytesRead > 0) {
                            totalBytesRead += bytesRead;
                            ofs += bytesRead; //Increase the offset position to add the new read data
                            len = data.length - ofs; //Decrease the remaining data length to read this buffer fully
                        }

                        done = (bytesRead == -1) || (totalBytesRead == data.length);
                    }

                // if we read a package, create and add it
                if (totalBytesRead > 0) {
                    Packet packet = new Packet(this, data, totalBytesRead);
                    addPacket(packet);
                }
            }

            // Every packet except the last is full, so frame / framesPerPacket still finds the
            // right packet. This resets the flag that a short last packet cleared.
            fixedLengthPackets = true;
        }

    /** Fast access method for audio packets */
    private Packet packetAt(int index){
        // Returns null for any index outside the list.
        if ((index < 0) | (index >= packets.size())) return null;
        return (Packet) packets.elementAt(index);
    }

    /** Adds an audio data packet, setting its position */
    void addPacket(Packet p) {
        // first set start frame, if list not empty
        if (!packets.isEmpty()) {
            // Start frames chain on from the previous packet. For example, 1024-frame packets
            // start at 0, 1024 and 2048.
            Packet last = (Packet)packets.lastElement();
            // then set position
            p .startFrame = last.startFrame + last.frameCount;
        }
        packets.add(p);
        // maintain totals
        totalBytes += p.byteCount;
        totalFrames += p.frameCount;
        // Totals are recomputed on every add. For example, 441000 frames at 44100 Hz give 10.0 s
        // and 10000 ms.
        totalSeconds = totalFrames / format.getFrameRate();
        totalMillis = Math.round(totalSeconds * 1000);

        // check sized
        if (p.byteCount != Packet.PACKET_SIZE) fixedLengthPackets = false;
    }

    /**
     * Set the data read location to zero
     */
    public void resetRead() {
        readIndex = 0;
    }

    public boolean isEmpty() {
        // Empty means either no packets, or a first packet holding no whole frame.
        return packets.isEmpty() ? true : packetAt(0).isEmpty();
    }

    public int getCurrentFrame() {
        // Past the last packet this reports frame 0, so the time also reads 0.
        Packet packet = packetAt(readIndex);
        if (packet == null) {
            return 0;
        } else {
            return packet.startFrame;
        }
    }

    public long getCurrentTime() {
        // Example: frame 22050 at 44100 Hz gives 500 ms.
        return Math.round(getCurrentFrame() / format.getFrameRate() * 1000);
    }

    /** Point the reader to a frame location in time */
    public void seekToFrame(int frame) {
        // Fixed case: frame 3000 with 1024 frames per packet selects packet 2, which starts at
        // 2048. A frame past the end leaves hasNext() false.
        if (!fixedLengthPackets) { // variable packet bins
            for (int i = 0; i < packets.size(); i++) {
                // Variable case: picks the first packet starting at or after the frame. A frame
                // beyond every start selects the last packet.
                if (packetAt(i).startFrame >= frame) {
                    this.readIndex = i;
                    return;
                }
            }
            this.readIndex = packets.size() - 1; // last index so far
            return;
        }

        // fixed int div will locate packet or close enough
       readIndex = frame / framesPerPacket;
    }

    /** Breakout method for reading the next audio bin */
    public Packet nextPacket() {
        if (!hasNext()) return null;

        Packet data = packetAt(readIndex);
        readIndex++;
        return data;
    }

    /** Line has more data available */
    public boolean hasNext() {
        if (readIndex < packets.size()) return true;
        return false;
    }

    /** Return the number of data bytes */
    public int getTotalBytes() {
        return totalBytes;
    }

    /** Return the total line time in seconds */
    public float getTotalSeconds() {
        return totalSeconds;
    }

    public float getTotalMillis() {
        return totalMillis;
    }

    /** Return the total audio frame count, (typically mono or stereo) */
    public int getTotalFrames() {
        return totalFrames;
    }

    /** Top amplitude value in wave file */
    public int maxAmplitude() {
        int max = 0;
        for (int i = 0; i < packets.size(); i++) {
            max = Math.max(packetAt(i).maxSample(), max);
        }
        return max;
    }

    /** Transform the amplitude of the buffer data to fit inside the max allowed amount
     *  returns the previous peak as a percentage of the maximum level */
    public int normalize() {
        // Interage through the packets
        int maxSample = maxAmplitude();

        // Normalize to the audio format.
        int samplingBits = format.getFrameSize() / format.getChannels();
        // samplingBits holds bytes per sample. For example, 2 bytes give a ceiling of 32767.
        int maxLevel = 0;
        switch (samplingBits) {
            case 1:
                maxLevel = Byte.MAX_VALUE;
                break;
            case 2:
                maxLevel = Short.MAX_VALUE;
                break;
            case 3:
                maxLevel = Integer.MAX_VALUE >> 8;
                break;
            case 4:
                maxLevel = Integer.MAX_VALUE;
                break;
        }

        // Example: a 16-bit peak of 16384 gives a scale of about 2.0. All channels of every packet
        // are rewritten in place.
        float scaleFactor = maxLevel / (float) maxSample;
        if (scaleFactor != 1.0f) {
            for (int c = 0; c < format.getChannels(); c++) {
                for (int p = 0; p < packets.size(); p++) {
                    Packet packet = packetAt(p);
                    int[] samples = packet.getChannelSamples(c);
                    for (int i = 0; i < samples.length; i++) {
                        samples[i] = Math.round(samples[i] * scaleFactor);
                    }
                    packet.setChannelSamples(samples, c);
                }
            }
        }
        // Example: a peak of 16384 against 32767 returns 50.
        return (int) ((100L * maxSample) / maxLevel);
    }

    /** Return all buffer bytes as a straight byte array */
    public byte[] toByteArray() {
        // Only byteCount bytes are copied from each packet, so the zero tail of a short last
        // packet is left out.
        byte[] data = new byte[totalBytes];
        int i = 0;
        for (int p = 0; p < packets.size(); p++) {
            Packet packet = packetAt(p);
            int length = packet.byteCount;
            System.arraycopy(packet.data, 0, data, i, length);
            i += length;
        }
        return data;
    }

    /** Write the buffer to a file, downsampled to sampleRate when that is above 0 */
    public void exportWav(String path, float sampleRate, boolean synchronous) {
        WaveFileWriter writer = new WaveFileWriter();
        writer.write(toByteArray(), format, sampleRate, path, synchronous);
    }

    public void printStats() {
        System.out.println(this);
        System.out.println("   Total Packets: " + packets.size());
        System.out.println("   Total Frames: " + totalFrames);
        System.out.println("   Total Time: " + totalSeconds + " sec.");
        System.out.println("   Fixed length packets: " + fixedLengthPackets);
    }
}
