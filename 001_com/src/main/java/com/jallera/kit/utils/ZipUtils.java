/*
 * Packs files or directory trees into ZIP archives written to a caller's stream, and unpacks an
 * archive by handing each entry to a ZipListener. All zip methods write entries through addFile,
 * with addDirectory recursing over a tree and naming entries by their path below a base directory.
 * zipDirectory builds the archive in a temporary file inside the directory itself and copies it
 * out afterwards; addDirectory skips the '.unknown' suffix that file carries, so the archive never
 * packs itself.
 */
package com.jallera.kit.utils;

import com.galtefen.vdoc.sdk.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtils {
	/**
	 * Entry-name charset for zipDirectory and for unzipping; zipFile and zipFiles use the
	 * ZipOutputStream default instead. Being public and non-final, a change here affects every
	 * later call.
	 */
	public static Charset charset = StandardCharsets.UTF_8;

	/**
	 * Returns false, writing nothing, when the directory is empty or when packing fails; errors
	 * creating the temporary file or copying it out are thrown instead.
	 */
	public static boolean zipDirectory(File directory, OutputStream outputStream) throws IOException {
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException("The (directory) argument should be a directory, not a file!");
		}

		File[] files = directory.listFiles();
		if(files.length > 0){
			File tempZipFile = File.createTempFile(directory.getName() + "_zip", ".unknown", directory);
			FileOutputStream fos = new FileOutputStream(tempZipFile);
			ZipOutputStream zipOutputStream = null;
			try {
				zipOutputStream = new ZipOutputStream(fos, charset);
				// Names are taken relative to the parent, so they start with the directory's own
				// name: zipping /data/docs gives base /data, and /data/docs/a/b.txt becomes entry
				// docs/a/b.txt.
				String baseName = directory.getParentFile().getAbsolutePath();
				addDirectory(directory, zipOutputStream, baseName);
			} catch (Exception ex) {
				StreamUtils.CloseSafe(zipOutputStream);
				StreamUtils.CloseSafe(fos);
				if (!tempZipFile.delete()) {
					tempZipFile.deleteOnExit();
				}
				return false;
			} finally {
				StreamUtils.CloseSafe(zipOutputStream);
				StreamUtils.CloseSafe(fos);
			}

			FileInputStream fis = new FileInputStream(tempZipFile);
			try {
				StreamUtils.Copy(fis, outputStream);
			} finally {
				StreamUtils.CloseSafe(fis);
				if (!tempZipFile.delete()) {
					tempZipFile.deleteOnExit();
				}
			}

		} else {
			return false;
		}
		return true;
	}

	/**
	 * Recurses depth first and adds only files, so an empty subfolder leaves no entry in the
	 * archive; baseName must prefix every path below, and the +1 in the substring drops the
	 * separator after it.
	 */
	private static void addDirectory(File directory, ZipOutputStream zipOutputStream, String baseName) throws IOException {
		File[] files = directory.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				addDirectory(file, zipOutputStream, baseName);
			} else {
				// Case-insensitive, so any file ending in .unknown or .UNKNOWN is skipped, not
				// just the temporary archive.
				if (file.getName().toLowerCase().endsWith(".unknown")) {
					continue;
				}
				String name = file.getAbsolutePath().substring(baseName.length() + 1);
				addFile(file, zipOutputStream, name);
			}
		}

	}

	private static void addFile(File file, ZipOutputStream zipOutputStream, String name) throws IOException {
		ZipEntry zipEntry = new ZipEntry(name);
		zipOutputStream.putNextEntry(zipEntry);
		FileInputStream fis = new FileInputStream(file);
		try{
			IOUtils.copy(fis, zipOutputStream);
		} finally {
			StreamUtils.CloseSafe(fis);
		}
		zipOutputStream.closeEntry();
	}

	public static boolean zipFile(File file, OutputStream outputStream) throws IOException {
		if (!file.isFile()) {
			throw new IllegalArgumentException("The (file) argument should be a file, not a directory!");
		}
		
		ZipOutputStream zipOutputStream = null; 
		try {
			zipOutputStream = new ZipOutputStream(outputStream);
			addFile(file, zipOutputStream, file.getName());
		} finally {
			StreamUtils.CloseSafe(zipOutputStream);
		}

		return true;
	}

	/**
	 * Plain files are stored under their bare name, directories under paths starting with their
	 * own name. An element that is neither, such as a missing path, aborts with
	 * IllegalArgumentException after earlier elements were written, and two files sharing a name
	 * make ZipOutputStream reject the duplicate entry.
	 */
	public static boolean zipFiles(Collection files, OutputStream outputStream) throws IOException {
		File file = null;
		ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
		try {
			for (int i = 0; i < files.size(); i++) {
				file = (File) files.toArray()[i];
				if (file.isFile()) {
					addFile(file, zipOutputStream, file.getName());
				} else if (file.isDirectory()) {
					addDirectory(file, zipOutputStream, file.getParentFile().getAbsolutePath());
				} else {
					throw new IllegalArgumentException("The 'files' argument could be a collection of files or directories");
				}
			}
		} finally {
			StreamUtils.CloseSafe(zipOutputStream);
		}

		return true;
	}

	/**
	 * Each file entry is read fully into a byte array, so memory grows with the largest entry; the
	 * stream given to onFileReady is closed once it returns, so the listener must consume it
	 * during the call.
	 */
	public static boolean unzipFile(InputStream inputStream, ZipListener listener) throws IOException {
		ZipEntry zipEntry;
		ZipInputStream zipInputStream = null;
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		try {
			zipInputStream = new ZipInputStream(inputStream, charset);
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				if (!zipEntry.isDirectory()) {
					// writing the unzipped file
					try {
						baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int numberOfBytes = 0;
						while ((numberOfBytes = zipInputStream.read(buffer)) > 0) {
							baos.write(buffer, 0, numberOfBytes);
						}
					} finally {
						StreamUtils.CloseSafe(baos);
					}

					try {
						bais = new ByteArrayInputStream(baos.toByteArray());
						listener.onFileReady(zipEntry.getName(), bais);
					} finally {
						StreamUtils.CloseSafe(bais);
					}

				} else if (zipEntry.isDirectory()) {
					listener.onDirectoryReady(zipEntry.getName());
				} 
			}
		} finally {
			StreamUtils.CloseSafe(zipInputStream);
		}

		return true;
	}

	public static boolean unzipFile(File file, ZipListener listener) throws IOException {
		if (!file.isFile()) {
			throw new IllegalArgumentException("The (file) argument should be a file, not a directory!");
		}

		ZipInputStream zipInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			unzipFile(inputStream, listener);
		} finally {
			StreamUtils.CloseSafe(zipInputStream);
			StreamUtils.CloseSafe(inputStream);
		}

		return true;
	}

	public static interface ZipListener {
		public void onFileReady(String name, InputStream is);

		public void onDirectoryReady(String name);
	}
}
