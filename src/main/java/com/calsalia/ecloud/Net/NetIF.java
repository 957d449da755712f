/*
 * Holds the Context passed at construction for subclasses to reach.
 */
package com.calsalia.ecloud.Net;

import android.content.Context;

/**
 * 接口适配基类
 */
public abstract class NetIF {
    protected Context context;

    public NetIF(Context context) {
        this.context = context;
    }
}
