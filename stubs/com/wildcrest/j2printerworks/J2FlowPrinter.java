/*
 * Stand-in for the flow printer of the commercial printing library com.wildcrest.j2printerworks
 * (not available from a public registry). Written from the calls in this project; only the
 * members it calls.
 */
package com.wildcrest.j2printerworks;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints its flowables one below the other, running on to new pages; a {@link PageEject} starts
 * a new page. Page numbers count through the whole flow. A header or footer text that the flow
 * leaves empty is taken from the flowable that fills the page.
 */
public class J2FlowPrinter extends J2Pageable {
	private final List<Object> flowables = new ArrayList<Object>();

	/**
	 * Adds a {@link J2Pageable} or a {@link PageEject}.
	 */
	public void addFlowable(Object flowable) {
		flowables.add(flowable);
	}

	public void dispose() {
		flowables.clear();
	}

	boolean hasHeader() {
		if (super.hasHeader())
			return true;
		for (Object f : flowables)
			if (f instanceof J2Pageable && ((J2Pageable) f).hasHeader())
				return true;
		return false;
	}

	boolean hasFooter() {
		if (super.hasFooter())
			return true;
		for (Object f : flowables)
			if (f instanceof J2Pageable && ((J2Pageable) f).hasFooter())
				return true;
		return false;
	}

	List<Slice> slices(double width, double height) {
		List<Slice> slices = new ArrayList<Slice>();
		for (Object f : flowables) {
			if (f instanceof PageEject)
				slices.add(BREAK);
			else if (f instanceof J2Pageable)
				slices.addAll(((J2Pageable) f).slices(width, height));
		}
		return slices;
	}
}
