/*
 * Runs Solr queries against a SolrCloud collection chosen by core name, and turns the results into
 * Page objects, raw document lists, term lists or suggestion strings. Each query method builds its
 * parameters and then gets a CloudSolrClient from the injected SolrServer through generateClient.
 * It runs the request, converts the response, and calls destroyClient in a finally block, so the
 * client is released on success and on failure alike. Methods that return a value log any
 * exception and return null instead of throwing it, so callers must check for null. The paging
 * methods compute start as (pageNum - 1) * pageSize, which makes pageNum one-based.
 */
package com.talvavan.solr.service;

import com.talvavan.solr.basic.SolrQueryBean;
import com.talvavan.solr.page.Page;
import com.talvavan.solr.server.SolrServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.TermsResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CloudSolrQueryHandler {
	
	protected static final Logger LOGGER = LoggerFactory.getLogger(CloudSolrQueryHandler.class);
	
	@Autowired
	private SolrServer solrServer;
	
	/**
	 * Prints its argument to standard output; the two example methods at the end use it to dump
	 * results.
	 */
	public final void fail(Object object) {
		System.out.println(object);
	}
	
	/**
	 * 分页查询
	 * @param solrQueryBean
	 * @param pageNum
	 * @param pageSize
	 * @param clzz
	 * @return
	 */
	public <T> Page<T> queryPageBean(SolrQueryBean solrQueryBean, int pageNum, int pageSize, Class<T> clzz, String coreName){
		// Example: pageNum 3 and pageSize 10 give start 20 and rows 10, which is matches 21 to 30.
		// A pageNum of 0 would give a negative start.
		ModifiableSolrParams params = new ModifiableSolrParams();
		// q, sort and fl come from the bean; start and rows follow pageNum and pageSize.
		params.set("q", solrQueryBean.getQuery());
		params.set("start", (pageNum -1) * pageSize);
		params.set("rows", pageSize);
		params.set("sort", solrQueryBean.getSort());
		params.set("fl", solrQueryBean.getFieldList());
		try{
			//获取solr客户端
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			//查询
			QueryResponse response = cloudSolrClient.query(params);
			// numFound counts every match for the query, not just this page, so Page can work out
			// the page count from it.
			int total = Long.valueOf(response.getResults().getNumFound()).intValue();
			// getBeans maps each returned document onto clzz through SolrJ's field-annotation
			// binding.
			List<T> list = response.getBeans(clzz);
			return new Page<T>(pageNum,pageSize,total,list);
		} catch(Exception e){
			LOGGER.error("solrcloud异常--查询索引异常"+e.getMessage());
			return null;
		}finally {
			// Runs after the return value has been built and also when an exception was caught, so
			// each call releases the client it obtained.
			solrServer.destroyClient();
		}
	}
	
	/**
	 * 模糊查询
	 * @param keyword
	 * @param pageNum
	 * @param pageSize
	 * @param clzz
	 * @param hlField
	 * @return
	 */
	public <T> Page<T> queryBean(String keyword, int pageNum, int pageSize, Class<T> clzz, String hlField, String coreName){
		SolrQuery query = new SolrQuery();
		// Builds a prefix query on field hlField. Escaping keeps the keyword a single term, so the
		// trailing wildcard applies to all of it; for example, keyword "a b" becomes hlField:a\
		// b*.
		query.setQuery(hlField + ":" + (keyword == null ? null : ClientUtils.escapeQueryChars(keyword)) + "*");
		query.setStart((pageNum -1) * pageSize);
		query.setRows(pageSize);
		QueryResponse response = null;
		if (null != hlField && !"".equals(hlField)) {
			query.setHighlight(true); // 开启高亮组件
			query.addHighlightField(hlField);// 高亮字段
			query.setHighlightSimplePre("<font color='red'>");// 标记
			query.setHighlightSimplePost("</font>");
		}
		try {
			//获取solr客户端
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			response = cloudSolrClient.query(query);
			int total = Long.valueOf(response.getResults().getNumFound()).intValue();
			List<T> list = response.getBeans(clzz);
			return new Page<T>(pageNum, pageSize, total, list);
		} catch (SolrServerException e) {
			LOGGER.error("solrcloud异常--分页查询异常"+e.getMessage());
			return null;
		} catch (IOException e) {
			LOGGER.error("solrcloud异常--分页查询异常"+e.getMessage());
			return null;
		}finally {
			solrServer.destroyClient();
		}
	}
	
	/**
	 * 模糊查询（支持高亮）
	 * @param condition
	 * @param pageNum
	 * @param pageSize
	 * @param clzz
	 * @param hlField
	 * @return
	 */
	public <T> Page<T> queryBeanHighlighting(String condition, int pageNum, int pageSize, Class<T> clzz, String hlField, String coreName){
		SolrQuery query = new SolrQuery();
		// condition goes to Solr as raw query syntax without escaping, so callers must escape any
		// user input themselves.
		query.setQuery(condition);
		query.setStart((pageNum -1) * pageSize);
		query.setRows(pageSize);
		QueryResponse response = null;
		if (null != hlField && !"".equals(hlField)) {
			query.setHighlight(true); // 开启高亮组件
			query.addHighlightField(hlField);// 高亮字段
			query.setHighlightSimplePre("<font color='red'>");// 标记
			query.setHighlightSimplePost("</font>");
		}
		try {
			//获取solr客户端
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			response = cloudSolrClient.query(query);
			int total = Long.valueOf(response.getResults().getNumFound()).intValue();
			List<T> list = response.getBeans(clzz);
			Page<T> page = new Page<T>(pageNum, pageSize, total, list);
			// The highlighting map is keyed by document unique key and then by field name, with
			// lists of snippets that have matches wrapped in the red font tags set above. Page
			// carries it beside the beans so callers can swap in the highlighted text.
			page.setHlFileds(response.getHighlighting());
			return page;
		} catch (SolrServerException e) {
			LOGGER.error("solrcloud异常--分页查询异常"+e.getMessage());
			return null;
		} catch (IOException e) {
			LOGGER.error("solrcloud异常--分页查询异常"+e.getMessage());
			return null;
		}finally {
			solrServer.destroyClient();
		}
	}
	
	/**
	 * 对象查询(分页)
	 * @param keyword 排序字段
	 * @param condition 条件
	 * @param pageNum
	 * @param pageSize
	 * @param clzz
	 * @param coreName
	 * @return
	 */
	public <T> Page<T> queryBinderBean(String keyword, String condition, int pageNum, int pageSize, Class<T> clzz, String coreName){
		SolrQuery query = new SolrQuery();
		query.setQuery(condition);
		// A pageSize of 0 or less leaves start and rows unset, so Solr's default row count
		// applies, while Page still receives pageNum and pageSize as passed.
		if (pageSize > 0) {
			query.setStart((pageNum -1) * pageSize);
			query.setRows(pageSize);
		}
		if (null != keyword) {
			// Results are ordered by termfreq on contentText, highest first. The keyword is passed
			// as a parameter, so its spaces or brackets cannot break the sort. With a null keyword,
			// Solr's default relevance order applies.
			query.addSort("termfreq(contentText,$keyword)", SolrQuery.ORDER.desc);
			query.set("keyword", keyword);
		}
		QueryResponse response = null;
		try {
			//获取solr客户端
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			response = cloudSolrClient.query(query);
			//转换，分页
			SolrDocumentList solrResult = response.getResults();
			// Uses the client's own document binder to map documents onto clzz, rather than
			// response.getBeans.
			List<T> list = cloudSolrClient.getBinder().getBeans(clzz, solrResult);
			int total = Long.valueOf(response.getResults().getNumFound()).intValue();
			return new Page<T>(pageNum, pageSize, total, list);
		} catch (SolrServerException e) {
			LOGGER.error("solrcloud异常--分页查询异常"+e.getMessage());
			return null;
		} catch (IOException e) {
			LOGGER.error("solrcloud异常--分页查询异常"+e.getMessage());
			return null;
		}finally {
			solrServer.destroyClient();
		}
	}
	
	/**
	 * 根据query参数查询索引
	 * @param query q={!cache=false}name:*小* AND keyword:*论坛*.
	 * @return
	 */
	@SuppressWarnings("resource")
	public SolrDocumentList query(String query, String coreName){
		SolrDocumentList result = null;
		// A null query becomes match-all. The string is sent as q exactly as given, so local
		// params such as {!cache=false} can be part of it.
		if(query == null ){
			query = "*:*";
		}
		// No start or rows are set, so only Solr's default number of rows comes back. numFound on
		// the returned list still counts every match.
		SolrParams params = new SolrQuery(query);
		try {
			//获取solr客户端
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			//查询
			QueryResponse response = cloudSolrClient.query(params);
			result = response.getResults();
		} catch (Exception e) {
			LOGGER.error("solrcloud异常--根据query参数查询索引异常"+e.getMessage());
			return result;
		}finally {
			solrServer.destroyClient();
		}
		return result;
	}


	/**
	 * 根据条件查询所有索引
	 * @param solrQueryBean
	 * @return
	 */
	public SolrDocumentList queryAll(SolrQueryBean solrQueryBean, String coreName){
		SolrDocumentList result = null;
		ModifiableSolrParams params = new ModifiableSolrParams();
		params.set("q", solrQueryBean.getQuery());
		// Unlike queryPageBean, start and rows are taken straight from the bean instead of being
		// computed from a page number.
		params.set("start", solrQueryBean.getStart());
		params.set("rows", solrQueryBean.getRows());
		params.set("sort", solrQueryBean.getSort());
		params.set("fl", solrQueryBean.getFieldList());
		try {
			//获取solr客户端
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			//查询
			QueryResponse response = cloudSolrClient.query(params);
			result = response.getResults();
		} catch (Exception e) {
			LOGGER.error("solrcloud异常--查询索引异常"+e.getMessage());
			return result;
		}finally {
			solrServer.destroyClient();
		}
		return result;
	}
	
	/**
	 * 词频统计 
	 * @param solrQueryBean
	 * @param coreName(core名字)
	 * @return
	 */
	public List<TermsResponse.Term> frequencyStatistics(SolrQueryBean solrQueryBean, String coreName){
	// qt routes the request to the /terms handler. terms.fl names the fields to read, and
	// terms.sort=count orders terms by document frequency, highest first.
	SolrQuery params = new SolrQuery();
	params.set("q", "*:*");
	params.set("qt", "/terms");
	params.set("terms", "true");
	params.set("terms.fl", solrQueryBean.getFieldList());
	params.set("terms.sort", "count");
		try {
			//获取solr客户端
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			//查询
			QueryResponse response = cloudSolrClient.query(params);
			if(response == null){
				return null;
			}
			TermsResponse termsResponse = response.getTermsResponse();
			if(termsResponse == null){
				return null;
			}
			// termMap is keyed by field name. The loop returns the first entry's list, so when
			// several fields are requested only one is reported.
			Map<String, List<TermsResponse.Term>> termsMap = termsResponse.getTermMap();
			// 只返回第一个字段的词频
			for(Iterator<Map.Entry<String, List<TermsResponse.Term>>> iterator = termsMap.entrySet().iterator(); iterator.hasNext();){
				Map.Entry<String, List<TermsResponse.Term>> termsEntry = iterator.next();
				return termsEntry.getValue();
			}
		} catch (Exception e) {
			LOGGER.error("solrcloud异常--词频统计异常"+e.getMessage());
			return null;
		}finally {
			solrServer.destroyClient();
		}
		// Reached when the terms map has no entries, because the loop body never runs.
		return null;
	}
	
	/**
	 * 智能提示
	 * @param solrQueryBean
	 * @param coreName（core名字）
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public List<String> spellCheck(SolrQueryBean solrQueryBean, String coreName) {  
		List<String> suggestList = null;
		try {
			SolrQuery query = new SolrQuery();
			query.set("q", solrQueryBean.getKeyWord());
			query.set("qt", "/suggest");
			// distrib=false keeps the suggest request on the single replica the client picks
			// instead of fanning it out over the shards.
			query.setParam("distrib", false);
			
			//获取solr客户端
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			// request() returns the raw NamedList instead of a QueryResponse, so the suggester
			// output is read through the nested keys spellcheck, then suggestions, then the
			// keyword.
			NamedList<Object> solrResponse = cloudSolrClient.request(new QueryRequest(query));
			SimpleOrderedMap<Object> results = (SimpleOrderedMap<Object>) solrResponse.get("spellcheck");
			NamedList<Object> suggestions = (NamedList<Object>) results.get("suggestions");
			// Suggestions are keyed by the keyword with its asterisks removed, so "*foo*" is
			// looked up as "foo". If no entry exists, null is returned.
			NamedList<Object> keyword = (NamedList<Object>) suggestions.get(solrQueryBean.getKeyWord().replace("*", ""));
			if(null == keyword || "".equals(keyword)){
				return suggestList;
			}
			// The suggestion list is joined and split back into a List created by Arrays.asList,
			// so callers cannot add or remove entries.
			String suggestion = String.join(",", (List<String>) keyword.get("suggestion"));
			if(null != suggestion && !"".equals(suggestion)){
				suggestList = Arrays.asList(suggestion.split(","));
			}
		} catch (Exception e) {
			LOGGER.error("solrcloud异常--智能提示异常"+e.getMessage());
		}finally {
			solrServer.destroyClient();
		}
		return suggestList;
	}
	
	/**
	 * solr查询示例
	 */
	public void queryCase(){
		// Each setQuery replaces q, so only the last query, on price OR popularity, is actually
		// sent; the earlier lines only show query syntax.
		SolrQuery params = new SolrQuery("name:apple AND manu:inc");
		params.setQuery("name:apple OR manu:apache");
		params.setQuery("name:server manu:dell");
		params.setQuery("name:solr,apple");
		params.setQuery("name:solr,apple NOT manu:inc");
		// 数字区间查询
		params.setQuery("price:[50 TO 200]");
		params.setQuery("popularity:[5 TO 6]");
		params.setQuery("price:[50 TO 200] AND popularity:[5 TO 6]");
		params.setQuery("price:[50 TO 200] OR popularity:[5 TO 6]");

		// 排序 升序
		params.addSort("id", SolrQuery.ORDER.asc);

		// 是否启用高亮
		params.setHighlight(true);
		// 结果里那些字段需要做高亮处理
		params.addHighlightField("name");
		// 高亮关键字前缀标签
		params.setHighlightSimplePre("<font color='red'>");
		// 高亮关键字后缀标签
		params.setHighlightSimplePost("</font>");
		// 最大高亮的片段数(高亮的个数，这个指每一个结果里的高亮片段)
		params.setHighlightSnippets(1);
		// 设置显示关键字左右字符数
		params.setHighlightFragsize(1000);

		// Requests facet counts for name and inStock, keeping only values that match at least 1
		// document and at most 5 values per field.
		params.setFacet(true).setFacetMinCount(1).setFacetLimit(5).addFacetField("name").addFacetField("inStock");

		try {
			// The literal string "coreName" is passed as the collection name, not a variable.
			CloudSolrClient cloudSolrClient = solrServer.generateClient("coreName");
			QueryResponse rs = cloudSolrClient.query(params);
			SolrDocumentList list = rs.getResults();
			fail("query result nums: " + list.getNumFound());
			for (int i = 0; i < list.size(); i++) {
				fail(list.get(i));
			}

			List<FacetField> facets = rs.getFacetFields();
			for (FacetField facet : facets) {
				fail(facet);
				List<FacetField.Count> facetcounts = facet.getValues();
				for (FacetField.Count count : facetcounts) {
					System.out.println(count.getName() + ": " + count.getCount());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			solrServer.destroyClient();
		}
	}

	/**
	 * 分片、设置偏移量、统计
	 */
	public void facetQueryCase() {
		SolrQuery params = new SolrQuery("*:*");//solr语法
		params.addSort("id", SolrQuery.ORDER.asc);
		params.setStart(0);
		// At most 200 documents are returned. The facet settings below keep up to 5 values per
		// field, each with count 1 or more and starting with "cor", for manu and name.
		params.setRows(200);
		// 分片
		params.setFacet(true).setQuery("*:*")// solr sql
				.setFacetMinCount(1).setFacetLimit(5).setFacetPrefix("cor").addFacetField("manu").addFacetField("name");
		try {
			// 获取solr客户端
			CloudSolrClient cloudSolr = solrServer.generateClient("coreName");
			// 查询
			QueryResponse rsp = cloudSolr.query(params);
			// 获取结果集
			SolrDocumentList list = rsp.getResults();
			fail("Query result nums: " + list.getNumFound());
			for (int i = 0; i < list.size(); i++) {
				fail(list.get(i));
			}
			fail("All facet filed result: ");
			// 获取所有分片列表
			List<FacetField> facets = rsp.getFacetFields();
			for (FacetField facet : facets) {
				fail(facet);
				// 获取分片各个小组
				List<FacetField.Count> facetcounts = facet.getValues();
				for (FacetField.Count count : facetcounts) {
					fail(count.getName() + ": " + count.getCount());
				}
			}

			fail("Search facet [name] filed result: ");
			// 获取指定分片列表，这里的name一定要在fileds中定义
			FacetField facetField = rsp.getFacetField("name");
			List<FacetField.Count> facetFiledCount = facetField.getValues();
			for (FacetField.Count count : facetFiledCount) {
				fail(count.getName() + ": " + count.getCount());
			}
		} catch (Exception e) {
			LOGGER.error("solrcloud异常--分片查询、统计异常"+e.getMessage());
		}finally {
			solrServer.destroyClient();
		}
	}
	
}
