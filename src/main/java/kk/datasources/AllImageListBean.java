/*
 * Pairs a folder name with a list of ImageListBean entries; the setter stores the given list and
 * the getter returns that same object, so changes through either are shared.
 */
package kk.datasources;

import java.util.ArrayList;

public class AllImageListBean
{
	String foldername;
	ArrayList<ImageListBean> childList;
	
	public String getFoldername()
	{
		return foldername;
	}
	public void setFoldername(String foldername)
	{
		this.foldername = foldername;
	}
	public ArrayList<ImageListBean> getChildList()
	{
		return childList;
	}
	public void setChildList(ArrayList<ImageListBean> childList)
	{
		this.childList = childList;
	}
}
