// Stand-in for the Gensee live SDK's AbsAnno: an annotation on a document page.
package com.gensee.pdu;

public class AbsAnno {
}
