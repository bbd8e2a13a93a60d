/*
 * Shows a title-less dialog with a rating bar and forwards the stars the user picks to a
 * RatingBarInterface callback, if one was given through setInterface. When the view is torn down,
 * it records through ENSharedPreferences that the popup has been displayed, so that flag is set
 * however the dialog closes.
 */
package com.jaldavel.neatnews.ratings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;

import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;

public class RatingDialogFragment extends DialogFragment {

    RatingBarInterface mInterface;

    RatingBar mRatingBar;

    public RatingBarInterface getInterface() {
        return mInterface;
    }

    public void setInterface(RatingBarInterface mInterface) {
        this.mInterface = mInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rating_dialog_layout, container);
        // Title removal is requested while the view is being created, before the dialog adds its
        // content; requestFeature fails once content is in place.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mRatingBar = (RatingBar) v.findViewById(R.id.ratingbar);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // fromUser filters out changes made from code, so only a touch reports a vote;
                // with no interface set, the rating is dropped.
                if (mInterface != null && fromUser) {
                    mInterface.onVote(rating);
                }
            }
        });
        return v;
    }

    @Override public void onDestroyView() {

        ENSharedPreferences.sharedInstance().setPopupDisplayed(getActivity());

        // For a retained instance, the dismiss message is cleared before the view goes, so
        // destroying the view does not send the dialog's dismiss message.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public interface RatingBarInterface {

        void onVote(float stars);
    }
}
