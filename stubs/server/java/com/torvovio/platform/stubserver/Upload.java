package com.torvovio.platform.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the app's backend (the real server can't be had): one file the server holds.
 *
 * A file part of a multipart request (or a file saved with StubServer.saveFile) is written to the
 * server's temp dir and can be fetched back with GET on {@link #url()}, an absolute
 * http://127.0.0.1:PORT/files/... address that the app's image viewer can show.
 */
public class Upload {

	private final String field;
	private final String fileName;
	private final String contentType;
	private final File file;
	private final String url;

	Upload(String field, String fileName, String contentType, File file, String url) {
		this.field = field;
		this.fileName = fileName;
		this.contentType = contentType;
		this.file = file;
		this.url = url;
	}

	/** The form field the file came in, e.g. "file" or "imghead". */
	public String field() {
		return field;
	}

	/** The file name the client sent (may be ""). */
	public String fileName() {
		return fileName;
	}

	public String contentType() {
		return contentType;
	}

	/** Where the bytes are kept on disk. */
	public File file() {
		return file;
	}

	/** Absolute address that serves the bytes back. */
	public String url() {
		return url;
	}

	public long size() {
		return file.length();
	}

	public byte[] bytes() throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	@Override
	public String toString() {
		return url;
	}
}
