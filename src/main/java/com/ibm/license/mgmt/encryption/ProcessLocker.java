package com.ibm.license.mgmt.encryption;

import com.ibm.license.mgmt.copyright.Copyright;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * This class can engage or dismiss the process lock. <br>
 * Engagement is implemented using a File lock that is guaranteed special for a process running only once.
 *   
 */
public class ProcessLocker {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String LOCK_FILE_NAME = ".lock";

	/**
	 * The method that tries to engage the lock in {@code lockDir}.
	 * @param lockDir - specifies directory where the lock file should be situated.
	 * @return lock identifier that is used to dismiss the lock.
	 * @throws RuntimeException on any unexpected state during the engagement.
	 */
	public static ProcessLocker.LockId engage(String lockDir) {
		File lockFile = new File(lockDir, LOCK_FILE_NAME);
		FileOutputStream fis = null;
		FileChannel fch = null;
		FileLock flck = null;
		try {
			fis = new FileOutputStream(lockFile);
			fch = fis.getChannel();
			/*
			 * tryLock() could also throw an exception (!) if locking OS functionality is not supported or the stream is closed.
			 * This will result in RuntimeException from now on.
			 */
			flck = fch.tryLock();
		} catch (Exception e) {
			try {
				if (fch != null)
					fch.close();
				if (fis != null)
					fis.close();
				lockFile.delete();
			} catch (Exception caughtEx) {
				throw new RuntimeException(e.getMessage() + " . Plus: " + caughtEx.getMessage());
			}
			throw new RuntimeException(e.getMessage());
		}
		if (flck == null) {
			// Could not get lock at this time.
			try {
				fch.close();
				fis.close();
				lockFile.delete();
			} catch (Exception caughtEx) {
				throw new RuntimeException("Could not catch the lock. Plus: " + caughtEx.getMessage());
			}
			throw new RuntimeException("Could not catch the lock.");
		}
		// Control the success case as well.
		if (flck.isValid()) {
			// Success, request delete on VM termination
			lockFile.deleteOnExit();
			return new ProcessLocker.LockId(lockFile, fis, fch, flck);
		} else {
			// Failed. If we get here, it's pretty unexpected.
			try {
				flck.release();
				fch.close();
				fis.close();
				lockFile.delete();
			} catch (Exception caughtEx) {
				throw new RuntimeException("The lock was unexpectedly found invalid. Plus: " + caughtEx.getMessage());
			}
			throw new RuntimeException("The lock was unexpectedly found invalid.");
		}
	}

	/**
	 * Dismiss the lock we engaged on.
	 * 
	 * @param lockid Lock identifier obtained at lock engagement.
	 * @throws IOException In case an IO problem occurred.
	 */
	public static void dismiss(ProcessLocker.LockId lockid) throws IOException {
		lockid.lockRef.release();
		lockid.channelRef.close();
		lockid.fis.close();
		lockid.lockFile.delete();
	}

	/**
	 * Public class to maintain locking information. <br>
	 * Designed to represent the non-disclosable data about "my lock"<br>
	 * ...and offer to that data functionality that defends it.
	 */
	public static class LockId {
		private File lockFile;
		private FileOutputStream fis;
		private FileChannel channelRef;
		private FileLock lockRef;

		/**
		 * Constructor.
		 *  
		 * @param f Lock file.
		 * @param fs Open lock file output stream.
		 * @param ch Open lock file Channel reference.
		 * @param fl Engaged File Lock.
		 */
		LockId(File f, FileOutputStream fs, FileChannel ch, FileLock fl) {
			this.lockFile = f;
			this.fis = fs;
			this.channelRef = ch;
			this.lockRef = fl;
		}

		public boolean isBusy() {
			return this.lockRef.isValid();
		}
	}
}
