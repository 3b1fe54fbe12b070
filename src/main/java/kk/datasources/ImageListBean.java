/*
 * Describes one media file as four strings (an id, its path, its name and its thumbnail path) plus
 * a selected flag that defaults to false. It is Serializable with a fixed serialVersionUID, so an
 * ArrayList of it can travel as an Intent extra, as the tests pass one under "childlist".
 */
package kk.datasources;

import java.io.Serializable;

public class ImageListBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	String fileid, filepath, filename, thumbnailpath;
	boolean selected;
	
	public String getFileid()
	{
		return fileid;
	}
	public void setFileid(String fileid)
	{
		this.fileid = fileid;
	}
	public String getFilepath()
	{
		return filepath;
	}
	public void setFilepath(String filepath)
	{
		this.filepath = filepath;
	}
	public String getFilename()
	{
		return filename;
	}
	public void setFilename(String filename)
	{
		this.filename = filename;
	}
	public String getThumbnailpath()
	{
		return thumbnailpath;
	}
	public void setThumbnailpath(String thumbnailpath)
	{
		this.thumbnailpath = thumbnailpath;
	}
	public boolean isSelected()
	{
		return selected;
	}
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
