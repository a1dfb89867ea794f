/*
 * Holds an int id and two strings that SolrJ maps by field name through @Field. The class has
 * setters only, so toString is the one way callers see the values.
 */
package com.talvavan.solr.po;

import org.apache.solr.client.solrj.beans.Field;

/**
 * 简单的持久化类对象, bound to and from Solr documents by DocumentObjectBinder.
 */
public class User {

    @Field
    private int id;

    @Field
    private String username;

    @Field
    private String nickname;

    public void setId(int id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * ServiceTest searches printed output for "User{id=456", so changing this format breaks that
     * test.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
