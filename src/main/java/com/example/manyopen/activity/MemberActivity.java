/*
 * Member info screen whose texts depend on the type extra. year and season show the first tip pair
 * plus a third tip. forver, migrate and tel show the other tip pair with the third tip hidden.
 * migrate and tel also swap the bind guide for the bound-phone row, and tel fills in the number
 * from the tel extra. A missing or empty type behaves like a bound phone with only the label
 * shown. Tapping the bind icon starts the binding flow at CheckTelActivity and closes this screen.
 */
package com.example.manyopen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.manyopen.R;

public class MemberActivity extends Activity {
    private TextView tvinfo1;
    private TextView tvinfo2;
    private TextView tvinfo3;
    private TextView tvTel;
    private ImageView ivBindingTel;
    private LinearLayout lnTimeDes;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivRight;
    private TextView tvTitleRight;
    private LinearLayout lnBindedTel;
    private LinearLayout lnBindedTelGuide;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lifetime_members);
        tvinfo1 = (TextView) findViewById(R.id.tv_member_info1);
        tvinfo2 = (TextView) findViewById(R.id.tv_member_info2);
        tvinfo3 = (TextView) findViewById(R.id.tv_member_info3);
        tvTel = (TextView) findViewById(R.id.tv_member_tel);
        ivBindingTel = (ImageView) findViewById(R.id.iv_member_bind_tel);
        lnTimeDes = (LinearLayout) findViewById(R.id.ln_member_membertime_des);
        ivBack = (ImageView) findViewById(R.id.iv_vip_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivRight = (ImageView) findViewById(R.id.iv_title_right);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        lnBindedTel = (LinearLayout) findViewById(R.id.ln_member_binded_tel);
        lnBindedTelGuide = (LinearLayout) findViewById(R.id.ln_member_bind_tel_guide);
        tvTitle.setText(R.string.vip_mine_member);
        tvTitleRight.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
        // The bound-phone row is hidden by default. Only migrate, tel and the no-type branch show
        // it, so year, season and forver keep the guide for binding a phone.
        lnBindedTel.setVisibility(View.GONE);
        String type = getIntent().getStringExtra("type");
        // A non-empty type that matches no branch leaves the layout's default texts in place, with
        // the bound row hidden.
        if(!TextUtils.isEmpty(type)){
            if(type.equals("year") || type.equals("season")){
                tvinfo1.setText(R.string.vip_member_tips11);
                tvinfo2.setText(R.string.vip_member_tips22);
                tvinfo3.setVisibility(View.VISIBLE);
                tvinfo3.setText(R.string.vip_member_tips3);
            }else if(type.equals("forver")){
                tvinfo1.setText(R.string.vip_member_tips1);
                tvinfo2.setText(R.string.vip_member_tips2);
                tvinfo3.setVisibility(View.GONE);
            }
            else if(type.equals("migrate")){
                tvinfo1.setText(R.string.vip_member_tips1);
                tvinfo2.setText(R.string.vip_member_tips2);
                tvinfo3.setVisibility(View.GONE);
                lnBindedTel.setVisibility(View.VISIBLE);
                lnBindedTelGuide.setVisibility(View.GONE);
            }
            else if(type.equals("tel")){
                tvinfo1.setText(R.string.vip_member_tips1);
                tvinfo2.setText(R.string.vip_member_tips2);
                tvinfo3.setVisibility(View.GONE);
                lnBindedTel.setVisibility(View.VISIBLE);
                lnBindedTelGuide.setVisibility(View.GONE);
                // Plain string concatenation: a missing tel extra gives the label followed by the
                // word null.
                tvTel.setText("绑定的手机号码：" + getIntent().getStringExtra("tel"));
            }
        }else{
            tvinfo1.setText(R.string.vip_member_tips1);
            tvinfo2.setText(R.string.vip_member_tips2);
            tvinfo3.setVisibility(View.GONE);
            lnBindedTel.setVisibility(View.VISIBLE);
            lnBindedTelGuide.setVisibility(View.GONE);
            tvTel.setText("绑定的手机号码");
        }
        // The listener does nothing; setting it only makes the row clickable.
        lnTimeDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivBindingTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MemberActivity.this, CheckTelActivity.class));
                // This screen closes, and the verification step later starts a new MemberActivity
                // with type tel instead of returning to this one.
                finish();
            }
        });
    }

}
