/*
 * Holds the status strings suc and errCode plus one DataBean ad record; SplashActivity stores that
 * record in App.mAdInfoBean when suc is "200" and data is present.
 */
package com.soltenix.wenji.partner.ui.splash;

public class AdInfoBean {
	public String suc;
	public String errCode;
	public DataBean data;

	/**
	 * A non-static inner class; AdActivity reads imgUrl, linkUrl, isAllowSkip and stay from it.
	 */
	public class DataBean {
		public int hasAd;//	0=无	1=有
		public int isAllowSkip;//	0=否	1=是
		public int stay;//	当值为0时，设置停留时长为3秒，否则使用当前kv值
		public String imgUrl;
		public String linkUrl;

		@Override
		public String toString() {
			return "DataBean{" +
							"hasAd=" + hasAd +
							", isAllowSkip=" + isAllowSkip +
							", stay=" + stay +
							", imgUrl='" + imgUrl + '\'' +
							", linkUrl='" + linkUrl + '\'' +
							'}';
		}
	}

	@Override
	public String toString() {
		return "AdInfoBean{" +
						"suc='" + suc + '\'' +
						", errCode='" + errCode + '\'' +
						", data=" + data +
						'}';
	}



}
