/*
 * Writes the given files into one zip archive, naming each entry by the part of its path after the
 * last "/". zip() copies each file through an 8192-byte buffer; an exception is printed, and the
 * finally block closes whatever streams are still open.
 */
package com.belbelor.android;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
	private static final int BUFFER = 8192;
	private String _zipFile;
	private String[] _files;

	public Compress(String[] files, String zipFile) {
		_files = files;
		_zipFile = zipFile;
	}

	public Compress(String file, String zipFile) {
		_files = new String[1]; _files[0] = file;
		_zipFile = zipFile;
	}

	public void zip() { BufferedInputStream origin = null; ZipOutputStream out = null; FileOutputStream dest = null; try {
		dest = new FileOutputStream (_zipFile);
		out = new ZipOutputStream (new BufferedOutputStream (dest, BUFFER));

		byte data[] = new byte [BUFFER]; int count;

		for(int i = 0; i < _files.length; i++) {
			FileInputStream fi = new FileInputStream (_files[i]);
			origin = new BufferedInputStream (fi, BUFFER);
			// A path without "/" gives lastIndexOf -1, so the whole path becomes the entry name;
			// two files with the same base name give a duplicate entry, which ZipOutputStream
			// rejects with an exception.
			ZipEntry entry = new ZipEntry (_files[i].substring (_files[i].lastIndexOf ("/") + 1));
			out.putNextEntry (entry);
			while((count = origin.read(data, 0, BUFFER)) != -1) {
				out.write(data, 0, count); }
			origin.close(); }
		out.close(); }
	catch(Exception e) { e.printStackTrace(); }
	finally {
		try { if (origin != null) origin.close(); } catch(Exception e) { }
		try { if (out != null) out.close(); } catch(Exception e) { }
		try { if (dest != null) dest.close(); } catch(Exception e) { } } }
}
