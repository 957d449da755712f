/*
 * Wraps a File so that lists of them sort by file name alone, in String.compareTo order, ignoring
 * the parent path.
 */
package com.calsalia.ecloud.utils;

import java.io.File;

class FileWrapper implements Comparable {
	private File file;
	
	public FileWrapper(File file) {
		this.file = file;
	}
	
	@Override
	public int compareTo(Object obj) {
		assert obj instanceof FileWrapper;
			FileWrapper castObj = (FileWrapper) obj;
			return this.file.getName().compareTo(castObj.getFile().getName()) > 0 ? 1 : this.file.getName().compareTo(castObj.getFile().getName()) < 0 ? -1 : 0;
	};
	
	public File getFile() {
		return file;
	}

}
