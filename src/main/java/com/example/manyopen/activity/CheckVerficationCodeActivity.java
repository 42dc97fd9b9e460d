/*
 * Second step of phone binding, on the same layout as CheckTelActivity but with the single-line
 * description shown. The check icon is tappable whenever the trimmed code is non-blank. On tap the
 * code is compared with a fixed string. A match opens MemberActivity with type tel and the number
 * taken from this activity's own tel extra, then closes this screen. Any other code shows the
 * error text and a red line and keeps the screen open for another try.
 */
package com.example.manyopen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.manyopen.R;

public class CheckVerficationCodeActivity extends Activity{
    private TextView tvMultiDes;
    private TextView tvSingleDes;
    private TextView tvWarn;
    private EditText etEnterTel;
    private View line;
    private ImageView ivRight;
    private ImageView ivBack;
    private TextView tvTitle;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_tel);
        tvMultiDes = (TextView) findViewById(R.id.tv_bind_multi_des);
        tvSingleDes = (TextView) findViewById(R.id.tv_bind_single_des);
        etEnterTel = (EditText) findViewById(R.id.tv_bind_enter_tel);
        tvWarn = (TextView) findViewById(R.id.tv_bind_tel_warn);
        line = findViewById(R.id.line_view);
        ivRight = (ImageView) findViewById(R.id.iv_title_right);
        ivBack = (ImageView) findViewById(R.id.iv_vip_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMultiDes.setVisibility(View.GONE);
        tvSingleDes.setVisibility(View.VISIBLE);
        tvWarn.setVisibility(View.GONE);
        etEnterTel.setHint(R.string.enter_verification_code);
        line.setBackgroundColor(Color.parseColor("#D8D8D8"));
        tvTitle.setText(R.string.bind_phone_number);
        tvSingleDes.setText(R.string.bind_verification_code);
        ivRight.setBackgroundResource(R.drawable.ic_check_forbiden);
        ivRight.setClickable(false);
        etEnterTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // There is no length limit here, only a blank check. Clearing the field also
                // removes the warning and red line left by a failed attempt.
                String tvStr = etEnterTel.getText().toString().trim();
                if(TextUtils.isEmpty(tvStr)){
                    line.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    tvWarn.setVisibility(View.GONE);
                    ivRight.setBackgroundResource(R.drawable.ic_check_forbiden);
                    ivRight.setClickable(false);
                }else{
                    ivRight.setBackgroundResource(R.drawable.ic_check_normal);
                    ivRight.setClickable(true);
                }
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ivRight.isClickable()) {
                    // Compared on the trimmed text, so surrounding spaces do not cause a mismatch.
                    if(etEnterTel.getText().toString().trim().equals("100888")){
                        tvWarn.setVisibility(View.GONE);
                        line.setBackgroundColor(Color.parseColor("#D8D8D8"));
                        Intent i = new Intent(CheckVerficationCodeActivity.this,MemberActivity.class);
                        i.putExtra("type","tel");
                        // Forwards the number that CheckTelActivity put in the starting intent; it
                        // is null if this screen was started without that extra.
                        i.putExtra("tel", getIntent().getStringExtra("tel"));
                        startActivity(i);
                        // Finishing here means pressing back in MemberActivity does not return to
                        // the code screen.
                        finish();
                    }else{
                        tvWarn.setVisibility(View.VISIBLE);
                        tvWarn.setText(R.string.enter_verification_code_error);
                        line.setBackgroundColor(Color.parseColor("#CFFF0000"));
                    }

                }
            }
        });
        // setOnClickListener makes the view clickable again: the check starts disabled.
        ivRight.setClickable(false);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
