package com.brivolia.netquiz.model;

import java.io.Serializable;

/**
 * A category of question sets; each one is a tab of the main screen.
 */
public class Category implements Serializable {
    public long id;
    public String name;
    public int ordinal;
}
