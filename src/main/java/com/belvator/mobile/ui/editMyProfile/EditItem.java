/*
 * Models one row of the edit-my-profile list and moves profile data between such rows and a
 * MyProfile. Each row takes its label, layout and option-array resources from a Type constant. It
 * keeps the user's current value in whichever fields suit it: free text, zipcode, birth date, a
 * number, one or two single-choice positions, or a list of multiple-choice positions.
 * populateItemsWithMyProfile fills a list of rows from the profile, and populateMyProfileWithItems
 * writes the rows back; both find rows with getItemByType and skip types missing from the list.
 * Rows are Parcelable, and the Parcel constructor reads fields in the same order writeToParcel
 * writes them.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.ui.BelvatorApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * Holds two kinds of state: configuration copied from its Type at construction (title, layout,
 * choice arrays) and edited values that setters change later. isModified and errorMessage are only
 * set from outside; they are read by getItemsByModify, getErrorMessage and toString.
 */
public class EditItem implements Parcelable {

    private static final String TAG = "EditItem";

    /**
     * Each constant pairs a server field name, a label string resource, a layout kind and up to
     * two string-array resources of options. HEADER constants have a null server field.
     * MAN_INTERESTED_IN and WOMAN_INTERESTED_IN share one server field, so findItemByServerField
     * returns whichever comes first in the list, while the populate methods choose between them by
     * the profile's gender.
     */
    public enum Type {
        TITLE(null, R.string.empty, LayoutType.HEADER),
        NICKNAME("nickname", R.string.nickname, LayoutType.ITEM),
        AGE("age", R.string.age, LayoutType.ITEM),
        LOCATION("zipcode", R.string.location, LayoutType.ITEM),
        OPENING_LINE("openingLine", R.string.opening_line, LayoutType.ITEM),

        FAST_FACT(null, R.string.fast_facts, LayoutType.HEADER),
        RELATIONSHIP_TYPE("relationshipType", R.string.relationship_type, LayoutType.ITEM,
                R.array.filter_community_array),
        STATUS("status", R.string.status, LayoutType.ITEM, R.array.status_array),
        ETHNIC_BACKGROUND("ethnicity", R.string.ethnic_background, LayoutType.ITEM, R.array.edit_ethnicity_array),
        HEIGHT("height", R.string.height, LayoutType.ITEM),
        BODY_TYPE("bodyType", R.string.body_type, LayoutType.ITEM, R.array.edit_bodyType_array),
        SMOKING("smoke", R.string.smoking, LayoutType.ITEM,R.array.smoking_array ),
        DRINKING("drink", R.string.drinking, LayoutType.ITEM, R.array.drinking_array),
        RELIGION("religion", R.string.religion, LayoutType.ITEM, R.array.religion_array),
        LANGUAGE("spokenLanguages", R.string.languages, LayoutType.ITEM, R.array.language_array),

        ABOUT_ME_HEADER(null, R.string.empty, LayoutType.HEADER),
        ABOUT_ME("imow", R.string.about_me, LayoutType.ITEM),
        /**
         * CHILDREN is the only constant with two option arrays: the first goes with singleChoice
         * (has children) and the second with singleChoice2 (wants children), as the populate
         * methods show.
         */
        CHILDREN("children", R.string.children, LayoutType.ITEM, R.array.have_children_array, R.array.want_children_array),
        EDUCATION("education", R.string.education, LayoutType.ITEM,  R.array.education_array),
        INCOME("income", R.string.annual_income, LayoutType.ITEM,  R.array.income_array),

        IDEAL_DATE_HEADER(null, R.string.empty, LayoutType.HEADER),
        IDEAL_DATE("ideal", R.string.ideal_date, LayoutType.ITEM),
        MAN_INTERESTED_IN("interested_in", R.string.ima, LayoutType.ITEM, R.array.man_interested_in),
        WOMAN_INTERESTED_IN("interested_in", R.string.ima, LayoutType.ITEM, R.array.woman_interested_in),

        INTERESTS("interests", R.string.interests, LayoutType.ITEM, R.array.interests),
        FIND_ME_AT("find_me_at", R.string.find_me_at, LayoutType.ITEM, R.array.find_me_at),
        PERSONALITIY("personalities", R.string.personalities, LayoutType.ITEM, R.array.personalities);

        private final String serverField;
        private final int stringRes;
        private final LayoutType layoutType;
        /**
         * -1 means the constant has no option array; constants built with the three-argument
         * constructor keep -1 for both, and EditItem copies these into choices and choices2.
         */
        private int arrayRes = -1;
        private int arrayRes2 = -1;

        private Type(String serverField, int string, LayoutType layoutType) {
            this.serverField = serverField;
            this.stringRes = string;
            this.layoutType = layoutType;
        }

        private Type(String serverField, int string, LayoutType layoutType, final int arrayRes) {
            this(serverField, string, layoutType);
            this.arrayRes = arrayRes;
        }

        /**
         * Chains to the three-argument constructor first, so the label and layout are set before
         * the array fields are overwritten.
         */
        private Type(String serverField, int string, LayoutType layoutType, final int arrayRes, final int arrayRes2) {
            this(serverField, string, layoutType);
            this.arrayRes = arrayRes;
            this.arrayRes2 = arrayRes2;
        }

        public String getServerField() {
            return serverField;
        }

        public int getString() {
            return stringRes;
        }

        public int getLayout() {
            return layoutType.getLayout();
        }

        public LayoutType getLayoutType() {
            return layoutType;
        }

        public int getArrayRes() {
            return arrayRes;
        }

        public int getArrayRes2() {
            return arrayRes2;
        }
    }

    ;

    /**
     * Maps each row kind to its layout resource; isItem and getItemsByLayoutType compare against
     * these constants.
     */
    public static enum LayoutType {

        HEADER(R.layout.edit_list_header),
        ITEM(R.layout.edit_list_item);

        private int layoutRes;

        private LayoutType(int layout) {
            layoutRes = layout;
        }

        public int getLayout() {
            return layoutRes;
        }

    }

    private String errorMessage;

    /**
     * The label string resource, copied from the Type so it can be parceled as a plain int.
     */
    private final int title;
    /**
     * Layout resource copied from the LayoutType; getLayout turns a value of -1 into null.
     */
    private final Integer layout;
    private final Type type;
    private String textField;
    private String zipcode;
    /**
     * Starting value kept until setNumberField is called; for HEIGHT, populateItemsWithMyProfile
     * replaces it with the profile's getHeightCm value.
     */
    private double numberField = 165;
    /**
     * Birth-date parts default to year 1981 with month and day 0 until setBirthDay stores the
     * profile's date.
     */
    private int year = 1981;
    private int month;
    private int day;
    /**
     * A value of -1 means no option is selected; otherwise it is an index into the choices array
     * (singleChoice2 into choices2).
     */
    private int singleChoice = -1;
    private int singleChoice2 = -1;
    private int choices;
    private int choices2;
    /**
     * Selected indices into the choices array for multiple-choice rows; setMultipleChoice replaces
     * the whole list object instead of copying into it.
     */
    private ArrayList<Integer> multipleChoice = new ArrayList<Integer>();

    private boolean isModified;

    /**
     * Only the configuration fields are filled here; every edited value keeps its field default
     * until a setter or populateItemsWithMyProfile changes it.
     */
    public EditItem(Type type) {
        this.title = type.getString();
        this.layout = type.getLayout();
        this.choices = type.getArrayRes();
        this.choices2 = type.getArrayRes2();
        this.type = type;
    }

    /**
     * Removes all whitespace before returning, so "AB1 2CD" comes back as "AB12CD"; null or empty
     * values are returned unchanged. This stripped form is what populateMyProfileWithItems passes
     * to setZipcode.
     */
    public String getZipcode() {
        if (!TextUtils.isEmpty(zipcode)) {
            return zipcode.replaceAll("\\s+", "");
        } else {
            return zipcode;
        }
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getServerField() {
        return type.getServerField();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getTitle() {
        return title;
    }

    /**
     * The stored Integer is unboxed for the comparison, and the -1 sentinel is returned as null.
     */
    public Integer getLayout() {
        return layout != -1 ? layout : null;
    }

    public int getChoices() {
        return choices;
    }

    public int getChoices2() {
        return choices2;
    }

    public Type getType() {
        return type;
    }

    /**
     * True for editable rows and false for section headers.
     */
    public boolean isItem() {
        return type.getLayoutType() == LayoutType.ITEM;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; adding a field means adding
     * it at the same place in both methods. errorMessage is not in the parcel, so a restored item
     * has a null errorMessage.
     */
    public EditItem(Parcel data) {
        this.title = data.readInt();
        this.layout = data.readInt();
        // The enum constant travels as a Serializable, and enums serialize by constant name.
        this.type = (Type) data.readSerializable();
        this.textField = data.readString();
        this.zipcode = data.readString();
        this.year = data.readInt();
        this.month = data.readInt();
        this.day = data.readInt();
        this.singleChoice = data.readInt();
        this.singleChoice2 = data.readInt();
        this.choices = data.readInt();
        this.choices2 = data.readInt();
        this.numberField = data.readDouble();
        // Reads the list written by writeList, using the Integer class loader to resolve the
        // elements.
        this.multipleChoice = data.readArrayList(Integer.class.getClassLoader());
        // The flag is stored as one byte, 1 for true and 0 for false, to match writeToParcel.
        this.isModified = data.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(title);
        // layout is unboxed here; a restored item gets it back through the Parcel constructor.
        dest.writeInt(layout);
        dest.writeSerializable(type);
        dest.writeString(textField);
        dest.writeString(zipcode);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(singleChoice);
        dest.writeInt(singleChoice2);
        dest.writeInt(choices);
        dest.writeInt(choices2);
        dest.writeDouble(numberField);
        dest.writeList(multipleChoice);
        dest.writeByte((byte) (isModified ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds Parcelable objects through this static CREATOR field, which delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<EditItem> CREATOR = new Parcelable.Creator<EditItem>() {
        public EditItem createFromParcel(Parcel in) {
            return new EditItem(in);
        }

        public EditItem[] newArray(int size) {
            return new EditItem[size];
        }
    };

    public void setTextField(String textField) {
        this.textField = textField;
    }

    public String getTextField() {
        return textField;
    }

    @Override
    public String toString() {
        return "EditItem [title=" + title + ", layout=" + layout + ", type=" + type + ", textField=" + textField
                + ", zipcode=" + zipcode + ", numberField=" + numberField + ", year=" + year + ", month=" + month
                + ", day=" + day + ", singleChoice=" + singleChoice + ", singleChoice2=" + singleChoice2
                + ", choices=" + choices + ", multipleChoice=" + multipleChoice + ", choices2=" + choices2
                + ", isModified=" + isModified + ", errorMessage=" + errorMessage + "]";
    }

    /**
     * Stores the three parts exactly as given; populateMyProfileWithItems passes them back to the
     * profile unchanged.
     */
    public void setBirthDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setSingleChoice(int singleChoice) {
        this.singleChoice = singleChoice;
    }

    public int getSingleChoice() {
        return singleChoice;
    }

    public void setSingleChoice2(int singleChoice) {
        this.singleChoice2 = singleChoice;
    }

    public int getSingleChoice2() {
        return singleChoice2;
    }

    public void setNumberField(double number) {
        this.numberField = number;
    }

    public double getNumberField() {
        return numberField;
    }

    /**
     * Returns one flag per choice string, true where that position is selected.
     *
     * @return the flags, or null if there are no choices or no selection
     */
    public boolean[] getMultipleChoiceBooleanArray() {
        // Loads the option strings for choices and marks each position found in multipleChoice.
        // For example, four options with multipleChoice [0, 2] give [true, false, true, false];
        // selected indices at or beyond the array length are ignored.
        String[] selection = BelvatorApplication.getInstance().getResources().getStringArray(choices);
        boolean[] selections = null;
        // When multipleChoice is null the method returns null instead of an array.
        if (selection != null && multipleChoice != null) {
            selections = new boolean[selection.length];
            for (int i = 0; i < selection.length; i++) {
                if (multipleChoice.contains(i)) {
                    selections[i] = true;
                }
            }
        }
        return selections;
    }

    public ArrayList<Integer> getMultipleChoice() {
        return multipleChoice;
    }

    /**
     * Keeps the given list object itself, so later changes made by the caller to that list also
     * change this item's selection.
     */
    public void setMultipleChoice(ArrayList<Integer> array) {
        multipleChoice = array;
        Log.d(TAG, "mSelectedItems: " + multipleChoice);
    }

    /**
     * Looks up the display string for a position in this item's own option array. When the
     * position is out of range, for example -1 for an unset choice, the exception is caught and
     * null is returned.
     */
    private String getChoice(int position) {
        String[] choice = BelvatorApplication.getInstance().getResources().getStringArray(getChoices());
        String getChoice=null;

       try {
        getChoice = choice[position];
       } catch (Exception e) {
           return getChoice;
       }
       return getChoice;
    }

    /**
     * Private because only getItemsByModify reads it; other code changes it through setModified.
     */
    private boolean isModified() {
        return isModified;
    }

    public void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    /**
     * Turns selected positions into display text, skipping negative positions. With catalog ["A",
     * "B", "C"] and pos [2, -1, 0] the result is "C, A"; an empty pos list gives "".
     */
    public static String getMultipleChoiceOptionString(String[] catalog, ArrayList<Integer> pos) {
        ArrayList<String> strings = new ArrayList<String>();
        for (int ele : pos) {
            if (ele > -1)
                strings.add(catalog[ele]);
        }
        return android.text.TextUtils.join(", ", strings);
    }

    /**
     * A null items list gives an empty result instead of null; list order is kept.
     */
    public static ArrayList<EditItem> getItemsByLayoutType(ArrayList<EditItem> items, LayoutType type) {
        ArrayList<EditItem> filteredItems = new ArrayList<EditItem>();
        if (items != null) {
            for (EditItem i : items) {
                if (i.getType().getLayoutType() == type)
                    filteredItems.add(i);
            }
        }
        return filteredItems;
    }

    /**
     * Unlike getItemsByLayoutType this does not check items for null, so callers must pass a list.
     */
    public static ArrayList<EditItem> getItemsByModify(ArrayList<EditItem> items, boolean isModified) {
        ArrayList<EditItem> filteredItems = new ArrayList<EditItem>();
        for (EditItem i : items) {
            if (i.isModified() == isModified)
                filteredItems.add(i);
        }
        return filteredItems;
    }

    /**
     * Returns the first row whose non-empty server field equals field, or null. Rows with a null
     * or empty server field, such as headers, never match.
     */
    public static EditItem findItemByServerField(List<EditItem> items, String field) {
        for (EditItem i : items) {
            if (!TextUtils.isEmpty(i.getServerField()) && i.getServerField().equals(field)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Copies profile values into whichever rows are present. Single-choice rows get both the
     * enum's position and the matching option text, multiple-choice rows get the position list and
     * its joined text, and text rows get the string directly. Rows missing from the list are
     * skipped.
     */
    public static void populateItemsWithMyProfile(List<EditItem> items, MyProfile myProfile) {

        EditItem item = null;

        item = getItemByType(items, Type.NICKNAME);
        if (item != null) {
            item.setTextField(myProfile.getNickname());
        }

        item = getItemByType(items, Type.AGE);
        if (item != null) {
            item.setTextField(Integer.toString(myProfile.getAge()));
            item.setBirthDay(myProfile.getBirthYear(), myProfile.getBirthMonth(), myProfile.getBirthDay());
        }

        item = getItemByType(items, Type.LOCATION);
        if (item != null) {
            item.setTextField(myProfile.getLocationWithPostalCode());
        }

        item = getItemByType(items, Type.OPENING_LINE);
        if (item != null) {
            item.setTextField(myProfile.getOpeningline());
        }

        // The profile's gender decides which of the two interested-in rows is filled; the other
        // row is left as it was.
        if (myProfile.isMale()) {
            item = getItemByType(items, Type.MAN_INTERESTED_IN);
        } else {
            item = getItemByType(items, Type.WOMAN_INTERESTED_IN);
        }
        if (item != null) {
            item.setSingleChoice(myProfile.getProfileExtra().getTargetGender().getPosition());
            // The display text is read from this row's option array at the enum's position, so
            // that array's order must match the enum positions.
            item.setTextField(item.getChoice(myProfile.getProfileExtra().getTargetGender().getPosition()));
        }

        item = getItemByType(items, Type.RELATIONSHIP_TYPE);
        if (item != null) {
            // The item keeps the same list object the profile getter returns, and the joined text
            // below is built from that same list.
            item.setMultipleChoice(myProfile.getProfileExtra().getLookingFor());
            item.setTextField(getMultipleChoiceOptionString(BelvatorApplication.getInstance().getResources().getStringArray(item.getChoices()),
                    myProfile.getProfileExtra().getLookingFor()));
        }

        item = getItemByType(items, Type.STATUS);
        if (item != null) {
            item.setSingleChoice(myProfile.getProfileExtra().getStatus().getPosition());
            // Unlike most single-choice rows, the text comes from the enum value through
            // Utils.getStringFromResId instead of from the option array.
            item.setTextField(Utils.getStringFromResId(myProfile.getProfileExtra().getStatus()));
        }

        item = getItemByType(items, Type.INTERESTS);
        if (item != null) {
            item.setMultipleChoice(myProfile.getProfileExtra().getInterestsPosition());
            item.setTextField(getMultipleChoiceOptionString(BelvatorApplication.getInstance().getResources().getStringArray(item.getChoices()),
                    myProfile.getProfileExtra().getInterestsPosition()));
        }

        item = getItemByType(items, Type.FIND_ME_AT);
        if (item != null) {
            item.setMultipleChoice(myProfile.getProfileExtra().getFindMeAtPosition());
            item.setTextField(getMultipleChoiceOptionString(BelvatorApplication.getInstance().getResources().getStringArray(item.getChoices()),
                    myProfile.getProfileExtra().getFindMeAtPosition()));
        }

        item = getItemByType(items, Type.PERSONALITIY);
        if (item != null) {
            item.setSingleChoice(myProfile.getProfileExtra().getPersonality().getPosition());
            item.setTextField(Utils.getStringFromResId(myProfile.getProfileExtra().getPersonality()));
        }

        item = getItemByType(items, Type.ETHNIC_BACKGROUND);
        if (item != null) {
            item.setSingleChoice(myProfile.getEthnicity().getPosition());
            item.setTextField(item.getChoice(myProfile.getEthnicity().getPosition()));
        }

        item = getItemByType(items, Type.HEIGHT);
        if (item != null) {
            // Keeps both a display string and the numeric value; only the number is written back,
            // in populateMyProfileWithItems.
            item.setTextField(myProfile.getHeight());
            item.setNumberField(myProfile.getHeightCm());
        }

        item = getItemByType(items, Type.BODY_TYPE);
        if (item != null) {
            item.setSingleChoice(myProfile.getBodyType().getPosition());
            item.setTextField(item.getChoice(myProfile.getBodyType().getPosition()));
        }

        item = getItemByType(items, Type.SMOKING);
        if (item != null) {
            item.setSingleChoice(myProfile.getSmoke().getPosition());
            item.setTextField(item.getChoice(myProfile.getSmoke().getPosition()));
        }

        item = getItemByType(items, Type.DRINKING);
        if (item != null) {
            item.setSingleChoice(myProfile.getDrink().getPosition());
            item.setTextField(item.getChoice(myProfile.getDrink().getPosition()));
        }

        item = getItemByType(items, Type.RELIGION);
        if (item != null) {
            item.setSingleChoice(myProfile.getReligion().getPosition());
            item.setTextField(item.getChoice(myProfile.getReligion().getPosition()));
        }

        item = getItemByType(items, Type.LANGUAGE);
        if (item != null) {
            item.setMultipleChoice(myProfile.getLanguagePosition());
            item.setTextField(getMultipleChoiceOptionString(BelvatorApplication.getInstance().getResources().getStringArray(item.getChoices()),
                    myProfile.getLanguagePosition()));
        }

        // Stores both positions and builds a caption from labelled parts. With a has-children text
        // H and a wants-children text W, the caption is "<has label> - H, <wants label> - W". If H
        // is empty it is just "<wants label> - W" with no leading comma, and if both are empty it
        // is "".
        item = getItemByType(items, Type.CHILDREN);
        if (item != null) {
            item.setSingleChoice(myProfile.getHasChildren().getPosition());
            item.setSingleChoice2(myProfile.getWantsChildren().getPosition());
            BelvatorApplication app = BelvatorApplication.getInstance();
            String haveChildrenString = app.getString(R.string.has_children);
            String wantChildrenString = app.getString(R.string.wants_children);
            String hasChildrenString = app.getString(myProfile.getHasChildren().getResId());
            String wantsChildrenString = app.getString(myProfile.getWantsChildren().getResId());

            String caption = "";
            if (!TextUtils.isEmpty(hasChildrenString)) {
                String s = haveChildrenString + " - " + hasChildrenString;
                caption += s;
            }
            if (!TextUtils.isEmpty(wantsChildrenString)) {

                String s = wantChildrenString + " - " + wantsChildrenString;
                String p = caption.isEmpty() ? "" : ", ";
                p += s;
                caption += p;
            }
            item.setTextField(caption);
        }

        item = getItemByType(items, Type.EDUCATION);
        if (item != null) {
            item.setSingleChoice(myProfile.getEducation().getPosition());
            item.setTextField(item.getChoice(myProfile.getEducation().getPosition()));
        }

        item = getItemByType(items, Type.INCOME);
        if (item != null) {
            item.setSingleChoice(myProfile.getIncome().getPosition());
            item.setTextField(item.getChoice(myProfile.getIncome().getPosition()));
        }

        item = getItemByType(items, Type.ABOUT_ME);
        if (item != null) {
            item.setTextField(myProfile.getImow());
        }

        item = getItemByType(items, Type.IDEAL_DATE);
        if (item != null) {
            item.setTextField(myProfile.getIdeal());
        }
    }

    /**
     * Maps the RELATIONSHIP_TYPE row's singleChoice to a CommunityType through
     * Utils.findByPosition; returns null only when that row is not in the list.
     */
    public static com.belvator.mobile.service.Type.CommunityType getCommunityType(ArrayList<EditItem> items) {
        final EditItem item = getItemByType(items, Type.RELATIONSHIP_TYPE);
        return item != null ? (com.belvator.mobile.service.Type.CommunityType) Utils.findByPosition(
                com.belvator.mobile.service.Type.CommunityType.values(), item.getSingleChoice()) : null;
    }

    /**
     * Returns the first row with the given type, or null when the list is null or has no such row.
     * Package-private and shared by both populate methods.
     */
    static EditItem getItemByType(List<EditItem> items, Type type) {
        if (items != null) {
            for (EditItem item : items) {
                if (item.getType() == type)
                    return item;
            }
        }
        return null;
    }

    /**
     * Works in the opposite direction to populateItemsWithMyProfile. Each single-choice position
     * is turned back into an enum value by Utils.findByPosition over that enum's values(), and
     * text and number fields are passed to the matching profile setters. Rows missing from the
     * list are skipped.
     */
    public static void populateMyProfileWithItems(MyProfile myProfile, ArrayList<EditItem> items) {

        EditItem item = null;

        item = getItemByType(items, Type.NICKNAME);
        if (item != null) {
            // The nickname goes to the commitment for the community chosen in the relationship
            // row; when getCommunityType returns null it falls back to the profile's current
            // community.
            com.belvator.mobile.service.Type.CommunityType communityType = getCommunityType(items);
            (communityType != null ? myProfile.getCommitment(communityType) : myProfile.getCommitment(myProfile
                    .getCommunity())).setNickname(item.getTextField());
        }

        item = getItemByType(items, Type.AGE);
        if (item != null) {
            myProfile.setBirthDay(item.getYear(), item.getMonth(), item.getDay());
        }

        item = getItemByType(items, Type.LOCATION);
        if (item != null) {
            myProfile.setZipcode(item.getZipcode());
        }

        item = getItemByType(items, Type.OPENING_LINE);
        if (item != null) {
            myProfile.getCommitment().setOpeningLine(item.getTextField());
        }

        item = getItemByType(items, Type.ETHNIC_BACKGROUND);
        if (item != null) {
            myProfile.setEthnicity((com.belvator.mobile.service.Type.Ethnicity) Utils.findByPosition(
                    com.belvator.mobile.service.Type.Ethnicity.values(), item.getSingleChoice()));
        }

        item = getItemByType(items, Type.HEIGHT);
        if (item != null) {
            // The cast cuts off the fraction, so 172.9 is stored as 172.
            myProfile.setHeight((int) item.getNumberField());
        }

        item = getItemByType(items, Type.BODY_TYPE);
        if (item != null) {
            myProfile.setBodyType((com.belvator.mobile.service.Type.BodyType) Utils.findByPosition(
                    com.belvator.mobile.service.Type.BodyType.values(), item.getSingleChoice()));
        }

        item = getItemByType(items, Type.SMOKING);
        if (item != null) {
            myProfile.setSmoke((com.belvator.mobile.service.Type.Smoking) Utils.findByPosition(
                    com.belvator.mobile.service.Type.Smoking.values(), item.getSingleChoice()));
        }

        item = getItemByType(items, Type.DRINKING);
        if (item != null) {
            myProfile.setDrink((com.belvator.mobile.service.Type.Drinking) Utils.findByPosition(
                    com.belvator.mobile.service.Type.Drinking.values(), item.getSingleChoice()));
        }

        item = getItemByType(items, Type.RELIGION);
        if (item != null) {
            myProfile.setReligion((com.belvator.mobile.service.Type.Religion) Utils.findByPosition(
                    com.belvator.mobile.service.Type.Religion.values(), item.getSingleChoice()));
        }

        item = getItemByType(items, Type.LANGUAGE);
        if (item != null) {
            ArrayList<Integer> positions = item.getMultipleChoice();
            ArrayList<com.belvator.mobile.service.Type.Language> languages = new ArrayList<com.belvator.mobile.service.Type.Language>();
            // Null entries are skipped; every other index is mapped through Utils.findByPosition
            // into the language list, which replaces the profile's languages.
            for (Integer p : positions) {
                if (p != null)
                    languages.add((com.belvator.mobile.service.Type.Language) Utils.findByPosition(
                            com.belvator.mobile.service.Type.Language.values(), p.intValue()));
            }
            myProfile.setLanguages(languages);
        }

        item = getItemByType(items, Type.CHILDREN);
        if (item != null) {
            com.belvator.mobile.service.Type.HasChildren hasChildren = (com.belvator.mobile.service.Type.HasChildren) Utils
                    .findByPosition(com.belvator.mobile.service.Type.HasChildren.values(), item.getSingleChoice());
            com.belvator.mobile.service.Type.WantsChildren wantsChildren = (com.belvator.mobile.service.Type.WantsChildren) Utils
                    .findByPosition(com.belvator.mobile.service.Type.WantsChildren.values(), item.getSingleChoice2());
            myProfile.setHasChildren(hasChildren);
            myProfile.setWantChildren(wantsChildren);
        }

        item = getItemByType(items, Type.EDUCATION);
        if (item != null) {
            myProfile.setEducation((com.belvator.mobile.service.Type.Education) Utils.findByPosition(
                    com.belvator.mobile.service.Type.Education.values(), item.getSingleChoice()));
        }

        item = getItemByType(items, Type.INCOME);
        if (item != null) {
            myProfile.setIncome((com.belvator.mobile.service.Type.Income) Utils.findByPosition(
                    com.belvator.mobile.service.Type.Income.values(), item.getSingleChoice()));
        }

        item = getItemByType(items, Type.ABOUT_ME);
        if (item != null) {
            myProfile.getCommitment().setImow(item.getTextField());
        }

        item = getItemByType(items, Type.IDEAL_DATE);
        if (item != null) {
            myProfile.setIdeal(item.getTextField());
        }

        item = getItemByType(items, Type.RELATIONSHIP_TYPE);
        if (item != null) {
            // The first five option positions map in a fixed order to casual dates, relationship,
            // long term, friends and hookups, each stored as 1 or 0. This needs a non-null result,
            // so multipleChoice must be non-null, and an option array of at least five entries.
            boolean[] booleans = item.getMultipleChoiceBooleanArray();

            for (boolean b : booleans) {
                Log.d(TAG, "lookingFor.boolean: " + b);
            }

            myProfile.getProfileExtra().setCasualDates(booleans[0] ? 1 : 0);
            myProfile.getProfileExtra().setRelationship(booleans[1] ? 1 : 0);
            myProfile.getProfileExtra().setLongTerm(booleans[2] ? 1 : 0);
            myProfile.getProfileExtra().setFriends(booleans[3] ? 1 : 0);
            myProfile.getProfileExtra().setHookups(booleans[4] ? 1 : 0);
        }

        item = getItemByType(items, Type.INTERESTS);
        if (item != null) {
            // The selected positions are folded into one int by getSelectedPositionsBitWise and
            // stored as the interests value.
            int selected = item.getSelectedPositionsBitWise();
            myProfile.getProfileExtra().setInterests(selected);
        }

        item = getItemByType(items, Type.FIND_ME_AT);
        if (item != null) {
            // Uses the same Interest-based sum as INTERESTS to build the stored find-me-at value.
            int selected = item.getSelectedPositionsBitWise();
            myProfile.getProfileExtra().setFindme(selected);
        }

        item = getItemByType(items, Type.PERSONALITIY);
        if (item != null) {
            com.belvator.mobile.service.Type.Personality p = (com.belvator.mobile.service.Type.Personality) Utils.findByPosition(
                    com.belvator.mobile.service.Type.Personality.values(), item.getSingleChoice());
            myProfile.getProfileExtra().setPersonality(p);
        }

        // Reads from the same gender-selected row that populateItemsWithMyProfile filled.
        if (myProfile.isMale()) {
            item = getItemByType(items, Type.MAN_INTERESTED_IN);
        } else {
            item = getItemByType(items, Type.WOMAN_INTERESTED_IN);
        }
        if (item != null) {
            com.belvator.mobile.service.Type.Gender g = (com.belvator.mobile.service.Type.Gender) Utils.findByPosition(
                    com.belvator.mobile.service.Type.Gender.values(), item.getSingleChoice());
            myProfile.getProfileExtra().setTargetGender(g);
        }

        item = getItemByType(items, Type.STATUS);
        if (item != null) {
            com.belvator.mobile.service.Type.Status s = (com.belvator.mobile.service.Type.Status) Utils.findByPosition(
                    com.belvator.mobile.service.Type.Status.values(), item.getSingleChoice());
            myProfile.getProfileExtra().setStatus(s);
        }
    }

    /**
     * Each stored index picks an Interest constant by ordinal through values(), so every index
     * must be below the number of Interest constants. A repeated index is added twice. For
     * instance, if the constants at indices 0 and 2 report positions 1 and 4, the result is 5.
     */
    private int getSelectedPositionsBitWise() {
        int selected = 0;
        // adds up the Interest position values of all selected choices
        for (Integer i : this.getMultipleChoice()) {
            selected += com.belvator.mobile.service.Type.Interest.values()[i.intValue()].getPosition();
        }
        return selected;
    }

    /**
     * The message is only held in memory for display; it is not written to the parcel.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }


}
