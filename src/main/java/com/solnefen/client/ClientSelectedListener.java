/*
 * Callbacks a client list uses to report a single pick, or ids added to and removed from a
 * multi-selection.
 */
package com.solnefen.client;

public interface ClientSelectedListener {
	
	public void onClientSelected(int position);

	public void onMultipleClientSelected(int position);
	
	public void onMultipleClientRemoved(int position);

}
