package com.jme3.util;

import com.jme3.math.Eigen3f;
import com.jme3.math.i;
import com.jme3.math.j;
import com.jme3.math.k;
import com.jme3.math.m;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * A wrapping class for various meant-to-be-temporary objects.
 * Significant GC thrashing helper for improving performance
 * avoiding repeated and needless allocations for temporary variables
 * <br>
 * This class is thread safe
 * <br>
 * Provides a variety of commonly used objects<br>
 * If there is any object you use often and often have recreate
 * just add an instance here and reuse.
 */
public class TempVars 
{
	/**
	 * Fetches a TempVars object for this thread. 
	 * Nested calls within the same thread return separate instances until they are released.
	 * @return The TempVars instance for this thread.
	 */
	public static TempVars if_()
	{
		// Each thread gets its own pool from the ThreadLocal, so no locking is needed; a is the
		// number of instances currently fetched on this thread.
		a_2 tlvars = (a_2) if_.get();
		TempVars vars = tlvars.if_[tlvars.a];
		// Instances are created lazily and kept in their slot for reuse by later fetches at the
		// same depth.
		if (vars == null)
		{
			vars = new TempVars();
			tlvars.if_[tlvars.a] = vars;
		}
		// More than m (5) nested fetches without a release run past the array and throw
		// ArrayIndexOutOfBoundsException.
		tlvars.a++;
		vars.long_ = true;
		return vars;
	}
	
	private boolean long_;
	
	private static final int m = 5;
	private static final ThreadLocal if_ = new ThreadLocal()
	{
		@Override
		public a_2 initialValue()
		{
			return new a_2();
		}
	};
	
	/**
	 * All buffers and arrays are allocated once per instance and never cleared, so a caller must
	 * not rely on their contents after fetching.
	 */
	public final IntBuffer r = BufferUtils.createIntBuffer(1);
	public final IntBuffer z = BufferUtils.createIntBuffer(16);
	public final FloatBuffer  p = BufferUtils.createFloatBuffer(16);
        public final float[] o = new float[1536];
        public final float[] for_ = new float[1536];
	
	public final com.jme3.math.c_2 w = new com.jme3.math.c_2();
	public final m n = new m();
	public final com.jme3.math.b_2 e = new com.jme3.math.b_2();
	public final com.jme3.math.b_2 d = new com.jme3.math.b_2();
	public final com.jme3.math.b_2 c = new com.jme3.math.b_2();
	public final com.jme3.math.b_2 b = new com.jme3.math.b_2();
	public final com.jme3.math.b_2 void_ = new com.jme3.math.b_2();
	public final com.jme3.math.b_2 goto_ = new com.jme3.math.b_2();
	public final com.jme3.math.b_2 char_ = new com.jme3.math.b_2();
	public final com.jme3.math.b_2 byte_ = new com.jme3.math.b_2();
	public final com.jme3.math.b_2 try_ = new com.jme3.math.b_2();
	public final com.jme3.math.b_2 y = new com.jme3.math.b_2();
	public final k h = new k();
	public final com.jme3.math.b_2[] case_ = new com.jme3.math.b_2[]{new com.jme3.math.b_2(), new com.jme3.math.b_2(), new com.jme3.math.b_2()};
	public final i do_ = new i();
	public final i a = new i();
	public final com.jme3.math.a_2 x = new com.jme3.math.a_2();
	public final j v = new j();
	public final com.jme3.math.e l = new com.jme3.math.e();
	public final com.jme3.math.e j = new com.jme3.math.e();
	public final Eigen3f g = new Eigen3f();
	public final com.jme3.math.d k = new com.jme3.math.d();
	public final float[] else_ = new float[3];
	public final float[] int_ = new float[3];
	public final float[] i = new float[3];
	public final float[] f = new float[3];
	public final float[] t = new float[3];
	public final com.jme3.o.b_2[] u = new com.jme3.o.b_2[32];
	public final float[] new_ = new float[16];
	public final float[] q = new float[9];
	
	public final ArrayList s = new ArrayList();

	private TempVars()
	{}
	
	
	/**
	 * Releases this instance back to the pool of the current thread.
	 * Instances must be released in the reverse order they were fetched.
	 */
	public void release()
	{
		if (!long_)
			throw new IllegalStateException("This instance of TempVars was already released!");
		
		long_ = false;
		
		a_2 tlvars = (a_2) if_.get();
		// Releases must come in reverse fetch order: after the decrement, the top slot must hold
		// this instance. For example, fetching A then B requires releasing B before A.
		tlvars.a--;
		
		if (tlvars.if_[tlvars.a] != this)
			throw new IllegalStateException("An instance of TempVars has not been released in a called method!");
	}
	
	
	/**
	 * Internal pool class
	 */
	private static class a_2
	{
		int a;
		TempVars[] if_;
		
		public a_2()
		{
			if_ = new TempVars[m];
		}
	}
}
