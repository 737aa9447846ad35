package com.jme3.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A list implementation that doesn't require the underlying ArrayList
 * for simple automatic arrays.
 * The list acts like a looked up array but can have additional elements
 * added and removed without the junk of backing the array at all times.<br>
 * <b>Note:</b> Do not add or remove elements from an iterator of this list!<br><br>
 * <b>Example:</b><br><br>
 * <code>
 * List&lt;Object&gt; list = new e(Object.class);<br>
 * for(Object o : list)<br>
 * 	{<br>
 *	// Iterate<br>
 * 	}<br>
 * Object [] array = (Object[])list.toArray();<br>
 * list.add(new Object());<br>
 * list.remove(0);
 * </code>
 */
public class e implements List
{
	/**
	 * Elements live in only one of two forms at a time: the array for_ or the list a. a() and
	 * if_() switch between them and null the other; both null means empty.
	 */
	private Class if_;
	private List a;	
	private Object[] for_;
	/**
	 * Cached element count. Every mutating method resets it from the list afterwards, because
	 * size() never looks at the storage.
	 */
	private int do_ = 0;
	
	/**
	 * Construct this list with the given component type
	 * @param componentType
	 */
	public e(Class componentType)
	{
		this.if_ = componentType;
	}
	
	/**
	 * Constrcut this list from another collection
	 * @param componentType The array component type
	 * @param collection The collection to copy from
	 */
	public e(Class componentType,Collection collection)
	{
		this.if_ = componentType;
		addAll(collection);
	}
	
	/**
	 * Creates a new array of the given subtype with requested number of elements
	 * @param componentType
	 * @param length
	 * @return
	 */
	protected final Object [] a(Class componentType, int length)
	{
		return (Object[])Array.newInstance(componentType,length);
	}
	
	/**
	 * Returns a new array from the component type of this list
	 * @param length 
	 * @return An array.
	 */
	protected final Object [] a(int length)
	{
		return a(if_,length);
	}
	
	/**
	 * Returns the array for the list.<br>
	 * <b>Note:</b> This operation should be expected to be expensive
	 * @return
	 */
	public final Object [] a()
	{
		// Returns the cached array without copying, as long as no mutation has happened since the
		// last call.
		if(for_!=null)
		{
			return for_;
		}
		if(a==null)
		{
			for_ = a(0);
		}else{			
			// Sized exactly, so the array length equals size() and callers can loop over it
			// directly.
			for_ = a.toArray(a(a.size()));
			a = null;
		}
		return for_;
	}
	
	/**
	 * Returns the backing list for this array, if necessary convert to backing list
	 * @return
	 */
	protected final List if_()
	{
		if(a!=null)
		{
			return a;
		}
		if(for_==null)
		{
			a = new ArrayList();	
		}else{
			// Copied into a fresh ArrayList because the fixed-size Arrays.asList view would reject
			// add and remove.
			a = new ArrayList(Arrays.asList(for_));
			for_ = null;
		}
		return a;
	}

	@Override
	public final int size() {
		return do_;
	}

	/**
	 * Returns <tt>true</tt> if this collection contains no elements.
	 *
	 * @return <tt>true</tt> if this collection contains no elements
	 */
	public final boolean isEmpty() {
		return do_ == 0;
	}
	
	public boolean contains(Object o)
	{
		return indexOf(o)>=0;
	}
	
	public Iterator iterator()
	{
		return listIterator();
	}

	public Object[] toArray() {
		return a();
	}

	public  Object[] toArray(Object[] a) {
		Object[] array = a();
        // Follows the Collection contract. An array that is too small is replaced by a new one of
        // the same runtime type; a larger one gets null after the last element.
        if (a.length < array.length) {
            return (Object[])Arrays.copyOf(array, array.length, a.getClass());
        }
        System.arraycopy(array, 0, a, 0, array.length);
        if (a.length > array.length)
        {
            a[array.length] = null;
        }
        return a;
	}

	public boolean add(Object e) {
		boolean res = if_().add(e);
		do_ = if_().size();
		return res;
	}

	public boolean remove(Object o) 
	{
		boolean res = if_().remove(o);
		do_ = if_().size();
		return res;
	}

	public boolean containsAll(Collection c) {		
		return Arrays.asList(a()).containsAll(c);
	}

	public boolean addAll(Collection c) {
		boolean res = if_().addAll(c);
		do_ = if_().size();
		return res;
	}

	public boolean addAll(int index, Collection c) {
		boolean res = if_().addAll(index, c);
		do_ = if_().size();
		return res;
	}

	public boolean removeAll(Collection c) {
		boolean res =  if_().removeAll(c);
		do_ = if_().size();
		return res;
	}

	public boolean retainAll(Collection c) {
		boolean res = if_().retainAll(c);
		do_ = if_().size();
		return res;
	}

	public void clear() {
		if_().clear();
		do_ = 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;

		if (!(o instanceof List))
			return false;
		List <?> l2 = (List <?>)o;
		Iterator<?> e1 = iterator(), e2 = l2.iterator();
		while(e1.hasNext() && e2.hasNext()) {
			Object o1 = e1.next();
			Object o2 = e2.next();
			if (!(o1==o2 || (o1!=null && o1.equals(o2))))
				return false;
		}
		return !(e1.hasNext() || e2.hasNext());
	}

	@Override
	public int hashCode() {
		int hashCode = 1;
		Object [] arr = a();
		for(Object obj : arr)
		{
			// Same formula as List.hashCode, so equal lists hash alike; e.g. [null] gives 31*1+0 =
			// 31.
			hashCode = 31 * hashCode + (obj==null ? 0 : obj.hashCode());
		}
		return hashCode;
	}
	
	public final Object get(int index) {		
		if(for_!=null)
		{
			return for_[index];
		}
		if(a!=null)
		{
			return a.get(index);
		}
		// Neither form exists only before anything has been stored, so any index is out of range.
		throw new IndexOutOfBoundsException("Index:"+index+", Size:0");		
	}

	public Object set(int index, Object element) {
		return if_().set(index, element);		
	}

	public void add(int index, Object element) {
		if_().add(index, element);
		do_ = if_().size();
	}

	public Object remove(int index) {
		Object o = if_().remove(index);
		do_ = if_().size();
		return o;
	}

	public int indexOf(Object o) {
	    Object [] arr = a();
	    for (int i = 0; i < arr.length; i++)
	    {
	    	Object e = arr[i];
	    	// The identity test comes first so a null argument matches null elements without
	    	// calling equals.
	    	if(e==o)
	    	{
	    		return i;
	    	}
	    	if(e!=null && e.equals(o))
	    	{
	    		return i;
	    	}	    	 
	    }
	    return -1;		
	}

	public int lastIndexOf(Object o) {
		Object [] arr = a();
	    for (int i = arr.length-1;i>=0; i--)
	    {
	    	Object e = arr[i];
	    	if(e==o)
	    	{
	    		return i;
	    	}
	    	if(e!=null && e.equals(o))
	    	{
	    		return i;
	    	}	    	 
	    }
	    return -1;
	}

	public ListIterator listIterator() {
		// The iterator walks the array taken at this call; later changes to the list are not seen
		// by it.
		return new a_2(a(),0);
	}

	public ListIterator listIterator(int index) {
		return new a_2(a(),index);
	}

	public List subList(int fromIndex, int toIndex) {
		// Wraps the current array. A later mutation moves the data into a new list, so this view
		// keeps the old contents.
		return Collections.unmodifiableList(Arrays.asList(a()).subList(fromIndex, toIndex));
	}
	
	protected class a_2 implements ListIterator
	{		
	    private int if_; 
	    /**
	     * if_ is the cursor and do_ the index of the last element returned, -1 before any next or
	     * previous call.
	     */
	    private int do_; 
	    private Object [] for_;
		
		protected a_2(Object[] elements, int index) {
			this.for_ = elements;
			if_ = index;	
			do_ = -1;
		}

		public boolean hasNext() {
			return if_ != for_.length;
		}

		public Object next() {
			if(!hasNext())
			{
				throw new NoSuchElementException();
			}
			do_ = if_++;
			return for_[do_];
		}

		public boolean hasPrevious() {
			return if_ != 0;
		}

		public Object previous() {
			if(!hasPrevious())
			{
				throw new NoSuchElementException();
			}
			do_ = --if_;
			return for_[do_];
		}

		public int nextIndex() {
			return if_;
		}

		public int previousIndex() {
			return if_-1;
		}

		public void remove() {			
			e.this.remove(for_[do_]);
		}

		public void set(Object e) {
			throw new UnsupportedOperationException();			
		}

		public void add(Object e) {
			throw new UnsupportedOperationException();			
		}		
	}	
}
