package com.solvelin.appsupport.helper;

import android.content.Context;
import android.net.Uri;

import com.solvelin.appsupport.runnables.Function2;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

public class IS
	{
	public static byte[] getByteArrayFromLocalFile(String filepath) throws IOException
		{
		File fl = new File(filepath);
		FileInputStream fin = new FileInputStream(fl);
		byte[] ret = getByteArrayFromInputStream(fin);
		fin.close();
		return ret;
		}
		
	public static String getStringFromFile(String filepath) throws 	IOException
		{
		return getStringFromFile(filepath, "UTF-8");
		}
		
	public static String getStringFromFile(String filepath, String charset) throws 	IOException
		{
		return AR.getString(getByteArrayFromFile(filepath), charset);
		}
		
	public static byte[] getByteArrayFromFile(String filepath) throws IOException
		{
		return getByteArrayFromFile(filepath, null);
		}
	public static String getStringFromStream(InputStream is) throws IOException
		{
		return getStringFromStream(is, "UTF-8");
		}
		
	public static String getStringFromStream(InputStream is, String charset) throws IOException
		{
		return AR.getString(getByteArrayFromInputStream(is), charset);
		}
		
	/**
	 * returns the byte array of a file<br>
	 * if a Function2 (with byte[] and the read position as params) is passed, it will be run everytime data is fetched and updated
	 * @param filepath a local path or a URL
	 * @param onBytesReadListener an optional listener that's run everytime data is fetched and updated; returning false stops further calls
	 * @throws java.io.IOException
	 */
	public static byte[] getByteArrayFromFile(String filepath, Function2<Boolean, byte[], Integer> onBytesReadListener) throws IOException
		{
		InputStream is = null;
		try
			{
			is = getStream(filepath);
			return getByteArrayFromInputStream(is, onBytesReadListener);
			}
		finally
			{
			if(is != null) is.close();
			}
		}
	
	public static byte[] getByteArrayFromInputStream(InputStream is)
		{
		return getByteArrayFromInputStream(is, null);
		}
		
	public static byte[] getByteArrayFromContentUri(Uri contentUri, Context ctx, Function2<Boolean, byte[], Integer> onBytesReadListener) throws FileNotFoundException
		{
		InputStream is = ctx.getContentResolver().openInputStream(contentUri);
		if (is == null)
			return null;
		InputStream bis = new BufferedInputStream(is);
		try
			{
			return getByteArrayFromInputStream(bis, onBytesReadListener);
			}
		finally
			{
			SH.closeStreamSafe(bis);
			}
		}
	/**
	 * returns the byte array of an InputStream, or null if it can't be read
	 * if a Function2 (with byte[] and the read position as params) is passed, it will be run everytime data is fetched and updated
	 * @param onBytesReadListener an optional listener that's run everytime data is fetched and updated
	 */
	public static byte[] getByteArrayFromInputStream(InputStream is, Function2<Boolean, byte[], Integer> onBytesReadListener)
		{
		byte[] bytes = null;
		try
			{
			bytes = getByteArrayFromInputStream(is, -1, true, onBytesReadListener);
			}
		catch(IOException e)
			{
			e.printStackTrace();
			}
		return bytes;
		}
		
	/**
	 * @param size, the expected size of the stream, or -1 if size is unknown
	 * @throws java.io.IOException if can't read stream or expected size not match
	 */
	public static byte[] getByteArrayFromInputStream(InputStream is, int size, boolean throwExceptionIfPrematureEof) throws IOException
		{
		return getByteArrayFromInputStream(is, size, throwExceptionIfPrematureEof, null);
		}
		
	/**
	 * @param size, the expected size of the stream, or -1 if size is unknown
	 * @param onBytesReadListener an optional listener that's run everytime data is fetched and updated
	 * @throws java.io.IOException If can't read stream or expected size not match
	 */
	public static byte[] getByteArrayFromInputStream(InputStream is, int size, boolean throwExceptionIfPrematureEof, Function2<Boolean, byte[], Integer> onBytesReadListener) throws IOException
		{
		byte[] output = new byte[0];
		if(size == -1)
			size = Integer.MAX_VALUE;
		int pos = 0;
		while(pos < size)
			{
			int bytesToRead;
			if (pos >= output.length)
				{ // Only expand when there's no room
				bytesToRead = Math.min(size - pos, output.length + 1024);
				if (output.length < pos + bytesToRead)
					output = Arrays.copyOf(output, pos + bytesToRead);
				}
			else
				bytesToRead = output.length - pos;
				
			int bytesReadCount = is.read(output, pos, bytesToRead);
			if (bytesReadCount == -1)
				{ // EOF
				if(throwExceptionIfPrematureEof && size != Integer.MAX_VALUE)
					throw new EOFException("Detected premature EOF");
				else
					{
					if (output.length != pos) // Trim array
						output = Arrays.copyOf(output, pos);
					break;
					}
				}
			pos += bytesReadCount;
			
			if(onBytesReadListener != null)
				if(!onBytesReadListener.run(output, pos))
					onBytesReadListener = null;
			}
		return output;
		}
		
	public static InputStream getStream(String filepath) 	throws IOException
		{
		if (filepath.contains("://") && !filepath.startsWith("file:"))
			return (InputStream) new URL(filepath).getContent();
			
		return new FileInputStream(filepath);
		}
		
	public static String convertStreamToString(InputStream is)
		{
		@SuppressWarnings("resource")
		Scanner s = null;
		try {
            s = new Scanner(is).useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } finally {
            if (s != null) {
                s.close();
            }
        }
		}
		
	public static void copyStream(InputStream in, OutputStream out) throws IOException
		{byte[] b = new byte[1024];
		int read;
		while ((read = in.read(b)) != -1)
			out.write(b, 0, read);
		}
	}
