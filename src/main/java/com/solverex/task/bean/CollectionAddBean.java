package com.solverex.task.bean;


/**
 * Answer of Shop/CollectionHandler; only status and msg are read.
 */
public class CollectionAddBean extends BaseBean {
}
