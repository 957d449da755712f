/*
 * Screen given upload start, progress as transferred of total, and success and failure callbacks.
 */
package com.calsalia.ecloud.ui;

public interface MmtfScreen extends Screen {


    void startUpload(String swfFile);

    void onTransferred(long transferred, long total);

    void onSuccess();

    void onFail();

    void onUploadSuccess();

    void onUploadFail();
}
