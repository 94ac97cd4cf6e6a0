/* Stand-in for the missing com.velvera.jdcm web domain bean Memory: memory use of the REST service's JVM, in bytes. */
package com.velvera.jdcm.web.domain;

public class Memory {
	private long freeMemory;
	private long totalMemory;
	private long maxMemory;
	private long heapInit;
	private long heapUsed;
	private long heapCommitted;
	private long heapMax;
	private long nonHeapInit;
	private long nonHeapUsed;
	private long nonHeapCommitted;
	private long nonHeapMax;

	public Memory(long freeMemory, long totalMemory, long maxMemory, long[] heap, long[] nonHeap) {
		this.freeMemory = freeMemory;
		this.totalMemory = totalMemory;
		this.maxMemory = maxMemory;
		this.heapInit = heap[0];
		this.heapUsed = heap[1];
		this.heapCommitted = heap[2];
		this.heapMax = heap[3];
		this.nonHeapInit = nonHeap[0];
		this.nonHeapUsed = nonHeap[1];
		this.nonHeapCommitted = nonHeap[2];
		this.nonHeapMax = nonHeap[3];
	}

	public long getFreeMemory() {
		return freeMemory;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	public long getMaxMemory() {
		return maxMemory;
	}

	public long getHeapInit() {
		return heapInit;
	}

	public long getHeapUsed() {
		return heapUsed;
	}

	public long getHeapCommitted() {
		return heapCommitted;
	}

	public long getHeapMax() {
		return heapMax;
	}

	public long getNonHeapInit() {
		return nonHeapInit;
	}

	public long getNonHeapUsed() {
		return nonHeapUsed;
	}

	public long getNonHeapCommitted() {
		return nonHeapCommitted;
	}

	public long getNonHheapMax() {
		return nonHeapMax;
	}
}
