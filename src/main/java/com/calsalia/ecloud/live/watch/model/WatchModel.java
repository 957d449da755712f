/*
 * Gives access to the presenter holding the watch screen's logic.
 */
package com.calsalia.ecloud.live.watch.model;

import com.calsalia.ecloud.live.watch.presenter.WatchPresenter;

/**
 * 获取WatchPresenter的实现类
 */
public interface WatchModel {
    WatchPresenter getPresenter();
}
