/*
 * Turns entity objects into Solr documents and sends them to a named core. generateDocument reads
 * an annotation map of the object's class through AnnotationUtil and copies each mapped property
 * value by reflection into a SolrInputDocument; addDoc, addDocs and syncIndex send and commit the
 * result, then call destroyServer in finally. addBean skips that mapping and lets SolrJ bind the
 * object itself. createIndex and updateIndex both delegate to syncIndex and rethrow, while the add
 * methods log SolrServerException and IOException and return normally.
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
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SolrSyncIndexHandler
{
    protected static final Logger LOGGER = LoggerFactory.getLogger(SolrSyncIndexHandler.class);

    @Autowired
    private SolrServer solrServer;

    /**
     * 创建索引
     *
     * @param object Solr实体类对象
     * @throws Exception
     */
    public void createIndex(Object object, String coreName) throws Exception
    {
        // A failure is logged and rethrown, so the caller learns that nothing was indexed.
        try
        {
            syncIndex(object, coreName);
        } catch (Exception e)
        {
            LOGGER.error("solr异常--创建索引异常" + e.getMessage());
            throw e;
        }
    }

    /**
     * 更新索引
     *
     * @param object Solr实体类对象
     * @throws Exception
     */
    public void updateIndex(Object object, String coreName) throws Exception
    {
        try
        {
            syncIndex(object, coreName);
        } catch (Exception e)
        {
            LOGGER.error("solr异常--更新索引异常" + e.getMessage());
            throw e;
        }
    }

    /**
     * 向索引库中添加索引
     *
     * @param object Solr实体类对象
     */
    public void addDoc(Object object, String coreName)
    {
        // 调用实体类标记的注释转化为InputDocument对象
        SolrInputDocument document = generateDocument(object);
        // A null document from generateDocument is passed to add as it is; addDocs, by contrast,
        // filters nulls out.
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            httpSolrClient.add(document);
            httpSolrClient.commit();
        } catch (SolrServerException e)
        {
            LOGGER.error("solr异常--利用SolrJ完成Index Document的添加操作异常" + e.getMessage());
        } catch (IOException e)
        {
            LOGGER.error("solr异常--利用SolrJ完成Index Document的添加操作异常" + e.getMessage());
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }
    }

    /**
     * 向索引库中添加多个索引。
     * <p>
     * 向Collection对象中放入的每个对象都是SolrInputDocument对象。
     *
     * @param list  Solr实体类对象列表
     * @param coreName collection名称
     */
    public void addDocs(List<Object> list, String coreName)
    {
        // A null list throws before the try block. An object whose document cannot be generated
        // is logged by generateDocument and left out, so the others are still added.
        Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
        for (Object object : list)
        {
            SolrInputDocument doc = generateDocument(object);
            if (null != doc)
            {
                docs.add(doc);
            }
        }
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            // An empty docs collection, from an empty list or from objects that could not be
            // mapped, is still sent.
            UpdateResponse response = httpSolrClient.add(docs);
            // The commit response is printed first, then the add response.
            fail(httpSolrClient.commit());
            fail(response);

        } catch (SolrServerException e)
        {
            LOGGER.error("solr异常--利用SolrJ添加多个Document，即添加文档集合异常" + e.getMessage());
        } catch (IOException e)
        {
            LOGGER.error("solr异常--利用SolrJ添加多个Document，即添加文档集合异常" + e.getMessage());
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }

    }

    /**
     * 直接添加一个bean至索引库
     *
     * @param object   Java Bean类对象
     * @param coreName collection名称
     */
    public void addBean(Object object, String coreName)
    {
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            // addBean uses SolrJ's own binder and @Field annotations rather than AnnotationUtil's
            // map, so a class can be indexable here but not through addDoc, or the reverse.
            UpdateResponse response = httpSolrClient.addBean(object);
            fail(httpSolrClient.commit());
            fail(response);
        } catch (SolrServerException e)
        {
            LOGGER.error("solr异常--添加bean到索引库异常" + e.getMessage());
        } catch (IOException e)
        {
            LOGGER.error("solr异常--添加bean到索引库异常" + e.getMessage());
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }
    }

    // ****************************private方法********************************

    /**
     * 索引库同步操作
     */
    private void syncIndex(Object object, String coreName) throws Exception
    {
        try
        {
            // Catches every Exception, including runtime ones, unlike addDoc, logs it and rethrows
            // it to the caller.
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            // 调用实体类标记的注释转化为InputDocument对象
            SolrInputDocument document = generateDocument(object);
            // A null document from generateDocument reaches add here too, and the resulting
            // exception is logged and rethrown.
            httpSolrClient.add(document);
            httpSolrClient.commit();
        } catch (Exception e)
        {
            LOGGER.error("solr异常--同步索引syncIndex方法异常" + e.getMessage());
            throw e;
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }
    }

    /**
     * 生成document Document
     */
    private SolrInputDocument generateDocument(Object object)
    {
        try
        {
            // Keys are property names, read by reflection; values are the Solr field names passed
            // to addField.
            Map<String, Object> titleMap = AnnotationUtil.getAnnotationTitleMap(object.getClass());
            if (null == titleMap || titleMap.size() == 0)
            {
                // Thrown only to reach the catch below, which logs it and turns it into a null
                // return, so a class without mapped properties yields null rather than an empty
                // document.
                throw new Exception("Title can not be empty,Does not contain ExcelAnnotation!");
            }
            Set<String> key = titleMap.keySet();
            SolrInputDocument document = new SolrInputDocument();
            for (Iterator<String> it = key.iterator(); it.hasNext(); )
            {
                String title = it.next();
                // 生成document
                // 通过 title 获取 field
                // 通过 field 获取字段的值
                document.addField((String) titleMap.get(title), BeanReflectionUtil.getPrivatePropertyValue(object, title));
            }
            return document;
        } catch (Exception e)
        {
            LOGGER.error("solr异常：生成索引文件 异常" + e.getMessage());
            // Returning null instead of throwing lets addDocs skip this object while the others
            // are still indexed.
            return null;
        }
    }

    /**
     * Prints to standard output; here it shows the add and commit responses.
     */
    public final void fail(Object object)
    {
        System.out.println(object);
    }

}
