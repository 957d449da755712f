// Stand-in for the Gensee live SDK's IDocCallBack: shared-document events of a room.
package com.gensee.callback;

import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;

public interface IDocCallBack {
	void onDocPageSize(int width, int height);

	void onDocOpened(PduDoc doc);

	void onDocClosed(int docId);

	void onDocGotoPage(int docId, int pageId, int step);

	void onDocGotoAnimation(int docId, int pageId, int step);

	void onDocSavedOnServer(int docId, boolean ok, boolean isLast);

	void onDocPageReady(int docId, PduPage page, byte[] data);

	void onDocUploadStatus(int docId, int status);

	void onDocJoinConfirm(boolean ok);

	void onDocReceiveAnno(int docId, int pageId, AbsAnno anno);

	void onDocRemoveAnno(int docId, int pageId, long annoId);
}
