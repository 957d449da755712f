// Stand-in for nochump's ZipFileWithPassword: a thin adapter that hands on to net.lingala.zip4j
// for password-protected zips (traditional PKWARE encryption), both ways.
package nochump.util.extend;

import android.util.Log;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;

public class ZipFileWithPassword {
	private static final String TAG = "ZipFileWithPassword";

	/** Zips the contents of folder (or the one file it names) into zip, encrypted with password. */
	public static void EncryptZipFile(String folder, String zip, String password) {
		try {
			ZipParameters params = new ZipParameters();
			params.setEncryptFiles(true);
			params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			params.setIncludeRootFolder(false);
			ZipFile zipFile = new ZipFile(zip, password.toCharArray());
			File source = new File(folder);
			if (source.isDirectory()) {
				zipFile.addFolder(source, params);
			} else {
				zipFile.addFile(source, params);
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot zip " + folder + " into " + zip, e);
		}
	}

	/** Unzips zip into unZipDir, decrypting with password. */
	public static void DecryptZipFile(String zip, String unZipDir, String password) {
		try {
			new ZipFile(zip, password.toCharArray()).extractAll(unZipDir);
		} catch (IOException e) {
			Log.e(TAG, "cannot unzip " + zip + " into " + unZipDir, e);
		}
	}
}
