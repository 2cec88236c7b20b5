/*
 * Wraps KeyboardView with show and hide helpers that either switch visibility at once or slide the
 * view in and out with animation resources. It also builds the Keyboard shown from an XML layout
 * picked by a FlintBaseActivity.FlintKeyboard value. The context kept from the constructor is used
 * both to load animations and to build keyboards.
 */
package com.solnefen.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solnefen.util.FlintBaseActivity;
import com.solnefen.views.R;

public class CustomKeyboardView extends KeyboardView {
	private Keyboard keyboard;
	/**
	 * Kept from the constructor; loadAnimation and new Keyboard both need it.
	 */
	private Context context;
	
	public CustomKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	public void show(){
		this.setVisibility(VISIBLE);
	}
	
	public void hide(){
		this.setVisibility(GONE);
	}

	/**
	 * Acts only when not visible. Visibility becomes VISIBLE when the animation is set, so the view
	 * is drawn and the animation runs.
	 */
	public void showWithAnimation(){
		if(this.getVisibility() != VISIBLE){
			this.setVisibility(VISIBLE);
			Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.keyboard_up);
			slideUp.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is already VISIBLE from the start of the method, so this only
					// repeats that state when the slide ends.
					CustomKeyboardView.this.setVisibility(VISIBLE);
				}
			});
			this.setAnimation(slideUp);
		}
	}	
	
	/**
	 * Works like showWithAnimation, using the keyboard_up_direct_diposit animation resource
	 * instead of keyboard_up.
	 */
	public void showWithAnimationDirectDiposit(){
		if(this.getVisibility() != VISIBLE){
			this.setVisibility(VISIBLE);
			Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.keyboard_up_direct_diposit);
			slideUp.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					CustomKeyboardView.this.setVisibility(VISIBLE);
				}
			});
			this.setAnimation(slideUp);
		}
	}	

	public void hideWithAnimation(){
		// The view stays VISIBLE while the slide-down plays; the listener sets GONE only at the
		// end, so the animation can be seen.
		if(this.getVisibility() == VISIBLE){
			Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.keyboard_down);
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					CustomKeyboardView.this.setVisibility(GONE);
				}
			});
			this.setAnimation(slideDown);
		}
	}

	public void setCustomKeyBoard(FlintBaseActivity.FlintKeyboard keyboardType){
        // Builds a new Keyboard on every call and replaces the one shown.
        keyboard = new Keyboard(context, getKeyboardLayout(keyboardType));
        setKeyboard(keyboard);
	}
	
	private int getKeyboardLayout(FlintBaseActivity.FlintKeyboard keyboardType){
        int keyboardLayout = 0;
        // A null keyboardType throws NullPointerException at this switch.
        switch (keyboardType) {
	        case NUMERIC:
	        keyboardLayout = R.xml.keyboard_numeric;
	        break;
	        case NUMERIC_WITH_DOT:
	        keyboardLayout = R.xml.keyboard_numeric_with_dot;
	        break;
	        case QWERTY_DONE:
	        keyboardLayout = R.xml.keyboard_qwerty_done;
	        break;
	        case QWERTY_DONE_SYMBOL1:
	        keyboardLayout = R.xml.keyboard_qwerty_symbol1;
	        break;
	        case QWERTY_DONE_SYMBOL2:
	        keyboardLayout = R.xml.keyboard_qwerty_symbol2;
	        break;
	        // Any FlintKeyboard value not listed above leaves the layout id at 0.
	        default:
	        break;
        }
        return keyboardLayout;
	}
	

}
