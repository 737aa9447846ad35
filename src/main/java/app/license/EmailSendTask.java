/*
 * Sends one email message through the Filemailers component on a background thread and reports
 * state, progress and errors. send estimates the byte total and starts a worker, and run
 * configures the mailer from the Notifier's owner and the Snapshot. run sends on the first port
 * and retries once on the second when one is set. Each state change, progress update and error
 * reaches the Observer and the Notifier through a one-shot Swing Timer. cleanup moves the task to
 * done and clears the worker so the task can send again.
 */
package app.license;

import ipworksssl.Filemailers;
import ipworksssl.FilemailersConnectionStatusEvent;
import ipworksssl.FilemailersEndTransferEvent;
import ipworksssl.FilemailersErrorEvent;
import ipworksssl.FilemailersEventListener;
import ipworksssl.FilemailersPITrailEvent;
import ipworksssl.FilemailersSSLServerAuthenticationEvent;
import ipworksssl.FilemailersSSLStatusEvent;
import ipworksssl.FilemailersStartTransferEvent;
import ipworksssl.FilemailersTransferEvent;
import ipworksssl.IPWorksSSLException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

public class EmailSendTask  implements Runnable,
		FilemailersEventListener
{
	public static int STATUS_PENDING = 0;
	public static int STATUS_RUNNING = 1;
	public static int STATUS_DONE = 2;

    private Notifier config;
    private Thread worker = null;
    private Filemailers mailer = null;
    private Snapshot message;
    private int state = Cell.STATE_PENDING;
    private TaskList callback = null;
    private Observer listener = null;
    /**
     * Transfer progress from 0 to 100, measured against totalSize; notifyProgress maps it into the
     * 20 to 80 band of percent.
     */
    private float progress = 0;
    private float percent = 0;
    private long totalSize = 0;
    private boolean releaseWhenDone = true;
    private int lastStatus = Cell.MODE_OFF;
    private boolean debug = false;
    private boolean aborted = false;


    public EmailSendTask( Notifier config, TaskList callback )
	{
		this.config = config;
		this.callback = callback;

		callback.addTask( this );
	}

	private synchronized void startSending( Snapshot msg )
	{
		aborted = false;
		lastStatus = Cell.MODE_OFF;
		message = msg;
		progress = 0;
		percent = 0;
		int bodyBytes = message.getBody()
				.length();
		// The estimate adds a fixed 2000 for headers, the body length, the content size, and 1844
		// (50+200+500+1094) per full 5000 content bytes; e.g. body 500 and size 12000 give
		// 2000+500+12000+2*1844 = 18188.
		int headerBytes = 2000;
		long contentBytes =
				msg.getSize();

		// estimated bytes on the wire, used for progress
		totalSize = headerBytes + bodyBytes + contentBytes
				+ contentBytes / 5000 * (50 + 200 + 500 + 1094);
		setState( Cell.STATE_ACTIVE );
		// The new thread becomes the current worker; run and cleanup compare against it, so a
		// thread that is no longer the worker cannot change shared state.
		worker = new Thread( this );
        worker.setName( "FreeEmailWorker" );
		worker.start();
	}

	private synchronized void setState( int s )
	{
		// Repeating the current state is ignored, so no duplicate state or progress events are
		// emitted.
		if( state == s )
			return;

		state = s;
		notifyState( state );
		notifyProgress();
	}



	@Override
	public void connectionStatus( FilemailersConnectionStatusEvent event )
	{
		if( debug )
			System.out.println( "Connection:" + event.connectionEvent + " " + event.description + " " + event.statusCode );
	}

	@Override
	public void endTransfer( FilemailersEndTransferEvent event )
	{
	}

	@Override
	public void PITrail( FilemailersPITrailEvent event )
	{
		if( debug )
			System.out.println( "Trail:" + event.message );
	}

	@Override
	public void startTransfer( FilemailersStartTransferEvent event )
	{
	}

	@Override
	public void SSLStatus( FilemailersSSLStatusEvent event )
	{
		if( debug )
			System.out.println( "...SSL Status: " + event.message );
	}

	@Override
	public void SSLServerAuthentication(
			FilemailersSSLServerAuthenticationEvent event )
	{
		if( debug )
			System.out.println( "...SSL Authentication " + ( event.accept ? "Accepted" : "Rejected" ) + " by iPAS" );
	}

	@Override
	public void transfer( FilemailersTransferEvent event )
	{
		// Integer percentage of the estimate, capped at 100 because the estimate can be below the
		// real byte count; e.g. 9094 of 18188 bytes gives 50.
		progress = Math.min( 100L * event.bytesTransferred / totalSize, 100L );
		notifyProgress();
	}

	@Override
	public void error( FilemailersErrorEvent event )
	{
		notifyError( Cell.MODE_ON, "Mailer Problem: " + event.description );
	}

	public void run()
	{
		boolean cap = false;
		setState( Cell.STATE_WAITING );
		Filemailers mailer = null;
		try
		{
			mailer = new Filemailers();
			synchronized( this )
			{
				// Only the current worker publishes its mailer, which is the instance abort
				// interrupts.
				if( isCurrentWorker() )
					this.mailer = mailer;
			}
			mailer.setAuthMechanism( 0 );
			mailer.setMailServer( config.owner.getServer() );
			mailer.setUser( config.owner.formatUsername( config.name ) );
			mailer.setPassword( config.title );
			mailer.setMessageId( "*" );
			mailer.setSendTo( message.getTo() );
			mailer.setFrom( message.getFrom() );
			mailer.setSubject( message.getSubject() );
			mailer.setMessageText( message.getBody() );
			mailer.setReplyTo( message.getReplyTo() );

			if( config.owner.isSsl() )
			{
				mailer.setSSLStartMode( 0 );
				mailer.config( "SSLProvider=\"*\"" );
			}
			else
			{
				mailer.setSSLStartMode( 3 );
			}

			Vector attachs = message.getAttachments();
			for( int i = 0; i < attachs.size(); i++ )
				mailer.addAttachment( (String)attachs.elementAt( i ));

			mailer.addFilemailersEventListener( this );
			mailer.setMailPort( config.owner.getPort1() );

			// Checked just before sending, so an abort during setup prevents the connection.
			if( !aborted && isCurrentWorker() )
				mailer.send();
		}
		catch( Exception e )
		{
			try
			{
				// Any failure on the first port leads to a single retry on port2 when it is
				// positive; otherwise the exception is rethrown into the handler below, which
				// reports the failure with MODE_AUTO.
				if( config.owner.getPort2() > 0 )
				{
					if( debug )
						System.out.println( "Failed using port " + mailer.getMailPort() + ".\nException thrown: " + e +
																"\nTrying port " + config.owner.getPort2() + "." );
					mailer.setMailPort( config.owner.getPort2() );

					if( !aborted && isCurrentWorker() )
						mailer.send();
				}
				else
					throw e;
			}
			catch( Exception exp )
			{
				if( isCurrentWorker() )
					notifyError( Cell.MODE_AUTO, "Unable to send through mail port." );
				if( debug )
					System.out.println( "Failed using port " + mailer.getMailPort() + ".\nException thrown:" + exp );

			}
		}

		synchronized( this )
		{
			// When abort has already cleaned up and cleared worker, this thread no longer matches
			// and cleanup is skipped.
			if( isCurrentWorker() )
				cleanup( cap && !aborted );
		}
	}

	private synchronized boolean isCurrentWorker()
	{
		return worker == Thread.currentThread();
	}

	/**
	 * Returns early when no mailer is set. Otherwise it passes through blocked (percent 90) when
	 * asked, then done (percent 100), and nulls mailer and worker so send can start again.
	 */
	private synchronized void cleanup( boolean blocked )
	{

		if( mailer == null )
			return;

		mailer.removeFilemailersEventListener( EmailSendTask.this );

		// set state
		if( blocked )
			setState( Cell.STATE_BLOCKED );

        setState( Cell.STATE_DONE );

		if( releaseWhenDone )
			callback.clear();

		mailer = null;
		worker = null;
	}

	synchronized void notifyProgress()
	{
		// Maps state to percent: pending 0, active 10, waiting 20 plus 60% of progress (progress
		// 50 gives 50), blocked 90, done 100.
		if( state == Cell.STATE_PENDING )
		{
			percent = 0;
			progress = 0;
		}

		// activating
		if( state == Cell.STATE_ACTIVE )
			percent = 10;

		if( state == Cell.STATE_WAITING )
			percent = 20 + progress * 60 / 100;

		if( state == Cell.STATE_BLOCKED )
			percent = 90;

		if( state == Cell.STATE_DONE )
			percent = 100;

		final Cell cell = Cell.ofEmpty( this );

		// A non-repeating 1 ms Swing Timer delivers the Cell on the event dispatch thread, to the
		// observer if set, then the Notifier.
		Timer timer = new Timer( 1, new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				if( listener != null ) listener.onProgress( cell );

                config.notifyChanged( cell );
			}
		} );

		timer.setRepeats( false );
		timer.start();
	}

	synchronized void notifyError( int code, String msg )
	{
		lastStatus = code;

		final Cell press = Cell.ofNumberAndText( this, code, msg );

		Timer timer = new Timer( 1, new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				if( listener != null ) listener.onError( press );

				config.notifyStarted( press );
			}
		} );

		timer.setRepeats( false );
		timer.start();
	}


	synchronized void notifyState( int status )
	{
		final Cell press = Cell.ofInt( this, status );

		Timer timer = new Timer( 1, new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				if( listener != null ) listener.onStateChanged( press );

				config.notifyFinished( press );
			}
		} );

		timer.setRepeats( false );
		timer.start();
	}

	public int getState()
	{
		return state;
	}

	public boolean isState( int i )
	{
		return state == i;
	}

	public TaskList getCallback()
	{
		return callback;
	}

	void setListener( Observer listener )
	{
		this.listener = listener;
	}

	public synchronized void releaseCallback()
	{
		callback.clear();
	}
    
	public void setReleaseWhenDone( boolean b )
	{
		this.releaseWhenDone = b;
	}
    
	public float getPercent()
	{
		return percent;
	}

	public Snapshot getMessage()
	{
		return message;
	}

	public int getLastStatus()
	{
		return lastStatus;
	}

	public boolean isLastStatus( int status )
	{
		return lastStatus == status;	
	}

	public void setDebug( boolean b )
	{
		this.debug = b;
	}

	public synchronized void abort()
	{
		// Set first, so a worker still in setup skips its send calls.
		aborted = true;

		Filemailers sender = mailer;

		if( sender != null )
		{
			try
			{
				// Shortens the timeout, then interrupts and disconnects the active mailer; library
				// exceptions are ignored so cleanup still runs.
				sender.setTimeout( 1 );
				sender.interrupt();
				sender.disconnect();
			}
			catch( IPWorksSSLException e )
			{
			}
		}

		cleanup( false );
	}

	public synchronized void send( Snapshot msg, Observer observer )
	{
		// Accepted only from pending or done with no worker; otherwise the call is silently
		// ignored. A null observer keeps the previous listener.
		if( !isState( Cell.STATE_PENDING ) && !isState( Cell.STATE_DONE ))
			return;
		else if( worker != null )
			return;

		if( observer != null )
			setListener( observer );

		startSending( msg );
	}

	public synchronized void send( Snapshot msg )
	{
		send( msg, null );
	}
}
