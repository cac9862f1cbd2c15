package com.ixsavel.radio.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.Settings;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;

public class MtgContactFragment extends MtgFragment {

    @BindView(R.id.wv_form)
    public WebView webView;
    private SharedPreferenceHelper preferencesHelper;


    public static MtgContactFragment newInstance() {
        return new MtgContactFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesHelper = new SharedPreferenceHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mtg_web, null);
        ButterKnife.bind(this, view);

        Settings settings = preferencesHelper.getSettings();
        String url = settings.getContactFormUrl()
                    .replace("{channel_name}", "lugnafavoriter")
                    .replace("{platform}", "android").replace("{version}", "4.6.7".replace(".release", ""));
        if (!TextUtils.isEmpty(url)) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            CookieManager.getInstance().setAcceptCookie(true);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getDrawerTag() {
        return CONTACT_FRAGMENT_TAG;
    }

    public String getTitle() {
        return getResources().getString(R.string.title_contact);
    }

}
