/*
 * Splits a sentence into tokens using the analysis chain configured for field sensitiveSpellValue,
 * through Solr's field analysis handler, and then looks each token up as an exact phrase in the
 * sensitive-words core. checkSensitiveWords calls getAnalysis first, and each method gets and
 * releases its own client through generateClient and destroyClient. Failures are logged and return
 * null.
 */
package com.talvavan.solr.service;

import com.talvavan.solr.basic.SolrConfig;
import com.talvavan.solr.po.SensitivewordPo;
import com.talvavan.solr.server.SolrServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.FieldAnalysisRequest;
import org.apache.solr.client.solrj.response.AnalysisResponseBase;
import org.apache.solr.client.solrj.response.FieldAnalysisResponse;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CloudSolrSensitivewordsHandler {
	
	protected static final Logger LOGGER = LoggerFactory.getLogger(CloudSolrSensitivewordsHandler.class);
	
	@Autowired
	private SolrServer solrServer;
	@Autowired
	private SolrConfig solrConfig;
	
	/**
	 * 分词 zh
	 * @param sentence
	 * @param coreName
	 * @return
	 */
	public List<String> getAnalysis(String sentence, String coreName) {
		FieldAnalysisRequest request = new FieldAnalysisRequest("/analysis/field");
		request.addFieldName("sensitiveSpellValue");
		request.setFieldValue("");// no values either - so by setting the qry
									// non-null we can be sure only items
									// matching the qry are returned
		request.setQuery(sentence);
		FieldAnalysisResponse response = null;
		List<String> list = new ArrayList<String>();
		try {
			// 获取solr客户端
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			response = request.process(cloudSolrClient);
			// Collects tokens from every query-time phase, that is, each tokenizer and filter
			// stage, so one word can appear in the list once per stage.
			Iterator<AnalysisResponseBase.AnalysisPhase> it = response.getFieldNameAnalysis("sensitiveSpellValue").getQueryPhases().iterator();
			while (it.hasNext()) {
				AnalysisResponseBase.AnalysisPhase phase = it.next();
				List<AnalysisResponseBase.TokenInfo> tokens = phase.getTokens();
				for (AnalysisResponseBase.TokenInfo info : tokens) {
					list.add(info.getText());
				}
			}
		} catch (Exception e) {
			LOGGER.error("solrcloud异常--分词异常"+e.getMessage());
			// On failure null is returned, not the tokens collected so far, so checkSensitiveWords
			// fails too instead of missing sensitive words.
			return null;
		}finally {
			if(null != solrServer){
				solrServer.destroyClient();
			}
		}
		return list;
	}

	/**
	 * 敏感词检测
	 * @param sentence
	 * @param coreName
	 * @return
	 */
	public List<SensitivewordPo> checkSensitiveWords(String sentence, String coreName){
		List<String> words = this.getAnalysis(sentence, coreName);
		try {
			// 获取solr客户端
			CloudSolrClient cloudSolrClient = solrServer.generateClient(solrConfig.getSensitiveWordsCore());
			String sql = "";
			// Each token is escaped, quoted and OR-joined; for example, tokens a and b give
			// sensitivewords:"a" OR sensitivewords:"b". An empty token list leaves q empty.
			for(String term : words){
				String word = ClientUtils.escapeQueryChars(term);
				if("".equals(sql)){
					sql = "sensitivewords:\""+word+"\"";
				}else{
					sql = sql + " OR " + "sensitivewords:\""+word+"\"";
				}
			}
			ModifiableSolrParams params = new ModifiableSolrParams();
			params.set("q", sql);
			params.set("start", 0);
			// At most 5000 matching sensitive-word entries are returned and mapped to
			// SensitivewordPo.
			params.set("rows", 5000);
			// 查询
			QueryResponse response = cloudSolrClient.query(params);
			// 转换查询结果
			return response.getBeans(SensitivewordPo.class);
		} catch (Exception e) {
			LOGGER.error("solrcloud异常--敏感词检索"+e.getMessage());
			return null;
		}finally {
			if(null != solrServer){
				solrServer.destroyClient();
			}
		}
	}
	
}
