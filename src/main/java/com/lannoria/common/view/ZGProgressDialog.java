/*
 * Shows a loading dialog with a rotating ring, a frame-by-frame dots animation and an optional
 * caption image. The constructor fixes the caption style, and onCreate picks images for the
 * configured skin and loads both animations. onStart and onStop start and stop those animations
 * each time the dialog appears or is hidden. The animation fields filled in onCreate are read in
 * onStart and onStop, so they depend on the dialog lifecycle calling onCreate first.
 */
package com.lannoria.common.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.zgsdk.R;

public class ZGProgressDialog extends ProgressDialog{
	private ImageView iv_loading_circle;
	private ImageView iv_loading_center;
	private ImageView iv_loading_diandian;
	private ImageView iv_progress_text;
	private FrameLayout fy_loading_circle;
	private TextStyle textStyle;
	/**
	 * Selects the caption: a loading-text image, a picture-loading image, or no caption for
	 * CommonLoading.
	 */
	public static enum TextStyle {
		IsLoading,
		PicLoading,
		CommonLoading
	}
	
	public ZGProgressDialog(Context context, TextStyle textStyle) {
		super(context, R.style.CYProgressDialog);
		this.textStyle = textStyle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cy_progress_dialog);
		setCanceledOnTouchOutside(false);
		fy_loading_circle= findViewById(R.id.fy_loading_circle);
		iv_loading_circle = findViewById(R.id.iv_loading_circle);
		iv_loading_center = findViewById(R.id.iv_loading_center);
		iv_loading_diandian = findViewById(R.id.iv_loading_diandian);
		iv_progress_text = findViewById(R.id.iv_progress_text);
		
		// Only skins 0 and 1 are handled; any other value leaves every view as the layout defines
		// it. Skin 1 swaps the ring, center and dots drawables before the caption is chosen, so
		// its dots view stays visible even for CommonLoading.
		int skin = ZGBaseConfigHelper.getInstance().getBaseInfo().getmLoadingSkin();
		switch(skin) {
			case 0: {
				// 皮肤0
				switch (textStyle) {
				case IsLoading:
					iv_progress_text.setImageResource(R.drawable.cy_progress_text_loading);
					break;
				case PicLoading:
					iv_progress_text.setImageResource(R.drawable.cy_progress_text_pic);
					break;
				case CommonLoading:
					// INVISIBLE rather than GONE keeps these views laid out. The dots view still
					// carries the background that is animated in onStart.
					iv_progress_text.setVisibility(View.INVISIBLE);
					iv_loading_diandian.setVisibility(View.INVISIBLE);
					break;
				}
				break;
			}
			case 1: {
				// 皮肤1
				iv_loading_circle.setImageResource(R.drawable.cy_progress_circle_skin1);
				iv_loading_center.setImageResource(R.drawable.cy_progress_center_skin1);
				iv_loading_diandian.setBackgroundResource(R.drawable.cy_progress_round_anim_skin1);
				switch (textStyle) {
				case IsLoading:
					iv_progress_text.setImageResource(R.drawable.cy_progress_text_loading_skin1);
					break;
				case PicLoading:
					iv_progress_text.setImageResource(R.drawable.cy_progress_text_pic_skin1);
					break;
				case CommonLoading:
					iv_progress_text.setVisibility(View.INVISIBLE);
					break;
				}
				break;
			}
		}
		
		// setFillAfter keeps the ring at its last animated state when the animation ends instead
		// of snapping back to the start.
		animation= AnimationUtils.loadAnimation(getContext(), R.anim.cy_progress_circle_anim);
		animation.setFillAfter(true);
		// The dots view's background must be an AnimationDrawable, whether it comes from the
		// layout or from the skin 1 resource, otherwise this cast throws ClassCastException.
		animationDrawable=(AnimationDrawable) iv_loading_diandian.getBackground();
	}

	private Animation animation;
	private AnimationDrawable animationDrawable;

	@Override
	public void onStart() {
		super.onStart();
		// 旋转动画开启
		if (animation != null) {
			iv_loading_circle.startAnimation(animation); 
		}
		animationDrawable.start(); // 点点动画开启
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the ring animation and stopping the dots here pairs with onStart, so each show
		// of the dialog starts both animations afresh.
		iv_loading_circle.clearAnimation();// 清除动画
		animationDrawable.stop(); // 停止点点动画
	}
}
