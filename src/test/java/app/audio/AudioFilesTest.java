/*
 * Exercises the audio helpers end to end on tiny in-memory 16-bit clips. Samples are packed into
 * bytes by toBytes, wrapped as AudioInputStreams and written to files in a per-test temp folder.
 * They are then run through AudioBuffer, WaveFileWriter, MixInputStream or AudioFileDecoder, and
 * read back with readSamples or at raw header offsets. readSamples first asserts that the result
 * is 8000 Hz mono 16-bit signed little-endian, so every test that produces a file also checks its
 * output format. The mixing tests read MixInputStream directly to pin down its byte values, its
 * length and how it ends.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Test;

/**
 * The audio utilities as public calls: write a buffer to WAV, mix two WAV files, convert a file to
 * WAV, and the mixing stream's single-byte reads.
 */
public class AudioFilesTest
{
	/**
	 * 8000 Hz, 16-bit, one channel, signed, little-endian: each frame is 2 bytes and holds one
	 * sample, which stream() relies on when it passes the sample count as the frame length.
	 */
	private static final AudioFormat MONO_16_LE = new AudioFormat(8000f, 16, 1, true, false);

	private File dir;

	@Before
	public void setUp()
	throws IOException
	{
		// A fresh folder per test keeps fixed names such as out.wav and mix.wav from meeting files
		// of another test.
		dir = Files.createTempDirectory("audio").toFile();
		dir.deleteOnExit();
	}

	private static byte[] toBytes(short[] samples, boolean bigEndian)
	{
		byte[] data = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++)
		{
			// The cast keeps the low 8 bits and the shift brings the high 8 down; for 1000
			// (0x03E8) little-endian gives E8 03 and big-endian gives 03 E8.
			byte lo = (byte) samples[i];
			byte hi = (byte) (samples[i] >> 8);
			data[2 * i] = bigEndian ? hi : lo;
			data[2 * i + 1] = bigEndian ? lo : hi;
		}
		return data;
	}

	private static AudioInputStream stream(short[] samples, AudioFormat format)
	{
		// The length argument counts frames, so samples.length is the right count only for
		// one-channel 16-bit formats like those passed here.
		return new AudioInputStream(new ByteArrayInputStream(toBytes(samples, format.isBigEndian())),
			format, samples.length);
	}

	private File write(String name, short[] samples, AudioFormat format, AudioFileFormat.Type type)
	throws IOException
	{
		File file = new File(dir, name);
		AudioSystem.write(stream(samples, format), type, file);
		return file;
	}

	/** Reads a 16-bit little-endian mono file back as samples. */
	private static short[] readSamples(File file)
	throws Exception
	{
		AudioInputStream in = AudioSystem.getAudioInputStream(file);
		// The format's own text is the failure message, so a mismatch shows what was actually
		// written.
		assertTrue(in.getFormat().toString(), in.getFormat().matches(MONO_16_LE));
		byte[] data = in.readAllBytes();
		in.close();
		short[] samples = new short[data.length / 2];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
		return samples;
	}

	private static int littleEndianInt(byte[] b, int offset)
	{
		// Assembles a 32-bit value from four little-endian bytes, the byte order of WAV header
		// fields; each byte is masked so its top bit cannot sign-extend into the higher bytes.
		return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16
			| (b[offset + 3] & 0xFF) << 24;
	}

	@Test
	public void bufferWrittenAsWavReadsBack()
	throws Exception
	{
		short[] samples = { 0, 1000, -1000, 32767, -32768, 12345 };
		AudioBuffer buffer = new AudioBuffer(stream(samples, MONO_16_LE));
		File file = new File(dir, "out.wav");
		buffer.exportWav(file.getPath(), -1f, true);

		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
		// The RIFF size counts everything after its own field.
		assertEquals(bytes.length - 8, littleEndianInt(bytes, 4));
		assertEquals("WAVE", new String(bytes, 8, 4, "US-ASCII"));
		// In a plain PCM WAV with a 44-byte header, the data chunk's id sits at offset 36 and its
		// byte length at offset 40.
		assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
		// Six samples of 2 bytes each make 12 data bytes.
		assertEquals(samples.length * 2, littleEndianInt(bytes, 40));
		assertArrayEquals(samples, readSamples(file));
		// at half the rate every other frame stays: 3 frames of 2 bytes
		new WaveFileWriter().write(toBytes(samples, false), MONO_16_LE, 4000f, file.getPath(), true);
		// Three kept frames of 2 bytes make 6 data bytes, which equals samples.length only because
		// there happen to be six samples.
		assertEquals(samples.length, littleEndianInt(Files.readAllBytes(file.toPath()), 40));
	}

	@Test
	public void normalizeScalesToTheLouderNegativePeak()
	throws IOException
	{
		// The negative peak, 20000 in magnitude, is larger than the positive 10000, so it sets the
		// gain.
		AudioBuffer buffer = new AudioBuffer(stream(new short[] { -20000, 10000 }, MONO_16_LE));

		int peak = buffer.normalize();
		byte[] out = buffer.toByteArray();
		// -20000 is scaled to -32767, the largest magnitude that also fits as a positive 16-bit
		// value; the same gain takes 10000 to 16383.5, which reads back as 16384.
		assertEquals(-32767, (short) ((out[0] & 0xFF) | (out[1] << 8)));
		assertEquals(16384, (short) ((out[2] & 0xFF) | (out[3] << 8)));
		assertEquals(61, peak);
	}

	@Test(timeout = 10000)
	public void normalizeOf24BitStereoKeepsEveryFrameWhole()
	throws IOException
	{
		// 6-byte frames do not divide 4096, so packets must end on a frame boundary.
		AudioFormat format = new AudioFormat(8000f, 24, 2, true, false);
		// 2000 frames of 6 bytes make 12000 bytes, which is not a multiple of 4096.
		byte[] data = new byte[2000 * 6];
		for (int i = 0; i < data.length; i += 3)
			data[i + 2] = 0x10; // every sample is 0x100000
		// Each 3-byte little-endian sample is 00 00 10, the value 0x100000, in both channels.
		AudioBuffer buffer = new AudioBuffer(new AudioInputStream(new ByteArrayInputStream(data), format, 2000));

		// The timeout turns a packet loop that never reaches the end into a failure instead of a
		// hang.
		buffer.normalize();
		byte[] out = buffer.toByteArray();
		// The length check catches a frame that was dropped or split at a packet edge; the loop
		// then checks that every sample of both channels reaches 0x7FFFFF, the largest positive
		// 24-bit value.
		assertEquals(data.length, out.length);
		for (int i = 0; i < out.length; i += 3)
			assertEquals("sample at byte " + i, 0x7FFFFF,
				(out[i] & 0xFF) | (out[i + 1] & 0xFF) << 8 | (out[i + 2] & 0xFF) << 16);
	}

	@Test
	public void twoWavsMixToTheirSum()
	throws Exception
	{
		File first = write("a.wav", new short[] { 1000, -2000, 3000, 400 }, MONO_16_LE, AudioFileFormat.Type.WAVE);
		File second = write("b.wav", new short[] { 500, 500, -500, -4000 }, MONO_16_LE, AudioFileFormat.Type.WAVE);
		File target = new File(dir, "mix.wav");

		MixInputStream.mixFiles(first.getPath(), second.getPath(), target.getPath());

		// Samples are added pairwise: 1000+500, -2000+500, 3000-500 and 400-4000.
		assertArrayEquals(new short[] { 1500, -1500, 2500, -3600 }, readSamples(target));
	}

	@Test
	public void mixStreamReadsUnsignedBytesAndLeastAvailable()
	throws IOException
	{
		AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
		AudioInputStream high = new AudioInputStream(new ByteArrayInputStream(new byte[] { (byte) 0xC8, 1, 2, 3 }), format, 4);
		AudioInputStream low = new AudioInputStream(new ByteArrayInputStream(new byte[] { (byte) 0x37, 1 }), format, 2);
		MixInputStream mix = new MixInputStream(format, Arrays.asList(new AudioInputStream[] { high, low }));

		// available() reports the smaller of the two remaining lengths: 2 bytes from low rather
		// than 4 from high.
		assertEquals(2, mix.available());
		// 0xC8 + 0x37 = 0xFF, which must not read as the end of the stream.
		assertEquals(0xFF, mix.read());
		// Reading one mixed byte consumed one byte from each stream, which leaves low with 1.
		assertEquals(1, mix.available());
	}

	@Test(timeout = 10000)
	public void singleByteReadsOfTheMixEnd()
	throws IOException
	{
		AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
		AudioInputStream first = new AudioInputStream(new ByteArrayInputStream(new byte[] { 1, 2 }), format, 2);
		AudioInputStream second = new AudioInputStream(new ByteArrayInputStream(new byte[] { 3 }), format, 1);
		MixInputStream mix = new MixInputStream(format, Arrays.asList(new AudioInputStream[] { first, second }));

		// 1+3 from both streams, then 2 from the longer stream alone once the shorter has ended,
		// then -1 after both are done.
		assertEquals(4, mix.read());
		assertEquals(2, mix.read());
		assertEquals(-1, mix.read());
	}

	@Test(timeout = 10000)
	public void mixOfStreamsOfUnknownLengthEnds()
	throws IOException
	{
		AudioInputStream first = new AudioInputStream(new ByteArrayInputStream(toBytes(new short[] { 100, 200, 300 }, false)),
			MONO_16_LE, AudioSystem.NOT_SPECIFIED);
		AudioInputStream second = new AudioInputStream(new ByteArrayInputStream(toBytes(new short[] { 1, 2 }, false)),
			MONO_16_LE, AudioSystem.NOT_SPECIFIED);
		MixInputStream mix = new MixInputStream(MONO_16_LE, Arrays.asList(new AudioInputStream[] { first, second }));

		// With NOT_SPECIFIED lengths the mix can only find its end by reading; 100+1 and 200+2 are
		// summed, and 300 passes through alone from the longer stream.
		assertArrayEquals(toBytes(new short[] { 101, 202, 300 }, false), mix.readAllBytes());
	}

	@Test
	public void bigEndianFileConvertsToWav()
	throws Exception
	{
		short[] samples = { 7, -7, 20000, -20000 };
		// The source is an AIFF file written big-endian, so the conversion must swap the byte
		// order for readSamples' little-endian check to pass.
		File source = write("in.aiff", samples, new AudioFormat(8000f, 16, 1, true, true), AudioFileFormat.Type.AIFF);
		File target = new File(dir, "converted.wav");

		assertTrue(new AudioFileDecoder().convertFileToWav(source, target.getPath()));
		assertArrayEquals(samples, readSamples(target));
	}
}
