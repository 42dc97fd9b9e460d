/*
 * Implements the engine's app request listener. Its body only stores the context given to its
 * constructor.
 */
package com.example.manyopen.common;

import android.content.Context;

import com.lh.magic.client.core.LibCore;

/**
 * Handed to the engine for its server process.
 */
public class MyAppRequestListener implements LibCore.AppRequestListener {
    private final Context mContext;

    public MyAppRequestListener(Context context) {
        mContext = context;
    }
}
