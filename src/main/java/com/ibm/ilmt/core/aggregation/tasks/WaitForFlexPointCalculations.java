package com.ibm.ilmt.core.aggregation.tasks;

import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.scheduler.SchedulerService;
import com.ibm.ilmt.core.scheduler.Task;

import java.util.List;

public class WaitForFlexPointCalculations extends Thread{

	private SchedulerService sc;				// scheduler
	List<Task> flexPointTasks;		// list of FP calculation tasks to execute
	IBMAggregationGroup group; // agg group we are interested in
	
	public static int SLEEP_PERIOD = 1000;		// Sleep 1s

	
	public void setSchedulerService(SchedulerService sc) {
		this.sc = sc;
	}
	
	public void setFlexPointTasksToExecute(List<Task> ts) {
		this.flexPointTasks = ts;
	}
	
	public void setAggregationGroup(IBMAggregationGroup agg) {
		this.group = agg;
	}
	
	public void run() {
		
		// wait for all main task to be completed
		while (!sc.allTasksRunAtLeastOnceForGroup(this.group.getComputerGroupId())) {
			try {
				// wait
				Thread.sleep(WaitForFlexPointCalculations.SLEEP_PERIOD);
			} catch (InterruptedException e) {
				LT.error("run:" + e.getLocalizedMessage());
			}
		}
		
		// Now, the aggregation completed for this group. So, we can submit Flex Point calculation tasks for this group.
		for (Task t : flexPointTasks) {
			sc.submitTask(t);
		}
	}
}
