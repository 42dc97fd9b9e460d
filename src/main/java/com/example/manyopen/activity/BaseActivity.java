/*
 * Base activity that shows two kinds of popup dialog and holds a handler that closes a shared
 * progress dialog. showVipDialog builds an auto-scrolling two-image carousel with a button that
 * sets isPrivate and opens VIPActivity. showAdvertisement shows a simpler layout whose button only
 * closes the dialog. Both store their dialog in the same vipDialog field, so the latest call owns
 * it and either click handler dismisses whichever dialog was shown last.
 */
package com.example.manyopen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.manyopen.R;
import com.example.manyopen.adapter.ImagePagerAdapter;
import com.example.manyopen.util.DialogUtil;
import com.example.manyopen.widget.CircleFlowIndicator;
import com.example.manyopen.widget.ViewFlow;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    private Context mContext;
    /**
     * Public so subclasses can read it; it becomes true once the try-out button in the VIP dialog
     * is tapped and is never reset here.
     */
    public boolean isPrivate = false;
    /**
     * Shared by both show methods; each call replaces the reference without dismissing the
     * previous dialog.
     */
    private AlertDialog vipDialog;//广告弹出框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
    public void showVipDialog(){
        LayoutInflater mLaytInflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mLaytInflater.inflate(R.layout.vip_advertisement, null);
        ViewFlow mViewFlow = (ViewFlow) mView.findViewById(R.id.viewflow);
        CircleFlowIndicator mFlowIndicator = (CircleFlowIndicator) mView.findViewById(R.id.viewflowindic);
        ArrayList<Integer> imageIdList = new ArrayList<Integer>();
        imageIdList.add(R.drawable.vipad_1);
        imageIdList.add(R.drawable.vipad_2);
        mViewFlow.setAdapter(new ImagePagerAdapter(this, imageIdList));
        // The side buffer equals the image count, which is 2 here.
        mViewFlow.setmSideBuffer(imageIdList.size());
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mViewFlow.setTimeSpan(4500);
        // The start position is 2 * 1000 = 2000, a multiple of the image count, so if the adapter
        // repeats the list by position, 2000 lines up with the first image and leaves many
        // positions to swipe back through.
        mViewFlow.setSelection(imageIdList.size() * 1000);
        mViewFlow.startAutoFlowTimer();
        TextView tryout_vip = (TextView) mView.findViewById(R.id.tryout_vip);
        tryout_vip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set even when no dialog is held; VIPActivity is started only inside
                // the null check.
                isPrivate = true;
                if(vipDialog!=null){
                    vipDialog.dismiss();
                    startActivity(new Intent(mContext,VIPActivity.class));
                }
            }
        });
        vipDialog = new AlertDialog.Builder(this).setView(mView).create();
        vipDialog.show();
    }

    public void showAdvertisement() {
        LayoutInflater mLaytInflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mLaytInflater.inflate(R.layout.advertisement, null);
        TextView click_look = (TextView) mView.findViewById(R.id.click_look);
        click_look.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(vipDialog!=null){
                    vipDialog.dismiss();
                }
            }
        });
        vipDialog = new AlertDialog.Builder(this).setView(mView).create();
        vipDialog.show();
    }
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there. A
     * message with what 104 closes DialogUtil's dialog, and every other code is ignored.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 104:
                    DialogUtil.cancelDialog();
                    break;

                default:
                    break;
            }
        }

    };
}
