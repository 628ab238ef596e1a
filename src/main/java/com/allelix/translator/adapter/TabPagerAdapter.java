package com.allelix.translator.adapter;

import b.j.a.i;
import b.j.a.m;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends m {

    /**
     * Kept in step by addFragment, so the same index gives a fragment and its title.
     */
    List<b.j.a.d_2> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    public TabPagerAdapter(i fm) {
        super(fm);
    }

    /**
     * Insertion order sets the position of each page and its title.
     */
    public void addFragment(b.j.a.d_2 fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public b.j.a.d_2 c(int position) {
        return fragments.get(position);
    }

    @Override
    public int a() {
        return titles.size();
    }

    @Override
    public CharSequence a(int position) {
        return titles.get(position);
    }
}
