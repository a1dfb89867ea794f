/*
 * Shows typical calls against a running Spring context. It indexes two Items through both the HTTP
 * and the cloud index handler, prints what each query handler finds for their ids, stores one
 * sensitive word, and prints which stored words a sentence contains.
 */
package com.talvavan.solr;

import com.talvavan.solr.po.SensitivewordPo;
import com.talvavan.solr.service.CloudSolrQueryHandler;
import com.talvavan.solr.service.CloudSolrSyncIndexHandler;
import com.talvavan.solr.service.SolrQueryHandler;
import com.talvavan.solr.service.SolrSensitivewordsHandler;
import com.talvavan.solr.service.SolrSyncIndexHandler;

import java.util.Arrays;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/** What a caller does, run while the stubs are up (see README). */
public class Example {

    public static void main(String[] args) throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
        try {
            List<Object> items = Arrays.<Object>asList(new Item("example-1", "first example", "acme"),
                    new Item("example-2", "second example", "acme"));
            // The same two Items go through both clients, so each query below should find them.
            context.getBean(SolrSyncIndexHandler.class).addDocs(items, "coreName");
            context.getBean(CloudSolrSyncIndexHandler.class).addDocs(items, "coreName");
            System.out.println("HTTP:  " + context.getBean(SolrQueryHandler.class).query("id:example-*", "coreName"));
            System.out.println("Cloud: " + context.getBean(CloudSolrQueryHandler.class).query("id:example-*", "coreName"));

            SensitivewordPo word = new SensitivewordPo();
            word.setId("example-word");
            word.setSensitivewords("gamble");
            // The word goes to the core named "sensitiveWordsCore", while the check below passes
            // "coreName".
            context.getBean(SolrSyncIndexHandler.class).addBean(word, "sensitiveWordsCore");
            String sentence = "Come and gamble with us";
            // The HTTP handler returns a Page whose items are SensitivewordPo, hence the cast.
            for (Object found : context.getBean(SolrSensitivewordsHandler.class)
                    .checkSensitiveWords(sentence, "coreName").getItems()) {
                System.out.println("Sensitive word in '" + sentence + "': " + ((SensitivewordPo) found).getSensitivewords());
            }
        } finally {
            // Closing in finally releases the context even when a Solr call throws.
            context.close();
        }
    }
}
