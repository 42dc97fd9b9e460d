/*
 * Sets up LibCore in two stages and keeps a static handle to the application object.
 * attachBaseContext starts LibCore with the base context, and onCreate then passes an initializer
 * with one callback per process role. The main-process callback initialises Once, the
 * virtual-process callback installs the component, phone-info and task-description delegates, and
 * the server-process callback installs a request listener and a list of packages made visible
 * outside. The static instance is assigned at the start of onCreate, so getApplication returns
 * null in a process where onCreate has not yet run.
 */
package com.example.manyopen;

import android.app.Application;
import android.content.Context;

import com.example.manyopen.common.MyAppRequestListener;
import com.example.manyopen.common.MyComponentDelegate;
import com.example.manyopen.common.MyPhoneInfoDelegate;
import com.example.manyopen.common.MyTaskDescriptionDelegate;
import com.lh.magic.client.core.LibCore;

import jonathanfinerty.once.Once;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Startup runs here, before onCreate, so LibCore has already started when initialize
            // is called. Any Throwable is only printed and swallowed, and onCreate still goes on
            // to call initialize.
            LibCore.get().startup(base);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that code reached from there can already read
        // getApplication.
        instance = this;
        super.onCreate();

        // The same libCore reference is captured by all three callbacks below, so each one
        // configures the singleton returned by LibCore.get.
        final LibCore libCore = LibCore.get();
        libCore.initialize(new LibCore.VirtualInitializer() {

            @Override
            public void onMainProcess() {
                Once.initialise(MyApplication.this);
            }

            @Override
            public void onVirtualProcess() {
                //仅在Virtual进程需要处理的事情
                libCore.setComponentDelegate(new MyComponentDelegate());
                libCore.setPhoneInfoDelegate(new MyPhoneInfoDelegate());
                libCore.setTaskDescriptionDelegate(new MyTaskDescriptionDelegate());
            }

            @Override
            public void onServerProcess() {
                libCore.setAppRequestListener(new MyAppRequestListener(MyApplication.this));
                // Eight fixed package names are added, one call each, and only in the
                // server-process callback; changing which packages are visible means editing this
                // list.
                libCore.addVisibleOutsidePackage("com.tencent.mobileqq");
                libCore.addVisibleOutsidePackage("com.tencent.mobileqqi");
                libCore.addVisibleOutsidePackage("com.tencent.minihd.qq");
                libCore.addVisibleOutsidePackage("com.tencent.qqlite");
                libCore.addVisibleOutsidePackage("com.facebook.katana");
                libCore.addVisibleOutsidePackage("com.whatsapp");
                libCore.addVisibleOutsidePackage("com.tencent.mm");
                libCore.addVisibleOutsidePackage("com.immomo.momo");
            }
        });

    }

    /**
     * The method is synchronized but the write in onCreate is not, so this simply returns the
     * current value of instance.
     */
    public synchronized static MyApplication getApplication() {
        return instance;
    }
}
