/*
 * Data holder with a single public CategoryName string.
 */
package com.cylelor.mocehatstore.Models;

public class Categories {

    public String CategoryName;
}
