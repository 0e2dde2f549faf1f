/*
 * Holds the status strings suc and errCode plus a list of DataBean entries; each entry carries an
 * id, a name, two image strings, an order number, an isShow flag, an integer price and three
 * integer extras.
 */
package com.soltenix.wenji.partner.ui.splash;

import java.util.List;

public class LevelPricesBean {
	public String suc;
	public String errCode;
	/**
	 * This may be null; toString prints it through the list's toString, which calls each entry's
	 * own toString.
	 */
	public List<DataBean> data;

	public class DataBean {
		public int id;
		public String name;
		public String selectedImg;
		public String defaultImg;
		public int orderNo;
		public int isShow;
		public int price;
		public int plusOne;
		public int plusTwo;
		public int plusThree;

		@Override
		public String toString() {
			return "DataBean{" +
							"id=" + id +
							", name='" + name + '\'' +
							", selectedImg='" + selectedImg + '\'' +
							", defaultImg='" + defaultImg + '\'' +
							", orderNo=" + orderNo +
							", isShow=" + isShow +
							", price=" + price +
							", plusOne=" + plusOne +
							", plusTwo=" + plusTwo +
							", plusThree=" + plusThree +
							'}';
		}
	}

	@Override
	public String toString() {
		return "LevelPricesBean{" +
						"suc='" + suc + '\'' +
						", errCode='" + errCode + '\'' +
						", data=" + data +
						'}';
	}
}
