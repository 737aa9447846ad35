/*
 * Stand-in for the page-break flowable of the commercial printing library
 * com.wildcrest.j2printerworks (not available from a public registry). Written from the calls in
 * this project; only the members it calls.
 */
package com.wildcrest.j2printerworks;

/**
 * Added to a {@link J2FlowPrinter}, it ends the current page: the next flowable starts on a new
 * page. An eject on a page that is still empty adds no blank page.
 */
public class PageEject {
}
