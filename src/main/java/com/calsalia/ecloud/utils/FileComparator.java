/*
 * Sorts directories before files, and names within each group alphabetically ignoring case, so
 * directory "b" precedes file "A". Paths that are neither directory nor file compare by name only.
 */
package com.calsalia.ecloud.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
	@Override
	public int compare(File file1, File file2) {
		if (file1.isDirectory() && file2.isDirectory()) {
			return file1.getName().compareToIgnoreCase(file2.getName());
		} else if (file1.isDirectory() && file2.isFile()) {
			return -1;
		} else if (file1.isFile() && file2.isDirectory()) {
			return 1;
		} else {
			return file1.getName().compareToIgnoreCase(file2.getName());
		}
	}
}
