/*
 * Shows a list of candidate apps, each with an icon and an add button, and adds the tapped app
 * into the virtual environment for the normal or private space chosen at construction. setData
 * pads the list to an even length, and getView hides rows that have no package name. The add
 * button stores its row position as its view id, and its click listener reads that id back to call
 * addApp. addApp installs the app either for a further user id or from its file. When that
 * finishes it may start pre-optimization through handleOptApp, records the package|user key in the
 * normal or private store, and shows a toast.
 */
package com.example.manyopen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.example.manyopen.R;
import com.example.manyopen.common.AppInfo;
import com.example.manyopen.common.SyncTool;
import com.example.manyopen.util.SharedPrenceUtil;
import com.example.manyopen.util.Utils;
import com.lh.magic.client.core.LibCore;
import com.lh.magic.os.VUserInfo;
import com.lh.magic.os.VUserManager;
import com.lh.magic.remote.InstallResult;
import com.lh.magic.remote.InstalledAppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListTwoAdapter extends BaseAdapter {
    /**
     * Holds whatever list setData was last given; the padding row is appended to that same list
     * object, so the caller's list grows too.
     */
    private List<AppInfo> mListAppInfos = new ArrayList<AppInfo>();
    private Context mContext;
    private boolean isPrivate = false; //添加到普通空间还是私密空间

    public AppListTwoAdapter(Context context, boolean isPrivate) {
        this.isPrivate = isPrivate;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mListAppInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mListAppInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * An odd count gets one empty AppInfo appended, so 5 apps become 6 rows; getView hides any row
     * whose packageName is null.
     */
    public void setData(List<AppInfo> infoList) {
        mListAppInfos = infoList;
        if (mListAppInfos.size() % 2 != 0) {//补足为偶数个
            AppInfo info = new AppInfo();
            mListAppInfos.add(info);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_list_item_layout, null);

            holder.img = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.addButton = (Button) convertView.findViewById(R.id.add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The button id set below is the row position, so a recycled button always refers to the
        // row it was last bound to.
        final AppInfo appBean = mListAppInfos.get(position);
        if (appBean.packageName == null) {
            holder.img.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);

        } else {
            holder.img.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.VISIBLE);
            if (appBean.icon != null) {
                holder.img.setImageDrawable(appBean.icon);
            }
            holder.addButton.setId(position);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = v.getId();
                    // The bounds check covers a list that setData replaced after this row was
                    // bound.
                    if (pos >= 0 && pos < mListAppInfos.size()) {
                        AppInfo info = mListAppInfos.get(pos);
                        addApp(info);
                    }
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView img;
        public Button addButton;
    }

    public void addApp(final AppInfo info) {
        // A local mutable holder, because lambdas can only capture effectively final locals; the
        // work block writes it and the done block reads it.
        final class AddResult {
            private boolean isSuccess = false;
            private int userId;
            private AppInfo appInfo;
        }

        final AddResult addResult = new AddResult();
        SyncTool.get().when(() -> {
            // An existing install means a further copy for another user id, while no install means
            // a first install from info.path.
            InstalledAppInfo installedAppInfo = LibCore.get().getInstalledAppInfo(info.packageName, 0);
            if (installedAppInfo != null) {
                int[] userIds = installedAppInfo.getInstalledUsers();
                // The next user id is one past the highest user the package is installed for, so
                // the id of a copy removed in between is not taken again. For example, users 0 and
                // 1 give id 2, and if that user is missing it is created with the name "3".
                int nextUserId = Arrays.stream(userIds).max().orElse(-1) + 1;
                addResult.userId = nextUserId;
                // A missing user is created before installing; if creation fails the block throws
                // before isSuccess is set, so it stays false.
                if (VUserManager.get().getUserInfo(nextUserId) == null) {
                    String nextUserName = Integer.toString(nextUserId + 1);
                    VUserInfo newUserInfo = VUserManager.get().createUser(nextUserName, 0x00000002);
                    if (newUserInfo == null) {
                        throw new IllegalStateException();
                    }
                }

                boolean success = LibCore.get().installPackageAsUser(nextUserId, info.packageName);
                if (!success) {
                    throw new IllegalStateException();
                }
                addResult.isSuccess = success;
            }
            else {
                // 安装策略标志位
                int flags = 8;
                // The fast-open flag is ORed in only for apps marked fastOpen; handleOptApp skips
                // pre-optimization for those same apps.
                if (info.fastOpen) {
                    flags |= 0x20;
                }
                InstallResult res = LibCore.get().installPackage(info.path, flags);
                if (!res.isSuccess) {
                    throw new IllegalStateException();
                }
                // userId keeps its default 0 on this path, which the done block reads as a first
                // install.
                addResult.isSuccess = true;
            }
        })
        .then((res) -> {
        })
        .done((res) -> {
            // userId is 0 after a first install, or when no installed users were reported (the max
            // of none is -1, plus one gives 0); only then is pre-optimization started.
            if (addResult.userId == 0) {
                handleOptApp(info);
            }

            if (addResult.isSuccess) {
                Set<String> pkgSet = new HashSet<String>();
                // The key is packageName|userId, for example com.x with user 2 gives com.x|2, the
                // same form ApplistAdapter reads custom names by.
                pkgSet.add(info.packageName + "|" + addResult.userId);
                if (isPrivate) {
                    SharedPrenceUtil.savePrivateApp(pkgSet);
                } else {
                    SharedPrenceUtil.saveNormalApp(pkgSet);
                }

                Utils.showToast(mContext, "已添加");
            }
            else {
                Utils.showToast(mContext, "添加失败");
            }
        });
    }

    private void handleOptApp(final AppInfo data) {
        SyncTool.get().when(() -> {
            // Apps installed with the fast-open flag skip preOpt; an IOException is only printed
            // and not reported to the user.
            if (!data.fastOpen) {
                try {
                    LibCore.get().preOpt(data.packageName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).done((res) -> {
        });
    }
}
