/*
 * Builds a page container with a title bar pinned to the top and the given page layout filling the
 * space below it. The title bar's height is scaled from the screen height. After both views are
 * added, the constructor looks up the title bar's controls into public fields so activities can
 * wire them directly. setButtonTypeAndInfo picks each side button's look from its label, and
 * setTitle sets the centre text.
 */
package com.briroro.waiqintong.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;

public class BaseLayout extends RelativeLayout {

	/**
	 * Title bar height on a reference screen of BASEHEIGHT pixels; the real height keeps the same
	 * ratio.
	 */
	private static final double BASELAYOUTHEIGHT = 60;

	private static final double BASEHEIGHT = 800;

	public RadioGroup checkTitile;

	public Button leftButton;

	public Button rightButton;

	public LinearLayout lyButtonGroup;

	// 关于我的
	public Button aboutMeButton;

	// 评论
	public Button reviewButton;

	// 消息
	public Button letterButton;

	public TextView tvInfo;

	public RelativeLayout progressButton;

	public BaseLayout(Context context, int layoutId, int screenHeigth) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so only the LayoutParams given to addView below decide its
		// size and position.
		View titilebar = inflater.inflate(R.layout.titlebar, null);

		// Dividing by a double keeps the fraction until the cast: a 1280 px screen gives 1280 /
		// 800 * 60 = 96 px, and a 480 px screen gives 36 px.
		double layoutHeigth = (screenHeigth / BASEHEIGHT) * BASELAYOUTHEIGHT;
		LayoutParams titileLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, (int) layoutHeigth);
		titileLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(titilebar, titileLayoutParams);

		View child = inflater.inflate(layoutId, null);
		LayoutParams childLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The page body is anchored below the view with id lyTitleBar from the title bar layout,
		// so the two do not overlap.
		childLayoutParams.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);
		addView(child, childLayoutParams);

		// findViewById searches this whole tree, so these lookups work only because both inflated
		// views were added above. An id missing from the layouts leaves its field null.
		checkTitile = (RadioGroup) findViewById(R.id.checkTitile);
		leftButton = (Button) findViewById(R.id.titleBack);
		rightButton = (Button) findViewById(R.id.titleSave);

		tvInfo = (TextView) findViewById(R.id.titleText);

		lyButtonGroup = (LinearLayout) findViewById(R.id.titleembededButtons);

		aboutMeButton = (Button) findViewById(R.id.titleat);
		reviewButton = (Button) findViewById(R.id.titlecomment);
		letterButton = (Button) findViewById(R.id.titlemessage);

		progressButton = (RelativeLayout) findViewById(R.id.rlProgressBar);
	}

	/**
	 * A null or empty label hides that button. A label matching a known string, ignoring case,
	 * sets an icon background and leaves the text unset. Any other label gets the generic button
	 * background plus the label as text. The title changes only for non-empty text, so null keeps
	 * the current title.
	 */
	public void setButtonTypeAndInfo(String leftButtonText, String text, String rightButtonText) {
		Resources res = this.getResources();
		if (TextUtils.isEmpty(leftButtonText)) {
			leftButton.setVisibility(View.GONE);
		} else {
			// The left side recognises three labels (edit, back, add), each mapped to its own
			// icon.
			if (leftButtonText.equalsIgnoreCase(res.getString(R.string.main_edit))) {
				Drawable editImage = res.getDrawable(R.drawable.title_new);
				leftButton.setBackgroundDrawable(editImage);
			} else if (leftButtonText.equalsIgnoreCase(res.getString(R.string.imageviewer_back))) {
				Drawable editImage = res.getDrawable(R.drawable.title_back);
				leftButton.setBackgroundDrawable(editImage);
			} else if (leftButtonText.equalsIgnoreCase(res.getString(R.string.main_add))) {
				Drawable refreshImage = res.getDrawable(R.drawable.title_add);
				leftButton.setBackgroundDrawable(refreshImage);
			} else {
				Drawable btnBg = res.getDrawable(R.drawable.title_button);
				leftButton.setBackgroundDrawable(btnBg);
				leftButton.setText(leftButtonText);
			}
		}

		if (!TextUtils.isEmpty(text)) {
			setTitle(text);
		}

		if (TextUtils.isEmpty(rightButtonText)) {
			rightButton.setVisibility(View.GONE);
		} else if (rightButtonText.equalsIgnoreCase(res.getString(R.string.main_home))) {
			Drawable homeImage = res.getDrawable(R.drawable.title_home);
			rightButton.setBackgroundDrawable(homeImage);
		} else if (rightButtonText.equalsIgnoreCase(res.getString(R.string.main_reload))) {
			Drawable refreshImage = res.getDrawable(R.drawable.title_reload);
			rightButton.setBackgroundDrawable(refreshImage);
		} else {
			Drawable btnBg = res.getDrawable(R.drawable.title_button);
			rightButton.setBackgroundDrawable(btnBg);
			rightButton.setText(rightButtonText);
		}
	}

	public void setTitle(String text) {
		// SPANNABLE makes the stored text a Spannable, so callers can style parts of it later.
		tvInfo.setText(text, TextView.BufferType.SPANNABLE);
	}
}
