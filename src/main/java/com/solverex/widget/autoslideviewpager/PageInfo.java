package com.solverex.widget.autoslideviewpager;

/**
 * One banner page's data (a banner bean or an image url), handed back unchanged by getT.
 */
public class PageInfo {

    private Object t;

    public PageInfo(Object t) {
        this.t = t;
    }

    public Object getT() {
        return t;
    }
}
