/*
 * Holds four numeric location ids, from country down to city. The fields have no setters but are
 * package-private, so code in this package can assign them.
 */
package com.belvator.mobile.service;

public class Location {

    int countryId;
    int stateId;
    int countyId;
    int cityId;
    
    public int getCountryId() {
        return countryId;
    }
    
    public int getStateId() {
        return stateId;
    }
    
    public int getCountyId() {
        return countyId;
    }
    
    public int getCityId() {
        return cityId;
    }

}
