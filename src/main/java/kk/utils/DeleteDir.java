/*
 * Deletes a file or a directory tree recursively, printing any exception rather than throwing it.
 */
package kk.utils;

import java.io.File;

public class DeleteDir
{
	public void deleteAll(File aFile)
	{
		try
		{
			if(aFile.isFile())
			{
				aFile.delete();
			}
			else if(aFile.isDirectory())
			{	
				// A directory delete succeeds only when the directory is empty, so children are
				// removed only when this first attempt fails.
				if (!aFile.delete())
				{ 
					File[] listOfFiles = aFile.listFiles();
					if(listOfFiles != null)
					{
						for (int i = 0; i < listOfFiles.length; i++)
						{
							deleteAll(listOfFiles[i]);
						}
						aFile.delete();
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}
}
