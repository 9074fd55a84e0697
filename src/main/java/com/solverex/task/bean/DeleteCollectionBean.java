package com.solverex.task.bean;


/**
 * Answer of Account/DeleteCollection; only status and msg are read.
 */
public class DeleteCollectionBean extends BaseBean {
}
