package com.belvator.mobile.ui.search;

import java.util.ArrayList;
import java.util.List;

// SKELETON (to be written for real under issue 8).
public class FilterMultiSelectionValue {
	public static List<FilterMultiSelectionValue> createFilterMultiSelectionValue() {
		return new ArrayList<>();
	}

	public String getName() {
		return null;
	}

	public String[] getValues() {
		return null;
	}
}
