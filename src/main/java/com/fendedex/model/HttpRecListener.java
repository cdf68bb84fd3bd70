/*
 * Callbacks for a file download's progress, failure and server ETag, with status codes for its
 * connect, read and write stages.
 */
package com.fendedex.model;

public interface HttpRecListener {
	int STATUS_NONE = 0;
	int STATUS_CONNECT = 1;
	int STATUS_READ = 2;
	int STATUS_WRITE = 3;
	void receive(long recSize, long totalSize, int status, boolean finish);
	void failCallback(Exception e);
	void fileStatus(String etag);
}
