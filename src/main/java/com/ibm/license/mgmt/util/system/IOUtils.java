package com.ibm.license.mgmt.util.system;

import com.ibm.license.mgmt.util.logging.LT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class IOUtils {

	public static final String CLASSNAME = IOUtils.class.getName();

	/** The language representation of a path separator */
	public static String separator = null;
	/** The character used as a path separator */
	public static char charSeparator;
	/** The regular expression used to represent a path separator */
	public static String regExpSeparator;
	/** The character used by other OSs as a path symbol other than the separator 
	 * (can appear in a path, but not as part of a name)*/
	public static char charOppositeSeparator;

	public static boolean isUnix;
	public static String eol;

	static {
		if (File.separatorChar == '\\'){
				separator = "\\";
				charSeparator = '\\';
				regExpSeparator = "\\\\";
				charOppositeSeparator = '/';
				isUnix = false;
				eol = "\r\n";
		} else {
				separator = "/";
				charSeparator = '/';
				regExpSeparator = "/";
				charOppositeSeparator = '\\';
				isUnix = true;
				eol = "\n";
		}
	}


	/**
	 * Creates a directory and all the parents thereof if necessary. 
	 */
	public static void createDir(String dir) throws IOException {
		String fullPath = "";
		String[] dirs = dir.split(regExpSeparator);
		for (String newDir : dirs) {
			fullPath += newDir + separator;
			File f = new File(fullPath);
			if (!f.exists()){
				if (!f.mkdir()){
					throw new IOException("Directory:"+f.getAbsolutePath()+" could not be created");
				}
			}
		}
	}

	public static void copy(File srcDir, File dstDir) throws IOException {

		if (srcDir.isDirectory()) {
			if(!dstDir.exists()){
				createDir(dstDir.getAbsolutePath());
			}

			String[] children = srcDir.list();
			for (int i=0; i<children.length; i++) {
				copy(new File(srcDir, children[i]),
						new File(dstDir, children[i]));
			}
		} else {
			copyFile(srcDir,dstDir);
		}
	}

	public static void copy(String srcDir, String dstDir) throws IOException {
		copy(new File(srcDir), new File(dstDir));
	}

	public static void copyFile(String srcFile, String destFile) throws IOException{
		copyFile(new File(srcFile),new File(destFile));
	}

	public static void copyFile(File srcFile, File destFile) throws IOException {

		FileInputStream inFile = new FileInputStream(srcFile);
		FileOutputStream outFile = null;
		IOException eRet = null;
		try{

			if(destFile.exists())
			{
				if (!destFile.delete()){
					throw new IOException("File:"+destFile.getAbsolutePath()+" could not be deleted");
				}
			}
			if (!destFile.createNewFile()) {
				LT.error(CLASSNAME, "copyFile", "Could not create new file: " + destFile.getAbsolutePath());
			}
			outFile = new FileOutputStream(destFile);

			FileChannel inChannel = inFile.getChannel();
			FileChannel outChannel = outFile.getChannel();

			long size = inChannel.size();
			long position = 0;
			while (position < size) {
				position += inChannel.transferTo(position, size - position, outChannel);
			}
		}
		catch(IOException e)
		{
			eRet = e;
		}
		finally
		{
			// The first error encountered is the one reported
			try{
				inFile.close();
			}
			catch(IOException e)
			{
				if(eRet == null){
					eRet = e;
				}
			}
			
			if(outFile != null){
				try{
					outFile.close();
				}
				catch(IOException e){
					if(eRet == null){
						eRet = e;
					}
				}
			}
		}
		
		if(eRet!=null){
			throw eRet;
		}
	}

	/**
	 * Add the File.separator if needed.
	 * 
	 * @param path
	 * @return Path + File.separator if path does not end with File.separator 
	 */
	public static String addSeparator(String path) {
		if (path.length() > 0 &&
				path.lastIndexOf(separator) != path.length()-1) {
			path += separator;
		}
		return path;
	}

	/**
	 * Deletes files and directories. If a directory is encountered, the
	 * children thereof are deleted first.
	 * @param f The file or directory to be deleted.
	 * @throws IOException If an IO error occurred
	 */
	public static void delete(File f) throws IOException {
		if (f.isDirectory()) {
			String[] children = f.list();
			for (int i=0; i<children.length; i++) {
				delete(new File(f, children[i]));
			}
		}
		if (!f.delete()){
			throw new IOException("Target:"+f.getAbsolutePath() + " could not be deleted");
		}
	}

	public static void deleteFile(String file){
		File f = new File(file);
		if (f.exists()) {
			if (!f.delete()) {
				LT.error(CLASSNAME, "deleteFile",
						"The file could not be deleted: " + file);
			}
		} 
	}

	/**
	 * Finds the longest existing path in the given path.
	 * The path is given in a form of <dir>file.separator<dir>file.separator etc.
	 * The last <dir> may not be followed by file.separator and may be an existing path as well.
	 * 
	 * @param path (in a form of <dir>file.separator<dir>file.separator etc.)
	 * @return the longest part of the path which is an existing path
	 */
	public static String findLongestExistingPath(String path){

		String retPath = "";
		StringBuffer tempPath = new StringBuffer();

		String[] parts = path.split(regExpSeparator);

		for(int i=0; i<parts.length; i++){
			tempPath.append(parts[i]);
			tempPath.append(separator);
			File f = new File(tempPath.toString());
			if(f.exists()){
				retPath = tempPath.toString();
			}
			else{
				break;
			}
		}

		return retPath;
	}
	
	/**
	 * Prepares a path to pass to a file selection dialog. The path is clipped
	 * to the longest existing path and ended with ".".
	 * 
	 * @param path - a path to prepare
	 */
	public static String pathForSelectDlg(String path){

		if(path.length() == 0){
			return path;
		}
		else{
			path = findLongestExistingPath(path);
			if(path.endsWith("\\") || path.endsWith("/")){
				path += ".";
			} else if (path.endsWith(".")) {
				// don't change path
			} else {
				path += File.separator + ".";
			}
		}
		
		return path;
	}

	/**
	 * Delete all the files and folders under the given directory.
	 * 
	 * @param dir
	 * @return true if the directory itself has been deleted, false otherwise.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] files = dir.list();
			for (int i = 0; i < files.length; i++) {
				boolean stat = deleteDir(new File(dir, files[i]));
				if (!stat) {
					LT.error(CLASSNAME, "deleteDir",
							"Could not delete = " + dir.getAbsolutePath());
				}
			}
		}
		
		// The children have been handled, so delete the item itself
		boolean stat = dir.delete();
		if (!stat) {
			LT.error(CLASSNAME, "deleteDir",
					"Could not delete = " + dir.getAbsolutePath());
		}

		return stat;
	}


	/**
	 * Delete all the files and folders under the given directory. In case the
	 * given item itself cannot be deleted, mark it to be deleted on exit.
	 * 
	 * @param dir
	 *            to delete
	 */
	public static void deleteDirOnExit(File dir) {
		if (dir.isDirectory()) {
			String[] files = dir.list();
			for (int i = 0; i < files.length; i++) {
				deleteDir(new File(dir, files[i]));
			}
		}
		
		if (!dir.delete()) {
			LT.error(CLASSNAME, "deleteDirOnExit",
					"Could not delete = " + dir.getAbsolutePath());
			dir.deleteOnExit();			
		}

	}

	/**
	 * Enumerates files list. Enumeration is done recursively
	 * under the given folder.
	 * The folders are included in the list as well.
	 * 
	 * @param list
	 * @param f
	 */
	public static void enumFiles(List<String> list, File f) {

		if (f.isDirectory()) {
			String[] files = f.list();
			for (String s : files) {
				enumFiles(list, new File(f, s));
			}
		}
		list.add(f.getAbsolutePath());
	}


	/**
	 * Create unique path.
	 * E.g. if origPath exists the function add "1" at the end of the file name.
	 * Then, if origPath1 also exists the function add "2" and so on.
	 * 
	 * @param origPath
	 * @return the unique path, the separator itself if origPath is the separator,
	 *         or an empty string if origPath is empty
	 */
	public static String createUniquePath(String origPath) {
		int i = 1;
		String newPath = "";

		if (origPath.length() > 0) {
			if (0 != origPath.compareTo(separator)) {		
				if (origPath.lastIndexOf(separator) == origPath.length()-1) {
					origPath = origPath.substring(0, origPath.length() - 1);
				}
				newPath = origPath;
				while (true) {
					File newFile = new File(newPath);

					if (false == newFile.exists()) {
						break;
					}
					newPath = origPath + i;
					i++;
				}
			} else {
				newPath = origPath;
			}
		}
		return newPath;
	}
}
