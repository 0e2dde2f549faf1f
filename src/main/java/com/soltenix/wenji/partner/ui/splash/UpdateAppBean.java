/*
 * Holds the status strings suc and errCode plus one DataBean with update details; SplashActivity
 * accepts it only when suc is "200" and data is present, then passes it to checkVersion.
 */
package com.soltenix.wenji.partner.ui.splash;

/**
 * 更新app信息
 */
class UpdateAppBean {
	public String suc;
	public String errCode;
	public DataBean data;

	public class DataBean {
		public String desc;
		public String downloadUrl;
		/**
		 * checkVersion compares versionCode and compatibilityCode with the installed version code,
		 * and uses isForce 1 for a forced dialog and 0 for an optional one; downloadUrl goes to
		 * ApkDownloadService.
		 */
		public int versionCode;
		public int compatibilityCode;
		public int publishTime;
		public int createTime;
		public int isForce;
		public String param1;
		public String param2;
		public String param3;

		@Override
		public String toString() {
			return "DataBean{" +
							"desc='" + desc + '\'' +
							", downloadUrl='" + downloadUrl + '\'' +
							", versionCode=" + versionCode +
							", compatibilityCode=" + compatibilityCode +
							", publishTime=" + publishTime +
							", createTime=" + createTime +
							", isForce=" + isForce +
							", param1='" + param1 + '\'' +
							", param2='" + param2 + '\'' +
							", param3='" + param3 + '\'' +
							'}';
		}
	}

	@Override
	public String toString() {
		return "UpdateAppBean{" +
						"suc='" + suc + '\'' +
						", errCode='" + errCode + '\'' +
						", data=" + data +
						'}';
	}
}
