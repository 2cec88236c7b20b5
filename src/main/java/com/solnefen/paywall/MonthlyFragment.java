/*
 * Shows up to three monthly subscription offers and turns a tap into either a direct basic-plan
 * request or navigation to payment entry. onCreateView reads the cached paywall response, fills
 * one layout slot per monthly item in list order, and hides the slots it did not fill. Each filled
 * slot's view id is set to that item's index in the full list, so its click handler can find the
 * item again in paywallItems. A tap opens confirmationDialog, whose Okay button either runs
 * getFlintApiBasicPlan, which returns to Dashboard when the request finishes, or forwards to the
 * payment screen with the plan details.
 */
package com.solnefen.paywall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import com.solnefen.modal.paywall.PaywallItem;
import com.solnefen.modal.paywall.Response;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.views.Dashboard;
import com.solnefen.views.R;

import java.util.ArrayList;

public class MonthlyFragment extends Fragment {

    /**
     * Most recent confirmation dialog, kept in a field so that dialog's own button handlers can
     * dismiss it.
     */
    private AlertDialog alertDialog;
    private Dialog dialog;
    /**
     * Full list from the cached response, monthly and non-monthly items alike; slot click handlers
     * index into it by view id.
     */
    private ArrayList<PaywallItem> paywallItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.paywall_monthly_rate,container,false);

        // Three fixed slots. Rows of layoutComponentIds line up with these by index, and within a
        // row the order is title, cost, duration, option, banner background, banner text.
        int[] layoutIds = new int[]{R.id.item1_layout,R.id.item2_layout,R.id.item3_layout};

        int[][]layoutComponentIds = new int[][]{{R.id.item1_tittle,R.id.item1_cost,R.id.item1_duration,R.id.item1_option1,R.id.banner_copy1_background,R.id.banner_copy1},
                {R.id.item2_tittle,R.id.item2_cost,R.id.item2_duration,R.id.item2_option1,R.id.banner_copy2_background,R.id.banner_copy2},
                {R.id.item3_tittle,R.id.item3_cost,R.id.item3_duration,R.id.item3_option1,R.id.banner_copy3_background,R.id.banner_copy3}};

        // Number of slots filled so far, which is also the index of the next free slot; it grows
        // only for monthly items.
        int count=0;

        try {
            Response response = Util.getPaywallItems();
            paywallItems= response.getResults().getPaywallitems().getPaywallitem();
            // Index into the whole paywallItems list, advanced for every item, so it differs from
            // count whenever non-monthly items come first.
            int pos=0;
            for(PaywallItem paywallItem:paywallItems){
                // Frequency match ignores case. A fourth monthly item makes layoutIds[count]
                // throw, which the catch below logs; the three slots already filled stay as they
                // are.
                if(paywallItem.getFrequency().equalsIgnoreCase("Monthly")){
                    FrameLayout paywallItemLayout =(FrameLayout) view.findViewById(layoutIds[count]);
                    // The background must be a colour string Color.parseColor accepts; otherwise
                    // it throws and the loop ends in the catch.
                    paywallItemLayout.setBackgroundColor(Color.parseColor(paywallItem.getBackground()));
                    CustomTextViewFontNormal tittle = (CustomTextViewFontNormal)paywallItemLayout.findViewById(layoutComponentIds[count][0]);
                    CustomTextViewFontNormal cost = (CustomTextViewFontNormal)paywallItemLayout.findViewById(layoutComponentIds[count][1]);
                    CustomTextViewFontNormal duration = (CustomTextViewFontNormal)paywallItemLayout.findViewById(layoutComponentIds[count][2]);
                    CustomTextViewFontNormal option = (CustomTextViewFontNormal)paywallItemLayout.findViewById(layoutComponentIds[count][3]);

                    ImageView copyBackground = (ImageView)paywallItemLayout.findViewById(layoutComponentIds[count][4]);
                    CustomTextViewFontNormal bannerCopy = (CustomTextViewFontNormal)paywallItemLayout.findViewById(layoutComponentIds[count][5]);
                    // A null or empty banner copy hides the banner image and blanks its text
                    // rather than showing an empty banner.
                    if(paywallItem.getBannerCopy()!=null && !TextUtils.isEmpty(paywallItem.getBannerCopy())){
                        bannerCopy.setText(paywallItem.getBannerCopy());
                    }else{
                        copyBackground.setVisibility(View.GONE);
                        bannerCopy.setText("");
                    }

                    tittle.setText(paywallItem.getName());
                    cost.setText(paywallItem.getAmount());
                    duration.setText("/"+paywallItem.getFrequency());
                    option.setText(paywallItem.getCopy());

                    // Replaces the slot's layout id with pos. For items [Yearly, Monthly], the
                    // first slot gets id 1, so the listener reads paywallItems.get(1). The slot
                    // and its children were looked up above, before this call, because
                    // findViewById with the old layout id no longer finds the slot afterwards.
                    paywallItemLayout.setId(pos);
                    paywallItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id=v.getId();
                            PaywallItem item = paywallItems.get(id);
                            confirmationDialog(item);
                        }
                    });
                    count++;
                }
                pos++ ;
            }
        }catch(Exception e){
            // Any failure, including a missing cached response, stops the filling; the slots from
            // count onward are then hidden below.
            FlintLog.d("Error in Loading Paywall Items"+e);
        }

        // Hides every unfilled slot. With two monthly items only item3_layout is hidden; with
        // none, all three are.
        for(int i=count;i<layoutIds.length;i++){
            FrameLayout paywallItemLayout =(FrameLayout) view.findViewById(layoutIds[i]);
            paywallItemLayout.setVisibility(View.GONE);
        }

        return view;

    }


    /**
     * Builds the request with the given source id without starting it; the caller runs it. On
     * completion, whatever isSuccess or result is, it dismisses the progress dialog and returns to
     * Dashboard, finishing the current activity.
     */
    public FlintApiService getFlintApiBasicPlan(int planUrl) {
        FlintApiService flintApiServer = new FlintApiService(getActivity().getApplicationContext(), planUrl, new FlintApiService.FlintAsyncTaskListener() {
            ProgressDialog progressDialog = null;

            @Override
            public void onTaskBegin(int source) {
                super.onTaskBegin(source);
                progressDialog = ProgressDialog.show(getActivity(), "", "Please wait ...");
            }

            @Override
            public void onTaskUpdate(int source, Object values) {
                super.onTaskUpdate(source, values);
            }

            @Override
            public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result) {
                super.onTaskComplete(flintApiService, params, source, isSuccess, result);
                progressDialog.dismiss();
                Intent intent = new Intent(getActivity(),Dashboard.class);
                // CLEAR_TOP with SINGLE_TOP reuses a Dashboard already in the back stack and
                // clears the activities above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                getActivity().finish();
                // Called right after startActivity and finish, where Android applies a custom
                // transition to them.
                getActivity().overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
            }
        });

        return flintApiServer;

    }



    /**
     * Asks the user to confirm the tapped plan, with a message built from its name, frequency and
     * amount, the amount prefixed with a dollar sign.
     */
    private void confirmationDialog(final PaywallItem item) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Confirm Your Subscription");
        alertDialogBuilder.setMessage("Do you want to subscribe "+item.getName()+" for a "+item.getFrequency()+" for $"+item.getAmount()+"? This subscription will automatically renew until cancelled");
        alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String planName=item.getName();
                // The plan name decides the route and is compared ignoring case. Basic runs
                // request 63 at once with the plan id flint-stripe-basic, the same call
                // TrailPeriodComplete makes for its free plan.
                if(planName.equalsIgnoreCase("basic")){
                    getFlintApiBasicPlan(63).executeOnExecutor(new ThreadPerTaskExecutor(),"flint-stripe-basic");
                }else{
                    NavigationManager nm = new NavigationManager(getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Monthly Premium");
                    bundle.putString("amount", item.getAmount());
                    bundle.putString("duration", item.getFrequency());
                    // Pro and enterprise are mapped to their monthly plan ids; any other name is
                    // passed on unchanged as planName.
                    if(planName.equalsIgnoreCase("pro")){
                        planName="flint-pro-monthly";
                    }else if(planName.equalsIgnoreCase("enterprise")){
                        planName="flint-enterprise-monthly";
                    }
                    bundle.putString("planName", planName);
                    nm.forwardNavigation(bundle, NavigationManager.Navigation.PAYMENT_INFO, false);
                }

                // Dismissed on both routes once the request or the navigation has been started.
                alertDialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                alertDialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
