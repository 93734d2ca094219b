/*
 * Shows the about screen. When its website text is tapped, it opens a web page in whatever app
 * handles ACTION_VIEW.
 */
package com.zalnevan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.saferoad.business.R;
import com.utilities.AppUtils;
import com.views.TextViewRegular;

public class AboutUsFragment extends Fragment {


    private TextViewRegular webSiteTextView;

    private void initViews(View view) {
        webSiteTextView = view.findViewById(R.id.webSiteTextView);
        webSiteTextView.setOnClickListener(view1 -> openWebsite(view1));
    }

    private void openWebsite(View view) {
        final Intent web_intent;
        // AppUtils.isFallbackEnabled() chooses which of the two fixed website addresses is opened.
        // startActivity throws ActivityNotFoundException if no installed app can handle the
        // intent.
        if (!AppUtils.isFallbackEnabled())
            web_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-two.example"));
        else web_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-one.example"));
        startActivity(web_intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        initViews(view);
        return view;
    }

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }
}
