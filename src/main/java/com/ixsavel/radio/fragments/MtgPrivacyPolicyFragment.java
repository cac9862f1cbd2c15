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

import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.Settings;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;

/**
 *  Webview container to see the privacy policy web
 */
public class MtgPrivacyPolicyFragment extends MtgFragment {

    private SharedPreferenceHelper preferencesHelper;
    WebView webView;


    public static MtgPrivacyPolicyFragment newInstance() {
        return new MtgPrivacyPolicyFragment();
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
        webView = (WebView) view.findViewById(R.id.wv_form);

        Settings settings = preferencesHelper.getSettings();
        String url = settings.getPrivacyPolicyUrl()
                .replace("{platform}", "android").replace("{version}", "4.6.7".replace(".release",""));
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

    public String getTitle() {
        return getResources().getString(R.string.title_privacy_policy);
    }

    @Override
    public String getDrawerTag() {
        return PRIVACY_POLICY_FRAGMENT_TAG;
    }

}
