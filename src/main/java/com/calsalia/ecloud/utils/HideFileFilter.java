/*
 * Rejects any file whose name starts with a dot and keeps all others.
 */
package com.calsalia.ecloud.utils;

import java.io.File;
import java.io.FileFilter;

class HideFileFilter implements FileFilter {
	@Override
	public boolean accept(File pathname) {
		String name = pathname.getName();
		return !name.startsWith(".");
	}
}
