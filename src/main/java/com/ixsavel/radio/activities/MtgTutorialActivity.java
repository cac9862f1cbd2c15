package com.ixsavel.radio.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.radio.R;
import com.ixsavel.radio.adapters.TutorialAdapter;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;

/**
 * The tutorial of the first run; an old user (INTENT_OLD_USER) sees only the sleep-mode page.
 * The last page's button closes it.
 */
public class MtgTutorialActivity extends AppCompatActivity {

    public static final String INTENT_OLD_USER = "INTENT_OLD_USER";

    private ViewPager mViewPager;
    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        boolean oldUser = getIntent().getBooleanExtra(INTENT_OLD_USER, false);
        boolean hasTimeshift = new SharedPreferenceHelper(this).getSettings().isCatchupEnabled();

        mViewPager = findViewById(R.id.tutorial_viewpager);
        mNextButton = findViewById(R.id.tutorial_next_button);
        mViewPager.setAdapter(new TutorialAdapter(this, hasTimeshift, oldUser));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLastPage()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });
        updateButton();
    }

    private boolean isLastPage() {
        return mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1;
    }

    private void updateButton() {
        mNextButton.setText(isLastPage() ? R.string.done : R.string.tutorial_next);
    }
}
