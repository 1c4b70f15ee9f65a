/*
 * Holds one world's lease length in days and its protection switches.
 */
package de.Fentezo.BananaRegion;

class BananaWorld {
	double leaseLength = 7.0;
	boolean ignite = true;
	boolean fire = true;
	boolean build = true;
	boolean enderman = true;
	boolean explosion = true;
}
