/*
 * Walks external storage recursively and collects the paths of files whose extension is in a fixed
 * list, plus the distinct parent folders of those files. Folders named Android or starting with a
 * dot are not entered. getFileList resets both lists and runs the walk. getAllFolders returns the
 * folder list from the last walk, so call it after getFileList.
 */
package kk.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class GetImageFiles
{
	ArrayList<String> allFiles = new ArrayList<String>();
	ArrayList<String> allFolders = new ArrayList<String>();
	ArrayList<String> imageNameList = new ArrayList<String>();
	
	public GetImageFiles()
	{
		allFiles.clear();
		allFolders.clear();
		// Matching is exact and case-sensitive: "JPEG" matches, but "jpeg" and "jpg" do not.
		imageNameList.add("mp4");
		imageNameList.add("3gp");
		imageNameList.add("m4a");
		imageNameList.add("wav");
		imageNameList.add("JPEG");
		imageNameList.add("webm");
		imageNameList.add("mkv");
	}
	
	public void getAllFiles(File aFile)
	{
		try
		{
			if(aFile.isFile())
			{
				if(isImageFile(aFile.getName()))
				{
					// The list lookup keeps folders unique, at a cost that grows with the number
					// of folders for each file.
					if(!allFolders.contains(aFile.getParent()))
					{
						allFolders.add(aFile.getParent());
					}
					allFiles.add(aFile.toString());
				}
			}
			else if(aFile.isDirectory())
			{
				if(!isAndroidFolder(aFile) && !isHiddenFile(aFile))
				{
					File[] listOfFiles = aFile.listFiles();
					if(listOfFiles != null)
					{
						for (int i = 0; i < listOfFiles.length; i++)
						{
							getAllFiles(listOfFiles[i]);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}
	
	private boolean isHiddenFile(File f)
	{
		String fileName = f.toString();
		// Takes the text after the last slash, i.e. the entry's own name.
		String temp = fileName.substring(fileName.lastIndexOf("/")+1);
		return temp.startsWith(".");
	}
	
	private boolean isAndroidFolder(File f)
	{
		String fileName = f.toString();
		String temp = fileName.substring(fileName.lastIndexOf("/")+1);
		return temp.equals("Android");
	}
	
	private boolean isImageFile(String filename)
	{
		// A name with no dot is tested whole: for "README", lastIndexOf gives -1 and the substring
		// starts at 0.
		String extension = filename.substring(filename.lastIndexOf(".")+1,filename.length());
		return imageNameList.contains(extension);
	}
	
	public ArrayList<String> getFileList()
	{
		allFiles.clear();
		allFolders.clear();
		String rootPath = Environment.getExternalStorageDirectory().toString();
		File fileDir = new File(rootPath);
		getAllFiles(fileDir);
		// Returns the internal list itself, which the next call clears.
		return allFiles;
	}
	
	public ArrayList<String> getAllFolders()
	{
		return allFolders;
	}
}
