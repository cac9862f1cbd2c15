/*
 * Offers a list of sleep-timer lengths and reports the minutes picked, or a cancel, to a
 * SleepModeListener. The constructor sets up an AlertDialog.Builder with the list, title and
 * cancel button. show and setTitle go to that builder, so the AlertDialog it builds is what
 * appears on screen.
 */
package com.ixsavel.radio.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.ixsavel.radio.R;
import com.ixsavel.radio.fragments.RadioPlayerFragment;

public class SleepModeDialog extends Dialog{

    private RadioPlayerFragment.SleepModeListener mSleepModeListener;
    /**
     * Each label must be a number followed by " min", because the click handler parses the minutes
     * back out of the label.
     */
    private String[] items = {"5 min", "10 min", "20 min", "30 min", "45 min", "60 min", "90 min", "120 min"};
    private AlertDialog.Builder builder;
    private ArrayAdapter<String> mElements;

    public SleepModeDialog(Context context, final RadioPlayerFragment.SleepModeListener sleepModeListener) {
        super(context);
        builder = new AlertDialog.Builder(context);
        mElements = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        mSleepModeListener = sleepModeListener;

        builder.setAdapter(mElements, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Removing " min" leaves just the number, so "45 min" becomes 45.
                int duration = Integer.parseInt(mElements.getItem(which).replace(" min", ""));
                mSleepModeListener.onItemClicked(duration);
            }
        });

        builder.setTitle(context.getResources().getString(R.string.sleep_timer));
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_timer), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The cancel button calls onCancelButtonClicked on the listener and never calls
                // onItemClicked.
                mSleepModeListener.onCancelButtonClicked();
            }
        });
    }


    @Override
    public void setTitle(CharSequence title) {
        builder.setTitle(title);
    }

    @Override
    public void show() {
        // Each call builds and shows a new AlertDialog from the builder.
        builder.show();
    }
}
