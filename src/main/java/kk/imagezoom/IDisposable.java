/*
 * Contract for objects that release their resources through one dispose call.
 */
package kk.imagezoom;

public interface IDisposable
{
	void dispose ();	
}
