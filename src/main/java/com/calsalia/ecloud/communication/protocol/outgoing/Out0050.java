/*
 * Declares an outgoing message with no fields whose encode returns null instead of a byte array.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public final class Out0050 extends OutgoingMessage {
    public Out0050() {
        super();
    }

    @Override
    public byte[] encode() {
        return null;
    }
}
