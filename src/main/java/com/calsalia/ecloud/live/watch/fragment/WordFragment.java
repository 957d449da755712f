/*
 * Displays the shared document of the RtSdk session passed to the constructor in a GSDocViewGx.
 * Once the view is found and given a white background, initData hands it to the SDK and registers
 * this fragment as document callback. It also adds a listener that turns a finished horizontal
 * swipe into a page change. The document callbacks have empty bodies, so this class reacts to no
 * document event.
 */
package com.calsalia.ecloud.live.watch.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.callback.IDocCallBack;
import com.gensee.doc.IDocModule;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.room.RtSdk;
import com.gensee.view.GSDocViewGx;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.fragment.BaseFragment;

import java.util.List;

/**
 * 文档
 */
@SuppressLint("ValidFragment")
public class WordFragment extends BaseFragment implements IDocCallBack {
    private GSDocViewGx docView;
    private RtSdk rtSdk;

    public WordFragment() {
    }

    public WordFragment(RtSdk rtSdk) {
        this.rtSdk = rtSdk;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        docView = (GSDocViewGx) view.findViewById(R.id.docView);
        docView.setBackgroundColor(getResources().getColor(R.color.white));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // With the no-argument constructor there is no SDK, so the view stays unbound and swipe
        // paging is never set up.
        if (rtSdk == null) {
            return;
        }
        // The view is bound before the listener is added; the listener reads rtSdk's doc module
        // again on each swipe.
        rtSdk.setGSDocViewGx(docView);
        rtSdk.setDocCallback(this);
        docView.setOnDocViewClickedListener(new GSDocView.OnDocViewEventListener() {
            @Override
            public boolean onDoubleClicked(GSDocView gsDocView) {
                return false;
            }

            @Override
            public boolean onSingleClicked(GSDocView gsDocView) {
                return false;
            }

            @Override
            public boolean onEndHDirection(GSDocView gsDocView, int dir, int switchsta) {
                // 滑动状态为2时按方向翻到上一页或下一页
                IDocModule docModule = rtSdk.getDocModule();
                // dir 1 goes to the previous page and any other value goes to the next page. The
                // swipe is ignored at either end of the document, with no current document, or for
                // every switchsta other than 2.
                if (dir == 1) {
                    if (docModule.getCurrentDoc() != null && docModule.getCurrentDoc().getPrePage() != null) {
                        if (switchsta == 2) {
                            docModule.gotoPage(docModule.getCurrentDoc().getPrePage(), false, null);
                        }
                    }
                } else {
                    if (docModule.getCurrentDoc() != null && docModule.getCurrentDoc().getNextPage() != null) {
                        if (switchsta == 2) {
                            docModule.gotoPage(docModule.getCurrentDoc().getNextPage(), false, null);
                        }
                    }
                }
                // Returns false whether or not a page was turned.
                return false;
            }
        });
    }

    @Override
    public void onDocPageSize(int i, int i1) {

    }

    @Override
    public void onDocOpened(PduDoc pduDoc) {

    }

    /**
     * Jumps to the first page of doc. A null doc, a null page list or an empty list ends without a
     * page change.
     */
    private void gotoPage(PduDoc doc) {
        if (doc == null) {
            return;
        }
        List<PduPage> pages = doc.getPages();
        if (pages != null && pages.size() > 0) {
            PduPage p = pages.get(0);
            rtSdk.getDocModule().gotoPage(p, true, null);
        }
    }

    @Override
    public void onDocClosed(int i) {

    }

    @Override
    public void onDocGotoPage(int i, int i1, int i2) {

    }

    @Override
    public void onDocGotoAnimation(int i, int i1, int i2) {

    }

    @Override
    public void onDocSavedOnServer(int i, boolean b, boolean b1) {

    }

    @Override
    public void onDocPageReady(int i, PduPage pduPage, byte[] bytes) {

    }

    @Override
    public void onDocUploadStatus(int i, int i1) {

    }

    @Override
    public void onDocJoinConfirm(boolean b) {

    }

    @Override
    public void onDocReceiveAnno(int i, int i1, AbsAnno absAnno) {

    }

    @Override
    public void onDocRemoveAnno(int i, int i1, long l) {

    }
}
