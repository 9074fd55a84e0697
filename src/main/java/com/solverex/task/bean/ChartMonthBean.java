package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图表(每月数据) 请求bean
 */
public class ChartMonthBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Holds report and advice text lists with blood pressure and glucose entries. It has no
	 * explicit serialVersionUID, so its serialized form changes whenever its fields change.
	 */
	public static class Data implements Serializable {
		private ArrayList<String> report;
		private ArrayList<String> advice;
		private ArrayList<Bp> bp;
		private ArrayList<Bg> bg;

		public ArrayList<String> getReport() {
			return report;
		}

		public void setReport(ArrayList<String> report) {
			this.report = report;
		}

		public ArrayList<Bp> getBp() {
			return bp;
		}

		public void setBp(ArrayList<Bp> bp) {
			this.bp = bp;
		}

		public ArrayList<Bg> getBg() {
			return bg;
		}

		public void setBg(ArrayList<Bg> bg) {
			this.bg = bg;
		}

		public ArrayList<String> getAdvice() {
			return advice;
		}

		public void setAdvice(ArrayList<String> advice) {
			this.advice = advice;
		}

	}

	/**
	 * One blood pressure entry. Each of sys, dia and pul has a matching health int; Bp is a static
	 * nested class that does not depend on an enclosing bean.
	 */
	public static class Bp implements Serializable {
		private int dataid;
		private int sys;
		private int syshealth;
		private int dia;
		private int diahealth;
		private int pul;
		private int pulhealth;

		/**
		 * test is a string, unlike the numeric measurements.
		 */
		private String test;

		public int getDataid() {
			return dataid;
		}

		public void setDataid(int dataid) {
			this.dataid = dataid;
		}

		public int getSys() {
			return sys;
		}

		public void setSys(int sys) {
			this.sys = sys;
		}

		public int getDia() {
			return dia;
		}

		public void setDia(int dia) {
			this.dia = dia;
		}

		public int getPul() {
			return pul;
		}

		public void setPul(int pul) {
			this.pul = pul;
		}

		public String getTest() {
			return test;
		}

		public void setTest(String test) {
			this.test = test;
		}

		public int getSyshealth() {
			return syshealth;
		}

		public void setSyshealth(int syshealth) {
			this.syshealth = syshealth;
		}

		public int getDiahealth() {
			return diahealth;
		}

		public void setDiahealth(int diahealth) {
			this.diahealth = diahealth;
		}

		public int getPulhealth() {
			return pulhealth;
		}

		public void setPulhealth(int pulhealth) {
			this.pulhealth = pulhealth;
		}
	}

	/**
	 * One glucose entry, with the value as a float and bgstate and bghealth as ints; Bg is a
	 * static nested class that does not depend on an enclosing bean.
	 */
	public static class Bg implements Serializable {
		private int dataid;
		private float bloodglu;

		private int bgstate;
		private int bghealth;

		private String test;

		public int getDataid() {
			return dataid;
		}

		public void setDataid(int dataid) {
			this.dataid = dataid;
		}

		public float getBloodglu() {
			return bloodglu;
		}

		public void setBloodglu(float bloodglu) {
			this.bloodglu = bloodglu;
		}

		public int getBgstate() {
			return bgstate;
		}

		public void setBgstate(int bgstate) {
			this.bgstate = bgstate;
		}

		public String getTest() {
			return test;
		}

		public void setTest(String test) {
			this.test = test;
		}

		public int getBghealth() {
			return bghealth;
		}

		public void setBghealth(int bghealth) {
			this.bghealth = bghealth;
		}
	}

}
