/*
 * Packs files and directory trees into ZIP streams, and unpacks a ZIP stream entry by entry to a
 * ZipListener callback. zipDirectory builds the archive in a temporary file inside the directory
 * itself, which the walk skips by its ".unknown" suffix, then copies it to the caller's stream.
 * zipFile and zipFiles write straight to the caller's stream. The recursive addDirectory names
 * entries relative to a base path, and addFile writes one entry. The File overload of unzipFile
 * opens the file and delegates to the stream overload.
 */
package com.jallera.kit.utils;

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

import com.galtefen.vdoc.sdk.utils.StreamUtils;

public class ZipUtils {
	
	/**
	 * Charset used to encode file names
	 */
	public static Charset charset = StandardCharsets.UTF_8;

	/**
	 * Returns false without writing anything when the directory has no children. Entry names keep
	 * the directory's own name, because the base path is its parent.
	 */
	@SuppressWarnings("nls")
	public static boolean zipDirectory(File directory, OutputStream outputStream) throws IOException {
		if (!directory.isDirectory())
			throw new IllegalArgumentException("The (directory) argument should be a directory, not a file!");
		File[] files = directory.listFiles();
		if (files.length <= 0)
			return false;
		/* Prepares the zip stream in a temporary file, skipped while zipping */
		File tempFile = File.createTempFile(directory.getName() + "_zip", ".unknown", directory);
		FileOutputStream tempOutputStream = new FileOutputStream(tempFile);
		ZipOutputStream zipOutputStream = null;
		try {
			zipOutputStream = new ZipOutputStream(tempOutputStream, charset);
			String baseName = directory.getParentFile().getAbsolutePath();
			addDirectory(directory, zipOutputStream, baseName);
		} catch (Exception e) {
			StreamUtils.CloseSafe(zipOutputStream);
			StreamUtils.CloseSafe(tempOutputStream);
			if (!tempFile.delete())
				tempFile.deleteOnExit();
			throw e;
		} finally {
			StreamUtils.CloseSafe(zipOutputStream);
			StreamUtils.CloseSafe(tempOutputStream);
		}
		/* Copies the zipped file into the output stream */
		FileInputStream	inputStream = new FileInputStream(tempFile);
		try {
			StreamUtils.Copy(inputStream, outputStream);
		} finally {
			StreamUtils.CloseSafe(inputStream);
			if (!tempFile.delete())
				tempFile.deleteOnExit();
		}
		return true;
	}
	
	/**
	 * Only regular files become entries, so empty subdirectories leave no trace in the archive.
	 */
	private static void	addDirectory(File directory, ZipOutputStream zipOutputStream, String baseName) throws IOException {
		File[] files = directory.listFiles();
		for (int i = 0; i < files.length; i ++) {
			File file = (File) files[i];
			if (file.isDirectory())
				addDirectory(file, zipOutputStream, baseName);
			else {
				if (file.getName().toLowerCase().endsWith(".unknown"))
					continue;
				// The extra character drops the separator after the base path. For example, with
				// base "/a" and file "/a/b/c.txt", the entry name is "b/c.txt".
				String name = file.getAbsolutePath().substring(baseName.length() + 1);
				addFile(file, zipOutputStream, name);
			}
		}
	}

	private static void addFile(File file, ZipOutputStream zipOutputStream, String name) throws IOException {
		ZipEntry zipEntry = new ZipEntry(name);
		// Each entry must be closed before the next putNextEntry, which is why closeEntry follows
		// the copy.
		zipOutputStream.putNextEntry(zipEntry);
		FileInputStream fis = new FileInputStream(file);
		try {
			IOUtils.copy(fis, zipOutputStream);
		} finally {
			StreamUtils.CloseSafe(fis);
		}
		zipOutputStream.closeEntry();
	}
	
	/**
	 * Writes a single entry named by the file's base name, with no parent path.
	 */
	@SuppressWarnings("nls")
	public static boolean zipFile(File file, OutputStream outputStream) throws IOException {
		if (!file.isFile())
			throw new IllegalArgumentException("The (file) argument should be a file, not a directory!");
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
	 * Plain files are stored under their base name, and directories under their own name as a
	 * prefix. Two items that give the same entry name make ZipOutputStream throw a ZipException. A
	 * path that is neither file nor directory, such as a missing one, raises
	 * IllegalArgumentException.
	 */
	@SuppressWarnings({"nls","rawtypes"})
	public static boolean zipFiles(Collection files, OutputStream outputStream) throws IOException {
		File file = null;
		ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
		try {
			// List directories and files, and zip everything
			for (int i=0; i<files.size(); i++) {
				file = (File) files.toArray()[i];
				if (file.isFile())
					addFile(file, zipOutputStream, file.getName());
				else if (file.isDirectory())
					addDirectory(file, zipOutputStream, file.getParentFile().getAbsolutePath());
				else
					throw new IllegalArgumentException("The 'files' argument could be a collection of files or directories");
			}
		} finally {
			StreamUtils.CloseSafe(zipOutputStream);
		}
		return true;
	}	
	
	public static boolean unzipFile(InputStream inputStream, ZipListener listener) throws IOException {
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(inputStream, charset);
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					/* Prepares the output stream */
					ByteArrayOutputStream baos = null;
					try {
						baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int numberOfBytes;
						// The loop ends when read returns -1 at the end of the current entry, not
						// of the whole archive.
						while ((numberOfBytes = zipInputStream.read(buffer)) > 0)
							baos.write(buffer, 0, numberOfBytes);
					} finally {
						StreamUtils.CloseSafe(baos);
					}
					/* Hands the entry content to the listener */
					ByteArrayInputStream bais = null;
					try {
						// toByteArray is still valid after close, because closing a
						// ByteArrayOutputStream has no effect.
						bais = new ByteArrayInputStream(baos.toByteArray());
						listener.onFileReady(entry.getName(), bais);
					} finally {
						StreamUtils.CloseSafe(bais);
					}
				} else
					if (entry.isDirectory())
						listener.onDirectoryReady(entry.getName());
			}
		} finally {
			StreamUtils.CloseSafe(zipInputStream);
		}
		return true;
	}
	
	/**
	 * The zipInputStream local is never assigned, so only the file stream is actually closed here.
	 */
	public static boolean unzipFile(File file, ZipListener listener) throws IOException {
		if (!file.isFile())
			throw new IllegalArgumentException("The (file) argument should be a file, not a directory!");
		ZipInputStream zipInputStream = null;
		InputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			unzipFile(fileInputStream, listener);
		} finally {
			StreamUtils.CloseSafe(zipInputStream);
			StreamUtils.CloseSafe(fileInputStream);
		}
		return true;
	}

	public static interface ZipListener {
		public void onFileReady(String name, InputStream inputStream);
		public void onDirectoryReady(String name);
	}

}
