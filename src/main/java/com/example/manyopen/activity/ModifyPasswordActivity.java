/*
 * Runs a three-stage PIN change on a four-digit virtual keyboard: the stored password must be
 * entered first, then a new one, then the new one again. Each key tap from the keyboard's GridView
 * appends a digit to password and advances currentIndex, and setPassImg redraws the four slot
 * images from that index. When the fourth digit arrives, checkPassword acts on status, which moves
 * OLD_PASSWORD to NEW_PASSWORD to CONFIRM_NEW_PASSWORD, updating the progress points and lines on
 * each advance. resetStatus clears the digits between stages; a matching confirmation saves the
 * new value, opens PrivateSpacePasswordActivity and finishes.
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
import com.example.manyopen.widget.VirtualKeyboardView;

import java.util.ArrayList;
import java.util.Map;

public class ModifyPasswordActivity extends Activity{

    /**
     * Source of both the GridView that receives taps and the value list that maps each tap
     * position to a key value.
     */
    private VirtualKeyboardView virtualKeyboardView;
    private ArrayList<ImageView> mImgList = new ArrayList<ImageView>();

    private ImageView mPassword1;
    private ImageView mPassword2;
    private ImageView mPassword3;
    private ImageView mPassword4;

    /**
     * -1 means no digit yet; password always holds currentIndex + 1 characters, e.g. after taps
     * "1", "2" it is 1 and password is "12".
     */
    private int currentIndex = -1;// 用于记录开始输入密码位数
    /**
     * Stays on the same stage after a mismatch, so a failed confirmation asks only for the
     * confirmation again and keeps tempNewPassword.
     */
    private int status = 0;//用于记录当前状态
    /**
     * Final fields with constant initializers, which is what lets them serve as case labels in
     * checkPassword.
     */
    private final int OLD_PASSWORD = 0;//输入原密码
    private final int NEW_PASSWORD = 1;//输入新密码
    private final int CONFIRM_NEW_PASSWORD = 2;//确认新密码

    /**
     * Created in onCreate after initView; taps can only arrive after that, so the listener always
     * finds it set.
     */
    private StringBuffer password;
    /**
     * Holds the second-stage entry until the third stage compares against it.
     */
    private String tempNewPassword = "";

    private ArrayList<Map<String, String>> valueList;
    private GridView gridView;

    private View leftLine;
    private View rightLine;

    private ImageView leftPoint;
    private ImageView middlePoint;
    private ImageView rightPoint;

    /**
     * Taps reach this listener only through the GridView set up in initView; positions index
     * valueList directly.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                                long arg3) {

            // Positions 0 to 8 and 10 append a value; position 9 is ignored and 11 is delete.
            if (position < 11 &&position != 9) {
                // Caps input at four digits; the fourth digit triggers a check that resets to -1
                // or finishes, so this bound is normally met again for the next entry.
                if (currentIndex >= -1 && currentIndex < 3){
                    currentIndex++;
                    setPassImg();

                    // The slot images are redrawn before the append, but both happen in the same
                    // tap, so the screen and the buffer agree afterwards.
                    password.append(valueList.get(position).get("name"));

                    // Index 3 means four digits, e.g. taps 1,2,3,4 give currentIndex 3 and
                    // password "1234".
                    if (currentIndex == 3){
                        checkPassword();
                    }
                }

            } else {
                if (position == 11) {
                    // Equivalent to currentIndex >= 0, so delete on an empty entry does nothing.
                    if (currentIndex - 1 >= -1) {
                        // Removes the last character, since the last digit sits at currentIndex;
                        // e.g. "12" with index 1 becomes "1" with index 0.
                        password.delete(currentIndex,currentIndex+1);
                        currentIndex--;
                        setPassImg();
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        initView();

        // Read after initView has assigned virtualKeyboardView.
        valueList = virtualKeyboardView.getValueList();

        password = new StringBuffer("");
    }

    private void initView() {

        ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPassword1 = (ImageView) findViewById(R.id.password_1);
        mPassword2 = (ImageView) findViewById(R.id.password_2);
        mPassword3 = (ImageView) findViewById(R.id.password_3);
        mPassword4 = (ImageView) findViewById(R.id.password_4);

        leftPoint = (ImageView) findViewById(R.id.left_point);
        middlePoint = (ImageView) findViewById(R.id.middle_point);
        rightPoint = (ImageView) findViewById(R.id.right_point);
        leftLine = findViewById(R.id.left_line);
        rightLine = findViewById(R.id.right_line);


        // List order decides which slot lights for each index in setPassImg.
        mImgList.add(mPassword1);
        mImgList.add(mPassword2);
        mImgList.add(mPassword3);
        mImgList.add(mPassword4);

        virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
        gridView = virtualKeyboardView.getGridView();
        // From here on every key tap goes through onItemClickListener.
        gridView.setOnItemClickListener(onItemClickListener);

    }

    /**
     * Marks the first stage as passed; the other two helpers add the line and point for each later
     * stage.
     */
    private void setLeftPoint(){

        leftPoint.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_set));
    }

    private void setRigtLinePoint(){
        rightPoint.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_set));
        rightLine.setBackgroundResource(R.color.set_line_point);
    }

    private void setLeftLinePoint(){
        leftLine.setBackgroundResource(R.color.set_line_point);
        middlePoint.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_set));
    }

    /**
     * Runs only with exactly four digits in password; every branch except a matching confirmation
     * ends in resetStatus so entry restarts at slot one.
     */
    private void checkPassword(){
        switch (status) {
            case OLD_PASSWORD:{
                String savePasswd = SharedPrenceUtil.getValueByName("login_password");
                // The stored value under "login_password" must equal the four entered characters
                // exactly.
                if (savePasswd.equals(password.toString())) {
                    resetStatus();
                    // Set after resetStatus, which does not touch status, so the next four digits
                    // are treated as the new password.
                    status = NEW_PASSWORD;
                    setLeftPoint();
                    setLeftLinePoint();
                }else {
                    Toast.makeText(this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
                    resetStatus();
                }
                break;
            }

            case NEW_PASSWORD:{
                // Copied to a String before resetStatus empties the shared buffer.
                tempNewPassword = password.toString();
                resetStatus();
                // The right line and point now show the final stage.
                status = CONFIRM_NEW_PASSWORD;
                setRigtLinePoint();
                break;
            }

            case CONFIRM_NEW_PASSWORD:{
                // Compares the confirmation with the copy taken in the previous stage; the stored
                // login password is not consulted here.
                if (tempNewPassword.equals(password.toString())) {
                    // Saved only after both entries agree.
                    SharedPrenceUtil.setPasswd(tempNewPassword);

                    startActivity(new Intent(this, PrivateSpacePasswordActivity.class));

                    finish();
                }else{
                    Toast.makeText(this, "密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    // Leaves status on confirmation, so only the repeat entry is requested again.
                    resetStatus();
                }
                break;
            }
        }
    }

    /**
     * Clears digits and slot images but keeps status and tempNewPassword, so callers decide
     * whether the stage changes.
     */
    private void resetStatus(){
        currentIndex = -1;

        password.delete(0,password.length());

        for (int i=0; i<mImgList.size(); i++){
            mImgList.get(i).setImageResource(R.drawable.ic_password_unimport);
        }
    }

    /**
     * Fills slots 0 through currentIndex and clears the rest; with currentIndex -1 every slot is
     * empty.
     */
    private void setPassImg(){
        for (int i=0; i<mImgList.size(); i++){
            if (i <= currentIndex){
                mImgList.get(i).setImageResource(R.drawable.ic_password_import);
            }else {
                mImgList.get(i).setImageResource(R.drawable.ic_password_unimport);
            }
        }
    }

}
