/*
 * File name helpers: extension lookup, and sorted directory listings built on FileComparator and
 * HideFileFilter.
 */
package com.calsalia.ecloud.utils;

import java.io.File;
import java.util.Arrays;

public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * 扩展名（不含点），没有时为空串
	 */
	public static String getSuffix(String name) {
		int dot = name.lastIndexOf('.');
		// Uses the last dot: "a.tar.gz" gives "gz", and "name." gives an empty string.
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * 就地排序（文件夹在前，按名称不分大小写）并返回同一数组
	 */
	public static File[] sort(File[] files) {
		// listFiles returns null when the directory can't be read, and that null passes straight
		// through.
		if (files != null) {
			Arrays.sort(files, new FileComparator());
		}
		return files;
	}

	/**
	 * 目录下不以点开头的文件，已排序；不能列出时为null
	 */
	public static File[] listSortedFiles(File dir) {
		return sort(dir.listFiles(new HideFileFilter()));
	}
}
