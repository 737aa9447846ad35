/*
 * Keeps an ordered list of observers and passes a Cell to each of them, in the order they were
 * added, through one of three callbacks. It also creates EmailSendTask jobs bound to itself and
 * registers them on a TaskList.
 */
package app.license;

import java.util.Vector;

public class Notifier
{
	MailServerConfig owner 	= null;
	String name 			= null;
	String title 			= null;

	/**
	 * removeObserver drops only the first equal entry, so an observer added twice stays registered
	 * once after one removal.
	 */
	private Vector observers = new Vector();


	public Notifier(MailServerConfig o, String n, String t)
	{
		owner = o;
		name = n;
		title = t;
	}

	void notifyStarted(Cell p_cell)
	{
		for(int i = 0; i < observers.size(); ++i)
		{
			((Observer)observers.elementAt(i)).onError(p_cell);
		}
	}

	void notifyFinished(Cell p_cell)
	{
		for(int i = 0; i < observers.size(); ++i)
		{
			((Observer)observers.elementAt(i)).onStateChanged(p_cell);
		}
	}

	void notifyChanged(Cell p_cell)
	{
		for(int i = 0; i < observers.size(); ++i)
		{
			((Observer)observers.elementAt(i)).onProgress(p_cell);
		}
	}

	public void addObserver(Observer p_observer)
	{
		observers.addElement(p_observer);
	}

	public void removeObserver(Observer p_observer)
	{
		observers.removeElement(p_observer);
	}

	/**
	 * Builds the task from this notifier and the list, then adds it to that list before returning
	 * it.
	 */
	public EmailSendTask subscribe(TaskList where)
	{
		EmailSendTask job = new EmailSendTask(this,where);
		where.addTask(job);		
		return job;
	}
	
	public EmailSendTask subscribeDefault()
	{
		return subscribe(new TaskList());
	}
	
	
	
}
