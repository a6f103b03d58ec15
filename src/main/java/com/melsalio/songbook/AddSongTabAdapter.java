/*
 * Supplies the two pages of the add-song pager, basic details and extra details, and titles them
 * from string resources.
 */
package com.melsalio.songbook;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class AddSongTabAdapter extends FragmentPagerAdapter {

    //tab titles
    private String[] tabTitles;

    //load titles from resources
    AddSongTabAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);

        // The title order must match the positions in getItem, and getCount takes the page count
        // from the length of this array.
        tabTitles = new String[] {
                context.getString(R.string.add_song_basic_fragment_title),
                context.getString(R.string.add_song_more_fragment_title)};
    }

    //tie each fragment to a tab item
    @Override
    public Fragment getItem(int pos) {
        // Positions other than 0 and 1 return null; getCount keeps the pager to those two
        // positions.
        Fragment fragment = null;
        switch (pos) {
            case 0:
                fragment = new BasicSongDetailsFragment();
                break;
            case 1:
                fragment = new ExtraSongDetailsFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return tabTitles[pos];
    }
}
