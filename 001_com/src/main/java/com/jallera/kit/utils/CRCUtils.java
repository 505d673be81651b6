/*
 * Computes checksums over a file's bytes: a CRC32 through java.util.zip, and an additive 16-bit
 * sum folded from a running total. It also splits file names into base and extension, and creates
 * temporary files that keep a name's base and extension.
 */
package com.jallera.kit.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class CRCUtils
{
  public static Long getCRC32(File file) throws IOException
  {
    FileInputStream in = new FileInputStream(file);
    try
    {
      // The stream opened here is closed here, even when reading fails.
      return getCRC32FromInputStream(in);
    }
    finally
    {
      in.close();
    }
  }

  public static Long getCRC32FromInputStream(InputStream fileInputStream) throws IOException
  {
  	CRC32 crc32Builder = new CRC32(); 
  	// Reads until end of stream but does not close it, so the caller must close the stream it
  	// passed in.
  	BufferedInputStream bufferedFileInputStream = new BufferedInputStream(fileInputStream);
  	
		byte[] buffer = new byte[2048];
		int readByte = 0;
		
		while ((readByte = bufferedFileInputStream.read(buffer)) != -1)
		{
		  crc32Builder.update(buffer, 0, readByte);
		}
		
		return crc32Builder.getValue();
  }

  public static int getCRC16(File file) throws IOException
  {
    long lcrc = 0;
    BufferedInputStream in = null;
    try
    {
      in = new BufferedInputStream(new FileInputStream(file));
      byte[] b = new byte[2048];
      int c = 0;
      while ((c = in.read(b)) != -1)
      {
        for (int i = 0; i < c; i++)
        {
          // Java bytes are signed (-128..127), so bytes of 0x80 and above lower the running sum.
          lcrc += b[i];
        }
      }
      // Adds the bits above 16 back into the low 16. For example, a sum of 70000 gives 4464 + 1 =
      // 4465.
      lcrc = (lcrc & 0xFFFF) + (lcrc >> 16);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException ignore)
        {
        }
      }
    }
    return (int) lcrc;
  }
  
  public static String getExtension(File file)
  {
    return getExtension(file.getName());
  }

  public static String getExtension(String fileName)
  {
    // The extension keeps its dot (".pdf"). An index of 0 is excluded, so ".bashrc" has no
    // extension and keeps its full name as base.
    int index = fileName.lastIndexOf('.');
    if (index > 0)
    {
      return fileName.substring(index);
    }
    return null;
  }

  public static String getNameWithoutExtension(File file)
  {
    return getNameWithoutExtension(file.getName());
  }

  public static String getNameWithoutExtension(String fileName)
  {
    int index = fileName.lastIndexOf('.');
    if (index > 0)
    {
      return fileName.substring(0, index);
    }
    return fileName;
  }

  public static File createTempFile(String fileName) throws IOException
  {
    String name = getNameWithoutExtension(fileName);
    String extension = getExtension(fileName);
    if (extension == null)
    {
      extension = "";
    }
    // File.createTempFile needs a prefix of at least three characters, so a base such as "ab"
    // throws IllegalArgumentException. The extension, or an empty string, becomes the suffix.
    return File.createTempFile(name, extension);
  }
}
