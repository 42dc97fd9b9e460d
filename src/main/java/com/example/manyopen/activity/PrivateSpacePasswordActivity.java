/*
 * Unlock screen for the private space: the user types four digits on a custom keyboard and the
 * entry is compared with the password read through SharedPrenceUtil. Grid taps reach
 * onItemClickListener, which appends each digit to password and fills the indicator images via
 * setPassImg; the fourth digit calls checkPassword. A match opens PrivateSpaceActivity and
 * finishes this screen, while a mismatch shows a toast and clears the input through resetStatus.
 * Position 9 on the grid opens PasswordManagerActivity instead of entering a digit.
 */
package com.example.manyopen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.manyopen.R;
import com.example.manyopen.util.SharedPrenceUtil;
import com.example.manyopen.widget.PrivatePWKeyboardView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 私密空间解锁密码启动的界面.
 *
 * 输入四位密码解锁的代码逻辑也都在本类中
 */
public class PrivateSpacePasswordActivity extends Activity {
    private ImageView mPassword1;
    private ImageView mPassword2;
    private ImageView mPassword3;
    private ImageView mPassword4;

    private ArrayList<ImageView> mImgList = new ArrayList<>(); //密码集合，仅用于界面解锁时显示效果
    /**记录输入的位数，每输入一位是加1，由于0也需要记录，故初始为-1；如某人输入了四位数，则currentIndex的值是3*/
    private int currentIndex = -1;
    private PrivatePWKeyboardView mPrivatePWKeyboardView; //自定义的键盘控件
    private GridView gridView; //键盘控件的网格界面
    /**
     * Indexed by grid position; the "name" value of the tapped entry is what gets appended to
     * password.
     */
    private ArrayList<Map<String, String>> valueList;  //gridview中的数据

    private StringBuffer password; //用户输入的密码，是四个字符拼接起来的，如输入1234，则password值为1234

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_space_password);

        initView();
        // Read after initView, which is where mPrivatePWKeyboardView is assigned.
        valueList = mPrivatePWKeyboardView.getValueList();
        password = new StringBuffer("");
    }

    /**
     * init views
     */
    private void initView() {

        ImageButton backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //页面返回
                PrivateSpacePasswordActivity.this.finish();
            }
        });

        //加载四个密码框
        mPassword1 = findViewById(R.id.password_1);
        mPassword2 = findViewById(R.id.password_2);
        mPassword3 = findViewById(R.id.password_3);
        mPassword4 = findViewById(R.id.password_4);
        //添加密码到集合，仅用于界面的解锁显示效果
        mImgList.add(mPassword1);
        mImgList.add(mPassword2);
        mImgList.add(mPassword3);
        mImgList.add(mPassword4);

        //引入键盘布局并设置响应监听器
        mPrivatePWKeyboardView = findViewById(R.id.virtualKeyboardView);
        gridView = mPrivatePWKeyboardView.getGridView();
        // All digit, delete and forgot-password handling enters through this listener.
        gridView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 重置布局的密码显示状态并复位相关变量值
     */
    private void resetStatus() {
        // Used after both success and failure, so the next attempt starts with currentIndex -1 and
        // four empty images.
        currentIndex = -1;
        password.delete(0, password.length());
        for (int i = 0; i < mImgList.size(); i++) {
            mImgList.get(i).setImageResource(R.drawable.ic_password_unimport);
        }
    }

    //解锁的逻辑：即输入密码与本地存储的密码进行比对
    private void checkPassword() {
        // The stored value is read on every attempt rather than cached, so each four-digit entry
        // is compared with whatever is stored at that moment.
        String savePasswd = SharedPrenceUtil.getValueByName("login_password"); //获取本地存储的密码
        // Exact string comparison: typing 1, 2, 3, 4 builds "1234", which unlocks only if the
        // stored value is exactly "1234".
        if (savePasswd.equals(password.toString())) {
            resetStatus();
            //解锁成功，跳转
            startActivity(new Intent(this, PrivateSpaceActivity.class));
            finish();
        } else {
            Toast.makeText(this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
            resetStatus();
        }
    }

    //显示解锁时四位密码的提示图
    private void setPassImg() {
        // Fills images 0 through currentIndex and clears the rest; for example, currentIndex 2
        // fills three of the four.
        for (int i = 0; i < mImgList.size(); i++) {
            if (i <= currentIndex) {
                mImgList.get(i).setImageResource(R.drawable.ic_password_import);
            } else {
                mImgList.get(i).setImageResource(R.drawable.ic_password_unimport);
            }
        }
    }

    /**
     * 键盘的点击监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions below 11 except 9 are digits; 9 and 11 are handled by the branches below.
            if (position < 11 && position != 9) {
                //点击0~9按钮
                if (currentIndex >= -1 && currentIndex < 3) {// 判断输入位数
                    currentIndex++;
                    setPassImg();
                    //通过底部控件点击时的排列顺序中对应下标position对应的值获取用户的数字，之后在密码比对时与本地存储的密码进行比对
                    password.append(valueList.get(position).get("name"));
                    // The fourth digit triggers the check immediately.
                    if(currentIndex == 3)
                        checkPassword();
                }
            }
            //忘记密码，跳转到密码管理的界面
            else if (position == 9) {
                // Opens the manager on top of this screen without finishing it, and any digits
                // already typed are left as they are.
                Intent intent = new Intent(PrivateSpacePasswordActivity.this, PasswordManagerActivity.class);
                startActivity(intent);
            }
            //删除键
            else if (position == 11 ) {
                //回退一位数
                if(currentIndex - 1 >= -1) {
                    // password holds currentIndex + 1 key values, so the one at currentIndex is
                    // the last; it is removed before the index is lowered because the delete call
                    // needs the old index.
                    password.delete(currentIndex, currentIndex + 1);
                    currentIndex--;
                    setPassImg();
                }
            }
        }
    };
}
