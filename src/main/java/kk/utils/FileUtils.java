package kk.utils;

import java.io.File;

public class FileUtils
{
	/**
	 * Rename only; returns whether the file was moved, and prints the success message only then.
	 */
	public boolean moveFile(String source, String destination)
	{
 		try
 		{
 			File sofile = new File(source);
 			File defile = new File(destination);
 			if(sofile.renameTo(defile))
 			{
 				System.out.println("File is moved successful!");
 				return true;
 			}
 		}
 		catch(Exception e)
 		{
 			e.printStackTrace();
 		}
 		return false;
	}
}
