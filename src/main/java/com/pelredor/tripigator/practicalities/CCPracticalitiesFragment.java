/*
 * Shows the practicalities menu for a destination. It offers two labels, health and medical, and
 * money. Each label asks the host CCHomeActivity to open the list fragment with the destination, a
 * place type string, a search hint and the label's own text as the title. The back button pops the
 * back stack.
 */
package com.pelredor.tripigator.practicalities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCustomTextView;

/**
 * This class is used to
 * view the list of practicalities 'Health and medical ' and 'Money'	
 *
 */
public class CCPracticalitiesFragment extends Fragment implements View.OnClickListener {
	/**
	 * Read from the arguments in onCreateView and passed on unchanged to the list fragment. It
	 * stays null when the arguments lack it.
	 */
	private CCDestination destination = null;
	private CCCustomTextView tvHealhMedical = null;
	private CCCustomTextView tvMoney = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cc_practicalities, null);
		initUI(view);
		//to get the details of destination passed in the arguments
		Bundle bundle = getArguments();
		if(bundle != null && bundle.containsKey(CCDestination.class.getSimpleName())){
			destination = bundle.getParcelable(CCDestination.class.getSimpleName());
		}
		return view;
	}
	
	private void initUI(View view) {
		// The title comes from resources. The two zero resource ids leave the right-hand top bar
		// icons unset.
		CCUtility.setUpTopBarUI(view, getString(R.string.Practicalities),
				null, R.drawable.nav_brand_logo, 0, 0, this);
		tvHealhMedical= (CCCustomTextView) view.findViewById(R.id.tv_practicalities_health_medical);
		tvMoney = (CCCustomTextView) view.findViewById(R.id.tv_practicalities_atm);
		tvHealhMedical.setOnClickListener(this);
		tvMoney.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		//to show the List of practicalities
		switch (v.getId()) {
		case R.id.tv_practicalities_health_medical:
			((CCHomeActivity) getActivity()).addPracticalitiesListFragment(destination, "health|medical|hospitals", 
					getString(R.string.Search_for_health_and_medical), tvHealhMedical.getText().toString());
			break;
		case R.id.tv_practicalities_atm:
			((CCHomeActivity) getActivity()).addPracticalitiesListFragment(destination, "atm", getString(R.string.Search_for_atm), 
					tvMoney.getText().toString());
			break;
		case R.id.rl_topbar_back_button_container:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}
}
