package kk.utils;

import java.io.File;

public class FileUtils
{
	/**
	 * Rename only; the result is ignored and the success message prints even when the move fails.
	 */
	public void moveFile(String source, String destination)
	{
 		try
 		{
 			File sofile = new File(source);
 			File defile = new File(destination);
 			sofile.renameTo(defile);
 			System.out.println("File is moved successful!");
 		}
 		catch(Exception e)
 		{
 			e.printStackTrace();
 		}
	}
}
