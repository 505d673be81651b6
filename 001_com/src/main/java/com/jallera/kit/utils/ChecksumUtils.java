/*
 * Produces a content fingerprint: the MD5 digest of all bytes of a file or stream, Base64-encoded
 * into a 24-character string. The File overload opens the file, delegates to the stream overload
 * and closes the file quietly.
 */
package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class ChecksumUtils
{
  private static final Logger LOG = Logger.getLogger(ChecksumUtils.class);
  
  public final static String value(File file) throws NoSuchAlgorithmException, IOException
  {
    FileInputStream fis = null;
    
    try
    {
      fis = new FileInputStream(file);
      return ChecksumUtils.value(fis);
    }
    finally
    {
      IOUtils.closeQuietly(fis);
    }
  }

  public final static String value(InputStream inputStream) throws NoSuchAlgorithmException, IOException
  {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      // The whole input is copied into memory before digesting, so memory use grows with content
      // size. The caller's stream is read to its end but not closed.
      IOUtils.copy(inputStream, outputStream);
      byte[] bytes = outputStream.toByteArray();
      byte[] digest = md.digest(bytes);
      byte[] encodedDigest = Base64.encodeBase64(digest);
      return new String(encodedDigest);
    }
    finally
    {
      IOUtils.closeQuietly(outputStream);
    }
  }
}
