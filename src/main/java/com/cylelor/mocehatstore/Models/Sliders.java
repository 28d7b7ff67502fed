/*
 * One slider entry with image, redirect link, display order and active date range; Response holds
 * a list of the same type.
 */
package com.cylelor.mocehatstore.Models;

import java.util.ArrayList;

public class Sliders {
    public ArrayList<Sliders> Response;
    public int Id;
    public String ImageUrl;
    public String Type;
    public String RedirectUrl;
    public boolean IsActive;
    public int DisplayOrder;
    public String FromDate;
    public String ToDate;
}
