/*
 * Checks a sentence for sensitive words in two Solr steps. getAnalysis runs the sentence through
 * the given core's /analysis/field handler with the text_ik field type and collects the
 * query-phase tokens. checkSensitiveWords then ORs those tokens into phrase queries on the
 * sensitivewords field of the sensitiveWordsCore core. Both steps use the shared solrServer with
 * the same init, request and destroyServer sequence, so one check runs that sequence twice in a
 * row.
 */
package com.talvavan.solr.service;

import com.talvavan.solr.page.Page;
import com.talvavan.solr.po.SensitivewordPo;
import com.talvavan.solr.server.SolrServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.FieldAnalysisRequest;
import org.apache.solr.client.solrj.response.AnalysisResponseBase;
import org.apache.solr.client.solrj.response.FieldAnalysisResponse;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SolrSensitivewordsHandler {

    protected final static Logger LOGGER = LoggerFactory.getLogger(SolrSensitivewordsHandler.class);

    @Autowired
    private SolrServer solrServer;

    /**
     * 分词结果返回
     */
    public List<String> getAnalysis(String sentence, String coreName) {
        FieldAnalysisRequest request = new FieldAnalysisRequest("/analysis/field");
        request.addFieldType("text_ik");
        // Only the query side is analysed: the field value is empty and the sentence goes in as
        // the query, which is why getQueryPhases is read below.
        request.setFieldValue("");
        request.setQuery(sentence);
        FieldAnalysisResponse response = null;
        List<String> results = new ArrayList<String>();
        try {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            response = request.process(httpSolrClient);
            // getFieldTypeAnalysis must name the type added above. If that entry is missing, the
            // chained call throws and the catch turns the result into null.
            for (Iterator<AnalysisResponseBase.AnalysisPhase> it = response.getFieldTypeAnalysis("text_ik")
                    .getQueryPhases().iterator(); it.hasNext(); ) {
                AnalysisResponseBase.AnalysisPhase phase = it.next();
                List<AnalysisResponseBase.TokenInfo> list = phase.getTokens();// 此处有多个phase执行，所以执行多次
                // 输出结果
                for (AnalysisResponseBase.TokenInfo info : list) {
                    // Tokens from every phase are appended in order, so the same word can appear
                    // several times.
                    results.add(info.getText());
                }
            }
        } catch (Exception e) {
            LOGGER.error("solr异常--分词异常" + e.getMessage());
            // null, not the tokens so far, so a failed analysis is not taken for a clean sentence.
            return null;
        } finally {
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
        // 返回结果
        return results;
    }

    @SuppressWarnings("unchecked")
    public <T> Page<T> checkSensitiveWords(String sentence, String coreName) {
        // 查询
        List<String> analysisWords = getAnalysis(sentence, coreName);
        // A null from getAnalysis makes the loop below throw, which the catch logs and turns into
        // a null Page.
        try {
            String sensitiveWordsCore = "sensitiveWordsCore";
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(sensitiveWordsCore);
            String sql = "";
            for (String word : analysisWords) {
                // The first word starts the query without OR. For tokens a and b, q becomes
                // sensitivewords:"a" OR sensitivewords:"b".
                if ("".equals(sql)) {
                    sql = "sensitivewords:\"" + word + "\"";
                    continue;
                }
                sql += " OR sensitivewords:\"" + word + "\"";
            }
            ModifiableSolrParams params = new ModifiableSolrParams();
            params.set("q", sql);
            params.set("start", 0);
            // At most 5000 matching entries are returned, while totalRow still counts every match.
            params.set("rows", 5000);
            QueryResponse response = httpSolrClient.query(params);
            int totalRow = Long.valueOf(response.getResults().getNumFound()).intValue();
            List<SensitivewordPo> items = response.getBeans(SensitivewordPo.class);
            // Items are SensitivewordPo whatever T the caller picks. The cast is unchecked, so a
            // mismatched T fails only when an element is used.
            return new Page<T>(0, 10, totalRow, (List<T>) items);
        } catch (Exception e) {
            LOGGER.error("solr异常--敏感词检索异常" + e.getMessage());
        } finally {
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
        return null;
    }
}
