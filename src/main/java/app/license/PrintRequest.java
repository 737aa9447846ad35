/*
 * Describes one request on a Zipper source, built through four static factories that each fill a
 * different set of fields. The getters return what the factory stored, and fields a factory does
 * not set stay null or zero.
 */
package app.license;

import java.io.File;

public class PrintRequest
{
	public static int KIND_NEW	= 1;
	public static int KIND_BYTES = 2;


	private Zipper source = null;
	private int kind = 0;

	private File file = null;
	private int fromPage = 0;
	private int toPage 	= 0;

	private String text 	= null;
	private String [] items = null;

	public PrintRequest(Zipper src)
	{
		source = src;
	}

	public static PrintRequest createAll(Zipper src)
	{
		PrintRequest req = new PrintRequest(src);
		req.kind = KIND_NEW;
		return req;
	}

	public static PrintRequest createItems(Zipper src, String [] list)
	{
		PrintRequest req = new PrintRequest(src);
		req.kind = KIND_BYTES;
		req.items = list;
		return req;
	}

	/**
	 * Kind stays 0 here, matching neither constant; only the file and the page bounds are set.
	 */
	public static PrintRequest createRange(Zipper src, File file, int from, int to)
	{
		PrintRequest req = new PrintRequest(src);
		req.file 		= file;
		req.fromPage 	= from;
		req.toPage 		= to;
		return req;
	}

	/**
	 * Kind also stays 0 here, so text and range requests share kind 0 and differ only in which
	 * fields are set.
	 */
	public static PrintRequest createText(Zipper src, String bytes)
	{
		PrintRequest req = new PrintRequest(src);
		req.text 		= bytes;
		return req;
	}

	public int getToPage()
	{
		return toPage;
	}

	public int getFromPage()
	{
		return fromPage;
	}

	public File getFile()
	{
		return file;
	}

	public int getKind()
	{
		return kind;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Returns the array passed to createItems itself, so a caller's changes to it show up in this
	 * request.
	 */
	public String[] getItems()
	{
		return items;
	}

	public Zipper getSource()
	{
		return source;
	}
}
