/*
 * Builds a fixed help screen from string resources and shows it in an AlertDialog whose only
 * control is the layout's own okay button. Four header strings are joined into one block. Three
 * title and body pairs are each shown with the title bold and black and the body in the default
 * style, and a note is styled in two italic parts. All text comes from resources, so only the
 * styling lives in code.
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
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.belvator.mobile.R;

public class CarouselDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.help_carousel, null);
        ButtonFlat okayButton = (ButtonFlat) view.findViewById(R.id.okay_button);

        // Each of these ids must exist in the help_carousel layout, since every view found here is
        // used below without a null check.
        TextView carousel1View = (TextView) view.findViewById(R.id.carousel_1);
        TextView carousel2View = (TextView) view.findViewById(R.id.carousel_2);
        TextView carousel3View = (TextView) view.findViewById(R.id.carousel_3);
        TextView carousel4View = (TextView) view.findViewById(R.id.carousel_4);
        TextView lavaloungeHeader = (TextView) view.findViewById(R.id.lavalounge_header);

        String header1 = getString(R.string.carousel_header_1);
        String header2 = getString(R.string.carousel_header_2);
        String header3 = getString(R.string.carousel_header_3);
        String header4 = getString(R.string.carousel_header_4);

        String carousel1title = getString(R.string.carousel_1_title);
        String carousel1Body = getString(R.string.carousel_1);
        // Title and body are joined by one newline; the spans below cover only the title, from
        // index zero up to its length.
        SpannableString carousel1Str = new SpannableString(carousel1title + "\n" + carousel1Body);

        String carousel2title = getString(R.string.carousel_2_title);
        String carousel2Body  = getString(R.string.carousel_2);
        SpannableString carousel2Str = new SpannableString(carousel2title + "\n" + carousel2Body);

        String carousel3title = getString(R.string.carousel_3_title);
        String carousel3Body  = getString(R.string.carousel_3);
        SpannableString carousel3Str = new SpannableString(carousel3title + "\n" + carousel3Body);

        String carouseNoteStr = getString(R.string.carousel_note);
        SpannableString carouseNoteSStr = new SpannableString(carouseNoteStr);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Joins the four headers with newlines into one view, with no styling.
        lavaloungeHeader.setText(header1 + "\n" + header2 + "\n" + header3 + "\n" + header4);

        // For a title of 5 characters, the spans cover indexes 0 to 4 and stop before the newline
        // at index 5, so the body keeps the view's own style.
        carousel1Str.setSpan(new StyleSpan(Typeface.BOLD), 0, carousel1title.length(), 0);
        carousel1Str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, carousel1title.length(), 0);
        carousel1View.setText(carousel1Str);

        carousel2Str.setSpan(new StyleSpan(Typeface.BOLD), 0, carousel2title.length(), 0);
        carousel2Str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, carousel2title.length(), 0);
        carousel2View.setText(carousel2Str);

        carousel3Str.setSpan(new StyleSpan(Typeface.BOLD), 0, carousel3title.length(), 0);
        carousel3Str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, carousel3title.length(), 0);
        carousel3View.setText(carousel3Str);

        // Bold-italicize the first 4 characters, italicize the rest
        carouseNoteSStr.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 4, 0);
        // The note string must be at least four characters long, because setSpan rejects a span
        // whose end lies past the text.
        carouseNoteSStr.setSpan(new StyleSpan(Typeface.ITALIC), 4, carouseNoteStr.length(), 0);
        carousel4View.setText(carouseNoteSStr);

        // The builder adds no buttons, so this layout button is the only tap target that closes
        // the dialog; getDialog() returns the dialog this method creates.
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Only the custom view is set, with no title, so the layout supplies all the visible
        // content.
        builder.setView(view);

        return builder.create();
    }
}
