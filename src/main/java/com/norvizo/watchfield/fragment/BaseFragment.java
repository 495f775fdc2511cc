/*
 * Gives the app's fragments shared behaviour: view lookup in a subclass-set rootView, a
 * translucent tinted status bar, a registration prompt, an identity-check prompt and a
 * connectivity listener. The listener is registered in onResume and unregistered in onDestroy. On
 * each connectivity broadcast it shows or hides networkBanner, shifts contentLayout and records in
 * the app helper whether the active network is Wi-Fi. Subclasses must assign rootView before
 * calling findView and may assign networkBanner and contentLayout, which the listener skips while
 * they are null.
 */
package com.norvizo.watchfield.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;
import com.norvizo.watchfield.activity.login.BlockRegActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.CustomDialog;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.ToastUtils;

public class BaseFragment extends Fragment {
	/**
	 * Saved in onAttach; it is the Context for both dialogs and for opening the registration
	 * screen.
	 */
	private Context context;
	protected View rootView;
	protected LinearLayout networkBanner;
	//这个是监听网络需要用到的变量
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	protected RelativeLayout contentLayout;
	protected CustomDialog identityDialog;
	protected MessageDialog progressDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Unchecked cast to the caller's expected view type; rootView must already be set, and a wrong
	 * type fails with ClassCastException at the caller's assignment.
	 */
	public <T extends View> T findView(int id) {
		return (T) rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Empty hooks for subclasses; nothing in this class calls them.
	 */
	protected void onLoadData() {

	}

	protected void onReloadData() {

	}

	@SuppressLint("InlinedApi")
	protected void setStatusBarTransparent() {
		// The translucent flag needs KitKat or later; the tint helper below runs on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getActivity().getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= flagTranslucentStatus;
			window.setAttributes(winParams);
		}

		StatusBarHelper statusBarHelper = new StatusBarHelper(getActivity());
		statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(getContext(), R.color.themeDark));
		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setStatusBarTintResource(0);
	}

	protected void showNeedRegisterDialog() {
		// A prompt still showing is dismissed first, so only one registration prompt is on screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = new MessageDialog(context, R.style.popDialog,
				getActivity().getString(R.string.tip_need_register),
				getActivity().getString(R.string.to_register));
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setLeftButton(0, getString(R.string.now_reg), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the registration screen through the attached Context, then closes the
				// prompt.
				Intent intent = new Intent(context, BlockRegActivity.class);
				context.startActivity(intent);
				progressDialog.dismiss();
			}
		});

		progressDialog.setRightButton(0, getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
			}
		});
	}

	protected void showIdentityDialog() {
		// As with the registration prompt, a visible identity dialog is dismissed before a new one
		// is built.
		if (identityDialog != null && identityDialog.isShowing()) {
			identityDialog.dismiss();
			identityDialog = null;
		}

		identityDialog = new CustomDialog(context, R.style.transparentDialog,R.layout.dialog_layout_identity);
		identityDialog.show();
		identityDialog.setCanceledOnTouchOutside(false);
		((Button) identityDialog.findViewById(R.id.identityDialogOkButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, CheckIdentityActivity.class));
				identityDialog.dismiss();
			}
		});

		((ImageView) identityDialog.findViewById(R.id.identityDialogCancelButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				identityDialog.dismiss();
			}
		});
	}

	// 监听网络变化的代码
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only connectivity-change broadcasts are handled, matching the filter set up in
			// onResume.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				//检查网络连接状况  
				connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();

				if (networkInfo != null && networkInfo.isAvailable()) {

					// The Wi-Fi flag is reset here and set true again only for a Wi-Fi network, so
					// Ethernet and mobile networks leave it false.
					App.getInstance().getHelper().setWifiConnected(false);
					// 网络可用时调整内容布局的上边距并隐藏无网络提示
					if (contentLayout != null) {
						// -1 is MATCH_PARENT for both sides; the connected state pulls the content
						// up by 50 pixels and the disconnected state by 10.
						FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-1, -1);
						p.topMargin = -50;
						contentLayout.setLayoutParams(p);
					}
					if (networkBanner != null) {
						networkBanner.setVisibility(View.GONE);
					}

					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						App.getInstance().getHelper().setWifiConnected(true);
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					}
				} else {
					// 网络不可用时调整内容布局的上边距
					if (contentLayout != null) {
						FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-1, -1);
						p.topMargin = -10;
						contentLayout.setLayoutParams(p);
					}
					// 把提示也显示了
					App.getInstance().getHelper().setWifiConnected(false);
					if (networkBanner != null) {
						networkBanner.setVisibility(View.VISIBLE);
						networkBanner.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// Tapping the banner opens the system wireless settings; any
									// exception from starting that screen is printed and ignored.
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the activity, so the unregister call in onDestroy must go through the same
		// activity.
		getActivity().registerReceiver(networkReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 解绑注册的广播
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (networkReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; any exception here is logged instead of ending teardown.
				getActivity().unregisterReceiver(networkReceiver);
			} catch (Exception e) {
				LogUtils.logError("BaseFragment", e.getMessage());
			}
		}

		// Open dialogs are closed so they do not outlive the fragment.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (identityDialog != null) {
			identityDialog.dismiss();
		}
	}

	/**
	 * Shows msg2 when it is not blank, otherwise the open-network prompt, using the given
	 * fragment's activity and strings.
	 */
	public void showErrorToast(BaseFragment baseFragment, String msg1, String msg2, boolean b) {
		if (!FormatUtil.isBlank(msg2)) {
			ToastUtils.showShort(baseFragment.getActivity(), msg2);
		} else {
			ToastUtils.showShort(baseFragment.getActivity(), baseFragment.getString(R.string.please_open_network));
		}
	}
}
