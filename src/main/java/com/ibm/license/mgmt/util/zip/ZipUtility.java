/*
 * Packs and unpacks archive and compressed data: it builds ZIP archives from files, directory
 * trees or in-memory byte arrays, extracts ZIP content to maps, streams or disk, and handles GZIP,
 * raw deflate, JAR, TAR and BZip2 payloads. File-based zipping runs through zip(List,
 * OutputStream), which sets the shared zos and parentPath fields and then recurses through
 * _zip(File) down to _zip(String, InputStream), which writes one deflated entry. Extraction to
 * disk passes each entry name through resolveEntry so that targets stay under the chosen
 * directory. The selective unzip first fills the entries list and then filters archive entries
 * with accept against it. Because zos, zis, gzis, parentPath, zipOutputFile and entries are
 * instance state reused by these calls, one instance should run one operation at a time.
 */
package com.ibm.license.mgmt.util.zip;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

public class ZipUtility {

    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    public static final String CLASSNAME = ZipUtility.class.getName();

    /**
     * Chunk size for every copy loop in this class; it bounds each read, not the total amount of
     * data, which the byte-array methods hold wholly in memory.
     */
    private static int MAX__BUFFER_SIZE = 1024;

    /**
     * Last ZIP input stream opened by the byte-array and File unzip methods and unZip; each call
     * replaces it and closes it in its finally block.
     */
    private ZipInputStream zis = null;

    private GZIPInputStream gzis = null;

    /**
     * Output stream shared between the zip methods and _zip; a zip method must assign it before
     * any _zip call writes an entry.
     */
    private ZipOutputStream zos = null;

    /**
     * Archive being written, compared in _zip so the archive is not added to itself; the in-memory
     * zip methods set it to null so no file is skipped.
     */
    private File zipOutputFile = null;

    /**
     * Directory whose path, plus one separator, is cut from each file path to form entry names;
     * null means entry names are bare file names.
     */
    private String parentPath = null;

    /**
     * Normalized entry-name prefixes filled by unzip(String, String, List) and read by accept
     * during that call.
     */
    private List entries;

    /**
     * Optional tracer; when null, the private trace method does nothing.
     */
    private IZipTracer trace = null;

    /**
     * Style codes for getNormalizedPath, selecting which string replaces each path separator.
     */
    private static final int UNIX_STYLE = 0;

    private static final int WIN_DOUBLE_STYLE = 1;

    private static final int WIN_SINGLE_STYLE = 2;

    public ZipUtility() {
        // No implementation needed...
    }

    public ZipUtility(IZipTracer trace) {
        this.trace = trace;
    }

    /**
     * @param files
     *            Specifies the files to be zipped. Can include both files and
     *            directories.
     * @param zipFile
     *            Specifies the file in which the zipped output should be
     *            stored.
     */
    public void zip(ArrayList files, File zipFile) throws Exception {
        trace("zip", "begin");
        // Remembered so that zipping a directory which contains the archive itself skips the
        // archive.
        zipOutputFile = zipFile;
        FileOutputStream fos = new FileOutputStream(zipOutputFile);
        zip(files, fos);
        // The called method already closed fos through zos.close(); closing a FileOutputStream
        // again has no effect.
        fos.close();
        trace("zip", "end");
    }

    public void zip(File fileToBeZipped, File zipFile) throws Exception {
        ArrayList list = new ArrayList();
        list.add(fileToBeZipped);
        zip(list, zipFile);
    }

    /**
     * @param files
     *            Specifies the files to be zipped. Can include both files and
     *            directories.
     * @param ostream
     *            An open OutputStream for writing the zip output OutputStream,
     *            which will be closed when complete.
     */
    public void zip(List files, OutputStream ostream) throws Exception {
        trace("zip", "begin");
        // Assigned to the field because _zip writes through zos; closing zos at the end finishes
        // the archive and also closes ostream.
        zos = new ZipOutputStream(ostream);
        for (Iterator fileIterator = files.iterator(); fileIterator.hasNext();) {
            File file = (File) fileIterator.next();
            // Reset for each item so a previous directory's parent does not shape the next names.
            // For a directory, keeping its parent makes entry names start with the directory's own
            // name, e.g. /tmp/data holding a.txt with parent /tmp gives entry data/a.txt; a plain
            // file gets just its name.
            parentPath = null;
            if (file.isDirectory())
                parentPath = file.getParent();
            _zip(file);
        }
        zos.close();
        trace("zip", "end");
    }

    /**
     * @param entriesNames
     *            Specifies the ordered list of the entries (files) names to be
     *            zipped.
     * @param byteArrays
     *            Specifies the ordered list of the entries (files) contents to
     *            be zipped. For each entry a byte array containing the
     *            entry(file) content should be provided.
     * @return zipped (stored in byte array) list of entries (files)
     */
    @Deprecated
    public byte[] zip(List entriesNames, byte[][] byteArrays) throws Exception {
        // Checked only when assertions are enabled; otherwise a shorter byteArrays raises
        // ArrayIndexOutOfBoundsException and a longer one leaves its extra arrays unused.
        assert (entriesNames.size() == byteArrays.length) : "Both parameters must have equal number of elements";
        ByteArrayOutputStream bos = null;
        byte output[] = null;
        // Null so that _zip skips no entry.
        zipOutputFile = null;
        try {
            bos = new ByteArrayOutputStream();
            zos = new ZipOutputStream(bos);
            InputStream bis = null;
            for (int i = 0; i < entriesNames.size(); i++) {
                bis = new ByteArrayInputStream(byteArrays[i]);
                _zip((String) entriesNames.get(i), bis);
                bis.close();
            }
            zos.flush();
            // finish writes the central directory into bos before the bytes are copied; reading
            // bos before finishing would give an incomplete archive.
            zos.finish();
            output = bos.toByteArray();
        } finally {
            zos.close();
            bos.close();
        }
        return output;
    }

    /**
     * 
     * @param entriesMap -
     *            Map in which key is zip entry name and value is byte array
     * @return byte array containg zipped content of entriesMap. Method uses
     *         {@link Deflater#DEFAULT_COMPRESSION} compression, which does not
     *         require too much time to compress zipped content.
     * @throws Exception
     */
    public byte[] zip(Map entriesMap) throws Exception {
        ByteArrayOutputStream bos = null;
        byte output[] = null;
        zipOutputFile = null;
        try {
            bos = new ByteArrayOutputStream();
            zos = new ZipOutputStream(bos);
            InputStream bis = null;
            // Entries are written in the map's iteration order, so a LinkedHashMap or TreeMap
            // fixes the entry order while a HashMap gives none; each value must be a byte array or
            // the cast fails.
            for (Iterator it = entriesMap.keySet().iterator(); it.hasNext();) {
                Object entryName = it.next();
                bis = new ByteArrayInputStream((byte[]) entriesMap.get(entryName));
                _zip((String) entryName, bis);
                bis.close();
            }
            zos.flush();
            zos.finish();
            output = bos.toByteArray();
        } finally {
            zos.close();
            bos.close();
        }
        return output;
    }

    /**
     * @param zip
     *            Specifies zipped content stored in byte array that should be
     *            unzipped.
     * @return unzipped (stored in Map) list of entries (files)
     */
    public Map<String, byte[]> unzip(byte[] zip) throws IOException {
        // A LinkedHashMap keeps entries in archive order; if a name repeats, the later content
        // replaces the earlier one but the key keeps its first position.
        Map<String, byte[]> unzippedFiles = new LinkedHashMap<String, byte[]>();
        String entryName;
        ByteArrayOutputStream bos;
        int count;
        byte buf[];

        zis = new ZipInputStream(new ByteArrayInputStream(zip));
        ZipEntry entry = null;
        try {
            // Directory entries are skipped, so only file contents reach the map; empty files map
            // to zero-length arrays.
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;

                entryName = entry.getName();

                bos = null;
                try {
                    bos = new ByteArrayOutputStream();
                    count = 0;
                    buf = new byte[MAX__BUFFER_SIZE];
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // whole archive, so this loop copies exactly one entry's data.
                    while ((count = zis.read(buf)) != -1)
                        bos.write(buf, 0, count);
                } finally {
                    if (bos != null)
                        bos.close();
                }
                // bos was closed in the finally block, but a ByteArrayOutputStream keeps its data
                // after close, so toByteArray still returns the full content.
                unzippedFiles.put(entryName, bos.toByteArray());
            }
        } finally {
            if (zis != null)
                zis.close();
        }
        return unzippedFiles;
    }

    /**
     * This method unzips the first entry of the argument byte buffer.
     * 
     * @param zip
     *            the given zipped data.
     * @return the unzipped data.
     */
    public byte[] unZip(byte[] zip) throws IOException {
        int count;
        byte buf[];

        zis = new ZipInputStream(new ByteArrayInputStream(zip));
        ByteArrayOutputStream bos = null;
        try {
            try {
                bos = new ByteArrayOutputStream();
                // position the stream at the first entry before reading
                zis.getNextEntry();
                count = 0;
                buf = new byte[MAX__BUFFER_SIZE];
                while ((count = zis.read(buf)) != -1)
                    bos.write(buf, 0, count);
            } finally {
                if (bos != null)
                    bos.close();
            }
        } finally {
            if (zis != null)
                zis.close();
        }
        // Only the first entry's bytes are returned; later entries are never read.
        return bos.toByteArray();
    }

    /**
     * This method gzips the argument byte buffer.
     * 
     * @param value
     *            the data to be gzipped.
     * @return the gzipped data.
     */
    public byte[] gzip(String value) {
        // getBytes uses the platform default charset, and ungzip decodes with the same default, so
        // text survives a round trip between them only when both run under the same default.
        byte[] bytes = value.getBytes();
        
        // Only the starting capacity of the output buffer; it grows if the compressed data is
        // larger.
        int requiredBufferSize = bytes.length + 1;

        ByteArrayOutputStream byteArray = new ByteArrayOutputStream(requiredBufferSize);
        // try-with-resources closes the GZIP stream before toByteArray, and closing writes the
        // GZIP trailer into byteArray; reading earlier would miss it.
        try (GZIPOutputStream gzip = new GZIPOutputStream(byteArray)) {
            gzip.write(bytes);
        } catch (IOException e) {
            LT.error(CLASSNAME, "gzip", e);
            // A write failure is logged and an empty array is returned, so callers get no
            // exception.
            return new byte[0];
        }
        return byteArray.toByteArray();
    }

    /**
     * This method ungzips the argument byte array..
     * 
     * @param value
     *            the data to be ungzipped.
     * @return the ungzipped data as a String.
     */
    public String ungzip(byte[] value) {
        ByteArrayInputStream in = new ByteArrayInputStream(value);
        // The resources close in reverse order, the readers first and then the GZIP stream.
        try (GZIPInputStream gzis = new GZIPInputStream(in);
                InputStreamReader reader = new InputStreamReader(gzis);
                BufferedReader br = new BufferedReader(reader)) {
            StringBuilder sb = new StringBuilder();
            char[] cbuf = new char[MAX__BUFFER_SIZE];
            int n;
            // Reads characters until the end of the stream; here MAX__BUFFER_SIZE counts
            // characters, not bytes.
            while ((n = br.read(cbuf)) != -1) {
                sb.append(cbuf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            LT.error(CLASSNAME, "ungzip", e);
            // Corrupt or non-GZIP input is logged and yields an empty string, the same result as
            // empty content.
            return "";
        }
    }

    /**
     * This method unzips the argument byte buffer.
     * 
     * @param zip
     *            the gzipped data.
     * @return the unzipped data.
     */
    public byte[] unGzip(byte[] zip) throws IOException {
        int count;
        byte buf[];

        // Reassigns the gzis field; the GZIPInputStream constructor reads the header, so non-GZIP
        // input throws here, before the try block.
        gzis = new GZIPInputStream(new ByteArrayInputStream(zip));
        ByteArrayOutputStream bos = null;
        try {
            try {
                bos = new ByteArrayOutputStream();
                count = 0;
                buf = new byte[MAX__BUFFER_SIZE];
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
     * This method unzips the argument byte buffer and writes the content of
     * all non-directory entries to a given OutputStream.
     * 
     * @param zip
     *            Specifies zipped content stored in byte array that should be
     *            unzipped.
     * @param os
     *            OutputStream where unzipped entries content should be
     *            written. OutputStream is not closed.
     */
    public void unzip(byte[] zip, OutputStream os) throws IOException {
        int count;
        byte buf[];

        zis = new ZipInputStream(new ByteArrayInputStream(zip));
        ZipEntry entry = null;
        try {
            // Every non-directory entry is written back to back into os with nothing between them,
            // so entry boundaries are lost; os stays open for the caller.
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;

                count = 0;
                buf = new byte[MAX__BUFFER_SIZE];
                while ((count = zis.read(buf)) != -1)
                    os.write(buf, 0, count);
            }
        } finally {
            if (zis != null)
                zis.close();
        }
        return;
    }

    private void _zip(File file) throws Exception {
        trace("_zip", "begin");
        String entryName = null;
        // Strips the parent path and one separator character, e.g. parent /tmp and file
        // /tmp/data/sub/b.txt give data/sub/b.txt.
        if (parentPath != null) {
            entryName = file.getPath().substring(parentPath.length() + 1, file.getPath().length());
        } else {
            entryName = file.getName();
        }
        if (file.isDirectory()) {
            File f[] = file.listFiles();
            // A non-empty directory gets no entry of its own, as its files imply it. An empty
            // directory is kept by an explicit entry whose name ends in a slash, which
            // ZipEntry.isDirectory reports as a directory.
            if (f.length > 0) {
                for (int i = 0; i < f.length; i++)
                    _zip(f[i]);
            } else {
                ZipEntry dir = new ZipEntry(entryName.replace("\\", "/") + "/");
                zos.putNextEntry(dir);
            }
        } else {
            // Do not add the ZIP output file to itself
            if (zipOutputFile != null && file.getAbsolutePath().equalsIgnoreCase(zipOutputFile.getAbsolutePath())) {
                return;
            }

            FileInputStream fin = new FileInputStream(file);
            _zip(entryName, fin);
            fin.close();
        }
        trace("_zip", "end");
    }

    private void _zip(String entryName, InputStream is) throws Exception {
        trace("_zip", "begin");
        // Backslashes in names become forward slashes, the separator the ZIP format uses in entry
        // names.
        ZipEntry entry = new ZipEntry(entryName.replace("\\", "/"));
        // With DEFLATED, ZipOutputStream compresses the entry and computes its sizes and CRC
        // itself, unlike STORED, which needs them set before putNextEntry.
        entry.setMethod(ZipEntry.DEFLATED);
        zos.putNextEntry(entry);
        int count;
        byte buf[];
        count = 0;
        buf = new byte[MAX__BUFFER_SIZE];
        // Copies the whole input into the current entry; closeEntry then ends it so the next
        // putNextEntry starts a fresh entry.
        while ((count = is.read(buf)) != -1)
            zos.write(buf, 0, count);
        zos.closeEntry();
        trace("z_ip", "end");
    }

    /**
     * @param file
     *            Specifies the file to be unzipped.
     * @return A ArrayList containing File objects that were unzipped out of the
     *         zipfile.
     */
    public ArrayList unzip(File file) throws Exception {
        int count;
        byte buf[];

        // Entries are extracted next to the archive, under its parent directory.
        zis = new ZipInputStream(new FileInputStream(file));
        ZipEntry entry = null;
        ArrayList files = new ArrayList();
        try {
            while ((entry = zis.getNextEntry()) != null) {
                FileOutputStream fos = null;
                if (entry.isDirectory()) {
                    // resolveEntry throws IOException for names that would land outside that
                    // directory, e.g. ../x.
                    File d = resolveEntry(file.getParent(), entry.getName());
                    if (!d.exists())
                        d.mkdirs();
                } else {
                    File d = resolveEntry(file.getParent(), entry.getName());
                    // Creates missing parent folders because an archive may list a file before its
                    // directory entry, or without one.
                    if (d.getParentFile() != null && !d.getParentFile().exists())
                        d.getParentFile().mkdirs();
                    File f = resolveEntry(file.getParent(), entry.getName());
                    try {
                        fos = new FileOutputStream(f);
                        count = 0;
                        buf = new byte[MAX__BUFFER_SIZE];
                        while ((count = zis.read(buf)) != -1)
                            fos.write(buf, 0, count);
                    } catch (FileNotFoundException ex) {
                        // Rethrown with the target path as the message and the original exception
                        // as the cause, so the failing output file is named.
                        FileNotFoundException e = new FileNotFoundException(f.getPath());
                        e.initCause(ex);
                        throw e;
                    } finally {
                        if (fos != null)
                            fos.close();
                    }
                    // Only extracted files are returned; created directories are not listed.
                    files.add(f);
                }
            }
        } finally {
            if (zis != null)
                zis.close();
        }
        return files;
    }

    public static byte[] decompress(InputStream is) throws IOException {

        int bytesRead = -1;
        byte[] ba = new byte[MAX__BUFFER_SIZE];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads the whole stream into memory first; the stream is not closed here.
        while ( (bytesRead = is.read(ba, 0, MAX__BUFFER_SIZE)) >= 0) {
            baos.write(ba, 0, bytesRead);
        }
        // The gathered bytes must be raw zlib data as produced by compress, not a ZIP or GZIP
        // archive.
        return ZipUtility.decompress(baos.toByteArray());
    }

    public static byte[] compress(byte[] uncompressedBytes) {

        // The default Deflater constructor writes the zlib wrapper, which the default Inflater in
        // decompress expects.
        java.util.zip.Deflater compressor = new java.util.zip.Deflater();
        compressor.setLevel(java.util.zip.Deflater.BEST_COMPRESSION);
        compressor.setInput(uncompressedBytes);
        // finish marks the input as complete, so deflate keeps producing output until finished()
        // turns true; without it the loop below would never end.
        compressor.finish();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[MAX__BUFFER_SIZE];
        while (!compressor.finished()) {
            int count = compressor.deflate(buf);
            baos.write(buf, 0, count);
        }
        return baos.toByteArray();
    }

    public static byte[] decompress(byte[] compressedBytes) {

        Inflater decompressor = new Inflater();
        decompressor.setInput(compressedBytes);
        // The compressed size is only a starting capacity; the buffer grows as inflated data
        // arrives.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(compressedBytes.length);
        byte[] buf = new byte[MAX__BUFFER_SIZE];
        while (!decompressor.finished()) {
            try {
                int count = decompressor.inflate(buf);
                // truncated input or missing dictionary: no further progress is possible
                if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    break;
                }
                baos.write(buf, 0, count);
            } catch (DataFormatException e) {
                // A corrupt stream ends decoding: the stack trace is printed and whatever was
                // inflated so far is returned, so callers receive partial data rather than an
                // exception.
                e.printStackTrace();
                break;
            }
        }
        return baos.toByteArray();
    }

    /**
     * Unzips selected entries of a ZIP archive into an output directory.
     * Reads content of a given ZIP archive (filesystem based ZIP archive) and for each entry whose
     * name, normalized to Unix path separators, starts with one of the normalized
     * <code>outEntries</code> reads entry content from archive and stores it in file that's path
     * is constructed out of concatenation of <code>outDir</code> and entry relative path.
     * 
     * @param zipFilePath path of an existing ZIP file
     * @param outDir output directory where unzipped entries should be saved
     * @param outEntries List of entry names (relative filesystem paths) to be unzipped
     * @throws IOException on error
     */
    public void unzip(String zipFilePath, String outDir, List outEntries) throws IOException {
        trace("unzip", "begin");
        trace("unzip", "archive: " + zipFilePath + ", output dir: " + outDir);
        StringBuffer buff = new StringBuffer();
        String s;
        // The normalized prefixes are stored for accept, which compares each archive entry name
        // against them.
        entries = new ArrayList();
        for (Iterator it = outEntries.iterator(); it.hasNext();) {
            buff.append(s = (String) it.next());
            buff.append("\n");
            entries.add(getNormalizedPath(s, UNIX_STYLE));
        }
        trace("unzip", "files to unpack: " + buff.toString());

        // An empty directory becomes the working directory; otherwise a trailing separator is
        // added when missing, so out becomes out followed by the separator.
        if (outDir.length() == 0) {
            outDir = ".";
        } else if (outDir.charAt(outDir.length() - 1) != File.separatorChar) {
            outDir = outDir + File.separator;
        }

        File zipFile = new File(zipFilePath);
        // A local stream that shadows the zis field; it is closed in the finally block below.
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry entry = null;

        File outDirFile = new File(outDir);
        if (!outDirFile.exists()) {
            trace("unzip", "creating output dir: " + outDir);
            outDirFile.mkdirs();
        }

        try {
            trace("unzip", "start unpacking");
            while ((entry = zis.getNextEntry()) != null) {
                FileOutputStream fos = null;
                // accept does plain string-prefix matching, so the prefix conf accepts both
                // conf/app.xml and config.xml, while conf/ accepts only the former.
                if (!accept(entry.getName())) {
                    trace("unzip", "entry skipped: " + entry.getName());
                } else {
                    trace("unzip", "entry accepted: " + entry.getName());
                    if (entry.isDirectory()) {
                        trace("unzip", "entry is a dir");
                        File d = resolveEntry(outDir, entry.getName());
                        if (!d.exists()) {
                            trace("unzip", "create entry dir");
                            d.mkdirs();
                        }
                    } else {
                        trace("unzip", "entry is a file");
                        // resolveEntry throws if the entry would resolve outside outDir.
                        File f = resolveEntry(outDir, entry.getName());
                        trace("unzip", "entry target path: " + f.getAbsolutePath());

                        // Parent folders are created on demand, since selected entries may appear
                        // without their directory entries.
                        String parent = f.getParentFile().getAbsolutePath();
                        if (parent == null) {
                            trace("unzip", "entry parent is null");
                        } else {
                            trace("unzip", "entry parent: " + parent);
                            if (parent.length() > 0 && !f.getParentFile().exists()) {
                                trace("unzip", "parent will be created");
                                f.getParentFile().mkdirs();
                            } else {
                                trace("unzip", "parent exists");
                            }
                        }

                        try {
                            trace("unzip", "unpack entry");
                            fos = new FileOutputStream(f);

                            int count = 0;
                            byte[] buf = new byte[MAX__BUFFER_SIZE];
                            while ((count = zis.read(buf)) != -1) {
                                fos.write(buf, 0, count);
                            }
                        } catch (FileNotFoundException ex) {
                            trace("unzip", "File not found exception: " + f.getAbsolutePath());
                            FileNotFoundException e = new FileNotFoundException(f.getPath());
                            e.initCause(ex);
                            throw e;
                        } finally {
                            if (fos != null)
                                fos.close();
                        }
                    }
                } // else - accept file
            }
        } finally {
            if (zis != null)
                zis.close();
        }

        trace("unzip", "end");
    }

    /**
     * Archives a file or a directory into a new ZIP archive.
     * Entry names use Unix style path separators (<code>/</code>).
     * 
     * @param source original file or directory location
     * @param target location of the ZIP archive to be created; it must not exist yet
     *               and its parent directory must exist
     * @throws Exception
     * @see {@linkplain #unzip(String, String, List)}
     */
    public void zip(String source, String target) throws Exception {
        trace("zip", "start");
        trace("zip", "Source: " + source + ", target: " + target );
        
        File targetFile = new File(target);
        // Refuses to overwrite an existing archive and requires an existing parent directory,
        // checking both before any output file is created.
        if (targetFile.exists()) {
            throw new IOException("Output file exists: " + targetFile.getAbsolutePath());
        }
        if (!targetFile.getAbsoluteFile().getParentFile().exists()) {
            throw new IOException("Parent directory for output does not exist: "
                    + targetFile.getAbsoluteFile().getParentFile().getAbsolutePath());
        }
        ArrayList list = new ArrayList();
        list.add (new File (source));
        // A directory source keeps its own name as the first element of each entry name; a file
        // source becomes a single entry with its bare name.
        zip(list, targetFile);
        
        trace("zip", "end");        
    }

    private static File resolveEntry(String baseDir, String entryName) throws IOException {
        // Compares canonical paths, which resolve .. segments and symbolic links. With base /out,
        // entry a/b.txt gives /out/a/b.txt and passes, while ../b.txt gives /b.txt and throws. A
        // null baseDir makes File use entryName alone, checked against the working directory.
        File target = new File(baseDir, entryName);
        String base = new File(baseDir == null ? "." : baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        // The trailing separator stops a sibling such as /out2 from passing as being inside /out.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    private boolean accept(String entry) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            // The entry name is normalized so its separators compare the same way as the stored
            // prefixes; the first matching prefix returns true, and an empty entries list always
            // gives false.
            String normEntry = getNormalizedPath(entry, UNIX_STYLE);
            if (normEntry.startsWith((String) it.next()))
                return true;
        }
        return false;
    }

    private void trace(String method, String message) {
        if (null!=trace){
            trace.trace(method, message);
        }
    }

    /**
     * Maps every separator of either kind to the style's replacement and collapses at most one
     * following duplicate: a pair becomes one replacement, while a run of three becomes two. Null
     * or empty input is returned unchanged.
     */
    public String getNormalizedPath(String path, int style) {
        char[] table;
        // These defaults are the UNIX_STYLE settings, whose replacement is a slash.
        char wrongSeparator = 92;
        char goodSeparator = 47;
        String replacement = "/";

        if (null == path || path.length() <= 0) {
            return (path);
        }

        switch (style) {
        case UNIX_STYLE:
            break;
        case WIN_DOUBLE_STYLE:
            wrongSeparator = 47;
            goodSeparator = 92;
            // Each separator, or pair of separators, becomes two backslash characters.
            replacement = "\\\\";
            break;
        case WIN_SINGLE_STYLE:
            wrongSeparator = 47;
            goodSeparator = 92;
            replacement = "\\";
            break;
        default:
            // An unknown style is reported on standard error and then handled like UNIX_STYLE.
            System.err.println("Unknown style passed to getNormalizedPath: " + style);
            break;
        }

        table = path.toCharArray();
        StringBuilder ret = new StringBuilder();

        for (int i = 0; i < table.length; i++) {
            if (wrongSeparator == table[i]) {
                // Skips the second character of a doubled separator, so the pair yields a single
                // replacement.
                if ( (i+1) < table.length && wrongSeparator == table[i+1] ){
                    i++;    
                }
                ret.append(replacement);
            } else if (goodSeparator == table[i]) {
                if ( (i+1) < table.length && goodSeparator == table[i+1]){
                    i++;
                }
                ret.append(replacement);
            } else {
                ret.append(table[i]);
            }
        }
        return (ret.toString());
    }

    public HashMap<String, byte[]> unjar(byte[] zip) throws IOException {
        // A HashMap gives no entry order, unlike unzip(byte[]); a repeated name keeps the later
        // content.
        HashMap<String, byte[]> unzippedFiles = new HashMap<String, byte[]>();
        String entryName;
        ByteArrayOutputStream bos;
        int count;
        byte buf[];

        // JarInputStream reads a leading manifest itself, so the manifest does not appear as an
        // entry in the returned map.
        JarInputStream jis = new JarInputStream(new ByteArrayInputStream(zip));
        ZipEntry entry = null;
        try {
            while ((entry = jis.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;

                entryName = entry.getName();

                bos = null;
                try {
                    bos = new ByteArrayOutputStream();
                    count = 0;
                    buf = new byte[MAX__BUFFER_SIZE];
                    while ((count = jis.read(buf)) != -1)
                        bos.write(buf, 0, count);
                } finally {
                    if (bos != null)
                        bos.close();
                }
                unzippedFiles.put(entryName, bos.toByteArray());
            }
        } finally {
            if (jis != null)
                jis.close();
        }
        return unzippedFiles;
    }

    public HashMap<String, byte[]> untar(byte[] zip) throws IOException {
        HashMap<String, byte[]> unzippedFiles = new HashMap<String, byte[]>();
        String entryName;
        ByteArrayOutputStream bos;
        int count;
        byte buf[];

        // Expects uncompressed TAR bytes; a compressed tarball has to go through unGzip or unBZ2
        // first.
        TarInputStream tis = new TarInputStream(new ByteArrayInputStream(zip));
        TarEntry entry = null;
        try {
            while ((entry = (TarEntry) tis.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;

                entryName = entry.getName();

                bos = null;
                try {
                    bos = new ByteArrayOutputStream();
                    count = 0;
                    buf = new byte[MAX__BUFFER_SIZE];
                    // TarInputStream.read returns -1 at the end of the current entry, as with ZIP,
                    // so each loop copies one entry.
                    while ((count = tis.read(buf)) != -1)
                        bos.write(buf, 0, count);
                } finally {
                    if (bos != null)
                        bos.close();
                }
                unzippedFiles.put(entryName, bos.toByteArray());
            }
        } finally {
            if (tis != null)
                tis.close();
        }
        return unzippedFiles;
    }

    public byte[] unBZ2(byte[] zip) throws IOException {
        int count;
        byte buf[];

        // The constructor reads the BZip2 stream header, so input that is not BZip2 fails here,
        // before the try block.
        BZip2CompressorInputStream bzIn = new BZip2CompressorInputStream(new ByteArrayInputStream(zip));
        ByteArrayOutputStream bos = null;
        try {
            try {
                bos = new ByteArrayOutputStream();
                count = 0;
                buf = new byte[MAX__BUFFER_SIZE];
                while ((count = bzIn.read(buf)) != -1)
                    bos.write(buf, 0, count);
            } finally {
                if (bos != null)
                    bos.close();
            }
        } finally {
            if (bzIn != null)
                bzIn.close();
        }
        // The whole decompressed payload is returned in memory; bos keeps its data although it was
        // closed.
        return bos.toByteArray();
    }
}
