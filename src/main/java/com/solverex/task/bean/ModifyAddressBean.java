package com.solverex.task.bean;


/**
 * Answer of the old address edit screen; only status and msg are read.
 */
public class ModifyAddressBean extends BaseBean {
}
