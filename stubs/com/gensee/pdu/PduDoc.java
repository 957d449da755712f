// Stand-in for the Gensee live SDK's PduDoc: a shared document, its pages and the page shown.
package com.gensee.pdu;

import java.util.ArrayList;
import java.util.List;

public class PduDoc {
	private final List<PduPage> pages = new ArrayList<PduPage>();
	private PduPage current;

	public List<PduPage> getPages() {
		return pages;
	}

	public PduPage getPrePage() {
		int i = pages.indexOf(current);
		return i > 0 ? pages.get(i - 1) : null;
	}

	public PduPage getNextPage() {
		int i = pages.indexOf(current);
		return i >= 0 && i + 1 < pages.size() ? pages.get(i + 1) : null;
	}
}
