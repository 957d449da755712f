/*
 * Lazily created singleton that keeps one InitParam for later readers. releaseAll drops both the
 * parameter and the static instance. The next getInstance then builds a fresh object whose
 * parameter stays null until setInitParam runs again.
 */
package com.calsalia.ecloud.live.watch.bean;

import com.gensee.entity.InitParam;

public class WatchConfig {

    private InitParam initParam;

    private static WatchConfig mWatchConfig = null;

    public static WatchConfig getInstance() {
        synchronized (WatchConfig.class) {
            if (mWatchConfig == null) {
                mWatchConfig = new WatchConfig();
            }
        }
        return mWatchConfig;
    }

    public void setInitParam(InitParam initParam) {
        this.initParam = initParam;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    public void releaseAll() {
        initParam = null;
        mWatchConfig = null;
    }

    private WatchConfig() {}
}
