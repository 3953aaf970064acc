/*
 * Holds one lazily created fixed pool of five threads that the data engines submit their network
 * work to.
 */
package com.lanviro.data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	
	private static ThreadPoolManager instance;
	
	public static int MAX_CACHE_SIZE = 20;
	public int THREAD_POOL_SIZE = 5;
	private ExecutorService mThreadPool;
	
	/**
	 * Lazy creation is synchronized, so threads calling at first use share one pool.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();			
		}
		return instance;
	}
	
	public ThreadPoolManager() {
		mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE); 		
	}
	
	/**
	 * Swaps in a new pool before stopping the old one, so later submissions land on the new pool
	 * while shutdownNow interrupts running tasks and drops queued ones.
	 */
	public void Reset() {
		ExecutorService oldTP = mThreadPool;
		mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		oldTP.shutdownNow();
	}

	public static ExecutorService getThreadPool() {
		return getInstance().mThreadPool; 		
	}	

}
