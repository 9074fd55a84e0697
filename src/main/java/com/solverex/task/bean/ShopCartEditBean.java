/*
 * Wraps a single ShopCartBean.Product in a Data holder. The outer bean has a getter for data but
 * no setter, while Data lets the product be replaced.
 */
package com.solverex.task.bean;

import java.io.Serializable;

public class ShopCartEditBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -1940698971047445762L;
        private ShopCartBean.Product product;

        public ShopCartBean.Product getProduct() {
            return product;
        }

        public void setProduct(ShopCartBean.Product product) {
            this.product = product;
        }
    }

}
