/*
 * Shows the apps placed in a private space in a grid, or an empty-state picture when there are
 * none. Each shown item comes from a stored "package|userId" entry matched against the
 * installed-app list. That list loads once in initView and is cached in allList. loadFinish
 * rebuilds infoList from it whenever the stored entries change, and onRestart runs it again. A
 * long press opens a popup menu to remove, rename, make a shortcut or enter batch mode. In batch
 * mode (adapter status 1) items can be checked, and the bar's delete and launch buttons act on
 * every checked item. addApp installs another copy through LibCore.
 */
package com.example.manyopen.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.manyopen.R;
import com.example.manyopen.adapter.ApplistAdapter;
import com.example.manyopen.common.AppInfo;
import com.example.manyopen.common.AppInfoGenerator;
import com.example.manyopen.common.SyncTool;
import com.example.manyopen.util.DialogUtil;
import com.example.manyopen.util.SharedPrenceUtil;
import com.example.manyopen.util.Utils;
import com.example.manyopen.widget.ClearEditText;
import com.lh.magic.client.core.LibCore;
import com.lh.magic.os.VUserInfo;
import com.lh.magic.os.VUserManager;
import com.lh.magic.remote.InstallResult;
import com.lh.magic.remote.InstalledAppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PrivateSpaceActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Items shown in the grid, rebuilt in place by loadFinish; the adapter is built on this same
     * list instance.
     */
    private List<AppInfo> infoList=new ArrayList<>();
    /**
     * Full installed-app list from the last load, kept so later reloads can rebuild infoList
     * without querying the installed apps again.
     */
    private List<AppInfo> allList=new ArrayList<>();
    private ApplistAdapter adapter;
    /**
     * Popup for the item menu, created anew on each long press by showLongClickMenu.
     */
    private PopupWindow menuPW;
    private GridView  gridview;
    private ImageView space_icon;
    private TextView  space_test;
    private LinearLayout app_actionbar;
    private RelativeLayout batchopt;
    private ImageButton   ic_close,ic_delete,ic_launch;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_space);
		initView();
	}
	
	
	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.add_btn).setOnClickListener(this);
		app_actionbar=(LinearLayout) findViewById(R.id.app_actionbar);
		batchopt=( RelativeLayout) findViewById(R.id.batchopt);
		ic_close=(ImageButton)findViewById(R.id.ic_close);
		ic_delete=(ImageButton)findViewById(R.id.ic_delete);
		ic_launch=(ImageButton)findViewById(R.id.ic_launch);
		ic_close.setOnClickListener(this);
		ic_delete.setOnClickListener(this);
		ic_launch.setOnClickListener(this);
		// Delete and launch stay unclickable until setMoreOptStatus finds a checked item.
		ic_delete.setClickable(false);
		ic_launch.setClickable(false);
		space_icon=(ImageView) findViewById(R.id.space_icon);
		space_test=(TextView) findViewById(R.id.space_test);
		gridview=(GridView) findViewById(R.id.main_gridview);
		adapter=new ApplistAdapter(PrivateSpaceActivity.this, infoList,true);
		gridview.setAdapter(adapter);

        AppInfoGenerator generator = new AppInfoGenerator();
        // The list arrives through the done callback, so the grid stays empty until loadFinish
        // runs.
        generator.getInstalledApps(this).done(o -> loadFinish(o));

	}
	
	/**
	 * Rebuilds infoList from the stored private entries and the given installed list, then
	 * switches between the empty-state views and the grid.
	 */
	public void loadFinish(List<AppInfo> list) {
	    allList=list;
		infoList.clear();
		// Each entry has the form "package|userId", for example "com.foo|2".
		ArrayList<String> privateList = SharedPrenceUtil.getPrivateApp();
		for(String s:privateList) {
			// The bar is escaped because split takes a regex, where a bare | means alternation.
			// "com.foo|2" gives ["com.foo", "2"]; an entry without a second part would fail at
			// parseInt.
			String[] sparr = s.split("\\|");
			AppInfo appInfo=getAppInfo(list,sparr[0]);
            // Entries whose package is not in the installed list are skipped without notice.
            if (appInfo != null) {
                // A new object per entry means one package under two user ids gives two items,
                // each with its own curUserId and checked state.
                AppInfo app = new AppInfo();
                app.packageName = appInfo.packageName;
                app.path = appInfo.path;
                app.fastOpen = appInfo.fastOpen;
                app.icon = appInfo.icon;
                app.name=appInfo.name;
                app.cloneCount=appInfo.cloneCount;
                app.curUserId=Integer.parseInt(sparr[1]);
                infoList.add(app);
            }
		}
        // Order comes from AppInfo's own comparison.
        Collections.sort(infoList);
		if(infoList.size()==0) {
			space_icon.setVisibility(View.VISIBLE);
			space_test.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		}else {
			space_icon.setVisibility(View.GONE);
			space_test.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			adapter.setData(infoList);
		}
	}
	
	
	/**
	 * Linear scan that returns the first item with a matching package name, or null when none
	 * matches.
	 */
	private AppInfo getAppInfo(List<AppInfo> list,String packageName) {
		AppInfo appInfo=null;
		for(AppInfo app:list) {
			if(app.packageName.equals(packageName)) {
				appInfo=app;
				break;
			}
		}
		return appInfo;
	}
	
    @Override
    protected void onRestart() {
        super.onRestart();
        batchopt.setVisibility(View.GONE);
        app_actionbar.setVisibility(View.VISIBLE);
        adapter.setStatus(0);
        flushChecked();
        loadFinish(allList);
    }
    
	/**
	 * In batch mode Back only leaves batch mode and clears the checks. super is not called, so the
	 * activity stays open.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if((keyCode == KeyEvent.KEYCODE_BACK)&&adapter.getStatus()==1) {
	    	app_actionbar.setVisibility(View.VISIBLE);
	    	batchopt.setVisibility(View.GONE);
	    	flushChecked();
	    	adapter.setStatus(0);
	        return  false;
	    }else {
	       return super.onKeyDown(keyCode,event);
	    }
	}
	
	/**
	 * Adds another copy of the app. If the package is already installed, it goes under a new user
	 * id one past the highest installed user, so an id left free in between is not taken again.
	 * Otherwise the APK at info.path is installed fresh.
	 */
	public void addApp(AppInfo info) {
	    // Lambdas cannot assign captured locals, so this mutable holder carries the chosen user id
	    // from the install block to the done callback.
	    class AddResult {
	        private AppInfo appInfo;
            private int userId;
        }
        AddResult addResult = new AddResult();
        // Each failure throws IllegalStateException, which ends the block before any later step
        // runs.
        SyncTool.get().when(() -> {
            InstalledAppInfo installedAppInfo = LibCore.get().getInstalledAppInfo(info.packageName, 0);

            if (installedAppInfo != null) {
                int[] userIds = installedAppInfo.getInstalledUsers();
                // With no installed users, orElse(-1) makes the next id 0. Users {0, 2} give 3.
                int nextUserId = Arrays.stream(userIds).max().orElse(-1) + 1;
                addResult.userId = nextUserId;
                // start create user
                if (VUserManager.get().getUserInfo(nextUserId) == null) {
                    String nextUserName = Integer.toString(nextUserId + 1);
                    VUserInfo newUserInfo = VUserManager.get().createUser(nextUserName, 2);
                    if (newUserInfo == null) {
                        throw new IllegalStateException();
                    }
                }
                // start create user end
                boolean success = LibCore.get().installPackageAsUser(nextUserId, info.packageName);
                if (!success) {
                    throw new IllegalStateException();
                }
            } else {
                // A fresh install leaves addResult.userId at its default 0.
                int flags = 8;
                if (info.fastOpen) {
                    flags |= 0x20;
                }
                InstallResult res = LibCore.get().installPackage(info.path, flags);

                if (!res.isSuccess) {
                    throw new IllegalStateException();
                }
            }
        }).then(promise -> {

        }).done(v -> {
            // Preloading runs only when the id is 0. That happens after a fresh install, or when
            // the package had no installed users.
            if (addResult.userId == 0 ) {
                handleOptApp(info);
            }
        });
	}
	
    /**
     * 创建应用快捷方式
     *
     */
    public void createShortcut(String packageName, int userId,String appName) {

        // Supplies the shortcut's icon and label when LibCore builds the shortcut.
        LibCore.OnEmitShortcutListener listener = new LibCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap originIcon) {
                Bitmap map = BitmapFactory.decodeResource(getResources(),R.drawable.app_label);
                // The launcher icon is built by Utils.createNewBitmap from the app's own icon and
                // the app_label drawable.
                return Utils.createNewBitmap(originIcon, map);
            }

            @Override
            public String getName(String originName) {
                // An empty appName falls back to the original label plus the user id, so "Chat"
                // under user 2 becomes "Chat2".
                return  !TextUtils.isEmpty(appName) ? appName : (originName + userId);
            }
        };

        LibCore.get().createShortcut(userId, packageName, listener);
    }
    
    /**
     * Preloads the package unless it is marked fastOpen, then shows a toast.
     */
    private void handleOptApp(AppInfo data) {

        SyncTool.get().when(() -> {
            if (!data.fastOpen) {
                try {
                    //进行预加载
                    LibCore.get().preOpt(data.packageName);
                } catch (IOException e) {
                    // A failed preload is only logged; the toast still shows.
                    e.printStackTrace();
                }
            }

        }).done(v -> {
            Toast.makeText(getBaseContext(), "add done !" + data.packageName + ":1", Toast.LENGTH_SHORT)
                    .show();
        });
    }
    
    public void showLongClickMenu(final View view,final int position) {
    	// Guards against a long press reported for a position past the end of the list.
    	if (infoList == null || position >= infoList.size()) {
            //longclick 没有位置 退出执行
            return ;
        }
    	final AppInfo item = infoList.get(position);
        // Items of type 2 or 3 get no menu.
        if (item.type == 2 || item.type == 3) {
            return;
        }
        View app_optmenu = getLayoutInflater().inflate(R.layout.app_optmenu, null);
        TextView app_delete = (TextView) app_optmenu.findViewById(R.id.app_delete);
        app_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPW.dismiss();
				 AlertDialog mDialog= new AlertDialog.Builder(PrivateSpaceActivity.this)
				            .setTitle("移除")
				            .setMessage("是否移除所选项？")
				            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	// Removes the stored entry and clears any custom name under
				                	// the same key, then rebuilds the grid.
				                	SharedPrenceUtil.deletePrivateApp(item.packageName+"|"+item.curUserId);
				                	SharedPrenceUtil.setPrivateValueByName(item.packageName+"|"+item.curUserId,"");
				                	loadFinish(allList);
				                }
				            })
				            .setNegativeButton(android.R.string.cancel,null)
				            .create();
				 mDialog.show();
				 mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColorStateList(R.color.main_green));
		         mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColorStateList(R.color.main_green));
				
			}
        });
        TextView app_shorticon = (TextView) app_optmenu.findViewById(R.id.app_shorticon);
        app_shorticon.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				menuPW.dismiss();
				// Shortcuts are offered only for packages LibCore reports as installed.
				if (!LibCore.get().isAppInstalled(item.packageName)) {
				    Toast.makeText(getApplicationContext(), item.packageName + " not installed", Toast.LENGTH_SHORT).show();
                } else {
				    InstalledAppInfo installedAppInfo = LibCore.get().getInstalledAppInfo(item.packageName, 0);
                    if (installedAppInfo != null) {
                        installedAppInfo.getInstalledUsers();
						 AlertDialog mDialog= new AlertDialog.Builder(PrivateSpaceActivity.this)
						            .setTitle("创建快捷方式")
						            .setMessage("是否在桌面创建所选项的快捷方式？")
						            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						                public void onClick(DialogInterface dialog, int which) {
						                    String appName="";
						                    // A stored custom name, if any, becomes the shortcut
						                    // label; otherwise the empty name makes createShortcut
						                    // use its fallback label.
						                    String newName=SharedPrenceUtil.getPrivateValueByName(item.packageName+"|"+ item.curUserId);
						        	        if(!TextUtils.isEmpty(newName)) {
						        	        	appName=newName;
						        	        }
						                	createShortcut(item.packageName, item.curUserId,appName);
						                	
		                                    Snackbar.make(view, "桌面快捷方式已添加", Snackbar.LENGTH_SHORT)
						                	.setAction("Action", null).show();
						                }
						            })
						            .setNegativeButton(android.R.string.cancel,null)
						            .create();
						 mDialog.show();
						 mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColorStateList(R.color.main_green));
				         mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColorStateList(R.color.main_green));
                    }
                }
			} 
        });
        TextView app_optmore = (TextView) app_optmenu.findViewById(R.id.app_optmore);
        app_optmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPW.dismiss();
                // Sets the delete and launch buttons for the current checks before batch mode
                // shows.
                setMoreOptStatus();
				batchopt.setVisibility(View.VISIBLE);
				app_actionbar.setVisibility(View.GONE);
				adapter.setStatus(1);
			}
        });
        TextView app_rename = (TextView) app_optmenu.findViewById(R.id.app_rename);
        app_rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPW.dismiss();
				LayoutInflater inflater = (LayoutInflater) PrivateSpaceActivity.this.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View mView = inflater.inflate(R.layout.app_rename, null);
				final ClearEditText mEditText = (ClearEditText) mView.findViewById(R.id.rename_et);
				// The edit box starts with the custom name if one is stored, else the app's own
				// name.
				String newName=SharedPrenceUtil.getPrivateValueByName(item.packageName+"|"+ item.curUserId);
				if(!TextUtils.isEmpty(newName)) {
					mEditText.setText(newName);
				}else {
					mEditText.setText(item.name);
				}
				AlertDialog mDialog= new AlertDialog.Builder(PrivateSpaceActivity.this)
				            .setTitle("重命名")
				            .setView(mView)
				            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	String newName=mEditText.getText().toString();
				                	// Names that are empty or equal to the app's own name are
				                	// rejected with a toast, and nothing is stored.
				                	if(TextUtils.isEmpty(newName)) {
				                		Toast.makeText(getBaseContext(), "名称不能为空", Toast.LENGTH_SHORT).show();
				                	}else if(newName.equals(item.name)) {
				                		Toast.makeText(getBaseContext(), "名称没有变化", Toast.LENGTH_SHORT).show();
				                	}else {
				                	    SharedPrenceUtil.setPrivateValueByName(item.packageName+"|"+item.curUserId,newName);
				                	    // The new name is stored under "package|userId" and the
				                	    // grid redraws.
				                	    adapter.notifyDataSetChanged();
				                	}
				                }
				            })
				            .setNegativeButton(android.R.string.cancel,null)
				            .create();
				 mDialog.show();
				 mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColorStateList(R.color.main_green));
		         mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColorStateList(R.color.main_green));
			}
        });
        // The popup is focusable, and the transparent background together with outside-touchable
        // lets a touch outside close it.
        menuPW = new PopupWindow(app_optmenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPW.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		menuPW.setOutsideTouchable(true);
        // Picks the sheet by position modulo 3. Positions 0, 3 and 6 get the left sheet, positions
        // 2 and 5 the right sheet, and the rest the centre sheet.
        int bgPos=position%3;
        if(bgPos==0) {
        	app_optmenu.setBackgroundResource(R.drawable.leftsheet);
        }else if(bgPos==2) {
        	app_optmenu.setBackgroundResource(R.drawable.rightsheet);
        }else {
        	app_optmenu.setBackgroundResource(R.drawable.centresheet);
        }
        int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The popup is not laid out yet, so it is measured first to learn its size.
		app_optmenu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = app_optmenu.getMeasuredWidth();
        int popupHeight = app_optmenu.getMeasuredHeight();
        // Centres the popup on the pressed view. With a view at x 100 and width 200, and a popup
        // width of 300, x = 100 + 100 - 150 = 50. Vertically it sits its own height above the
        // view's top, shifted down by 90.
        menuPW.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] + view.getWidth()/2) - popupWidth/2, location[1] -popupHeight+90);
    }
    
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.ic_close:
            // Leaves batch mode the same way Back does.
            batchopt.setVisibility(View.GONE);
            app_actionbar.setVisibility(View.VISIBLE);
            flushChecked();
            adapter.setStatus(0);
            break;
		case R.id.ic_delete:
			menuPW.dismiss();
			 AlertDialog mDialog= new AlertDialog.Builder(this)
			            .setTitle("移除")
			            .setMessage("是否移除所选项？")
			            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	// Removes every checked item's entry and custom name, then
			                	// rebuilds the grid once at the end.
			                	for(AppInfo item:infoList) {
			                		if(item.isChecked) {
			                			SharedPrenceUtil.deletePrivateApp(item.packageName+"|"+item.curUserId);
			        				    SharedPrenceUtil.setPrivateValueByName(item.packageName+"|"+item.curUserId,"");
			                		}
			                	}
			                	loadFinish(allList);
			                }
			            })
			            .setNegativeButton(android.R.string.cancel,null)
			            .create();
			 mDialog.show();
			 mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColorStateList(R.color.main_green));
	         mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColorStateList(R.color.main_green));
			break;
		case R.id.ic_launch:
			  menuPW.dismiss();
			  AlertDialog mmDialog= new AlertDialog.Builder(this)
			            .setTitle("创建快捷方式")
			            .setMessage("是否在桌面创建所选项的快捷方式？")
			            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	// Records whether any item was checked, so the snackbar shows only
			                	// when at least one shortcut was requested.
			                	boolean isTips=false;
			                	for(AppInfo item:infoList) {
			                		if(item.isChecked) {
			                			isTips=true;
			                			String appName="";
			                			String newName=SharedPrenceUtil.getPrivateValueByName(item.packageName+"|"+ item.curUserId);
			        	        	    if(!TextUtils.isEmpty(newName)) {
			        	        	   	  appName=newName;
			        	        	    }
			                			createShortcut(item.packageName, item.curUserId,appName);
			                		}
			                	}
			                	if(isTips){
	                                Snackbar.make(v, "桌面快捷方式已添加", Snackbar.LENGTH_SHORT)
			                	       .setAction("Action", null).show();
			                	}
				            }
			            })
			            .setNegativeButton(android.R.string.cancel,null)
			            .create();
			 mmDialog.show();
			 mmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColorStateList(R.color.main_green));
	         mmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColorStateList(R.color.main_green));
			break;
		case R.id.add_btn:
			  Intent intent=new Intent(PrivateSpaceActivity.this,PrivateSpaceAddActivity.class);
			  startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears the checks on the adapter's current list. The local variable shadows the field of the
	 * same name.
	 */
	private void flushChecked() {
        List<AppInfo> infoList = adapter.getData();
        if (infoList != null && infoList.size() > 0) {
            for (AppInfo item : infoList) {
                item.isChecked = false;
            }
        }
	}
	
	/**
	 * Enables delete and launch with their normal icons when any item is checked. Otherwise both
	 * get the forbid icons and become unclickable.
	 */
	public void setMoreOptStatus() {
        boolean isHave=false;
		for(AppInfo item:infoList) {
			if(item.isChecked) {
				isHave=true;
				break;
			}
		}
		if(isHave) {
			 ic_delete.setClickable(true);
	         ic_launch.setClickable(true);
	         ic_delete.setImageResource(R.drawable.ic_delete);
	         ic_launch.setImageResource(R.drawable.ic_launch);
		}else {
			ic_delete.setImageResource(R.drawable.ic_delete_forbid);
	        ic_launch.setImageResource(R.drawable.ic_launch_forbid);
	        ic_delete.setClickable(false);
	        ic_launch.setClickable(false);
		}
	}
	
    /**
     * A message whose what is 104 closes the dialog held by DialogUtil; all other messages are
     * ignored.
     */
    public Handler mHandler=new Handler() {
    	public void handleMessage(Message msg) {  
            switch(msg.what) {  
            case 104:
            	DialogUtil.cancelDialog();
		           break;  
            }
        }
    };
}
