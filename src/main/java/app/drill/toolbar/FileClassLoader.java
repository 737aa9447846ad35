package app.drill.toolbar;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Classloader to read class files from a given directory.
 */
public class FileClassLoader extends ClassLoader
{
	private String directory;

	/**
	 * Create a file-based classloader
	 *
	 * @param directory Directory to read files from
	 */
	public FileClassLoader(String directory)
	{
		this.directory = directory;
	}

	/**
	 * Load a class from a file.
	 */
	protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		Class c = null;

		// Already loaded
		c = findLoadedClass(name);

		// Try CLASSPATH
		if (c == null)
			try
			{
				// A class of the same name on the class path wins over the file in the directory.
				// Any failure here only means the file is tried next.
				c = findSystemClass(name);
			}
			catch (Exception ex)
			{
			}
		// Load from directory

		if (c == null)
		{
			// For example, "a.b.C" is read from a/b/C.class under the directory, using the
			// platform separator.
			String filename = name.replace('.', File.separatorChar) + ".class";
			try
			{
				byte[] b = readClassBytes(filename);
				// A null name lets the name be taken from the class bytes.
				c = defineClass(null, b, 0, b.length);
				if (c == null)
					throw new ClassFormatError("Error reading file: " + filename);
			}
			catch (IOException e)
			{
				throw new ClassNotFoundException("Error reading file: " + filename);
			}
		}
		if (resolve)
			resolveClass(c);
		return c;
	}

	/**
	 * Read class data from file
	 */
	private byte[] readClassBytes(String filename) throws IOException
	{
		File file = new File(directory, filename);
		// The buffer is sized from the file length. readFully fails with EOFException if fewer
		// bytes can be read.
		byte[] buf = new byte[(int) (file.length())];
		FileInputStream fis = new FileInputStream(file);
		DataInputStream dis = new DataInputStream(fis);
		try
		{
			dis.readFully(buf);
		}
		finally
		{
			dis.close();
		}
		return buf;
	}
}
