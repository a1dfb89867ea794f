/*
 * Checks the HTTP and cloud index handlers end to end. Each test creates then updates one Item,
 * adds single and listed Items through the annotation path and one through the SolrJ bean path,
 * then queries by id prefix. It also checks that a failing createIndex throws to the caller and
 * leaves the document count unchanged.
 */
package com.talvavan.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.talvavan.solr.service.CloudSolrQueryHandler;
import com.talvavan.solr.service.CloudSolrSyncIndexHandler;
import com.talvavan.solr.service.SolrQueryHandler;
import com.talvavan.solr.service.SolrSyncIndexHandler;

import java.util.Arrays;
import java.util.function.Function;

import org.apache.solr.common.SolrDocumentList;
import org.junit.Test;

public class SyncIndexTest extends SolrTestBase {

    @Test
    public void httpIndexesAnnotatedEntitiesAndBeans() throws Exception {
        SolrSyncIndexHandler index = bean(SolrSyncIndexHandler.class);
        SolrQueryHandler query = bean(SolrQueryHandler.class);
        // Creating and then updating the same id leaves one document holding "changed title".
        index.createIndex(new Item("si-h1", "first title", "acme"), "coreName");
        index.updateIndex(new Item("si-h1", "changed title", "acme"), "coreName");
        index.addDoc(new Item("si-h2", "doc", "acme"), "coreName");
        // The plain Object in the middle is not indexed, yet both Items around it are, as the
        // count of 5 shows.
        index.addDocs(Arrays.<Object>asList(new Item("si-h3", "doc", "acme"), new Object(), new Item("si-h4", "doc", "acme")), "coreName");
        // addBean goes through SolrJ @Field, so title lands in Solr field name as "bean".
        index.addBean(new Item("si-h5", "bean", "acme"), "coreName");
        assertIndexed("si-h", q -> query.query(q, "coreName"));
    }

    @Test
    public void cloudIndexesAnnotatedEntitiesAndBeans() throws Exception {
        CloudSolrSyncIndexHandler index = bean(CloudSolrSyncIndexHandler.class);
        CloudSolrQueryHandler query = bean(CloudSolrQueryHandler.class);
        index.createIndex(new Item("si-c1", "first title", "acme"), "coreName");
        index.updateIndex(new Item("si-c1", "changed title", "acme"), "coreName");
        index.addDoc(new Item("si-c2", "doc", "acme"), "coreName");
        index.addDocs(Arrays.<Object>asList(new Item("si-c3", "doc", "acme"), new Object(), new Item("si-c4", "doc", "acme")), "coreName");
        index.addBean(new Item("si-c5", "bean", "acme"), "coreName");
        assertIndexed("si-c", q -> query.query(q, "coreName"));
    }

    @Test
    public void failedCreateIndexReachesTheCaller() {
        SolrQueryHandler query = bean(SolrQueryHandler.class);
        SolrSyncIndexHandler index = bean(SolrSyncIndexHandler.class);
        // Counting before and after shows that neither failing call indexed anything.
        long before = query.query(null, "coreName").getNumFound();
        // An object without annotations and a missing core both make createIndex throw.
        assertThrows(Exception.class, () -> index.createIndex(new Object(), "coreName"));
        assertThrows(Exception.class, () -> index.createIndex(new Item("si-x", "lost", "acme"), "noSuchCore"));
        assertEquals(before, query.query(null, "coreName").getNumFound());
    }

    /**
     * Expects exactly one updated prefix1 document, five documents under the prefix in all, and
     * prefix5 stored by addBean.
     */
    private static void assertIndexed(String prefix, Function<String, SolrDocumentList> query) {
        SolrDocumentList updated = query.apply("id:" + prefix + "1");
        assertEquals(1, updated.getNumFound());
        assertEquals("changed title", updated.get(0).getFieldValue("name"));
        assertEquals("acme", updated.get(0).getFieldValue("manu"));
        assertEquals(5, query.apply("id:" + prefix + "*").getNumFound());
        assertEquals("bean", query.apply("id:" + prefix + "5").get(0).getFieldValue("name"));
    }
}
