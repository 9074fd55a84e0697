/*
 * Holds a response whose data wraps an aboutus object of three strings: companyprofile,
 * versioninteroduction and helpandfeedback, each with a getter and a setter.
 */
package com.solverex.task.bean;

import java.io.Serializable;

public class AboutBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Data pins its serialVersionUID, so editing the class leaves its serialized UID unchanged.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = -5302034546050385509L;
		private About aboutus;

		public About getAboutus() {
			return aboutus;
		}

		public void setAboutus(About aboutus) {
			this.aboutus = aboutus;
		}
	}

	/**
	 * About is a static nested class, so instances hold no reference to an enclosing
	 * AboutBean.
	 */
	public static class About implements Serializable {
		/**
		 * All three fields stay null until their setters are called.
		 */
		private String companyprofile;
		private String versioninteroduction;
		private String helpandfeedback;

		public String getCompanyprofile() {
			return companyprofile;
		}

		public void setCompanyprofile(String companyprofile) {
			this.companyprofile = companyprofile;
		}

		public String getVersioninteroduction() {
			return versioninteroduction;
		}

		public void setVersioninteroduction(String versioninteroduction) {
			this.versioninteroduction = versioninteroduction;
		}

		public String getHelpandfeedback() {
			return helpandfeedback;
		}

		public void setHelpandfeedback(String helpandfeedback) {
			this.helpandfeedback = helpandfeedback;
		}
	}
}
