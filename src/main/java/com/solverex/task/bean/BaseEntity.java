package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Base of the locally stored entities: the row id.
 */
public class BaseEntity implements Serializable {
    protected long id;
}
