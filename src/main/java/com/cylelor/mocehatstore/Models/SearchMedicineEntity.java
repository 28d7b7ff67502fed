/*
 * Describes one product in a medicine search, with its position, total quantity, an existence flag
 * and its categories.
 */
package com.cylelor.mocehatstore.Models;

import java.util.ArrayList;

public class SearchMedicineEntity {

    public String ProductId;
    public String Name;
    public String CategoryName;
    public int Position;
    public String APIFor;
    public int TotalQuantity;
    public boolean IsMedicineExist;
   public ArrayList<Categories> categories;

}
