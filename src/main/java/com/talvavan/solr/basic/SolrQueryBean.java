package com.talvavan.solr.basic;

/**
 * 查询参数: q, start, rows, sort, fl and the keyword of a suggestion request.
 */
public class SolrQueryBean {

    /** 查询条件 q*/
    private String query;

    /** 起始行 start*/
    private int start;

    /** 行数 rows*/
    private int rows;

    /** 排序 sort*/
    private String sort;

    /** 返回字段 fl*/
    private String fieldList;

    /** 智能提示关键字*/
    private String keyWord;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getFieldList() {
        return fieldList;
    }

    public void setFieldList(String fieldList) {
        this.fieldList = fieldList;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
