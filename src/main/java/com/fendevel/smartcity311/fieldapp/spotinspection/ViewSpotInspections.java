package com.fendevel.smartcity311.fieldapp.spotinspection;

/**
 * The spot (lease technical) inspection report list that SpotInspectionMenuActivity and the
 * statistics screen open, with the "title" and "type" ("mine", "bookmarked", "commented"; none
 * for the staff list) extras. SpotInspectionsListActivity is that list under its older name.
 */
public class ViewSpotInspections extends SpotInspectionsListActivity {
}
