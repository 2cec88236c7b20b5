/*
 * Fills up to three plan cards with the Yearly items of the paywall response from
 * Util.getPaywallItems, and opens a confirmation dialog when a card is tapped. onCreateView walks
 * the item list and binds each Yearly item to the next free card. It tags that card with the
 * item's index in the full list, so the click handler can fetch the item back, and it hides any
 * unused cards. Confirming a plan either starts a remote request for the basic plan, which opens
 * Dashboard when it completes, or forwards the plan details to the payment info screen. onResume
 * closes the host activity when FlintApplication.gotoDashboard is set.
 */
package com.solnefen.paywall;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnefen.modal.paywall.PaywallItem;
import com.solnefen.modal.paywall.Response;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.views.Dashboard;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;

import java.util.ArrayList;

public class AnnualFragment extends Fragment implements View.OnClickListener {

    private TextView tvPremiumAmt;
    private TextView tvEnterpriseAmt;

    private Dialog dialog;

    /**
     * Holds the confirmation dialog so that its button handlers, built before the dialog exists,
     * can dismiss it. It is assigned before show, so it is set by the time a button is tapped.
     */
    private AlertDialog alertDialog;
    /**
     * The full item list from the response, with every frequency included; card ids are indexes
     * into this list.
     */
    private ArrayList<PaywallItem> paywallItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.paywall_monthly_rate, container, false);

        // There are three card slots, and resId and layoutComponentId share the slot index. Each
        // row of layoutComponentId lists title, cost, duration, option text, banner background and
        // banner text in that order, which matches column indexes 0 to 5 used below.
        int resId[] = {R.id.item1_layout, R.id.item2_layout, R.id.item3_layout};
        // itemCnt counts the Yearly items bound so far and picks the next slot; itemPosi counts
        // every item seen and is each item's index in paywallItems. Example: items Monthly,
        // Yearly, Monthly, Yearly fill slot 0 with index 1 and slot 1 with index 3.
        int itemCnt = 0;
        int itemPosi = 0;

        FrameLayout paywallItemLayout;

        int layoutComponentId[][] = {
                {R.id.item1_tittle, R.id.item1_cost, R.id.item1_duration,
                 R.id.item1_option1, R.id.banner_copy1_background, R.id.banner_copy1},
                {R.id.item2_tittle, R.id.item2_cost, R.id.item2_duration,
                 R.id.item2_option1, R.id.banner_copy2_background, R.id.banner_copy2},
                {R.id.item3_tittle, R.id.item3_cost, R.id.item3_duration,
                 R.id.item3_option1, R.id.banner_copy3_background, R.id.banner_copy3}
        };

        // Any exception while reading or binding is logged and stops the loop, while the cards
        // bound up to then stay filled. Examples are a missing response or a fourth Yearly item
        // that indexes past the three slots.
        try {
            Response response = Util.getPaywallItems();
            paywallItems = response.getResults().getPaywallitems().getPaywallitem();


            for (PaywallItem paywallItem : paywallItems) {

                if(paywallItem.getFrequency().equalsIgnoreCase("Yearly")) {

                    paywallItemLayout = (FrameLayout) view.findViewById(resId[itemCnt]);
                    // The item's background string goes to Color.parseColor, which throws on text
                    // it does not recognise and so ends the loop here.
                    paywallItemLayout.setBackgroundColor(Color.parseColor(paywallItem.getBackground()));

                    CustomTextViewFontNormal tittle = (CustomTextViewFontNormal) paywallItemLayout.findViewById(layoutComponentId[itemCnt][0]);
                    CustomTextViewFontNormal cost = (CustomTextViewFontNormal) paywallItemLayout.findViewById(layoutComponentId[itemCnt][1]);
                    CustomTextViewFontNormal duration = (CustomTextViewFontNormal) paywallItemLayout.findViewById(layoutComponentId[itemCnt][2]);
                    CustomTextViewFontNormal option = (CustomTextViewFontNormal) paywallItemLayout.findViewById(layoutComponentId[itemCnt][3]);
                    ImageView copyBackground = (ImageView) paywallItemLayout.findViewById(layoutComponentId[itemCnt][4]);
                    CustomTextViewFontNormal bannerCopy = (CustomTextViewFontNormal) paywallItemLayout.findViewById(layoutComponentId[itemCnt][5]);


                    //Set banner copy
                    if(paywallItem.getBannerCopy() != null && !TextUtils.isEmpty(paywallItem.getBannerCopy()))
                        bannerCopy.setText(paywallItem.getBannerCopy());
                    else {
                        // With no banner text, the banner's background image is hidden along with
                        // the empty text.
                        copyBackground.setVisibility(View.GONE);
                        bannerCopy.setText("");
                    }
                    tittle.setText(paywallItem.getName());
                    cost.setText(paywallItem.getAmount());
                    duration.setText("/" + paywallItem.getFrequency());
                    option.setText(paywallItem.getCopy());
                    // The card's layout id is replaced by the item's list index, which the click
                    // handler reads back. The hiding loop below only looks up slots that were not
                    // bound, so their original ids still resolve.
                    paywallItemLayout.setId(itemPosi);
                    paywallItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            PaywallItem item = paywallItems.get(id);
                            confirmationDialog(item);
                        }
                    });
                    itemCnt++;
                }
                itemPosi++;
            }

        } catch (Exception e) {
            FlintLog.d("Error in Loading Paywall Items" + e);
        }

        // Slots from itemCnt onward received no Yearly item and are hidden. Example: with one
        // Yearly item, slots 1 and 2 are hidden.
        for(int i = itemCnt; i < resId.length; i++)
        {
            paywallItemLayout = (FrameLayout) view.findViewById(resId[i]);
            paywallItemLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Looks up two fixed layouts and sends their clicks to this fragment's onClick; the two amount
     * text views are only stored.
     */
    private void setUpUI(View rootView) {
        LinearLayout llPremium = (LinearLayout) rootView.findViewById(R.id.llPremium);
        LinearLayout llEnterprise = (LinearLayout) rootView.findViewById(R.id.llEnterprise);

        tvPremiumAmt = (TextView) rootView.findViewById(R.id.tvPremiumAmt);
        tvEnterpriseAmt = (TextView) rootView.findViewById(R.id.tvEnterpriseAmt);

        llPremium.setOnClickListener(this);
        llEnterprise.setOnClickListener(this);
    }

    /**
     * Styles the activity's framework action bar, not the support one, with a custom view titled
     * "Select a Plan". The history and settings views and the view with id open_zendesk are hidden
     * in it.
     */
    private void setUpActionBar(LayoutInflater inflater) {
        ActionBar actionBar=getActivity().getActionBar();
        ColorDrawable colorDrawable=new ColorDrawable(Color.parseColor("#2C2C2C"));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View mCustomView = inflater.inflate(R.layout.flintactionbar, null);
        View historyButton = mCustomView.findViewById(R.id.history_view);
        historyButton.setVisibility(View.GONE);
        View settingsButton = mCustomView.findViewById(R.id.settings_view);
        settingsButton.setVisibility(View.GONE);
        mCustomView.findViewById(R.id.open_zendesk).setVisibility(View.GONE);
        CustomTextViewFontNormal titleText=(CustomTextViewFontNormal) mCustomView.findViewById(R.id.title_text);
        titleText.setText("Select a Plan");
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(mCustomView, layout);
    }

    private void subscriptionDialog(String plan_name, String plan_duration, String plan_amount) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();

        // Setting Dialog Title
        alertDialog.setTitle(getActivity().getString(R.string.paywall_confirm_subs_title));
        // The format string is filled with name, duration and amount in that order, so its
        // placeholders must follow the same order.
        String message = String.format(getString(R.string.paywall_confirm_subscription),
                plan_name,plan_duration,plan_amount);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Both buttons only dismiss the dialog, so confirming here starts no request.
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE,"CANCEL",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        alertDialog.show();
    }


    @Override
    public void onClick(View v) {

        // Only the llPremium id is handled, and it opens the summary dialog with fixed values;
        // other ids do nothing.
        switch (v.getId()){
            case R.id.llPremium:
                subscriptionDialog("Premium","30 days","100Rs");
                break;

        }
    }

    /**
     * Builds a FlintApiService for the given task type without starting it, so the caller has to
     * run it. The listener shows a progress dialog when the task begins. On completion it
     * dismisses the dialog and opens Dashboard, whether or not isSuccess is true.
     */
    public FlintApiService getFlintApiBasicPlan(int planUrl) {
        FlintApiService flintApiServer = new FlintApiService( getActivity().getApplicationContext(),
                planUrl, new FlintApiService.FlintAsyncTaskListener() {
            ProgressDialog progressDialog = null;

            @Override
            public void onTaskBegin(int taskType) {
                super.onTaskBegin(taskType);

                progressDialog = ProgressDialog.show(getActivity(), "", "Please wait ...");
            }

            @Override
            public void onTaskUpdate(int taskType, Object progress) {
                super.onTaskUpdate(taskType, progress);

            }

            @Override
            public void onTaskComplete(FlintApiService flintApiService, Object object[], int taskType,
                    boolean isSuccess, Object result) {
                super.onTaskComplete(flintApiService, object, taskType, isSuccess, result);

                // progressDialog is only set in onTaskBegin, so completion relies on that callback
                // having run first.
                progressDialog.dismiss();
                Intent i = new Intent(getActivity(), Dashboard.class);
                // Clear all activities
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Together with CLEAR_TOP, SINGLE_TOP lets an existing Dashboard receive the
                // intent instead of being recreated. The host activity then finishes with the
                // forward animation.
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(i);
                getActivity().finish();
                getActivity().overridePendingTransition(
                        R.anim.forwardchild, R.anim.forwardparent);
            }
        });
        return flintApiServer;
    }

    private void confirmationDialog(final PaywallItem item) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Confirm Your Subscription");
        alertDialogBuilder
                .setMessage("Do you want to subscribe " + item.getName() + " for a "+
                 item.getFrequency() + " for $" + item.getAmount() + "? This subscription will automatically renew until cancelled");
        // Only a name equal to "basic", ignoring case, triggers the remote call; every other name
        // goes to the payment info screen.
        alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String planName = item.getName();
                if(planName.equalsIgnoreCase("basic")) {
                    // Runs task type 63 with the argument "flint-stripe-basic" on a
                    // ThreadPerTaskExecutor. Navigation then happens in the listener once the task
                    // completes.
                    FlintApiService flintApiService = getFlintApiBasicPlan(63);
                    flintApiService.executeOnExecutor(new ThreadPerTaskExecutor(),"flint-stripe-basic");
                }
                else {
                    NavigationManager nm = new NavigationManager(getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Yearly Premium");
                    bundle.putString("amount", item.getAmount());
                    bundle.putString("duration", item.getFrequency());
                    // pro and enterprise map to yearly plan keys, and any other name is passed on
                    // unchanged. The title is "Yearly Premium" for every plan.
                    if(planName.equalsIgnoreCase("pro")) {
                        planName = "flint-pro-yearly";
                    }
                    else if(planName.equalsIgnoreCase("enterprise")) {
                        planName = "flint-enterprise-yearly";
                    }
                    bundle.putString("planName", planName);
                    nm.forwardNavigation(bundle, NavigationManager.Navigation.PAYMENT_INFO, false);
                }
                alertDialog.dismiss();

            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.dismiss();
            }
        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(FlintApplication.gotoDashboard) {
            getActivity().finish();
        }
    }
}
