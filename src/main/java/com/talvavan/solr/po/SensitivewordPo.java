/*
 * Carries one sensitive word as an id plus its text; the SolrJ @Field annotations let a binder
 * turn it into a document of the sensitive-word core and read matches back into it.
 */
package com.talvavan.solr.po;

import org.apache.solr.client.solrj.beans.Field;

/**
 * 敏感词, one document of the sensitive-word core.
 */
public class SensitivewordPo {

    @Field
    private String id;

    @Field
    private String sensitivewords;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSensitivewords() {
        return sensitivewords;
    }

    public void setSensitivewords(String sensitivewords) {
        this.sensitivewords = sensitivewords;
    }
}
