package com.solnefen.paywall;

import com.solnefen.util.FlintBaseActivity;

/**
 * The plans screen: a monthly and a yearly page of the plans.
 */
public class Plans extends FlintBaseActivity {
}
