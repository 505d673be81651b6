/* Replacement for the maker's Excel import/export library, which is not available here: a writer that collects rows and writes the whole workbook at once. */
package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.exception.ExportWriterException;

import java.io.OutputStream;

/**
 * Collects rows through append, writes the whole document to a stream through write, and frees
 * what it holds through close. Nothing reaches a stream before write.
 */
public interface ExportWriter<T> extends AutoCloseable {

	/**
	 * Adds one row. A writable may append further rows to this same writer while its values are
	 * read.
	 */
	void append(T writable) throws ExportWriterException;

	/**
	 * Writes the document once; the stream is left open.
	 */
	void write(OutputStream outputStream) throws ExportWriterException;

	@Override
	void close() throws ExportWriterException;
}
