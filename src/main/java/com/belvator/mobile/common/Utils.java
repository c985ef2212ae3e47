/*
 * Static helpers shared across the app: turning timestamps and date strings into short display
 * text, converting dp to pixels and centimetres to feet and inches, mapping resource-id values and
 * language codes to display strings, and session housekeeping. Most helpers take their context
 * from BelvatorApplication rather than a parameter, so the application object must exist before
 * they are called. Logout first clears the runners and the service state, then restarts the login
 * screen in a fresh task. showHelp keeps at most one help dialog under a fixed fragment tag and
 * records each runner type in HelpPreference, so each help is shown only once.
 */
package com.belvator.mobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.HelpPreference;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.task.runner.RunnerManager;
import com.belvator.mobile.ui.BelvatorApplication;
import com.belvator.mobile.ui.LoginActivity;
import com.belvator.mobile.ui.help.CarouselDialog;
import com.belvator.mobile.ui.help.FreeTrialDialog;
import com.belvator.mobile.ui.help.HelpDialog;
import com.belvator.mobile.ui.help.ProfileDialog;
import com.belvator.mobile.ui.help.WelcomeDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Utils
{
    private static final String TAG = "Utils";

    /**
     * Shows an action item's title beside its icon, as the icons have no word of their own; a tap
     * selects the item as a tap on a plain action item does.
     */
    public static void showWord(final Activity activity, final MenuItem item)
    {
        TextView word = item != null ? (TextView) MenuItemCompat.getActionView(item) : null;
        if (word != null)
        {
            word.setText(item.getTitle());
            word.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            word.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                }
            });
        }
    }
    /**
     * Name of the private preferences file used by firstTimeWith; the key below names the string
     * set of already-seen keys inside it.
     */
    private static final String SHARED_PREF_FIRST_TIME = "firstTime";
    private static final String SHARED_PREF_SET_KEY = "setKey";

    /**
     * The timestamp is in seconds and is cast to long before multiplying by 1000, because int
     * milliseconds overflow past about 2.1 million seconds.
     */
    public static String stringToPrettyDate(int timestamp)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis((long) timestamp * 1000);
        return calendarToPrettyFormat(cal);
    }

    /**
     * Expects US-English text such as the pattern below; if parsing fails, the stack trace is
     * printed and d stays null, so the method returns null.
     */
    public static String stringToPrettyDate(String date)
    {
        String dateFormat = "MMM dd, yyyy hh:mm:ss aa";
        SimpleDateFormat converter = new SimpleDateFormat(dateFormat, Locale.US);
        Date d = null;
        try
        {
            d = converter.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return getPrettyDateStringByDate(d);
    }


    /**
     * timestamp is in second unit
     *
     * @param timestamp
     */
    public static String UnixTimestampToPrettyDate(int timestamp)
    {
        // Cast to long before multiplying for the same overflow reason as the int overload of
        // stringToPrettyDate.
        Date date = new Date(((long) timestamp) * 1000);
        return getPrettyDateStringByDate(date);
    }

    /**
     * Returns null for a null date instead of throwing, which passes a parse failure on to the
     * caller.
     */
    private static String getPrettyDateStringByDate(Date date)
    {
        String prettyDate = null;
        if (date != null)
        {
            Calendar calSent = Calendar.getInstance();
            calSent.setTime(date);
            prettyDate = calendarToPrettyFormat(calSent);
        }
        return prettyDate;
    }

    /**
     * Compares year and day of year in the default time zone: the same day gives a 12-hour time,
     * the day before gives "yesterday", and anything else, future dates included, gives "MMM d,
     * yyyy". The year must match too, or a date a year back would look like today; subtracting a
     * day on the first day of the year moves calYesterday to the last day of the previous year.
     */
    public static String calendarToPrettyFormat(Calendar calSent)
    {
        Calendar calToday = Calendar.getInstance();
        Calendar calYesterday = Calendar.getInstance();
        calYesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (calToday.get(Calendar.YEAR) == calSent.get(Calendar.YEAR) &&
                calToday.get(Calendar.DAY_OF_YEAR) == calSent.get(Calendar.DAY_OF_YEAR))
        {
            return DateFormat.format("hh:mm aa", calSent.getTime()).toString();
        }
        else if (calYesterday.get(Calendar.YEAR) == calSent.get(Calendar.YEAR) &&
                calYesterday.get(Calendar.DAY_OF_YEAR) == calSent.get(Calendar.DAY_OF_YEAR))
        {
            return "yesterday";
        }
        else
        {
            return DateFormat.format("MMM d, yyyy", calSent.getTime()).toString();

        }
    }

    /**
     * Keeps the fraction; for example, 10 dp at density 2.0 gives 20.0 px.
     */
    public static float pxFromDp(float dp, Context context)
    {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static String showNAIfEmpty(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            text = BelvatorApplication.getAppContext().getString(R.string.not_available);
        }

        return text;
    }

    /**
     * applyDimension gives a float that the int cast truncates rather than rounds.
     */
    public static int getPxFromDp(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                BelvatorApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public static int dpToPx(int dp)
    {
        Resources resources = BelvatorApplication.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 scales from the 160-dpi baseline: 10 dp at 480 dpi gives 30 px, and any
        // fraction is truncated.
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    /*
       This method takes an item with a String resource id and returns its String value if found, or else the "not available" string
    */
    public static String getStringFromResId(Type.ResourceIdAble resourceIdAble)
    {
        String stringValue = "";
        try
        {
            stringValue = BelvatorApplication.getAppContext().getString(resourceIdAble.getResId());
        }
        catch (Resources.NotFoundException e)
        {
            stringValue = BelvatorApplication.getAppContext().getString(R.string.not_available);
        }
        catch (NullPointerException e)
        {
            // Reached when resourceIdAble is null, because getResId is then called on a null
            // reference.
            stringValue = BelvatorApplication.getAppContext().getString(R.string.not_available);
        }

        return stringValue;
    }

    /**
     * True for null and for the three placeholder answers (prefer not to say, not available, ask
     * me later); any other resource id counts as a real value.
     */
    public static boolean isNullOrPreferNotToSay(Type.ResourceIdAble resourceIdAble)
    {
        if (resourceIdAble == null)
        {
            return true;
        }
        else if (resourceIdAble.getResId() == R.string.prefer_not_say)
        {
            return true;
        }
        else if (resourceIdAble.getResId() == R.string.not_available)
        {
            return true;
        }
        else if (resourceIdAble.getResId() == R.string.ask_me_later)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true only the first time a key is seen, across app restarts. The key is saved at
     * once with a synchronous commit, so every later call with it returns false.
     */
    public static boolean firstTimeWith(String key)
    {
        SharedPreferences sharedPreferences = BelvatorApplication.getAppContext().getSharedPreferences(SHARED_PREF_FIRST_TIME, Context.MODE_PRIVATE);
        // copy the stored set; the instance returned by getStringSet must not be modified
        Set<String> set = new HashSet<String>(sharedPreferences.getStringSet(SHARED_PREF_SET_KEY, new HashSet<String>()));
        if (set.add(key))
        {
            sharedPreferences.edit().putStringSet(SHARED_PREF_SET_KEY, set).commit();
            return true;
        }
        else
        {
            return false;
        }

    }


    /**
     * Linear search that returns the first profile whose user id matches, or null if none does;
     * the list itself must not be null.
     */
    public static AbstractItem findByUserId(int userId, ArrayList<ProfileItem> profileItems)
    {
        for (ProfileItem profileItem : profileItems)
        {
            if (profileItem.getUserId() == userId)
            {
                return profileItem;
            }
        }
        return null;
    }

    /**
     * month is zero-based as Calendar.set expects (0 = January). One year is taken off while
     * today's month and day are still before the birth month and day.
     */
    public static String getAge(int year, int month, int day)
    {
        Calendar now = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.set(year, month, day);
        // && binds tighter than ||, so a year is taken off when the birth month is later this year
        // or it is the birth month and the day has not yet come. For example, with a birth in June
        // (month 5) on day 15, a call in March gives the plain year difference minus one.
        int years = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || now.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
            years -= 1;
        return new Integer(years).toString();
    }


    public static int cmToFoot(double cm)
    {
        double inch = cmToInch(cm);
        // Whole inches, rounded as in cmToFootLeftOver: 180 cm is 70.87 in, rounded 71, and 71 / 12
        // = 5; 182 cm is 71.65 in, rounded 72, so 6 ft and not 5 ft 12.
        return (int) Math.round(inch) / 12;
    }

    public static int cmToFootLeftOver(double cm)
    {
        double inch = cmToInch(cm);
        // Remaining inches of the rounded whole inches: for 180 cm, 71 % 12 = 11, giving 5 ft 11.
        return (int) Math.round(inch) % 12;
    }

    public static double cmToInch(double cm)
    {
        // Inches per centimetre, to four places.
        return cm * 0.3937;
    }

    public static double footToCm(int foot, int inch)
    {
        // Converts to total inches, then to centimetres: 5 ft 11 in is 71 in, which gives 180.34
        // cm.
        return (inch + foot * 12) * 2.54;
    }

    private static String getString(int id)
    {
        return BelvatorApplication.getInstance().getString(id);
    }

    /**
     * Each entry is read as a language code. Codes matching the Cantonese or Mandarin key use the
     * app's own strings; others use Locale's display name in the default locale. Names are joined
     * with ", ", and a null or empty array gives "".
     */
    public static String getLanguageString(String[] lang)
    {
        if (lang != null && lang.length != 0)
        {
            List<String> res = new ArrayList<String>();
            for (String language : lang)
            {
                Locale l = new Locale(language);
                String lan = l.getLanguage();
                if (lan.equals(Type.Language.CANTONESE.getKey()))
                {
                    res.add(getString(Type.Language.CANTONESE.getStringId()));
                }
                else if (lan.equals(Type.Language.MANDARIN.getKey()))
                {
                    res.add(getString(Type.Language.MANDARIN.getStringId()));
                }
                else
                {
                    res.add(l.getDisplayLanguage());
                }
            }
            return TextUtils.join(", ", res);
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the first value whose position equals the given one, or null if none matches.
     */
    public static Type.PositionInStringArray findByPosition(Type.PositionInStringArray[] enumValues, int position)
    {
        for (Type.PositionInStringArray positionInStringArray : enumValues)
        {
            if (positionInStringArray.getPosition() == position)
            {
                Log.d(TAG, "PositionInStringArray e.getPosition(): " + positionInStringArray.getPosition());
                return positionInStringArray;
            }
        }
        return null;
    }

    /**
     * Uses the generic "oops" title.
     */
    public static void showAlert(Context context, int stringId)
    {
        showAlert(context, stringId, R.string.oops);
    }

    public static void showAlert(Context context, int stringId, int title)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The OK button only closes the dialog, which the dialog does by default, so its listener
        // is empty.
        builder.setTitle(title)
                .setMessage(stringId)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
        // Any exception from creating or showing the dialog is caught and ignored, so this never
        // throws, and in that case no alert appears.
        try
        {
            builder.create().show();
        }
        catch (Exception e)
        {
        }
    }

    public static void clearPassword()
    {
        new BelvatorPreference(BelvatorApplication.getAppContext()).clearPassword();
    }

    public static void clearAllPreference()
    {
        new BelvatorPreference(BelvatorApplication.getAppContext()).clear();
    }

    public static void clearAllPreferenceForLogOut()
    {
        BelvatorPreference pref = new BelvatorPreference(BelvatorApplication.getAppContext());
        // The login is read before clear() wipes everything, then saved back with an empty second
        // value, so only the login survives logout.
        String login = pref.getLogin();
        pref.clear();
        pref.saveLogin(login, "");
    }

    public static void logout(FragmentActivity fragmentActivity)
    {
        // Runners and service state are cleared even when no activity is given.
        RunnerManager.INSTANCE.removeAllRunners();
        BelvatorService.INSTANCE.clear();
        if (fragmentActivity != null)
        {
            Intent i = new Intent(fragmentActivity, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return
            // to a logged-in screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragmentActivity.finish();
            fragmentActivity.startActivity(i);
        }
    }

    public static void showHelp(Type.RunnerType runnerType, FragmentManager fragmentManager)
    {
        showHelp(runnerType, fragmentManager, null);
    }


    /**
     * Any help dialog already shown under the tag is dismissed first. If the tagged fragment
     * exists but has no dialog yet, the method returns without showing anything.
     */
    public static void showHelp(Type.RunnerType runnerType, FragmentManager fragmentManager, Intent param)
    {
        if (runnerType == null) return;
        HelpPreference pref = new HelpPreference(BelvatorApplication.getAppContext());
        DialogFragment newDialog = (DialogFragment) fragmentManager.findFragmentByTag("helpDialog");
        if (newDialog != null)
        {
            if (newDialog.getDialog() == null) return;
            newDialog.getDialog().dismiss();
        }

        switch (runnerType)
        {
            case SUBSCRIBE:
            case HOTLIST:
            case CONNECTION:
            case VIEW_ME:
            case SETTINGS:
                newDialog = HelpDialog.newInstance(runnerType);
                break;
            case SEARCH:
                newDialog = WelcomeDialog.newInstance(param);
                break;
            case PROFILE:
                newDialog = new ProfileDialog();
                break;
            case CAROUSEL:
                newDialog = new CarouselDialog();
                break;
            case FREE_TRIAL:
                newDialog = new FreeTrialDialog();
                break;
            default:
                // no help of its own: the one just dismissed is not shown again
                newDialog = null;
                break;

        }
        if (newDialog != null)
        {
            // The dialog is shown only if this runner type's help was never shown, and it is
            // marked shown right after. The old dialog is dismissed even when no new one follows.
            if (!pref.isHelpShown(runnerType))
            {
                newDialog.show(fragmentManager, "helpDialog");
                pref.setHelpShown(runnerType);
            }
        }
    }

    public static void hideSoftKeyboard(Context context)
    {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The context must be an Activity, or this cast throws ClassCastException. With no focused
        // view, there is no window token and nothing is done.
        Activity activity = (Activity) context;
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) return;
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Note that newHeight comes before newWidth. The result has exactly the requested size and the
     * source's bitmap config.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth)
    {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // For example, a 200×100 source cropped to 100×100 gives xScale 0.5 and yScale 1, so scale
        // is 1. The image stays 200×100, left is -50, and 50 px are cut from each side.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

}
