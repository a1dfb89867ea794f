/*
 * Checks the sensitive-word handlers for HTTP and cloud. Each one tokenizes text, then a word is
 * stored through the matching index handler and sentences are checked against it. The HTTP handler
 * returns a Page and the cloud one a List; both return null for a missing core.
 */
package com.talvavan.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvavan.solr.page.Page;
import com.talvavan.solr.po.SensitivewordPo;
import com.talvavan.solr.service.CloudSolrSensitivewordsHandler;
import com.talvavan.solr.service.CloudSolrSyncIndexHandler;
import com.talvavan.solr.service.SolrSensitivewordsHandler;
import com.talvavan.solr.service.SolrSyncIndexHandler;

import java.util.List;

import org.junit.Test;

public class SensitiveWordsTest extends SolrTestBase {

    @Test
    public void httpTokenizesAndFindsSensitiveWords() {
        SolrSensitivewordsHandler handler = bean(SolrSensitivewordsHandler.class);
        // The analysis lists the raw tokens and then their lowercased forms.
        assertEquals("[Gamble, Now, gamble, now]", handler.getAnalysis("Gamble Now", "coreName").toString());
        // The word goes into "sensitiveWordsCore", while the check passes "coreName".
        bean(SolrSyncIndexHandler.class).addBean(word("sw-h1", "gamble"), "sensitiveWordsCore");
        // "Gamble" in the sentence matches the stored lowercase "gamble".
        Page<SensitivewordPo> page = handler.checkSensitiveWords("you may Gamble here", "coreName");
        assertEquals("gamble", page.getItems().get(0).getSensitivewords());
        // A sentence with no stored word gives a page with total 0, not null.
        assertEquals(0, handler.checkSensitiveWords("a clean sentence", "coreName").getTotalCount());
        assertNull(handler.checkSensitiveWords("Gamble", "noSuchCore"));
    }

    @Test
    public void cloudTokenizesAndFindsSensitiveWords() {
        CloudSolrSensitivewordsHandler handler = bean(CloudSolrSensitivewordsHandler.class);
        assertEquals("[Gamble, Now, gamble, now]", handler.getAnalysis("Gamble Now", "coreName").toString());
        bean(CloudSolrSyncIndexHandler.class).addBean(word("sw-c1", "gamble"), "sensitiveWordsCore");
        // The cloud handler returns the matched words as a plain List instead of a Page.
        List<SensitivewordPo> found = handler.checkSensitiveWords("you may Gamble here", "coreName");
        assertEquals("gamble", found.get(0).getSensitivewords());
        assertTrue(handler.checkSensitiveWords("a clean sentence", "coreName").isEmpty());
        assertNull(handler.checkSensitiveWords("Gamble", "noSuchCore"));
    }

    private static SensitivewordPo word(String id, String text) {
        SensitivewordPo word = new SensitivewordPo();
        word.setId(id);
        word.setSensitivewords(text);
        return word;
    }
}
