/*
 * Holds one refund's state as a flat Data: two ids, an int status, reason and explanation texts,
 * refund and amount as Strings, and a time given as refundtime, day and hour. Nothing is parsed
 * here; day and hour stay the Strings as sent. setData is the only writer.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Trade/RefundInfo, Trade/RefundInfoV2 and Trade/CancelRefund: the state of a refund.
 */
public class RefundInfoBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		/**
		 * tid and tradeid are separate ids; the class keeps both and does not link them.
		 */
		private String tid;
		private String tradeid;
		private int status;
		private String reason;
		private String refund;
		private String amount;
		private String explain;
		private String refundtime;
		private String day;
		private String hour;

		public String getTid() {
			return tid;
		}

		public String getTradeid() {
			return tradeid;
		}

		public int getStatus() {
			return status;
		}

		public String getReason() {
			return reason;
		}

		public String getRefund() {
			return refund;
		}

		public String getAmount() {
			return amount;
		}

		public String getExplain() {
			return explain;
		}

		public String getRefundtime() {
			return refundtime;
		}

		public String getDay() {
			return day;
		}

		public String getHour() {
			return hour;
		}
	}
}
