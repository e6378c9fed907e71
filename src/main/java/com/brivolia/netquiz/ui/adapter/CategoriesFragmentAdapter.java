/*
 * Adds nothing to BaseFragmentAdapter; its one constructor hands the FragmentManager straight to
 * the superclass.
 */
package com.brivolia.netquiz.ui.adapter;

import android.support.v4.app.FragmentManager;

public class CategoriesFragmentAdapter extends BaseFragmentAdapter {

    public CategoriesFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

}
