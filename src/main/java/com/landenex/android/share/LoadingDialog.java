/*
 * Shows one full-screen, transparent, undimmed loading overlay with a spinning view and an
 * optional title. Static show creates the instance and keeps it in a static field, doing nothing
 * while one exists. dismissDialog dismisses it and clears the field so the next show builds a new
 * dialog. The show override displays the window without focus, applies immersive flags, then
 * restores focus so the system bars stay hidden, and starts the spin; hide stops it.
 */
package com.landenex.android.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.landenex.android.share.utils.landenexLog;
import com.landenex.android.share.utils.landenexWindow;

public class LoadingDialog extends Dialog
{
	private final View loadingView;
	private final TextView titleView;
	private final Animation animation;
	/**
	 * Only dismissDialog clears this field. A dialog closed by back or an outside touch keeps
	 * blocking later show calls until dismissDialog runs.
	 */
	private static LoadingDialog loadingDialog;

	public static void dismissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public LoadingDialog(Context context) {
		super(context, context.getResources().getIdentifier("landenex_dialog_style", "style", context.getPackageName()));
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(R.layout.landenex_loading_dialog);
		loadingView = findViewById(R.id.landenex_loading_view);
		titleView = findViewById(R.id.landenex_title);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		// Spins a full turn about the view's center every 1000 ms and restarts forever until
		// clearAnimation.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);

		// Clears the dim so the screen behind the overlay stays at full brightness.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void fullScreenImmersive(View view)
	{
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private void hideTitle() { titleView.setVisibility(View.GONE); }

	public static void show(Context context) {
		// No title and not cancelable.
		LoadingDialog.show(context, "", false);
	}

	/**
	 * title is the name of a string resource, not display text: "loading_text" is looked up as a
	 * string resource by that name. If the lookup fails, it is logged, the dialog stays shown and
	 * the title view keeps its layout visibility.
	 */
	public static void show(Context context, String title, boolean cancelable) {
		if (loadingDialog != null) { return; }

		loadingDialog = new LoadingDialog(context);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
		if (!TextUtils.isEmpty(title)) {
			try {
				int titleResId = context.getResources().getIdentifier(title, "string", context.getPackageName());
				loadingDialog.setTitle(context.getResources().getString(titleResId));
			}
			catch (Exception e) {
				landenexLog.e("get title string failed, " + title);
				landenexLog.e(e);
			}
		} else {
			loadingDialog.hideTitle();
		}
	}

	@Override
	public void hide() {
		super.hide();
		loadingView.clearAnimation();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Makes the view visible again in case hideTitle ran earlier.
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	@Override
	public void show() {
		// show without focus first so the system bars stay hidden
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		fullScreenImmersive(getWindow().getDecorView());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		landenexWindow.hideSystemUI(getWindow());

		// Started on every show because hide clears it.
		loadingView.startAnimation(animation);
	}
}
