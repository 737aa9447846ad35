package game.field;

import app.audio.AudioListener;
import app.audio.AudioPlayer;
import app.audio.MixerEvent;
import app.license.FileUtil;
import app.license.UiUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;

public class MediaPlayback
{
   public static final int STATE_IDLE    = 0;
   public static final int STATE_LOADED  = 1;
   public static final int STATE_STARTED = 2;
   public static final int STATE_ERROR   = 3;
   private transient Player         player     = null;
   private ControllerListener       listener   = null;
   private boolean                  realized   = false;
   private boolean                  loaded     = false;
   private boolean                  playing    = false;
   private long                     startTime  = 0;
   private long                     mediaTimeOffset = 0;

   private boolean                  oggMode    = false;
   private final AudioPlayer        oggPlayer  = new AudioPlayer();
   private String                   error      = null;

   public MediaPlayback()
   {
      super();
      listener = new ControllerListener() {
         public void controllerUpdate(ControllerEvent event) {
           if (event instanceof RealizeCompleteEvent)
              realized = false;
           if (event instanceof EndOfMediaEvent) {
        	  stop();
           }
           // A player that cannot play (no audio device, for one) stops with the reason.
           if (event instanceof ControllerErrorEvent) {
              error = ((ControllerErrorEvent) event).getMessage();
              stop();
           }
         }
       };
      oggPlayer.addListener(new AudioListener() {
         public void onError(MixerEvent event) {
           error = event.getMessage();
         }
       });
   }

  /**
   * Closes the current <code>Player</code> and deallocates any memory used.  The player is no longer usable.
   */
  public void close() {
  	if (player != null) {
  		Player closing = player; // release() may clear the field
  		release();
  		closing.close();
  		closing.removeControllerListener(listener);
  		player = null;
  	}
  }

  @Override
  public void finalize() throws Throwable {
	  close();
	  oggPlayer.dispose();
	  super.finalize();
  }

  /**
   * Opens the given file or URL.  OGG files go to the OGG player, anything else
   * gets a <code>Player</code> that starts realizing.
   * @param fileName String specifying a path or URL of the media.
   * @return 0 on success, 1 for an empty name, 2 if the media cannot be opened, 3 if no player is available.
   */
  public synchronized int open(String fileName) {
	if (player != null) // close any previous movie
	  close();
	oggMode = FileUtil.hasExtension(fileName, "OGG");
	if (oggMode) {
		try {
		    try {
		        oggPlayer.openPath(fileName);
		    } catch (MalformedURLException mue) {
		        oggPlayer.openPath(new File(fileName).toURI().toString());
		    }
		    return 0;
		} catch (MalformedURLException e) {
			return 2;
		}
	}
    loaded = false;
    realized = false;
    
    if (player != null) // close any previous movie
      close();
    
    if ("".equals(fileName))
      return 1;
    
    URL input = null;
    
    try {
      try {
        input = new URL(fileName);
      }
      catch (MalformedURLException mue) {
        input = new File(fileName).toURI().toURL();
      }
      input.openStream().close(); //just to check it can open
    }
    catch (IOException ioe) {
      return 2;
    }
    MediaLocator locator;
    try {
      locator = new MediaLocator( input );
    }
    catch (Exception e) {
      return 2;
    }
    try {
      player = Manager.createPlayer(locator);
    }
    catch (IOException ioe) {
      return 2;
    }
    catch (NoPlayerException nepe) {
      return 3;
    }
    player.addControllerListener( listener );
    realized = true;
    player.realize();
    loaded = true;
    return 0;
  }

  /**
   * Stops the <code>Player</code> and releases all memory used by the <code>Player</code>.
   */
  public void release() {
  	if (oggMode)
  		return;
  	if (player != null) {
  		stop();
  		player.deallocate();
  		player = null;
  	}
  	loaded = false;
  }

  /**
   * Sets the current time of stream play.
   * @param tim Clock time.
   */
  public void setMediaTime(Time tim) {
	if (oggMode) {
		oggPlayer.seekSeconds(tim.getSeconds());
		return;
	}
    if (player != null)
      player.setMediaTime(tim);
    mediaTimeOffset = tim.getNanoseconds();
    startTime = System.currentTimeMillis();
  }
  
  private Time getCurrentTime()
  {
	  if (oggMode) {
		  return new Time(oggPlayer.getPosition());
	  }
	  if (UiUtils.isMac())
	  {
		  long nanos = (System.currentTimeMillis() - startTime)*1000000 + mediaTimeOffset; // nanos = ms*1000000
		  return new Time(nanos);
	  }
	  else
	  {
		  if (player != null)
			  return player.getMediaTime();
		  else
			  return null;
	  }
  }
  
  /**
   * Returns the current elapsed play time.
   * @return clock time.
   * @see javax.media.Time
   */
  public Time getMediaTime() {
	if (oggMode) {
		return new Time(oggPlayer.getPosition());
	}
    if (player != null && playing)
      return getCurrentTime();
    else
      return new Time(0);
  }

  /**
   * Starts play on the <code>Player</code> once it has been realized.
   */
  public void start() {
	error = null;
	if (oggMode) {
		oggPlayer.play();
		return;
	}
    if (player != null &&
        playing == false &&
        realized == false)
    {
      startTime = System.currentTimeMillis();
      player.start();
      playing = true;
    }
  }

  /**
   * Stops play on the <code>Player</code>.
   */
  public void stop() {
	  if (oggMode) {
		  oggPlayer.stop();
		  return;
	  }

	  if (player != null && playing == true)
	  {
		  playing = false;
		  player.stop();
	  }
  }

  public boolean isPlaying() {
	  if (oggMode) {
		  return oggPlayer.isRunning();
	  }
	  return playing;
  }
  
  public boolean isLoaded() {
	  if (oggMode) {
		  return true;
	  }
	  return loaded;
  }
  
  public boolean isRealized() {
	  if (oggMode) {
		  return oggPlayer.isLoading();
	  }
	  return realized;
  }
  
  /**
   * Why the last start failed to play, or null.
   */
  public String getError() {
	  return error;
  }

  public boolean isOgg() {
	  return oggMode;
  }
}
