/*
 * Empty Fragment subclass that the category and random quiz screens extend.
 */
package com.brivolia.netquiz.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
