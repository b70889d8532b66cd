package com.daldevio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a day package: one entry per page, named 1, 2, ..., each a JSON array of records.
 */
public class ZipFileRead {
	private static final ZipFileRead INSTANCE = new ZipFileRead();

	public static ZipFileRead getZipFileRead() {
		return INSTANCE;
	}

	/**
	 * The JSON text of that page, or null when the package has no such page.
	 */
	public String getRecord(String path, int page) throws IOException {
		ZipFile zip = new ZipFile(path);
		try {
			ZipEntry entry = zip.getEntry(String.valueOf(page));
			if (entry == null) {
				return null;
			}
			InputStream in = zip.getInputStream(entry);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			zip.close();
		}
	}
}
