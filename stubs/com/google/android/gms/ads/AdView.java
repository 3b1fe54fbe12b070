// Stand-in for the mobile ads service's banner view: a plain view that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context)
	{
		super(context);
	}
	
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void loadAd(AdRequest request)
	{
	}
	
	/**
	 * pause does nothing here. The service's view pauses any extra processing for its ad.
	 */
	public void pause()
	{
	}
}
