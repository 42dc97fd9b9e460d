/*
 * Binds the app grid of the main or private space, where each row shows an icon, a name, an
 * optional recommend badge and a selection checkbox. curStatus switches between normal mode, where
 * a tap launches that app copy under its user id, and selection mode, where a tap or the checkbox
 * toggles AppInfo.isChecked. Row views store their position as their view id, so the shared
 * listeners find the right item. Each selection change or long press is passed to MainActivity or
 * PrivateSpaceActivity, whichever hosts the adapter. Displayed names prefer a renamed value stored
 * under package|userId in the normal or private store.
 */
package com.example.manyopen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.manyopen.R;
import com.example.manyopen.activity.BaseActivity;
import com.example.manyopen.activity.MainActivity;
import com.example.manyopen.activity.PrivateSpaceActivity;
import com.example.manyopen.common.AppInfo;
import com.example.manyopen.util.DialogUtil;
import com.example.manyopen.util.SharedPrenceUtil;
import com.lh.magic.client.core.LibCore;
import com.lh.magic.client.ipc.LibActivityManager;
import com.lh.magic.remote.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

public class ApplistAdapter extends BaseAdapter {
    private FragmentActivity mContext;
    private LayoutInflater inflater;
    private List<AppInfo> list = new ArrayList<AppInfo>();
    /**
     * Only 0 and 1 are tested; setStatus rebinds all rows so each one shows or hides its checkbox.
     */
    private int curStatus = 0; //0：正常， 1：高级选择状态
    private boolean isPrivate = false;

    public ApplistAdapter(FragmentActivity context, List<AppInfo> infoList, boolean isPrivate) {
        super();
        mContext = context;
        list = infoList;
        this.isPrivate = isPrivate;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public AppInfo getItem(int position) {

        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public void setData(List<AppInfo> infoList){
        list = infoList;
        notifyDataSetChanged();
    }

    public List<AppInfo> getData(){
        return list;
    }

    /**
     * Callers pass 1 to enter selection mode and 0 to leave it; the isChecked flags are not
     * cleared here.
     */
    public void setStatus(int status) {
        curStatus = status;
        notifyDataSetChanged();
    }

    public int getStatus() {
        return curStatus;
    }

    private class ViewHolder {
        RelativeLayout appitem_bg;
        ImageView imageView;
        TextView textView1;
        CheckBox select_cb;
        ImageView recommend_icon;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.apk_item, null);
            viewHolder.appitem_bg = (RelativeLayout) convertView.findViewById(R.id.appitem_bg);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
            viewHolder.select_cb = (CheckBox)convertView.findViewById(R.id.select_cb);
            viewHolder.recommend_icon = (ImageView)convertView.findViewById(R.id.recommend_icon);

            convertView.setTag(viewHolder);//通过setTag将convertView与viewHolder关联
        } else {
            viewHolder = (ViewHolder) convertView.getTag();//通过getTag将convertView与viewholder关联
        }


        final AppInfo item = getItem(position);
        // The id is set before setChecked. On a recycled view the previous row's checked listener
        // is still attached, and because it reads the id, its write lands on this row's item with
        // the value that item already has.
        viewHolder.select_cb.setId(position);
        viewHolder.appitem_bg.setId(position);
        viewHolder.select_cb.setChecked(item.isChecked);

        // Types 2 and 3 never get a checkbox, and outside selection mode types 1 and 3 show the
        // recommend badge. For example, type 1 in selection mode shows the checkbox and no badge,
        // while type 3 always shows the badge and never a checkbox.
        if (curStatus == 1 && item.type != 2 && item.type != 3) {
            viewHolder.select_cb.setVisibility(View.VISIBLE);
            viewHolder.recommend_icon.setVisibility(View.GONE);
        } else {
            viewHolder.select_cb.setVisibility(View.GONE);

            if (item.type == 1 || item.type == 3) {
                viewHolder.recommend_icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.recommend_icon.setVisibility(View.GONE);
            }
        }

        // Every toggle, including one made by setChecked during binding, updates the item and asks
        // the host activity to refresh its multi-select controls.
        viewHolder.select_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = buttonView.getId();
                if (pos >= 0 && pos < list.size()) {
                    getItem(pos).isChecked = isChecked;
                    if (mContext instanceof MainActivity) {
                        ((MainActivity) mContext).setMoreOptStatus();
                    } else if (mContext instanceof PrivateSpaceActivity) {
                        ((PrivateSpaceActivity) mContext).setMoreOptStatus();
                    }
                }
            }
        });

        viewHolder.appitem_bg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).showLongClickMenu(v, position);
                } else if (mContext instanceof PrivateSpaceActivity) {
                    ((PrivateSpaceActivity) mContext).showLongClickMenu(v, position);
                }
                // Returning false leaves the long press unconsumed, so the tap listener can still
                // fire when the finger lifts.
                return false;
            }
        });

        viewHolder.appitem_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curStatus == 1) { //高级选择状态
                    int pos = v.getId();
                    if (pos >= 0 && pos < list.size()) {
                        // Flips isChecked and mirrors it on the checkbox, whose own listener then
                        // writes the same value again.
                        boolean isChecked = getItem(pos).isChecked;
                        if (isChecked) {
                            getItem(pos).isChecked = false;
                            viewHolder.select_cb.setChecked(false);
                        } else {
                            getItem(pos).isChecked = true;
                            viewHolder.select_cb.setChecked(true);
                        }

                        if (mContext instanceof MainActivity) {
                            ((MainActivity) mContext).setMoreOptStatus();
                        } else if (mContext instanceof PrivateSpaceActivity) {
                            ((PrivateSpaceActivity) mContext).setMoreOptStatus();
                        }
                    }
                } else {
                    // Type 2 opens the VIP dialog and type 3 does nothing on tap; every other type
                    // is launched.
                    if (item.type == 2) {
                        ((BaseActivity)mContext).showVipDialog();
                    } else if (item.type != 3) {
                        // The dialog is shown before the install check, so the delayed message
                        // below is sent whether or not the launch happens.
                        DialogUtil.showDialog(mContext);
                        if (!LibCore.get().isAppInstalled(item.packageName)) {
                            Toast.makeText(mContext, item.packageName + " not installed", Toast.LENGTH_SHORT).show();
                        } else {
                            InstalledAppInfo installedAppInfo = LibCore.get().getInstalledAppInfo(item.packageName, 0);
                            if (installedAppInfo != null) {
                                // Launches the tapped copy, under its own user id.
                                Intent intent = LibCore.get().getLaunchIntent(item.packageName, item.curUserId);
                                LibActivityManager.get().startActivity(intent, item.curUserId);
                            }
                        }

                        // 1秒后关闭对话框
                        if (mContext instanceof MainActivity) {
                            ((MainActivity) mContext).mHandler.sendEmptyMessageDelayed(104, 1000);
                        } else if (mContext instanceof PrivateSpaceActivity) {
                            ((PrivateSpaceActivity) mContext).mHandler.sendEmptyMessageDelayed(104, 1000);
                        }
                    }
                }
            }
        });

        viewHolder.imageView.setImageDrawable(item.icon);
        String newName;
        if (isPrivate) {
            // The lookup key is packageName|curUserId, so each copy of the same app can carry its
            // own name; an empty or missing value falls back to item.name.
            newName = SharedPrenceUtil.getPrivateValueByName(item.packageName + "|" + item.curUserId); //存有修改的应用名称,优先显示
        } else {
            newName = SharedPrenceUtil.getValueByName(item.packageName + "|" + item.curUserId); //存有修改的应用名称,优先显示
        }
        if (!TextUtils.isEmpty(newName)) {
            viewHolder.textView1.setText(newName);
        } else {
            viewHolder.textView1.setText(item.name);
        }
        return convertView;
    }
}
