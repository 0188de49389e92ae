/*
 * Holds one city search result as three text fields: the city's id, its name and its country's
 * name. Each is set and read through its own getter and setter, with no checks.
 */
package com.obrinix.obriNix.model;

/**
 * One city found by the city search.
 */
public class CitiesObject {

    private String cityId;
    private String cityName;
    private String countryName;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
