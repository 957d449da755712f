/*
 * Builds the fixed-size binary frame for function 93. The frame starts with an eight-byte header
 * of total length, function number and transaction id. Then come the user id, a one-byte type, the
 * value with its length prefix in a 50-byte slot, a counted block of contact ids and a counted
 * block of 20-byte group ids. The constructor only stores the inputs. Each call to encode rebuilds
 * the frame and writes it into the inherited length and content fields.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

import java.util.ArrayList;
import java.util.Iterator;

public class Out0093 extends OutgoingMessage {
    
    private final int userid;
    
    private final int type;
    
    private final String value;
    
    private final ArrayList<Integer> contacts;
    
    private final ArrayList<String> groups;
    
    public Out0093(int userid, int type, String value, ArrayList<Integer> contacts, ArrayList<String> groups) {
        super();
        this.userid = userid;
        this.type = type;
        this.value = value;
        this.contacts = contacts;
        this.groups = groups;
        this.functionNo = 93;
    }

    @Override
    public byte[] encode() {
        // A null contacts or groups list is sent as a count of zero and its block stays
        // zero-filled, so a caller may pass null in place of an empty list.
        int contactnum = 0;
        int groupnum = 0;
        if (null != contacts) {
            contactnum = contacts.size();
        }
        
        if (null != groups) {
            groupnum = groups.size();
        }
        // VALUELEN carries the encoded byte count, not the character count. String.getBytes() uses
        // the platform default charset, so multi-byte text gives a larger count.
        byte[] _value = value.getBytes();
        int valueLen = _value.length;
        // fixed frame: header, userid, type, valuelen, 50-byte value, up to 10 contacts, up to 10 groups of 20 bytes
        this.length = 2 + 2 + 4 + 4 + 1 + 1 + 50 + 1 + 40 + 1 + 200;
        content = new byte[length];
        int index = 0;
        byte[] parameter = new byte[4];
        //MSG_LEN
        intToBytes2(length, parameter);
        System.arraycopy(parameter, 0, content, index, 2);
        index += 2;
        
        //FUNCNO
        intToBytes2(functionNo, parameter);
        System.arraycopy(parameter, 0, content, index, 2);
        index += 2;
        
        //FRAMESEQNO
        intToBytes4(transactionId, parameter);
        System.arraycopy(parameter, 0, content, index, 4);
        index += 4;
        
        //USERID
        intToBytes4(userid, parameter);
        System.arraycopy(parameter, 0, content, index, 4);
        index += 4;
        
        //TYPE
        System.arraycopy(new byte[]{(byte) type}, 0, content, index, 1);
        index += 1;
        
        //VALUELEN
        System.arraycopy(new byte[] {(byte) valueLen}, 0, content, index, 1);
        index += 1;
        
        //VALUE
        System.arraycopy(_value, 0, content, index, _value.length);
        // The index always moves past the full 50-byte slot, whatever valueLen is. Slot bytes the
        // value does not fill stay zero from the array allocation.
        index += 50;        
        
        //CONTACTNUM
        System.arraycopy(new byte[] {(byte) contactnum}, 0, content, index, 1);
        index += 1;

        //CONTACTS
        byte[] _contacts = new byte[40];
        
        // Each contact id takes four bytes in the 40-byte staging buffer, packed from offset 0 in
        // list order. For example, three contacts fill bytes 0-11 and leave bytes 12-39 zero.
        int i = 0;
        if (contactnum > 0) {
            Iterator<Integer> iterato = contacts.iterator();
            while (iterato.hasNext()) {
                // This local userid is the contact being written, not the field of the same name
                // that was already sent in USERID.
                int userid = iterato.next();
                intToBytes4(userid, parameter);
                System.arraycopy(parameter, 0, _contacts, i, 4);
                i = i + 4;
            }
            
        }
        
        // The whole 40-byte buffer is copied whatever the contact count, so GROUPNUM always lands
        // at offset 105 and the group slots start at 106.
        System.arraycopy(_contacts, 0, content, index, _contacts.length);
        index += _contacts.length;
        
        //GROUPNUM
        System.arraycopy(new byte[] {(byte) groupnum}, 0, content, index, 1);
        index += 1;

        //GROUPS
        if (groupnum > 0) {
            Iterator<String> iterato = groups.iterator();
            while (iterato.hasNext()) {
                String groupid = iterato.next();
                byte[] _groupid = groupid.getBytes();
                // Each group id gets a 20-byte slot: its bytes go at the start of the slot and the
                // index jumps 20, so a shorter id is zero-padded. Slots after the last group stay
                // zero up to the end of the frame.
                System.arraycopy(_groupid, 0, content, index, _groupid.length);
                index += 20;
            }
            
        }
        
        // The returned array is the same object that is stored in the inherited content field.
        return content;
    }

}
