/*
 * Shows a scanned card number so the user can confirm it, grades it with a Luhn check, the card
 * type and the scan confidence, and lets the user correct it one digit at a time. The user can
 * then go on to signature, rescan, or type the card in by hand. populateData loads the stored
 * ChargeTransaction and splits the number across part buttons, which edits copy into up to six
 * single-digit boxes fed by an on-screen keypad. Closing an edit writes the part back to its
 * button, and verifyEditedNumber rebuilds cardNumber, counts the digits changed from the scan and
 * grades the number again. Each exit writes the card fields back to the transaction and saves it.
 */
package com.solnefen.payment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Luhn;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.ChargeTransaction;

/**
 * The screen's state lives in the fields below and in the views; the part buttons' texts are what
 * verifyEditedNumber joins back into cardNumber, so button text and cardNumber must be kept in
 * step.
 */
@SuppressLint("NewApi")
public class NewEditScannedCard extends FlintBaseActivity {
    /**
     * Loaded from storage in populateData; validateCardNumber sets its card type for a passing
     * number, and onRightClick, onTypeClick and onReScanClick write card fields into it and save
     * it back.
     */
    private ChargeTransaction transactionData;
    /**
     * The box that currently has focus, set by the focus listeners; addText appends keypad
     * characters to it, and it stays null until the first box gains focus.
     */
    private EditText edit;
    /**
     * Replaced in populateData before first use, and rebuilt from the part buttons by
     * verifyEditedNumber after each edit.
     */
    private String cardNumber = "1234567812345678";                    /*scanned number + updated number if user has updated number*/
    /**
     * Scan confidence from the transaction; validateCardNumber picks its message tier by it: 0, up
     * to 33, 34 to 50, above 50. It keeps its starting value only when populateData takes the
     * processing-error path.
     */
    private int creditCardConfidenceLevel = 1;
    /**
     * View id of the part button being edited, or 0 when none; tapping the same button again
     * toggles it back to 0, and every commit resets it to 0.
     */
    private int currentlySelectedVerificationButton;
    /**
     * False while the boxes are cleared programmatically, so updateCurrentlySelectedText and the
     * commit checks in the watchers ignore those changes; setButtonTextInTexts sets it true once
     * the boxes are primed.
     */
    private boolean invokeTextWatcher;
    /**
     * Working copy of the selected part's digits; typed digits replace characters in it by
     * position, and it is written to the button only when the edit is committed or another part is
     * chosen.
     */
    private String currentSelectedButtonValue;
    /**
     * Last label given to the Next/Rescan button; onRightClick branches on this string, so each
     * place that changes the label also refreshes it.
     */
    private String rightButtonText;
    private String ccCardNumberScanned;                                /*Scanned number*/
    private int cardNumberChanged;                                    /*number of digits changed : Current and scanned*/
    /**
     * True only when the latest validation found a valid number with more than nine digits
     * changed; onRightClick then forwards the entry as a new card rather than a corrected scan.
     */
    private boolean validChangedCardNumber;
    /**
     * Selects the 15-digit layout: three parts of 4, 6 and 5 digits, the fourth button hidden, and
     * digit boxes 5 and 6 available.
     */
    private boolean isAmex = false;

    @Override
    protected void onFlintCreate(Bundle savedInstanceState) {
        // The layout must be inflated before populateData looks up views; populateData also sets
        // isAmex and the button texts that later edits read back.
        setContentView(R.layout.card_verification_screen);
        getActionBar(true, false, " Verification", 4, 4, 4, 0);
        initializeUIElements();
        populateData();
        // The focus listeners record each box in edit and empty it on focus; the keypad and the
        // watchers both depend on that.
        setonFocusChangeListener();
        // FLAG_SECURE keeps the window, which shows the card number, out of screenshots and
        // non-secure displays; staging builds skip it.
        if (!FlintApplication.isStagingBuild()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The Mixpanel instance is set up with the application context before the screen-viewed
        // event is sent.
        AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
        AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.mixpanel_cardverification_screen));
    }

    /*******
     * initialize the UI elements in the layout
     ***********/
    private void initializeUIElements() {
        // Six single-digit boxes cover the longest part, the six middle digits of a 15-digit card;
        // boxes 5 and 6 are shown only for parts that long.
        EditText verificationEdittext1 = (EditText) findViewById(R.id.edittext1);
        EditText verificationEdittext2 = (EditText) findViewById(R.id.edittext2);
        EditText verificationEdittext3 = (EditText) findViewById(R.id.edittext3);
        EditText verificationEdittext4 = (EditText) findViewById(R.id.edittext4);
        EditText verificationEdittext5 = (EditText) findViewById(R.id.edittext5);
        EditText verificationEdittext6 = (EditText) findViewById(R.id.edittext6);

        // Each watcher knows its box's position in the part, 0 to 5, and which box follows it.
        verificationEdittext1.addTextChangedListener(edittextWatcher1);
        verificationEdittext2.addTextChangedListener(edittextWatcher2);
        verificationEdittext3.addTextChangedListener(edittextWatcher3);
        verificationEdittext4.addTextChangedListener(edittextWatcher4);
        verificationEdittext5.addTextChangedListener(edittextWatcher5);
        verificationEdittext6.addTextChangedListener(edittextWatcher6);

        // The down arrow closes the editor, committing any digits typed so far.
        ImageView downArrowImage = (ImageView) findViewById(R.id.down_arrowImg);
        downArrowImage.setOnClickListener(onDownImgClick);
    }

    /*******
     * Set focus change listener to Edittexts view.(i.e For each edittext change the text color of its digit view)
     ***********/
    private void setonFocusChangeListener() {
        final EditText verificationEdittext1 = (EditText) findViewById(R.id.edittext1);
        final EditText verificationEdittext2 = (EditText) findViewById(R.id.edittext2);
        final EditText verificationEdittext3 = (EditText) findViewById(R.id.edittext3);
        final EditText verificationEdittext4 = (EditText) findViewById(R.id.edittext4);
        final EditText verificationEditText5 = (EditText) findViewById(R.id.edittext5);
        final EditText verificationEditText6 = (EditText) findViewById(R.id.edittext6);

        // On gaining focus the box becomes the keypad target and is emptied, so the next key press
        // leaves exactly one character; emptying also fires its watcher with length 0, which the
        // watcher ignores.
        verificationEdittext1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The label above the box holds the digit itself; it is highlighted only while its
                // box has focus.
                TextView verificationText1 = (TextView) findViewById(R.id.textView1);
                if (hasFocus) {
                    edit = verificationEdittext1;
                    verificationText1.setTextColor(getResources().getColor(R.color.blue_next));
                    verificationEdittext1.setText("");  //clear the text so that we can use the textwatcher
                    // The dot key is blanked and disabled, so while editing only digits and delete
                    // reach the boxes.
                    setDotEnabilityInKeyboard(false);
                } else {
                    verificationText1.setTextColor(getResources().getColor(R.color.light_dark));
                }
            }
        });

        // Same handling for the second box, position 1 of the part.
        verificationEdittext2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView verification_text2 = (TextView) findViewById(R.id.textView2);
                if (hasFocus) {
                    edit = verificationEdittext2;
                    verification_text2.setTextColor(getResources().getColor(R.color.blue_next));
                    verificationEdittext2.setText("");  //clear the text so that we can use the textwatcher
                    setDotEnabilityInKeyboard(false);
                } else {
                    verification_text2.setTextColor(getResources().getColor(R.color.light_dark));
                }
            }
        });

        // Same handling for the third box, position 2 of the part.
        verificationEdittext3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView verification_text3 = (TextView) findViewById(R.id.textView3);
                if (hasFocus) {
                    edit = verificationEdittext3;
                    verification_text3.setTextColor(getResources().getColor(R.color.blue_next));
                    verificationEdittext3.setText("");  //clear the text so that we can use the textwatcher
                    setDotEnabilityInKeyboard(false);
                } else {
                    verification_text3.setTextColor(getResources().getColor(R.color.light_dark));
                }
            }
        });

        // Same handling for the fourth box, position 3 of the part.
        verificationEdittext4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView verification_text4 = (TextView) findViewById(R.id.textView4);
                if (hasFocus) {
                    edit = verificationEdittext4;
                    verification_text4.setTextColor(getResources().getColor(R.color.blue_next));
                    verificationEdittext4.setText("");  //clear the text so that we can use the textwatcher
                    setDotEnabilityInKeyboard(false);
                } else {
                    verification_text4.setTextColor(getResources().getColor(R.color.light_dark));
                }
            }
        });

        // Same handling for the fifth box, used only for 5- and 6-digit parts.
        verificationEditText5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView verification_text5 = (TextView) findViewById(R.id.textView5);
                if (hasFocus) {
                    edit = verificationEditText5;
                    verification_text5.setTextColor(getResources().getColor(R.color.blue_next));
                    verificationEditText5.setText("");  //clear the text so that we can use the textwatcher
                    setDotEnabilityInKeyboard(false);
                } else {
                    verification_text5.setTextColor(getResources().getColor(R.color.light_dark));
                }
            }
        });

        // Same handling for the sixth box, used only for the 6-digit middle part of a 15-digit
        // card.
        verificationEditText6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView verification_text6 = (TextView) findViewById(R.id.textView6);
                if (hasFocus) {
                    edit = verificationEditText6;
                    verification_text6.setTextColor(getResources().getColor(R.color.blue_next));
                    verificationEditText6.setText("");  //clear the text so that we can use the textwatcher
                    setDotEnabilityInKeyboard(false);
                } else {
                    verification_text6.setTextColor(getResources().getColor(R.color.light_dark));
                }
            }
        });
    }

    /******
     * Function Name: onBackPressed
     * Description: Custom navigation of back button pressed
     * Parameters:
     * Called from:
     ************/
    @Override
    public void onBackPressed() {
        // Back does not leave directly; the user must confirm cancelling the transaction first.
        showCanceltransactionDialog();
    }

    /******
     * Function Name: setCardTypeImage
     * Description: Set the scanned card image stored in the database
     * Parameters:
     * Called from: populateData
     ************/
    private void setCardTypeImage() {
        // Image bytes come from the database; when they are null or any exception is thrown, the
        // card image view keeps what the layout gave it.
        byte[] newImage;
        DBAdapter dbAdapter = DBAdapter.getInstance();
        try {
            newImage = dbAdapter.getImage(this);

            if (newImage != null) {
                ImageView imageView = (ImageView) findViewById(R.id.card_img);
                // If the bytes cannot be decoded, BitmapFactory returns null and the image view is
                // cleared.
                Bitmap bitmap = BitmapFactory.decodeByteArray(newImage, 0, newImage.length);
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /******
     * Function Name: populateData
     * Description: get the ChargeTransaction object and populate the data
     * Parameters:
     * Called from: onFlintCreate
     ************/
    private void populateData() {
        // The fresh instance only serves to call getObject, whose result replaces it.
        transactionData = new ChargeTransaction();
        transactionData = transactionData.getObject(getApplicationContext());

        // Start in the verification layout; the processing-error branch below swaps in the
        // failed-scan layouts.
        RelativeLayout relatveLayout = (RelativeLayout) findViewById(R.id.relatveLayout);
        relatveLayout.setVisibility(View.VISIBLE);
        LinearLayout cardScanFailedLayout = (LinearLayout) findViewById(R.id.card_scan_failedLay);
        cardScanFailedLayout.setVisibility(View.GONE);
        LinearLayout failedScanBtnLayout = (LinearLayout) findViewById(R.id.failed_scan_lay);
        failedScanBtnLayout.setVisibility(View.GONE);

        FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
        // A stored processing error skips grading entirely and shows the rescan state.
        if (!fm.getCreditCardDataProcessErrorStatus()) {
            // Missing or empty confidence counts as 0, which validateCardNumber turns into a
            // forced Rescan; for example a stored "45" gives 45, the 34 to 50 tier.
            if (!(transactionData.getcardNumberScanConfidence() == null || transactionData.getcardNumberScanConfidence().equalsIgnoreCase(""))) {
                creditCardConfidenceLevel = Integer.parseInt(transactionData.getcardNumberScanConfidence());    //getting the credit card confidence level
            } else {
                creditCardConfidenceLevel = 0;
            }

            // The working number and the scanned reference both start from the stored number, and
            // later change counts are measured against ccCardNumberScanned; with no stored number
            // the all-zero placeholder is used and ccCardNumberScanned stays null.
            if (!(transactionData.getCardNumber() == null)) {
                cardNumber = transactionData.getCardNumber();
                ccCardNumberScanned = transactionData.getCardNumber();
                AndroidMixpanel.getInstance().setConfidenceCode(Integer.toString(creditCardConfidenceLevel));
            } else {
                cardNumber = "0000000000000000";
                AndroidMixpanel.getInstance().setConfidenceCode("Invalid");
            }
            // Only the last four digits reach the log.
            FlintLog.d("flintStaging", "cardNumber===" + maskCardNumber(cardNumber));
            FlintLog.d("flintStaging", "creditCardConfidenceLevel=" + creditCardConfidenceLevel);

            // No edit has happened yet, so the major-change flag starts cleared.
            validChangedCardNumber = false;
            setCardTypeImage();

            // setCardType must run before divideCardNumberInParts, which splits the number by
            // isAmex.
            if (!(cardNumber == null) && !cardNumber.equals("")) {
                setCardType(cardNumber);
            }
            // Buttons are filled first because validateCardNumber and later edits work from them
            // and from cardNumber together.
            divideCardNumberInParts();
            validateCardNumber();

        } else {
            // Shows the Rescan state without reading the number; rightButtonText is refreshed so
            // onRightClick takes the rescan path.
            ImageView cardImgtype = (ImageView) findViewById(R.id.cardImgtype);
            ImageView tickMarkImg = (ImageView) findViewById(R.id.tickmark_img);
            TextView verifyText = (TextView) findViewById(R.id.verify_text);
            TextView cardverficationMsg = (TextView) findViewById(R.id.text1);
            LinearLayout editBtnLayout = (LinearLayout) findViewById(R.id.editBtnLay);
            editBtnLayout.setVisibility(View.VISIBLE);

            Button nextBtn = (Button) findViewById(R.id.varification_nxtBtn);

            cardImgtype.setVisibility(View.GONE);
            verifyText.setText("Invalid");
            AndroidMixpanel.getInstance().setConfidenceCode("Scan Failure");
            tickMarkImg.setBackgroundResource(R.drawable.cross);
            cardverficationMsg.setText(Html.fromHtml(getResources().getString(R.string.card_verification_rescan_text1)));
            nextBtn.setText("Rescan");
            rightButtonText = nextBtn.getText().toString();

            relatveLayout.setVisibility(View.GONE);
            cardScanFailedLayout.setVisibility(View.VISIBLE);
            failedScanBtnLayout.setVisibility(View.VISIBLE);
        }
    }

    /******
     * Function Name: validateCardNumber
     * Description: validate Card Number and update UI acording to result
     * Parameters:
     * Called from: populateData,verifyEditedNumber
     ************/
    private boolean validateCardNumber() {
        // Grades cardNumber in two steps: the Luhn check and type lookup decide isValid and the
        // logo, then the confidence tier picks the badge, message and button. The result is true
        // only for a Luhn-valid number of one of the four listed types.
        boolean isValid;

        //get layout element of veification screen
        ImageView cardImgtype = (ImageView) findViewById(R.id.cardImgtype);

        ImageView tickMarkImg = (ImageView) findViewById(R.id.tickmark_img);
        TextView verifyText = (TextView) findViewById(R.id.verify_text);
        TextView cardverficationMsg = (TextView) findViewById(R.id.text1);

        LinearLayout editBtnLayout = (LinearLayout) findViewById(R.id.editBtnLay);
        // The edit buttons are shown by default and hidden again only for the all-zero placeholder
        // below.
        editBtnLayout.setVisibility(View.VISIBLE);

        Button nextBtn = (Button) findViewById(R.id.varification_nxtBtn);
        // The logo starts hidden; each branch below makes it visible again, with a logo or a
        // transparent image.
        cardImgtype.setVisibility(View.GONE);


        // A valid number stores its short type code on the transaction, e.g. a Luhn-valid Visa
        // number sets "Visa" and shows the Visa logo.
        if (Luhn.luhnValidate(cardNumber)) {
            Luhn.CardType cardType = Luhn.getCardType(cardNumber);
            if (cardType == Luhn.CardType.MASTERCARD) {
                cardImgtype.setVisibility(View.VISIBLE);
                cardImgtype.setImageResource(R.drawable.mastercard);
                if (transactionData != null) {
                    transactionData.setCardType("MC");
                }
                isValid = true;
            } else if (cardType == Luhn.CardType.VISA) {
                cardImgtype.setVisibility(View.VISIBLE);
                cardImgtype.setImageResource(R.drawable.visa_logo1);
                if (transactionData != null) {
                    transactionData.setCardType("Visa");
                }
                isValid = true;
            } else if (cardType == Luhn.CardType.AMEX) {
                cardImgtype.setVisibility(View.VISIBLE);
                cardImgtype.setImageResource(R.drawable.ic_american_exp);
                if (transactionData != null) {
                    transactionData.setCardType("Amex");
                }
                isValid = true;
            } else if (cardType == Luhn.CardType.DISCOVERCARD) {
                cardImgtype.setVisibility(View.VISIBLE);
                cardImgtype.setImageResource(R.drawable.ic_discover);
                if (transactionData != null) {
                    transactionData.setCardType("Discover");
                }
                isValid = true;
            } else {
                // A Luhn-valid number of another type is still invalid, and the transaction keeps
                // whatever card type it had.
                FlintLog.d("flintStaging", "unknown card");
                cardImgtype.setVisibility(View.VISIBLE);
                cardImgtype.setImageResource(android.R.color.transparent);
                isValid = false;
            }
        } else {
            // A number failing the mod 10 check shows no logo and counts as invalid whatever the
            // confidence.
            cardImgtype.setVisibility(View.VISIBLE);
            FlintLog.d("not passed the mod 10");
            cardImgtype.setImageResource(android.R.color.transparent);
            isValid = false;
        }

        // Confidence tiers: 0 forces Rescan; up to 33 shows Next disabled for a valid number; 34
        // to 50 shows Next enabled; above 50 shows Valid. For example confidence 40 with a valid
        // number gives Please Verify and an enabled Next.
        if (!cardNumber.equalsIgnoreCase("0000000000000000")) {
            // Update the text on the UI according to the confidence level
            if (creditCardConfidenceLevel == 0) {
                // At zero confidence the button is Rescan even for a valid number; only the
                // message differs.
                cardImgtype.setBackgroundResource(android.R.color.transparent);

                tickMarkImg.setBackgroundResource(R.drawable.cross);
                verifyText.setText("Invalid");
                nextBtn.setText("Rescan");
                rightButtonText = nextBtn.getText().toString();
                nextBtn.setEnabled(true);
                if (isValid) {
                    cardverficationMsg.setText(getResources().getString(R.string.card_verification_rescan_text));

                } else {
                    cardverficationMsg.setText(Html.fromHtml(getResources().getString(R.string.card_verification_rescan_text1)));
                }
            } else if (creditCardConfidenceLevel <= 33) {
                cardImgtype.setBackgroundResource(android.R.color.transparent);
                if (isValid) {
                    tickMarkImg.setBackgroundResource(R.drawable.tickmark);
                    verifyText.setText("Please Verify");
                    cardverficationMsg.setText(Html.fromHtml(getResources().getString(R.string.verification_scs_text1)));
                    nextBtn.setText("Next");
                    // A valid number here gets an enabled Next only through the changed-digits
                    // rule at the end of this method.
                    nextBtn.setEnabled(false);
                    rightButtonText = nextBtn.getText().toString();
                } else {
                    verifyText.setText("Invalid");
                    tickMarkImg.setBackgroundResource(R.drawable.cross);
                    cardverficationMsg.setText(Html.fromHtml(getResources().getString(R.string.card_verification_rescan_text1)));
                    nextBtn.setText("Rescan");
                    nextBtn.setEnabled(true);
                    rightButtonText = nextBtn.getText().toString();
                }

            } else if (creditCardConfidenceLevel > 33 && creditCardConfidenceLevel <= 50) {
                // Next is enabled here for both outcomes; an invalid number relabels it Rescan.
                cardImgtype.setBackgroundResource(android.R.color.transparent);
                nextBtn.setEnabled(true);

                if (isValid) {
                    tickMarkImg.setBackgroundResource(R.drawable.tickmark);
                    verifyText.setText("Please Verify");
                    cardverficationMsg.setText(Html.fromHtml(getResources().getString(R.string.card_varify_text)));
                    nextBtn.setText("Next");
                    rightButtonText = nextBtn.getText().toString();
                } else {
                    verifyText.setText("Invalid");
                    tickMarkImg.setBackgroundResource(R.drawable.cross);
                    cardverficationMsg.setText(Html.fromHtml(getResources().getString(R.string.card_verification_rescan_text1)));
                    nextBtn.setText("Rescan");
                    rightButtonText = nextBtn.getText().toString();
                }
            } else if (creditCardConfidenceLevel > 50) {
                // The success message is set before the validity check and replaced when the
                // number is invalid.
                cardverficationMsg.setText(Html.fromHtml(getResources().getString(R.string.verification_scs_text)));

                nextBtn.setEnabled(true);

                if (isValid) {
                    verifyText.setText("Valid");
                    tickMarkImg.setBackgroundResource(R.drawable.tickmark_active);
                    nextBtn.setText("Next");
                    rightButtonText = nextBtn.getText().toString();
                } else {
                    verifyText.setText("Invalid");
                    tickMarkImg.setBackgroundResource(R.drawable.cross);

                    cardverficationMsg.setText(Html.fromHtml(getResources().getString(R.string.card_verification_rescan_text1)));
                    nextBtn.setText("Rescan");
                    rightButtonText = nextBtn.getText().toString();
                }

            }
        } else { //if number is 0000000000000000
            // The all-zero placeholder hides the edit buttons, so the only way on is Rescan.
            editBtnLayout.setVisibility(View.GONE);
            tickMarkImg.setImageResource(R.drawable.cross);
            verifyText.setText("Invalid");
            nextBtn.setText("Rescan");
            nextBtn.setEnabled(true);
            rightButtonText = nextBtn.getText().toString();
            cardverficationMsg.setText(Html.fromHtml(getResources().getString(R.string.verification_number_failed_rescan_text)));
        }


        //if card number is valid and more than 9 digits were changed
        validChangedCardNumber = false;
        // Example: the user retypes 10 of 16 scanned digits into a Luhn-valid Visa number;
        // cardNumberChanged is 10, so the screen shows Valid with Next enabled whatever the
        // confidence tier.
        if (isValid && cardNumberChanged > 9) {
            verifyText.setText("Valid");
            tickMarkImg.setBackgroundResource(R.drawable.tickmark_active);
            nextBtn.setText("Next");
            nextBtn.setEnabled(true);
            // Each validation resets this flag first, so it follows the current change count.
            // While set, onRightClick saves the card as a major change.
            validChangedCardNumber = true;
            cardverficationMsg.setText(getResources().getString(R.string.maximum_card_changelimit_crossed));
            rightButtonText = nextBtn.getText().toString();
        }

        // Callers shown do not use the result; the view updates and transactionData are the real
        // output.
        return isValid;
    }

    /******
     * Function Name: setCardType
     * Description: set CardType
     * Parameters:
     * Called from: populateData,
     ************/
    private void setCardType(String CardNo) {
        // Marks a 15-digit card only when it has 15 digits and starts 34 or 37; a 15-digit number
        // starting 37 gives twoDigit 37 and isAmex true, while a 16-digit number starting 37 does
        // not.
        int twoDigit = Integer.parseInt(CardNo.substring(0, 2));
        if (CardNo.length() == 15 && (twoDigit == 34 || twoDigit == 37)) {
            isAmex = true;
        } else {
            isAmex = false;
        }
    }

    /******
     * Function Name: onVerifyBtnClick
     * Description: card Verification screen Edit Button Click Listener
     * Parameters:view
     * Called from: xml
     ************/
    public void onVerifyBtnClick(View v) {
        // Choosing a part swaps the message and badge for the digit-box editor; the editor is
        // shown even when the tap deselects the part.
        TextView cardverficationMsg = (TextView) findViewById(R.id.text1);
        RelativeLayout editRelativelayout = (RelativeLayout) findViewById(R.id.editTextrelativeLay);
        RelativeLayout verifyImgLay = (RelativeLayout) findViewById(R.id.verifyImgLay);
        cardverficationMsg.setVisibility(View.GONE);
        verifyImgLay.setVisibility(View.GONE);
        editRelativelayout.setVisibility(View.VISIBLE);

        //To set previously selected button original text
        if (!(currentSelectedButtonValue == null) && !currentSelectedButtonValue.equals("")
                && !(currentlySelectedVerificationButton == 0)) {
            // Writes the working copy, including digits typed so far, onto the previously selected
            // button before the new part is primed.
            Button previouslySelectedButton = (Button) findViewById(currentlySelectedVerificationButton);
            previouslySelectedButton.setText(currentSelectedButtonValue);
        }

        // Watchers are muted while the boxes are emptied and the working copy is cleared, so the
        // clearing cannot change any part.
        invokeTextWatcher = false;
        clearEditext();
        currentSelectedButtonValue = "";

        // Tapping the selected part again deselects it; tapping another part selects and
        // highlights it.
        if (currentlySelectedVerificationButton == v.getId()) {
            currentlySelectedVerificationButton = 0;
        } else {
            currentlySelectedVerificationButton = v.getId();

            if (currentlySelectedVerificationButton == R.id.editBtn1) {
                setButtonSelection(true, false, false, false);
            } else if (currentlySelectedVerificationButton == R.id.editBtn2) {
                setButtonSelection(false, true, false, false);
            } else if (currentlySelectedVerificationButton == R.id.editBtn3) {
                setButtonSelection(false, false, true, false);
            } else if (currentlySelectedVerificationButton == R.id.editBtn4) {
                setButtonSelection(false, false, false, true);
            }

        }

        // Boxes are primed and invokeTextWatcher re-armed first, then the keypad is shown, then
        // verifyEditedNumber grades the number again using any part text written back above.
        setButtonTextInTexts();
        showKeyBoard();
        verifyEditedNumber();
    }

    /******
     * Function Name: onRightClick
     * Description: Handles the Next / Rescan button click
     * Parameters:view
     * Called from: xml
     ************/
    public void onRightClick(View v) {
        Button button = (Button) findViewById(R.id.varification_nxtBtn);

        // The action follows the recorded label, not the text currently on the button view.
        if (rightButtonText != null && rightButtonText.equals("Next")) {
            // Without a network an alert is shown, and the transaction is saved unchanged at the
            // end.
            if (!Util.isNetworkAvailable(getApplicationContext())) {
                showCancelTrasactionAlert(
                        getResources().getString(R.string.check_network_connectivity_title),
                        getResources().getString(R.string.check_network_connectivity_msg),
                        1,
                        1,
                        getResources().getString(R.string.cancel_transaction_btn), this);
            } else {

                int numberofchangedNumbers = 0;// <= 9, minor change
                NavigationManager nm = new NavigationManager(NewEditScannedCard.this);
                Bundle bundle = new Bundle();

                // A major change is forwarded as a typed-in card, with the changed-digit count
                // reset to 0 and the scan key cleared; otherwise the count of positions differing
                // from the scan is stored.
                if (validChangedCardNumber) //more than 9 digits changed, so user has done a major change
                {
                    bundle.putBoolean("isPaymentModeType", true); //there is major change in number, so reset the changed digit count and scan key
                    bundle.putString("payment_mode", "card");

                    transactionData.setNumDigitsChanged("0");
                    transactionData.setAssociatedScanKey("");
                } else {
                    bundle.putString("payment_mode", "card");

                    numberofchangedNumbers = validateNumberOfChanges();
                    transactionData.setNumDigitsChanged("" + numberofchangedNumbers);
                }
                // The card number and confidence are written to the transaction after this call
                // and stored by saveObject at the end of the method.
                nm.backwardNavigation(bundle, NavigationManager.Navigation.SIGNATURE, true);

                transactionData.setCardNumber(cardNumber);

                transactionData.setcardNumberScanConfidence("" + creditCardConfidenceLevel);

                FlintLog.d("flintStaging", "numberofchangedNumbers=" + numberofchangedNumbers);
		/*Mixpanel*/
                String digitChangedStatusForMixpanel = "No";
                // Mixpanel gets Yes when any digit differs from the scan, together with the count;
                // for example 2 changed digits sends Yes and 2.
                if (cardNumberChanged > 0) {
                    digitChangedStatusForMixpanel = "Yes";
                } else {
                    digitChangedStatusForMixpanel = "No";
                }
                AndroidMixpanel.getInstance().triggerEventCardVerified(digitChangedStatusForMixpanel, cardNumberChanged);
                FlintPreferenceManager fm = new FlintPreferenceManager(this);
                // When the stored partner name matches the configured partner resource, it is
                // passed to Mixpanel as third-party app data.
                if (fm.getPartnerName() != null) {
                    if (fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms))) {
                        AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
                    }
                }
            }
        } else if (rightButtonText != null && rightButtonText.equals("Rescan")) {
            // Rescan clears every card field so the next scan starts empty; saveObject below
            // stores the cleared state.
            NavigationManager nm = new NavigationManager(NewEditScannedCard.this);
            nm.backwardNavigation(null, NavigationManager.Navigation.CARD_SCAN, true);

            transactionData.setCardNumber("");
            transactionData.setcardNumberScanConfidence("");
            transactionData.setCardExpiryMonth("");
            transactionData.setCardExpiryYear("");
            transactionData.setCardType("");
            transactionData.setCardVerifyCode("");
            transactionData.setZipCode("");
            transactionData.setNumDigitsChanged("");
            transactionData.setJobKey(null);
        }
        // Runs on every path, including the offline alert and a label that matches neither branch.
        transactionData.saveObject(transactionData, getApplicationContext());
    }

    /******
     * Function Name: divideCardNumberInParts
     * Description: Divide 15or16 digit card Number in parts and set button text
     * Parameters:
     * Called from: populateData
     ************/
    private void divideCardNumberInParts() {

        // Splits 15-digit cards 4-6-5, e.g. 123456789012345 gives 1234, 567890 and 12345, and
        // other cards 4-4-4-4; a number of the wrong length shows 0000 in each visible part.
        if (isAmex) {
            if (cardNumber == null || cardNumber.equals("") || !(cardNumber.length() == 15)) { //not equal to 15
                setButtonsText("0000", "0000", "0000", "");
            } else {
                //card number is 15 digit number
                String btnText1 = cardNumber.substring(0, 4);
                String btnText2 = cardNumber.substring(4, 10);
                String btnText3 = cardNumber.substring(10, cardNumber.length());
                setButtonsText(btnText1, btnText2, btnText3, "");
            }
        } else {
            if (cardNumber == null || cardNumber.equals("") || !(cardNumber.length() == 16)) { //not equal to 16
                setButtonsText("0000", "0000", "0000", "0000");
            } else {
                String btnText1 = cardNumber.substring(0, 4);
                String btnText2 = cardNumber.substring(4, 8);
                String btnText3 = cardNumber.substring(8, 12);
                String btnText4 = cardNumber.substring(12, cardNumber.length());
                setButtonsText(btnText1, btnText2, btnText3, btnText4);
            }
        }

    }

    /******
     * Function Name: setButtonsText
     * Description:  On verification Screen set Button Text of 4 buttons
     * Parameters:btnText1,btnText2,btnText3,btnText4
     * Called from:divideCardNumberInParts
     ************/
    private void setButtonsText(String btnText1, String btnText2, String btnText3, String btnText4) {
        // These texts are what verifyEditedNumber reads back, so they must always hold the digits
        // of cardNumber.
        Button button1 = (Button) findViewById(R.id.editBtn1);
        Button button2 = (Button) findViewById(R.id.editBtn2);
        Button button3 = (Button) findViewById(R.id.editBtn3);
        Button button4 = (Button) findViewById(R.id.editBtn4);

        button1.setText(btnText1);
        button2.setText(btnText2);
        button3.setText(btnText3);

        // The fourth button is hidden for 15-digit cards, and verifyEditedNumber then joins only
        // three parts.
        if (isAmex) {
            button4.setVisibility(View.GONE);
        } else {
            button4.setVisibility(View.VISIBLE);
            button4.setText(btnText4);
        }
    }

    /******
     * Function Name: validateNumberOfChanges
     * Description:  validate Number of changes(Current and scanned)
     * Parameters:
     * Called from:onRightClick,verifyEditedNumber
     ************/
    public int validateNumberOfChanges() {
        // Counts positions where the current and scanned numbers differ, over the shorter length
        // only; 1234567812345678 against 1234567812345679 gives 1, and extra trailing digits add
        // nothing.
        int counter = 0;
        char[] first = cardNumber.toString().toCharArray();
        char[] second = ccCardNumberScanned.toString().toCharArray();
        int minLength = Math.min(first.length, second.length);
        for (int i = 0; i < minLength; i++) {
            if (first[i] != second[i]) {
                counter++;
            }
        }
        return counter;
    }

    /******
     * Function Name: maskCardNumber
     * Description: Returns the card number with all but the last four digits replaced by '*'
     * Parameters: number
     * Called from: populateData,verifyEditedNumber
     ************/
    private static String maskCardNumber(String number) {
        // Keeps at most the last four characters; 1234567812345678 becomes twelve asterisks
        // followed by 5678, and a string of four or fewer characters comes back as it is.
        if (number == null) {
            return null;
        }
        int visible = Math.min(4, number.length());
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < number.length() - visible; i++) {
            masked.append('*');
        }
        return masked.append(number.substring(number.length() - visible)).toString();
    }

    /**************
     * Each watcher takes the digit typed into its edittext, updates the selected part of the card number
     * and moves the focus to the next edittext.
     *****************/
    private TextWatcher edittextWatcher1 = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Only a non-empty box counts as a key press, so the empty text left by focus clearing is
        // ignored; the digit goes to position 0 of the part, then focus moves to box 2, whose
        // listener empties it.
        public void afterTextChanged(Editable s) {
            EditText verificationEdittext1 = (EditText) findViewById(R.id.edittext1);
            EditText verificationEdittext2 = (EditText) findViewById(R.id.edittext2);
            if (s.length() > 0) {
                TextView verificationText1 = (TextView) findViewById(R.id.textView1);
                updateCurrentlySelectedText(verificationEdittext1, 0, 1, verificationText1);
                verificationEdittext2.requestFocus();
            }

        }
    };

    /******
     * Function Name: edittextWatcher2
     * Description: to determine what to do when the text changes
     * Parameters: TexWatcher
     * Called from:
     ************/
    private TextWatcher edittextWatcher2 = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The digit goes to position 1, then focus moves to box 3.
        public void afterTextChanged(Editable s) {
            EditText verificationEdittext2 = (EditText) findViewById(R.id.edittext2);
            EditText verificationEdittext3 = (EditText) findViewById(R.id.edittext3);

            if (s.length() > 0) {
                TextView verificationText2 = (TextView) findViewById(R.id.textView2);
                updateCurrentlySelectedText(verificationEdittext2, 1, 2, verificationText2);
                verificationEdittext3.requestFocus();

            }
        }
    };

    /******
     * Function Name: edittextWatcher3
     * Description: to determine what to do when the text changes
     * Parameters: TexWatcher
     * Called from:
     ************/
    private TextWatcher edittextWatcher3 = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The digit goes to position 2, then focus moves to box 4; each part has at least four
        // digits, so the first three boxes never finish an edit.
        public void afterTextChanged(Editable s) {
            EditText verificationEdittext3 = (EditText) findViewById(R.id.edittext3);
            EditText verificationEdittext4 = (EditText) findViewById(R.id.edittext4);

            if (s.length() > 0) {
                TextView verificationText3 = (TextView) findViewById(R.id.textView3);
                updateCurrentlySelectedText(verificationEdittext3, 2, 3, verificationText3);
                verificationEdittext4.requestFocus();
            }

        }
    };

    /******
     * Function Name: edittextWatcher4
     * Description:  to determine what to do when the text changes
     * Parameters: TexWatcher
     * Called from:
     ************/
    private TextWatcher edittextWatcher4 = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @SuppressLint("NewApi")
        public void afterTextChanged(Editable s) {
            // After position 3, the part's length decides: a 4-digit part is complete and
            // committed, while a longer one continues in box 5.
            if (s.length() > 0) {
                EditText verificationEdittext4 = (EditText) findViewById(R.id.edittext4);
                EditText verificationEdittext5 = (EditText) findViewById(R.id.edittext5);
                TextView verificationText4 = (TextView) findViewById(R.id.textView4);
                updateCurrentlySelectedText(verificationEdittext4, 3, 4, verificationText4);

                if (invokeTextWatcher) // only after an edit button has been selected
                {
                    if (!(currentlySelectedVerificationButton == 0)) // check is some button is currently selected and selected button value is updated
                    {
                        Button selectedButton = (Button) findViewById(currentlySelectedVerificationButton);
                        int length = selectedButton.getText().toString().length();
                        FlintLog.d("flintStaging", "length :: " + length);

                        // Commit: the working copy becomes the button text, the selection is
                        // cleared, and verifyEditedNumber grades the number again; resetting the
                        // selection to 0 makes later watcher calls skip the commit.
                        if (length == 4) {
                            // update the button text and change the bacground of selected button to white and make edittext invisible
                            if (Build.VERSION.SDK_INT >= 16) {
                                selectedButton.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                            } else {
                                selectedButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                            }
                            selectedButton.setText(currentSelectedButtonValue);
                            selectedButton.setTextColor(getResources().getColor(R.color.blue_signature));
                            currentlySelectedVerificationButton = 0;
                            currentSelectedButtonValue = "";
                            verifyEditedNumber();

                            // The editor and keypad close, and the message and badge come back.
                            TextView cardverficationMsg = (TextView) findViewById(R.id.text1);
                            RelativeLayout editRelativelayout = (RelativeLayout) findViewById(R.id.editTextrelativeLay);
                            RelativeLayout verifyImgLay = (RelativeLayout) findViewById(R.id.verifyImgLay);
                            cardverficationMsg.setVisibility(View.VISIBLE);
                            verifyImgLay.setVisibility(View.VISIBLE);
                            editRelativelayout.setVisibility(View.GONE);
                            hideKeyboard();
                        } else if (length > 4) {
                            verificationEdittext5.requestFocus();
                        }
                    }
                }
            }
        }
    };

    /******
     * Function Name: edittextWatcher5
     * Description:  to determine what to do when the text changes
     * Parameters: TexWatcher
     * Called from:
     ************/
    private TextWatcher edittextWatcher5 = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @SuppressLint("NewApi")
        public void afterTextChanged(Editable s) {
            EditText verificationEdittext5 = (EditText) findViewById(R.id.edittext5);
            EditText verificationEdittext6 = (EditText) findViewById(R.id.edittext6);

            // Box 5 is reached only for 5- and 6-digit parts: a 6-digit part moves on to box 6,
            // and a 5-digit part is committed here.
            if (s.length() > 0) {
                TextView verificationText5 = (TextView) findViewById(R.id.textView5);
                updateCurrentlySelectedText(verificationEdittext5, 4, 5, verificationText5);

                if (invokeTextWatcher) {
                    if (!(currentlySelectedVerificationButton == 0)) {
                        Button selectedButton = (Button) findViewById(currentlySelectedVerificationButton);
                        int length = selectedButton.getText().toString().length();
                        FlintLog.d("flintStaging", "length :: " + length);

                        if (length == 6) {
                            verificationEdittext6.requestFocus();
                        } else if (length == 5) {
                            if (invokeTextWatcher) {
                                if (!(currentlySelectedVerificationButton == 0)) {
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        selectedButton.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                                    } else {
                                        selectedButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                                    }
                                    selectedButton.setText(currentSelectedButtonValue);
                                    selectedButton.setTextColor(getResources().getColor(R.color.blue_signature));
                                    currentlySelectedVerificationButton = 0;
                                    currentSelectedButtonValue = "";
                                    verifyEditedNumber();
                                }
                            }

                            TextView cardverficationMsg = (TextView) findViewById(R.id.text1);
                            RelativeLayout editRelativelayout = (RelativeLayout) findViewById(R.id.editTextrelativeLay);
                            RelativeLayout verifyImgLay = (RelativeLayout) findViewById(R.id.verifyImgLay);
                            cardverficationMsg.setVisibility(View.VISIBLE);
                            verifyImgLay.setVisibility(View.VISIBLE);
                            editRelativelayout.setVisibility(View.GONE);
                            hideKeyboard();
                        }
                    }
                }
            }
        }
    };

    /******
     * Function Name: edittextWatcher6
     * Description:  to determine what to do when the text changes
     * Parameters: TexWatcher
     * Called from:
     ************/
    private TextWatcher edittextWatcher6 = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @SuppressLint("NewApi")
        public void afterTextChanged(Editable s) {
            // Box 6 ends the part, since no part is longer than six digits; the editor closes here
            // even when no part is selected.
            EditText verificationEdittext6 = (EditText) findViewById(R.id.edittext6);

            if (s.length() > 0) {
                TextView verificationText6 = (TextView) findViewById(R.id.textView6);
                updateCurrentlySelectedText(verificationEdittext6, 5, 6, verificationText6);

                if (invokeTextWatcher) {
                    if (!(currentlySelectedVerificationButton == 0)) {
                        Button selectedButton = (Button) findViewById(currentlySelectedVerificationButton);
                        if (Build.VERSION.SDK_INT >= 16) {
                            selectedButton.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                        } else {
                            selectedButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                        }
                        selectedButton.setText(currentSelectedButtonValue);
                        selectedButton.setTextColor(getResources().getColor(R.color.blue_signature));
                        currentlySelectedVerificationButton = 0;
                        currentSelectedButtonValue = "";
                        verifyEditedNumber();
                    }
                }

                TextView cardverficationMsg = (TextView) findViewById(R.id.text1);
                RelativeLayout editRelativelayout = (RelativeLayout) findViewById(R.id.editTextrelativeLay);
                RelativeLayout verifyImgLay = (RelativeLayout) findViewById(R.id.verifyImgLay);
                cardverficationMsg.setVisibility(View.VISIBLE);
                verifyImgLay.setVisibility(View.VISIBLE);
                editRelativelayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        }
    };

    /******
     * Function Name: updateCurrentlySelectedText
     * Description:Update currently selected text
     * Parameters: currentEditText, start, end, selectedTextview
     * Called from:
     ************/
    private void updateCurrentlySelectedText(EditText currentEditText, int start, int end, TextView selectedTextview) {
        // Copies the typed digit to the box's label and writes it into the working copy at
        // position start; while invokeTextWatcher is false, or with no working copy, the part is
        // left unchanged.
        String crntValue = currentEditText.getText().toString();
        if (invokeTextWatcher && !(crntValue == null) && !crntValue.equals("")) {
            String text = currentEditText.getText().toString();
            selectedTextview.setText(text);

            FlintLog.d("flintStaging", "current=" + currentSelectedButtonValue);

            if (!(currentSelectedButtonValue == null) && !currentSelectedButtonValue.equals("")) {
                // The label's first character is used, so one digit per box reaches the working
                // copy.
                replace(start, selectedTextview.getText().charAt(0));
            }
        }
    }

    /******
     * Function Name: replace
     * Description:To replace the character
     * Parameters: index, replace
     * Called from:
     ************/
    private void replace(int index, char replace) {
        // Out-of-range positions are ignored, e.g. position 4 of a 4-digit part; otherwise one
        // character is swapped, so 1234 with index 1 and '9' gives 1934.
        if (index < 0 || index >= currentSelectedButtonValue.length())
            return;
        char[] chars = currentSelectedButtonValue.toCharArray();
        chars[index] = replace;
        currentSelectedButtonValue = String.valueOf(chars);
    }


    /******
     * Function Name: showCanceltransactionDialog
     * Description: used for showing the cancel transaction confirmation alert
     * Parameters:
     * Called from: onBackPressed
     ************/
    private void showCanceltransactionDialog() {
        // The positive button carries the No label and only dismisses; the negative button carries
        // Yes and cancels.
        final CustomAlertDialog dialog = new CustomAlertDialog(this, 0,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setTitleVisibility(View.VISIBLE);
        dialog.setTitleColor(getResources().getColor(R.color.custom_alert));

        dialog.setTitle(getResources().getString(R.string.cardverification_canceltransaction));
        dialog.setMessage(getResources().getString(R.string.cardverification_cancel_trs_msg));
        dialog.setCommonTextColor();
        dialog.setPositiveButton(getResources().getString(R.string.no_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.setNegativeButton(getResources().getString(R.string.yes_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Yes goes back to the partner app when preferences hold the configured partner
                // name, otherwise to the amount screen.
                FlintPreferenceManager fm = new FlintPreferenceManager(NewEditScannedCard.this); //Account for third party apps.
                String partnerAppName = fm.getPartnerName();
                if (partnerAppName != null && partnerAppName.equals(getResources().getString(R.string.partner_name_doforms))) {
                    cancelTransactionAndMoveTopPartnerApp();
                } else {
                    NavigationManager nm = new NavigationManager(NewEditScannedCard.this);
                    nm.backwardNavigation(null, NavigationManager.Navigation.AMOUNT, true);
                }
            }
        });

        dialog.show();
    }

    /******
     * Function Name: verifyEditedNumber
     * Description:  Verify the edited number
     * Parameters:
     * Called from:
     ************/
    private boolean verifyEditedNumber() {
        // Rebuilds cardNumber from the button texts, joining three parts for 15-digit cards and
        // four otherwise, then measures it against the scan and grades it again.
        Button button1 = (Button) findViewById(R.id.editBtn1);
        Button button2 = (Button) findViewById(R.id.editBtn2);
        Button button3 = (Button) findViewById(R.id.editBtn3);
        Button button4 = (Button) findViewById(R.id.editBtn4);

        FlintLog.d("flintStaging", "Before Edit:: " + maskCardNumber(cardNumber));

        if (isAmex) {
            String editedCardNumber = button1.getText().toString() + button2.getText().toString() + button3.getText().toString();
            cardNumber = editedCardNumber;
        } else {
            String editedCardNumber = button1.getText().toString() + button2.getText().toString() + button3.getText().toString() + button4.getText().toString();
            cardNumber = editedCardNumber;
        }

        FlintLog.d("flintStaging", "After Edit:: " + maskCardNumber(cardNumber));
        FlintLog.d("flintStaging", "cccardnumber scanned ::" + maskCardNumber(ccCardNumberScanned));
        // The change count is updated before validateCardNumber, which applies the more-than-nine
        // rule to it.
        cardNumberChanged = validateNumberOfChanges();
        FlintLog.d("flintStaging", "cardNumberChanged=" + cardNumberChanged);

        validateCardNumber();
        return false;
    }


    /*******
     * Set the button selection enable
     * @param editBtn1Selection
     *            ,editBtn2Selection
     *            ,editBtn3Selection
     *            ,editBtn4Selection
     ***********/
    private void setButtonSelection(boolean editBtn1Selection,
                                    boolean editBtn2Selection, boolean editBtn3Selection,
                                    boolean editBtn4Selection) {
        // Selection flags are set first; the one selected button then gets the blue background and
        // white text and the others go back to white with blue text, while with all flags false no
        // button is restyled.
        Button ediButton1 = (Button) findViewById(R.id.editBtn1);
        Button ediButton2 = (Button) findViewById(R.id.editBtn2);
        Button ediButton3 = (Button) findViewById(R.id.editBtn3);
        Button ediButton4 = (Button) findViewById(R.id.editBtn4);

        ediButton1.setSelected(editBtn1Selection);
        ediButton2.setSelected(editBtn2Selection);
        ediButton3.setSelected(editBtn3Selection);
        ediButton4.setSelected(editBtn4Selection);

        if (ediButton1.isSelected()) {
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                ediButton1.setBackground(getResources().getDrawable(R.drawable.rounded_blue_rectangle));
                ediButton2.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton3.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton4.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
            } else {
                ediButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_blue_rectangle));
                ediButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton4.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
            }
            ediButton1.setTextColor(getResources().getColor(R.color.white));
            ediButton2.setTextColor(getResources().getColor(R.color.blue_signature));
            ediButton3.setTextColor(getResources().getColor(R.color.blue_signature));
            ediButton4.setTextColor(getResources().getColor(R.color.blue_signature));

        } else if (ediButton2.isSelected()) {

            if (Build.VERSION.SDK_INT >= 16) {
                ediButton1.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton2.setBackground(getResources().getDrawable(R.drawable.rounded_blue_rectangle));
                ediButton3.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton4.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
            } else {
                ediButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_blue_rectangle));
                ediButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton4.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
            }

            ediButton1.setTextColor(getResources().getColor(R.color.blue_signature));
            ediButton2.setTextColor(getResources().getColor(R.color.white));
            ediButton3.setTextColor(getResources().getColor(R.color.blue_signature));
            ediButton4.setTextColor(getResources().getColor(R.color.blue_signature));

        } else if (ediButton3.isSelected()) {

            if (Build.VERSION.SDK_INT >= 16) {
                ediButton1.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton2.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton3.setBackground(getResources().getDrawable(R.drawable.rounded_blue_rectangle));
                ediButton4.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
            } else {
                ediButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_blue_rectangle));
                ediButton4.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
            }

            ediButton1.setTextColor(getResources().getColor(R.color.blue_signature));
            ediButton2.setTextColor(getResources().getColor(R.color.blue_signature));
            ediButton3.setTextColor(getResources().getColor(R.color.white));
            ediButton4.setTextColor(getResources().getColor(R.color.blue_signature));

        } else if (ediButton4.isSelected()) {

            if (Build.VERSION.SDK_INT >= 16) {
                ediButton1.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton2.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton3.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton4.setBackground(getResources().getDrawable(R.drawable.rounded_blue_rectangle));
            } else {
                ediButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                ediButton4.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_blue_rectangle));
            }

            ediButton1.setTextColor(getResources().getColor(R.color.blue_signature));
            ediButton2.setTextColor(getResources().getColor(R.color.blue_signature));
            ediButton3.setTextColor(getResources().getColor(R.color.blue_signature));
            ediButton4.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /******
     * Function Name: setButtonTextInTexts
     * Description: Set the Text of selected button in Top TextViews
     *
     ************/
    private void setButtonTextInTexts() {
        EditText verificationEdittext1 = (EditText) findViewById(R.id.edittext1);

        // Copies the selected part into the working copy and spreads its digits one per label,
        // showing boxes 5 and 6 only as the length needs; focus goes to box 1, whose listener
        // empties it for typing.
        Button selectedButton = (Button) findViewById(currentlySelectedVerificationButton); //get the reference of the currently selected part of card number
        String cardNo = "";
        if (!(selectedButton == null)) {
            currentSelectedButtonValue = selectedButton.getText().toString();
            cardNo = selectedButton.getText().toString();
        }

        RelativeLayout editLay5 = (RelativeLayout) findViewById(R.id.editLay5);
        RelativeLayout editLay6 = (RelativeLayout) findViewById(R.id.editLay6);
        TextView verificationText1 = (TextView) findViewById(R.id.textView1);
        TextView verificationText2 = (TextView) findViewById(R.id.textView2);
        TextView verificationText3 = (TextView) findViewById(R.id.textView3);
        TextView verificationText4 = (TextView) findViewById(R.id.textView4);
        TextView verificationText5 = (TextView) findViewById(R.id.textView5);
        TextView verificationText6 = (TextView) findViewById(R.id.textView6);

        // For 15-digit cards, 4 digits hide boxes 5 and 6, 6 digits show both, and 5 digits show
        // only box 5; e.g. the middle part 567890 fills labels 1 to 6.
        if (isAmex) {
            if (!(cardNo == null) && !cardNo.equals("") && cardNo.length() == 4) {
                editLay5.setVisibility(View.GONE);
                editLay6.setVisibility(View.GONE);
                verificationText1.setText(cardNo.substring(0, 1));
                verificationText2.setText(cardNo.substring(1, 2));
                verificationText3.setText(cardNo.substring(2, 3));
                verificationText4.setText(cardNo.substring(3, 4));
                verificationEdittext1.requestFocus();
            } else if (!(cardNo == null) && !cardNo.equals("") && cardNo.length() == 6) {
                editLay5.setVisibility(View.VISIBLE);
                editLay6.setVisibility(View.VISIBLE);
                verificationText1.setText(cardNo.substring(0, 1));
                verificationText2.setText(cardNo.substring(1, 2));
                verificationText3.setText(cardNo.substring(2, 3));
                verificationText4.setText(cardNo.substring(3, 4));
                verificationText5.setText(cardNo.substring(4, 5));
                verificationText6.setText(cardNo.substring(5, 6));
                verificationEdittext1.requestFocus();
            } else if (!(cardNo == null) && !cardNo.equals("") && cardNo.length() == 5) {
                editLay5.setVisibility(View.VISIBLE);
                editLay6.setVisibility(View.GONE);
                verificationText1.setText(cardNo.substring(0, 1));
                verificationText2.setText(cardNo.substring(1, 2));
                verificationText3.setText(cardNo.substring(2, 3));
                verificationText4.setText(cardNo.substring(3, 4));
                verificationText5.setText(cardNo.substring(4, 5));
                verificationEdittext1.requestFocus();
            }
        } else {
            // Other cards have only 4-digit parts, so boxes 5 and 6 stay hidden.
            editLay5.setVisibility(View.GONE);
            editLay6.setVisibility(View.GONE);

            if (!(cardNo == null) && !cardNo.equals("") && cardNo.length() == 4) {
                verificationText1.setText(cardNo.substring(0, 1));
                verificationText2.setText(cardNo.substring(1, 2));
                verificationText3.setText(cardNo.substring(2, 3));
                verificationText4.setText(cardNo.substring(3, 4));
                verificationEdittext1.requestFocus();
            }
        }
        // Re-armed last, after the focus change has emptied box 1, so only later key presses count
        // as typed digits.
        invokeTextWatcher = true;
    }

    /*******
     * clear all the edittxts
     ************/
    private void clearEditext() {
        // Emptying the boxes fires each watcher with length 0, which the watchers ignore.
        EditText verificationEdittext1 = (EditText) findViewById(R.id.edittext1);
        EditText verificationEdittext2 = (EditText) findViewById(R.id.edittext2);
        EditText verificationEdittext3 = (EditText) findViewById(R.id.edittext3);
        EditText verificationEdittext4 = (EditText) findViewById(R.id.edittext4);
        EditText verificationEdittext5 = (EditText) findViewById(R.id.edittext5);
        EditText verificationEdittext6 = (EditText) findViewById(R.id.edittext6);

        verificationEdittext1.setText("");
        verificationEdittext2.setText("");
        verificationEdittext3.setText("");
        verificationEdittext4.setText("");
        verificationEdittext5.setText("");
        verificationEdittext6.setText("");

    }

    /******
     * Function Name: addText
     * Description:To append the key to the focused edittext
     * Parameters: String key
     * Called from:
     ************/
    private void addText(String key) {

        // Appends to the focused box; because focus empties a box, one key press normally leaves
        // exactly one digit and fires that box's watcher.
        String editedText = edit.getText().toString();
        editedText = editedText + key;
        edit.setText(editedText);


    }

    /******
     * Function Name: removeText
     * Description: To handle the delete key
     * Parameters: None
     * Called from:
     ************/
    private void removeText() {
        // Delete is routed through delButtonClickHandler.
        delButtonClickHandler();
    }

    /******
     * Function Name: delButtonClickHandler
     * Description: Functionality of delete button
     * Parameters: None
     * Called from:
     ************/
    @SuppressLint("NewApi")
    private void delButtonClickHandler() {

        EditText verificationEdittext1 = (EditText) findViewById(R.id.edittext1);
        EditText verificationEdittext2 = (EditText) findViewById(R.id.edittext2);
        EditText verificationEdittext3 = (EditText) findViewById(R.id.edittext3);
        EditText verificationEdittext4 = (EditText) findViewById(R.id.edittext4);
        EditText verificationEdittext5 = (EditText) findViewById(R.id.edittext5);
        EditText verificationEdittext6 = (EditText) findViewById(R.id.edittext6);

        TextView verificationText1 = (TextView) findViewById(R.id.textView1);
        TextView verificationText2 = (TextView) findViewById(R.id.textView2);
        TextView verificationText3 = (TextView) findViewById(R.id.textView3);
        TextView verificationText4 = (TextView) findViewById(R.id.textView4);
        TextView verificationText5 = (TextView) findViewById(R.id.textView5);
        TextView verificationText6 = (TextView) findViewById(R.id.textView6);

        // cardNo is the selected button's text, which still holds the part as it was before this
        // edit, so stepping back restores the original digit at that position.
        Button selectedButton = (Button) findViewById(currentlySelectedVerificationButton); //get the reference of the currently selected part of card number
        String cardNo = "";
        if (!(selectedButton == null)) {
            cardNo = selectedButton.getText().toString();
        }
        // Delete in the first box ends the edit, committing the working copy as the other closing
        // paths do.
        if (verificationEdittext1.hasFocus()) {

            if (invokeTextWatcher) {
                if (!(currentlySelectedVerificationButton == 0)) {
                    Button selectedBtn = (Button) findViewById(currentlySelectedVerificationButton);
                    if (Build.VERSION.SDK_INT >= 16) {
                        selectedBtn.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                    } else {
                        selectedBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                    }
                    selectedBtn.setText(currentSelectedButtonValue);
                    selectedBtn.setTextColor(getResources().getColor(R.color.blue_signature));
                    currentlySelectedVerificationButton = 0;
                    currentSelectedButtonValue = "";
                    verifyEditedNumber();

                }
            }
            TextView cardverficationMsg = (TextView) findViewById(R.id.text1);
            RelativeLayout editRelativelayout = (RelativeLayout) findViewById(R.id.editTextrelativeLay);
            RelativeLayout verifyImgLay = (RelativeLayout) findViewById(R.id.verifyImgLay);
            cardverficationMsg.setVisibility(View.VISIBLE);
            verifyImgLay.setVisibility(View.VISIBLE);
            editRelativelayout.setVisibility(View.GONE);
            hideKeyboard();

        } else if (verificationEdittext6.hasFocus()) {
            // Step back from box 6: setting box 5's text fires its watcher, which writes the
            // original digit back at position 4 and, for a 6-digit part, moves focus to box 6; the
            // requestFocus after it returns focus to box 5, whose listener empties it.
            if (!(cardNo == null) && cardNo.length() != 0) {
                verificationText5.setText(cardNo.substring(4, 5));
                verificationEdittext5.setText(cardNo.substring(4, 5));
                verificationEdittext5.requestFocus();
            }
        } else if (verificationEdittext5.hasFocus()) {

            // Same step from box 5 to box 4; box 4's watcher sees a part longer than four digits
            // and moves focus to box 5 first, so the explicit focus call must come last.
            if (!(cardNo == null) && cardNo.length() != 0) {
                verificationText4.setText(cardNo.substring(3, 4));
                verificationEdittext4.setText(cardNo.substring(3, 4));
                verificationEdittext4.requestFocus();
            }
        } else if (verificationEdittext4.hasFocus()) {

            // Same step from box 4 to box 3; box 3's watcher moves focus to box 4 before the
            // explicit call brings it back.
            if (!(cardNo == null) && cardNo.length() != 0) {
                verificationText3.setText(cardNo.substring(2, 3));
                verificationEdittext3.setText(cardNo.substring(2, 3));
                verificationEdittext3.requestFocus();
            }
        } else if (verificationEdittext3.hasFocus()) {
            // Same step from box 3 to box 2, restoring the digit at position 1.
            if (!(cardNo == null) && cardNo.length() != 0) {
                verificationText2.setText(cardNo.substring(1, 2));
                verificationEdittext2.setText(cardNo.substring(1, 2));
                verificationEdittext2.requestFocus();
            }
        } else if (verificationEdittext2.hasFocus()) {
            // Same step from box 2 to box 1, restoring the digit at position 0.
            if (!(cardNo == null) && cardNo.length() != 0) {
                verificationText1.setText(cardNo.substring(0, 1));
                verificationEdittext1.setText(cardNo.substring(0, 1));
                verificationEdittext1.requestFocus();
            }
        }
    }

    /******
     * Function Name: onTypeClick
     * Description: Navigate to the manual card entry screen
     * Parameters: View view
     * Called from:
     ************/
    public void onTypeClick(View v) {
        // Leaves for manual card entry and clears the scanned card fields so they do not carry
        // over; the cleared transaction is saved.
        NavigationManager nm = new NavigationManager(NewEditScannedCard.this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPaymentModeType", true);
        bundle.putString("from", "type");


        // Mixpanel is told which screen the user came from.
        AndroidMixpanel.getInstance().setPreviousScreenName(getResources().getString(R.string.mixpanel_cardverification_screen));
        nm.backwardNavigation(bundle, NavigationManager.Navigation.CREDIT_CARD, true);

        // clear the scanned card data
        transactionData.setCardNumber("");
        transactionData.setcardNumberScanConfidence("");
        transactionData.setCardExpiryMonth("");
        transactionData.setCardExpiryYear("");
        transactionData.setCardType("");
        transactionData.setCardVerifyCode("");
        transactionData.setZipCode("");
        transactionData.setNumDigitsChanged("");
        transactionData.setJobKey(null);

        transactionData.saveObject(transactionData, getApplicationContext());
    }

    /******
     * Function Name:  onReScanClick
     * Description: onReScanClick
     * Parameters: View view
     * Called from:
     ************/
    public void onReScanClick(View v) {
        // Same clearing as the Rescan label in onRightClick: the scan screen is opened, then every
        // card field is emptied and saved.
        NavigationManager nm = new NavigationManager(NewEditScannedCard.this);
        nm.backwardNavigation(null, NavigationManager.Navigation.CARD_SCAN, true);

        // clear the scanned card data
        transactionData.setCardNumber("");
        transactionData.setcardNumberScanConfidence("");
        transactionData.setCardExpiryMonth("");
        transactionData.setCardExpiryYear("");
        transactionData.setCardType("");
        transactionData.setCardVerifyCode("");
        transactionData.setZipCode("");
        transactionData.setNumDigitsChanged("");
        transactionData.setJobKey(null);

        transactionData.saveObject(transactionData, getApplicationContext());
    }

    /******
     * Function Name:  setDotEnabilityInKeyboard
     * Description: to  enable the dot in the keyboard
     * Parameters: isEnable
     * Called from:
     ************/
    private void setDotEnabilityInKeyboard(boolean isEnable) {
        // Disabling also blanks the label; the focus listeners always pass false.
        Button dotButtonInKeyboard = (Button) findViewById(R.id.key10);

        if (isEnable) {
            dotButtonInKeyboard.setEnabled(true);
            dotButtonInKeyboard.setText(".");

        } else {
            dotButtonInKeyboard.setEnabled(false);
            dotButtonInKeyboard.setText("");
        }
    }

    /********
     * On the verification keyboard, pressing a key adds its value to the focused edittext
     * or deletes a digit.
     ********/
    public void keyClickListner(View view) {
        // Digits and the dot append to the focused box and key12 deletes; the focus listeners
        // disable key10, so no dot is entered while editing.
        switch (view.getId()) {
            case R.id.key1:
                addText("1");
                break;
            case R.id.key2:
                addText("2");
                break;
            case R.id.key3:
                addText("3");
                break;
            case R.id.key4:
                addText("4");
                break;
            case R.id.key5:
                addText("5");
                break;
            case R.id.key6:
                addText("6");
                break;
            case R.id.key7:
                addText("7");
                break;
            case R.id.key8:
                addText("8");
                break;
            case R.id.key9:
                addText("9");
                break;
            case R.id.key10:
                addText(".");
                break;
            case R.id.key11:
                addText("0");
                break;
            case R.id.key12:
                removeText();
                break;
        }
    }

    /********
     * Show the keyboard on verify click
     ********/
    private void showKeyBoard() {
        // Only this layout-level keypad is shown here.
        LinearLayout myKeyBoardLayout = (LinearLayout) findViewById(R.id.verification_keyboard_layout);
        myKeyBoardLayout.setVisibility(View.VISIBLE);
    }

    /********
     * hide the keyboard
     ********/
    private void hideKeyboard() {
        // Hides the layout-level keypad; the editor's own layout is hidden by the callers.
        LinearLayout myKeyBoardLayout = (LinearLayout) findViewById(R.id.verification_keyboard_layout);
        myKeyBoardLayout.setVisibility(View.GONE);
    }

    /********
     * set onDownImgClick click Listener on onDownImgClick
     ********/
    private View.OnClickListener onDownImgClick = new View.OnClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Same commit as a finished part: if a part is selected, the working copy is written
            // back and the number graded again, then the editor and keypad always close.
            if (invokeTextWatcher) {
                if (!(currentlySelectedVerificationButton == 0)) {
                    Button selectedButton = (Button) findViewById(currentlySelectedVerificationButton);
                    if (Build.VERSION.SDK_INT >= 16) {
                        selectedButton.setBackground(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                    } else {
                        selectedButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_rectangle));
                    }
                    selectedButton.setText(currentSelectedButtonValue);
                    selectedButton.setTextColor(getResources().getColor(R.color.blue_signature));
                    currentlySelectedVerificationButton = 0;
                    currentSelectedButtonValue = "";
                    verifyEditedNumber();

                }
            }

            TextView cardverficationMsg = (TextView) findViewById(R.id.text1);
            RelativeLayout editRelativelayout = (RelativeLayout) findViewById(R.id.editTextrelativeLay);
            RelativeLayout verifyImgLay = (RelativeLayout) findViewById(R.id.verifyImgLay);
            cardverficationMsg.setVisibility(View.VISIBLE);
            verifyImgLay.setVisibility(View.VISIBLE);
            editRelativelayout.setVisibility(View.GONE);
            hideKeyboard();
        }
    };
}
