/*
 * Implements the timer contract on a ScheduledExecutorService, with delays in milliseconds. Each
 * schedule call wraps the listener in a TimerImpl, submits it as the Runnable and then stores the
 * returned future in it, which cancel() uses. When run, a TimerImpl passes itself to the listener.
 * A non-empty pool name gives threads names from WorkerThreadFactory.
 */
package com.ibm.license.mgmt.scheduler.timemanager.impl;

import com.ibm.license.mgmt.scheduler.timemanager.Timer;
import com.ibm.license.mgmt.scheduler.timemanager.TimerListener;
import com.ibm.license.mgmt.scheduler.timemanager.TimerManager;

import com.ibm.license.mgmt.util.logging.LT;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TimerManagerImpl implements TimerManager {

	private ScheduledExecutorService executor;

	public TimerManagerImpl(int poolSize, String poolName) {

			// A null or empty name falls back to the executor's default thread factory.
			if(poolName != null && !poolName.isEmpty()) {
				executor = Executors.newScheduledThreadPool(poolSize, new WorkerThreadFactory(poolName));
			}
			else {
				executor = Executors.newScheduledThreadPool(poolSize);
			}
	}

	@Override
	public Timer schedule(final TimerListener timerListener, long delay)
			throws IllegalArgumentException, IllegalStateException {

		TimerImpl timer = new TimerImpl(timerListener);
		// The timer is submitted first and receives its future afterwards; until then its cancel()
		// returns false.
		timer.setTimerFuture(executor.schedule(timer, delay, TimeUnit.MILLISECONDS));

		return timer;
	}

	@Override
	public Timer scheduleAtFixedRate(TimerListener timerListener,
			long initialDelay, long delay) throws IllegalArgumentException,
			IllegalStateException {

		TimerImpl timer = new TimerImpl(timerListener);
		timer.setTimerFuture(executor.scheduleAtFixedRate(timer, initialDelay, delay, TimeUnit.MILLISECONDS));

		return timer;
	}
	
	@Override
	public void waitForAllTasksToFinish() {
		// After shutdown() no new timers are accepted; under the executor's default policy pending
		// one-shot timers still run while periodic ones stop, and the wait is effectively
		// unbounded.
		executor.shutdown();
		try {
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// On interruption, running work is interrupted through shutdownNow and the method
			// returns without rethrowing.
			LT.error(TimerManagerImpl.class.getSimpleName(), "waitForAllTasksToFinish", e);
			executor.shutdownNow();
		}
	}

	@Override
	public void stop() throws IllegalStateException {
		executor.shutdownNow();
	}

	private static  class TimerImpl implements Timer,Runnable{

		private TimerListener listener;
		
		private boolean canceled;
		
		private ScheduledFuture<?> timerFuture;
		
		
		public TimerImpl(TimerListener listener){
			
			this.listener = listener;
			
		}

		public void setTimerFuture(ScheduledFuture<?> timerFuture) {
			this.timerFuture = timerFuture;
		}
		
		@Override
		public boolean cancel() {
			if(timerFuture==null)
				return false;
			
			// Passing false lets a run already in progress finish; the result is false if the
			// future had already completed.
			timerFuture.cancel(false);
			return timerFuture.isCancelled();
		}

		@Override
		public TimerListener getTimerListener() {
			return listener;
		}

		@Override
		public void run() {
			if(!canceled)
				listener.timerExpired(this);
		}
	}
	
	class WorkerThreadFactory implements ThreadFactory {
	    String poolName;
	    int nr = 0;
	    
	    public WorkerThreadFactory(String poolName) {
			this.poolName = poolName;
		}
	    
	    public Thread newThread(Runnable r) {
	        // Threads are named poolName-Thread:0, poolName-Thread:1 and so on, in creation order.
	        return new Thread(r, poolName + "-Thread" + ":" + (nr++));
	    }
	}
}
