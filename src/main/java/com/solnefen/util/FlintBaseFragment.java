package com.solnefen.util;

import android.support.v4.app.Fragment;

/**
 * Base of the setup guide's pages.
 */
public class FlintBaseFragment extends Fragment {
}
