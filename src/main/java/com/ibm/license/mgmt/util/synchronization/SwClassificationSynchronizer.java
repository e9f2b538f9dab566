/*
 * Serialises work on overlapping id sets across threads. synchronize first looks for another
 * registered key whose ids intersect the caller's and whose lock is held, and blocks on it. When
 * there is no conflict, it registers a new locked ReentrantLock under its key, runs the Block and
 * unregisters in a finally step. Three maps share the key and hold the lock, its start time and
 * the ids.
 */
package com.ibm.license.mgmt.util.synchronization;

import com.ibm.license.mgmt.util.exceptions.SlmException;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SwClassificationSynchronizer {
	
    public interface Block {
        public int invoke() throws SlmException;
    }
	
	private static SwClassificationSynchronizer instance;
	/**
	 * Age in milliseconds (300000) after which getInstance drops a registration.
	 */
	private static final int TIMEOUT = 5*60*1000; // 5 minutes
	
    private Map<Long, ReentrantLock> locks = null;
    private Map<Long, Date> lockDates = null;
    private Map<Long, Set<Long>> processingIds = null;
    
    /**
     * Static count of locks taken by acquireLock and not yet released.
     */
    private static int lockCounter = 0;
			
    private SwClassificationSynchronizer() {
    	locks = new HashMap<Long, ReentrantLock>();
    	lockDates = new HashMap<Long, Date>();
    	processingIds = new HashMap<Long, Set<Long>>();
    }
    
	public static synchronized SwClassificationSynchronizer getInstance() {
		if (instance == null) {
			instance = new SwClassificationSynchronizer();
		} else {
			instance.clearTooLongThreads();
		}
		return instance;
	}

    /**
     * Returns the block's result. The conflict check and the registration happen in one monitor
     * section so no caller can register in between. Waiting happens outside the monitor so holders
     * can still release.
     */
    public int synchronize(Set<Long> ids, long key, Block codeBlock) throws SlmException {
        Set<Lock> acquiredLocks = null;
        Lock lock = null;
    	
        try {
            while (lock == null) {
                synchronized (this) {
                    acquiredLocks = getAcquiredLocks(ids, key);
                
                    if (acquiredLocks == null || acquiredLocks.isEmpty()) {
                        lock = acquireLock(ids, key);
                    }
                }
        	
                if (acquiredLocks != null && !acquiredLocks.isEmpty()) {
                	while (waitOnLocks(acquiredLocks) == true) {};
                }
            }
            
            return codeBlock.invoke();
        } finally {
        	releaseLock(lock, key);
        }
	}
	
        
    protected Map<Long, ReentrantLock> getLocks() {
        return locks;
    }

    protected Map<Long, Date> getLockDates() {
        return lockDates;
    }

    protected Map<Long, Set<Long>> getProcessingIds() {
        return processingIds;
    }
    
    protected int getLockCounter() {
        return lockCounter;
    }
        
	private Set<Lock> getAcquiredLocks(Set<Long> ids, long key) {
		Set<Lock> acquiredLocks = new HashSet<Lock>();
		
		for (Long currentKey : processingIds.keySet()) {
			Set<Long> intersection = new HashSet<Long>(processingIds.get(currentKey));
			intersection.retainAll(ids);
			
			// Only intersecting keys with a held lock count; ids {1,2} conflict with a key
			// processing {2,3}.
			if (!intersection.isEmpty() && locks.get(currentKey).isLocked()) {
				acquiredLocks.add(locks.get(currentKey));
			}
		}
		
		return acquiredLocks;
	}
	
	private synchronized Lock acquireLock(Set<Long> ids, long key) {
        ReentrantLock lock = new ReentrantLock();
        lock.lock();

        lockCounter++;
        
        locks.put(key, lock);
        lockDates.put(key, new Date());
        processingIds.put(key, ids);
        
        return lock;
    }
    
    private synchronized void releaseLock(Lock lock, long key) {
        if (lock != null) {
            lock.unlock();
            lockCounter--;
        }
        
        ReentrantLock currentLock = locks.remove(key);
        if (currentLock != null && currentLock.isHeldByCurrentThread()) {
        	currentLock.unlock();
        }
        lockDates.remove(key);
        processingIds.remove(key);
    }
	
    private boolean waitOnLocks(Set<Lock> acquiredLocks) {
    	boolean wasWaiting = false;
    	if (acquiredLocks != null && !acquiredLocks.isEmpty()) {
	    	Iterator<Lock> iter = acquiredLocks.iterator();
	    	
	    	while (iter.hasNext()) {
	    		ReentrantLock lock = (ReentrantLock) iter.next();
	    		try {
	    			if (!locks.values().contains(lock) ||
	    					lock.isHeldByCurrentThread()) {
	    				iter.remove();
	    			} else {    			
	    				// Blocks until the owner unlocks, and the finally step then releases it at
	    				// once. The lock stays in the set and is dropped on a later pass once it
	    				// is unregistered.
	    				lock.lock();
	    				wasWaiting = true;
	    			}
	    		} finally {
	    			if (lock.isHeldByCurrentThread()) {
	    				lock.unlock();
	    			}
	    		}
	    	}
	    }
    	
    	return wasWaiting;
    }

    /**
     * Removes expired entries from all three maps so new callers stop waiting on them, but unlocks
     * a lock only if this thread holds it. An entry taken at time t is purged by a call after t +
     * 300000 ms.
     */
    private synchronized void clearTooLongThreads() {
		Set<Long> toUnlock = new HashSet<Long>();
		for (Long key : lockDates.keySet()) {
			Date date = lockDates.get(key);
			if (date == null || date.getTime() < System.currentTimeMillis() - TIMEOUT) {
				toUnlock.add(key);			
			}
		}
		for (Long key : toUnlock) {
	        ReentrantLock l = locks.remove(key);
	        if (l != null && l.isHeldByCurrentThread()) { 
	          l.unlock();
	        }
	        lockDates.remove(key);
	        processingIds.remove(key);
		}
	}
}
