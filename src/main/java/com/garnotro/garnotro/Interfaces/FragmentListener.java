/*
 * Declares one no-argument callback, fragmentInitialized, for implementers to receive.
 */
package com.garnotro.garnotro.Interfaces;

public interface FragmentListener
{
	public void fragmentInitialized();
}
