/*
 * Inflates a web view screen, sets up its top bar from the argument bundle, and loads the given
 * URL with JavaScript enabled. The fragment registers itself as the top bar's click listener. Its
 * onClick reacts only to the back button: it pops the back stack, or finishes the activity when
 * the stack is empty.
 */
package com.pelredor.tripigator.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;

/**
 * Shows the page of the WEB_URL argument. The top bar is left out with REMOVE_TOP_BAR; its title
 * is the blog's when TOP_BAR_TEXT is set, else "About us". Back pops this fragment.
 */
public class CCWebViewFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web_view_layout, container, false);
		// Missing arguments read as an empty bundle, so both flags are false, the About us title
		// shows and no page loads.
		Bundle bundle = getArguments() != null ? getArguments() : new Bundle();

		if (bundle.getBoolean("REMOVE_TOP_BAR")) {
			view.findViewById(R.id.web_view_top_bar).setVisibility(View.GONE);
		} else {
			String title = getString(bundle.getBoolean("TOP_BAR_TEXT") ? R.string.web_view_title_blog
					: R.string.web_view_title_about_us);
			CCUtility.setUpTopBarUI(view, title, null, R.drawable.nav_brand_logo, 0, 0, this);
		}

		WebView webView = (WebView) view.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		String url = bundle.getString("WEB_URL");
		if (url != null)
			webView.loadUrl(url);
		return view;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rl_topbar_back_button_container) {
			// With nothing to pop, back closes the whole activity instead.
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
				getActivity().getSupportFragmentManager().popBackStack();
			else
				getActivity().finish();
		}
	}
}
