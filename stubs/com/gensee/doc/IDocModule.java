// Stand-in for the Gensee live SDK's IDocModule: the room's shared documents.
package com.gensee.doc;

import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.taskret.OnTaskRet;

public interface IDocModule {
	/** The document shown, or null when none is open. */
	PduDoc getCurrentDoc();

	boolean gotoPage(PduPage page, boolean sync, OnTaskRet ret);
}
