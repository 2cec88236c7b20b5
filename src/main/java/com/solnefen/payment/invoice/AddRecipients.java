/*
 * The text field is the only store of the list. Contact picks append to it, and save reads it
 * back, strips line breaks and splits on commas to count the entries before finishing with
 * RESULT_OK. The Done button in the custom action bar sends its clicks to save.
 */
package com.solnefen.payment.invoice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solnefen.util.CustomEdittextFontNormal;
import com.solnefen.views.R;

/**
 * Collects comma-separated email addresses, typed or picked from contacts, and returns them with
 * their count to the caller.
 */
public class AddRecipients extends AppCompatActivity {

    /**
     * Scratch copy of the field's text, used while a picked address is appended. It is static, so
     * all instances share it, and onCreate resets it to empty.
     */
    private static String emailids;
    private CustomEdittextFontNormal recipientsList;
    private TextView backButton;
    private TextView doneButton;
    private TextView titleText;

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_resipients);

        recipientsList = (CustomEdittextFontNormal) findViewById(R.id.recipients_list);
        emailids = "";

		ActionBar actionBar = getSupportActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#2C2C2C"));
        actionBar.setBackgroundDrawable(colorDrawable);
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // The inflated custom view replaces the default title, and its title and Done labels are
        // set in code below.
        View mCustomView = inflator.inflate(R.layout.new_client_action_bar, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(mCustomView, layout);

        backButton = (TextView) mCustomView.findViewById(R.id.back);
        doneButton = (TextView) mCustomView.findViewById(R.id.save);
        titleText = (TextView) mCustomView.findViewById(R.id.title_text);

        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(v);
            }
        });

        titleText.setText("Add Recipients");

    }

    public void save(View view){
        String receipientsString = recipientsList.getText().toString();

        String emailIdsArray[] = receipientsString.replace("\n","").split(",");
        int length = TextUtils.isEmpty(receipientsString.replace("\n","")) ? 0 : emailIdsArray.length;

        Intent returnIntent = new Intent();
        returnIntent.putExtra("number_of_recipients", length);
        returnIntent.putExtra("recipients", receipientsString.replace("\n",""));
        // The caller receives RESULT_OK plus the extras number_of_recipients, recipients and result=701.
        returnIntent.putExtra("result", 701);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    public void back(View view){
        finish();
    }

    public void addFromPhoneBook(View view){
        // Opens the contacts picker filtered to email entries with request code 0. Any result that
        // comes back to this activity is handled as a contact pick, whatever its requestCode or
        // resultCode.
        Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        it.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
        startActivityForResult(it, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Any exception in this block is caught and ignored, including the NullPointerException
        // from a null Intent, and the field is then left unchanged.
        try {
            Uri contactData = data.getData();
            ContentResolver cr = this.getContentResolver();

            Cursor cur = managedQuery(contactData, null,
                    null, null, null);
            if(cur.getCount() > 0){
                while (cur.moveToNext()) {

                    // Each row's email column is appended to whatever the field already holds,
                    // joined by "," and a newline. An empty field takes the address alone.
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));

                    if (!TextUtils.isEmpty(id)) {
                        emailids = recipientsList.getText().toString();
                        if(!TextUtils.isEmpty(emailids)){
                            id = emailids + "," + "\n" + id;
                        }
                        recipientsList.setText(id);
                    }
                }
            }
        }
        catch (Exception e) {

        }

    }

}
