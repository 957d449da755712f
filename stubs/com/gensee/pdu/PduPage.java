// Stand-in for the Gensee live SDK's PduPage: a page of a shared document.
package com.gensee.pdu;

public class PduPage {
}
