/*
 * Cubic ease-out: returns start at time 0 and start + end at time = duration.
 */
package kk.imagezoom;

// cubic deceleration
public 	class Cubic 
{
	public static float easeOut (float time, float start, float end, float duration)
	{
		return end * ((time = (time / duration) - 1) * time * time + 1) + start;
	}
}
