package com.solverex.task.bean;

/**
 * Pairs two category products, A and B, in one holder.
 */
public class ProductWrapper {
	public CategoryProductBean.Product productA;
	public CategoryProductBean.Product productB;
}
