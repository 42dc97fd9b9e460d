/*
 * Lets the user pick one of three membership tiers and one of two payment options, then passes the
 * chosen tier to MemberActivity. The tier choice lives in three boolean flags of which exactly one
 * is true, starting on the forever tier. The payment choice is the single flag payTag: true for
 * the Alipay row, false for the WeChat row. Every click goes through onClick, which updates the
 * flags and the total price text and then redraws the images through backDrawable and payDrawable.
 * The confirm button sends only the tier as the "type" extra; payTag is not passed on.
 */
package com.example.manyopen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.manyopen.R;

public class VIPActivity extends Activity implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivConPay;
    private ImageView ivSeason;
    private ImageView ivYear;
    private ImageView ivForver;
    private ImageView ivPayAli;
    private ImageView ivpayWeChart;
    private RelativeLayout rlAliPay;
    private RelativeLayout rlWePay;
    private TextView tvTotalPay;
    private TextView tvTitleRight;
    /**
     * Tier flags; onClick always sets all three together so exactly one stays true.
     */
    boolean seasonTag=false;
    boolean yearTag=false;
    boolean forverTag=true;
    /**
     * True selects the rl_vip_alipay row and false the rl_vip_wepay row; it starts false, so the
     * WeChat option starts selected.
     */
    boolean payTag=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        ivSeason = (ImageView) findViewById(R.id.iv_vip_season);
        ivYear = (ImageView) findViewById(R.id.iv_vip_year);
        ivForver = (ImageView) findViewById(R.id.iv_vip_forever);
        tvTotalPay = (TextView) findViewById(R.id.tv_vip_pay_total);
        // tvTitleRight is looked up by iv_title_right, so its clicks reach the iv_title_right case
        // in onClick.
        tvTitleRight = (TextView) findViewById(R.id.iv_title_right);
        rlAliPay = (RelativeLayout) findViewById(R.id.rl_vip_alipay);
        rlWePay = (RelativeLayout) findViewById(R.id.rl_vip_wepay);
        ivpayWeChart = (ImageView) findViewById(R.id.iv_vip_paywe_select);
        ivPayAli = (ImageView) findViewById(R.id.iv_vip_payali_select);
        rlAliPay.setOnClickListener(this);
        rlWePay.setOnClickListener(this);
        ivSeason.setOnClickListener(this);
        ivYear.setOnClickListener(this);
        ivForver.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
        findViewById(R.id.iv_vip_back).setOnClickListener(this);
        findViewById(R.id.rl_vip_alipay).setOnClickListener(this);
        findViewById(R.id.rl_vip_wepay).setOnClickListener(this);
        findViewById(R.id.tv_vip_confirm_pay).setOnClickListener(this);
        // Draw the initial selection from the field defaults, so the forever tier and the WeChat
        // option appear selected before any tap.
        backDrawable(seasonTag,yearTag,forverTag);
        payDrawable(payTag);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_vip_back:
                finish();
                break;
            case R.id.iv_title_right:
                startActivity(new Intent(this,MigrateVipActivity.class));
                break;
            case R.id.iv_vip_season:
                // Tapping the tier that is already selected does nothing, so the price text and
                // images are only rewritten when the tier changes.
                if (!seasonTag){
                    seasonTag=true;
                    yearTag=false;
                    forverTag=false;
                    tvTotalPay.setText("￥9.9元");
                    backDrawable(seasonTag,yearTag,forverTag);
                }
                break;
            case R.id.iv_vip_year:
                if (!yearTag){
                    seasonTag=false;
                    yearTag=true;
                    forverTag=false;
                    tvTotalPay.setText("￥19.9元");
                    backDrawable(seasonTag,yearTag,forverTag);
                }
                break;
            case R.id.iv_vip_forever:
                if (!forverTag){
                    seasonTag=false;
                    yearTag=false;
                    forverTag=true;
                    tvTotalPay.setText("￥39.9元");
                    backDrawable(seasonTag,yearTag,forverTag);
                }
                break;
            case R.id.rl_vip_wepay:
                // Only switches when Alipay is currently selected; payDrawable then shows exactly
                // one of the two options as selected.
                if (payTag){
                    payTag=false;
                    payDrawable(payTag);
                }
                break;
            case R.id.rl_vip_alipay:
                if (!payTag){
                    payTag=true;
                    payDrawable(payTag);
                    }
                break;
            case R.id.tv_vip_confirm_pay:
                // The checks run forever, then season, then year; since exactly one flag is true,
                // only one branch starts MemberActivity, with "type" set to that tier's string.
                Intent intent = new Intent(this, MemberActivity.class);
                if (forverTag){
                        intent.putExtra("type", "forver");
                        startActivity(intent);

                }else if (seasonTag){
                    intent.putExtra("type", "season");
                    startActivity(intent);

                }else if (yearTag){
                    intent.putExtra("type", "year");
                    startActivity(intent);

                }
                break;
            // Same target as the iv_title_right case above.
            case R.id.tv_title_right:
            startActivity(new Intent(this,MigrateVipActivity.class));
                break;
        }

    }

    /**
     * Each image gets its pressed drawable when its flag is true and its released one otherwise,
     * so exactly one tier is highlighted only if the caller passes exactly one true flag.
     */
    private void backDrawable(boolean isSeaSon,boolean isYear,boolean isForver){
        ivSeason.setBackgroundResource(isSeaSon?R.drawable.ic_vip_season_press:R.drawable.ic_vip_season_release);
        ivYear.setBackgroundResource(isYear?R.drawable.ic_vip_year_press:R.drawable.ic_vip_year_release);
        ivForver.setBackgroundResource(isForver?R.drawable.ic_vip_forever_press:R.drawable.ic_vip_forever_release);
    }
    /**
     * The parameter shadows the field; the Alipay image follows payTag and the WeChat image
     * follows its negation, so the two always show opposite states.
     */
    private void payDrawable(boolean payTag){
        ivPayAli.setBackgroundResource(payTag?R.drawable.ic_vip_pay_selected:R.drawable.ic_vip_pay_unselected);
        ivpayWeChart.setBackgroundResource(!payTag?R.drawable.ic_vip_pay_selected:R.drawable.ic_vip_pay_unselected);
    }
}
