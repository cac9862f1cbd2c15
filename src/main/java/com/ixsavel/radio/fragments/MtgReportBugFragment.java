package com.ixsavel.radio.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixsavel.radio.BuildConfig;
import com.ixsavel.radio.R;

/**
 * Report a bug: the listener describes the problem, and it is sent (with the app version and the
 * device) through the app the listener picks.
 */
public class MtgReportBugFragment extends MtgFragment {

    private EditText mDescriptionEditText;

    public static MtgReportBugFragment newInstance() {
        return new MtgReportBugFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_bug, container, false);
        mDescriptionEditText = view.findViewById(R.id.report_bug_description);
        Button sendButton = view.findViewById(R.id.report_bug_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
        return view;
    }

    private void sendReport() {
        String report = mDescriptionEditText.getText().toString().trim()
                + "\n\n" + getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME.replace(".release", "")
                + "\nAndroid " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
                + "\n" + Build.MANUFACTURER + " " + Build.MODEL;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_bug_subject));
        intent.putExtra(Intent.EXTRA_TEXT, report);
        startActivity(Intent.createChooser(intent, getString(R.string.title_report_a_bug)));
    }

    @Override
    public String getDrawerTag() {
        return REPORT_BUG_FRAGMENT_TAG;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_report_a_bug);
    }
}
