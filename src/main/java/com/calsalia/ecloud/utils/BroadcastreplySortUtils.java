/*
 * Reorders lists in place so that entries with replies come first, each group sorted by name with
 * the default-locale Collator. sortBroadcastReply works on reply records and keeps every entry.
 * sortContact works on directory elements and looks up reply counts by id in a map. It moves only
 * elements of type 1, leaving all others after them in their original order.
 */
package com.calsalia.ecloud.utils;

import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.model.BroadcastReply;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BroadcastreplySortUtils {

    /**
     * 对回复列表进行排序，已回复的在前，各组内按用户名排序
     * 
     * @param broadcastReplyList
     */
    public static void sortBroadcastReply(
            ArrayList<BroadcastReply> broadcastReplyList) {

        final ArrayList<BroadcastReply> replyList = new ArrayList<BroadcastReply>();
        final ArrayList<BroadcastReply> noReplyList = new ArrayList<BroadcastReply>();
        final Collator myCollator = Collator.getInstance();
        for (BroadcastReply broadcastReply : broadcastReplyList) {
            // A total reply count above zero puts the entry in the first group; zero or less sends
            // it to the second. E.g. B(0), A(2), C(1) becomes A, C, B.
            if (broadcastReply.getReplyTotalCount() > 0) {
                replyList.add(broadcastReply);
            } else {
                noReplyList.add(broadcastReply);
            }
        }
        Collections.sort(replyList, new Comparator<BroadcastReply>() {

            @Override
            public int compare(BroadcastReply left, BroadcastReply right) {
                return myCollator.compare(left.getUsername(),
                        right.getUsername());
            }
        });
        Collections.sort(noReplyList, new Comparator<BroadcastReply>() {

            @Override
            public int compare(BroadcastReply left, BroadcastReply right) {
                return myCollator.compare(left.getUsername(),
                        right.getUsername());
            }
        });

        // The caller's list is rewritten in place rather than returned.
        broadcastReplyList.clear();
        broadcastReplyList.addAll(replyList);
        broadcastReplyList.addAll(noReplyList);

    }

    // 通讯录排序
    public static void sortContact(ArrayList<DeptElement> eList,
            HashMap<Integer, Integer> userReply2) {
        final ArrayList<DeptElement> replyList = new ArrayList<DeptElement>();
        final ArrayList<DeptElement> noreplyList = new ArrayList<DeptElement>();
        final Collator myCollator = Collator.getInstance();
        for (DeptElement deptElement : eList) {
            if (deptElement.getElementType() == 1) {
                // An id missing from the map counts as no reply, the same as a count of zero.
                if (userReply2.containsKey(deptElement.getId())
                        && userReply2.get(deptElement.getId()) > 0) {
                    replyList.add(deptElement);
                } else {
                    noreplyList.add(deptElement);
                }
            }
        }
        Collections.sort(replyList, new Comparator<DeptElement>() {

            @Override
            public int compare(DeptElement left, DeptElement right) {
                return myCollator.compare(left.getTitle(), right.getTitle());
            }
        });
        Collections.sort(noreplyList, new Comparator<DeptElement>() {

            @Override
            public int compare(DeptElement left, DeptElement right) {
                return myCollator.compare(left.getTitle(), right.getTitle());
            }
        });
        // Both groups are removed by equals and reinserted at index 0, no-reply first and then
        // replies in front of them, e.g. [dept D, user Y without reply, user X with 3 replies]
        // becomes [X, Y, D].
        eList.removeAll(noreplyList);
        eList.removeAll(replyList);
        eList.addAll(0, noreplyList);
        eList.addAll(0, replyList);
    }
}
