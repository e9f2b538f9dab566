package com.ibm.ilmt.common.util.zip;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * The ZipUtility Class provides method to zip and unzip data.
 */
public class ZipUtility
{
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
	public static final String CLASSNAME = ZipUtility.class.getName();

	public static final String UTF8_ENCODING_NAME = "UTF-8";
	private static int MAX__BUFFER_SIZE = 1024;

	private ZipInputStream zis = null;
	private GZIPInputStream gzis = null;
	private ZipOutputStream zos = null;
	private File zipOutputFile = null;
	private String parentPath = null;

	// trace using this tracer if set
	private IZipTracer trace = null;

	/**
	 * Zip a list of Files and/or Folders into a ZIP stream.
	 * @param files - list of files and/or folders (e.g. java.io.File) to zip.
	 * @param ostream - The OutputStream to send the ZIP stream to (e.g. ByteArrayOutputStream).
	 * @throws Exception
	 */
	public void zip(
			List files, 
			OutputStream ostream
	) throws Exception {
		trace("zip", "begin");

		zos = new ZipOutputStream(ostream);

		// add files and folders
		Iterator fileIterator = files.iterator();

		while (fileIterator.hasNext()) {
			// Every element must be a java.io.File, or this cast throws ClassCastException. An
			// empty list gives an archive with no entries.
			File file = (File) fileIterator.next();
			// Reset for every top-level item, so a plain file listed after a folder is stored
			// under its bare name and not relative to that folder's parent.
			parentPath = null;
			if (file.isDirectory()) {
				parentPath = file.getParent();
			}
			_zip(file);
		}
		// Closing finishes the archive by writing its central directory, and also closes the
		// caller's stream.
		zos.close(); 
		trace("zip", "end");
	}

	/**
	 * UnZip a ZIP stream into a Map of entry names to file contents.
	 * Directory entries are skipped.
	 * @param zip - ZIP stream
	 * @return Map<String, byte[]>
	 * @throws IOException
	 */
	public Map<String, byte[]> unzip(byte[] zip) throws IOException {
		// Keeps entries in archive order. If a name repeats, the later entry replaces the earlier
		// one.
		Map<String, byte[]> unzippedFiles = new LinkedHashMap<>();
		zis = new ZipInputStream(new ByteArrayInputStream(zip));
		ZipEntry entry = null;

		try {
			while ((entry = zis.getNextEntry()) != null)
			{
				if (entry.isDirectory()) 
					continue;
				String entryName = entry.getName();
				ByteArrayOutputStream bos = null;
				try {
					bos = new ByteArrayOutputStream();
					int count = 0;
					byte[] buf = new byte[MAX__BUFFER_SIZE];
					// Returns -1 at the end of the current entry, not the whole archive.
					while ((count = zis.read(buf)) != -1)
						bos.write(buf, 0, count);
				}
				finally {
					if (bos != null)
						bos.close();
				}
				unzippedFiles.put(entryName, bos.toByteArray());
			} // while !=null
		}
		finally {
			if (zis != null)
				zis.close();
		}
		return unzippedFiles;
	}
	
	/**
	 * Compress a string to an array of bytes using GZIP compression
	 * @param value
	 * @return byte array with the compressed value
	 */
	public byte[] gzip(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes(UTF8_ENCODING_NAME);
		}catch(UnsupportedEncodingException ex) {
			//fallback to default encoding if UTF-8 is not available
			LT.warning(CLASSNAME, "gzip", ex);
			LT.warning(CLASSNAME, "gzip", "Converting to UTF-8 failed, trying default encoding.");
			bytes = value.getBytes();
		}
		// Only the starting capacity; the stream grows as needed.
		int requiredBufferSize = bytes.length + 1;
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream(requiredBufferSize);
		try (GZIPOutputStream gzip = new GZIPOutputStream(byteArray);){
			gzip.write(bytes);
		} catch (IOException e) {
			LT.error(CLASSNAME, "gzip", e);
			// Failure returns an empty array rather than throwing.
			return new byte[0];
		}
		// Read only after the try block has closed the GZIP stream, which writes the trailer;
		// reading earlier would give truncated data.
		return byteArray.toByteArray();
	}

	/**
	 * Decompress an array of bytes compressed using GZIP compression with gzip method
	 * @param value
	 * @return String with the original value
	 */
	public String ungzip(byte[] value) {
		String s;
		ByteArrayInputStream in = new ByteArrayInputStream(value);
		// Decodes as UTF-8 to match gzip. Any IOException, including input that is not GZIP,
		// returns "", the same as for an empty string.
		try (GZIPInputStream gzis = new GZIPInputStream(in);
				InputStreamReader reader = new InputStreamReader(gzis, UTF8_ENCODING_NAME);
				BufferedReader br = new BufferedReader(reader);) {
			StringBuilder sb = new StringBuilder();
			char[] cbuf = new char[MAX__BUFFER_SIZE];
			int n;
			while ((n = br.read(cbuf)) != -1)
				sb.append(cbuf, 0, n);
			s = sb.toString();
		} catch (IOException e) {
			LT.error(CLASSNAME, "ungzip", e);
			return "";
		}
		return s;

	}


	/**
	 * Decompress a GZIP stream.
	 * @param zip - GZIP stream
	 * @return byte[] with the decompressed data
	 * @throws IOException
	 */
	public byte[] unGzip(byte[] zip) throws IOException {
		// Uses the instance field, so one instance must not run this from several threads at once.
		gzis = new GZIPInputStream(new ByteArrayInputStream(zip));
		ByteArrayOutputStream bos = null;
		try {
			try {
				bos = new ByteArrayOutputStream();
				int count = 0;
				byte[] buf = new byte[MAX__BUFFER_SIZE];
				while ((count = gzis.read(buf)) != -1)
					bos.write(buf, 0, count);
			} finally {
				if (bos != null)
					bos.close();
			}
		} finally {
			if (gzis != null)
				gzis.close();
		}
		return bos.toByteArray();
	}

	
	/**
	 * Private method used by the public zip method
	 * @param file
	 * @throws Exception
	 */
	private void _zip(File file) throws Exception {

		trace("_zip", "begin");

		String entryName = null;

		if (parentPath != null)
			entryName = file.getPath().substring(parentPath.length()+1, file.getPath().length());
		else
			entryName = file.getName();

		// process a folder
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// folders we zipped with contents we add the contents
			if (files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					_zip(files[i]);
				}
			} // folders that are empty we still add to recreate the folder structure when unzipping
			else {
				// ZIP uses "/" as separator, and a trailing "/" marks the entry as a directory.
				zos.putNextEntry(new ZipEntry(entryName.replace("\\", "/") + "/"));
			}
		// process a file (i.e. not a folder)
		} else {

			// skip the zip output file itself if it is among the files
			if (zipOutputFile != null) {
				if (file.getAbsolutePath().equalsIgnoreCase(zipOutputFile.getAbsolutePath())) {
					return;
				}
			}
			FileInputStream fin = new FileInputStream(file);

			_zip(entryName, fin);

			fin.close();
		}

		trace("_zip", "end");
	}

	/**
	 * Private method used by the _zip(file) method to write the compressed file to the ZipOutputStream (zos)
	 * @param entryName
	 * @param is
	 * @throws Exception
	 */
	private void _zip(String entryName, InputStream is) throws Exception {

		trace("_zip", "begin");

		// write the file to the ZipOutputStream
		ZipEntry entry = new ZipEntry(entryName.replace("\\", "/"));
		// With DEFLATED, size and CRC need not be set before writing; STORED entries would require
		// them up front.
		entry.setMethod(ZipEntry.DEFLATED);
		zos.putNextEntry(entry);

		int count = 0;
		byte[] buf = new byte[MAX__BUFFER_SIZE];
		while ((count = is.read(buf)) != -1)
			zos.write(buf, 0, count);

		// close the current entry
		zos.closeEntry();

		trace("z_ip", "end");
	}


	/**
	 * Utility method to decompress deflate-compressed data (byte[]) to a byte[].
	 * @param compressedBytes
	 * @return decompressed byte[]
	 */
	public static byte[] decompress(byte[] compressedBytes)
	{
		byte[] output = null;

		// Expects zlib-wrapped deflate data, since the Inflater is created without the nowrap
		// option.
		Inflater decompressor = new Inflater();
		decompressor.setInput(compressedBytes); 

		ByteArrayOutputStream baos = new ByteArrayOutputStream(compressedBytes.length);

		byte[] buf = new byte[MAX__BUFFER_SIZE]; 
		while (!decompressor.finished()) 
		{ 
			try { 
				int count = decompressor.inflate(buf); 
				// stop on truncated input instead of looping forever
				if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary()))
					break;
				baos.write(buf, 0, count); 
			} catch (DataFormatException e) { 
				e.printStackTrace(); 
				break;
			} 
		} 

		output = baos.toByteArray(); 

		return output; 	
	}

	/**
	 * Internal method to forward trace messages to the tracer
	 * (if set).
	 * 
	 * @param method
	 * @param text
	 */
	private void trace(
			String method, 
			String text)
	{
		// Tracing is a no-op unless a tracer has been set.
		if (null != trace)
		{

			trace.trace(method, text);
		}
	}

	/**
	 * UnTar a TAR stream into a Map of entry names to file contents.
	 * Directory entries are skipped.
	 * @param zip - TAR stream
	 * @return HashMap<String, byte[]>
	 * @throws IOException
	 */
	public HashMap<String, byte[]> untar(byte[] zip) throws IOException {
		// Unlike unzip, the order of entries is not kept. A repeated name keeps the last entry.
		HashMap<String, byte[]> unzippedFiles = new HashMap<String, byte[]>();
		TarArchiveInputStream tis = new TarArchiveInputStream(new ByteArrayInputStream(zip));
		ArchiveEntry entry = null;

		try {
			while ((entry = tis.getNextEntry()) != null)
			{
				if (entry.isDirectory()) 
					continue;
				String entryName = entry.getName();
				ByteArrayOutputStream bos = null;
				try {
					bos = new ByteArrayOutputStream();
					int count = 0;
					byte[] buf = new byte[MAX__BUFFER_SIZE];
					while ((count = tis.read(buf)) != -1)
						bos.write(buf, 0, count);
				}
				finally {
					if (bos != null)
						bos.close();
				}
				unzippedFiles.put(entryName, bos.toByteArray());
			} // while !=null
		}
		finally {
			if (tis != null)
				tis.close();
		}
		return unzippedFiles;
	}

}
