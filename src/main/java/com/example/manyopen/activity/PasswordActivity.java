/*
 * Walks the user through three stages on one screen: enter a four-digit password on the on-screen
 * keyboard, enter it again to confirm, then type a recovery email. Keyboard taps arrive in
 * onItemClickListener, which appends digits to password and advances currentIndex; the fourth
 * digit calls checkPassword. checkPassword uses status to either keep the first entry in
 * tempNewPassword or compare the second entry against it. A match hides the password and keyboard
 * views and shows the email field, whose ClearEditText callbacks keep mEmailAddress current.
 * onClick on the OK button checks that address against REGEX_EMAIL, and only then stores both
 * values through SharedPrenceUtil and opens PrivateSpaceActivity.
 */
package com.example.manyopen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.manyopen.R;
import com.example.manyopen.util.SharedPrenceUtil;
import com.example.manyopen.widget.ClearEditText;
import com.example.manyopen.widget.VirtualKeyboardView;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 私密空间设置密码的界面.
 *
 * 设置密码需要输入两次，两次一致后再设置密保邮箱.
 */
public class PasswordActivity extends Activity implements View.OnClickListener, ClearEditText.textChangeListener {
    private TextView mTitleInfo; //界面上的"设置密码"、"确认密码"、"设置密保邮箱"等字样
    private ImageView mPassword1;
    private ImageView mPassword2;
    private ImageView mPassword3;
    private ImageView mPassword4;
    private ImageView leftPoint;
    private ImageView middlePoint;
    private ImageView rightPoint;
    private View leftLine;
    private View rightLine;

    /**
     * Holds the four indicator images in on-screen order, so index i of this list matches digit i
     * of password and setPassImg can fill them from currentIndex alone.
     */
    private ArrayList<ImageView> mImgList = new ArrayList<>(); //密码四位数字集合
    /**
     * Number of digits typed is currentIndex + 1; it stays between -1 (none typed) and 3, and
     * reaching 3 triggers checkPassword.
     */
    private int currentIndex = -1; // 当前输入密码的下标值
    private VirtualKeyboardView virtualKeyboardView;
    private GridView gridView;
    /**
     * Key data from the keyboard view, indexed by grid position; the "name" value of the tapped
     * entry is what gets appended to password.
     */
    private ArrayList<Map<String, String>> valueList;
    private int status = 0; // 当前状态，0:设置密码 ；1:确认密码; 2:之后的是设置邮箱的阶段

    /**
     * Values compared against status in checkPassword; status never moves backwards, it only goes
     * from NEW_PASSWORD to CONFIRM_NEW_PASSWORD to NEW_EMAIL.
     */
    private final int NEW_PASSWORD = 0;
    private final int CONFIRM_NEW_PASSWORD = 1;
    private final int NEW_EMAIL = 2;
    /**
     * Holds one key value per digit entered in the current round, and is cleared by resetStatus
     * between rounds.
     */
    private StringBuffer password = new StringBuffer();
    /**
     * Survives resetStatus, so the confirm round has the first entry to compare against and
     * onClick can save it at the end.
     */
    private String tempNewPassword = ""; //用与临时存储首次设置的密码

    private TextView mEmailTitle; // 设置邮箱的标题
    private TextView mEmailInfo; // 设置邮箱的提示语
    private ImageButton mOkBtn; // 完成按钮
    private ClearEditText mEmailEditText; //输入邮箱的编辑框
    /**
     * Refreshed on every edit by afterTextChanged, so onClick reads the latest text without
     * querying the field.
     */
    private String mEmailAddress = ""; //输入的邮箱

    // 用户名: 字母数字段以单个 - | . 相连, 至少两个字符 (先行断言); 每段只有一种匹配方式, 不会回溯爆炸
    private final String REGEX_EMAIL = "^(?=[a-z0-9A-Z][-|\\.]?[a-z0-9A-Z])[a-z0-9A-Z]+([-|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    RelativeLayout imgLayout; //密码那一份布局，设置邮箱时要设置为隐藏的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        initView();
        // Read after initView, because virtualKeyboardView is only assigned there.
        valueList = virtualKeyboardView.getValueList();
    }

    /**
     * init views
     */
    private void initView() {
        // Looks up every view once and wires the listeners; the keyboard grid and the email field
        // listeners set here are the only entry points into the password and email stages.
        mTitleInfo = findViewById(R.id.titlt_info);

        imgLayout = findViewById(R.id.img_layout);
        mPassword1 = findViewById(R.id.password_1);
        mPassword2 = findViewById(R.id.password_2);
        mPassword3 = findViewById(R.id.password_3);
        mPassword4 = findViewById(R.id.password_4);
        leftPoint = findViewById(R.id.left_point);
        middlePoint = findViewById(R.id.middle_point);
        rightPoint = findViewById(R.id.right_point);
        leftLine = findViewById(R.id.left_line);
        rightLine = findViewById(R.id.right_line);

        //将四位数字空间集合起来
        mImgList.add(mPassword1);
        mImgList.add(mPassword2);
        mImgList.add(mPassword3);
        mImgList.add(mPassword4);

        // The back button and ok_btn share onClick, which tells them apart by view id.
        findViewById(R.id.back_btn).setOnClickListener(this);

        //键盘相关
        virtualKeyboardView = findViewById(R.id.virtualKeyboardView);
        gridView = virtualKeyboardView.getGridView();
        // Taps on the keyboard grid go to onItemClickListener, which drives the whole password
        // stage.
        gridView.setOnItemClickListener(onItemClickListener);

        // 设置邮箱相关控件
        mEmailInfo = findViewById(R.id.email_info);
        mEmailTitle = findViewById(R.id.email_title);
        mOkBtn = findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(this);
        mEmailEditText = findViewById(R.id.email_edit);
        // This activity receives onTextChanged and afterTextChanged from the email field.
        mEmailEditText.setTextChangeListener(this);
    }

    //重置状态，将标志位全部置回初始状态
    private void resetStatus() {
        // Clears the typed digits and indicators but leaves status and tempNewPassword alone, so
        // the current stage is kept.
        currentIndex = -1;
        password.delete(0, password.length());
        for (int i = 0; i < mImgList.size(); i++) {
            mImgList.get(i).setImageResource(R.drawable.ic_password_unimport);
        }
    }

    /**
     * 此方法不用考虑，仅用于美化界面
     * 设置左边点为选中状态
     */
    private void setLeftPoint() {
        leftPoint.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_set));
    }

    /**
     * 此方法不用考虑，仅用于美化界面
     * 设置设置邮箱时的圆点，让右圆点和右侧连线都选中
     */
    private void setRigtLinePoint() {
        rightPoint.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_set));
        rightLine.setBackgroundResource(R.color.set_line_point);
    }

    //同上
    private void setLeftLinePoint() {
        leftLine.setBackgroundResource(R.color.set_line_point);
        middlePoint.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_set));
    }

    //检查密码，逻辑为：第一次输入密码设置密码，第二次重复确认密码
    private void checkPassword() {
        // Only called once four digits are in password. On a mismatch in CONFIRM_NEW_PASSWORD,
        // status stays the same, so only the confirmation is retried: entering 1234 then 1243 asks
        // for the second entry again rather than starting over.
        switch (status) {
            case NEW_PASSWORD:
                tempNewPassword = password.toString();
                // Clear the first entry before switching status so the confirm round starts with
                // an empty password and blank indicators.
                resetStatus();
                status = CONFIRM_NEW_PASSWORD;
                mTitleInfo.setText("确认密码");
                setLeftPoint();
                setLeftLinePoint();
                break;
            case CONFIRM_NEW_PASSWORD:
                if (tempNewPassword.equals(password.toString())) {
                    status = NEW_EMAIL;
                    //隐藏掉键盘布局，即此代码所在类的前两个布局：密码布局与密码键盘布局
                    imgLayout.setVisibility(View.GONE);
                    virtualKeyboardView.setVisibility(View.GONE);
                    //显示设置邮箱的布局
                    mEmailInfo.setVisibility(View.VISIBLE);
                    mEmailEditText.setVisibility(View.VISIBLE);
                    mTitleInfo.setText("设置密保邮箱");
                    setRigtLinePoint();
                } else {
                    Toast.makeText(this, "密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    resetStatus();
                }
                break;
        }
    }

    //设置密码时，此布局中头布局四位密码图标，用来显示输入的密码长度
    private void setPassImg() {
        // Redraws all four images from currentIndex: with currentIndex 1, images 0 and 1 are
        // filled and 2 and 3 are empty, so the same call serves both typing and deleting.
        for (int i = 0; i < mImgList.size(); i++) {
            if (i <= currentIndex) {
                mImgList.get(i).setImageResource(R.drawable.ic_password_import);
            } else {
                mImgList.get(i).setImageResource(R.drawable.ic_password_unimport);
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Grid positions below 11 other than 9 are digit keys; position 9 has no action on
            // this screen, and 11 is delete.
            if (position < 11 && position != 9) {//点击0~9按钮
                // Once four digits are in, further digit taps are ignored until resetStatus or the
                // delete key lowers currentIndex.
                if (currentIndex >= -1 && currentIndex < 3) {//判断输入位数
                    // Increment first so setPassImg fills the image for the digit just typed.
                    currentIndex++;
                    setPassImg();
                    password.append(valueList.get(position).get("name"));
                    // The fourth digit (currentIndex 3) completes a round and is checked at once,
                    // with no confirm key.
                    if(currentIndex == 3)
                        checkPassword();
                }
            } else {//删除键
                if (position == 11) {
                    // True only when at least one digit is entered, i.e. currentIndex >= 0.
                    if(currentIndex - 1 >= -1) {
                        //删除最后一个密码
                        password.delete(currentIndex, currentIndex + 1);
                        currentIndex--;
                        setPassImg();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ok_btn:
                // 输入的邮箱不为空，且格式正确，即成功完成最终的设置
                if(!TextUtils.isEmpty(mEmailAddress) && isEmail(mEmailAddress)) {
                    // Both values are saved before leaving; finish() removes this screen so going
                    // back from PrivateSpaceActivity does not return to the setup flow.
                    setRigtLinePoint();
                    //存储密码和邮箱，用与下次判断登陆
                    SharedPrenceUtil.setPasswd(tempNewPassword);
                    SharedPrenceUtil.setEmail(mEmailAddress);
                    //页面跳转
                    startActivity(new Intent(this, PrivateSpaceActivity.class));
                    Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // 其余情况正常标红设置文字
                    mEmailInfo.setTextColor(Color.parseColor("#DEFF0000"));
                    mEmailTitle.setTextColor(Color.parseColor("#DEFF0000"));
                    mEmailInfo.setText("邮箱格式有误");
                }
                break;
        }
    }

    /**
     * 判断邮箱是否合法
     */
    private boolean isEmail(String email){
        // Pattern.matches compiles REGEX_EMAIL on each call and requires the entire string to
        // match.
        return Pattern.matches(REGEX_EMAIL, email);
    }

    /**
     * 下面两个方法都是ClearEditText类中的回调逻辑
     * 改变输入邮箱View的显示
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field hides the OK button and the title and replaces any error text left by
        // onClick with the hint.
        if (s.length() == 0) {
            mEmailInfo.setTextColor(Color.parseColor("#8A000000"));
            mEmailTitle.setTextColor(Color.parseColor("#8A000000"));
            mEmailInfo.setText("设置密保邮箱，有助于您找回密码");
            mOkBtn.setVisibility(View.GONE);
            mEmailTitle.setVisibility(View.INVISIBLE);
        } else {
            mEmailTitle.setVisibility(View.VISIBLE);
            mOkBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Stored on every change; onClick validates and saves this copy.
        mEmailAddress = s.toString();
    }
}
