/*
 * Copies an input stream into an app-private file, replacing any earlier content, and returns the
 * output stream still open.
 */
package com.brimemex.utility.utils.io;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InternalMemoryManager
{
	private Context context;

	public InternalMemoryManager(Context context)
	{
		this.context = context;
	}

	public FileOutputStream writeToFile(InputStream inStream, String filename) throws IOException
	{
		FileOutputStream fos = this.context.openFileOutput(filename,
				Context.MODE_PRIVATE);
		try
		{
			BufferedInputStream bis = new BufferedInputStream(inStream);
			// The buffer holds at least 8192 bytes, or more when available() reports more.
			byte[] buffer = new byte[Math.max(inStream.available(), 8192)];
			int count = bis.read(buffer);
			while (count > 0)
			{
				fos.write(buffer, 0, count);
				count = bis.read(buffer);
			}
		}
		catch (IOException e)
		{
			try
			{
				fos.close();
			}
			catch (IOException ignored)
			{
			}
			throw e;
		}
		// The caller must close the returned stream; inStream is left open.
		return fos;
	}
}
