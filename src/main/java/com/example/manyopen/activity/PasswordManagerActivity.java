/*
 * Menu screen that either starts the modify-password screen, starts the forget-password screen or
 * closes. All three clickable views share this activity's single onClick, which tells them apart
 * by view id.
 */
package com.example.manyopen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.manyopen.R;

/**
 * 密码管理: 修改密码 and 忘记密码.
 */
public class PasswordManagerActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_manager);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.modify_password).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            // The back button is the only other view registered here, so any other id closes the
            // screen.
            default:
                finish();
                break;
        }
    }
}
