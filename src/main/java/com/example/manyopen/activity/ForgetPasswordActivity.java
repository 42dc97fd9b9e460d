/*
 * Password recovery for the private space. The user types the security email, and the OK button
 * shows only while the field is non-empty. On tap, the text is compared with the email saved under
 * login_email. A match while a network is available opens PrivateSpacePasswordActivity, starts a
 * background thread that mails the saved login_password to the saved address with Apache Commons
 * Email over SMTP, and finishes this screen. mEmailAddress mirrors the field through
 * afterTextChanged and is the value the click handler checks.
 */
package com.example.manyopen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.manyopen.R;
import com.example.manyopen.util.SharedPrenceUtil;
import com.example.manyopen.widget.ClearEditText;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

public class ForgetPasswordActivity extends Activity implements ClearEditText.textChangeListener, View.OnClickListener {
    private TextView mEmailInfo;
    private TextView mEmailTitle;
    private ImageButton mOkBtn;
    /**
     * Starts empty, so a tap before any typing fails the empty check.
     */
    private String mEmailAddress = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    private void initView() {
        mEmailInfo = (TextView)findViewById(R.id.email_info);
        mEmailTitle = (TextView) findViewById(R.id.email_title);
        mOkBtn = (ImageButton)findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(this);
        ClearEditText mEditText = (ClearEditText)findViewById(R.id.email_edit);
        mEditText.setTextChangeListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field resets both labels to the neutral colour and the prompt, which clears any
        // red error state from a failed match, and hides the OK button.
        if(s.length() == 0){
            mEmailInfo.setTextColor(Color.parseColor("#8A000000"));
            mEmailTitle.setTextColor(Color.parseColor("#8A000000"));
            mEmailInfo.setText("请输入您的密保邮箱");
            mOkBtn.setVisibility(View.GONE);
            mEmailTitle.setVisibility(View.INVISIBLE);
        }else{
            mEmailTitle.setVisibility(View.VISIBLE);
            mOkBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        mEmailAddress = s.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ok_btn:
                String saveEmail = SharedPrenceUtil.getValueByName("login_email");
                // The match is exact and case-sensitive, so an address typed with different
                // capitals is rejected. saveEmail is dereferenced directly, so a null from
                // getValueByName would throw here.
                if(TextUtils.isEmpty(mEmailAddress) || !saveEmail.equals(mEmailAddress)){
                    mEmailInfo.setTextColor(Color.parseColor("#DEFF0000"));
                    mEmailTitle.setTextColor(Color.parseColor("#DEFF0000"));
                    mEmailInfo.setText("密保邮箱输入错误");
                }else {
                    if(!isNetworkConnected()){
                        Toast.makeText(this,"请连接网络！",Toast.LENGTH_SHORT).show();
                    }else {
                        // The next screen starts and this one finishes without waiting for the
                        // mail. The thread's toast uses the application context, so it does not
                        // depend on this activity still being shown.
                        startActivity(new Intent(this, PrivateSpacePasswordActivity.class));
                        new sendMessage().start();
                        finish();
                    }
                }
                break;
        }
    }
    /**
     * 检测网络是否正常
     */
    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network gives null, which is treated as disconnected; otherwise the result of
        // isAvailable decides.
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    class sendMessage extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                // Both saved values are read again on this thread rather than reusing the ones
                // checked in onClick.
                String saveEmail = SharedPrenceUtil.getValueByName("login_email");
                HtmlEmail email = new HtmlEmail();
                email.setHostName("smtp.163.com");
                email.setTLS(true);
                email.setSSL(true);
                email.setCharset("UTF-8");
                email.addTo(saveEmail);
                email.setFrom("sender@mail.example");//发件人
                email.setAuthentication("mailuser","YOUR_PASSWORD");//用户名，密码
                email.setSubject("多开助手密码找回!");
                email.setMsg("多开助手私密空间密码：" + SharedPrenceUtil.getValueByName("login_password")+"，请注意保密！");
                email.send();
                // Only EmailException is caught, so any other exception ends the thread without a
                // toast. Toasts go through runOnUiThread because this code runs on a worker
                // thread.
                showToast("密码已发送至密保邮箱");
            } catch (EmailException e) {
                Log.i("TAG","---------------->"+e.getMessage());
                showToast("密码发送失败，请稍后重试");
            }
        }

        private void showToast(final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
