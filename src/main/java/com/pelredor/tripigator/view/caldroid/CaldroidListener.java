/*
 * Subclassed by callers and passed to setCaldroidListener; onSelectDate receives the tapped day at
 * midnight.
 */
package com.pelredor.tripigator.view.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Callback of CaldroidFragment: receives the date a user taps, with the tapped cell.
 */
public abstract class CaldroidListener {

    public abstract void onSelectDate(Date date, View view);
}
