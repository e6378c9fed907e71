package com.brivolia.netquiz.model;

import java.io.Serializable;

/**
 * One of a question's four answers; correct is 1 for the right one.
 */
public class Answer implements Serializable {
    public long id;
    public String content;
    public int correct;
    public long questionId;
}
