/*
 * Wraps one image tile and its delete icon, looking each up by id on first request and caching it.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.calsalia.ecloud.R;

//-----------视图缓存-------------------------------------------------------------------------

public class FlyImageItemHolder {

    private ImageView imageItem;
    private ImageView deleteItem;

    private View view;

    public FlyImageItemHolder(View view) {
        this.view = view;
    }


    /**
     * Returns the view exactly as given to the constructor, with no lookup or caching.
     */
    public View getView() {
        return view;
    }

    public ImageView getIamgeItem() {
        if (imageItem == null) {
            imageItem = (ImageView) view.findViewById(R.id.iv_image_item);
        }
        return imageItem;
    }

    public ImageView getDeleteItem() {
        if (deleteItem == null) {
            deleteItem = (ImageView) view.findViewById(R.id.iv_delete_ico);
        }
        return deleteItem;
    }

}
