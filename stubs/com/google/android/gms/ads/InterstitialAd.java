// Stand-in for the mobile ads service's interstitial ad: it never loads one, so isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	public InterstitialAd(Context context)
	{
	}
	
	public void setAdUnitId(String adUnitId)
	{
	}
	
	public void loadAd(AdRequest request)
	{
	}
	
	public boolean isLoaded()
	{
		return false;
	}
	
	/**
	 * show does nothing here. The service's interstitial shows a full-screen ad once loaded.
	 */
	public void show()
	{
	}
}
