/*
 * Lists the device's non-system apps in a grid, one item per app, with AppListTwoAdapter. The grid
 * gets an empty adapter first. The adapter is filled once the background scan of installed apps
 * resolves. Subclasses override isPrivateSpace to choose which stored list the adds go to.
 */
package com.example.manyopen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.example.manyopen.R;
import com.example.manyopen.adapter.AppListTwoAdapter;
import com.example.manyopen.common.AppInfoGenerator;

/**
 * 添加应用: the device's apps, each with an add button.
 */
public class AddActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.app_grid);
        // The flag is read once here and handed to the adapter. An override takes effect only
        // because onCreate calls it.
        AppListTwoAdapter adapter = new AppListTwoAdapter(this, isPrivateSpace());
        gridView.setAdapter(adapter);
        // The scan runs in the background, and done hands the finished list to setData on the main
        // thread.
        new AppInfoGenerator().getInstalledApps(this).done(adapter::setData);
    }

    /** 添加到私密空间还是普通空间 */
    protected boolean isPrivateSpace() {
        return false;
    }
}
