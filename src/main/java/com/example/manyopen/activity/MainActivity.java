/*
 * Shows the main grid of saved app clones, plus a rotating banner, a cleaning dialog, menus and a
 * batch mode for removing entries or making shortcuts. loadFinish builds the grid from two
 * sources: the installed-app list produced by AppInfoGenerator and the "package|userId" keys kept
 * by SharedPrenceUtil. Each saved key becomes one AppInfo, and a placeholder ad entry and an
 * optional VIP entry are put at the front. infoList is the list shared with ApplistAdapter, and
 * allList keeps the last generator result so the grid can be rebuilt without querying again.
 * Installs, uninstalls and pre-optimisation go through LibCore inside SyncTool chains, and
 * shortcuts are created with a listener that changes the icon and the label.
 */
package com.example.manyopen.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.manyopen.R;
import com.example.manyopen.adapter.ApplistAdapter;
import com.example.manyopen.adapter.ImagePagerAdapter;
import com.example.manyopen.common.AppInfo;
import com.example.manyopen.common.AppInfoGenerator;
import com.example.manyopen.common.SyncTool;
import com.example.manyopen.util.DialogUtil;
import com.example.manyopen.util.SharedPrenceUtil;
import com.example.manyopen.util.Utils;
import com.example.manyopen.widget.CircleFlowIndicator;
import com.example.manyopen.widget.ClearEditText;
import com.example.manyopen.widget.MorePopWindow;
import com.example.manyopen.widget.SharePopWindow;
import com.example.manyopen.widget.ViewFlow;
import com.lh.magic.client.core.LibCore;
import com.lh.magic.os.VUserInfo;
import com.lh.magic.os.VUserManager;
import com.lh.magic.remote.InstallResult;
import com.lh.magic.remote.InstalledAppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * app列表
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MorePopWindow.OnMenuClickListener,
        SharePopWindow.OnShareMenuClickListener {

    /**
     * Backing list handed to ApplistAdapter in initView; loadFinish clears and refills this same
     * instance, and the long-press menu, batch delete and batch shortcut index and scan it.
     */
    private List<AppInfo> infoList = new ArrayList<>();
    /**
     * Last full app list passed to loadFinish; onRestart and the remove actions rebuild the grid
     * from it, and startShareApp searches it to see if a package is present.
     */
    private List<AppInfo> allList = new ArrayList<>();
    /**
     * Drawable ids for the banner; initBanner fills it with three copies of one image.
     */
    private ArrayList<Integer> imageIdList = new ArrayList<>();
    private ViewFlow mViewFlow;
    private CircleFlowIndicator mFlowIndicator;
    private ApplistAdapter adapter;
    private GridView gridview;
    private ImageView clean;
    private ImageView more;
    private AlertDialog cleanDialog;
    private PopupWindow menuPW;
    private RelativeLayout batchopt;
    private AppBarLayout app_actionbar;
    private ImageButton ic_close;
    private ImageButton ic_delete;
    private ImageButton ic_launch;
    //推荐app
    private ArrayList<String> recommendAppList = new ArrayList<>();
    /**
     * Main-thread message switch: what 104 closes the loading dialog, and what 0 is the delayed
     * message the clean button posts, which closes the clean dialog and then shows the
     * advertisement.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 104:
                    //取消加载
                    DialogUtil.cancelDialog();
                    break;
                // Dismissing here also runs the dialog's dismiss listener, which stops the spinner
                // animation.
                case 0:
                    //广告处理逻辑
                    if (cleanDialog != null) {
                        cleanDialog.dismiss();
                    }
                    showAdvertisement();
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // isPrivate is set false for this screen, so menu item 5 in onMenuClick opens VIPActivity
        // unless the flag changes.
        isPrivate = false;
        initView();
        initBanner();
        //获取推荐app
        recommendAppList.add("com.p1.mobile.putong");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AddActivity.class));
            }
        });

        AppInfoGenerator generator = new AppInfoGenerator();
        // loadFinish receives the generated app list when the generator's chain completes and
        // builds the grid from it.
        generator.getInstalledApps(this).done(MainActivity.this::loadFinish);

        /**
         * 后台预先查询一次已安装应用信息
         */
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The result is thrown away; the query is made once on a background thread only
                // for its effect, so the main thread does not wait on it.
                LibCore.get().getInstalledAppInfo("com.tencent.mobileqq", 0);
                return true;
            }
        }.execute();

    }

    private void initView() {
        // 添加Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        //广告条
        mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
        mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        //加速
        clean = (ImageView) findViewById(R.id.clean);
        //更多
        more = (ImageView) findViewById(R.id.more);
        //批量操作
        batchopt = (RelativeLayout) findViewById(R.id.batchopt);
        app_actionbar = (AppBarLayout) findViewById(R.id.app_actionbar);
        ic_close = (ImageButton) findViewById(R.id.ic_close);
        ic_delete = (ImageButton) findViewById(R.id.ic_delete);
        ic_launch = (ImageButton) findViewById(R.id.ic_launch);

        clean.setOnClickListener(this);
        more.setOnClickListener(this);
        ic_close.setOnClickListener(this);
        ic_delete.setOnClickListener(this);
        ic_launch.setOnClickListener(this);

        // Delete and launch start out disabled; setMoreOptStatus enables them only when at least
        // one entry is checked.
        ic_delete.setClickable(false);//默认不可点击
        ic_launch.setClickable(false);//默认不可点击
        /**
         * gridview定义
         */
        gridview = (GridView) findViewById(R.id.main_gridview);
        // The adapter is given infoList itself, so changes that loadFinish makes to infoList reach
        // the adapter before setData is called.
        adapter = new ApplistAdapter(this, infoList, false);
        gridview.setAdapter(adapter);
    }

    /**
     * 设置广告条
     */
    private void initBanner() {
        // 对imageView进行赋值
        imageIdList.add(R.drawable.adv);
        imageIdList.add(R.drawable.adv);
        imageIdList.add(R.drawable.adv);
        // 设置Adapter
        mViewFlow.setAdapter(new ImagePagerAdapter(this, imageIdList));
        // The side buffer is set to the real image count, which is 3 here.
        mViewFlow.setmSideBuffer(imageIdList.size()); // 实际图片张数，
        // 我的ImageAdapter实际图片张数为3
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mViewFlow.setTimeSpan(4500);
        // Starts at 3 × 1000 = 3000, a multiple of the image count and far from position 0, so the
        // flow has room to move in both directions.
        mViewFlow.setSelection(imageIdList.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放
    }

    /**
     * Rebuilds infoList from the saved "package|userId" keys, so one package can appear once per
     * clone user. Example: the key "pkg.a|2" looks up pkg.a in appList and adds a copy with
     * curUserId 2. Keys whose package is not in appList are skipped.
     */
    public void loadFinish(List<AppInfo> appList) {
        allList = appList;
        infoList.clear();
        /**
         * app列表
         */
        ArrayList<String> pkgList = SharedPrenceUtil.getNormalApp();
        AppInfo info;
        AppInfo i;
        for (String s : pkgList) {
            // split takes a regex, so the pipe must be escaped; without the escape the string
            // would split between every character.
            String[] nameId = s.split("\\|");
            info = getAppInfo(appList, nameId[0]);
            if (info != null) {
                // A fresh copy is made for each key so that two users of the same package keep
                // their own curUserId and checked state instead of sharing one object.
                i = new AppInfo();
                i.packageName = info.packageName;
                i.path = info.path;
                i.fastOpen = info.fastOpen;
                i.icon = info.icon;
                i.name = info.name;
                i.cloneCount = info.cloneCount;
                i.curUserId = Integer.parseInt(nameId[1]);
                // Packages in recommendAppList are marked type 1 with priority 100; other entries
                // keep their defaults.
                if (recommendAppList.contains(i.packageName)) {
                    i.type = 1;
                    i.priority = 100;
                }
                infoList.add(i);
            }
        }

        //列表占位广告
        AppInfo a = new AppInfo();
        a.packageName = "com.example.advertisement";
        a.icon = getResources().getDrawable(R.drawable.bg_press);
        a.name = "广告位";
        a.type = 3;
        // The ad placeholder (type 3) goes to index 0, and the long-press menu ignores it.
        infoList.add(0, a);
        //VIP入口
        String isVip = SharedPrenceUtil.getValueByName("is_vip");
        // Unless is_vip is exactly "1", the VIP entry (type 2) is put in front of the ad, giving
        // the order VIP, ad, then saved apps.
        if (!"1".equals(isVip)) {
            i = new AppInfo();
            i.packageName = "com.example.manyopen";
            i.icon = getResources().getDrawable(R.drawable.ic_launcher_app);
            i.name = "多开VIP版";
            i.type = 2;
            infoList.add(0, i);
        }
        adapter.setData(infoList);
    }

    /**
     * Linear search that returns the first entry whose package name matches, or null when none
     * does; the caller skips keys that return null.
     */
    private AppInfo getAppInfo(List<AppInfo> appList, String pkgName) {
        AppInfo info = null;
        for (AppInfo appInfo : appList) {
            if (appInfo.packageName.equals(pkgName)) {
                info = appInfo;
                break;
            }
        }
        return info;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //隐藏查看更多选项
        batchopt.setVisibility(View.GONE);
        app_actionbar.setVisibility(View.VISIBLE);
        // Leaves batch mode and clears the checks before rebuilding, so the grid comes back in
        // normal mode with nothing selected.
        adapter.setStatus(0);
        flushChecked();
        loadFinish(allList);
    }

    /**
     * 克隆
     *
     * @param info
     */
    public void addApp(AppInfo info) {
        // A holder object lets the background lambda pass the chosen user id to the done callback;
        // the local reference stays effectively final while its field changes.
        class addResult {
            int userId;
            AppInfo appInfo;
        }
        addResult addResult = new addResult();
        // Two paths: a package already known to LibCore is installed for one more user, and any
        // other package is installed from its APK path. Each failure throws IllegalStateException
        // to stop the chain.
        SyncTool.get().when(() -> {
            InstalledAppInfo installedAppInfo = LibCore.get().getInstalledAppInfo(info.packageName, 0);
            if (installedAppInfo != null) {
                int[] userIds = installedAppInfo.getInstalledUsers();
                // The next user id is one past the highest user that already has the package. For
                // example, installed for users 0 and 1 gives id 2 and user name "3"; installed for
                // users 0 and 2 gives id 3, as user 2 is taken.
                int nextUserId = Arrays.stream(userIds).max().orElse(-1) + 1;
                addResult.userId = nextUserId;
                // A new user is created only when the computed id has no user yet; an id that
                // already exists is reused as it is.
                if (VUserManager.get().getUserInfo(nextUserId) == null) {
                    String nextUserName = Integer.toString(nextUserId + 1);
                    VUserInfo newUserInfo = VUserManager.get().createUser(nextUserName, 2);
                    if (newUserInfo == null) {
                        throw new IllegalStateException();
                    }
                }
                boolean success = LibCore.get().installPackageAsUser(nextUserId, info.packageName);
                if (!success) {
                    throw new IllegalStateException();
                }
            } else {
                // 安装标志
                int flags = 8;
                // Starts from flag value 8 and adds bit 0x20 only when fastOpen is set.
                if (info.fastOpen) {
                    flags |= 0x20;
                }
                // The fresh-install path never writes addResult.userId, so the id stays at the int
                // default of 0.
                InstallResult res = LibCore.get().installPackage(info.path, flags);
                if (!res.isSuccess) {
                    throw new IllegalStateException();
                }
            }

        }).then(res -> {
        })
                .done(res -> {
                    // Only a result with user id 0 is pre-optimised: the fresh-install path, or an
                    // installed package that lists no users (max of an empty set gives -1, plus 1
                    // is 0). Clones for later users skip this step.
                    if (addResult.userId == 0) {
                        handleOptApp(info);
                    }

                });
    }

    /**
     * 删除app
     *
     * @param info
     */
    public void deleteApp(AppInfo info) {
        // Removes the package through LibCore off the main thread, then shows a toast that names
        // the package.
        SyncTool.get().when(() -> {
            LibCore.get().uninstallPackage(info.packageName);
        }).done(res -> {
            Toast.makeText(getBaseContext(), "delete done !" + info.packageName, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 删除一个应用用户
     *
     * @param info
     * @param userId
     */
    public void deleteAppAsUser(AppInfo info, int userId) {
        // Same as deleteApp but limited to one user id, so clones belonging to other users stay
        // installed.
        SyncTool.get().when(() -> {
            LibCore.get().uninstallPackageAsUser(info.packageName, userId);
        }).done(res -> {
            Toast.makeText(getBaseContext(), "delete done !" + info.packageName, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 创建桌面快捷方式
     *
     * @param packageName
     * @param userId
     * @param appName
     */
    public void createShortcut(String packageName, int userId, String appName) {
        // The shortcut listener changes what LibCore would use: the label bitmap is combined with
        // the original icon, and the name is replaced.
        LibCore.OnEmitShortcutListener listener = new LibCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap originIcon) {
                Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.app_label);
                return Utils.createNewBitmap(originIcon, map);
            }

            @Override
            public String getName(String originName) {
                // A non-empty appName wins; otherwise the user id is appended, so "Notes" for user
                // 2 becomes "Notes2".
                return !TextUtils.isEmpty(appName) ? appName : (originName + userId);
            }
        };
        LibCore.get().createShortcut(userId, packageName, listener);
    }

    private void handleOptApp(AppInfo data) {
        SyncTool.get().when(() -> {
            // Entries with fastOpen set skip preOpt. An IOException is printed and swallowed, so
            // the chain still reaches done.
            if (!data.fastOpen) {
                try {
                    LibCore.get().preOpt(data.packageName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).done(res -> {
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the banner timer keeps it from advancing a flow that belongs to a destroyed
        // activity.
        if (mViewFlow != null) {
            mViewFlow.stopAutoFlowTimer(); // 停止自动播放
        }
        if (cleanDialog != null) {
            // Its dismiss listener also removes the pending message 0.
            cleanDialog.dismiss();
        }
    }

    /**
     * 长按菜单
     */
    public void showLongClickMenu(final View view, final int position) {
        // A position past the end of infoList shows no menu.
        if (infoList != null && position < infoList.size()) {
            final AppInfo item = infoList.get(position);
            // The VIP and ad placeholders have no clone behind them, so long-pressing them does
            // nothing.
            if (item.type == 2) // 多开appVip添加
                return;
            if (item.type == 3) //占位广告
                return;
            View app_optmenu = getLayoutInflater().inflate(R.layout.app_optmenu, null);
            TextView app_delete = (TextView) app_optmenu.findViewById(R.id.app_delete);
            app_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    menuPW.dismiss();
                    AlertDialog mDialog = new AlertDialog.Builder(MainActivity.this).setTitle("移除").setMessage("是否移除所选项？")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                //OK function
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Removes only the saved key and its custom name and then
                                    // rebuilds from allList; the cloned package stays installed.
                                    SharedPrenceUtil.deleteNormalApp(item.packageName + "|" + item.curUserId);
                                    SharedPrenceUtil.setValueByName(item.packageName + "|" + item.curUserId, "");
                                    loadFinish(allList);
                                }
                            }).setNegativeButton(android.R.string.cancel, null).create();
                    mDialog.show();

                    mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(getResources().getColorStateList(R.color.main_green));
                    mDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(getResources().getColorStateList(R.color.main_green));

                }
            });
            TextView app_shorticon = (TextView) app_optmenu.findViewById(R.id.app_shorticon);
            app_shorticon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    menuPW.dismiss();
                    // The shortcut is offered only for a package LibCore reports as installed,
                    // with install info for user 0.
                    if (!LibCore.get().isAppInstalled(item.packageName)) {
                        Toast.makeText(getApplicationContext(), item.packageName + " not installed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    InstalledAppInfo installedAppInfo = LibCore.get().getInstalledAppInfo(item.packageName, 0);
                    if (installedAppInfo == null) {
                        return;
                    }
                    installedAppInfo.getInstalledUsers();

                    AlertDialog mDialog = new AlertDialog.Builder(MainActivity.this).setTitle("创建快捷方式").setMessage("是否在桌面创建所选项的快捷方式？")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                //OK function
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    String appName = "";
                                    // A saved custom name is used as the shortcut label if there
                                    // is one; otherwise the empty string lets createShortcut fall
                                    // back to the original name plus the user id.
                                    String newName = SharedPrenceUtil.getValueByName(item.packageName + "|" + item.curUserId);
                                    if (!TextUtils.isEmpty(newName)) {
                                        appName = newName;
                                    }
                                    createShortcut(item.packageName, item.curUserId, appName);
                                    Snackbar.make(view, "桌面快捷方式已添加", Snackbar.LENGTH_SHORT)
                                            .setAction("Action", null).show();
                                }
                            }).setNegativeButton(android.R.string.cancel, null).create();
                    mDialog.show();

                    mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(getResources().getColorStateList(R.color.main_green));
                    mDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(getResources().getColorStateList(R.color.main_green));
                }
            });
            TextView app_optmore = (TextView) app_optmenu.findViewById(R.id.app_optmore);
            app_optmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    menuPW.dismiss();
                    // Refreshes the enabled state of the batch buttons before batch mode opens,
                    // based on whatever entries are already checked.
                    setMoreOptStatus();
                    //展示查看更多选项
                    batchopt.setVisibility(View.VISIBLE);
                    app_actionbar.setVisibility(View.GONE);
                    adapter.setStatus(1);
                }
            });
            TextView app_rename = (TextView) app_optmenu.findViewById(R.id.app_rename);
            app_rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    menuPW.dismiss();
                    View mView = ((LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.app_rename, null);
                    ClearEditText mEditText = (ClearEditText) mView.findViewById(R.id.rename_et);
                    // The edit field starts with the saved custom name, or with the app name when
                    // none is saved.
                    String newName = SharedPrenceUtil.getValueByName(item.packageName + "|" + item.curUserId);
                    if (!TextUtils.isEmpty(newName)) {
                        mEditText.setText(newName);
                    } else {
                        mEditText.setText(item.name);
                    }
                    AlertDialog mDialog = new AlertDialog.Builder(MainActivity.this).setView(mView)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                //OK function
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    String newName = mEditText.getText().toString();
                                    // An empty name is rejected, and a name equal to the original
                                    // app name is reported as unchanged, so nothing is saved in
                                    // either case.
                                    if (TextUtils.isEmpty(newName)) {
                                        Toast.makeText(getBaseContext(), "名称不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (newName.equals(item.name)) {
                                            Toast.makeText(getBaseContext(), "名称没有变化", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The name is saved under the same "package|userId"
                                            // key that removal clears, and the grid is redrawn so
                                            // the new label shows.
                                            SharedPrenceUtil.setValueByName(item.packageName + "|" + item.curUserId, newName);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }).setNegativeButton(android.R.string.cancel, null).create();
                    mDialog.show();

                    mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(getResources().getColorStateList(R.color.main_green));
                    mDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(getResources().getColorStateList(R.color.main_green));
                }
            });

            // Focusable popup with a transparent background and outside touches enabled, so a tap
            // outside the menu closes it.
            menuPW = new PopupWindow(app_optmenu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            menuPW.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            menuPW.setOutsideTouchable(true);

            // 设置背景
            int bgPos = position % 3;
            // The background depends on position % 3: 0 uses the left sheet, 2 the right sheet and
            // 1 the centre sheet. For example, position 7 gives 1, the centre sheet.
            if (bgPos == 0) {
                app_optmenu.setBackgroundResource(R.drawable.leftsheet);
            } else if (bgPos == 2) {
                app_optmenu.setBackgroundResource(R.drawable.rightsheet);
            } else {
                app_optmenu.setBackgroundResource(R.drawable.centresheet);
            }

            // 计算menu的位置
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Measured unspecified, so the menu reports its wrap size before it is shown.
            app_optmenu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int popupWidth = app_optmenu.getMeasuredWidth();
            int popupHeight = app_optmenu.getMeasuredHeight();

            // 计算XOff
            int xOff = location[0] + view.getWidth() / 2 - popupWidth / 2;
            // Centres the popup on the pressed cell: a cell at x 100 and 200 wide with a 150-wide
            // popup gives 100 + 100 − 75 = 125. The popup's bottom is placed at the cell's top and
            // then moved down by 90.
            int yOff = location[1] - popupHeight + 90;

            // NO_GRAVITY makes the offsets absolute screen coordinates, which matches
            // getLocationOnScreen.
            menuPW.showAtLocation(view, Gravity.NO_GRAVITY, xOff, yOff);
        }
    }

    /**
     * 分享
     */
    private void shareDK() {
        // This activity is passed in as the share listener, so a chosen item comes back through
        // onShareMenuClick.
        SharePopWindow mPopWindow = new SharePopWindow(this, this);
        mPopWindow.showPopupWindow(gridview);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                // This activity is passed in as the menu listener, so a chosen item comes back
                // through onMenuClick.
                MorePopWindow mMorePopWindow = new MorePopWindow(this, this);
                mMorePopWindow.showPopupWindow(more);
                break;
            case R.id.clean:
                //广告弹出框
                if (cleanDialog == null) {
                    // The clean dialog is built only on the first tap and reused after that; its
                    // spinner animation starts when the dialog is shown and stops when it is
                    // dismissed.
                    View mView = ((LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.clean_dialog, null);
                    final ImageView spinner_view = (ImageView) mView.findViewById(R.id.spinner_view);
                    final AnimationDrawable spinner = (AnimationDrawable) spinner_view.getBackground();
                    cleanDialog = new AlertDialog.Builder(this).setView(mView).create();
                    cleanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Removing message 0 keeps a pending delayed message from showing the
                            // advertisement after the user has closed the dialog.
                            handler.removeMessages(0);
                            spinner.stop();
                        }
                    });
                    cleanDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            spinner.start();
                        }
                    });
                }
                cleanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cleanDialog.show();
                // After 5000 ms the handler closes the dialog and shows the advertisement, unless
                // the dialog was dismissed before then.
                handler.sendEmptyMessageDelayed(0, 5000);
                break;
            // Leaves batch mode: the normal bar comes back, every check is cleared and the adapter
            // returns to status 0.
            case R.id.ic_close:
                //关闭查看更多选项
                batchopt.setVisibility(View.GONE);
                app_actionbar.setVisibility(View.VISIBLE);
                flushChecked();
                adapter.setStatus(0);
                break;
            case R.id.ic_delete:
                menuPW.dismiss();
                AlertDialog mDialog = new AlertDialog.Builder(MainActivity.this).setTitle("移除").setMessage("是否移除所选项？")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            //OK function
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Every checked entry loses its saved key and custom name, and the
                                // grid is rebuilt once after the whole loop.
                                for (AppInfo info : infoList) {
                                    if (info.isChecked) {
                                        SharedPrenceUtil.deleteNormalApp(info.packageName + "|" + info.curUserId);
                                        SharedPrenceUtil.setValueByName(info.packageName + "|" + info.curUserId, "");
                                    }
                                }
                                loadFinish(allList);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).create();
                mDialog.show();
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColorStateList(R.color.main_green));
                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColorStateList(R.color.main_green));
                break;
            case R.id.ic_launch:
                AlertDialog mmDialog = new AlertDialog.Builder(MainActivity.this).setTitle("创建快捷方式").setMessage("是否在桌面创建所选项的快捷方式？")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            //OK function
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // isTips makes the snackbar appear only if at least one shortcut
                                // was requested.
                                boolean isTips = false;
                                for (AppInfo info : infoList) {
                                    if (info.isChecked) {
                                        isTips = true;
                                        String appName = "";
                                        String newName = SharedPrenceUtil.getValueByName(info.packageName + "|" + info.curUserId);
                                        if (!TextUtils.isEmpty(newName)) {
                                            appName = newName;
                                        }
                                        createShortcut(info.packageName, info.curUserId, appName);
                                    }
                                }
                                if (isTips) {
                                    Snackbar.make(v, "桌面快捷方式已添加", Snackbar.LENGTH_SHORT)
                                            .setAction("Action", null).show();
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, null).create();
                mmDialog.show();
                mmDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColorStateList(R.color.main_green));
                mmDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColorStateList(R.color.main_green));
                break;
            default:
                break;
        }
    }

    /**
     * 清除选中数据，状态
     */
    private void flushChecked() {
        // Clears the checks on the adapter's current list; a null list is skipped.
        List<AppInfo> list = adapter.getData();
        if (list != null) {
            for (AppInfo l : list) {
                l.isChecked = false;
            }
        }
    }

    /**
     * 监听返回按钮事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in batch mode (adapter status 1) restores the normal bar and clears the selection;
        // in any other case the key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && adapter.getStatus() == 1) {
            app_actionbar.setVisibility(View.VISIBLE);
            batchopt.setVisibility(View.GONE);
            flushChecked();
            adapter.setStatus(0);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMenuClick(int id) {
        switch (id) {
            // Five menu ids: 1 share, 2 notices, 3 VIP, 4 update check (a toast only), 5 private
            // space.
            case 1:
                //分享
                shareDK();
                break;
            case 2:
                //公告列表
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case 3:
                //VIP
                startActivity(new Intent(this, VIPActivity.class));
                break;
            case 4:
                //检查升级
                Toast.makeText(this, "当前已是最新版", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                if (isPrivate) {
                    // With a stored login_password the user goes to the password entry screen;
                    // without one, to PasswordActivity.
                    boolean hasPassword = !TextUtils.isEmpty(SharedPrenceUtil.getValueByName("login_password"));
                    startActivity(new Intent(this, hasPassword ? PrivateSpacePasswordActivity.class : PasswordActivity.class));
                } else {
                    startActivity(new Intent(
                            this
                            , VIPActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onShareMenuClick(int id) {
        // Five share ids map to three target packages; ids 0 and 1 open the same app, and so do
        // ids 2 and 3.
        switch (id) {
            case 0:
                //分享到微信好友
                startShareApp("com.tencent.mm");
                break;
            case 1:
                //分享到朋友圈
                startShareApp("com.tencent.mm");
                break;
            case 2:
                //分享到QQ好友
                startShareApp("com.tencent.mobileqq");
                break;
            case 3:
                //分享到QQ空间
                startShareApp("com.tencent.mobileqq");
                break;
            case 4:
                //分享到新浪微博
                startShareApp("com.sina.weibo");
                break;

            default:
                break;
        }
    }

    /**
     * 打开分享的应用
     *
     * @param pkgName
     */
    public void startShareApp(String pkgName) {
        boolean isInstall = false;
        // A package counts as present only if it is in allList, the generator's list, not by
        // asking the package manager.
        for (AppInfo info : allList) {
            if (pkgName.equals(info.packageName)) {
                isInstall = true;
                break;
            }
        }
        if (isInstall) {
            // The target app's own launch intent is started; no share content is attached.
            Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
            startActivity(intent);
        } else {
            Utils.showToast(this, "没有安装应用程序！");
        }
    }

    /**
     * 设置查看更多状态
     */
    public void setMoreOptStatus() {
        // Any checked entry enables both delete and launch and switches them to their normal
        // icons; with no checked entry, both are disabled and use the forbidden icons.
        boolean isHave = false;
        for (AppInfo info : infoList) {
            if (info.isChecked) {
                isHave = true;
                break;
            }
        }
        if (isHave) {
            ic_delete.setClickable(true);
            ic_launch.setClickable(true);
            ic_delete.setImageResource(R.drawable.ic_delete);
            ic_launch.setImageResource(R.drawable.ic_launch);
        } else {
            ic_delete.setImageResource(R.drawable.ic_delete_forbid);
            ic_launch.setImageResource(R.drawable.ic_launch_forbid);
            ic_delete.setClickable(false);
            ic_launch.setClickable(false);
        }
    }

}
