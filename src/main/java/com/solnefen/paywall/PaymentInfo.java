/*
 * Collects card details for a paywall plan purchase, checks them as they are typed, and submits
 * them. An on-screen keypad writes into whichever field last gained focus, tracked in edit. Text
 * watchers and focus listeners turn each edit into four flags (isCardValid, isExpiryDateValid,
 * isSecurityCodeValid and isZipCodeValid), and each edit usually ends in checkNextButtonEnability.
 * The card field shows a masked copy while MyTextWatcher keeps the real digits in its own buffer,
 * and the brand detected from the digits (isAmex) sets the grouping, the length limits and the
 * security-code length. onResume may prefill fields from a stored ChargeTransaction before
 * attaching the card watcher, which onPause detaches again. Next sends the plan name and card
 * fields through FlintApiService, then finishes on a 200 status or shows a timed failure banner.
 */
package com.solnefen.paywall;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.modal.paywall.Response;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.AsteriskPasswordTransformationMethod;
import com.solnefen.util.CustomTextViewFontLight;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Luhn;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.Merchant;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;

/**
 * Reads these extras from the launching intent: title, amount, duration and planName, plus
 * optional scan, from and amex, each of which changes behaviour further down.
 */
public class PaymentInfo extends FlintBaseActivity {

    private CustomTextViewFontLight planAmount;
    private CustomTextViewFontLight planDuration;
    /**
     * Plan identifier from the planName extra; onNextClick sends it as the first request argument.
     */
    String planName;

    private RelativeLayout creditCardNumberLay;
    private EditText creditCardNumberEditText;
    private EditText expiryDateEditText;
    private EditText securityCodeEditText;
    private EditText zipEditText;
    private TextView invalid_card_no_text;
    private ImageView cardTypeImageview;
    /**
     * Amex flag taken from the amex extra. Only the grouping and masking of a prefilled number use
     * it, unlike isAmex, which follows the digits being typed.
     */
    private boolean isAmexNumber;
    /**
     * Re-entry guard for the expiry watcher. It is true while formatDate's own setText is being
     * handled, so that second pass validates instead of reformatting again.
     */
    private boolean isFormatting;
    /**
     * All four validity flags below must be true before checkNextButtonEnability enables Next.
     */
    private boolean isCardValid;
    private boolean isExpiryDateValid;
    private boolean isSecurityCodeValid;
    private boolean isZipCodeValid;
    /**
     * Trimmed text as displayed in the card field, bullets included; it is only logged.
     */
    private String creditCardNo;
    /**
     * Card digits without spaces, rebuilt from MyTextWatcher's buffer after each edit; this value
     * is validated and submitted, never the field text.
     */
    private String originalNumber;
    private boolean isPaymentModeType;
    /**
     * Short brand code set by cardVerificationMethod: MC, Visa, Discover or Amex.
     */
    private String cardTypeString;
    /**
     * Field the keypad writes to; each focus listener points it at its own field when that field
     * gains focus.
     */
    private EditText edit;
    /**
     * Live Amex flag. It drives space positions, masking, the card length limit and the required
     * security-code length, and it is cleared once fewer than four digits remain.
     */
    private boolean isAmex = false;
    /**
     * Last expiry text that isExpiryDateValid accepted.
     */
    private String validCardExpirydate;

    @Override
    protected void onFlintCreate(Bundle savedInstanceState) {
        setContentView(R.layout.payment_info);
        Bundle bundle = getIntent().getExtras();
        // Title falls back to Premium when the extra is absent. Amount and duration are shown with
        // a leading $ and /, so 9.99 and month display as $9.99 and /month.
        String title = bundle.getString("title", "Premium");
        String amount = bundle.getString("amount");
        String duration = bundle.getString("duration");

        planAmount = (CustomTextViewFontLight) findViewById(R.id.plan_amount);
        planDuration = (CustomTextViewFontLight) findViewById(R.id.plan_duration);
        planAmount.setText("$"+amount);
        planDuration.setText("/"+duration);
        planName = bundle.getString(("planName"));
        getActionBar(true, true, " " + title, 4, 4, 4, 0);

        // Screen-view analytics are sent before any field is set up.
        AndroidMixpanel.getInstance().getMixpanelPanel(this);
        AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.card_details));
        FlurryAgent.logEvent("ShowScreenCardDetails");
        // Must run before setUIBasedOnPaymentMode, which uses the views looked up here.
        intializeUIElements();
        setUIBasedOnPaymentMode();

        // Outside staging builds, FLAG_SECURE keeps this window out of screenshots and screen
        // recordings while card data is shown.
        if (!FlintApplication.isStagingBuild()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        }
        new FlintPreferenceManager(getApplicationContext());
        if (!FlintApplication.isStagingBuild()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void intializeUIElements() {
        creditCardNumberLay = (RelativeLayout) findViewById(R.id.credit_card_no_lay);
        creditCardNumberEditText = (EditText) findViewById(R.id.credit_card_no_editext);
        expiryDateEditText = (EditText) findViewById(R.id.expiration_dte_editext);
        securityCodeEditText = (EditText) findViewById(R.id.security_code_editext);
        zipEditText = (EditText) findViewById(R.id.zip_code_editext);
        invalid_card_no_text = (TextView) findViewById(R.id.invalid_card_no_text);
        cardTypeImageview = (ImageView) findViewById(R.id.card_type);
        // The card watcher only gets its target field here. onResume attaches it and onPause
        // detaches it, whereas the other three watchers stay attached for the whole lifetime.
        creditCardTextWatcher.setEditText(creditCardNumberEditText);
        expiryDateEditText.addTextChangedListener(expiryDateTextWatcher);
        securityCodeEditText.addTextChangedListener(securityCodeTextWatcher);
        zipEditText.addTextChangedListener(zipCodeTextWatcher);
        creditCardNumberEditText.setOnFocusChangeListener(oncrditfocuschangelistener);
        expiryDateEditText.setOnFocusChangeListener(expiryFocusChangeListener);
        // The custom keypad slides in with animation when the screen opens.
        showKeyBoard(true);
        FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
        // With the mask preference on, the security code and expiry date are drawn as asterisks;
        // otherwise both are drawn in plain text.
        if (fm.getMaskCvv()) {
            securityCodeEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            expiryDateEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        } else {
            securityCodeEditText.setTransformationMethod(null);
            expiryDateEditText.setTransformationMethod(null);
        }
        securityCodeEditText.setOnFocusChangeListener(securityFocusChangeListener);
        zipEditText.setOnFocusChangeListener(onZipFocusChangeListener);

        // Touching a field only moves focus to it, so its focus listener retargets the keypad.
        // Returning false lets the EditText still handle the touch itself. The next three
        // listeners repeat this for the other fields.
        creditCardNumberEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        creditCardNumberEditText.requestFocus();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        creditCardNumberEditText.requestFocus();
                        break;
                }

                return false;
            }
        });

        expiryDateEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        expiryDateEditText.requestFocus();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        expiryDateEditText.requestFocus();
                        break;
                }

                return false;
            }
        });

        securityCodeEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        securityCodeEditText.requestFocus();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        securityCodeEditText.requestFocus();
                        break;
                }

                return false;
            }
        });

        zipEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        zipEditText.requestFocus();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        zipEditText.requestFocus();
                        break;
                }

                return false;
            }
        });

        // Disable editext copy/paste functionality
        creditCardNumberEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            // Returning false here stops the selection action mode from starting, so no copy, cut
            // or paste menu appears for the card field.
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });

    }

    /**
     * Focusing the card number fires oncrditfocuschangelistener, which points the keypad at that
     * field and disables the dot key.
     */
    private void setUIBasedOnPaymentMode() {
        creditCardNumberLay.setVisibility(View.VISIBLE);
        zipEditText.setVisibility(View.VISIBLE);
        creditCardNumberEditText.requestFocus();
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = getIntent().getExtras();
        // Hides the keypad without animation because the screen is leaving.
        hideKeyboard(false);
        NavigationManager nm = new NavigationManager(this);
        // With a scan extra, goes back to the card-scan screen through NavigationManager;
        // otherwise it simply finishes with the forward-child transition.
        if (bundle != null && bundle.containsKey("scan")) {
            nm.backwardNavigation(null, NavigationManager.Navigation.CARD_SCAN, true);
        } else {
            finish();
            overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows a cancel-transaction alert when there is no network, but the rest of onResume
        // still runs.
        checkForNetworkConnection();
        Bundle bundle = getIntent().getExtras();
        // A from extra skips prefilling, so the fields keep whatever they already hold.
        if (bundle != null && bundle.containsKey("from")) {

        } else {
            setCardDetailsInTheScreenIfAvailable();
        }

        // Attached after prefilling, so text written to the card field from storage does not go
        // through the watcher's buffer logic. onPause removes it, which keeps exactly one
        // registration per resume.
        creditCardNumberEditText.addTextChangedListener(creditCardTextWatcher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        creditCardNumberEditText.removeTextChangedListener(creditCardTextWatcher);
    }

    private void setCardDetailsInTheScreenIfAvailable() {
        ChargeTransaction transactionData = new ChargeTransaction();
        // getObject supplies the stored transaction; when it is null, no field is touched and the
        // flags keep their values.
        transactionData = transactionData.getObject(getApplicationContext());

        Bundle getBundle = getIntent().getExtras();
        // isAmexNumber comes from the amex extra and seeds isAmex; brand detection below can still
        // switch isAmex on.
        if (getBundle != null && getBundle.containsKey("amex")) {
            isAmexNumber = getBundle.getBoolean("amex");
        }
        isAmex = isAmexNumber;

        if (transactionData != null) {

            if (transactionData.getCardExpiryMonth() != null && transactionData.getCardExpiryYear() != null) {
                // isFormatting is raised before setText so that the watcher fired by setText
                // validates the stored date as written. Month 07 and year 27 give 07/27, five
                // characters, which passes the length check.
                isFormatting = true;
                expiryDateEditText.setText(transactionData.getCardExpiryMonth() + "/" + transactionData.getCardExpiryYear());
                formatAndValidateExpiryDate();
            } else {
                expiryDateEditText.setText("");
            }

            // The zip and security code are copied in. Their own watchers fire on setText and
            // recompute isZipCodeValid and isSecurityCodeValid.
            zipEditText.setText(transactionData.getZipCode());

            if (isPaymentModeType) {

                String creditCardNumberText = transactionData.getCardNumber();
                // The watcher's target is cleared while the stored number is grouped and masked
                // into the field, then restored afterwards.
                creditCardTextWatcher.setEditText(null);
                StringBuilder strBuilder = creditCardTextWatcher.addSpacesInbetween(creditCardNumberText);
                creditCardTextWatcher.convertAndSetTextToMasked(creditCardNumberEditText, strBuilder);
                creditCardTextWatcher.setEditText(creditCardNumberEditText);
                // The brand icon is shown only when the stored digits pass Luhn.luhnValidate; an
                // Amex result also turns isAmex on, which affects the icon placement below.
                boolean isValid = Luhn.luhnValidate(creditCardNumberText);
                if (isValid) {
                    Luhn.CardType cardType = Luhn.getCardType(creditCardNumberText);
                    if (cardType == Luhn.CardType.MASTERCARD) {
                        cardTypeImageview.setVisibility(View.VISIBLE);
                        cardTypeImageview.setImageResource(R.drawable.master_card);
                    } else if (cardType == Luhn.CardType.VISA) {
                        cardTypeImageview.setVisibility(View.VISIBLE);
                        cardTypeImageview.setImageResource(R.drawable.visa_big);
                    } else if (cardType == Luhn.CardType.DISCOVERCARD) {
                        cardTypeImageview.setVisibility(View.VISIBLE);
                        cardTypeImageview.setImageResource(R.drawable.ic_discover);
                    } else if (cardType == Luhn.CardType.AMEX) {
                        cardTypeImageview.setVisibility(View.VISIBLE);
                        cardTypeImageview.setImageResource(R.drawable.ic_american_exp);
                        isAmex = true;

                    }
                    isCardValid = true;
                } else {
                    cardTypeImageview.setVisibility(View.GONE);
                }

            } else {
                expiryDateEditText.requestFocus();
            }
            securityCodeEditText.setText(transactionData.getCardVerifyCode());

            // Icon placement: Amex gets a 10-pixel bottom margin and no vertical centring, while
            // other brands are centred vertically. Both get a 20-pixel right margin and align to
            // the parent's right edge.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (isAmex) {
                lp.setMargins(0, 0, 20, 10);
                lp.addRule((RelativeLayout.ALIGN_PARENT_RIGHT));
                cardTypeImageview.setLayoutParams(lp);
            } else {
                lp.setMargins(0, 0, 20, 0);
                lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                lp.addRule((RelativeLayout.ALIGN_PARENT_RIGHT));
                cardTypeImageview.setLayoutParams(lp);
            }

            // Runs after the zip text was set, so it overrides the false that the zip watcher
            // produced for an empty or short zip. A merchant status of exactly False means an
            // empty zip does not block Next, until a later zip edit recomputes the flag.
            if (checkForZipCodeStatus().equals("False")) {
                isZipCodeValid = true;
            }

            // Recomputed once all prefilled values and flags are in place.
            checkNextButtonEnability();
        }
    }

    /**
     * This method reads whether zipcode is enabled for the merchant.
     *
     * @return the merchant's zip code enabled status, "False" if no merchant is available.
     */
    private String checkForZipCodeStatus() {
        DBAdapter dbAdapter = DBAdapter.getInstance();
        // Value returned when there is no merchant row or when the lookup throws.
        String zipCodeEnabledStatus = "False";
        try {
            Merchant merchant = dbAdapter.getMerchantDetails(getApplicationContext());
            if (merchant != null) {
                FlintLog.d("zipStatus", "isZipEnabled :: " + merchant.getIsZipEnabled());
                // Returned exactly as stored; the only caller compares it case-sensitively with
                // False.
                zipCodeEnabledStatus = merchant.getIsZipEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zipCodeEnabledStatus;
    }

    private void checkForNetworkConnection() {
        boolean isInternetAvailable = Util.isNetworkAvailable(getApplicationContext());
        if (!isInternetAvailable) {
            showCancelTrasactionAlert(getResources().getString(R.string.check_network_connectivity_title),
                    getResources().getString(R.string.check_network_connectivity_msg), 1,
                    1, getResources().getString(R.string.cancel_transaction_btn), PaymentInfo.this);
        }
    }

    /**
     * Runs twice for every user edit. The first pass, with isFormatting false, only calls
     * formatDate, whose setText fires the watcher again. The second pass clears the flag and
     * validates. Typing 1, 2, 2, 5 shows 1, 12, 1/22, then 1/225, which is regrouped as 12/25,
     * validated, and moves focus to the security code.
     */
    private void formatAndValidateExpiryDate() {
        String expiryDate = expiryDateEditText.getText().toString();

        if (expiryDate != null && !expiryDate.equals("")) {
            // Any length other than five clears the flag before the date is reformatted.
            if (expiryDate.length() != 5) {
                isExpiryDateValid = false;
            }

            if (!isFormatting) {
                formatDate(expiryDate);

            } else {
                isFormatting = false;
                if (expiryDate.length() == 5) {
                    // Only a five-character date such as 12/25 is checked. An empty message means
                    // valid: the text turns black and focus moves on. Any other message turns the
                    // text red and blanks the hint.
                    String message = isExpiryDateValid(expiryDate);
                    if (message != null) {
                        if (message.equals("")) {
                            securityCodeEditText.requestFocus();
                            // Changing the text color
                            expiryDateEditText.setTextColor(Color.BLACK);
                            isExpiryDateValid = true;
                        } else {
                            expiryDateEditText.setHint("");
                            // Changing the text color
                            expiryDateEditText.setTextColor(Color.RED);
                            isExpiryDateValid = false;
                        }
                    }

                } else {
                    isExpiryDateValid = false;
                }
                if (expiryDate.length() == 0) {
                    expiryDateEditText.setTextColor(Color.BLACK);
                }

                checkNextButtonEnability();
            }
        } else {
            // Empty field: the date is invalid and the hint is restored, since the red path above
            // blanks it.
            isExpiryDateValid = false;
            expiryDateEditText.setHint(R.string.expiration_date_hint);
        }
    }

    /**
     * Returns "" when the date is valid; otherwise, including text that does not split into
     * exactly two parts, it returns an error message. Years are compared as two digits: a current year of
     * 2031 becomes 31, so years 31 to 51 are in range.
     */
    private String isExpiryDateValid(String expiryDate) {
        String[] dateArray = expiryDate.split("/");

        String message = "Invalid expiry date";

        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        String crntYear = currentYear + "";
        currentYear = Integer.parseInt(crntYear.substring(2));

        int crnMnth = now.get(Calendar.MONTH) + 1;
        if (dateArray != null && dateArray.length == 2) {
            FlintLog.d("mnth::" + dateArray[0]);
            FlintLog.d("mnth::" + dateArray[1]);
            // Integer.parseInt accepts leading zeros, so 07 gives month 7.
            int mnth = Integer.parseInt(dateArray[0]);
            int year = Integer.parseInt(dateArray[1]);

            // The month must be 1 to 12 and the year at most 20 past the current two-digit year.
            // There is no lower bound here, so past years reach the expiry test below.
            if ((mnth <= 12 && mnth >= 1) && (year <= currentYear + 20)) {

                // A card stays good through its printed month. In June 2025, 06/25 passes, while
                // 05/25 and 12/24 give Expired Card.
                if ((year < currentYear) || (year == currentYear && mnth < crnMnth)) {
                    message = "Expired Card";
                } else {
                    message = "";
                    validCardExpirydate = expiryDate;
                }
            } else {
                message = "Invalid expiry date";
            }
        }
        return message;
    }

    /**
     * Normalises the expiry text by removing slashes and putting one back. Three digits get the
     * slash after the first (122 becomes 1/22) and four digits after the second (1225 becomes
     * 12/25); shorter input such as 12 is written back unchanged.
     */
    private void formatDate(String dateString) {
        if (dateString != null) {
            if (dateString.contains("/")) {
                dateString = dateString.replaceAll("/", "");
            }

            if (dateString.length() == 3) {
                StringBuffer sb = new StringBuffer(dateString).insert(1, "/");
                dateString = sb.toString();

            } else if (dateString.length() == 4) {
                StringBuffer sb = new StringBuffer(dateString).insert(2, "/");
                dateString = sb.toString();
            }
            // Set before setText so that the watcher call triggered by it takes the validate
            // branch instead of calling this method again.
            isFormatting = true;
            expiryDateEditText.setText(dateString);
            // Keeps the cursor after the last character once the text has been replaced.
            expiryDateEditText.setSelection(dateString.length());
        }
    }

    /**
     * Checks the complete digits in originalNumber. They must pass Luhn.luhnValidate, and then
     * Luhn.getCardType decides the brand. Mastercard, Visa, Discover and Amex are accepted and
     * record cardTypeString, with the error text hidden and the number black. Diners Club and JCB
     * show Card Not Supported, and anything else shows Invalid Card Number; both cases turn the
     * number red.
     */
    private void cardVerificationMethod() {
        try {
            String creditNo = creditCardNo;
            FlintLog.d("flintStaging", "creditCardNo=" + creditNo);

            boolean isValid = Luhn.luhnValidate(originalNumber);
            if (isValid) {
                creditCardNumberEditText.setTextColor(Color.BLACK);
                Luhn.CardType cardType = Luhn.getCardType(originalNumber);
                if (cardType == Luhn.CardType.MASTERCARD) {
                    FlintLog.d("flintStaging", "**** mastercard ****");
                    invalid_card_no_text.setVisibility(View.INVISIBLE);
                    isCardValid = true;
                    cardTypeString = "MC";
                } else if (cardType == Luhn.CardType.VISA) {
                    FlintLog.d("flintStaging", "**** visa ****");
                    invalid_card_no_text.setVisibility(View.INVISIBLE);
                    isCardValid = true;
                    cardTypeString = "Visa";
                } else if (cardType == Luhn.CardType.DISCOVERCARD) {
                    FlintLog.d("flintStaging", "**** discover ****");
                    invalid_card_no_text.setVisibility(View.INVISIBLE);
                    isCardValid = true;
                    cardTypeString = "Discover";
                } else if (cardType == Luhn.CardType.AMEX) {
                    FlintLog.d("flintStaging", "**** amex ****");
                    invalid_card_no_text.setVisibility(View.INVISIBLE);
                    isCardValid = true;
                    cardTypeString = "Amex";
                } else if (cardType == Luhn.CardType.DINERSCLUB) {
                    FlintLog.d("flintStaging", "**** dinersClub ****");
                    invalid_card_no_text.setVisibility(View.VISIBLE);
                    invalid_card_no_text.setText("Card Not Supported");
                    creditCardNumberEditText.setTextColor(Color.RED);
                    isCardValid = false;
                } else if (cardType == Luhn.CardType.JCB) {
                    FlintLog.d("flintStaging", "**** jcb ****");
                    invalid_card_no_text.setVisibility(View.VISIBLE);
                    invalid_card_no_text.setText("Card Not Supported");
                    creditCardNumberEditText.setTextColor(Color.RED);
                    isCardValid = false;
                } else if (cardType == Luhn.CardType.ERROR) {
                    FlintLog.d("flintStaging", "**** error ****");
                    invalid_card_no_text.setVisibility(View.VISIBLE);
                    invalid_card_no_text.setText("Invalid Card Number");
                    creditCardNumberEditText.setTextColor(Color.RED);
                    isCardValid = false;
                } else {
                    FlintLog.d("flintStaging", "**** invalid ****");
                    invalid_card_no_text.setVisibility(View.VISIBLE);
                    invalid_card_no_text.setText("Invalid Card Number");
                    creditCardNumberEditText.setTextColor(Color.RED);
                    isCardValid = false;
                }
                // Focus moves to the expiry field after any number that passes the check,
                // including unsupported brands.
                expiryDateEditText.requestFocus();
            } else {

                invalid_card_no_text.setVisibility(View.VISIBLE);
                invalid_card_no_text.setText("Invalid Card Number");
                creditCardNumberEditText.setTextColor(Color.RED);
                isCardValid = false;
            }

        } catch (Exception e) {

            // An exception is only logged, and isCardValid keeps its earlier value.
            FlintLog.d("FlintLog", "Problem " + e);
        }
    }

    /**
     * Keeps the real card number, group spaces included, in strBuilder, while the field shows a
     * masked copy of the same length. onTextChanged grows or shrinks the buffer to match the
     * field. afterTextChanged re-masks the field and derives originalNumber, the brand and the
     * validity flags from the buffer. Because the field text holds bullets, the buffer is the only
     * source of the digits.
     */
    private class MyTextWatcher implements TextWatcher {
        /**
         * Field that is re-masked after each change; set through setEditText.
         */
        private EditText editText;
        /**
         * Most recently typed character, copied from the end of the field text.
         */
        private char origChar;
        private StringBuilder strBuilder = new StringBuilder();

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // A longer field means a key was appended, so its last character is copied into the
            // buffer. Otherwise the buffer is cut to the field's length, which drops trailing
            // characters on delete. This matches addText and removeText, which only change the end
            // of the text.
            if (sequence.length() > strBuilder.toString().length()) {
                editStringBuilder(sequence);
            } else {
                strBuilder.setLength(sequence.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (editText != null) {
                // The watcher is detached around processView because the setText inside it would
                // otherwise fire afterTextChanged again and loop without end.
                editText.removeTextChangedListener(creditCardTextWatcher);
                processView(editText);
                editText.addTextChangedListener(creditCardTextWatcher);
            }
            if (editText.getText().toString().length() == 0) {
                creditCardNumberEditText.setTextColor(Color.BLACK);
            }
            // A buffer holding 4111 1111 gives an originalNumber of 41111111.
            originalNumber = strBuilder.toString();
            if (originalNumber != null && originalNumber.contains(" ")) {
                originalNumber = originalNumber.replaceAll(" ", "");
            }
            creditCardNo = editText.getText().toString().trim();
            if (originalNumber != null && !originalNumber.equals("")) {
                // The brand is picked when exactly four digits exist. Dropping below four hides
                // the icon, clears isAmex and resets the security-code colour if a code is
                // present.
                if (originalNumber.length() == 4) {
                    setCardType(originalNumber);
                } else if (originalNumber.length() < 4) {
                    cardTypeImageview.setVisibility(View.GONE);
                    if (!securityCodeEditText.getText().toString().equals("")) {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                    }
                    isAmex = false;
                }

                // A full length triggers the full check: 16 digits for any brand, or 15 only when
                // Amex was detected. A 14- or 15-digit non-Amex number hides the error text but
                // stays invalid; any other length is simply invalid.
                if (originalNumber.length() == 16) {
                    cardVerificationMethod();
                    checkNextButtonEnability();
                } else if (originalNumber.length() == 15 && isAmex) {
                    cardVerificationMethod();
                    checkNextButtonEnability();
                } else if ((originalNumber.length() == 14 || originalNumber.length() == 15)) {
                    creditCardNumberEditText.setTextColor(Color.BLACK);
                    invalid_card_no_text.setVisibility(View.INVISIBLE);
                    isCardValid = false;
                } else {
                    creditCardNumberEditText.setTextColor(Color.BLACK);
                    isCardValid = false;

                }
            } else {
                cardTypeImageview.setVisibility(View.GONE);
                isCardValid = false;
            }

            // Runs after every edit, so a shortened number disables Next at once.
            checkNextButtonEnability();
        }

        /**
         * Builds the display from the buffer. Spaces are kept, and each digit turns the digit
         * before it into a bullet, or the digit two back when a space lies between, so only the
         * newest digit shows while typing. Digits in the last group, from index 15 (or 12 for
         * Amex), stay visible, and the first of them also hides the digit before the last space.
         * Mid-typing, 4111 1 shows as •••• 1, and 4111 1111 1111 1234 ends as •••• •••• •••• 1234.
         */
        private void processView(EditText editText) {
            StringBuilder editedStringBuilder = new StringBuilder(strBuilder);
            for (int index = 0; index < strBuilder.length(); index++) {
                if (strBuilder.charAt(index) == ' ') {
                    editedStringBuilder.setCharAt(index, strBuilder.charAt(index));
                } else {
                    if (isAmex) {

                        if (index >= 12) {
                            editedStringBuilder.setCharAt(index, strBuilder.charAt(index));
                            if (index == 12) {
                                // For Amex, index 12 is blanked as well as index 10, so only the
                                // last four of the 15 digits remain readable.
                                editedStringBuilder.setCharAt(index - 2, '\u2022');
                                editedStringBuilder.setCharAt(index, '\u2022');
                            }
                        } else if (index >= 1) {
                            if (index == 5 || index == 12) {
                                editedStringBuilder.setCharAt(index - 2, '\u2022');
                            } else {
                                editedStringBuilder.setCharAt(index - 1, '\u2022');
                            }

                        } else {
                            editedStringBuilder.setCharAt(index, strBuilder.charAt(index));
                        }

                    } else {
                        if (index >= 15) {
                            editedStringBuilder.setCharAt(index, strBuilder.charAt(index));
                            if (index == 15) {
                                editedStringBuilder.setCharAt(index - 2, '\u2022');
                            }
                        } else if (index >= 1) {
                            if (index == 5 || index == 10 || index == 15) {
                                editedStringBuilder.setCharAt(index - 2, '\u2022');
                            } else {
                                editedStringBuilder.setCharAt(index - 1, '\u2022');
                            }

                        } else {
                            editedStringBuilder.setCharAt(index, strBuilder.charAt(index));
                        }
                    }
                }
            }
            // Keeps the display length equal to the buffer length, so that onTextChanged's length
            // comparison stays in step.
            editedStringBuilder.setLength(strBuilder.length());
            editText.setText(editedStringBuilder.toString());
            editText.setSelection(editedStringBuilder.toString().length());
        }

        /**
         * Groups a plain stored number for display. It uses 4-4-4-4 normally and 4-6-5 when the
         * amex extra was set, so 4111111111111234 becomes 4111 1111 1111 1234. The choice follows
         * isAmexNumber, not isAmex.
         */
        private StringBuilder addSpacesInbetween(String str) {
            StringBuilder editedStringBuilder = new StringBuilder(str);
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < editedStringBuilder.length(); index++) {
                sb.append(editedStringBuilder.charAt(index));
                FlintLog.d("flintStaging", "index :: " + index);
                if (isAmexNumber) {
                    if (index == 3 || index == 9) {
                        sb.append(' ');
                    }
                } else {
                    if ((index == 3) || (index == 7) || (index == 11)) {
                        sb.append(' ');
                    }
                }
            }
            return sb;
        }

        /**
         * Takes the given grouped number as the new buffer and masks it into editText, like
         * processView but keyed on isAmexNumber. In the Amex branch, index 12 stays visible here,
         * so the last five digits show.
         */
        private void convertAndSetTextToMasked(EditText editText, StringBuilder strBuilder) {
            this.strBuilder = strBuilder;
            StringBuilder editedStringBuilder = new StringBuilder(strBuilder);
            for (int index = 0; index < strBuilder.length(); index++) {
                if (strBuilder.charAt(index) == ' ') {
                    editedStringBuilder.setCharAt(index, strBuilder.charAt(index));
                } else {
                    FlintLog.d("flintStaging", "isAmexNumber :: " + isAmexNumber);
                    if (isAmexNumber) {

                        if (index >= 12) {
                            editedStringBuilder.setCharAt(index, strBuilder.charAt(index));
                            if (index == 12) {
                                editedStringBuilder.setCharAt(index - 2, '\u2022');
                            }
                        } else if (index >= 1) {
                            if (index == 5 || index == 12) {
                                editedStringBuilder.setCharAt(index - 2, '\u2022');
                            } else {
                                editedStringBuilder.setCharAt(index - 1, '\u2022');
                            }

                        } else {
                            editedStringBuilder.setCharAt(index, strBuilder.charAt(index));
                        }

                    } else {
                        if (index >= 15) {
                            editedStringBuilder.setCharAt(index, strBuilder.charAt(index));
                            if (index == 15) {
                                editedStringBuilder.setCharAt(index - 2, '\u2022');
                            }
                        } else if (index >= 1) {
                            if (index == 5 || index == 10 || index == 15) {
                                editedStringBuilder.setCharAt(index - 2, '\u2022');
                            } else {
                                editedStringBuilder.setCharAt(index - 1, '\u2022');
                            }

                        } else {
                            editedStringBuilder.setCharAt(index, strBuilder.charAt(index));
                        }
                    }
                }
            }
            editedStringBuilder.setLength(strBuilder.length());
            editText.setText(editedStringBuilder.toString());
            editText.setSelection(editedStringBuilder.toString().length());

        }

        /**
         * Copies the newly typed last character into the buffer at the field's last position. When
         * the buffer then reaches 4, 9 or 14 characters (4 or 11 for Amex), a group space is
         * appended, and any excess is trimmed. Typing the fourth digit of 4111 makes the buffer
         * 4111 plus a space, length 5, and processView then writes that space into the field too.
         */
        private void editStringBuilder(CharSequence sequence) {
            if (sequence.length() > 0) {
                origChar = sequence.charAt(sequence.length() - 1);
                strBuilder.insert(sequence.length() - 1, origChar);
                if (isAmex) {
                    if (strBuilder.toString().length() == 4 || strBuilder.toString().length() == 11) {
                        strBuilder.insert(sequence.length(), ' ');
                        strBuilder.setLength(sequence.length() + 1);
                    } else {
                        strBuilder.setLength(sequence.length());
                    }
                } else {
                    if (strBuilder.toString().length() == 4 || strBuilder.toString().length() == 9 || strBuilder.toString().length() == 14) {
                        strBuilder.insert(sequence.length(), ' ');
                        strBuilder.setLength(sequence.length() + 1);
                    } else {
                        strBuilder.setLength(sequence.length());
                    }
                }
            } else {
                strBuilder.setLength(sequence.length());
            }
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }
    }

    /**
     * One shared instance used by onResume, onPause and the prefill path, so its buffer persists
     * across pause and resume.
     */
    private MyTextWatcher creditCardTextWatcher = new MyTextWatcher();

    private TextWatcher expiryDateTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String expiryCode = expiryDateEditText.getText().toString();
            // All formatting and validation happen in formatAndValidateExpiryDate; this callback
            // also runs for formatDate's own setText.
            formatAndValidateExpiryDate();
            if (isPaymentModeType) {
                if (expiryCode != null && expiryCode.length() == 0) {
                    creditCardNumberEditText.requestFocus();
                    creditCardNumberEditText.setSelection(creditCardNumberEditText.length());
                }
            }
            // Under five characters the date is incomplete, so any red left from an earlier failed
            // check is cleared.
            if (expiryCode != null && expiryCode.length() < 5) {
                expiryDateEditText.setTextColor(Color.BLACK);
            }
        }
    };

    private TextWatcher securityCodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String securitycode = securityCodeEditText.getText().toString();
            if (securitycode != null && !securitycode.equals("")) {
                // The required length follows the brand: 4 for Amex, 3 otherwise. Reaching it
                // marks the code valid, restores the normal colour and moves focus to the zip.
                if (isAmex) {
                    if (securitycode.length() == 4) {
                        zipEditText.requestFocus();
                        isSecurityCodeValid = true;
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                    } else {
                        isSecurityCodeValid = false;
                    }
                } else {
                    if (securitycode.length() == 3) {
                        zipEditText.requestFocus();
                        isSecurityCodeValid = true;
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                    } else {
                        isSecurityCodeValid = false;
                    }
                }

            } else {
                // An empty code is invalid and shows the hint again.
                isSecurityCodeValid = false;
                securityCodeEditText.setHint(R.string.security_code_hint);
            }
            checkNextButtonEnability();
            // Deleting the last character moves focus back to the expiry field, so repeated
            // deletes walk backward through the form.
            if (securitycode != null && securitycode.length() == 0) {
                expiryDateEditText.requestFocus();
                expiryDateEditText.setSelection(securitycode.length());
            }
        }
    };

    private TextWatcher zipCodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String zipcode = zipEditText.getText().toString();

            if (zipcode != null && !zipcode.equals("")) {
                // Exactly five characters count as valid, so 9021 is not.
                if (zipcode.length() == 5) {
                    isZipCodeValid = true;
                } else {
                    isZipCodeValid = false;
                }
            } else {
                isZipCodeValid = false;
            }
            checkNextButtonEnability();
            // Emptying the zip moves focus back to the security code, with the cursor at its
            // start.
            if (zipcode != null && zipcode.length() == 0) {
                securityCodeEditText.requestFocus();
                securityCodeEditText.setSelection(zipcode.length());
            }
        }
    };

    /**
     * Called with the first four digits. It sets the brand icon, the card length limit and the
     * security-code state from the prefix: 34 or 37 is Amex, 51 to 55 Mastercard, 6011 or 65
     * Discover, and a leading 4 Visa. The tests run in that order, so 5500 selects Mastercard
     * because its first two digits are 55.
     */
    private void setCardType(String CardNo) {
        try {
            // Prefixes are read as numbers; a non-digit character makes parseInt throw, and the
            // catch below only logs it.
            int fourDigit = Integer.parseInt(CardNo.substring(0, 4));
            int twoDigit = Integer.parseInt(CardNo.substring(0, 2));
            int oneDigit = Integer.parseInt(CardNo.substring(0, 1));
            String cvvText = securityCodeEditText.getText().toString();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if ((CardNo.length() == 4) && (twoDigit == 34 || twoDigit == 37)) {
                cardTypeImageview.setVisibility(View.VISIBLE);
                lp.setMargins(0, 0, 20, 10);
                lp.addRule((RelativeLayout.ALIGN_PARENT_RIGHT));
                cardTypeImageview.setLayoutParams(lp);
                cardTypeImageview.setImageResource(R.drawable.ic_american_exp);
                // 17 is 15 digits plus the two spaces of the 4-6-5 grouping.
                creditCardNumberEditText.setFilters(new InputFilter[]{new LengthFilter(17)});
                isAmex = true;
                // For Amex, an existing 4-character code is valid and any other length is marked
                // invalid. An empty code counts as valid here until the security watcher or a
                // focus listener recomputes it.
                if (cvvText != null && !cvvText.equals("")) {
                    if (cvvText.length() == 4) {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                        isSecurityCodeValid = true;
                    } else {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                        isSecurityCodeValid = false;
                    }
                } else {
                    securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                    isSecurityCodeValid = true;
                }
            } else if (CardNo.length() == 4 && (twoDigit >= 51 && twoDigit <= 55)) {
                cardTypeImageview.setVisibility(View.VISIBLE);
                lp.setMargins(0, 0, 20, 0);
                lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                lp.addRule((RelativeLayout.ALIGN_PARENT_RIGHT));
                cardTypeImageview.setLayoutParams(lp);
                cardTypeImageview.setImageResource(R.drawable.master_card);
                // 19 is 16 digits plus the three spaces of the 4-4-4-4 grouping.
                creditCardNumberEditText.setFilters(new InputFilter[]{new LengthFilter(19)});
                // For the non-Amex brands, a 4-character code is invalid and exactly 3 characters
                // is valid. An empty code leaves the flag unchanged.
                if (cvvText != null && !cvvText.equals("")) {
                    if (cvvText.length() == 4) {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                        isSecurityCodeValid = false;
                    } else {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                        if (cvvText.length() != 3) {
                            isSecurityCodeValid = false;
                        } else {
                            isSecurityCodeValid = true;
                        }
                    }
                }
            } else if (CardNo.length() == 4 && (fourDigit == 6011 || twoDigit == 65)) {
                cardTypeImageview.setVisibility(View.VISIBLE);
                lp.setMargins(0, 0, 20, 0);
                lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                lp.addRule((RelativeLayout.ALIGN_PARENT_RIGHT));
                cardTypeImageview.setLayoutParams(lp);

                cardTypeImageview.setImageResource(R.drawable.ic_discover);
                creditCardNumberEditText.setFilters(new InputFilter[]{new LengthFilter(19)});
                if (cvvText != null && !cvvText.equals("")) {
                    if (cvvText.length() == 4) {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                        isSecurityCodeValid = false;
                    } else {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                        if (cvvText.length() != 3) {
                            isSecurityCodeValid = false;
                        } else {
                            isSecurityCodeValid = true;
                        }
                    }
                }
            } else if (CardNo.length() == 4 && oneDigit == 4) {
                cardTypeImageview.setVisibility(View.VISIBLE);
                lp.setMargins(0, 0, 20, 0);
                lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                lp.addRule((RelativeLayout.ALIGN_PARENT_RIGHT));
                cardTypeImageview.setLayoutParams(lp);

                cardTypeImageview.setImageResource(R.drawable.visa_big);
                creditCardNumberEditText.setFilters(new InputFilter[]{new LengthFilter(19)});
                if (cvvText != null && !cvvText.equals("")) {
                    if (cvvText.length() == 4) {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                        isSecurityCodeValid = false;
                    } else {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                        if (cvvText.length() != 3) {
                            isSecurityCodeValid = false;
                        } else {
                            isSecurityCodeValid = true;
                        }
                    }
                }

            } else {
                // Unknown prefix: no icon is shown, the 19-character limit still applies, and
                // isAmex is left as it was.
                cardTypeImageview.setVisibility(View.GONE);
                creditCardNumberEditText.setFilters(new InputFilter[]{new LengthFilter(19)});
            }
        } catch (Exception e) {
            FlintLog.d("FlintLog", "Card Number not valid :" + e);
        }
    }

    /**
     * Method to check the enability of next button. Enables button if all the
     * credit card credentials are valid else disables it.
     */
    private void checkNextButtonEnability() {
        // Looked up on every call; the background drawable is swapped to match the enabled state.
        Button nextButton = (Button) findViewById(R.id.nextBtn);
        if (isCardValid && isSecurityCodeValid && isExpiryDateValid && isZipCodeValid) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.send_invoice_background);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.send_invoice_background_disabled);
        }
    }

    /**
     * Called when user taps on next button.
     */
    public void onNextClick(View view) {
        hideKeyboard(true);
        // Submits the unmasked digits, since the field text holds bullets.
        String ccNumber = originalNumber;
        // The split assumes MM/YY. Next is only enabled after isExpiryDateValid has accepted a
        // five-character date that splits into two parts.
        String[] arr = expiryDateEditText.getText().toString().split("/");
        String month = arr[0];
        String year = arr[1];
        String cvv = securityCodeEditText.getText().toString();
        String zip = zipEditText.getText().toString();

        // Runs the request on a ThreadPerTaskExecutor with arguments in this order: plan name,
        // card number, month, year, security code, zip. 64 is passed as planUrl.
        getFlintApiBasicPlan(64).executeOnExecutor(new ThreadPerTaskExecutor(), planName ,ccNumber,month,year,cvv,zip);

    }

    /**
     * Appends the key to the focused field. The cursor moves to the end only if the field kept the
     * whole text, because a LengthFilter can drop the new key; for example, a full 19-character
     * card field rejects a twentieth character.
     */
    private void addText(String key) {
        String creditCardText = edit.getText().toString();
        creditCardText += key;
        edit.setText(creditCardText);
        if (edit.getText().toString().length() == creditCardText.length()) {
            edit.setSelection(creditCardText.length());
        }

    }

    /**
     * Deletes the last character of the focused field after trimming it. An expiry such as 1/22
     * has its slash removed first, so one press gives 12. In the card field, trimming also drops a
     * trailing group space, so •••1 followed by a space becomes •••, and the watcher then cuts the
     * buffer to three digits.
     */
    private void removeText() {
        try {
            String creditCardText = edit.getText().toString().trim();
            if (creditCardText.length() == 4 && creditCardText.contains("/")) {
                creditCardText = creditCardText.replace("/", "");
            }
            int length = creditCardText.length();
            if (length > 0) {
                creditCardText = creditCardText.substring(0, length - 1);
                edit.setText(creditCardText);
                edit.setSelection(creditCardText.length());
            }
        } catch (Exception e) {

            FlintLog.d("FlintLog", "Problem " + e);
        }
    }

    /**
     * Maps keypad buttons to input: key1 to key9 type their digit, key11 types 0, key10 types a
     * dot and key12 deletes. Every focus listener here disables and blanks the dot key when its
     * field gains focus.
     */
    public void keyClickListner(View view) {
        try {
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
        } catch (Exception e) {

            FlintLog.d("FlintLog", "Problem " + e);
        }
    }



    private OnFocusChangeListener oncrditfocuschangelistener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus, the keypad targets the card field, the cursor goes to the end, the
            // dot key is disabled and the security code is rechecked against the current brand.
            if (hasFocus) {
                edit = creditCardNumberEditText;
                // move the cursor to the end of the text
                creditCardNumberEditText.setSelection(creditCardNumberEditText.getText().toString().length());
                setDotEnabilityInKeyboard(false);
                String cvvText = securityCodeEditText.getText().toString();
                // With isPaymentModeType set, Amex needs exactly 4 characters, and any shorter
                // code turns red; the card length limit becomes 17. Other brands need exactly 3
                // characters, with 4 or fewer than 3 turning red, and the limit becomes 19.
                if (isPaymentModeType) {
                    if (isAmex) {
                        if (cvvText != null && !cvvText.equals("")) {
                            if (cvvText.length() == 4) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                                isSecurityCodeValid = true;
                            } else if (cvvText.length() < 4) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            } else {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                                isSecurityCodeValid = false;
                            }
                        } else {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                            isSecurityCodeValid = false;
                        }
                        int amexMaxLength = 17;
                        creditCardNumberEditText.setFilters(new InputFilter[]{new LengthFilter(amexMaxLength)});
                    } else {
                        if (cvvText != null && !cvvText.equals("")) {
                            if (cvvText.length() == 4) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            } else if (cvvText.length() < 3) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            } else if (cvvText.length() == 3) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                                isSecurityCodeValid = true;
                            } else {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            }
                        } else {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                            isSecurityCodeValid = false;
                        }
                        int maxLength = 19;
                        creditCardNumberEditText.setFilters(new InputFilter[]{new LengthFilter(maxLength)});
                    }

                } else {
                    // With isPaymentModeType clear, any code of 3 or more characters is valid. An
                    // empty code is invalid but keeps the normal colour, and only a short code
                    // turns red.
                    if (cvvText != null && !cvvText.equals("")) {
                        if (cvvText.length() < 3) {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                            isSecurityCodeValid = false;
                        } else {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                            isSecurityCodeValid = true;
                        }
                    } else {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                        isSecurityCodeValid = false;
                    }
                }
            }
        }
    };

    /**
     * Enabling restores the dot label; disabling also blanks it, so the key looks empty.
     */
    private void setDotEnabilityInKeyboard(boolean isEnable) {
        Button dotButtonInKeyboard = (Button) findViewById(R.id.key10);
        if (isEnable) {
            dotButtonInKeyboard.setEnabled(true);
            dotButtonInKeyboard.setText(".");
        } else {
            dotButtonInKeyboard.setEnabled(false);
            dotButtonInKeyboard.setText("");
        }
    }

    private OnFocusChangeListener expiryFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Same security-code recheck as the card focus listener but without a length filter.
            // The branch with isPaymentModeType clear also calls showKeyBoard without animation,
            // which does nothing if the keypad is already visible.
            if (hasFocus) {
                edit = expiryDateEditText;
                setDotEnabilityInKeyboard(false);
                expiryDateEditText.setSelection(expiryDateEditText.getText().toString().length());
                String cvvText = securityCodeEditText.getText().toString();
                if (isPaymentModeType) {
                    if (isAmex) {
                        if (cvvText != null && !cvvText.equals("")) {
                            if (cvvText.length() == 4) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                                isSecurityCodeValid = true;
                            } else if (cvvText.length() < 4) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            } else {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                                isSecurityCodeValid = false;
                            }
                        } else {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                            isSecurityCodeValid = false;
                        }
                    } else {
                        if (cvvText != null && !cvvText.equals("")) {
                            if (cvvText.length() == 4) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            } else if (cvvText.length() < 3) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            } else if (cvvText.length() == 3) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                                isSecurityCodeValid = true;
                            } else {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            }
                        } else {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                            isSecurityCodeValid = false;
                        }
                    }
                } else {
                    showKeyBoard(false);
                    if (cvvText != null && !cvvText.equals("")) {
                        if (cvvText.length() < 3) {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                            isSecurityCodeValid = false;
                        } else {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                            isSecurityCodeValid = true;
                        }
                    } else {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                        isSecurityCodeValid = false;
                    }
                }
            }
        }
    };

    private OnFocusChangeListener securityFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Limits the security code to the brand's length: 4 for Amex and 3 otherwise, or 4
            // whenever isPaymentModeType is clear. The filter only blocks longer input and does
            // not trim a code already present.
            if (hasFocus) {
                edit = securityCodeEditText;
                setDotEnabilityInKeyboard(false);
                // move the cursor to the end of the text
                securityCodeEditText.setSelection(securityCodeEditText.getText().toString().length());
                // Brings the keypad back with animation if it had been hidden.
                showKeyBoard(true);
                if (isPaymentModeType) {
                    if (isAmex) {
                        int securityCodeMaxLength = 4;
                        securityCodeEditText.setFilters(new InputFilter[]{new LengthFilter(securityCodeMaxLength)});
                    } else {
                        int securityCodeMaxLength = 3;
                        securityCodeEditText.setFilters(new InputFilter[]{new LengthFilter(securityCodeMaxLength)});
                    }
                } else {
                    int securityCodeMaxLength = 4;
                    securityCodeEditText.setFilters(new InputFilter[]{new LengthFilter(securityCodeMaxLength)});
                }
            }
        }
    };

    private OnFocusChangeListener onZipFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Repeats the security-code recheck, so leaving that field for the zip refreshes its
            // flag and colour before checkNextButtonEnability next runs.
            if (hasFocus) {
                edit = zipEditText;
                setDotEnabilityInKeyboard(false);
                zipEditText.setSelection(zipEditText.getText().toString().length());

                String cvvText = securityCodeEditText.getText().toString();
                if (isPaymentModeType) {
                    if (isAmex) {
                        if (cvvText != null && !cvvText.equals("")) {
                            if (cvvText.length() == 4) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                                isSecurityCodeValid = true;
                            } else if (cvvText.length() < 4) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            } else {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                                isSecurityCodeValid = false;
                            }
                        } else {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                            isSecurityCodeValid = false;
                        }
                    } else {
                        if (cvvText != null && !cvvText.equals("")) {
                            if (cvvText.length() == 4) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            } else if (cvvText.length() < 3) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            } else if (cvvText.length() == 3) {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                                isSecurityCodeValid = true;
                            } else {
                                securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                                isSecurityCodeValid = false;
                            }
                        } else {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                            isSecurityCodeValid = false;
                        }
                    }
                } else {
                    if (cvvText != null && !cvvText.equals("")) {
                        if (cvvText.length() < 3) {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
                            isSecurityCodeValid = false;
                        } else {
                            securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                            isSecurityCodeValid = true;
                        }
                    } else {
                        securityCodeEditText.setTextColor(getResources().getColor(R.color.dda_text_color));
                        isSecurityCodeValid = false;
                    }
                }
            }
        }
    };

    /**
     * The animation runs only when the keypad was hidden and animate is true; a keypad that is
     * already visible is left as it is.
     */
    private void showKeyBoard(boolean animate) {
        LinearLayout keyboardLayout = (LinearLayout) findViewById(R.id.credit_keyboard_layout);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.keyboard_up);
        if (keyboardLayout.getVisibility() != View.VISIBLE) {
            if (animate) {
                keyboardLayout.startAnimation(animation);
            }
            keyboardLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always ends with the keypad GONE; with isAnimate, the keyboard_down animation is started on
     * the layout first.
     */
    private void hideKeyboard(boolean isAnimate) {
        LinearLayout keyboardLayout = (LinearLayout) findViewById(R.id.credit_keyboard_layout);
        if (isAnimate) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.keyboard_down);
            keyboardLayout.startAnimation(animation);
        }
        keyboardLayout.setVisibility(View.GONE);
    }
    /**
     * Builds the request task, whose listener wraps the call in a progress dialog. Success means a
     * Response whose status code, after trimming, equals 200 ignoring case;
     * FlintApplication.gotoDashboard is then set and the screen finishes. A null result, a missing
     * status, any other code, or any exception, including a result of another type, shows the
     * failure banner and leaves the form open for another try.
     */
    public FlintApiService getFlintApiBasicPlan(int planUrl) {
       FlintApiService flintApiServer = new FlintApiService(this, planUrl,
               new FlintApiService.FlintAsyncTaskListener() {
                    // Created in onTaskBegin and dismissed in onTaskComplete, so these two
                    // callbacks must come as a pair.
                    ProgressDialog progressDialog = null;
                   @Override
                   public void onTaskBegin(int source) {
                       super.onTaskBegin(source);
                        progressDialog = ProgressDialog.show(PaymentInfo.this, "", "Please wait ...");
                   }

                   @Override
                   public void onTaskUpdate(int source, Object values) {
                       super.onTaskUpdate(source, values);
                   }

                   @Override
                   public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result) {
                       super.onTaskComplete(flintApiService, params, source, isSuccess, result);
                       progressDialog.dismiss();
                       try {
                           Response reponse = (Response)result;
                           if (null == reponse || null == reponse.getStatus() || !reponse.getStatus().getCode().trim().equalsIgnoreCase("200")) {
                              displayFailureToast();
                           } else {
                               // Payment success
                               FlintApplication.gotoDashboard = true;
                               finish();
                               overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
                           }
                       } catch(Exception e){
                           displayFailureToast();
                       }
                   }
               });
       return flintApiServer;
   }

    /**
     * Shows the in-layout banner with the payment-failure text and hides it 4000 ms later through
     * a Handler bound to the calling thread's looper. A second failure within that time posts
     * another hide without cancelling the first.
     */
    private void displayFailureToast() {
        // Payment Failed
        final LinearLayout customToastLayoutRoot
                = (LinearLayout) findViewById(R.id.CustomToastLayoutRoot);

        CustomTextViewFontNormal toastTextView = (CustomTextViewFontNormal) customToastLayoutRoot.findViewById(
                R.id.toast_text);
        toastTextView.setText(getResources().getText(R.string.paywall_payment_fails));
        customToastLayoutRoot.setVisibility(View.VISIBLE);

        // Display the toast for 4 seconds
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                customToastLayoutRoot.setVisibility(View.GONE);
            }
        }, 4000);
    }


}
