/*
 * Holds the status strings suc and errCode plus one nested DataBean record; both classes print
 * every field in toString.
 */
package com.soltenix.wenji.partner.ui.result;

class ShareTextBean {
	public String	suc;
	public String	errCode;
	public DataBean	data;

	/**
	 * DataBean is a non-static inner class, so creating one by hand needs an enclosing
	 * ShareTextBean instance.
	 */
	public class DataBean {
		public int		id;
		public String	title;
		public String	desc;
		public String	webpageurl;
		public int		priject;


		@Override
		public String toString() {
			return "DataBean{" + "id=" + id + ", title='" + title + '\'' + ", desc='" + desc + '\'' + ", webpageurl='"
							+ webpageurl + '\'' + ", priject=" + priject + '}';
		}
	}

	@Override
	public String toString() {
		return "ShareTextBean{" + "suc='" + suc + '\'' + ", errCode='" + errCode + '\'' + ", data=" + data + '}';
	}
}
