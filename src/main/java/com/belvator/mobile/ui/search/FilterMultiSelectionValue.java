package com.belvator.mobile.ui.search;

import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.Type;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * One multi-choice search filter: the key of its choices in SearchFilter's selections and the
 * server code of each picker row, so that choice i sends getValues()[i].
 */
public class FilterMultiSelectionValue {

	private static final Gson GSON = new Gson();

	private String name;
	private String[] values;

	private FilterMultiSelectionValue(String name, String[] values) {
		this.name = name;
		this.values = values;
	}

	/**
	 * The filters in the order of SearchTaskRunner's search parameters: ethnicity, body type,
	 * language, religion, education, income, interests, find me at.
	 */
	public static List<FilterMultiSelectionValue> createFilterMultiSelectionValue() {
		List<FilterMultiSelectionValue> filters = new ArrayList<FilterMultiSelectionValue>();
		filters.add(new FilterMultiSelectionValue("ethnicity", rowCodes(Type.Ethnicity.values())));
		filters.add(new FilterMultiSelectionValue("bodyType", rowCodes(Type.BodyType.values())));
		filters.add(new FilterMultiSelectionValue("language", rowCodes(Type.Language.values())));
		filters.add(new FilterMultiSelectionValue("religion", rowCodes(Type.Religion.values())));
		filters.add(new FilterMultiSelectionValue("education", rowCodes(Type.Education.values())));
		filters.add(new FilterMultiSelectionValue("income", rowCodes(Type.Income.values())));
		filters.add(new FilterMultiSelectionValue("interest", bitCodes(Type.Interest.values())));
		filters.add(new FilterMultiSelectionValue("findMeAt", bitCodes(Type.FindMeAt.values())));
		return filters;
	}

	/**
	 * The JSON code of the constant on each picker row, from row 0 to the last; a row that several
	 * constants share takes the first, as Utils.findByPosition does.
	 */
	private static String[] rowCodes(Type.PositionInStringArray[] constants) {
		List<String> codes = new ArrayList<String>();
		Type.PositionInStringArray constant;
		while ((constant = Utils.findByPosition(constants, codes.size())) != null) {
			codes.add(GSON.toJsonTree(constant).getAsString());
		}
		return codes.toArray(new String[codes.size()]);
	}

	/**
	 * Interests and find-me-at places are sent as their bit, in picker (declaration) order.
	 */
	private static String[] bitCodes(Type.PositionInStringArray[] constants) {
		String[] codes = new String[constants.length];
		for (int i = 0; i < constants.length; i++) {
			codes[i] = String.valueOf(constants[i].getPosition());
		}
		return codes;
	}

	public String getName() {
		return name;
	}

	public String[] getValues() {
		return values;
	}
}
