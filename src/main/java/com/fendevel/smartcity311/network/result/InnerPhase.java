/*
 * Describes a phase by id, name and code, with a list of InnerHeader entries and a separate HTML
 * string for those headers. Each InnerHeader holds a caption, a value, a field type and three
 * display flags. Both classes fix serialVersionUID at 1L, so serialized data stays readable after
 * a rebuild as long as the fields remain compatible. InnerHeader is a non-static inner class and
 * keeps a reference to its enclosing InnerPhase, so serializing a header also serializes that
 * phase.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;
import java.util.List;

public class InnerPhase implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _id;
	private String name;
	private String code;
	private List<InnerHeader> headers;
	/**
	 * Nothing here keeps headers_html in step with the headers list; each is set on its own.
	 */
	private String headers_html;
	
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		this._id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public List<InnerHeader> getHeaders() {
		return headers;
	}
	public void setHeaders(List<InnerHeader> headers) {
		this.headers = headers;
	}
	public String getHeadersHtml() {
		return headers_html;
	}
	public void setHeadersHtml(String headers_html) {
		this.headers_html = headers_html;
	}
	public class InnerHeader implements Serializable{
		private static final long serialVersionUID = 1L;
		private String _id;
		private String document_header_caption;
		private String value;
		private String field_type;
		private boolean show_in_form_heading;
		private boolean is_active;
		private boolean show_in_yojana_list;
		
		public String getId() {
			return _id;
		}
		public void setId(String id) {
			this._id = id;
		}
		public String getDocumentHeaderCaption() {
			return document_header_caption;
		}
		public void setDocumentHeaderCaption(String document_header_caption) {
			this.document_header_caption = document_header_caption;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getFieldType() {
			return field_type;
		}
		public void setFieldType(String field_type) {
			this.field_type = field_type;
		}
		public boolean isShowInFormHeading() {
			return show_in_form_heading;
		}
		public void setShowInFormHeading(boolean show_in_form_heading) {
			this.show_in_form_heading = show_in_form_heading;
		}
		/**
		 * The name starts with a capital I, unlike the other boolean getters in this class.
		 */
		public boolean IsActive() {
			return is_active;
		}
		public void setActive(boolean is_active) {
			this.is_active = is_active;
		}
		public boolean isShowInYojanaList() {
			return show_in_yojana_list;
		}
		public void setShowInYojanaList(boolean show_in_yojana_list) {
			this.show_in_yojana_list = show_in_yojana_list;
		}
	}
}
