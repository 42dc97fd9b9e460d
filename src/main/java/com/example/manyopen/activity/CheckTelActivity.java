/*
 * First step of phone binding. The user types a number, and the check icon in the title bar
 * becomes tappable once the text is non-blank and at most 11 characters long. Tapping it passes
 * the trimmed number as the tel extra to CheckVerficationCodeActivity and closes this screen. The
 * layout is shared with the verification screen, here with the multi-line description shown and
 * the single-line one hidden. Whether a tap is allowed is kept only in ivRight's clickable flag,
 * which the watcher updates after every edit and the click handler reads.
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

public class CheckTelActivity extends Activity{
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
        tvMultiDes.setVisibility(View.VISIBLE);
        tvSingleDes.setVisibility(View.GONE);
        tvWarn.setVisibility(View.GONE);
        etEnterTel.setHint(R.string.enter_tel);
        line.setBackgroundColor(Color.parseColor("#D8D8D8"));
        tvTitle.setText(R.string.bind_phone_number);
        tvMultiDes.setText(R.string.bind_tel_des);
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
                // Blankness is judged on the trimmed text, but the length rule below counts the
                // raw text s, spaces included; for example, 11 digits followed by a space is 12
                // characters and triggers the warning.
                String tvStr = etEnterTel.getText().toString().trim();
                if(TextUtils.isEmpty(tvStr)){
                    // Only the icon changes here; the clickable flag is settled in the length
                    // branch below.
                    ivRight.setBackgroundResource(R.drawable.ic_check_forbiden);
                }else{
                    ivRight.setBackgroundResource(R.drawable.ic_check_normal);
                    ivRight.setClickable(true);
                }
                // More than 11 characters shows the red line and the error text and blocks the
                // tap, whatever the content.
                if(s.length()>11){
                    line.setBackgroundColor(Color.parseColor("#CFFF0000"));
                    tvWarn.setVisibility(View.VISIBLE);
                    tvWarn.setText(R.string.bind_tel_error);
                    ivRight.setClickable(false);
                }else{
                    line.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    tvWarn.setVisibility(View.GONE);
                    // Within the limit a tap is allowed only for non-blank text, so emptying the
                    // field turns the check off again.
                    ivRight.setClickable(!TextUtils.isEmpty(tvStr));
                }
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the flag the watcher keeps, so the number is only sent while it passed
                // both the blank and the length checks.
                if(ivRight.isClickable()) {
                    startActivity(new Intent(CheckTelActivity.this, CheckVerficationCodeActivity.class)
                            .putExtra("tel", etEnterTel.getText().toString().trim()));
                    finish();
                }
            }
        });
        // Registering the click listener leaves the view clickable, so the flag is cleared again
        // here and stays off until the user types.
        ivRight.setClickable(false);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
