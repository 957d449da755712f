/*
 * Builds one WatchPresenterImpl for the given view in the constructor and returns that same
 * instance from every getPresenter() call.
 */
package com.calsalia.ecloud.live.watch.model;

import com.calsalia.ecloud.live.watch.presenter.WatchPresenter;
import com.calsalia.ecloud.live.watch.presenter.WatchPresenterImpl;
import com.calsalia.ecloud.live.watch.view.WatchView;

public class WatchModelImpl implements WatchModel {
    private WatchPresenter presenter;

    public WatchModelImpl(WatchView view) {
        presenter = new WatchPresenterImpl(view);
    }

    @Override
    public WatchPresenter getPresenter() {
        return presenter;
    }
}
