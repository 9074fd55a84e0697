package com.solverex.task.bean;


/**
 * Answer of Address/DeleteAddress; only status and msg are read.
 */
public class DeleteAddressBean extends BaseBean {
}
