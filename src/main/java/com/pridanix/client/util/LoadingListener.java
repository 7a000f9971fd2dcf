package com.pridanix.client.util;

/**
 * Reports the progress of one loading step, from 0 to 1.
 */
public interface LoadingListener {
	public float progress();
}
