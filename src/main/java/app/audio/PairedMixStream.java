/*
 * An AudioBuffer that mixes two other AudioBuffers, built from two input streams, with separate
 * percentage gains for the first (left) and second (right) source. The two-stream constructor
 * walks both sources in step and adds one 4096-byte packet of its own for each step. Each packet's
 * byte count is the larger of the pair. It then records each source's normalize result as its
 * delay and rewinds all three buffers. nextPacket fills its next own packet with the gain-scaled
 * sum of both sources' samples. resetRead and seekToFrame move all three buffers together so they
 * stay aligned.
 */
package app.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class PairedMixStream extends AudioBuffer
{

private AudioBuffer     first = null;
private AudioBuffer     second = null;
/**
 * At 50 percent each, two equal samples mix back to the same level: 20000 and 20000 give 20000.
 */
private int             leftGain = 50;
private int             rightGain = 50;
private int             leftDelay = 0;
private int             rightDelay = 0;

public PairedMixStream(AudioInputStream firstStream, AudioInputStream secondStream)
throws IOException
{
    super(firstStream.getFormat());
    
    first = new AudioBuffer(firstStream);
    second = new AudioBuffer(secondStream);

    Packet packet1, packet2;
    int byteCount;

    // The non-short-circuit | evaluates both hasNext calls. When one source has ended, its null
    // packet means the other's byte count is used.
    while (first.hasNext() | second.hasNext())
    {
        packet1 = first.nextPacket();
        packet2 = second.nextPacket();

        byteCount = 0;

        if (packet1 == null)
            byteCount = packet2.getByteCount();
        else
            if (packet2 == null)
                byteCount = packet1.getByteCount();
            else
                byteCount = Math.max(packet1.getByteCount(), packet2.getByteCount()); 

        // Packets of 4096 and 2048 bytes give a byte count of 4096.
        addPacket(new Packet(this, new byte[4096], byteCount));
    }

    leftDelay = first.normalize();
    rightDelay = second.normalize();

    // The loop above consumed every packet of all three buffers, so reading restarts from the
    // beginning.
    resetRead();
}


/**
 * With no sources, nextPacket returns this buffer's own packets unchanged.
 */
public PairedMixStream(AudioInputStream boardedStream)
throws IOException
{
    super(boardedStream);
}

/**
 * Integer arithmetic truncates: 1001 at 50 percent gives 500.
 */
private int scaleLeft(int value)
{
    return (value * leftGain) / 100;
}

private int scaleRight(int value)
{
    return (value * rightGain) / 100;
}

/**
 * Takes the format and frames per packet from the first packet, and for each channel writes the
 * scaled sum of the two sources' samples into mixPacket.
 */
private void mixChunks(Packet packet1, Packet packet2, Packet mixPacket)
{
    AudioFormat format = packet1.getFormat();
    int packetSize = packet1.getFramesPerPacket();
    int channelCount = format.getChannels();

    int[] channelData = new int[packetSize];
    
    for (int i = 0; i < channelCount; i++)
    {
        int[] samples1 = packet1.getChannelSamples(i);
        int[] samples2 = packet2.getChannelSamples(i);
    
        for (int j = 0; j < channelData.length; j++)
            channelData[j] = scaleLeft(samples1[j]) + scaleRight(samples2[j]);
            
        mixPacket.setChannelSamples(channelData, i);
    }
}


public void resetRead()
{
    super.resetRead();
    
    if (first != null)
        first.resetRead();
    if (second != null)
        second.resetRead();

}

public void seekToFrame(int frameIndex)
{
    super.seekToFrame(frameIndex);

    if (first != null)
        first.seekToFrame(frameIndex);
    if (second != null)
        second.seekToFrame(frameIndex);
}


public Packet nextPacket()
{
    Packet mixPacket, packet1, packet2;
    // Returns null once this buffer's own packets are used up, before either source is advanced.
    if ((mixPacket = super.nextPacket()) == null)
        return mixPacket;

    if ((first == null) && ( second == null))
        return mixPacket;

    packet1 = first.nextPacket();
    packet2 = second.nextPacket();

    // When only one source has a packet, that packet is returned as it is, without gain scaling.
    if (packet1 == null)
        return packet2;
    if (packet2 == null)
        return packet1;

    mixChunks(packet1, packet2, mixPacket);
    return mixPacket;
}


/**
 * Runs every packet through the mix once so each own packet holds mixed data, then rewinds.
 */
public void flush()
{
    resetRead();
    while (nextPacket() != null) {}
    resetRead();
}

public void setGain(int channelIndex, int gainValue)
{
    if (channelIndex == 1)
        leftGain = gainValue;
    else
        rightGain = gainValue;
}

public int getGain(int channelIndex)
{
    return ((channelIndex == 1) ? leftGain : rightGain);
}

public int getDelay(int channelIndex)
{
    return ((channelIndex == 1) ? leftDelay : rightDelay);
}

}   // class PairedMixStream
