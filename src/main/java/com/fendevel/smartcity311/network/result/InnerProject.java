/*
 * Holds one project record: ward and zone ids and names, category and subcategory ids, dates kept
 * as raw strings, three progress figures, a tracking count, a favourite flag and an
 * InnerCategoryInfo. No date parsing happens here, unlike InnerProjectTrackingReport, which
 * formats its int timestamp. InnerProjectTrackingReport holds one InnerProject per report, so the
 * project is serialized along with any report that refers to it.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

public class InnerProject implements Serializable{

	private String	_id;
	/**
	 * cat_id and subcat_id are ints, while ward_id and zone_id are strings, so code that compares
	 * them needs a different approach for each pair.
	 */
	private int		cat_id;
	private int		subcat_id;
	private String	code;
	private String	expected_completion_date;
	private String	name;
	private String	ward_name;
	private String	zone_name;
	/**
	 * The progress figures are plain ints with no range check, so any value that is set is
	 * returned unchanged.
	 */
	private int		financial_progress;
	private int		physical_progress;
	private String	zone_id;
	private int		day_progress;
	/**
	 * A count stored exactly as given; it is not derived from any list in this class.
	 */
	private int		total_projecttrackings;
	private String	work_order_date;
	private String	ward_id;
	private boolean favourite;
	private InnerCategoryInfo category_info;
	
	public int getTotalProjecttrackings() {
		return total_projecttrackings;
	}
	public void setTotalProjecttrackings(int total_projecttrackings) {
		this.total_projecttrackings = total_projecttrackings;
	}
	public InnerCategoryInfo getCategoryInfo() {
		return category_info;
	}
	public void setCategoryInfo(InnerCategoryInfo category_info) {
		this.category_info = category_info;
	}
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		this._id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getExpectedCompletionDate() {
		return expected_completion_date;
	}
	public void setExpectedCompletionDate(String expected_completion_date) {
		this.expected_completion_date = expected_completion_date;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getWorkOrderDate() {
		return work_order_date;
	}
	public void setWorkOrderDate(String work_order_date) {
		this.work_order_date = work_order_date;
	}
	
	public String getWardId() {
		return ward_id;
	}
	public void setWardId(String ward_id) {
		this.ward_id = ward_id;
	}
	public String getWardName() {
		return ward_name;
	}
	public void setWardName(String ward_name) {
		this.ward_name = ward_name;
	}
	public String getZoneId() {
		return zone_id;
	}
	public void setZoneId(String zone_id) {
		this.zone_id = zone_id;
	}
	public String getZoneName() {
		return zone_name;
	}
	public void setZoneName(String zone_name) {
		this.zone_name = zone_name;
	}
	
	public int getDayProgress() {
		return day_progress;
	}
	public void setDayProgress(int day_progress) {
		this.day_progress = day_progress;
	}
	public int getFinancialProgress() {
		return financial_progress;
	}
	public void setFinancialProgress(int financial_progress) {
		this.financial_progress = financial_progress;
	}
	public int getPhysicalProgress() {
		return physical_progress;
	}
	public void setPhysicalProgress(int physical_progress) {
		this.physical_progress = physical_progress;
	}
	/**
	 * The accessor names differ from the field names: getCategoryId reads cat_id and
	 * getSubcategoryId reads subcat_id.
	 */
	public int getCategoryId() {
		return cat_id;
	}
	public void setCategoryId(int cat_id) {
		this.cat_id = cat_id;
	}
	public int getSubcategoryId() {
		return subcat_id;
	}
	public void setSubcategoryId(int subcat_id) {
		this.subcat_id = subcat_id;
	}
	/**
	 * The flag is read and written only through this pair of methods, with no link to any other
	 * field.
	 */
	public boolean isFavourite() {
		return favourite;
	}
	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}


}
