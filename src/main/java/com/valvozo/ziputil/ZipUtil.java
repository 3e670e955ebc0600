/*
 * Extracts a zip archive, from a stream or a file, into a folder, and records a marker file once a
 * stream extraction into the app's files directory completes. unZipPluginIfNeeded checks the
 * marker under plugin/ and extracts only when it is absent; unZipPlugin deletes the marker first,
 * extracts, then rewrites it, so an interrupted run leaves no marker and is redone next time. Both
 * extractors decode entry names as URL-encoded UTF-8, refuse paths outside the target folder,
 * create parent folders, and copy bytes through a 1 MB buffer.
 */
package com.valvozo.ziputil;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	
	Context ctx;
	public ZipUtil(Context ctx) {
		this.ctx = ctx;
	}
	
	public void unZipPluginIfNeeded(){
		// Concatenating with an empty string turns the File into its path text.
		String scriptPath = ctx.getFilesDir() + "";
		File file = new File(scriptPath+"/plugin/finished004");
		if(!file.exists()){
			try {
				// Reads the archive bundled in the app's assets; any exception is caught and
				// ignored, leaving the marker absent so the next call tries again.
				InputStream is = ctx.getAssets().open("pluginpackage.zip");
				unZipPlugin(ctx, is);
				is.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The caller supplies the stream, which is consumed only when the marker is missing;
	 * upZipStream closes it after a successful extraction.
	 */
	public void unZipPluginIfNeeded(InputStream inputStream){
		String scriptPath = ctx.getFilesDir() + "";
		File file = new File(scriptPath+"/plugin/finished004");
		if(!file.exists()){
			unZipPlugin(ctx, inputStream);
		}
	}
	
	public void unZipPlugin(Context context, InputStream inputStream) {
		StringBuilder sb = new StringBuilder();
		sb.append(context.getFilesDir()+"");
		sb.append("/plugin/");
		sb.append("finished004");
		File markerFile = new File(sb.toString());
		if (markerFile.exists()) {
			markerFile.delete();
		}
		try {
			sb.setLength(0);
			sb.append(context.getFilesDir()+"");
			// Extraction targets the files directory itself; the marker path is built only
			// afterwards, so the marker is written only if every entry was extracted.
			upZipStream(inputStream, sb.toString());
			sb.append("/plugin/");
			sb.append("finished004");
			FileOutputStream fos = new FileOutputStream(sb.toString());
			try {
				fos.write(("1").getBytes());
			} finally {
				fos.close();
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void upZipStream(InputStream inputStream, String folderPath) throws ZipException, IOException {
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		
		ZipInputStream inZip = new ZipInputStream(inputStream);
		ZipEntry zipEntry;
		String szName = "";
		while ((zipEntry = inZip.getNextEntry()) != null) {
			// Names are URL-decoded, so an entry named a%20b.txt is written as "a b.txt".
			szName = URLDecoder.decode(zipEntry.getName(), "UTF-8");
			File file = new File(folderPath, szName);
			// reject entries that would be written outside the target folder
			if (!file.getCanonicalPath().startsWith(desDir.getCanonicalPath() + File.separator)) {
				throw new ZipException("Entry outside target folder: " + szName);
			}
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
			}
			if (zipEntry.isDirectory()) {
				file.mkdirs();
				inZip.closeEntry();
			} else {
				FileOutputStream out = new FileOutputStream(file);
				try {
				byte buffer[] = new byte[1024 * 1024];
				int realLength;
				// Reads only the current entry; -1 marks the end of that entry, not of the
				// archive.
				realLength = inZip.read(buffer, 0, buffer.length);
				while (realLength != -1) {
					out.write(buffer, 0, realLength);
					realLength = inZip.read(buffer, 0, buffer.length);
				}
				inZip.closeEntry();
				} finally {
				out.close();
				}
			}
		}
		inputStream.close();
	}

	public void upZipFile(File zipFileString, String folderPath) throws ZipException, IOException {
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		ZipFile zipFile = new ZipFile(zipFileString);
		try {
		@SuppressWarnings("unchecked")
		Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			String szName = "";
			szName = URLDecoder.decode(entry.getName(), "UTF-8");
			File file = new File(folderPath, szName);
			// reject entries that would be written outside the target folder
			if (!file.getCanonicalPath().startsWith(desDir.getCanonicalPath() + File.separator)) {
				throw new ZipException("Entry outside target folder: " + szName);
			}
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
			}
			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				// Unlike the stream version, each entry gets its own stream from ZipFile, which is
				// closed here entry by entry.
				InputStream in = zipFile.getInputStream(entry);
				try {
				OutputStream out = new FileOutputStream(file);
				try {
				byte buffer[] = new byte[1024 * 1024];
				int realLength;
				realLength = in.read(buffer);
				while (realLength != -1) {
					out.write(buffer, 0, realLength);
					realLength = in.read(buffer);
				}
				} finally {
				out.close();
				}
				} finally {
				in.close();
				}
			}
		}
		} finally {
			zipFile.close();
		}
	}
}
