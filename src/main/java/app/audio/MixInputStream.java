/*
 * Sums several audio input streams of one format, sample by sample, and presents the result as an
 * AudioInputStream. The stream handed to the superclass is empty, so every read goes through the
 * overridden methods. These read from each source still in the list and remove a source once it
 * ends. mixFiles uses this class to write the mix of two files as a WAVE file in the first file's
 * format. close does nothing, so whoever opened the sources must close them, as mixFiles does in
 * its finally block.
 */
package app.audio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.tritonus.share.sampled.TConversionTool;

public class MixInputStream extends AudioInputStream
{
    
private List    streams;

public MixInputStream(AudioFormat format, Collection streams)
{
    // The empty backing stream and length -1 are never read from, since getFrameLength is computed
    // from the sources.
    super(new ByteArrayInputStream(new byte[0]), format, -1);
    // Copied so that ended sources can be removed without changing the caller's collection.
    this.streams = new ArrayList(streams);
}


/**
 * Errors are printed rather than thrown, and both inputs are closed in finally whether or not the
 * write succeeded. Frames of the second file are read using the first file's frame size.
 */
public static void mixFiles(String firstFilename, String secondFilename, String targetFilename)
{
    AudioInputStream inputStream = null;
    AudioInputStream inputStream2 = null;
    try
    {
        inputStream = AudioSystem.getAudioInputStream(new File(firstFilename));
        inputStream2 = AudioSystem.getAudioInputStream(new File(secondFilename));
        ArrayList streams = new ArrayList();
        streams.add(inputStream);
        streams.add(inputStream2);

        AudioFormat format = inputStream.getFormat();
          
        MixInputStream mixStream = new MixInputStream(format, streams);
        
        AudioSystem.write(mixStream, AudioFileFormat.Type.WAVE, new File(targetFilename));
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    finally
    {
        try
        {
            if (inputStream != null)
                inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            if (inputStream2 != null)
                inputStream2.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}   // mixFiles

/**
 * The mix lasts as long as its longest source, so lengths of 1000 and 1500 frames give 1500. Any
 * source of unknown length (-1) makes the total unknown.
 */
public long getFrameLength()
{
    long len = 0;
    for (Iterator it = streams.iterator(); it.hasNext();)
    {
        AudioInputStream stream = (AudioInputStream)it.next();
        long streamLen = stream.getFrameLength();
        if (streamLen == -1)
            return -1;
        len = Math.max(len, streamLen);
    }
    
    return len;
}


/**
 * Adds one byte from each live source and drops sources that have ended. The masked result wraps,
 * so bytes of 200 and 100 give 44.
 */
public int read() throws IOException
{
    int ret = 0;
    for (Iterator it = streams.iterator(); it.hasNext();)
    {
        AudioInputStream stream = (AudioInputStream)it.next();
        int tempInt = stream.read();
        if (tempInt == -1)
        {
            it.remove();
            continue;
        }
        ret += tempInt;
    }
    // Once every source has ended, the end of the stream is reported.
    if (streams.isEmpty())
        return -1;
    return ret & 0xFF;
}

/**
 * For each whole frame that fits in nLength, reads one frame from every source, decodes each
 * channel's sample to an int and sums it. The sums are then encoded into abData at nOffset.
 * nChannelLength is the number of bytes per channel sample: 16-bit stereo has a frame size of 4
 * and a sample length of 2.
 */
public int read(byte[] abData, int nOffset, int nLength) throws IOException
{
    int nChannels = getFormat().getChannels();
    int nFrameSize = getFormat().getFrameSize();
    int nChannelLength = nFrameSize
        / nChannels;
    boolean bBigEndian = getFormat().isBigEndian();
    Encoding encoding = getFormat().getEncoding();
    byte[] abFrame = new byte[nFrameSize];
    int[] anSummedChannelValues = new int[nChannels];
    // Only whole frames are mixed, so nLength 10 with frame size 4 mixes two frames.
    for (int nFrame = 0; nFrame + nFrameSize <= nLength; nFrame
        += nFrameSize) {
        for (int nChannel = 0; nChannel < nChannels; nChannel++)
            anSummedChannelValues[nChannel] = 0;
        for (Iterator it = streams.iterator(); it.hasNext();) {
            AudioInputStream stream = (AudioInputStream)it
                .next();
            int nBytesRead = stream.read(abFrame, 0, abFrame.length);
            if (nBytesRead == -1) {
                it.remove();
                continue;
            }
            for (int nChannel = 0; nChannel < nChannels; nChannel++) {
                int nValue = 0;
                int nOffInArray = nChannel * nChannelLength;
                // Encodings other than signed PCM, A-law and mu-law add 0 to the sum.
                if( encoding.equals( Encoding.PCM_SIGNED ) )
                {
                    switch (nChannelLength) 
                    {
                    case 4:
                        nValue = TConversionTool.bytesToInt32(
                            abFrame,
                            nOffInArray,
                            bBigEndian);
                        break;
                
                    case 3:
                        nValue = TConversionTool.bytesToInt24(
                            abFrame,
                            nOffInArray,
                            bBigEndian);
                        break;
                
                    case 2:
                        nValue = TConversionTool.bytesToInt16(
                            abFrame,
                            nOffInArray,
                            bBigEndian);
                        break;
                
                    case 1:
                        // A Java byte is signed, so an 8-bit sample is sign-extended as it is
                        // widened.
                        nValue = abFrame[nOffInArray];
                        break;
                    }
                }
                else if( encoding.equals( Encoding.ALAW) )
                {
                    // Companded samples are decoded to linear values before summing and encoded
                    // again on output.
                    nValue = TConversionTool.alaw2linear(abFrame[nOffInArray]);
                }
                else if( encoding.equals( Encoding.ULAW) )
                {
                    nValue = TConversionTool.ulaw2linear(abFrame[nOffInArray]);
                }
                    
                anSummedChannelValues[nChannel] += nValue;
            }
            
        }
        // Once every source has ended, the frames read so far are reported, or the end of the
        // stream when there were none.
        if (streams.isEmpty())
            return (nFrame == 0) ? -1 : nFrame;
        
        // Only the 16-bit case clamps the sum: 30000 plus 10000 is written as 32767. The other
        // widths write the sum as it stands.
        for (int nChannel = 0; nChannel < nChannels; nChannel++) {
            int nOffInArray = nFrame + nOffset + nChannel * nChannelLength;
            if( encoding.equals( Encoding.PCM_SIGNED ))
            {
            switch (nChannelLength) 
            {
            case 4:
                TConversionTool.intToBytes32(
                    anSummedChannelValues[nChannel],
                    abData,
                    nOffInArray,
                    bBigEndian);
                break;
            
            case 3:
                TConversionTool.intToBytes24(
                    anSummedChannelValues[nChannel],
                    abData,
                    nOffInArray,
                    bBigEndian);
                break;
            
            case 2:
                TConversionTool.intToBytes16(
                    Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, anSummedChannelValues[nChannel])),
                    abData,
                    nOffInArray,
                    bBigEndian);
                break;
            
            case 1:
                abData[nOffInArray] = (byte) anSummedChannelValues[nChannel];
                break;
            }
            }
        
            else if( encoding.equals( Encoding.ALAW) )
            {
                abData[nOffInArray] = TConversionTool.linear2alaw( (short) anSummedChannelValues[nChannel]);
            }
            else if( encoding.equals( Encoding.ULAW) )
            {
                abData[nOffInArray] = TConversionTool.linear2ulaw(  anSummedChannelValues[nChannel]);
            }
                
        }
        
    }
    // Reports the whole-frame part of nLength, for example 8 bytes when nLength is 10 and the
    // frame size is 4.
    return nLength - nLength % nFrameSize;
}


/**
 * Passes n to every source and reports n, whatever each source actually skipped.
 */
public long skip(long n) throws IOException
{
    for (Iterator it = streams.iterator(); it.hasNext();)
    {
        AudioInputStream stream = (AudioInputStream)it.next();
        stream.skip(n);
    }
    return n;
}


public int available() throws IOException
{
    // With no sources this starts and stays at 0; otherwise the first source's count replaces
    // MAX_VALUE.
    int ret = streams.isEmpty() ? 0 : Integer.MAX_VALUE;
    for (Iterator it = streams.iterator(); it.hasNext();)
    {
        AudioInputStream stream = (AudioInputStream)it.next();
        // The least that every source has available.
        ret = Math.min(ret, stream.available());
    }
    return ret;
}

/**
 * Leaves the sources open.
 */
public void close() throws IOException
{
    return;
}


public void mark(int readLimit)
{
    for (Iterator it = streams.iterator(); it.hasNext();)
    {
        AudioInputStream stream = (AudioInputStream)it.next();
        stream.mark(readLimit);
    }
    return;
}


public void reset() throws IOException
{
    for (Iterator it = streams.iterator(); it.hasNext();)
    {
        AudioInputStream stream = (AudioInputStream)it.next();
        stream.reset();
    }
}

/**
 * An empty list of sources gives true.
 */
public boolean markSupported()
{
    boolean ret = true;
    for (Iterator it = streams.iterator(); it.hasNext();)
    {
        AudioInputStream stream = (AudioInputStream)it.next();
        if (!stream.markSupported())
            return false;
    }
    return ret;
}

}   // MixInputStream
