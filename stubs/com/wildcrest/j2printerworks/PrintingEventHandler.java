/*
 * Stand-in for the print-progress listener of the commercial printing library
 * com.wildcrest.j2printerworks (not available from a public registry). Written from the calls in
 * this project; only the members it calls.
 */
package com.wildcrest.j2printerworks;

/**
 * Receives the events of a print job run by a {@link J2Printer}. Every hook does nothing here;
 * subclasses override the ones they need. Page numbers start at 1.
 */
public class PrintingEventHandler {

	public void printingStart() {
	}

	public void pageStart(int page) {
	}

	public void printingDone() {
	}

	public void printDialogOK() {
	}

	public void printDialogCanceled() {
	}

	public void printPreviewDone() {
	}
}
