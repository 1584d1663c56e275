/*
 * Base for a unit of HTTP work that runs against an Apache HttpClient, carrying a priority, an
 * integer state (0 initial, 1 waiting, 2 done) and a retry budget. Subclasses implement execute,
 * an owning NetworkTask is attached through setQueue, and retryIfPossible decides whether another
 * attempt may be queued.
 */
package com.pelmezo.ktvdarenlib.network;

import java.util.HashMap;

import org.apache.http.client.HttpClient;

public abstract class ApiTask extends HttpRequester
{
	private int priority ;
	
	// 状态：0 初始，1 等待，2 完成
	private int state = 0 ;
	private int retryCount ;
	
	private NetworkTask<? extends ApiTask> queue ;

    public ApiTask(int priority, int retryCount) {
        super() ;
        this.priority = priority ;
        this.retryCount = retryCount ;
    }
	
	public ApiTask(int priority) {
        // Gives one retry by default.
        this(priority, 1) ;
	}
	
	public abstract int execute(HttpClient httpClient,
                                HashMap<String, Object> pool,
                                Object... params) throws Exception ;
	
	public void process() {
        shutdown();
    }
	
	public int getPriority() { 
        return priority;
    }
	
	public int getState() { 
        return state;
    }
	
	public void setState(int state) { 
        this.state = state;
    }
	
	public int getRetryCount() {
        return retryCount;
    }
	
	public void setQueue(NetworkTask<?> taskQueue) {
		queue = taskQueue;
	}
	
	public NetworkTask<? extends ApiTask> getQueue() {
        return queue;
    }
	
	/**
	 * Example: retryCount 1 and state 0 returns true, leaving retryCount 0 and state 1. Calling
	 * again returns false because state is 1, and resetting state to 0 still returns false since
	 * the budget is spent.
	 */
	public boolean retryIfPossible()
	{
		boolean retry = false ;
		
		if(state == 2 || state == 1)
		{
			retry = false ;
		}
		else if(retryCount > 0)
		{
			retry = true ;
			retryCount-- ;
			state = 1 ;
		}
		else
		{
			retry = false ;
		}
		
		return retry ;
	}
	
	public void updateState(int state) {
		setState(state) ;
	}
	
}
