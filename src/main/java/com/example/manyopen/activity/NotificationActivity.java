/*
 * Lists every non-system app with a notification switch. An empty NotificationAppinfoAdapter is
 * attached first and is filled when the background scan of installed apps resolves.
 */
package com.example.manyopen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.manyopen.R;
import com.example.manyopen.adapter.NotificationAppinfoAdapter;
import com.example.manyopen.common.AppInfoGenerator;

/**
 * 通知管理: a notification switch for each of the device's apps.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.app_list);
        NotificationAppinfoAdapter adapter = new NotificationAppinfoAdapter(this);
        listView.setAdapter(adapter);
        // The list arrives on the main thread. Until then the ListView shows no rows, so the
        // screen is briefly empty on each open.
        new AppInfoGenerator().getInstalledApps(this).done(adapter::setlistAppInfos);
    }
}
