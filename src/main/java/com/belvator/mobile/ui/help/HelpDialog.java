/*
 * Shows the help screen that matches the runner type passed to newInstance. onCreateDialog picks a
 * layout for each type and, for some of them, applies bold black styling to fixed character
 * ranges. It then wires the shared okay button and returns the dialog. For a type with no case,
 * the fragment removes itself from the activity's fragment manager and returns null.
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
import com.belvator.mobile.service.Type;

public class HelpDialog extends DialogFragment {

    public static HelpDialog newInstance(Type.RunnerType runnerType) {
        HelpDialog fragment = new HelpDialog();
        Bundle args = new Bundle();
        // Stored as a Serializable so that onCreateDialog can read the enum back under the same
        // key.
        args.putSerializable("runnerType", runnerType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Type.RunnerType runnerType = (Type.RunnerType) getArguments().getSerializable("runnerType");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = null;
        // The switch needs a non-null type, which newInstance supplies.
        switch (runnerType) {
            case VIEW_ME:
                view = inflater.inflate(R.layout.help_view_me, null);
                break;
            case HOTLIST:
                view = inflater.inflate(R.layout.help_favourites, null);
                TextView favorites1View = (TextView) view.findViewById(R.id.favorites_1);

                String favorites1Str  = getString(R.string.favourites_1);
                SpannableString favorites1SStr = new SpannableString(favorites1Str);

                // Bold and darken characters 8 to 16
                favorites1SStr.setSpan(new StyleSpan(Typeface.BOLD), 8, 16, 0);
                // The styled range is characters 8 through 15, so the string must be at least 16
                // characters long.
                favorites1SStr.setSpan(new ForegroundColorSpan(Color.BLACK), 8, 16, 0);
                favorites1View.setText(favorites1SStr);
                break;
            case CONNECTION:
                view = inflater.inflate(R.layout.help_connection, null);
                TextView connectionHeaderView = (TextView) view.findViewById(R.id.connections_header);
                String connectionHeader1 = getString(R.string.connection_header_1);
                String connectionHeader2 = getString(R.string.connection_header_2);
                // The two header lines are joined by a newline and shown without spans.
                SpannableString connectionHeaderText = new SpannableString(connectionHeader1 + "\n" + connectionHeader2);

                connectionHeaderView.setText(connectionHeaderText);
                break;
            case SUBSCRIBE:
                view = inflater.inflate(R.layout.help_subscribe, null);
                TextView memberBonus1View = (TextView) view.findViewById(R.id.member_bonus_1);
                String memberBonus1Str = getString(R.string.member_bonus_1);
                SpannableString memberBonus1SStr = new SpannableString(memberBonus1Str);

                // Bold and darken two fixed ranges of the text
                memberBonus1SStr.setSpan(new StyleSpan(Typeface.BOLD), 6, 18, 0);
                memberBonus1SStr.setSpan(new ForegroundColorSpan(Color.BLACK), 6, 18, 0);
                memberBonus1SStr.setSpan(new StyleSpan(Typeface.BOLD), 52, 68, 0);
                memberBonus1SStr.setSpan(new ForegroundColorSpan(Color.BLACK), 52, 68, 0);
                memberBonus1View.setText(memberBonus1SStr);
                break;
            case SETTINGS:
                view = inflater.inflate(R.layout.help_settings, null);
                break;
            default:
                break;
        }

        if (view != null) {
            // Every layout inflated above must hold a ButtonFlat with id okay_button, because this
            // lookup is shared by all the cases.
            ButtonFlat okayButton = (ButtonFlat) view.findViewById(R.id.okay_button);

            okayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
            builder.setView(view);

            // Create the AlertDialog object and return it
            return builder.create();
        } else { // if view = null, the runner type is not handled
            // Removes this fragment from the host activity's support fragment manager with a new
            // transaction; execution then reaches the null return below.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
        return null;
    }
}
