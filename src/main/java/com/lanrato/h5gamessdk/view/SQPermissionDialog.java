/*
 * Shows a permission notice dialog from an SDK layout, whose resources are looked up by name at
 * run time. onCreate inflates the layout and sets it as content, and the dialog cannot be
 * cancelled, so the OK button is its only way out. Clicking OK runs the optional dismiss callback,
 * then dismisses the dialog. setTitleVisible and setNoticeMsg do nothing until onCreate has built
 * the views, so calls made before the dialog is created are dropped.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

public class SQPermissionDialog extends BaseDialog implements android.view.View.OnClickListener{//custom sdk layout and res

	public interface DialogDismissCallback {
		void onDismiss();
	}

	private View rootView;
	private DialogDismissCallback dismissCallback;
	private View okView;
	private TextView title;
	private TextView msgView;

	public SQPermissionDialog(Context context) {
		// The theme id is resolved from a name mapped through SDKAppManager rather than from a
		// compile-time resource id.
		super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
	}

	public SQPermissionDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public View getRootView() {
		return rootView;
	}

	public void setDismissCallback(DialogDismissCallback callback) {
		dismissCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// rootView is null until initView runs, so setContentView must follow it.
		setContentView(rootView);
		setCanceledOnTouchOutside(false);
		// Together with the line above, this stops both outside touches and the back key from
		// closing the dialog, leaving only the OK button.
		setCancelable(false);
	}

	public void setTitleVisible(int visible){
		if (title != null){
			title.setVisibility(visible);
		}
	}

	public void setNoticeMsg(String noticeMsg){
		if(msgView != null){
			msgView.setText(noticeMsg);
		}
	}

	private void initView() {
		Context ctx = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
		rootView = LayoutInflater.from(ctx).inflate(ResourceMan.getLayoutId(ctx,
				SDKAppManager.getInstance().getResName("SDK_DIALOG_PERMISSION")), null, false);
		// Views are found by resource name, so the layout must provide text_dialog_msg, btn_ok and
		// text_dialog_title. okView is dereferenced two lines below with no check, so a missing
		// btn_ok fails at that point.
		msgView = (TextView) findView("text_dialog_msg");
		okView = findView("btn_ok");
		title = (TextView)findView("text_dialog_title");
		okView.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}

	private View findView(String res) {
		return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
	}

	@Override
	public void onClick(View v) {
		if (v == okView) {
			pop();
		}
	}

	private void pop() {
		// The callback runs before dismiss, so it sees the dialog while it is still showing.
		if (dismissCallback != null) {
			dismissCallback.onDismiss();
		}
		SQPermissionDialog.this.dismiss();
	}

}
