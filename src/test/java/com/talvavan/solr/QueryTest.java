/*
 * Runs every query method of the HTTP and cloud query handlers against three documents indexed
 * once for the class. Both handlers get the same cases: paged bean queries sorted by id, keyword,
 * prefix and highlighted searches, plain document lists, term frequencies, prefix suggestions,
 * printed example output, and the null or empty results for a missing core.
 */
package com.talvavan.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvavan.solr.basic.SolrQueryBean;
import com.talvavan.solr.page.Page;
import com.talvavan.solr.server.SolrServer;
import com.talvavan.solr.service.CloudSolrQueryHandler;
import com.talvavan.solr.service.SolrQueryHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.response.TermsResponse;
import org.apache.solr.common.SolrInputDocument;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueryTest extends SolrTestBase {

    private static SolrQueryHandler http;
    private static CloudSolrQueryHandler cloud;

    /**
     * The clients come straight from SolrServer and are closed once the commit is done.
     */
    @BeforeClass
    public static void indexData() throws Exception {
        http = bean(SolrQueryHandler.class);
        cloud = bean(CloudSolrQueryHandler.class);
        SolrServer server = bean(SolrServer.class);
        // Each document is added through both the HTTP and the cloud client, so each handler sees
        // q-1 to q-3.
        for (SolrClient client : new SolrClient[] {server.initHttpSolrServer("coreName"), server.generateClient("coreName")}) {
            // Two names contain "alpha", and freqTag is x, x, y, which fixes the counts asserted
            // below.
            client.add(doc("q-1", "alpha widget", "corsair", 100f, 5, "x"));
            client.add(doc("q-2", "alpha gadget", "dell", 60f, 1, "x"));
            client.add(doc("q-3", "apple pie", "inc", 10f, 1, "y"));
            client.commit();
            client.close();
        }
    }

    @Test
    public void httpPagedBeanQueries() {
        // The page arguments choose the rows: page 2 of size 1 under the bean's "id asc" sort is
        // q-2, "alpha gadget".
        Page<Item> page = http.queryPageBean(bean("id:q-*", 0, 10, "id,name"), 2, 1, Item.class, "coreName");
        assertEquals(3, page.getTotalCount());
        assertEquals("alpha gadget", page.getItems().get(0).getTitle());
        // Page 2 of size 2 over 3 hits holds only the third document, while the total stays 3.
        page = http.queryBean("id:q-*", 2, 2, Item.class, "coreName");
        assertEquals(1, page.getItems().size());
        assertEquals(3, page.getTotalCount());
        page = http.queryBinderBean("name:alpha", 1, 10, Item.class, "coreName");
        assertEquals(2, page.getItems().size());
    }

    @Test
    public void cloudPagedBeanQueriesAndHighlighting() {
        Page<Item> page = cloud.queryPageBean(bean("id:q-*", 0, 10, "id,name"), 2, 1, Item.class, "coreName");
        assertEquals(3, page.getTotalCount());
        assertEquals("alpha gadget", page.getItems().get(0).getTitle());
        // The fragment "widg" searched in field name matches only q-1's "widget".
        page = cloud.queryBean("widg", 1, 10, Item.class, "name", "coreName");
        assertEquals("q-1", page.getItems().get(0).getId());
        assertEquals(1, page.getTotalCount());
        // q-3 has no "alpha", yet the total stays 3 under the id:q-* filter, so the keyword does
        // not exclude documents here. Page 2 of size 2 holds 1 item.
        page = cloud.queryBinderBean("alpha", "id:q-*", 2, 2, Item.class, "coreName");
        assertEquals(1, page.getItems().size());
        assertEquals(3, page.getTotalCount());
        // "apple" ranks q-3 first; "apple pie" still returns all 3 filtered documents.
        page = cloud.queryBinderBean("apple", "id:q-*", 1, 3, Item.class, "coreName");
        assertEquals("q-3", page.getItems().get(0).getId());
        assertEquals(3, cloud.queryBinderBean("apple pie", "id:q-*", 1, 3, Item.class, "coreName").getItems().size());
        // Highlight snippets are keyed by document id, then by field, and the matched term is
        // wrapped in a red font tag.
        page = cloud.queryBeanHighlighting("name:gadget", 1, 10, Item.class, "name", "coreName");
        assertEquals("[alpha <font color='red'>gadget</font>]", page.getHlFileds().get("q-2").get("name").toString());
    }

    @Test
    public void documentListsMatchAllForNullAndFollowTheBean() {
        // A null query counts the same documents as *:*.
        assertEquals(http.query("*:*", "coreName").getNumFound(), http.query(null, "coreName").getNumFound());
        assertEquals(cloud.query("*:*", "coreName").getNumFound(), cloud.query(null, "coreName").getNumFound());
        // A start of 2 over the id-sorted hits skips q-1 and q-2.
        assertEquals("q-3", http.queryAll(bean("id:q-*", 2, 10, "id"), "coreName").get(0).get("id"));
        assertEquals("q-3", cloud.queryAll(bean("id:q-*", 2, 10, "id"), "coreName").get(0).get("id"));
    }

    @Test
    public void termFrequenciesOfTheBeansField() {
        // The field list names the field whose terms are counted; query, start and rows play no
        // part in these checks.
        SolrQueryBean bean = bean(null, 0, 0, "freqTag");
        for (List<TermsResponse.Term> terms : new List[] {http.frequencyStatistics(bean, "coreName"),
                cloud.frequencyStatistics(bean, "coreName")}) {
            // Terms come most frequent first: x occurs in 2 documents and y in 1.
            assertEquals("x", terms.get(0).getTerm());
            assertEquals(2, terms.get(0).getFrequency());
            assertEquals(1, terms.get(1).getFrequency());
        }
    }

    @Test
    public void suggestionsForAPrefix() {
        SolrQueryBean bean = new SolrQueryBean();
        bean.setKeyWord("ap");
        List<String> codes = new ArrayList<>();
        // The HTTP handler returns maps holding each suggestion under "code"; the cloud one
        // returns plain strings.
        http.spellCheck(bean, "coreName").forEach(map -> codes.add(map.get("code")));
        assertTrue(codes.toString(), codes.contains("apple"));
        assertTrue(cloud.spellCheck(bean, "coreName").contains("apple"));
    }

    @Test
    public void examplesPrintResultsAndFacets() {
        for (Runnable example : new Runnable[] {http::queryCase, cloud::queryCase}) {
            String printed = out(example);
            // Two documents match, printed with their ids and with the inStock field.
            assertTrue(printed, printed.contains("query result nums: 2") && printed.contains("id=q-1")
                    && printed.contains("inStock"));
        }
        for (Runnable example : new Runnable[] {http::facetQueryCase, cloud::facetQueryCase}) {
            String printed = out(example);
            assertTrue(printed, printed.contains("Search facet [name] filed result") && printed.contains("corsair: 1"));
        }
    }

    @Test
    public void missingCoreGivesNullOrEmpty() {
        // A missing core yields null from query and frequencyStatistics, and an empty list from
        // spellCheck.
        assertNull(http.query(null, "noSuchCore"));
        assertTrue(http.spellCheck(bean(null, 0, 0, null), "noSuchCore").isEmpty());
        assertNull(cloud.query(null, "noSuchCore"));
        assertNull(cloud.frequencyStatistics(bean(null, 0, 0, "freqTag"), "noSuchCore"));
    }

    /**
     * Every bean sorts by "id asc", which makes the page contents above predictable.
     */
    private static SolrQueryBean bean(String query, int start, int rows, String fieldList) {
        SolrQueryBean bean = new SolrQueryBean();
        bean.setQuery(query);
        bean.setStart(start);
        bean.setRows(rows);
        bean.setSort("id asc");
        bean.setFieldList(fieldList);
        return bean;
    }

    private static SolrInputDocument doc(String id, String name, String manu, float price, int popularity, String tag) {
        SolrInputDocument doc = new SolrInputDocument();
        doc.addField("id", id);
        doc.addField("name", name);
        // The name is also written to contentText, which some of the keyword searches above may
        // rely on.
        doc.addField("contentText", name);
        doc.addField("manu", manu);
        doc.addField("price", price);
        doc.addField("popularity", popularity);
        doc.addField("inStock", true);
        doc.addField("freqTag", tag);
        return doc;
    }
}
