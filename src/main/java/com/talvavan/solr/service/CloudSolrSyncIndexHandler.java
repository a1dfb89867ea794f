/*
 * Turns Java objects into Solr documents and adds them to a named core through the shared
 * SolrServer client. generateDocument reads a map from AnnotationUtil, using each key as a
 * property name read by BeanReflectionUtil and each value as the Solr field name. That method is
 * shared by addDoc, addDocs and syncIndex, while addBean hands the object to SolrJ's own bean
 * binding. createIndex and updateIndex both delegate to syncIndex, which rethrows failures,
 * whereas addDoc, addDocs and addBean only log them.
 */
package com.talvavan.solr.service;

import com.talvavan.solr.reflect.BeanReflectionUtil;
import com.talvavan.solr.server.SolrServer;
import com.talvavan.solr.utils.AnnotationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CloudSolrSyncIndexHandler {

	protected static final Logger LOGGER = LoggerFactory.getLogger(CloudSolrSyncIndexHandler.class);
	

	@Autowired
	private SolrServer solrServer;

	/**
	 * 创建索引
	 * 
	 * @param object
	 * @param coreName
	 * @throws Exception
	 */
	public void createIndex(Object object,String coreName) throws Exception {
		// syncIndex logs and rethrows a failure; it is logged here again and reaches the caller.
		try {
			this.syncIndex(object,coreName);
			System.out.println();
		} catch (Exception e) {
			LOGGER.error("solrCloud异常--创建索引异常" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 更新索引
	 * 
	 * @param object
	 * @param coreName
	 * @throws Exception
	 */
	public void updateIndex(Object object,String coreName) throws Exception {
		// Identical to createIndex: syncIndex adds the document, and Solr replaces any stored
		// document with the same unique key, so no separate update path exists.
		try {
			this.syncIndex(object,coreName);
		} catch (Exception e) {
			LOGGER.error("solrCloud异常--更新索引异常" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 添加索引Document
	 * （如果存在相同的id，则会覆盖。也可以理解为根据id更新一组变量
	 * 该方法的使用要求要有索引主键id，不然每次都重新插入，会带来问题）
	 * 如果想避免这样的情况，可以在add之前先根据某个字段查询出来，
	 * 如果有值则删除再加入
	 * @param object
	 */
	public void addDoc(Object object,String coreName) {
		// Built before generateClient is called; generateDocument logs its own failures and
		// returns null instead of throwing.
		SolrInputDocument document = generateDocument(object);
		try {
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			cloudSolrClient.add(document);
			cloudSolrClient.commit();
		} catch (SolrServerException e) {
			LOGGER.error("solrCloud异常--利用SolrJ完成Index Document的添加操作异常"+e.getMessage());
		} catch (IOException e) {
			LOGGER.error("solrCloud异常--利用SolrJ完成Index Document的添加操作异常"+e.getMessage());
		}finally{
			if(null != solrServer){
				solrServer.destroyClient();
			}
		}
	}
	
	/**
	 * 利用SolrJ添加多个Document，即添加文档集合
	 * @param list
	 */
	public void addDocs(List<Object> list,String coreName) {
		Collection<SolrInputDocument> docs = new ArrayList<>();
		for(Object object:list){
			// An element generateDocument cannot map (it logs and returns null) is left out, so the
			// others are still added.
			SolrInputDocument doc = generateDocument(object);
			if(null != doc){
				docs.add(doc);
			}
		}
		try{
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			UpdateResponse response=cloudSolrClient.add(docs);
			// The commit response is printed first, then the add response, both through fail to
			// stdout.
			fail(cloudSolrClient.commit());
			fail(response);
		}  catch (SolrServerException e) {
			LOGGER.error("solrCloud异常--利用SolrJ添加多个Document，即添加文档集合异常"+e.getMessage());
		} catch (IOException e) {
			LOGGER.error("solrCloud异常--利用SolrJ添加多个Document，即添加文档集合异常"+e.getMessage());
		}finally{
			if(null != solrServer){
				solrServer.destroyClient();
			}
		}
	}
	/**
	 * 添加bean到索引库
	 * @param object
	 */
	public void addBean(Object object,String coreName){
		try {
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			// addBean relies on SolrJ's binder and the object's @Field annotations rather than on
			// the AnnotationUtil map that generateDocument uses.
			UpdateResponse response=cloudSolrClient.addBean(object);
			fail(cloudSolrClient.commit());
			fail(response);
		}  catch (SolrServerException e) {
			LOGGER.error("solrCloud异常--添加bean到索引库异常"+e.getMessage());
		} catch (IOException e) {
			LOGGER.error("solrCloud异常--添加bean到索引库异常"+e.getMessage());
		}finally{
			if(null != solrServer){
				solrServer.destroyClient();
			}
		}
	}
	/**
	 * 同步索引
	 * 
	 * @param object
	 */
	@SuppressWarnings("unchecked")
	private void syncIndex(Object object,String coreName) throws Exception {
		try {
			CloudSolrClient cloudSolrClient = solrServer.generateClient(coreName);
			SolrInputDocument document = generateDocument(object);
			cloudSolrClient.add(document);
			cloudSolrClient.commit();
		} catch (Exception e) {
			LOGGER.error("solrCloud异常--同步索引syncIndex方法异常" + e.getMessage());
			// Rethrowing after logging lets createIndex and updateIndex log and propagate the same
			// exception; the finally block still calls destroyClient before it leaves this method.
			throw e;
		}finally{
			if(null != solrServer){
				solrServer.destroyClient();
			}
		}
	}

	/**
	 * 生成document
	 * 
	 * @param object
	 */
	private SolrInputDocument generateDocument(Object object) {
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> titleMap = AnnotationUtil.getAnnotationTitleMap(object.getClass());
			// An object whose class yields no map entries is rejected; the thrown exception is
			// caught below, so callers only ever see a null return.
			if (null == titleMap || titleMap.size() == 0)
				throw new Exception("Title can not be empty,Does not contain ExcelAnnotation!");
			Set<String> key = titleMap.keySet();
			SolrInputDocument document = new SolrInputDocument();
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String title = it.next();
				// Each key is a property name read reflectively, and its mapped value is the Solr
				// field name; for example, a map entry username → name puts the object's username
				// value into field name.
				document.addField((String) titleMap.get(title), BeanReflectionUtil.getPrivatePropertyValue(object, title));
			}
			return document;
		} catch (Exception e) {
			LOGGER.error("solrCloud异常--生成索引文件 异常" + e.getMessage());
		}
		return null;
	}
	/**
	 * Prints to stdout; addDocs and addBean use it to show Solr responses.
	 */
	public final void fail(Object object) {
		System.out.println(object);
	}
}
