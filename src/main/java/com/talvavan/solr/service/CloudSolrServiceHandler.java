/*
 * Wraps SolrJ cloud-client calls that delete, optimize, ping, roll back and look up terms on a
 * named core. It also has two demo methods that print SolrInputDocument, SolrDocument and
 * DocumentObjectBinder behaviour to stdout. Each remote method asks the shared SolrServer for a
 * client with generateClient, makes one or two calls on it, and calls destroyClient in a finally
 * block, so that call runs after both success and failure. Failures are logged through LOGGER and
 * swallowed: void methods return normally and value-returning ones give null, so callers cannot
 * tell a failed call from an empty result.
 */
package com.talvavan.solr.service;

import com.talvavan.solr.po.User;
import com.talvavan.solr.server.SolrServer;

import java.io.IOException;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.beans.DocumentObjectBinder;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SolrPingResponse;
import org.apache.solr.client.solrj.response.TermsResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CloudSolrServiceHandler {

	protected static final Logger LOGGER = LoggerFactory.getLogger(CloudSolrServiceHandler.class);
	

	@Autowired
	private SolrServer solrServer;
	
	/**
	 * Prints its argument with System.out.println; the demo methods use it to show intermediate
	 * values, not to signal errors.
	 */
	public final void fail(Object o) {
		System.out.println(o);
	}
	
	/**
	 * 根据索引Id删除单个索引
	 * @param index
	 */
	public void removeSingle(String index,String coreName) {
		// Deletes by unique key and then commits so the removal becomes visible to searches;
		// without the commit the delete stays pending. A failure in either call is only logged,
		// and the method still returns normally.
		try {
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			cloudSolrClient.deleteById(index);
			cloudSolrClient.commit();//确定删除
		} catch (SolrServerException e) {
			LOGGER.error("solrCloud异常--删除单个索引Document异常"+e.getMessage());
		} catch (IOException e) {
			LOGGER.error("solrCloud异常--删除单个索引Document异常"+e.getMessage());
		}finally{
			// This pairs the generateClient call above with destroyClient whether the delete
			// succeeded or threw; every remote method below repeats the same pairing.
			if(null != solrServer){
				solrServer.destroyClient();
			}
		}
	}
	
	/**
	 * 根据索引Id批量删除多个索引
	 * @param indexs
	 */
	public void removeBatch(List<String> indexs,String coreName) {
		try {
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			cloudSolrClient.deleteById(indexs);
			// commit(true, true) asks Solr to wait for the flush and for a new searcher before
			// returning, so the deletes are searchable once this method returns.
			cloudSolrClient.commit(true, true);
		} catch (SolrServerException e) {
			LOGGER.error("solrCloud异常--批量删除索引Documents异常"+e.getMessage());
		} catch (IOException e) {
			LOGGER.error("solrCloud异常--批量删除索引Documents异常"+e.getMessage());
		}finally{
			if(null != solrServer){
				solrServer.destroyClient();
			}
		}
	}
	
	/**
	 * 根据查询条件删除多个索引
	 * 条件理论上支持大部分查询条件。
	 * 注意在实际中，如果需要维护大量数据，可以考虑使用通配符
	 * 如通配所有可删除的文档但会有风险。需要加强条件的准确性，以免误删库
	 * @param queryCondition 查询条件
	 */
	public void removeByQuery(String queryCondition,String coreName) {
		try {
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			// The query string goes to Solr unchanged, so a broad condition such as *:* removes
			// every document in the core.
			cloudSolrClient.deleteByQuery(queryCondition);
			cloudSolrClient.commit(true, true);
		} catch (SolrServerException e) {
			LOGGER.error("solrCloud异常--根据条件删除索引Documents异常"+e.getMessage());
		} catch (IOException e) {
			LOGGER.error("solrCloud异常--根据条件删除索引Documents异常"+e.getMessage());
		}finally{
			if(null != solrServer){
				solrServer.destroyClient();
			}
		}
	}
	
	/**
	 * Document, 索引文档 ， 和Bean对象一一映射
	 * addField :根据给定名称向doc 中添加字段
	 * addFieldValues : 根据字段名称和相应的字段数据，添加字段
	 * 
	 * containsKey(Object key) : key 指定的键包含在此doc中
	 * containsValue(Object value) : value 指定键包含在此doc中
	 * 
	 * entrySet() : 获取此 doc 中的 Map.Entry 的 Set 视图
	 * 
	 * get(Object key):  Key指定的键返回某个值
	 * getField(String name)  给定名称返回字段
	 * getFieldNames() : 返回字段名称的集合
	 * getFieldValue(String name)  给定字段名称返回字段值
	 * getFieldValues(String name)  给定字段名称返回该字段的所有值
	 * getFieldValueMap: 返回包含所有字段key/value的map
	 * getFieldNames ： 获取所有字段名称
	 * setDocumentBoost(float boost) : 设置文档boost的系数，默认是1f,乘以各字段的boost系数
	 * setField(String name,Object value)
	 * values : 获取此doc中Value的集合
	 * remove : 删除一个字段
	 * 
	 * 说明：一个doc能否 存入 solr ，和solr 本身对字段指定的配置参数有关系，如指定必填字段必须有某个字段，那么如果doc对应的这个参数字段没有值，就不能存入到Solr
	 * 
	 * 
	 * getBinder --获取DocumentObjectBinder 
	 */
	public void docMethod(){
		// Everything here stays local; no document is sent to Solr.
		SolrInputDocument doc=new SolrInputDocument();
		doc.addField("id", System.currentTimeMillis());//添加字段,get(field) 方法取出的是list ,如果使用下面的，取出的是字段单个值
		doc.addField("name", "SolrInputDocument");
		// The third argument is a per-field boost; the three addField calls on "age" accumulate,
		// so the field ends up holding 23, 22 and 24 in that order rather than only the last
		// value.
		doc.addField("age", 23, 1);
		doc.addField("age", 22,2);
		doc.addField("age", 24,0);
		
		fail(doc.entrySet());//此doc中含有key/value键对的set集合
		fail(doc.get("age"));//age下取出的为list集合，多值的
		
		//boost 系数，默认情况下，每个字段的boost系数是1f,最终的boost就是 doc.boost * field.boost
		doc.setDocumentBoost(2f);
		fail(doc.getDocumentBoost());
		
		fail(doc.getField("name"));
		fail(doc.getFieldNames());
		fail(doc.getFieldValues("age"));//拿到某个key的所有值
		fail(doc.getFieldValues("id"));//list集合
		fail(doc.values());//获取此doc中Value的集合
	}
	
	public void docAndBean4Binder(){
		//DocumentObjectBinder 是solrj自带，用来完成Document和Bean对象之间的转化
		//Document : 存储对象
		SolrDocument doc=new SolrDocument();
		doc.addField("id", 456);
		doc.addField("name", "SolrInputDocument");
		doc.addField("likes",new String[]{"music","book","sport"});//一个字段可以有多个值
		// addField appends to any existing value, while put and setField replace it; with names
		// not used before, all three simply create the field.
		doc.put("address", "guangzhou");
		doc.setField("sex", "man");
		doc.setField("remark", "china people");
		
		//Bean是对象数据形态，要对两者进行转换，可以用DocumentObjectBinder
		DocumentObjectBinder binder=new DocumentObjectBinder();
		User user=new User();
		user.setId(222);
		user.setUsername("JavaBean");
		user.setNickname("sport");
		
		fail(doc);
		fail(binder.toSolrInputDocument(user));
		// DocumentObjectBinder matches document fields to bean members through SolrJ @Field
		// annotations on User, so only annotated members are filled.
		fail(binder.getBean(User.class, doc));//使用binder对象，用来还原Document为JavaBean
		
		SolrDocumentList docs=new SolrDocumentList();
		docs.add(doc);//将Document 对象加入SolrDocumentList
		docs.add(doc);
		// The same document was added to the list twice, so getBeans returns two User objects
		// built from identical data.
		fail(binder.getBeans(User.class, docs));
	}
	
	
	/**
	 * 根据查询字段，取某个值的count数目，按降序排列
	 * @param term
	 * @param rows
	 * @return
	 */
	private List<TermsResponse.Term> query(String term,int rows) {
		    List<TermsResponse.Term> items = null;
	        SolrQuery query = new SolrQuery();  
	        // Uses the terms component on the "spell" field: with the lower bound and the prefix
	        // both set to term, Solr lists indexed terms starting with term, each with its
	        // document count. For example, rows 5 returns at most five terms.
	        query.addTermsField("spell");  
	        query.setTerms(true);    
	        //查上面这个字段名下，有多少个不同的词，词下面有多少个文档 
	        //表示提示的个数
	        query.setTermsLimit(rows);  
	        //从查询的哪个值开始
	        query.setTermsLower(term);  
	        //前缀
	        query.setTermsPrefix(term);
	        //词下面的文档数 ，按降序排列  
	        query.setRequestHandler("/terms");
	        QueryResponse qr;
	        try {
	        	// The core passed here is the literal string "coreName", not a parameter of this
	        	// method.
	        	CloudSolrClient cloudSolrClient = solrServer.generateClient("coreName");
	            qr = cloudSolrClient.query(query);  
	            TermsResponse resp = qr.getTermsResponse();  
	            items = resp.getTerms("spell");   
	        } catch (Exception e) {
	        	LOGGER.error("solrCloud异常--自动补全异常"+e.getMessage());
	        } finally {
				if (null != solrServer) {
					solrServer.destroyClient();
				}
			}
			// Null means the request or the parsing of the terms response threw, which differs
			// from an empty list of terms.
			return items;
	}
	/**
	 * 用于检查是不是单词拼写的正确性
	 */
	public void spell() {
    	SolrQuery query=new SolrQuery();
    	try {
    		// Facets on searchText with prefix "sony" over all documents; setRows(0) keeps
    		// matching documents out of the response, so only facet counts come back.
    		query.setFacet(true);
    		query.setRows(0);
    		query.setQuery("*:*");
            query.setFacetPrefix("sony");
    		query.addFacetField("searchText");
    		System.out.println(query.toString());
    		CloudSolrClient cloudSolrClient = solrServer.generateClient("coreName");
            // The request is sent as POST, and the returned response is not kept.
            cloudSolrClient.query(query,SolrRequest.METHOD.POST);
		} catch (Exception e) {
		    LOGGER.error("solrCloud异常--拼写检查异常"+e.getMessage());
		} finally {
			if (null != solrServer) {
				solrServer.destroyClient();
			}
		}
	}
	/**
	 * 获取SolrJ中的DocumentObjectBinder对象,用于将从solr索引库里查询到的数据转换为bean
	 * @return
	 */
	public DocumentObjectBinder getBinder(String coreName) {
		try {
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			// The binder is obtained before the finally block runs destroyClient; if
			// generateClient throws, the method falls through to return null.
			return cloudSolrClient.getBinder();
		} catch (Exception e) {
			LOGGER.error("solrCloud异常--获取DocumentObjectBinder对象异常"+e.getMessage());
		} finally {
			if (null != solrServer) {
				solrServer.destroyClient();
			}
		}
		return null;
	}
	/**
	 * 在Lucene里，一个Segment就是一个index;Segments就是一组index;
	 * 但在solr ，每次commit的时候，都会自动生成一个Segment，如果commit过于频繁的话，
	 * 会导致多个小的Segment,这样就会搜索大量的index,导致搜索变慢，所以需要对index进行合并。
	 * 对已经添加的索引片段进行合并--segment,优化搜索时的性能
	 */
	public UpdateResponse optimize(String coreName){
		try {
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			return cloudSolrClient.optimize();
		} catch (Exception e) {
			LOGGER.error("solrCloud异常--合并索引文件异常"+e.getMessage());
		} finally {
			if (null != solrServer) {
				solrServer.destroyClient();
			}
		}
		return null;
	}
	/**
	 * 对server进行ping操作，来确定是否能连上client
	 * @return
	 */
	public SolrPingResponse ping(String coreName){
		try {
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			return cloudSolrClient.ping();
		} catch (Exception e) {
			LOGGER.error("solrCloud异常--ping服务器是否连接成功异常"+e.getMessage());
		} finally {
			if (null != solrServer) {
				solrServer.destroyClient();
			}
		}
		return null;
	}
	/**
	 * 回滚未提交索引变更
	 * @return UpdateResponse
	 */
	public UpdateResponse rollback(String coreName){
		try {
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			// Rollback discards only changes not yet committed; the delete methods above commit
			// immediately, so their changes cannot be undone here.
			return cloudSolrClient.rollback();
		} catch (Exception e) {
			LOGGER.error("solrCloud异常--回滚操作异常"+e.getMessage());
		} finally {
			if (null != solrServer) {
				solrServer.destroyClient();
			}
		}
		return null;
	}
}
