/*
 * Declares the same no-argument fragmentInitialized callback as FragmentListener, under another
 * name.
 */
package com.garnotro.garnotro.Interfaces;

public interface IFragmentListener
{
    public void fragmentInitialized();
}
