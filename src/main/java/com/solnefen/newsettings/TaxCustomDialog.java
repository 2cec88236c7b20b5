/*
 * Non-cancelable dialog fragment with a tax rate field and Cancel and Set buttons. onCreateDialog
 * builds the window, binds the host activity as the listener, attaches DecimalTextWatcher and
 * prefills the field from the stored rate. onClick then dismisses the dialog and reports either a
 * cancel or the trimmed, non-empty rate back through onSubmitListener.
 */
package com.solnefen.newsettings;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.DecimalTextWatcher;
import com.solnefen.views.R;

/**
 * This dialog collects a tax rate. The host activity must implement onSubmitListener, or the cast
 * in onCreateDialog throws. preference is read from the host when the caller has not set it.
 */
@TargetApi(11)
public class TaxCustomDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Callbacks to the host: setOnSubmitListener receives the entered rate text, and
     * setOnCancelListner signals a cancel with no value.
     */
    public interface onSubmitListener {
        public void setOnSubmitListener(String taxTxt);
        public void setOnCancelListner();
    }

    Button mButton;
    public EditText mEditText;
    public onSubmitListener mListener;
    public String text="";
    public FlintPreferenceManager preference;
    public Context parentActivityContext;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(getActivity());
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Both the Dialog and the fragment are made non-cancelable, so back presses and outside
        // touches do not close it; only the two buttons do.
        mDialog.setCancelable(false);
        setCancelable(false);
        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mDialog.setContentView(R.layout.dialog_fragment);
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
        Button mButton = (Button) mDialog.findViewById(R.id.tax_dialog_cancel_btn);
        Button mButtonSubmit = (Button) mDialog.findViewById(R.id.tax_dialog_set_btn);
        mListener = (onSubmitListener) getActivity();
        // A dialog restored after a rotation is built with the default constructor.
        if (preference == null) {
            preference = new FlintPreferenceManager(getActivity());
        }
        mButton.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
        TextView taxPercent = (TextView)mDialog.findViewById(R.id.manage_percent_text);

        mEditText = (EditText) mDialog.findViewById(R.id.tax_rate_editText);
        mEditText.addTextChangedListener(new DecimalTextWatcher(mEditText,2,4,taxPercent,preference));

        if(mEditText.hasFocus()) {
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Any non-null stored rate, even an empty one, is copied into the field and makes the
        // percent label visible.
        if(preference.getTaxRate()!=null){
            mEditText .setText(preference.getTaxRate());
            taxPercent.setVisibility(View.VISIBLE);
        }
        return mDialog;
    }


	@Override
		public void onClick(View v) {
            switch(v.getId()){
                // In both branches dismiss runs before the host callback, so the host is notified
                // while the dialog is already closing.
                case R.id.tax_dialog_cancel_btn:
                    TaxCustomDialog.this.dismiss();
                    mListener.setOnCancelListner();
                    break;
    
                case R.id.tax_dialog_set_btn:
                    // The input is trimmed, and blank input leaves the dialog open with no
                    // callback. For example, "  " does nothing, while " 6.5 " submits "6.5".
                    String taxRate = mEditText.getText().toString().trim();
                    		if(!taxRate.isEmpty()){
	                    TaxCustomDialog.this.dismiss();
	                    mListener.setOnSubmitListener(taxRate);
                    		}
                    break;
                    }
            
    	}
    }
