/*
 * Declares one no-argument method that a caller implements so it can be told when a sync has
 * finished.
 */
package com.calsalia.ecloud.service;

/**
 * 组织架构等同步完成的回调
 */
public interface SynsCompleteCallback {
	void onSynsComplete();
}
