/*
 * Pairs a location, given as address parts plus latitude and longitude, with the list of products
 * found by a medicine search.
 */
package com.cylelor.mocehatstore.Models;

import java.util.ArrayList;

public class SearchMedicineResponse {
    public String Country;
    public String State;
    public String City;
    public String Pincode;
    public String Landmark;
    public double Latitude;
    public double Longitude;
    public String DetailAddress;
    public ArrayList<SearchMedicineEntity> productModel;

}
