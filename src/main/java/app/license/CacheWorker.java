/*
 * Downloads one URL into the cache on a background thread. For a cached page with an "htm"
 * extension it also fetches each image named in the page's img tags, through child workers that
 * share the same SourceTable. start and its variants launch only from the initial or finished
 * state. run connects, deletes the cached copy of a link reported missing, skips the download when
 * the stored date is not older than the server's and the file exists, and otherwise copies the
 * stream into the cache file. Every path through run ends in finish, which closes the streams,
 * marks the URL tracked, and then either spawns image workers or reaches CODE_6 and signals the
 * queue.
 */
package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Thread implementation for retrieving a single parent URL and
 * optionally for retrieving embedded images on that parent
 * and handling notification on important state changes in those URLs.
 *
 * Also handles detecting whether URL has existed on server since last retrieval.
 */
public class CacheWorker implements Runnable
{
private CacheManager cacheManager;

/**
 * Starts at CODE_0; start launches only from CODE_0 or CODE_6.
 */
private int state = OptionValue.CODE_0;
private SourceTable queue = null;
private Thread thread = null;
private URL url = null;
private URL cacheUrl = null;
private InputStream input = null;
/**
 * Taken from URLConnection.getContentLength, which is -1 when the server sends no length.
 */
private int contentLength;
/**
 * Taken from URLConnection.getLastModified, which is 0 when the header is absent.
 */
private long lastModified;
private boolean saveToCache = true;
private FileOutputStream output = null;
private EventAdapter listener = null;
private float progress = 0f;
/**
 * Setting this ends the download loop; finish clears it, and stop waits for that.
 */
private boolean stopRequested = false;
private int bytesRead;
private boolean notifyOnDone = true;
/**
 * Starts from the manager's notifyEnabled; when true, a link reported missing online has its
 * cached file deleted.
 */
private boolean prefetchEnabled = true;
/**
 * Last error code passed to reportError; launch resets it to -1.
 */
private int status = -1;

public CacheWorker(CacheManager manager, boolean saveToCache, SourceTable queue)
  {
  this.cacheManager = manager;
  this.saveToCache = saveToCache;
  this.queue = queue;
  this.prefetchEnabled = manager.notifyEnabled;
  queue.register(this);
  }

public CacheWorker(CacheManager manager, URL url, boolean saveToCache, SourceTable queue)
  {
  this(manager, saveToCache, queue);
  setUrl(url);
  }

/**
 * Stores the state and also queues a notice; fetchEmbeddedImages assigns state directly when no
 * notice is wanted.
 */
private synchronized void setState(int state)
  {
  this.state = state;
  reportState(state);
  }

private synchronized void closeInput()
  {
  if (input == null)
    return;

  try { input.close(); }
  catch (IOException e) { }
  finally { input = null; }
  }

/**
 * The target path is checked against the cache root first. A path that resolves outside the root
 * raises IOException and is reported like any other failure, as ROLE_1, with false returned.
 */
private synchronized boolean openCacheFile()
  {
  try
    {
    File file = new File(cacheManager.getLocalPath(url));
    if (!isInsideCache(file))
      throw new IOException("Path outside cache directory");
    file.getParentFile().mkdirs();
    output = new FileOutputStream(file);
    return true;
    }
  catch (Exception e)
    {
    reportError(OptionValue.ROLE_1, "Unable to open cached file:\n"
        +"   "+cacheManager.getLocalPath(url));
    return false;
    }
  }

private boolean isInsideCache(File file)
  {
  try
    {
    // Canonical paths resolve ".." and links before the comparison; the appended separator stops a
    // sibling such as "cache2" from matching the root "cache".
    String root = new File(cacheManager.getCacheName()).getCanonicalPath();
    if (!root.endsWith(File.separator))
      root += File.separator;
    return file.getCanonicalPath().startsWith(root);
    }
  catch (IOException e)
    {
    // A path that cannot be resolved counts as outside the cache.
    return false;
    }
  }

private synchronized void closeCacheFile()
  {
  if (output == null)
    return;

  try { output.close(); }
  catch (IOException e) { }
  finally { output = null; }
  }

/**
 * Example: with no stored date getModified gives -1, which is below any server date of 0 or more,
 * so the file is fetched again. A stored date equal to the server's counts as current only if the
 * file still exists.
 */
private boolean isCacheCurrent()
  {
  // has not been marked as downloaded, so is not yet current
  if (cacheManager.getModified(url) < this.lastModified)
    return false;

  return cacheManager.existsInCache(url);
  }

private synchronized void fetchEmbeddedImages()
  {
  if (!saveToCache)
    return;

  try
    {
    // Assigned without setState, so no notice goes out here; the finished notice comes later, from
    // the empty case below or from ChainedListener.
    state = OptionValue.CODE_6;
    // Reads the page from its local cached copy, not from the network.
    String pageText = readPageText();
    URL[] imageUrls = parseImageUrls(pageText);

    CacheWorker[] workers = new CacheWorker[imageUrls.length];
    for (int i=0; i<imageUrls.length; i++)
      {
      // Children are new workers in state CODE_0, so start launches them, and they share this
      // worker's queue.
      CacheWorker cw = new CacheWorker(cacheManager, imageUrls[i], saveToCache, this.queue);
      // Children do not signal the queue themselves; the parent does it through ChainedListener.
      cw.setNotifyOnDone(false);
      cw.setListener(new ChainedListener());
      workers[i] = cw;
      }

    for (int i=0; i<workers.length; i++)
      workers[i].start();

    // with no images to fetch, notify done right away
    if (workers.length == 0)
      {
      setState(OptionValue.CODE_6);
      if (notifyOnDone)
        notifyDone();
      }
    }
  catch (IOException e)
    {
    e.printStackTrace();
    }
  }

/**
 * Runs on the Swing event thread when a child's state notice arrives. The parent finishes and
 * signals the queue only when that notice is CODE_6 and queue.isIdle returns true.
 */
private class ChainedListener extends EventAdapter
  {
  public void onNoticeChanged(OptionValue not)
    {
    if (not.matchesInt(OptionValue.CODE_6) && queue.isIdle())
      {
      setState(OptionValue.CODE_6);
      if (notifyOnDone)
        notifyDone();
      }
    }
  }

private synchronized void download()
  {
  setState(OptionValue.CODE_3); // downloading

  // Copies the stream in 16 KB reads.
  byte [] buf = new byte[16384];
  int len;
  bytesRead = 0;
  progress = 0f;
  try
    {
    // thread becomes null at end of stream. If stop ends the loop early, no date is stored, so the
    // partial file is not taken as current on the next run.
    while ( (thread != null) && !stopRequested)
      {
      len = input.read(buf, 0, buf.length);
      if (len == -1)
        {
        thread = null;
        // An empty response stores no date and never reaches CODE_4.
        if (bytesRead > 0)
          {
          cacheManager.setModified(url, lastModified);
          setState(OptionValue.CODE_4); // done
          }
        }
      else
        {
        output.write(buf, 0, len);
        bytesRead += len;
        // Percentage of contentLength: 16384 of 32768 bytes gives 50.0.
        progress = (100f * bytesRead) / (float)contentLength;
        reportProgress();
        }

      // simulateSlow adds a 200 ms pause after every read.
      if (cacheManager.simulateSlow)
        {
        try { Thread.sleep(200); }
        catch (Exception e) {}
        System.out.println("----> Slow connection test enabled: " + bytesRead + " bytes");
        }

      }

    if (cacheManager.logEnabled)
      System.out.println("URLCacheWorker: "+url.getPath()+" downloaded.");

    // finish runs both on success and after any exception, so the streams are always closed.
    finish();
    }
  catch (Exception e)
    {
    e.printStackTrace();
    reportError(OptionValue.ROLE_3, e.getMessage());
    finish();
    }
  }

public void run()
  {
  // A URL that the manager already tracks and whose file exists is not checked online again.
  if (cacheManager.isTracked(url) && isCached())
    {
    finish();
    return;
    }

  // connect reports its own error before returning false.
  if (!connect())
    {
    // drop the cached copy of a link that is no longer online
    if (prefetchEnabled && status == OptionValue.ROLE_4)
      {
      // The cache URL is the file URL built in setUrl, so its path is the local cached file;
      // isInsideCache limits the delete to the cache root.
      File file = new File(this.getCacheUrl().getPath());
      if (file.exists() && file.isFile() && isInsideCache(file))
        {
        file.delete();
        if (cacheManager.logEnabled)
          System.out.println("URLCacheWorker: "+url.getFile()
              +" not online and deleted from cache.");
        }
      }
    finish();
    return;
    }

  if (isCacheCurrent())
    {
    setState(OptionValue.CODE_5); // using already current cache
    if (cacheManager.logEnabled)
      System.out.println("URLCacheWorker: "+url.getFile()+" found in cache.");
    finish();
    }
  else if (!saveToCache)
    {
    finish();
    }
  else if (!openCacheFile())
    {
    finish();
    return;
    }
  else
    download();
  }

private synchronized void finish()
  {
  // Setting this before closing keeps the download loop from continuing; it is cleared again at
  // the end.
  stopRequested  = true;
  closeInput();
  closeCacheFile();

  // Marking the URL tracked makes a later request through this manager skip the network while its
  // file exists.
  cacheManager.markTracked(url);

  // Only a page that exists in the cache and has an "htm" extension spawns image workers; that
  // page reaches CODE_6 later.
  if (isCached() && isHtml())
    fetchEmbeddedImages();
  else
    {
    setState(OptionValue.CODE_6);
    if (notifyOnDone)
      notifyDone();
    }

  thread = null;
  // Clearing this last releases the polling loop in stop.
  stopRequested = false;
  }

// collects the src URLs of the <img ...> tags in the content
private synchronized URL[] parseImageUrls(String content)
  {
  Vector vec = new Vector();
  int pos0, pos1, pos;
  pos = content.indexOf("<img ");
  try
    {
    while (pos != -1)
      {
      // Adding 6 moves past the five characters of " src=" and the one delimiter after them, and
      // pos1 is the next delimiter. Example: if " src=" starts at 4, pos0 is 10.
      pos0 = content.indexOf(" src=", pos) + 6; // 6 = size of attribute tag
      pos1 = content.indexOf((char)34, pos0);
      String imageUrl = content.substring(pos0, pos1);
      // Relative src values are resolved against the page URL.
      vec.add(new URL(url, imageUrl));
      pos = content.indexOf("<img ", pos1);
      }
    }
  catch (Exception e)
    {
    // Any exception, such as a malformed URL, ends the scan; the URLs gathered before it are still
    // returned.
    e.printStackTrace();
    }

  URL[] result = new URL[vec.size()];
  vec.copyInto(result);
  return result;
  }

/**
 * Reads in 4 KB chunks until read returns 0 or -1 and decodes the bytes with the platform default
 * charset.
 */
private synchronized String readPageText() throws IOException
  {
  URL url2 = getCacheUrl();
  URLConnection con = url2.openConnection();
  InputStream in = con.getInputStream();
  byte[] buf = new byte[4096];
  int len = in.read(buf);
  String content = "";
  while (len > 0)
    {
    content += new String(buf, 0, len);
    len = in.read(buf);
    }
  return content;
  }

/**
 * The OptionValue is built now. A one-shot 1 ms Swing Timer delivers it on the event dispatch thread,
 * first to this worker's listener, then to the manager's listeners. reportState and reportProgress
 * work the same way.
 */
synchronized void reportError(int status, String message)
  {
  // Stored at once, so getStatus and hasStatus see the code before listeners receive the notice.
  this.status = status;
  final OptionValue not = OptionValue.ofStringAndInt(this, status, message);
  Timer timer = new Timer(1, new ActionListener()
    {
    public void actionPerformed(ActionEvent arg0)
      {
      if (listener != null)
        listener.onNoticeShown(not);
      cacheManager.dispatchFailure(not);
      }
    });
  timer.setRepeats(false);
  timer.start();
  }

synchronized void reportState(int stateNum)
  {
  final OptionValue not = OptionValue.ofInt(this, stateNum);
  Timer timer = new Timer(1, new ActionListener()
    {
    public void actionPerformed(ActionEvent arg0)
      {
      if (listener != null)
        listener.onNoticeChanged(not);
      cacheManager.dispatchState(not);
      }
    });
  timer.setRepeats(false);
  timer.start();
  }

synchronized void reportProgress()
  {
  final OptionValue not = OptionValue.ofNone(this);
  Timer timer = new Timer(1, new ActionListener()
    {
    public void actionPerformed(ActionEvent arg0)
      {
      if (listener != null)
        listener.onNoticeRemoved(not);
      cacheManager.dispatchProgress(not);
      }
    });
  timer.setRepeats(false);
  timer.start();
  }

/**
 * Blocks the caller, polling every 10 ms until finish clears stopRequested; returns at once when
 * no thread is running or a stop is already pending.
 */
public void stop()
  {
  if (thread == null | stopRequested)
    return;

  stopRequested = true;
  int count = 0;
  while (stopRequested)
    {
    try { Thread.sleep(10); }
    catch (Exception e)
      {
      count++;
      if (count > 100)
        System.out.println("STUCK IN URLCACHEWORKER");
      }
    }
  }

private synchronized void launch()
  {
  // Clears the previous error code, so hasStatus reflects only this run.
  status = -1;
  setState(OptionValue.CODE_1); // starting

  // In offline mode the worker goes straight to CODE_6, with no thread, no finish and no signal to
  // the queue.
  if (cacheManager.isOffline())
    {
    setState(OptionValue.CODE_6);
    return;
    }

  thread = new Thread(this);
  thread.setName("URLCacheWorker");
  thread.start();
  }

/*******  public access start methods  *********/

public synchronized void start()
  {
  // Ignored while a run is in progress, meaning any state other than CODE_0 or CODE_6.
  if (!hasState(OptionValue.CODE_0) && !hasState(OptionValue.CODE_6))
    {
    return;
    }

  launch();
  }

public synchronized void startWithListener(
     EventAdapter listener)
  {
  if (!hasState(OptionValue.CODE_0) && !hasState(OptionValue.CODE_6))
    {
    return;
    }

  setListener(listener);
  launch();
  }

public synchronized void startWithListenerFor(
     EventAdapter listener,
     URL url)
  {
  if (!hasState(OptionValue.CODE_0) && !hasState(OptionValue.CODE_6))
    {
    return;
    }

  setListener(listener);
  setUrl(url);
  launch();
  }

synchronized boolean connect()
  {
  setState(OptionValue.CODE_2); // connecting
  try
    {
    // The first connection supplies the length and the date; openStream then opens the stream that
    // download reads.
    URLConnection con = url.openConnection();
    contentLength = con.getContentLength();
    lastModified = con.getLastModified();
    input = url.openStream();
    return true;
    }
  catch (IOException e)
    {
    System.out.println("URLCacheWorker connection failed on "
        +url.toExternalForm()+" ("+e.getMessage()+")");
    try
      {
      // Order matters: FileNotFoundException is itself an IOException, so it is tested before the
      // general case. Host-lookup and socket failures both map to ROLE_5, a missing resource to
      // ROLE_4 (which run uses to delete the cached copy), and other I/O errors to ROLE_2.
      if ( Class.forName("java.net.UnknownHostException").isInstance(e))
        reportError(OptionValue.ROLE_5, "Unable to connect to: " + url.getHost()+".");
      else if ( Class.forName("java.net.SocketException").isInstance(e))
        reportError(OptionValue.ROLE_5, "Unable to connect to: " + url.getHost()+".");
      else if (Class.forName("java.io.FileNotFoundException").isInstance(e))
        reportError(OptionValue.ROLE_4, "Unable to find this link online:\n"
            +"    "+url.toExternalForm());
      else if (Class.forName("java.io.IOException").isInstance(e))
        reportError(OptionValue.ROLE_2, "Error: "+e.getMessage());
      else
        reportError(OptionValue.ROLE_6, "Error: "+e.getMessage());
      }
    catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
    return false;
    }
  }

public int getState() { return state; }

public boolean hasState(int stateNumber)
  {
  if (this.state == stateNumber)
    return true;
  return false;
  }

public void setUrl(URL url)
  {
  this.url = url;
  // cacheUrl is recomputed for each URL and is null when url is null.
  this.cacheUrl = cacheManager.toFileUrl(url);
  }

public URL getUrl() { return url; }

public URL getCacheUrl() { return cacheUrl; }

public SourceTable getQueue() { return queue; }

public synchronized void notifyDone()
  {
  // Reached from finish, or from ChainedListener after image workers finish.
  queue.done();
  }

void setListener(EventAdapter listener)
  {
  this.listener = listener;
  }

public boolean hasStatus(int stat)
  {
  if (status == stat)
    return true;
  return false;
  }

public void setPrefetch(boolean enable)
  {
  prefetchEnabled = enable;
  }

public boolean belongsTo(SourceTable queue)
  {
  if (this.queue == queue)
    return true;
  return false;
  }

public URL toCacheUrl(URL url)
  {
  return cacheManager.toFileUrl(url);
  }

public CacheManager getManager()
  {
  return cacheManager;
  }

boolean isCached()
  {
  return cacheManager.existsInCache(url);
  }

int getContentLength()
  {
  return contentLength;
  }

boolean isHtml()
  {
  return FileUtil.hasExtension(url.getPath(), "htm");
  }

int getBytesRead()
  {
  return bytesRead;
  }

public CacheWorker copy()
  {
  // The copy shares the manager, saveToCache and the queue, but has no URL and starts at CODE_0;
  // its constructor registers it with the queue.
  return new CacheWorker(cacheManager, saveToCache, queue);
  }

public float getProgress() { return progress; }

public void setNotifyOnDone(boolean doNotify)
  {
  notifyOnDone = doNotify;
  }

public void reset()
  {
  // Waits for any running thread to stop, then sets CODE_0 directly, without sending a notice.
  stop();
  this.state = OptionValue.CODE_0;
  }

public int getStatus()
  {
  return status;
  }
}
