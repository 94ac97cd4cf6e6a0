/* Stand-in for the missing com.velvera.jdcm web domain bean Disk: space of one file system root of the REST service's host, in bytes. */
package com.velvera.jdcm.web.domain;

public class Disk {
	private String fileSystemRoot;
	private long freeSpace;
	private long totalSpace;
	private long usableSpace;

	public Disk(String fileSystemRoot, long freeSpace, long totalSpace, long usableSpace) {
		this.fileSystemRoot = fileSystemRoot;
		this.freeSpace = freeSpace;
		this.totalSpace = totalSpace;
		this.usableSpace = usableSpace;
	}

	public String getFileSystemRoot() {
		return fileSystemRoot;
	}

	public long getFreeSpace() {
		return freeSpace;
	}

	public long getTotalSpace() {
		return totalSpace;
	}

	public long getUsableSpace() {
		return usableSpace;
	}
}
