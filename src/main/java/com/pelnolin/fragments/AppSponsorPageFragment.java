/*
 * Shows the sponsor's profile page by reusing ViewProfilePageFragment, with the profile id taken
 * from the app configuration. It also sets the activity title on each resume.
 */
package com.pelnolin.fragments;

import android.os.Bundle;

import com.pelnolin.R;
import com.pelnolin.app.App;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_profile)
public class AppSponsorPageFragment extends ViewProfilePageFragment {

    public static AppSponsorPageFragment newInstance() {
        // Instantiates the generated subclass so that the annotation-driven layout and views are
        // set up.
        AppSponsorPageFragment frag = new AppSponsorPageFragment_();
        Bundle args = frag.getArguments();
        if(args == null) { args = new Bundle(); }
        //profile_id for app sponsor comes from AppConfig object.
        args.putString("profile_id", App.getInstance().getAppConfig().getTitleProfileId());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.page_title_app_sponsor);
    }
}
