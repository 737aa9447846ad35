/*
 * Maps URLs onto files under a cache root directory and records each cached file's modification
 * date in an IniFile named ~versions.ini in that root, under the "Modification Dates" section. URL
 * paths are reduced by stripping an optional prefix and collapsing "/../" segments before they
 * become local paths or version keys. CacheWorker instances created here call back into the
 * manager to test and record cache state, and the manager relays their notices to every registered
 * EventAdapter. setRootPath should come before use, because it reopens the versions file under the
 * new root; the no-argument constructor opens it under the default cacheName.
 */
package app.license;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages storage and retrieval of URLs as a hierarchical directory of cached files,
 * recording the modification date of each cached file in a versions file.
 */
public class CacheManager
{
/**
 * Root directory of the cache, kept without a trailing separator; getLocalPath and
 * getCacheDirPrefix join it with paths that begin with '/'.
 */
private String cacheName = "URLCacheManager_UnassignedCache";
private String urlPrefix = null;
private String versionsFileName = "~versions.ini";
private IniFile versionStore = null;
private boolean offline = false;
boolean simulateSlow = false;
private Vector listeners = new Vector();
/**
 * Keys are prefix-stripped URL paths, with no query because getPath is used; the value is an empty
 * string and only the key's presence matters.
 */
private Hashtable cachedUrls = new Hashtable();
private boolean cacheEnabled = true;
/**
 * Copied into each new CacheWorker as its prefetch flag, which lets the worker delete cached
 * copies of links found missing online.
 */
boolean notifyEnabled = true;
boolean logEnabled = false;

public CacheManager()
  {
  openVersionFile();
  }

public CacheManager(String cacheName)
  {
  super();
  // The versions file is opened here, through setRootPath, under the given root rather than the
  // default one.
  setRootPath(cacheName);
  }

private void openVersionFile()
  {
  versionStore = new IniFile(cacheName+"/"+versionsFileName);
  }

/**
 * Removes each "/../" together with the directory segment before it, rescanning from the start
 * after every removal so chained segments collapse; a "/../" at the very start, or with no '/'
 * before it, is skipped. Example: "/a/b/../c" finds "/../" at 4 and the previous '/' at 2, and
 * joins "/a" with "/c" to give "/a/c".
 */
private String normalizePath(String path)
  {
  int index = 0;
  while ( (index = path.indexOf("/../", index)) >= 0 )
    {
    // remove the directory segment before /../
    if (index > 0)
      {
      int index2 = path.lastIndexOf('/', index - 1);
      if (index2 >= 0)
        {
        if (path.indexOf("/../", index2) != 0)
          {
          String str[] = new String[2];
          str[0] = path.substring(0, index2);
          str[1] = path.substring(index + 3);
          path = str[0] + str[1];
          index = 0;
          }
        else
          {
          index += 3;
          }
        }
      else
        {
        index += 3;
        }
      }
    else
      {
      index += 3;
      }
    }
  return path;
  }

/**
 * Always false while caching is disabled, so workers go back to the network; markTracked still
 * records entries in the meantime.
 */
boolean isTracked(URL url)
  {
  if (!cacheEnabled)
    return false;
  else
    return (cachedUrls.get(stripPrefix(url.getPath())) != null);
  }

void markTracked(URL url)
  {
  cachedUrls.put(stripPrefix(url.getPath()), "");
  }

/**
 * Returns -1 when no date is recorded, so any server date looks newer. Keys lose their leading '/'
 * after normalizing, so "/docs/../a.htm" looks up "a.htm".
 */
long getModified(URL url)
  {
  String file = normalizePath(stripPrefix(url.getFile()));
  if (file.startsWith("/"))
    file = file.substring(1);
  return versionStore.getLong("Modification Dates", file, -1);
  }

/**
 * saveNow false lets refreshModified write many dates and save only once.
 */
void storeModified(String urlFile, long date, boolean saveNow)
  {
  urlFile = normalizePath(urlFile);
  if (urlFile.startsWith("/"))
    urlFile = urlFile.substring(1);
  versionStore.setValue("Modification Dates", urlFile, date);
  if (saveNow)
    versionStore.save();
  }

void setModified(URL url, long date)
  {
  storeModified(stripPrefix(url.getFile()), date, true);
  }

private String stripPrefix(String url)
  {
  if (urlPrefix == null)
    return url;
  // String.replace removes every occurrence of urlPrefix, not only a leading one.
  return url.replace(urlPrefix, "");
  }

/**
 * Uses getFile, so a query string becomes part of the file name, and "%20" is turned back into a
 * space. Example: root "cache" and "/docs/a%20b.htm" give "cache/docs/a b.htm".
 */
String getLocalPath(URL url)
  {
  return url == null ? null :
    (cacheName + stripPrefix(url.getFile()).replaceAll("%20", " "));
  }

/**
 * Each notice kind goes to its own EventAdapter callback: failures to onNoticeShown, state changes
 * to onNoticeChanged, progress to onNoticeRemoved.
 */
void dispatchFailure(OptionValue not)
  {
  for (int i=0; i<listeners.size(); i++)
    ((EventAdapter)listeners.elementAt(i)).onNoticeShown(not);
  }

void dispatchState(OptionValue not)
  {
  for (int i=0; i<listeners.size(); i++)
    ((EventAdapter)listeners.elementAt(i)).onNoticeChanged(not);
  }

void dispatchProgress(OptionValue not)
  {
  for (int i=0; i<listeners.size(); i++)
    ((EventAdapter)listeners.elementAt(i)).onNoticeRemoved(not);
  }

public void addListener(EventAdapter listener)
  {
  listeners.addElement(listener);
  }

public void removeListener(EventAdapter listener)
  {
  listeners.removeElement(listener);
  }

public void setSimulateSlow(boolean enable)
  {
  simulateSlow = enable;
  }

public void setOffline(boolean enable)
  {
  offline = enable;
  }

public boolean isOffline()
  {
  return offline;
  }

public void setRootPath(String cacheName)
  {
  this.cacheName = FileUtil.toDirectory(cacheName);
  // Drops the last character of FileUtil.toDirectory's result; getCacheDirPrefix and getLocalPath
  // add the '/' back.
  this.cacheName = this.cacheName.substring(0, this.cacheName.length()-1);
  // Reopens the version store, so dates are read and written under the new root.
  openVersionFile();
  }

public void setUrlPrefix(String urlPrefix)
  {
  this.urlPrefix = urlPrefix;
  }

public String getCacheName()
  {
  return this.cacheName;
  }

public String getCacheDirPrefix()
  {
  return cacheName+"/";
  }

public void markModified(String localPath, long localModified)
  {
  refreshModified(new String[] {localPath}, localModified);
  }

/**
 * Paths are relative to the cache root and start with '/'. Entries that are not existing regular
 * files are skipped, and the store is saved once after the loop even when nothing matched.
 */
public void refreshModified(String [] localPaths, long refreshDate)
  {
  for (int i=0; i<localPaths.length; i++)
    {
    File file = new File(this.cacheName + localPaths[i]);
    if (file.exists() && file.isFile())
      {
      storeModified(localPaths[i], refreshDate, false);
      }
    }
  versionStore.save();
  }

/**
 * Returns null for a null URL or when the file URL cannot be built.
 */
public URL toFileUrl(URL url)
  {
  try
    { return url == null ? null : new URL("file", null, this.getLocalPath(url)); }
  catch (Exception e)
    { return null; }
  }

/**
 * Returns null when the stripped string is not a valid URL.
 */
public String getCachePath(String urlString)
  {
  try
    { return cacheName + (new URL(stripPrefix(urlString))).getFile(); }
  catch (Exception e)
    { return null; }
  }

public void setCacheEnabled(boolean enable)
  {
  cacheEnabled = enable;
  }

public void setNotifyEnabled(boolean enable)
  {
  notifyEnabled = enable;
  }

public void setLogEnabled(boolean enable)
  {
  logEnabled = enable;
  }

public boolean existsInCache(URL url)
  {
  return (new File(getLocalPath(url))).exists();
  }

public String getCacheKey(URL url)
  {
  // Unlike getModified, this strips the leading '/' before normalizing.
  String file = stripPrefix(url.getFile());
  if (file.startsWith("/"))
    file = file.substring(1);
  return normalizePath(file);
  }

/**
 * Creates a worker for the given URL in the given queue;
 * saveToCache decides whether the retrieved content is written to the cache.
 *
 * Set a listener and call start() to run the worker.
 */
public CacheWorker createWorker(URL url, boolean saveToCache, SourceTable queue)
  {
  CacheWorker w = new CacheWorker(this, url, saveToCache, queue);
  queue.register(w);
  return w;
  }

public CacheWorker createWorker(URL url, boolean saveToCache)
  {
  // Each worker made here gets its own new SourceTable, which no other worker shares.
  return new CacheWorker(this, url, saveToCache, new SourceTable());
  }

/**
 * Creates a worker to be started later.
 */
public CacheWorker createIdleWorker(boolean saveToCache)
  {
  // No URL is set; startWithListenerFor supplies one when it launches the worker.
  return new CacheWorker(this, saveToCache, new SourceTable());
  }
}
