/*
 * Checks the HTTP and cloud service handlers. Each deletes documents by single id, by a batch of
 * ids and by query, and the tests confirm only the fifth of five items is left. They also cover
 * ping, optimize, binder access and rollback, the HTTP side rolling back an uncommitted add while
 * the cloud side returns null. The printing demos and the spell query are checked through captured
 * standard output.
 */
package com.talvavan.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvavan.solr.server.SolrServer;
import com.talvavan.solr.service.CloudSolrQueryHandler;
import com.talvavan.solr.service.CloudSolrServiceHandler;
import com.talvavan.solr.service.CloudSolrSyncIndexHandler;
import com.talvavan.solr.service.SolrQueryHandler;
import com.talvavan.solr.service.SolrServiceHandler;
import com.talvavan.solr.service.SolrSyncIndexHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.junit.Test;

public class ServiceTest extends SolrTestBase {

    @Test
    public void httpRemovesSingleBatchAndByQuery() {
        // Indexes rm-h1 to rm-h5; the three delete calls below remove the first four.
        bean(SolrSyncIndexHandler.class).addDocs(items("rm-h"), "coreName");
        SolrServiceHandler service = bean(SolrServiceHandler.class);
        service.removeSingle("rm-h1", "coreName");
        service.removeBatch(Arrays.asList("rm-h2", "rm-h3"), "coreName");
        service.removeByQuery("id:rm-h4", "coreName");
        SolrDocumentList left = bean(SolrQueryHandler.class).query("id:rm-h*", "coreName");
        assertEquals("rm-h5", left.get(0).get("id"));
        assertEquals(1, left.getNumFound());
    }

    @Test
    public void cloudRemovesSingleBatchAndByQuery() {
        bean(CloudSolrSyncIndexHandler.class).addDocs(items("rm-c"), "coreName");
        CloudSolrServiceHandler service = bean(CloudSolrServiceHandler.class);
        service.removeSingle("rm-c1", "coreName");
        service.removeBatch(Arrays.asList("rm-c2", "rm-c3"), "coreName");
        service.removeByQuery("id:rm-c4", "coreName");
        SolrDocumentList left = bean(CloudSolrQueryHandler.class).query("id:rm-c*", "coreName");
        assertEquals("rm-c5", left.get(0).get("id"));
        assertEquals(1, left.getNumFound());
    }

    @Test
    public void httpChoresAndRollbackOfUncommittedAdd() throws Exception {
        SolrServiceHandler service = bean(SolrServiceHandler.class);
        // Ping reports "OK" in its response, and optimize and rollback report status 0.
        assertEquals("OK", service.ping("coreName").getResponse().get("status"));
        assertEquals(0, service.optimize("coreName").getStatus());
        assertNotNull(service.getBinder("coreName"));
        // The raw client adds rb-h1 without committing, so the rollback below can discard it.
        HttpSolrClient client = bean(SolrServer.class).initHttpSolrServer("coreName");
        SolrInputDocument doc = new SolrInputDocument();
        doc.addField("id", "rb-h1");
        client.add(doc);
        assertEquals(0, service.rollback("coreName").getStatus());
        // Deletes an id that was never added; the uncommitted rb-h1 must still not be found
        // afterwards.
        service.removeSingle("rb-none", "coreName");
        assertEquals(0, bean(SolrQueryHandler.class).query("id:rb-h1", "coreName").getNumFound());
    }

    @Test
    public void cloudChoresAndRefusedRollback() {
        CloudSolrServiceHandler service = bean(CloudSolrServiceHandler.class);
        assertEquals("OK", service.ping("coreName").getResponse().get("status"));
        assertEquals(0, service.optimize("coreName").getStatus());
        assertNotNull(service.getBinder("coreName"));
        // The cloud handler's rollback returns null instead of a response.
        assertNull(service.rollback("coreName"));
    }

    @Test
    public void localDocumentDemosPrintFieldsAndBoundUsers() {
        // docMethod builds documents locally and prints their fields, including "[23, 22, 24]" and
        // "2.0".
        for (Runnable demo : new Runnable[] {bean(SolrServiceHandler.class)::docMethod,
                bean(CloudSolrServiceHandler.class)::docMethod}) {
            String printed = out(demo);
            assertTrue(printed, printed.contains("[23, 22, 24]") && printed.contains("2.0"));
        }
        // docAndBean4Binder prints User objects bound from documents, which rely on User.toString.
        for (Runnable demo : new Runnable[] {bean(SolrServiceHandler.class)::docAndBean4Binder,
                bean(CloudSolrServiceHandler.class)::docAndBean4Binder}) {
            String printed = out(demo);
            assertTrue(printed, printed.contains("username=JavaBean") && printed.contains("User{id=456"));
        }
    }

    @Test
    public void spellSendsTheFacetPrefixQuery() {
        // spell prints the request it sends, which must hold facet.prefix=sony and
        // facet.field=searchText.
        for (Runnable spell : new Runnable[] {bean(SolrServiceHandler.class)::spell,
                bean(CloudSolrServiceHandler.class)::spell}) {
            String printed = out(spell);
            assertTrue(printed, printed.contains("facet.prefix=sony") && printed.contains("facet.field=searchText"));
        }
    }

    /**
     * Makes five Items, prefix1 to prefix5, all with the same title and manu.
     */
    private static List<Object> items(String prefix) {
        List<Object> items = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            items.add(new Item(prefix + i, "removable", "acme"));
        }
        return items;
    }
}
