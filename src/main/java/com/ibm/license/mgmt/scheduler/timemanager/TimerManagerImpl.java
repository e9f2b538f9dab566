/*
 * Adapts the commonj timer interface onto a scheduled thread pool sized at construction. Each
 * schedule call wraps the listener in a TimerImpl holding its timing values and submits a
 * TimerWork runnable that calls the listener's timerExpired with that timer. The Date overloads
 * first turn the start date into a millisecond delay from now. Stop and status queries delegate to
 * the executor's shutdown state, while suspend, resume and the in-progress queries throw
 * UnsupportedOperationException.
 */
package com.ibm.license.mgmt.scheduler.timemanager;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerManagerImpl implements commonj.timers.TimerManager{

	private ScheduledExecutorService executor;

	public TimerManagerImpl(int poolSize) {

		// The pool size caps how many listeners can run at the same time; a negative size makes
		// the executor factory throw IllegalArgumentException.
		executor = Executors.newScheduledThreadPool(poolSize);
	}

	public boolean isStopped() {
		return executor.isTerminated();
	}

	public boolean isStopping() {
		throw new UnsupportedOperationException("The method is not supported");
	}

	public boolean isSuspended() throws IllegalStateException {
		// isShutdown turns true as soon as stop is called, while isTerminated above turns true
		// only once every running listener has returned.
		return executor.isShutdown();
	}

	public boolean isSuspending() throws IllegalStateException {
		throw new UnsupportedOperationException("The method is not supported");
	}

	public void resume() throws IllegalStateException {
		throw new UnsupportedOperationException("The method is not supported");
	}

	public commonj.timers.Timer schedule(commonj.timers.TimerListener timerListener, Date startTime) throws IllegalArgumentException, IllegalStateException {
		// A start time 5000 ms from now gives a delay of 5000; a date already past gives a
		// negative delay, which the executor treats as run immediately.
		return scheduleOnce(timerListener, startTime.getTime() - (new Date()).getTime());//change date into duration - 0 period, and delay==startTime
	}


	public commonj.timers.Timer schedule(commonj.timers.TimerListener timerListener, long delay) throws IllegalArgumentException, IllegalStateException {
		return scheduleOnce(timerListener, delay);
	}

	public commonj.timers.Timer schedule(commonj.timers.TimerListener timerListener, Date initialDelay, long delay) throws IllegalArgumentException, IllegalStateException {
		return schedule(timerListener, initialDelay.getTime() - (new Date()).getTime(), delay);
	}

	public commonj.timers.Timer schedule(commonj.timers.TimerListener timerListener, long initialDelay, long fixedDelay) throws IllegalArgumentException, IllegalStateException {

		commonj.timers.Timer timer = new TimerImpl( fixedDelay, initialDelay,timerListener);
		// The next run starts fixedDelay ms after the previous one finishes, and the executor
		// rejects a fixedDelay of zero or less with IllegalArgumentException.
		executor.scheduleWithFixedDelay(new TimerWork(timer), initialDelay, fixedDelay, TimeUnit.MILLISECONDS);
		return timer;
	}

	private commonj.timers.Timer scheduleOnce(commonj.timers.TimerListener timerListener, long delay) {
		// A period of 0 marks the timer as one-shot.
		commonj.timers.Timer timer = new TimerImpl(0, delay, timerListener);
		executor.schedule(new TimerWork(timer), delay, TimeUnit.MILLISECONDS);
		return timer;
	}

	public commonj.timers.Timer scheduleAtFixedRate(commonj.timers.TimerListener timerListener, Date start, long period) throws IllegalArgumentException, IllegalStateException {
		return scheduleAtFixedRate(timerListener, (start.getTime() - (new Date()).getTime()),period);
	}

	public commonj.timers.Timer scheduleAtFixedRate(commonj.timers.TimerListener timerListener, long delay, long period) throws IllegalArgumentException, IllegalStateException {
		
		commonj.timers.Timer timer = new TimerImpl(delay, period,timerListener);
		// Runs are spaced from their start times, so a listener that overruns the period makes the
		// next run start late rather than overlap.
		executor.scheduleAtFixedRate(new TimerWork(timer), delay, period, TimeUnit.MILLISECONDS);
		
		return timer;
	}

	public void stop() throws IllegalStateException {
		// shutdownNow interrupts running listeners and drops queued runs, so repeating timers
		// never fire again.
		executor.shutdownNow();
	}

	public void suspend() {
		throw new UnsupportedOperationException("The method is not supported");
	}

	public boolean waitForStop(long timeout) throws InterruptedException, IllegalArgumentException {
		// Always sleeps the full timeout before stopping and returns true without checking whether
		// listeners have finished.
		Thread.sleep(timeout);
		stop();
		return true;
	}

	public boolean waitForSuspend(long timeout) throws InterruptedException, IllegalStateException, IllegalArgumentException {
		throw new UnsupportedOperationException("The method is not supported");
	}

	private static  class TimerImpl implements commonj.timers.Timer{

		private commonj.timers.TimerListener listener;
		

		private long scheduledExecutionTime;
		
		private long period;
		
		public TimerImpl(long period, long scheduledExecutionTime,
				commonj.timers.TimerListener listener) {
			
			this.period = period;
			this.scheduledExecutionTime = scheduledExecutionTime;	   
			this.listener = listener;
		}

		public boolean cancel() {
			return false;
		}

		
		@Override
		public long getPeriod() {
			
			return period;
		}



		@Override
		public long getScheduledExecutionTime()throws IllegalStateException {
			
			return scheduledExecutionTime;
		}

		public commonj.timers.TimerListener getTimerListener() {
			return listener;
		}
	}

	
	private static class TimerWork implements Runnable {

		private  commonj.timers.Timer timer; 
		
		public TimerWork(commonj.timers.Timer timer){
			this.timer = timer;
		}
		
		@Override
		public void run() {
			// If timerExpired throws, the executor silently suppresses all later runs of a
			// repeating timer.
			timer.getTimerListener().timerExpired(timer);;

		}
		
	}

}
