/*
 * Modal alert dialog built from the custom_alert_dialog layout: the constructor inflates it and
 * caches the title, message, two buttons, centre image and two divider views, and every setter
 * then fills or restyles one of those cached views. Buttons are wired through setPositiveButton
 * for the right one and setNegativeButton for the left one. Back and outside taps do not close it,
 * so a button listener has to dismiss it.
 */
package com.solnefen.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnefen.views.R;

public class CustomAlertDialog extends Dialog {

	private TextView title, message;
	private Button leftButton, rightButton;
	private LinearLayout alertLayout;
	private ImageView centerImage;
	private View view1,view2;
	private Context context;

	public CustomAlertDialog(Context context, int type, int theme) {
		// The window gets Theme_Translucent, and its background is then set to
		// R.color.transparent.
		super(context, android.R.style.Theme_Translucent);
		
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		// The no-title feature has to be requested before setContentView, because window features
		// cannot change once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_alert_dialog);
		// With both flags off only a dismiss call closes the dialog; the button listeners are
		// plain click listeners and do not dismiss on their own.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		title = (TextView) findViewById(R.id.custom_alert_title);
		message = (TextView) findViewById(R.id.custom_alert_message);
		leftButton = (Button) findViewById(R.id.custom_alert_left_button);
		rightButton = (Button) findViewById(R.id.custom_alert_right_button);
		alertLayout = (LinearLayout) findViewById(R.id.custom_alert_main_layout);
		view1 = findViewById(R.id.view_vertical_id);
		view2 = findViewById(R.id.lineview);
		centerImage = (ImageView) findViewById(R.id.custom_alert_center_image);
		// Kept for the colour and asset lookups in setCommonTextColor and
		// setLeftButtonTextBlackColor.
		this.context = context;
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}
	
	public void setTitleColor(int color){
		title.setTextColor(color);
		
	}
	
	public void setTitleVisibility(int visibility){
		title.setVisibility(visibility);
	}
	
	/**
	 * Loads the font asset again on each call, then applies it and the custom_alert colour to both
	 * buttons and the message, and that colour to both dividers.
	 */
	public void setCommonTextColor(){
        Typeface font22 = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular_1.ttf");
        leftButton.setTextColor(context.getResources().getColor(R.color.custom_alert));
        rightButton.setTextColor(context.getResources().getColor(R.color.custom_alert));
        message.setTextColor(context.getResources().getColor(R.color.custom_alert));
        view1.setBackgroundColor(context.getResources().getColor(R.color.custom_alert));
        view2.setBackgroundColor(context.getResources().getColor(R.color.custom_alert));
		leftButton.setTypeface(font22);
		rightButton.setTypeface(font22);
		message.setTypeface(font22);
        
	}
	
	public void setMessageVisibility(int visibility) {//GONE INVISIBLE VISIBLE
		message.setVisibility(visibility);
	}
	
	public void setRightButtonVisibility(int visibility){
		rightButton.setVisibility(visibility);
	}
	
	public void setLeftButtonVisibility(int visibility){
		leftButton.setVisibility(visibility);
	}
	
	public void setMessageTypeface(Typeface typeface) {
		message.setTypeface(typeface);
	}
	
	public void setCentreImageVisibility(int visibility) {//GONE INVISIBLE VISIBLE
		centerImage.setVisibility(visibility);
	}
	
	public void setCentreImage(int image){
		centerImage.setBackgroundResource(image);
	}
	
	public void setMessageWidth(){
		// Needs the layout to have a background drawable; e.g. a minimum width of 300 px gives a
		// 280 px message.
		message.setWidth(alertLayout.getBackground().getMinimumWidth()-20);
	}
	
	public void setAlertLayoutGravity(){
		alertLayout.setGravity(Gravity.CENTER);
	}
	
	public void setLeftButtonBackground(int image){
		leftButton.setBackgroundResource(image);
	}
	
	public void setLeftButtonTextBlackColor(){
        leftButton.setTextColor(context.getResources().getColor(R.color.black));
	}
	

	public void setPositiveButton(String caption,
			android.view.View.OnClickListener positiveDilogListener) {
		rightButton.setOnClickListener(positiveDilogListener);
		rightButton.setText(caption);
		// Shows the button whatever an earlier setRightButtonVisibility set, so hiding it again
		// needs a later visibility call.
		rightButton.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String caption,
			android.view.View.OnClickListener negetiveDilogListener) {
		leftButton.setOnClickListener(negetiveDilogListener);
		leftButton.setText(caption);
		// Like setPositiveButton, this overrides any earlier setLeftButtonVisibility.
		leftButton.setVisibility(View.VISIBLE);
	}
}
