/*
 * An Android activity that shows three sales charts in a swipeable pager and routes taps to the
 * app's other screens. onCreate starts a background fetch and waits for the first layout pass.
 * Once the container has a measured size, init builds the pager and the weekly, monthly-sales and
 * monthly-invoice pages. When a fetch completes, its Response is cached through
 * Util.putDashboardInfo, and populateData reads that cache to fill the labels and redraw the
 * charts. The callStarted flag marks a fetch in flight, so touch and resume do not start a second
 * one, and displayProgressBar decides whether a fetch shows a blocking progress dialog.
 */
package com.solnefen.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnefen.charts.MonthlySaleChart;
import com.solnefen.charts.WeeklySalesChart;
import com.solnefen.client.Constants;
import com.solnefen.db.DBAdapter;
import com.solnefen.modal.client.response.Client;
import com.solnefen.modal.dashboard.Response;
import com.solnefen.paywall.TrailPeriodComplete;
import com.solnefen.paywall.TrialPeriodCompleteDialogListener;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.vo.Update;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.zendesk.sdk.support.SupportActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Dashboard extends AppCompatActivity {

	/**
	 * Bar chart on the weekly page. It stays null until loadWeeklySalesChart runs, which is why
	 * populateData checks it before copying daily totals.
	 */
	BarChart chart;

	private FlintApiService flintApiServer;

	private PieChart mChart;
	private PieChart mChartInvoice;

	private LinearLayout dashboardContainer;
	/**
	 * Measured size of dashboardContainer, captured in the first global layout callback. Both are
	 * 0 before that pass, and init uses them to size the chart holder and the pager.
	 */
	private int llheigth, llwidth;
	private LinearLayout no_client_layout;
	private LinearLayout noInvoiceLayout;


	private ViewPager pager;
	private ViewPagerAdapter adapter;
	/**
	 * Only the length of this array is read: getCount returns 3, matching the three positions
	 * instantiateItem handles.
	 */
	private String[] mResources = { "Abc", "Pqr", "Rst" };

	private LayoutInflater inflater;
	private View myView;
	private View weeklySalesChart;
	private View monthlySalesChart;
	private View monthlyInvoiceChart;

	private CustomTextViewFontNormal lineSeperator;
	private CustomTextViewFontNormal weeklySaleTittle;
	private CustomTextViewFontNormal weeklySaleTotal;
	private CustomTextViewFontNormal weeklySaleFromDateToDate;
	private CustomTextViewFontNormal noDataTextView;

	private CustomTextViewFontNormal monthlySalesAmount;
	private CustomTextViewFontNormal monthlySalesTitle;
	private CustomTextViewFontNormal monthlyOnlineSale;
	private CustomTextViewFontNormal monthlySalesTotal;
	private CustomTextViewFontNormal monthlyInvoiceTotal;

	private CustomTextViewFontNormal monthlyInvoiceSales;
	private CustomTextViewFontNormal invoicePaid;
	private CustomTextViewFontNormal invoiceOpen;
	private CustomTextViewFontNormal invoiceOverdue;
	private CustomTextViewFontNormal monthlyInvoiceTitle;


	private ArrayList<Client> clients;
	private BroadcastReceiver broadcastReceiver;
	private FlintPreferenceManager flintPreferenceManager;
	private boolean forInvioce;
	private CustomTextViewFontNormal continueFreePlan;
	private Dialog dialog;
	private NavigationManager navigationManager;
	private CustomTextViewFontNormal viewPlans;
	private View customview;
	private int totalWeeklySale;
	/**
	 * One value per day of the week, filled in order from the daily totals of the cached response.
	 */
	private float weeklyChartData[];
	private View mCustomView;
	private boolean displayProgressBar;
	
	/**
	 * Slice order is charges, invoices, online. It is passed to MonthlySaleChart with type 1.
	 */
	float monthlySalesData[] = {0,0,0};
	/**
	 * Slice order is paid, open, overdue. It is passed to MonthlySaleChart with type 2.
	 */
	float monthlyInvoiceData[] = {0,0,0};
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	private  Handler handler = new Handler();
	/**
	 * Number of times runnable has run. Only the doForms branch reads it, to stop reposting on the
	 * third run.
	 */
	private int count = 0;
	/**
	 * True from the moment getDashboardInfo starts a fetch until onTaskComplete. Touch and
	 * onResume check it to avoid overlapping fetches.
	 */
	private boolean callStarted;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dashboard);
		displayProgressBar = true;
		// The fetch starts before any chart view exists. Its result is cached, so the timed
		// runnable or a later onResume can still show it once init has built the views.
		getDashboardInfo();
		final ActionBar actionBar = getSupportActionBar();

		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#2C2C2C"));
		actionBar.setBackgroundDrawable(colorDrawable);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// This local variable shadows the field of the same name, so the field is not assigned
		// here.
		View mCustomView = inflater.inflate(R.layout.dashboard_action_bar,null);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(mCustomView, layout);

		dashboardContainer = (LinearLayout) findViewById(R.id.dashboard_container);
		ViewTreeObserver observer = dashboardContainer.getViewTreeObserver();

		// Before the first layout pass the container reports width and height of 0. Waiting for
		// this callback gives init real dimensions for the pages.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				llwidth = dashboardContainer.getWidth();
				llheigth = dashboardContainer.getHeight();
				init();
				// Removing the listener makes init run once. Without it, every later layout pass
				// would add another chart holder to the container.
				dashboardContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// After 2 seconds, runnable fills the views from whatever data is cached by then.
		handler.postDelayed(runnable, 2000);
		// Seven zeros keep the weekly chart drawable until data arrives. This line runs before the
		// layout callback, so init always sees an allocated array.
		weeklyChartData = new float[]{0, 0, 0, 0, 0, 0, 0};

	}

	/**
	 * Inflates the chart holder, sizes it and the pager to the measured container, attaches the
	 * adapter and tabs, then builds the three page views.
	 */
	public void init() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		myView = inflater.inflate(R.layout.dashboard_charts, null);

		noInvoiceLayout = (LinearLayout) myView.findViewById(R.id.no_invoice_data);

		// Both the holder and the pager take exactly the container's measured width and height.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(llwidth, llheigth);
		myView.setLayoutParams(lp);

		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(llwidth, llheigth);
		pager = (ViewPager) myView.findViewById(R.id.photos_viewpager);
		pager.setLayoutParams(lp1);

		adapter = new ViewPagerAdapter(Dashboard.this, mResources);
		pager.setAdapter(adapter);

		TabLayout tabLayout = (TabLayout) myView.findViewById(R.id.tab_layout);

		// Any finger-down on the pager starts a quiet refresh, unless a fetch is already running.
		// The listener returns false, so the pager still receives the event and swiping works.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (callStarted)
							return false;

						// Suppresses the progress dialog for this touch-started refresh.
						// onTaskComplete sets it back to true.
						displayProgressBar = false;
						getDashboardInfo();

					}
				}
				catch(Exception e)
				{
					FlintLog.d("Unable to Refresh :"+ e);
				}
				return false;
			}
		});

		// Creates one tab per pager page, titled from the adapter.
		tabLayout.setupWithViewPager(pager);

		dashboardContainer.addView(myView);

		// instantiateItem hands out the views built here, so they must exist before the pager
		// first asks for its pages.
		loadWeeklySalesChart();
		loadMonthlySalesChart();
		loadMonthlyInvoiceChart();
	}


	/**
	 * Inflates the weekly page, caches its labels and chart in fields for populateData, hides the
	 * separator, and draws the chart from the current weeklyChartData, which is all zeros on first
	 * run.
	 */
	void loadWeeklySalesChart() {
		weeklySalesChart = inflater.inflate(R.layout.weekly_sales_chart, null);

		lineSeperator = (CustomTextViewFontNormal) weeklySalesChart.findViewById(R.id.line_seperator);
		lineSeperator.setVisibility(View.GONE);
		weeklySaleTittle = (CustomTextViewFontNormal) weeklySalesChart.findViewById(R.id.weekly_sale);
		weeklySaleTotal = (CustomTextViewFontNormal) weeklySalesChart.findViewById(R.id.weekly_sale_total);
		weeklySaleFromDateToDate = (CustomTextViewFontNormal) weeklySalesChart.findViewById(R.id.weekly_sale_from_date_to_date);
		chart = (BarChart) weeklySalesChart.findViewById(R.id.chart);
		noDataTextView = (CustomTextViewFontNormal) weeklySalesChart.findViewById(R.id.no_data);
		WeeklySalesChart.configureChart(chart, weeklyChartData);
	}

	/**
	 * Returns the same view instance every time. destroyItem must detach it before the pager can
	 * add it to the container again.
	 */
	View getweeklySalesChart() {

		return weeklySalesChart;
	}


	/**
	 * Inflates the monthly sales page, caches its labels, and draws the pie with type 1 from
	 * monthlySalesData.
	 */
	void loadMonthlySalesChart() {
		monthlySalesChart = inflater.inflate(R.layout.monthly_sales_chart, null);

		monthlySalesAmount = (CustomTextViewFontNormal) monthlySalesChart.findViewById(R.id.monthly_sales_amount);
		monthlySalesTotal = (CustomTextViewFontNormal) monthlySalesChart.findViewById(R.id.monthly_sales_total);
		monthlyInvoiceTotal = (CustomTextViewFontNormal) monthlySalesChart.findViewById(R.id.monthly_invoice_total);
		monthlyOnlineSale = (CustomTextViewFontNormal) monthlySalesChart.findViewById(R.id.monthly_online_sale);
		monthlySalesTitle = (CustomTextViewFontNormal) monthlySalesChart.findViewById(R.id.monthly_sales_tittle);

		mChart = (PieChart) monthlySalesChart.findViewById(R.id.piechart);
		MonthlySaleChart.configureChart(mChart, 1, monthlySalesData);
	}

	View getMonthlySalesChart() {

		return monthlySalesChart;
	}


	/**
	 * Inflates the monthly invoice page, caches its labels, and draws the pie with type 2 from
	 * monthlyInvoiceData.
	 */
	void loadMonthlyInvoiceChart() {
		monthlyInvoiceChart = inflater.inflate(R.layout.monthly_invoice_chart, null);

		monthlyInvoiceSales = (CustomTextViewFontNormal) monthlyInvoiceChart.findViewById(R.id.monthly_invoice_sales);
		invoicePaid = (CustomTextViewFontNormal) monthlyInvoiceChart.findViewById(R.id.invoice_paid);
		invoiceOpen = (CustomTextViewFontNormal) monthlyInvoiceChart.findViewById(R.id.invoice_open);
		invoiceOverdue = (CustomTextViewFontNormal) monthlyInvoiceChart.findViewById(R.id.invoice_overdue_number);
		mChartInvoice = (PieChart) monthlyInvoiceChart.findViewById(R.id.piechart);
		monthlyInvoiceTitle = (CustomTextViewFontNormal) monthlyInvoiceChart.findViewById(R.id.monthly_invoice_tittle);
		MonthlySaleChart.configureChart(mChartInvoice, 2, monthlyInvoiceData);

	}

	View getMonthlyInvoiceChart() {

		return monthlyInvoiceChart;
	}


	/**
	 * Serves a fixed set of three pages, each backed by a view the activity already built rather
	 * than one created per call.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		private Context mContext;

		/**
		 * Assigns the passed array to the activity's mResources field. Dashboard passes that same
		 * array here.
		 */
		public ViewPagerAdapter(Context mContext, String[] mResource) {
			this.mContext = mContext;
			mResources = mResource;
		}

		@Override
		public int getCount() {
			return mResources.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Page roots are cast to LinearLayout here and in destroyItem, so each chart layout's
			// root must be a LinearLayout or a ClassCastException follows.
			return view == ((LinearLayout) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever the adapter is
			// notified, so it removes and re-adds all pages.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Any position other than 0, 1 or 2 would return null. getCount limits positions to
			// that range.
			View itemView = null;

			if (position == 0) {

				itemView =  getweeklySalesChart();
				container.addView(itemView);

			}
			if (position == 1) {

				itemView = getMonthlySalesChart();
				container.addView(itemView);

			}
			if (position == 2) {

				itemView =  getMonthlyInvoiceChart();
				container.addView(itemView);
			}

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((LinearLayout) object);
		}
	}

	/**
	 * If the paywall applies, shows it and defers the plan-change banner until it closes.
	 * Otherwise, shows the banner if the plan changed, then fills views from cached data or shows
	 * the empty states and fetches.
	 */
	@Override
	public void onResume() {
		super.onResume();
		FlintLog.d("APPSTATUS","Dashboard in foreground");
		FlintApplication.gotoDashboard = false;
		flintPreferenceManager = new FlintPreferenceManager(this);
		if(flintPreferenceManager.shouldShowSubscriptionPaywall())
		{
			TrailPeriodComplete trailPeriodComplete = new TrailPeriodComplete(Dashboard.this, new TrialPeriodCompleteDialogListener() {
					@Override
					public void closed() {
						if(flintPreferenceManager.isSubscriptionStatusChanged())
						{
							displayFailureToast();
							// Clearing the flag right after showing the banner means each
							// subscription change is announced only once.
							flintPreferenceManager.setSubscriptionStatusChanged(false);
						}
					}
				});

			trailPeriodComplete.show();
		}
		else
		{
			if(flintPreferenceManager.isSubscriptionStatusChanged())
			{
				displayFailureToast();
				flintPreferenceManager.setSubscriptionStatusChanged(false);
			}


			if(Util.getDashboardInfo()!=null)
			{
				populateData();
			}
			else
			{
				// onResume can run before the layout callback has built the views, so these fields
				// may still be null.
				if(noDataTextView != null)
					noDataTextView.setVisibility(View.VISIBLE);
				if(noInvoiceLayout != null)
					noInvoiceLayout.setVisibility(View.VISIBLE);

				// A fetch already in flight will call populateData when it completes, so none is
				// started here.
				if(callStarted)
					return;
				getDashboardInfo();
			}
		}

	}

	public void settings(View v)
	{
		// "New Amount" matches none of the titles popupDisplay checks, so both menu items and the
		// divider stay visible.
		PopupWindow popupwindow_obj = popupDisplay("New Amount");
		popupwindow_obj.showAsDropDown(v, Util.convertPxToDp(30, this), Util.convertPxToDp(-2, this));
	}

	/**
	 * Builds a focusable wrap-content popup with Settings and Help entries. An exact title match,
	 * including the leading space, hides one entry and the divider.
	 */
	public PopupWindow popupDisplay(String titleName) {

		final PopupWindow popupWindow = new PopupWindow(this);

		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custommenuitem, null);

		final View divider = layout.findViewById(R.id.menu_item_divider);

		TextView settingsView = (TextView) layout.findViewById(R.id.settings_text);
		settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				NavigationManager nm = new NavigationManager(Dashboard.this);
				nm.forwardNavigation(null, NavigationManager.Navigation.SETTINGS, false);
				popupWindow.dismiss();
			}
		});
		TextView helpView = (TextView) layout.findViewById(R.id.help_text);
		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					new SupportActivity.Builder().show(Dashboard.this);
					Dashboard.this.overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				popupWindow.dismiss();
			}
		});
		DBAdapter dbAdapter = DBAdapter.getInstance();
		Update update = null;
		try {

			// Any failure while reading stored update details leaves update null, which is treated
			// the same as no update: a plain help icon.
			update = dbAdapter.getAppUpdateDetails(getApplicationContext()).getUpdate();
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		if (update != null) {
			// The error badge appears only when an update exists and is not mandatory. A mandatory
			// update and no update both show the plain icon.
			if (update.isMandatoryUpdate()) {
				helpView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.helps, 0, 0, 0);
			} else {
				helpView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.helps, 0, R.drawable.ic_error, 0);

			}
		} else {
			helpView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.helps, 0, 0, 0);
		}

		if (titleName.equals(" Help")) {
			helpView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);

			popupWindow.update();

		} else if (titleName.equals(" Settings")) {
			settingsView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);

		} else if (titleName.equals(" History")) {
			// Acts only when the field mCustomView is non-null. onCreate keeps its inflated action
			// bar in a local variable.
			if (mCustomView != null) {
				FrameLayout historyView = (FrameLayout) mCustomView.findViewById(R.id.history_view);
				historyView.setVisibility(View.GONE);
			}
		}
		popupWindow.setFocusable(true);
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(layout);

		return popupWindow;

	}


	public void addClient(View v)
	{
		// Marks the client list as not loaded before opening the client list screen.
		Util.setClientListLoaded(false);
		NavigationManager nm = new NavigationManager(this);
		nm.forwardNavigation(null, NavigationManager.Navigation.CLIENT_LIST, false);
	}

	public void history(View v)
	{
		
		NavigationManager nm = new NavigationManager(this);
		nm.forwardNavigation(null, NavigationManager.Navigation.TRANSACTION_HISTORY, false);
	}

	/**
	 * Checks the paywall first. Otherwise, access is granted if the allow-invoices preference
	 * equals "true" ignoring case, or the role is AdminUser or AdminSubscriptionUser. Anyone else
	 * sees an OK-only permission dialog.
	 */
	public void invoice(View v)
	{
		FlintApplication.gotoDashboard = false;
		// Clears the shared current client before leaving this screen.
		Constants.currentClient = null;
		FlintPreferenceManager fm = new FlintPreferenceManager(this);
		if(fm.getInvoicePaywallStatus())
		{
			NavigationManager nm = new NavigationManager(this);
			nm.forwardNavigation(null, NavigationManager.Navigation.PAYWALL_INVOICE_LIMIT, false);
		}
		else
		{
			if(fm.getIsAllowInvoices().equalsIgnoreCase("true") || fm.getUserRole().equals("AdminUser") || fm.getUserRole().equals("AdminSubscriptionUser"))
			{
				NavigationManager nm = new NavigationManager(this);
				nm.forwardNavigation(null, NavigationManager.Navigation.INVOICE, false);
			}else{
				final CustomAlertDialog dialog = new CustomAlertDialog(this, 0, 0);
				dialog.setMessage("You don't have permission to send invoices. Please contact your admin.");
				dialog.setPositiveButton("OK", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
				dialog.setLeftButtonVisibility(View.GONE);
				dialog.show();

			}
		}

	}
	
	/**
	 * Does nothing unless signed in. The doForms partner goes to payment mode, and every other
	 * partner goes to amount entry.
	 */
	public void sale(View v)
	{
		FlintApplication.gotoDashboard = false;
		FlintPreferenceManager fm = new FlintPreferenceManager(this);
		navigationManager = new NavigationManager(this);
		if (fm.getSignInFlag()) {
			if (fm.getPartnerName().equals(getResources().getString(R.string.partner_name_doforms))) {
				navigationManager.forwardNavigation(null, NavigationManager.Navigation.PAYMENT_MODE, false);
			} else {
				navigationManager.forwardNavigation(null, NavigationManager.Navigation.AMOUNT, false);
			}


		}
	}

	/**
	 * Reads the cached Response each time and fills the weekly, monthly-sales and invoice pages,
	 * then redraws all three charts and saves paywall state. The outer catch logs any exception
	 * and skips every step after the failing one.
	 */
	private void populateData() {
		try {

			Log.d("Dashboard","populateData"+Util.getDashboardInfo());
			if (Util.getDashboardInfo() != null) {
				noDataTextView.setVisibility(View.GONE);
				noInvoiceLayout.setVisibility(View.GONE);
				weeklySaleTittle.setText(Util.getDashboardInfo().getResults().getSummary().getWeeklySales().getTitle());
				// The total is shown as sent with a "$" prefix. The next call may replace it with
				// "$0.00".
				weeklySaleTotal.setText("$" + Util.getDashboardInfo().getResults().getSummary().getWeeklySales().getTotal());

				updateNoSaleLayout();


				weeklySaleFromDateToDate.setText(Util.getDashboardInfo().getResults().getSummary().getWeeklySales().getStartDateDisplay() + " - " + Util.getDashboardInfo().getResults().getSummary().getWeeklySales().getEndDateDisplay());

				if (chart != null && Util.getDashboardInfo().getResults().getSummary().getWeeklySales().getDailyTotal() != null) {
					try
					{
					// Copies each day's total by index. A list with more than seven entries throws
					// at index 7, and the inner catch keeps the first seven so the chart is still
					// redrawn.
					for (int i = 0; i < Util.getDashboardInfo().getResults().getSummary().getWeeklySales().getDailyTotal().getDaily().size(); i++) {
						weeklyChartData[i] = Float.parseFloat(Util.getDashboardInfo().getResults().getSummary().getWeeklySales().getDailyTotal().getDaily().get(i).getTotal());
					}
					}catch(Exception we)
					{
						FlintLog.d("ERROR :"+ we);
					}

					WeeklySalesChart.configureChart(chart, weeklyChartData);
				}

				try {

					// A zero total shows "0.00". Otherwise getFormatedValue gives two decimals,
					// for example 1234.5 becomes "1,234.50" in a locale using comma grouping.
					float monthlySalesTotalAmt = Float.parseFloat(Util.getDashboardInfo().getResults().getSummary().getMonthlySalesSummary().getTotal());
					String monthlySalesAmountText = "0.00";
					if(monthlySalesTotalAmt != 0.0f)
						monthlySalesAmountText = ""+ getFormatedValue(monthlySalesTotalAmt);
					monthlySalesAmount.setText("$" + monthlySalesAmountText);
					// Online, charges and invoices amounts are shown as received strings, with no
					// reformatting.
					monthlyOnlineSale.setText("$" + Util.getDashboardInfo().getResults().getSummary().getMonthlySalesSummary().getOnline());
					monthlySalesTotal.setText("$" + Util.getDashboardInfo().getResults().getSummary().getMonthlySalesSummary().getCharges());
					monthlyInvoiceTotal.setText("$" + Util.getDashboardInfo().getResults().getSummary().getMonthlySalesSummary().getInvoices());
					monthlySalesTitle.setText(Util.getDashboardInfo().getResults().getSummary().getMonthlySalesSummary().getTitle());

					float invoiceSalesTotal = Float.parseFloat(Util.getDashboardInfo().getResults().getSummary().getMonthlyInvoicesSummary().getTotal());
					String invoiceSalesTotalText = "0.00";
					if(invoiceSalesTotal !=  0.0f)
						invoiceSalesTotalText = ""+ getFormatedValue(invoiceSalesTotal);
					monthlyInvoiceSales.setText("$" + invoiceSalesTotalText);
					// Paid, open and overdue values are placed into the labels as given.
					invoicePaid.setText(Util.getDashboardInfo().getResults().getSummary().getMonthlyInvoicesSummary().getPaid());
					invoiceOpen.setText(Util.getDashboardInfo().getResults().getSummary().getMonthlyInvoicesSummary().getOpen());
					invoiceOverdue.setText(Util.getDashboardInfo().getResults().getSummary().getMonthlyInvoicesSummary().getOverdue());
					monthlyInvoiceTitle.setText(Util.getDashboardInfo().getResults().getSummary().getMonthlyInvoicesSummary().getTitle());

					// Because this call sits inside the try, a parse failure above also skips the
					// invoice empty-state update.
					updateNoSaleLayout(monthlySalesTotalAmt,invoiceSalesTotal);
				}
				catch(Exception uiupdate)
				{
					FlintLog.d("ERROR :"+ uiupdate);
				}

				// These parses are outside the inner try. A bad value jumps to the outer catch, so
				// the three chart redraws and savePaywallInfo are skipped.
				monthlySalesData[0] = Float.parseFloat(Util.getDashboardInfo().getResults().getSummary().getMonthlySalesSummary().getCharges());
				monthlySalesData[1] = Float.parseFloat(Util.getDashboardInfo().getResults().getSummary().getMonthlySalesSummary().getInvoices());
				monthlySalesData[2] = Float.parseFloat(Util.getDashboardInfo().getResults().getSummary().getMonthlySalesSummary().getOnline());
				monthlyInvoiceData[0] = Float.parseFloat(Util.getDashboardInfo().getResults().getSummary().getMonthlyInvoicesSummary().getPaid());
				monthlyInvoiceData[1] = Float.parseFloat(Util.getDashboardInfo().getResults().getSummary().getMonthlyInvoicesSummary().getOpen());
				monthlyInvoiceData[2] = Float.parseFloat(Util.getDashboardInfo().getResults().getSummary().getMonthlyInvoicesSummary().getOverdue());

				WeeklySalesChart.configureChart(chart, weeklyChartData);
				MonthlySaleChart.configureChart(mChart, 1, monthlySalesData);
				MonthlySaleChart.configureChart(mChartInvoice, 2,monthlyInvoiceData);

				// Runs only after every chart value parsed successfully.
				savePaywallInfo();
			}

		}catch (Exception e){
			FlintLog.d("ERROR :"+ e);
		}
	}

	/**
	 * Shows the weekly no-data text and separator unless the weekly total parses above 0. For
	 * example, a total of "0" shows them and forces the label to "$0.00". An unparseable total
	 * leaves the views unchanged.
	 */
	private void updateNoSaleLayout()
	{
		try
		{
			if(Double.parseDouble(Util.getDashboardInfo().getResults().getSummary().getWeeklySales().getTotal())>0d)
			{
				noDataTextView.setVisibility(View.GONE);
				lineSeperator.setVisibility(View.GONE);
			}
			else
			{
				noDataTextView.setVisibility(View.VISIBLE);
				lineSeperator.setVisibility(View.VISIBLE);
				weeklySaleTotal.setText("$" + "0.00");
			}
		}
		catch(Exception e)
		{
			FlintLog.d("ERROR :"+ e);
		}
	}

	/**
	 * Hides the invoice page's empty state if any of three amounts is positive: the weekly total,
	 * x (the monthly sales total) or y (the monthly invoice total). For example, weekly "0", x 0
	 * and y 15.5 hides it.
	 */
	private void updateNoSaleLayout(float x , float y)
	{
		try
		{

			if((Double.parseDouble(Util.getDashboardInfo().getResults().getSummary().getWeeklySales().getTotal())>0d)  || x > 0.0f || y > 0.0f)
			{
				noInvoiceLayout.setVisibility(View.GONE);
			}
			else
			{
				noInvoiceLayout.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{
			FlintLog.d("ERROR :"+ e);
		}
	}

	private void savePaywallInfo()
	{
		// Calls setEnforcement on a new preference manager after each successful fill.
		FlintPreferenceManager fm = new FlintPreferenceManager(this);
		fm.setEnforcement();
		
	}
	
	// Polls for dashboard data; the doForms partner retries while the network is up, at most until the third run
	private Runnable runnable = new Runnable(){
		// The first run comes 2 seconds after onCreate. For doForms with network, run one reposts
		// at 6 seconds, run two at 10 seconds, and run three populates. Losing network makes the
		// current run populate instead of reposting.
		public void run(){
			count++;
			FlintPreferenceManager fm = new FlintPreferenceManager(Dashboard.this);
			if (fm.getPartnerName().equals(getResources().getString(R.string.partner_name_doforms))) {
				if(count == 3)
					populateData();
				else if(Util.isNetworkAvailable(Dashboard.this))
					handler.postDelayed(runnable, 4000);
				else
					populateData();
			} else 
				populateData();
		}
	};

	/**
	 * The flag is set before the task is started. A new service instance is built for each call.
	 */
	public void getDashboardInfo(){

        try
        {
            callStarted = true;
    		flintApiServer = getFlintApiAsyncInstance();
    		flintApiServer.executeOnExecutor(new ThreadPerTaskExecutor());
    	}
    	catch(Exception e)
    	{
    		FlintLog.d("Unable to refresh Dashboard : "+e);
    	}

	}
	
	public FlintApiService getFlintApiAsyncInstance(){

		FlintApiService flintApiServer = new FlintApiService(getApplicationContext(), 60, new FlintApiService.FlintAsyncTaskListener() {
			ProgressDialog progressDialog = null;

			@Override
			public void onTaskBegin(int source) {
				super.onTaskBegin(source);
				// The dialog is shown only when displayProgressBar is true, so touch-started
				// refreshes run without it.
				if(displayProgressBar)
					progressDialog = ProgressDialog.show(Dashboard.this, "", "Please wait ...");
			}

			@Override
			public void onTaskUpdate(int source, Object values) {
				super.onTaskUpdate(source, values);

			}

			@Override
			public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result) {
                // Clearing the flag first allows new refreshes even if the steps below throw.
                callStarted = false;
				super.onTaskComplete(flintApiService, params, source, isSuccess, result);
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
					// Restores the default, so the next fetch shows the dialog unless a touch
					// clears the flag again.
					displayProgressBar = true;
				} catch (Exception e) {

				}
				try {
					
					// A null result leaves the previous cache and views as they were. A non-null
					// Response replaces the cache and refills the views. A result of another type
					// throws a ClassCastException, which is caught.
					Response dashdoardInfo =  (Response) result;
					if(dashdoardInfo != null)
					{
						Util.putDashboardInfo(dashdoardInfo);
						Log.d("Dashboard", "Dashboard Activity");
						populateData();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return flintApiServer;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, registers a receiver for the "CLOSE_ALL" action that
		// only logs, and removes it 5 seconds later.
		try{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CLOSE_ALL");
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d("FlintLog", context.toString());
				}

			};
			registerReceiver(broadcastReceiver, intentFilter);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Posted to this thread's looper and runs 5 seconds from now. The activity may
					// already be destroyed, in which case the receiver is no longer registered.
					try {
						unregisterReceiver(broadcastReceiver);
					} catch (IllegalArgumentException e) {
						FlintLog.d("FlintLog","Problem "+e);
					}
				}
			}, 5000);
		}catch(Exception e){
			FlintLog.d("FlintLog","Problem "+e);
		}

	}
	
	/**
	 * Shows the in-layout banner with the current plan name, then hides it again after 4 seconds.
	 */
	private void displayFailureToast() {
		final LinearLayout customToastLayoutRoot = (LinearLayout) findViewById(R.id.CustomToastLayoutRoot);
		CustomTextViewFontNormal toastTextView = (CustomTextViewFontNormal) customToastLayoutRoot.findViewById(R.id.toast_text);

		FlintPreferenceManager fm = new FlintPreferenceManager(this);
		String planName = fm.getCurrentPlanName();
		toastTextView.setText("Your subscription plan has changed to \n"+planName);
		customToastLayoutRoot.setVisibility(View.VISIBLE);


		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				customToastLayoutRoot.setVisibility(View.GONE);
			}
		}, 4000);
	}

	/**
	 * Formats with exactly two fraction digits in the default locale, for example 5 becomes
	 * "5.00". If formatting throws, it falls back to plain string conversion of the value.
	 */
	String getFormatedValue(double value)
	{
		String s = ""+ value;
		try
		{

			DecimalFormat df = new DecimalFormat();
			df.setMinimumFractionDigits(2);
			df.setMaximumFractionDigits(2);
			s = df.format(value);

		}catch(Exception e)
		{
			s = ""+ value;
		}

		return s;
	}



}
