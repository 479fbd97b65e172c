/*
 * Serializable pair of a category name and a subcategory name, stored in snake_case fields and
 * reached through camelCase accessors.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

public class InnerCategoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String category_name;
    private String subcategory_name;

    public String getCategoryName() {
        return category_name;
    }

    public void setCategoryName(String category_name) {
        this.category_name = category_name;
    }

    public String getSubcategoryName() {
        return subcategory_name;
    }

    public void setSubcategoryName(String subcategory_name) {
        this.subcategory_name = subcategory_name;
    }

}
