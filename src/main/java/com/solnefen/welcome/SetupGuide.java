package com.solnefen.welcome;

import com.solnefen.util.FlintBaseActivity;

/**
 * The setup guide: the pages of SetupGuideAdapter.
 */
public class SetupGuide extends FlintBaseActivity {
}
