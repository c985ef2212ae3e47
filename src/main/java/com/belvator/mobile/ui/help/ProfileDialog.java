/*
 * Builds a fixed help screen of five sections, each a title and a body from string resources, and
 * shows it in an AlertDialog closed by the layout's own okay button. Every section follows the
 * same steps: join title and body with a newline into a SpannableString, style the title range,
 * then set it on its text view. The builder is given only the custom view, so no title or builder
 * buttons are added.
 */
package com.belvator.mobile.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.belvator.mobile.R;

public class ProfileDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent, because the AlertDialog, not a container, hosts the view;
        // it supplies every id looked up below.
        View view = inflater.inflate(R.layout.help_profile, null);

        // Each id must exist in the help_profile layout, or the matching view is null and the
        // later calls on it fail.
        ButtonFlat okayButton = (ButtonFlat) view.findViewById(R.id.okay_button);
        TextView profile1View = (TextView) view.findViewById(R.id.profile_1);
        TextView profile2View = (TextView) view.findViewById(R.id.profile_2);
        TextView profile3View = (TextView) view.findViewById(R.id.profile_3);
        TextView profile4View = (TextView) view.findViewById(R.id.profile_4);
        TextView profile5View = (TextView) view.findViewById(R.id.profile_5);

        String profile1Title = getString(R.string.profile_1_title);
        String profile1Body = getString(R.string.profile_1);
        // The title fills indexes 0 up to its length minus one, and the newline follows it, so
        // spans that end at the title length leave the body unstyled.
        SpannableString profile1Str = new SpannableString(profile1Title + "\n" + profile1Body);

        String profile2Title = getString(R.string.profile_2_title);
        String profile2Body = getString(R.string.profile_2);
        SpannableString profile2Str = new SpannableString(profile2Title + "\n" + profile2Body);

        String profile3Title = getString(R.string.profile_3_title);
        String profile3Body = getString(R.string.profile_3);
        SpannableString profile3Str = new SpannableString(profile3Title + "\n" + profile3Body);

        String profile4Title = getString(R.string.profile_4_title);
        String profile4Body = getString(R.string.profile_4);
        SpannableString profile4Str = new SpannableString(profile4Title + "\n" + profile4Body);

        String profile5Title = getString(R.string.profile_5_title);
        String profile5Body = getString(R.string.profile_5);
        SpannableString profile5Str = new SpannableString(profile5Title + "\n" + profile5Body);

        // Bold and darken each title
        profile1Str.setSpan(new StyleSpan(Typeface.BOLD), 0, profile1Title.length(), 0);
        // For a title of 7 characters, both spans cover indexes 0 to 6; the body after the newline
        // at index 7 keeps the text view's default style.
        profile1Str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, profile1Title.length(), 0);

        profile2Str.setSpan(new StyleSpan(Typeface.BOLD), 0, profile2Title.length(), 0);
        profile2Str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, profile2Title.length(), 0);

        profile3Str.setSpan(new StyleSpan(Typeface.BOLD), 0, profile3Title.length(), 0);
        profile3Str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, profile3Title.length(), 0);

        profile4Str.setSpan(new StyleSpan(Typeface.BOLD), 0, profile4Title.length(), 0);
        profile4Str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, profile4Title.length(), 0);

        profile5Str.setSpan(new StyleSpan(Typeface.BOLD), 0, profile5Title.length(), 0);
        profile5Str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, profile5Title.length(), 0);

        // The spans are in place before these calls, so each view receives its string already
        // styled.
        profile1View.setText(profile1Str);
        profile2View.setText(profile2Str);
        profile3View.setText(profile3Str);
        profile4View.setText(profile4Str);
        profile5View.setText(profile5Str);

        // The builder has no buttons, so this layout button is the only control that closes the
        // dialog, by dismissing the dialog this method returns.
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // The custom view is the whole content; no builder title is set.
        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
