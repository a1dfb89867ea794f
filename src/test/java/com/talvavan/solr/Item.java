/*
 * Test entity that carries two mappings: @SolrAnnotation names feed AnnotationUtil, which is used
 * by createIndex and addDoc, and SolrJ @Field names feed addBean and bean queries.
 */
package com.talvavan.solr;

import com.talvavan.solr.annotation.SolrAnnotation;

import org.apache.solr.client.solrj.beans.Field;

/** The caller's entity: @SolrAnnotation for createIndex/addDoc, SolrJ @Field for addBean and queries. */
public class Item {

    @Field
    @SolrAnnotation("id")
    private String id;

    /**
     * The Java name title differs from the Solr name "name" in both annotations, which is what the
     * title=name entries in AnnotationUtilTest check.
     */
    @Field("name")
    @SolrAnnotation("name")
    private String title;

    @Field
    @SolrAnnotation("manu")
    private String manu;

    /**
     * The no-argument constructor is needed because SolrJ's binder builds beans by reflection
     * before setting fields.
     */
    public Item() {
    }

    public Item(String id, String title, String manu) {
        this.id = id;
        this.title = title;
        this.manu = manu;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getManu() {
        return manu;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setManu(String manu) {
        this.manu = manu;
    }
}
